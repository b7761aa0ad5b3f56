/*
 * Holds a fixed array of seven attribute resource IDs for a custom view.
 */
package com.torvotec.voice.helper;

public final class StyleableAttrs {
    // 自定义控件的属性资源ID
    public static final int[] attrs = {
            2130904305,
            2130904306,
            2130904307,
            2130904308,
            2130904309,
            2130904310,
            2130904311
    };
}
