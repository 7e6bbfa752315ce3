/*
 * Answers version questions from the device: the installed app's version code comes from AppInfo,
 * and a stored server version number is written by setCurrentServerVersion and read back by
 * getCurrentServerVersion through PreferenceHelper.
 */
package com.cyveren.grandvpn.bean.source.local;

import android.content.Context;

import rx.Observable;

import com.avos.avoscloud.AVObject;
import com.cyveren.grandvpn.bean.source.VersionSource;
import com.cyveren.grandvpn.util.AppInfo;
import com.cyveren.grandvpn.util.PreferenceHelper;

public class VersionLocalSource implements VersionSource{

    private static VersionSource INSTANCE;
    private Context mContext;
    /**
     * Returns one shared instance; the context from the first call is the one kept, and later
     * contexts are ignored.
     */
    public static VersionSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new VersionLocalSource(context);
        }
        return INSTANCE;
    }

    private VersionLocalSource(Context context){
        mContext=context;
    }


    @Override
    public int getCurrentVersionCode() {
        return AppInfo.getVersionCode(mContext);
    }

    @Override
    public Observable<AVObject> getNewestVersion() {
        return null;
    }

    @Override
    public int getCurrentServerVersion() {
        return PreferenceHelper.getServerVersion(mContext);
    }

    @Override
    public void setCurrentServerVersion(int version) {
        PreferenceHelper.setServerVersion(mContext,version);
    }
}
