/*
 * A dialog that cannot be cancelled and uses its own layout, with its window sized to wrap its
 * content. It shows the tip passed to its constructor, or a default loading text when no tip is
 * given.
 */
package com.selrenix.car.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrenix.car.R;

public class LoadDialog extends ProgressDialog {
    private String tip;
    private TextView message;
    public LoadDialog(Context context) {
        super(context);
    }

    public LoadDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    /**
     * The tip is read only in onCreate, which runs on the first show, so it must be passed through
     * this constructor beforehand.
     */
    public LoadDialog(Context context, int themeResId,String tip) {
        super(context, themeResId);
        this.tip=tip;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getContext());
    }

    private void init(Context context) {
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.load_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width=ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        message= (TextView) findViewById(R.id.load_dialog_tip);
        // A tip that is null or empty gets the built-in loading text; any other string is shown as
        // given.
        if(tip == null || tip.equals("")){
            message.setText("加载中...");
        }else {
            message.setText(tip);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
