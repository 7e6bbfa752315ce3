/*
 * Version contract: installed code, newest version as an Observable AVObject, and a get/set server
 * version.
 */
package com.cyveren.grandvpn.bean.source;

import rx.Observable;

import com.avos.avoscloud.AVObject;

public interface VersionSource {

    int getCurrentVersionCode();

    Observable<AVObject> getNewestVersion();

    int getCurrentServerVersion();
    void setCurrentServerVersion(int version);
}
