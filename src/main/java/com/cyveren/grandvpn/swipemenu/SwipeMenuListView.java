package com.cyveren.grandvpn.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows open a menu when dragged to the left, once a menu creator is set.
 * Without a creator it is a plain ListView.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        // Returning false closes the menu after the call.
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    // The row under the finger at the last down, its offset then, and the row left open.
    private SwipeMenuLayout touchRow;
    private int startOffset;
    private SwipeMenuLayout openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        touchRow = null;
        swiping = false;
        if (menuCreator != null && adapter != null) {
            adapter = new SwipeMenuAdapter(adapter, this);
        }
        super.setAdapter(adapter);
    }

    void onMenuItemTap(SwipeMenuLayout row, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            row.close();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuCreator == null) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            touchRow = rowAt(ev);
            startOffset = touchRow == null ? 0 : touchRow.getOffset();
            // Touching another row closes the open one.
            if (openRow != null && openRow != touchRow) {
                openRow.close();
                openRow = null;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            // Takes the drag from a menu item; the item gets a cancel.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuCreator == null) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            startsSwipe(ev);
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        touchRow.setOffset(startOffset + (int) (downX - ev.getX()));
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            // Released past half the menu it snaps open, else closed.
            if (action == MotionEvent.ACTION_UP && touchRow.getOffset() > touchRow.getMenuWidth() / 2) {
                touchRow.open();
                openRow = touchRow;
            } else {
                touchRow.close();
                openRow = null;
            }
        }
        return true;
    }

    // A drag that is mostly sideways and past the touch slop starts a swipe of the touched row.
    private boolean startsSwipe(MotionEvent ev) {
        if (swiping || touchRow == null) {
            return swiping;
        }
        float dx = Math.abs(ev.getX() - downX);
        if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            swiping = true;
            // The list drops its pending tap, long press and pressed state.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return swiping;
    }

    private SwipeMenuLayout rowAt(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }
}
