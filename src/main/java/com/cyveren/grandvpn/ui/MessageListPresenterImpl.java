/*
 * Loads the newest messages for the list screen. loadMessages shows the loading indicator first,
 * then queries MessageSource on the IO scheduler and reports on the main thread. Either path ends
 * with hideLoading, after showMessages or after showError. start runs one load, and stop clears
 * pending subscriptions.
 */
package com.cyveren.grandvpn.ui;

import android.util.Log;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import com.cyveren.grandvpn.bean.MessageBean;
import com.cyveren.grandvpn.bean.source.MessageSource;

import java.util.List;

public class MessageListPresenterImpl implements MessageListContract.MessageListPresenter{
    private MessageSource source;
    private MessageListContract.MessageListView view;
    private CompositeSubscription disposables;
    public MessageListPresenterImpl(MessageSource source, MessageListContract.MessageListView view) {
        this.disposables = new CompositeSubscription();
        this.source = source;
        this.view = view;
    }

    @Override
    public void start() {
        loadMessages();
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void loadMessages() {
        // Called synchronously before the request is made, so the indicator is up for the whole
        // wait.
        view.showLoading();
        disposables.add(source.getNewestMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MessageBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.i("MessageListPresenter",String.valueOf(throwable.getMessage()));
                        // The error state is set before the dialog is hidden, in the same order as
                        // the success path.
                        view.showError();
                        view.hideLoading();
                    }

                    @Override
                    public void onNext(List<MessageBean> messages) {
                        handleMessages(messages);
                    }
                })
        );
    }
    private void handleMessages(List<MessageBean> messages){
        // Only the count is logged; an empty list still goes to showMessages and counts as
        // success.
        Log.i("MessageListPresenter",""+messages.size());
        view.showMessages(messages);
        view.hideLoading();
    }
}
