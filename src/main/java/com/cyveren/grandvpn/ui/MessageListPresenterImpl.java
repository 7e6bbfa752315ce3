package com.cyveren.grandvpn.ui;

import android.util.Log;

import b.g_2;

import com.cyveren.grandvpn.bean.MessageBean;
import com.cyveren.grandvpn.bean.source.MessageSource;

import java.util.List;

/**
 * Loads the newest messages on start and again on every reload.
 */
public class MessageListPresenterImpl implements MessageListContract.MessageListPresenter{
    private MessageSource source;
    private MessageListContract.MessageListView view;
    private b.j.b_2 disposables;
    public MessageListPresenterImpl(MessageSource source, MessageListContract.MessageListView view) {
        this.disposables = new b.j.b_2();
        this.source = source;
        this.view = view;
    }

    @Override
    public void start() {
        loadMessages();
    }

    @Override
    public void stop() {
        disposables.a();
    }

    @Override
    public void loadMessages() {
        // showLoading runs before subscribing, so the dialog is up before any result arrives.
        view.showLoading();
        disposables.a(source.getNewestMessage()
                .subscribeOn(b.h.a_2.d())
                .observeOn(b.a.b.a_2.a())
                .subscribe(new g_2<List<MessageBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.i("MessageListPresenter",String.valueOf(throwable.getMessage()));
                        // Same order as the success path: set the content first, then close the
                        // dialog.
                        view.showError();
                        view.hideLoading();
                    }

                    @Override
                    public void onNext(List<MessageBean> messages) {
                        // Only onNext and onError close the dialog; a source that completes
                        // without emitting leaves it open.
                        handleMessages(messages);
                    }
                })
        );
    }
    private void handleMessages(List<MessageBean> messages){
        Log.i("MessageListPresenter",""+messages.size());
        view.showMessages(messages);
        view.hideLoading();
    }
}
