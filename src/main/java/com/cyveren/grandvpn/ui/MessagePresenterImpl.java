/*
 * Loads one message by id from a MessageSource on the IO scheduler and delivers it to the detail
 * view on the Android main thread. loadMessage shows a loading indicator first, then either shows
 * the message or an error, and hides loading in both cases. Each request's subscription goes into
 * one shared CompositeSubscription, which stop() clears.
 */
package com.cyveren.grandvpn.ui;

import android.util.Log;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import com.cyveren.grandvpn.bean.MessageBean;
import com.cyveren.grandvpn.bean.source.MessageSource;

public class MessagePresenterImpl implements MessageDetailContract.MessageDetailPresenter {

	private MessageDetailContract.MessageDetailView view;
	private MessageSource messageSource;

	/**
	 * clear() unsubscribes every pending request but leaves the composite open, so loadMessage
	 * still works after stop().
	 */
	private CompositeSubscription subscriptions = new CompositeSubscription();

	public MessagePresenterImpl(MessageSource messageSource, MessageDetailContract.MessageDetailView view) {
		this.messageSource = messageSource;
		this.view = view;
	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {
		subscriptions.clear();
	}

	@Override
	public void loadMessage(String messageId) {
		view.showLoading();
		subscriptions.add(messageSource.getMessageById(messageId)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<MessageBean>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// String.valueOf turns a null exception message into the text "null", so
						// Log always receives a string.
						Log.i("MessageListPresenter", String.valueOf(e.getMessage()));
						view.showError();
						view.hideLoading();
					}

					@Override
					public void onNext(MessageBean messageBean) {
						handleMessage(messageBean);
					}

					// Runs on the main thread because of observeOn, so the view can be updated
					// directly.
					public void handleMessage(MessageBean messageBean) {
						Log.i("MessageListPresenter", messageBean.getContent_en());
						view.showMessage(messageBean);
						view.hideLoading();
					}
				}));
	}
}
