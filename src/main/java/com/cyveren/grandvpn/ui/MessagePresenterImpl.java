package com.cyveren.grandvpn.ui;

import android.util.Log;

import b.g_2;

import com.cyveren.grandvpn.bean.MessageBean;
import com.cyveren.grandvpn.bean.source.MessageSource;

public class MessagePresenterImpl implements MessageContract.MessagePresenter {

	private MessageContract.MessageView view;
	private MessageSource messageSource;

	/**
	 * Each load is added here, so stop() reaches every pending load at once.
	 */
	private b.j.b_2 subscriptions = new b.j.b_2();

	public MessagePresenterImpl(MessageSource messageSource, MessageContract.MessageView view) {
		this.messageSource = messageSource;
		this.view = view;
	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {
		subscriptions.a();
	}

	@Override
	public void loadMessage(String messageId) {
		// Loading is hidden only in onError and handleMessage, not in onCompleted, so a source
		// that completes without emitting leaves it shown.
		view.showLoading();
		subscriptions.a(messageSource.getMessageById(messageId)
				.subscribeOn(b.h.a_2.d()).observeOn(b.a.b.a_2.a())
				.subscribe(new g_2<MessageBean>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						Log.i("MessageListPresenter", e.getMessage());
						view.showError();
						view.hideLoading();
					}

					@Override
					public void onNext(MessageBean messageBean) {
						handleMessage(messageBean);
					}

					public void handleMessage(MessageBean messageBean) {
						Log.i("MessageListPresenter", messageBean.getContent_en());
						view.showMessage(messageBean);
						view.hideLoading();
					}
				}));
	}
}
