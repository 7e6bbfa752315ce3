/*
 * Gives callers one shared MessageSource that forwards every call unchanged to the remote source
 * supplied when it is first created.
 */
package com.cyveren.grandvpn.bean.source;

import rx.Observable;

import com.cyveren.grandvpn.bean.MessageBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class MessageRepository implements MessageSource {

    private static MessageSource INSTANCE = null;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private MessageSource mRemoteSource;

    private MessageRepository(MessageSource remoteSource) {
        mRemoteSource = remoteSource;
    }

    /**
     * Lazy singleton: only the first call's remoteSource is kept, and arguments to later calls are
     * ignored, so the source cannot be swapped while the static instance lives.
     */
    public static MessageSource getInstance(MessageSource remoteSource) {
        if (INSTANCE == null) {
            INSTANCE = new MessageRepository(remoteSource);
        }
        return INSTANCE;
    }

    @Override
    public Observable<List<MessageBean>> getNewestMessage() {
        return mRemoteSource.getNewestMessage();
    }

    @Override
    public Observable<Integer> getUnReadMessageCount() {
        return mRemoteSource.getUnReadMessageCount();
    }

    @Override
    public Observable<MessageBean> getMessageById(String id) {
        return mRemoteSource.getMessageById(id);
    }
}
