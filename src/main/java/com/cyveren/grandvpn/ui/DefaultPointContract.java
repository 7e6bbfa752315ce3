/*
 * Pairs a presenter that lists points, deletes one by id and marks one as default with the view
 * callbacks that report each result back.
 */
package com.cyveren.grandvpn.ui;

import com.cyveren.grandvpn.bean.PointBean;

import java.util.List;

public interface DefaultPointContract {
    interface DefaultPointPresenter extends BasePresenter{
        void setDefaultPoint(PointBean point);
        void deletePoint(String pointId);
        void loadPoints();
    }
    interface DefaultPointView{
        void showPoints(List<PointBean> points);
        void onDefaultSet(PointBean point);
        void onPointDeleted(String pointId);
    }
}
