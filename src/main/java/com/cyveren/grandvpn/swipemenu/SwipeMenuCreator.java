package com.cyveren.grandvpn.swipemenu;

/**
 * Builds the menu of a row; the list calls it once for each row view it makes.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
