/*
 * Answers version queries from two sources: the installed version code and the stored server
 * version come from the local source, and the newest published version comes from the remote
 * source as an AVObject.
 */
package com.cyveren.grandvpn.bean.source;

import rx.Observable;

import com.avos.avoscloud.AVObject;

public class VersionRepository implements VersionSource {
    private static VersionRepository INSTANCE = null;

    private final VersionSource mLocalSource;

    private final VersionSource mRemoteSource;

    private VersionRepository(VersionSource remoteSource, VersionSource localSource) {
        mLocalSource = localSource;
        mRemoteSource = remoteSource;
    }

    /**
     * Lazy singleton; sources passed after the first call are ignored.
     */
    public static VersionRepository getInstance(VersionSource remoteSource, VersionSource localSource) {
        if (INSTANCE == null) {
            INSTANCE = new VersionRepository(remoteSource, localSource);
        }
        return INSTANCE;
    }


    @Override
    public int getCurrentVersionCode() {
        return mLocalSource.getCurrentVersionCode();
    }

    @Override
    public Observable<AVObject> getNewestVersion() {
        return mRemoteSource.getNewestVersion();
    }

    @Override
    public int getCurrentServerVersion() {
        return mLocalSource.getCurrentServerVersion();
    }

    /**
     * Writes only to the local source; the remote side is not updated.
     */
    @Override
    public void setCurrentServerVersion(int version) {
        mLocalSource.setCurrentServerVersion(version);
    }
}
