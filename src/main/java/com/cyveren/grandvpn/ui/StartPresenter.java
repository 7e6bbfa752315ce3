/*
 * Drives the start screen. start() fetches the newest version record on the IO scheduler and
 * passes it, or a failure, to the view on the main thread. syncServerVersion fetches the remote
 * point list and only then records the new server version in the VersionSource. Both requests
 * share one CompositeSubscription that stop() clears.
 */
package com.cyveren.grandvpn.ui;

import android.util.Log;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import com.avos.avoscloud.AVObject;
import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.bean.source.PointSource;
import com.cyveren.grandvpn.bean.source.VersionSource;

import java.util.List;

public class StartPresenter implements StartContract.Presenter {

	private VersionSource versionSource;
	private PointSource pointSource;
	private StartContract.StartView view;

	/**
	 * Holds every in-flight request so stop() can cancel them together.
	 */
	private CompositeSubscription subscriptions = new CompositeSubscription();

	public StartPresenter(VersionSource versionSource, PointSource pointSource, StartContract.StartView view) {
		this.versionSource = versionSource;
		this.pointSource = pointSource;
		this.view = view;
	}

	/**
	 * Not part of the Presenter interface; it is reached through start().
	 */
	public void loadNewestVersion() {
		subscriptions.add(versionSource.getNewestVersion()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<AVObject>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						Log.i("StartPresenter", "获取失败:" + e.getMessage());
						view.onVersionError();
					}

					@Override
					public void onNext(AVObject avObject) {
						handleVersion(avObject);
					}

					public void handleVersion(AVObject object) {
						Log.i("StartPresenter", "获取成功");
						view.showNewestVersion(object);
					}
				}));
	}

	@Override
	public int getCurrentVersionCode() {
		return versionSource.getCurrentVersionCode();
	}

	@Override
	public int getCurrentServerVersion() {
		return versionSource.getCurrentServerVersion();
	}

	@Override
	public void syncServerVersion(final int version) {
		// The new version is saved only after the point list arrives, so a failed fetch leaves the
		// stored server version unchanged.
		subscriptions.add(pointSource.getRemoteAll()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<PointBean>>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						Log.i("StartPresenter", "Server 获取失败:" + e.getMessage());
						view.onServerSyncError();
					}

					@Override
					public void onNext(List<PointBean> points) {
						handlePoints(points);
					}

					// The list itself is unused here; the view is notified before the version is
					// stored.
					public void handlePoints(List<PointBean> points) {
						view.onPointsLoaded();
						versionSource.setCurrentServerVersion(version);
					}
				}));
	}

	@Override
	public void start() {
		loadNewestVersion();
	}

	@Override
	public void stop() {
		subscriptions.clear();
	}
}
