/*
 * Contract for creating or editing a point; the view learns only that a save finished, not the
 * stored result.
 */
package com.cyveren.grandvpn.ui;

import com.cyveren.grandvpn.bean.PointBean;

public interface PointContract {
    interface PointPresenter extends BasePresenter{
        void savePoint(PointBean point);
        void editPoint(PointBean point);
    }
    interface PointView{
        void onSaved();
    }
}
