/*
 * Contract for the message list: the presenter loads messages, and the view shows them or an error
 * and toggles a loading indicator around the request.
 */
package com.cyveren.grandvpn.ui;

import com.cyveren.grandvpn.bean.MessageBean;

import java.util.List;

public interface MessageListContract {
    interface MessageListPresenter extends BasePresenter{
        void loadMessages();
    }
    interface MessageListView{
        void showMessages(List<MessageBean> messages);
        void showError();
        void showLoading();
        void hideLoading();
    }
}
