/*
 * Takes a VIN and opens ModelListActivity with it as both the search content and the title,
 * flagged obd=true; an empty field only shows a toast. OBDActivity reuses this screen unchanged.
 */
package com.selrenix.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class VinActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DnaApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_vin);
    }

    public void onQuery(View view) {
        String vin = ((EditText) findViewById(R.id.vin)).getText().toString();
        if (vin.equals("")) {
            Toast.makeText(this, "请输入车架号", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ModelListActivity.class);
        intent.putExtra("content", vin);
        intent.putExtra("title", vin);
        // The brand list's model click sends obd=false, so this flag marks a VIN query.
        intent.putExtra("obd", true);
        startActivity(intent);
    }
}
