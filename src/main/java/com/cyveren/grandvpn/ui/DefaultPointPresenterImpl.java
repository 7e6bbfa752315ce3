/*
 * Runs each point operation asynchronously against PointSource and forwards the result to the
 * view. The work subscribes on the RxJava IO scheduler, and results are delivered on the Android
 * main thread. Every subscription goes into one CompositeSubscription, so stop cancels pending
 * loads, default changes and deletes together. The subscribers have no completion or error
 * handling, so the view is told only of results that arrive through onNext.
 */
package com.cyveren.grandvpn.ui;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.bean.source.PointSource;

import java.util.List;

public class DefaultPointPresenterImpl implements DefaultPointContract.DefaultPointPresenter {
    private PointSource source;
    private DefaultPointContract.DefaultPointView view;
    /**
     * Cleared in stop rather than unsubscribed, so later adds still run and the presenter can be
     * used again after stop.
     */
    private CompositeSubscription disposables = new CompositeSubscription();
    public DefaultPointPresenterImpl(PointSource source, DefaultPointContract.DefaultPointView view) {
        this.source = source;
        this.view = view;
    }
    /**
     * Loads nothing by itself; the view has to call loadPoints to get the list.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {
        // Unsubscribes every pending request, so no result callback reaches a view that is going
        // away.
        disposables.clear();
    }

    @Override
    public void loadPoints() {
        // The fetch runs on an IO thread and onNext arrives on the main thread, so the view can
        // update its widgets directly.
        disposables.add(
                source.getAll()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<List<PointBean>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(List<PointBean> points) {
                                handlePoints(points);
                            }
                        })
        );
    }

    @Override
    public void setDefaultPoint(PointBean point) {
        disposables.add(
                source.setDefault(point)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<PointBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(PointBean point) {
                                handleDefaultSet(point);
                            }
                        })
        );
    }

    @Override
    public void deletePoint(final String pointId) {
        disposables.add(
                source.delById(pointId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(Boolean result) {
                                // Only a true result reports the deletion, using the id captured
                                // from the final parameter; false leaves the view unchanged.
                                if(result){
                                    view.onPointDeleted(pointId);
                                }
                            }
                        })
        );
    }
    private void handlePoints(List<PointBean> points){
        view.showPoints(points);
    }
    private void handleDefaultSet(PointBean point){
        view.onDefaultSet(point);
    }
}
