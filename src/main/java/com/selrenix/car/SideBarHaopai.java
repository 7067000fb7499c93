/*
 * A vertical index strip that divides its height evenly among a "#" entry and the province
 * abbreviations in plateProvinces. onDraw paints each entry centred in its slot and highlights the
 * slot stored in choose. dispatchTouchEvent maps the touch Y coordinate to a slot and updates
 * choose. It notifies the listener, shows the entry in the optional TextView, and clears
 * everything when the finger lifts. The listener and the TextView are supplied from outside
 * through their setters.
 */
package com.selrenix.car;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/***
 * 好拍的右侧导航栏
 */
public class SideBarHaopai extends View {

    // 省份
    protected String[] plateProvinces={
            "#", "川", "鄂","赣","贵","桂","甘","黑","沪","京","津","冀","晋","吉","辽","鲁","蒙","闽","宁","琼","青","苏","陕","皖","湘"
        , "新","豫", "粤", "渝", "云", "浙", "藏"
    };

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted entry, or -1 for none; dispatchTouchEvent writes it and onDraw
     * reads it.
     */
    private int choose = -1;
    /**
     * One Paint is shared by all entries, so onDraw resets it after each one to keep the
     * highlighted style from carrying over.
     */
    private final Paint paint = new Paint();

    /**
     * Optional popup showing the entry under the finger; while it is null, no popup is shown.
     */
    private TextView mTextDialog;

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }


    public SideBarHaopai(Context context) {
        super(context);
    }

    public SideBarHaopai(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBarHaopai(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();      // 获取对应高度
        int width = getWidth();        // 获取对应宽度
        // Integer division, e.g. a height of 640 over 32 entries gives 20 px per slot; any
        // remainder is left empty at the bottom.
        int singleHeight = height / plateProvinces.length; // 获取每一个字母的高度

        for (int i = 0; i < plateProvinces.length; i++) {
            paint.setColor(Color.rgb(110, 110, 110));
            paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
            paint.setAntiAlias(true);            // 设置抗锯齿
            paint.setTextSize(25);        // 设置字体大小

            // 选中的状态
            if (i == choose) {
                paint.setTextSize(35);
                paint.setColor(Color.parseColor("#067a7a"));
                paint.setFakeBoldText(true);
            }

            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(plateProvinces[i]) / 2;
            // The text baseline sits at the bottom of slot i, so entry 0 is drawn at y =
            // singleHeight and every glyph stays inside its own slot.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(plateProvinces[i], xPos, yPos, paint);
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int position;            // 按下的标题数组的位置
        final int action = event.getAction(); // 返回按下的动作
        final float y = event.getY(); // 按下的Y坐标
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // getHeight  对应控件的高度
        position = (int) (y / getHeight() * plateProvinces.length); // 得到最终的坐标

        switch (action) {
            // Only a lift clears the highlight and hides the popup; down, move and any other
            // action fall to the default branch.
            case MotionEvent.ACTION_UP:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                setBackgroundColor(0x55555555);
                // The listener fires only when the slot changes, so moving within one slot does
                // not notify it again.
                if (oldChoose != position) {
                    // Out-of-range positions are ignored, so the last valid highlight stays while
                    // the finger is outside the view.
                    if (position >= 0 && position < plateProvinces.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(plateProvinces[position]);
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(plateProvinces[position]);
                            mTextDialog.setVisibility(View.VISIBLE);
                        }
                        choose = position;
                        invalidate();
                    }
                }
                break;
        }
        // Returning true consumes the gesture, so this view keeps receiving the move and up
        // events.
        return true;
    }

    /**
     * 向外公开的方法
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * 接口
     */
    public interface OnTouchingLetterChangedListener {
        /**
         * Receives the string of the entry now under the finger.
         */
        public void onTouchingLetterChanged(String s);
    }
}
