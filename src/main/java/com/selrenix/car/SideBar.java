/*
 * A SideBarHaopai that navigates by letters. Each constructor lets the parent build itself, then
 * replaces plateProvinces with the 27 entries # and A to Z.
 */
package com.selrenix.car;

import android.content.Context;
import android.util.AttributeSet;

/***
 * 品牌列表右侧的字母导航栏：与好拍的导航栏相同，只是换成字母
 */
public class SideBar extends SideBarHaopai {

    // 字母
    private static final String[] letters = {
            "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };

    public SideBar(Context context) {
        super(context);
        // Assigned only after super returns, so the parent's own constructor still sees its
        // original array.
        plateProvinces = letters;
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        plateProvinces = letters;
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        plateProvinces = letters;
    }
}
