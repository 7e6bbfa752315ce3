/*
 * Combines a local and a remote PointSource, with the local store acting as a cache of the remote
 * point list. Reads of the full list prefer the cache, and remote fetches replace the cached
 * system points. Reads and writes of a single point, and the default, go to the local source only.
 */
package com.cyveren.grandvpn.bean.source;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

import com.cyveren.grandvpn.bean.PointBean;

import java.util.List;

public class PointRepository implements PointSource {

    private static PointRepository INSTANCE = null;

    private final PointSource mLocalSource;

    private final PointSource mRemoteSource;

    private PointRepository(PointSource remoteSource, PointSource localSource) {
        mLocalSource = localSource;
        mRemoteSource = remoteSource;
    }

    /**
     * Lazy singleton; the sources given on the first call are kept for as long as the static
     * instance lives.
     */
    public static PointRepository getInstance(PointSource remoteSource, PointSource localSource) {
        if (INSTANCE == null) {
            INSTANCE = new PointRepository(remoteSource, localSource);
        }
        return INSTANCE;
    }

    @Override
    public Observable<List<PointBean>> getAll() {
        Observable<List<PointBean>> local = mLocalSource.getAll();
        // The remote Observable is only built here; nothing is fetched unless concat subscribes to
        // it after the local source completes without a match.
        Observable<List<PointBean>> remote = mRemoteSource.getAll().doOnNext(new Action1<List<PointBean>>() {
            @Override
            public void call(List<PointBean> points) {
                mLocalSource.deleteSystem();
                mLocalSource.saveAll(points);
            }
        });
        // first keeps the first non-empty list. If the cache has points, the remote call is never
        // made. If the cache is empty, the remote result is used and cached. If both are empty or
        // null, first ends with a NoSuchElementException error.
        return Observable.concat(local, remote).first(new Func1<List<PointBean>, Boolean>() {
            @Override
            public Boolean call(List<PointBean> list) {
                return list != null && list.size() > 0;
            }
        });
    }

    @Override
    public Observable<List<PointBean>> getRemoteAll() {
        return mRemoteSource.getAll().doOnNext(new Action1<List<PointBean>>() {
            @Override
            public void call(List<PointBean> points) {
                mLocalSource.deleteSystem();
                mLocalSource.saveAll(points);
            }
        });
    }

    @Override
    public Observable<PointBean> getDefault() {
        return mLocalSource.getDefault();
    }

    @Override
    public Observable<PointBean> save(PointBean pointBean) {
        return mLocalSource.save(pointBean);
    }

    @Override
    public Boolean saveAll(List<PointBean> points) {
        return null;
    }

    @Override
    public Boolean deleteAll() {
        return mLocalSource.deleteAll();
    }

    @Override
    public Boolean deleteSystem() {
        return null;
    }

    @Override
    public Observable<Boolean> delById(String pid) {
        return mLocalSource.delById(pid);
    }

    @Override
    public Observable<PointBean> edit(PointBean pointBean) {
        return mLocalSource.edit(pointBean);
    }

    @Override
    public Observable<PointBean> setDefault(PointBean pointBean) {
        return mLocalSource.setDefault(pointBean);
    }
}
