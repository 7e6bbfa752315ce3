package com.cyveren.grandvpn.ui;

import b.g_2;

import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.bean.source.PointSource;

/**
 * Presenter for saving or editing a point. start() does nothing; work begins only on savePoint or
 * editPoint.
 */
public class PointPresenterImpl implements PointContract.PointPresenter{

    private PointSource source;
    private PointContract.PointView view;
    private b.j.b_2 disposables = new b.j.b_2();
    public PointPresenterImpl(PointSource source, PointContract.PointView view) {
        this.source = source;
        this.view = view;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // Every subscription made here is passed to disposables, so this is the single teardown
        // call when the view leaves.
        disposables.a();
    }

    @Override
    public void savePoint(PointBean point) {
        disposables.a(
                source.save(point)
                        .subscribeOn(b.h.a_2.d())
                        .observeOn(b.a.b.a_2.a())
                        .subscribe(new g_2<PointBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            // Errors are dropped, so the view gets no callback when a save fails.
                            @Override
                            public void onError(Throwable throwable) {
                            }

                            @Override
                            public void onNext(PointBean o) {
                                // Save and edit share handleSaved.
                                handleSaved(o);
                            }
                        })
        );
    }

    @Override
    public void editPoint(PointBean point) {
        disposables.a(
                source.edit(point)
                        .subscribeOn(b.h.a_2.d())
                        .observeOn(b.a.b.a_2.a())
                        .subscribe(new g_2<PointBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {
                            }

                            @Override
                            public void onNext(PointBean o) {
                                handleSaved(o);
                            }
                        })
        );
    }
    /**
     * The point is not passed on; the view only learns that the save finished.
     */
    private void handleSaved(PointBean point){
        view.onSaved();
    }
}
