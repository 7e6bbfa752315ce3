/*
 * The main screen's presenter has only start and stop; its view shows the current point and an
 * unread message count.
 */
package com.cyveren.grandvpn.ui;

import com.cyveren.grandvpn.bean.PointBean;

public interface MainContract {
    interface MainPresenter extends BasePresenter{
    }
    interface MainView{
        void showCurrentPoint(PointBean point);
        void showUnreadCount(int count);
    }

}
