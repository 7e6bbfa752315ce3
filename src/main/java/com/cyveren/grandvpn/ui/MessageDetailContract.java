/*
 * Contract for showing one message loaded by its object id, with loading, error and result
 * callbacks for the view.
 */
package com.cyveren.grandvpn.ui;

import com.cyveren.grandvpn.bean.MessageBean;

public interface MessageDetailContract {
    interface MessageDetailPresenter extends BasePresenter{
        void loadMessage(String objectId);
    }
    interface MessageDetailView{
        void showMessage(MessageBean message);
        void showError();
        void showLoading();
        void hideLoading();
    }
}
