/*
 * Loads messages from the backend's Message class with blocking AVQuery calls wrapped in
 * Observable.create, so each query runs on whichever thread subscribes. getNewestMessage saves the
 * time of its last successful fetch in preferences as a formatted string. getUnReadMessageCount
 * parses that string back and counts only messages created after it, which ties the unread count
 * to the last fetch. getMessageBean converts each backend object into a MessageBean and formats
 * its creation time with the shared dateFormat.
 */
package com.cyveren.grandvpn.bean.source.remote;

import android.content.Context;
import android.util.Log;

import rx.Observable;
import rx.Subscriber;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.cyveren.grandvpn.bean.MessageBean;
import com.cyveren.grandvpn.bean.source.MessageSource;
import com.cyveren.grandvpn.util.AppInfo;
import com.cyveren.grandvpn.util.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageRemoteSource implements MessageSource {
    private static MessageSource INSTANCE = null;
    private Context mContext;
    /**
     * One pattern both writes the last-fetch time and formats each message's createdAt, so the
     * stored time has only second precision.
     */
    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private MessageRemoteSource(Context context) {
        mContext = context;
    }

    /**
     * Returns one shared instance; the context from the first call is the one used.
     */
    public static MessageSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new MessageRemoteSource(context);
        }
        return INSTANCE;
    }

    @Override
    public Observable<List<MessageBean>> getNewestMessage() {
        return Observable.create(new Observable.OnSubscribe<List<MessageBean>>() {
            @Override
            public void call(Subscriber<? super List<MessageBean>> subscriber) {
                AVQuery<AVObject> query = new AVQuery<>("Message");
                // Results are newest first and capped at ten, so a single emitted list holds at
                // most ten beans.
                query.limit(10);
                query.orderByDescending("createdAt");
                try {
                    List<AVObject> list= query.find();
                    Log.i("MessageRemoteSource",""+list.size());
                    List<MessageBean> result=new ArrayList<>();
                    for (int i=0;i<list.size();i++){
                        result.add(getMessageBean(list.get(i)));
                    }
                    subscriber.onNext(result);
                    // The timestamp is saved only after a successful find and after the list is
                    // emitted. A failed query keeps the previous date, so unread counting still
                    // starts from the last successful fetch.
                    PreferenceHelper.setLastMessageDate(mContext, dateFormat.format(new Date(System.currentTimeMillis())));
                } catch (AVException e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                }
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<Integer> getUnReadMessageCount() {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                AVQuery<AVObject> query = new AVQuery<>("Message");
                // With no stored date, or one for which AppInfo.parseDate returns null, the filter
                // is skipped and every message is counted.
                Date lastDate= AppInfo.parseDate(PreferenceHelper.getLastMessageDate(mContext));
                if (null!=lastDate)
                    query.whereGreaterThan("createdAt",lastDate);
                try {
                    subscriber.onNext(query.count());
                    subscriber.onCompleted();
                } catch (AVException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    @Override
    public Observable<MessageBean> getMessageById(final String messageId) {
        return Observable.create(new Observable.OnSubscribe<MessageBean>() {
            @Override
            public void call(Subscriber<? super MessageBean> subscriber) {
                AVQuery<AVObject> query = new AVQuery<>("Message");
                // Filters on the backend's objectId field; getFirst takes the first match.
                query.whereEqualTo("objectId",messageId);
                try {
                    AVObject object= query.getFirst();
                    subscriber.onNext(getMessageBean(object));
                } catch (AVException e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                }
                subscriber.onCompleted();
            }
        });
    }
    /**
     * Returns null for a null object; otherwise it copies both language variants of title and
     * content.
     */
    private MessageBean getMessageBean(AVObject object){
        MessageBean messageBean=null;
        if (null!=object){
            messageBean=new MessageBean();
            messageBean.setContent_zh(object.getString("content_zh"));
            messageBean.setContent_en(object.getString("content_en"));
            messageBean.setTitle_en(object.getString("title_en"));
            messageBean.setTitle_zh(object.getString("title_zh"));
            messageBean.setCreate_at(dateFormat.format(object.getDate("createdAt")));

        }
        return messageBean;
    }
}
