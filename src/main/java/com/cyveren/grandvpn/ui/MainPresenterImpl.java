/*
 * Feeds the main screen two independent values when started: the default point from PointSource
 * and the unread message count from MessageSource. Both queries run on the IO scheduler, report on
 * the main thread and are held in one CompositeSubscription that stop clears. The two loads are
 * separate subscriptions, so either may arrive first, and a failure in one does not affect the
 * other.
 */
package com.cyveren.grandvpn.ui;

import android.util.Log;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.bean.source.MessageSource;
import com.cyveren.grandvpn.bean.source.PointSource;

public class MainPresenterImpl implements MainContract.MainPresenter{
    private MainContract.MainView view;
    private PointSource pointSource;
    private MessageSource messageSource;
    private CompositeSubscription disposables = new CompositeSubscription();
    public MainPresenterImpl(PointSource pointSource, MessageSource messageSource, MainContract.MainView view) {
        this.messageSource = messageSource;
        this.pointSource = pointSource;
        this.view = view;
    }

    @Override
    public void start() {
        // Both loads are fired without waiting on each other; their results reach the view in
        // whichever order they complete.
        loadCurrentPoint();
        loadUnreadCount();
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    public void loadCurrentPoint(){
        disposables.add(pointSource.getDefault().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PointBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed point lookup is only logged; showCurrentPoint is not called, so
                        // the view keeps what it showed before.
                        throwable.printStackTrace();
                        Log.i("MainPresenter","\u83b7\u53d6\u5931\u8d25:"+throwable.getMessage());
                    }

                    @Override
                    public void onNext(PointBean point) {
                        handlePoint(point);
                    }
                })

        );
    }
    public  void loadUnreadCount(){
        disposables.add( messageSource.getUnReadMessageCount().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the count falls back to zero rather than leaving a stale
                        // value.
                        view.showUnreadCount(0);
                    }

                    @Override
                    public void onNext(Integer unreadCount) {
                        handleUnreadCount(unreadCount);
                    }
                })
        );
    }
    private void handlePoint(PointBean point){
        view.showCurrentPoint(point);
        Log.i("MainPresenter","\u83b7\u53d6\u6210\u529f:"+point.getName());
    }
    private void handleUnreadCount(Integer count){
        view.showUnreadCount(count);
    }
}
