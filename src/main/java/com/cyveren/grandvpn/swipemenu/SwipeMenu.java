package com.cyveren.grandvpn.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a row shows when it is swiped open, left to right in the order added.
 */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    int getWidth() {
        int width = 0;
        for (SwipeMenuItem item : items) {
            width += item.width;
        }
        return width;
    }
}
