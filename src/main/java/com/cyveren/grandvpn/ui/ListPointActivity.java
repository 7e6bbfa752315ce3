/*
 * Shows the stored points in a swipe list and lets the user choose the default, delete, edit or
 * add a point, all through the default-point presenter. onCreate asks the presenter to load the
 * points. They arrive in showPoints and become the points list that every click handler indexes by
 * position. Each row swipes open two actions, delete at index 0 and edit at index 1, and both are
 * refused for system points. Adding and editing open AddPointActivity for a result, and RESULT_OK
 * triggers a reload. Deletes and default changes instead update the local list through
 * onPointDeleted and onDefaultSet.
 */
package com.cyveren.grandvpn.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.adapter.PointAdapter;
import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.util.AppInjector;
import com.cyveren.grandvpn.util.DisplayUtils;
import com.cyveren.grandvpn.swipemenu.SwipeMenu;
import com.cyveren.grandvpn.swipemenu.SwipeMenuCreator;
import com.cyveren.grandvpn.swipemenu.SwipeMenuItem;
import com.cyveren.grandvpn.swipemenu.SwipeMenuListView;

import java.util.List;

public class ListPointActivity extends AppCompatActivity implements DefaultPointContract.DefaultPointView {
    private DefaultPointContract.DefaultPointPresenter presenter;
    private SwipeMenuListView pointListView;
    private PointAdapter adapter;
    private List<PointBean> points;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_point);
        // This activity is the presenter's view, so load, delete and default results come back
        // through the overridden callbacks below.
        presenter = new DefaultPointPresenterImpl(AppInjector.providePointRepository(this), this);
        // Loading starts before the listeners are bound; the handlers read points, which stays
        // null until showPoints runs.
        presenter.loadPoints();
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListPointActivity.this, AddPointActivity.class);
                // Request code 10001 marks an add, and onActivityResult reloads the list on
                // RESULT_OK.
                startActivityForResult(intent, 10001);
            }
        });
        pointListView = findViewById(R.id.list_points);
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Items are added in order, so delete gets index 0 and edit gets index 1, matching
                // the switch in the click listener below.
                SwipeMenuItem deleteItem = new SwipeMenuItem(ListPointActivity.this);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.delete_background)));
                // 90 dp is converted to pixels for the current screen density.
                deleteItem.setWidth(DisplayUtils.dpToPx(ListPointActivity.this, 90.0F));
                deleteItem.setTitleSize(14);
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

                SwipeMenuItem editItem = new SwipeMenuItem(ListPointActivity.this);
                editItem.setBackground(new ColorDrawable(getResources().getColor(R.color.edit_background)));
                editItem.setWidth(DisplayUtils.dpToPx(ListPointActivity.this, 90.0F));
                editItem.setTitleSize(14);
                editItem.setTitle(R.string.edit);
                editItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(editItem);
            }
        };
        pointListView.setMenuCreator(swipeMenuCreator);
        pointListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // System points cannot be deleted or edited; a toast explains this instead.
                if (!points.get(position).isSystem()) {
                    switch (index) {
                        case 0:
                            presenter.deletePoint(points.get(position).get_id());
                            break;
                        case 1:
                            Intent intent = new Intent(ListPointActivity.this, AddPointActivity.class);
                            // Passing the point makes AddPointActivity prefill the form and,
                            // because the point has an id, edit it rather than add a new one.
                            intent.putExtra("point", points.get(position));
                            startActivityForResult(intent, 10002);
                            break;
                    }
                } else {
                    Toast.makeText(ListPointActivity.this, R.string.unable_modify_system_point, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        pointListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row asks the presenter to make that point the default; the answer
                // comes back through onDefaultSet.
                presenter.setDefaultPoint(points.get(position));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both add (10001) and edit (10002) reload the full list from the presenter.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10001) {
                presenter.loadPoints();
            }
            if (requestCode == 10002) {
                presenter.loadPoints();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showPoints(List<PointBean> points) {
        for (int i = 0; i < points.size(); i++) {
            Log.i("ListPointActivity", JSON.toJSONString(points.get(i)));
        }
        this.points = points;
        // Each load builds a new adapter, which replaces the previous one on the list view.
        adapter = new PointAdapter(this.points, this);
        pointListView.setAdapter(adapter);
    }

    @Override
    public void onDefaultSet(PointBean point) {
        // Points are matched by id: each point whose id matches is flagged default and the rest
        // are cleared. For example, choosing the second of three points gives false, true, false.
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).get_id().equals(point.get_id())) {
                points.get(i).setDefault(true);
            } else {
                points.get(i).setDefault(false);
            }
        }
        adapter.setPoints(points);
    }

    @Override
    public void onPointDeleted(String id) {
        // Removes the entries whose id matches the deleted id, then refreshes the adapter with the
        // same list object.
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).get_id().equals(id)) {
                points.remove(i);
            }
        }
        adapter.setPoints(points);
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter when the screen is destroyed.
        presenter.stop();
        super.onDestroy();
    }
}
