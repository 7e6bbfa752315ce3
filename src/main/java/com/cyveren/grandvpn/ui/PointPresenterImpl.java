/*
 * Saves a new point or edits an existing one through PointSource, off the main thread. Both paths
 * end in the same handler, so the view gets one onSaved call per emitted result, whichever
 * operation ran. Subscriptions live in a CompositeSubscription cleared by stop. start does
 * nothing, because this presenter acts only on explicit save or edit calls.
 */
package com.cyveren.grandvpn.ui;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.bean.source.PointSource;

public class PointPresenterImpl implements PointContract.PointPresenter{

    private PointSource source;
    private PointContract.PointView view;
    private CompositeSubscription disposables = new CompositeSubscription();
    public PointPresenterImpl(PointSource source, PointContract.PointView view) {
        this.source = source;
        this.view = view;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    /**
     * Calling save again before the first finishes starts a second independent request, and each
     * one ends in its own onSaved.
     */
    @Override
    public void savePoint(PointBean point) {
        disposables.add(
                source.save(point)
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
                                handleSaved(point);
                            }
                        })
        );
    }

    @Override
    public void editPoint(PointBean point) {
        // Same threading as savePoint; only the source call differs.
        disposables.add(
                source.edit(point)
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
                                handleSaved(point);
                            }
                        })
        );
    }
    /**
     * The emitted point is accepted but not used; only the fact that a save finished reaches the
     * view.
     */
    private void handleSaved(PointBean point){
        view.onSaved();
    }
}
