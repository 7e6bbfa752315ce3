/*
 * Fetches the server list from the backend's Server class and turns each object into a PointBean
 * for the local store. getAll runs a blocking find inside Observable.create on the subscribing
 * thread. It emits the mapped list once and then completes, or calls onError for any exception
 * thrown on the way.
 */
package com.cyveren.grandvpn.bean.source.remote;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.bean.source.PointSource;

import java.util.ArrayList;
import java.util.List;

public class PointRemoteSource implements PointSource {
    private static PointSource INSTANCE = null;

    private PointRemoteSource() {

    }

    public static PointSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PointRemoteSource();

        }
        return INSTANCE;
    }

    private Func1<AVObject, PointBean> mPointMapperFunction=new Func1<AVObject, PointBean>() {
        @Override
        public PointBean call(AVObject object) {
            return getPoint(object);
        }
    };

    /**
     * Each remote point is marked as system and not default, with a fixed cipher method. No _id or
     * identifier is set, so a saved copy gets a fresh local key. Once stored,
     * PointLocalSource.deleteSystem removes such rows and getDefault may promote one to default.
     */
    private PointBean getPoint(AVObject object){
        PointBean point=null;
        if (null!=object){
            point=new PointBean();
            point.setName(object.getString("region"));
            point.setIp(object.getString("ip"));
            point.setPort(object.getString("port"));
            point.setPassword(object.getString("password"));
            point.setMethod("aes-256-cfb");
            point.setDefault(false);
            point.setSystem(true);
        }
        return point;
    }

    @Override
    public Observable<List<PointBean>> getAll() {

        return Observable.create(new Observable.OnSubscribe<List<PointBean>>() {

            @Override
            public void call(Subscriber<? super List<PointBean>> subscriber) {
                try {
                    AVQuery<AVObject> query = new AVQuery<>("Server");
                    List<AVObject> list= query.find();
                    // When find returns null, null is emitted rather than an empty list; an empty
                    // result gives an empty list.
                    List<PointBean> data=null;

                    if (null!=list){
                        data=new ArrayList<>();
                        for (int i=0;i<list.size();i++)
                            data.add(getPoint(list.get(i)));
                    }
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                }catch (Exception e){
                    subscriber.onError(e);
                }

            }
        });
    }

    @Override
    public Observable<PointBean> getDefault() {
        return null;
    }

    @Override
    public Observable<PointBean> save(PointBean point) {
        return null;
    }

    @Override
    public Boolean saveAll(List<PointBean> points) {
        return null;
    }

    @Override
    public Boolean deleteAll() {
        return null;
    }

    @Override
    public Boolean deleteSystem() {
        return null;
    }

    @Override
    public Observable<Boolean> delById(String pointId) {
        return null;
    }

    @Override
    public Observable<PointBean> edit(PointBean point) {
        return null;
    }

    @Override
    public Observable<PointBean> setDefault(PointBean point) {
        return null;
    }

    @Override
    public Observable<List<PointBean>> getRemoteAll() {
        return null;
    }
}
