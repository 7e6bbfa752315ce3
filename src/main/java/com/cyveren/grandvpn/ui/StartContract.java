/*
 * Declares what the start screen shows (newest version, loaded points, two failure cases) and what
 * its presenter offers.
 */
package com.cyveren.grandvpn.ui;

import com.avos.avoscloud.AVObject;

public interface StartContract {

	interface StartView {

		void showNewestVersion(AVObject object);

		void onVersionError();

		void onPointsLoaded();

		void onServerSyncError();

	}

	interface Presenter extends BasePresenter {
		int getCurrentVersionCode();
		int getCurrentServerVersion();
		void syncServerVersion(int version);
	}

}
