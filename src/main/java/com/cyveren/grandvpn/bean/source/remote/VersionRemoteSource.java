/*
 * Reads version information from the backend's Version class. getNewestVersion runs a blocking
 * getFirst inside Observable.create on the subscribing thread and emits the raw AVObject. No
 * ordering is applied, so which record comes back depends on the backend's default order.
 */
package com.cyveren.grandvpn.bean.source.remote;

import android.content.Context;

import rx.Observable;
import rx.Subscriber;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.cyveren.grandvpn.bean.source.VersionSource;

public class VersionRemoteSource implements VersionSource {
    private static VersionSource INSTANCE;
    private Context mContext;
    /**
     * Returns one shared instance, created on the first call.
     */
    public static VersionSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new VersionRemoteSource();
        }
        return INSTANCE;
    }

    private VersionRemoteSource(){

    }
    @Override
    public int getCurrentVersionCode() {
        return 0;
    }

    @Override
    public Observable<AVObject> getNewestVersion() {
        return Observable.create(new Observable.OnSubscribe<AVObject>() {
            @Override
            public void call(Subscriber<? super AVObject> subscriber) {
                // The query has no filter, so every Version object is a candidate for getFirst.
                AVQuery<AVObject> query = new AVQuery<>("Version");

                try {
                    AVObject object = query.getFirst();
                    subscriber.onNext(object);
                } catch (AVException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public int getCurrentServerVersion() {
        return 0;
    }

    @Override
    public void setCurrentServerVersion(int version) {

    }
}
