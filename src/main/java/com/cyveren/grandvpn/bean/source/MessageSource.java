/*
 * Message contract: newest messages, unread count and one message by id, each returned as an
 * RxJava Observable.
 */
package com.cyveren.grandvpn.bean.source;

import rx.Observable;

import com.cyveren.grandvpn.bean.MessageBean;

import java.util.List;

public interface MessageSource {


    Observable<List<MessageBean>> getNewestMessage();

    Observable<Integer> getUnReadMessageCount();

    Observable<MessageBean> getMessageById(String id);


}
