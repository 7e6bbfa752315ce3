package com.cyveren.grandvpn.swipemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a title on a background, of a fixed width in pixels.
 */
public class SwipeMenuItem {
    private final Context context;
    Drawable background;
    int width;
    String title;
    int titleSize;
    int titleColor = Color.BLACK;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    // In sp.
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
