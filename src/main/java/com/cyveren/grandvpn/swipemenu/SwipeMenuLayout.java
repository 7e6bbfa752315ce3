/*
 * Builds one row of the swipe list: the content view across the full width and a strip of menu
 * buttons just beyond the right edge. Sliding is done by scrolling this group horizontally, and
 * setOffset clamps the scroll between zero and the menu width; the children themselves never move.
 * Each button's click reports its index to the list, which decides whether the row closes.
 */
package com.cyveren.grandvpn.swipemenu;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a SwipeMenuListView: the adapter's row view with the menu laid out past its right
 * edge. Scrolling the row left by up to the menu's width slides the content out and the menu in.
 */
class SwipeMenuLayout extends ViewGroup {
    final SwipeMenu menu;
    int position;
    private View content;
    private final LinearLayout menuView;
    private final int menuWidth;

    SwipeMenuLayout(View content, SwipeMenu menu, final SwipeMenuListView list) {
        super(content.getContext());
        this.menu = menu;
        menuWidth = menu.getWidth();
        menuView = new LinearLayout(getContext());
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView itemView = new TextView(getContext());
            itemView.setBackground(item.background);
            itemView.setText(item.title);
            if (item.titleSize > 0) {
                itemView.setTextSize(item.titleSize);
            }
            itemView.setTextColor(item.titleColor);
            itemView.setGravity(Gravity.CENTER);
            // A final local, so each listener keeps its own button's index.
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.onMenuItemTap(SwipeMenuLayout.this, index);
                }
            });
            // Each button is as wide as its item's pixel width and as tall as the strip, and
            // onMeasure sets the strip to the content's height.
            menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
        }
        setContent(content);
        addView(menuView);
    }

    View getContent() {
        return content;
    }

    void setContent(View view) {
        if (view == content) {
            return;
        }
        if (content != null) {
            removeView(content);
        }
        content = view;
        // Index 0 keeps the content the first child, ahead of the menu strip, also when it is
        // replaced after the strip was added.
        addView(content, 0);
    }

    // Clamped to 0 (closed) .. the menu's width (open).
    void setOffset(int offset) {
        scrollTo(Math.max(0, Math.min(offset, menuWidth)), 0);
    }

    int getOffset() {
        return getScrollX();
    }

    int getMenuWidth() {
        return menuWidth;
    }

    void open() {
        setOffset(menuWidth);
    }

    void close() {
        setOffset(0);
    }

    boolean isOpen() {
        // True for any partial offset as well, not only when fully open.
        return getScrollX() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The content gets exactly the row's width, and its height is measured as wrap-content
        // within the list's height spec; that height becomes the row's height.
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
        int height = content.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        content.layout(0, 0, width, content.getMeasuredHeight());
        // The strip spans width to width plus menuWidth. With a 1080 px row and a 300 px menu, a
        // scroll of 300 shows content pixels 300 to 1080 on the left and the whole strip on the
        // right.
        menuView.layout(width, 0, width + menuWidth, content.getMeasuredHeight());
    }
}
