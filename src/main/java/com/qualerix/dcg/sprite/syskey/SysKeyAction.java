/*
 * Holds intent action strings for the sprite button's press stages and a touch bar long press.
 * Keeping them in one place lets broadcast senders and receivers compare identical values. The
 * class is final and holds only constants.
 */
package com.qualerix.dcg.sprite.syskey;

public final class SysKeyAction {

    public static final String SPRITE_BUTTON_DOWN = "com.android.action" +
            ".ACTION_SPRITE_BUTTON_DOWN";
    public static final String SPRITE_BUTTON_UP = "com.android.action" +
            ".ACTION_SPRITE_BUTTON_UP";
    public static final String SPRITE_BUTTON_CLICK = "com.android.action" +
            ".ACTION_SPRITE_BUTTON_CLICK";
    public static final String SPRITE_BUTTON_LONG_PRESS = "com.android.action" +
            ".ACTION_SPRITE_BUTTON_LONG_PRESS";
    public static final String SPRITE_BUTTON_VERY_VERY_LONG_PRESS = "com.android.action" +
            ".ACTION_SPRITE_BUTTON_VERY_VERY_LONG_PRESS";
    public static final String TOUCH_BAR_LONG_PRESS = "com.android.action" +
            ".ACTION_AI_START";
}
