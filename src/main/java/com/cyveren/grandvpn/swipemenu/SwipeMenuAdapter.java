/*
 * Stands between SwipeMenuListView and the real adapter. getView wraps each row view from the
 * wrapped adapter in a SwipeMenuLayout whose menu the list's creator fills. Every other call is
 * forwarded unchanged, so the list sees the wrapped adapter's count, items, ids, view types and
 * change notices. A row keeps its menu for its whole life; recycling swaps only the content and
 * the position.
 */
package com.cyveren.grandvpn.swipemenu;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the list's adapter so that each row view sits in a SwipeMenuLayout with its own menu.
 */
class SwipeMenuAdapter implements WrapperListAdapter {
    private final ListAdapter adapter;
    private final SwipeMenuListView list;

    SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView list) {
        this.adapter = adapter;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views handed back for recycling were built by this method, so the cast holds for them.
        SwipeMenuLayout row = (SwipeMenuLayout) convertView;
        if (row == null) {
            SwipeMenu menu = new SwipeMenu();
            // The creator runs only here, once per new row view, so a row's menu is built once and
            // reused for every position that row later shows.
            list.getMenuCreator().create(menu);
            row = new SwipeMenuLayout(adapter.getView(position, null, parent), menu, list);
        } else {
            // A recycled row may show another point now, so it starts closed.
            row.close();
            // The old content goes back to the wrapped adapter as its convertView; if the adapter
            // returns that same view, setContent leaves the row's children untouched.
            row.setContent(adapter.getView(position, row.getContent(), parent));
        }
        // Kept for onMenuItemTap, which reports the row's current position to the listener.
        row.position = position;
        return row;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are registered on the wrapped adapter itself, so its change notices reach the
        // list directly.
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
