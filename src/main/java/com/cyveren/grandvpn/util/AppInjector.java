/*
 * Gives screens their data sources. Each repository is obtained from its getInstance with the
 * sources it reads from, and each source comes from its own getInstance. The version and message
 * accessors return only the source interface, while the point accessor returns the concrete
 * repository.
 */
package com.cyveren.grandvpn.util;

import android.content.Context;

import com.cyveren.grandvpn.bean.source.MessageSource;
import com.cyveren.grandvpn.bean.source.PointRepository;
import com.cyveren.grandvpn.bean.source.VersionSource;
import com.cyveren.grandvpn.bean.source.MessageRepository;
import com.cyveren.grandvpn.bean.source.VersionRepository;
import com.cyveren.grandvpn.bean.source.local.PointLocalSource;
import com.cyveren.grandvpn.bean.source.local.VersionLocalSource;
import com.cyveren.grandvpn.bean.source.remote.MessageRemoteSource;
import com.cyveren.grandvpn.bean.source.remote.PointRemoteSource;
import com.cyveren.grandvpn.bean.source.remote.VersionRemoteSource;
import com.cyveren.grandvpn.util.schedulers.SchedulerProvider;

/**
 * Builds the repositories over their sources. The sources are singletons, so they get the
 * application context rather than the calling screen.
 */
public class AppInjector {

    public static VersionSource provideVersionSource(Context context) {
        // The remote version source receives the context as given, while the local one receives
        // the application context.
        return VersionRepository.getInstance(VersionRemoteSource.getInstance(context),
                VersionLocalSource.getInstance(context.getApplicationContext()));
    }

    public static PointRepository providePointRepository(Context context) {
        // The local point source runs its queries on the scheduler that SchedulerProvider
        // supplies.
        return PointRepository.getInstance(PointRemoteSource.getInstance(),
                PointLocalSource.getInstance(context.getApplicationContext(), new SchedulerProvider()));
    }

    public static MessageSource provideMessageRepository(Context context) {
        return MessageRepository.getInstance(MessageRemoteSource.getInstance(context.getApplicationContext()));
    }
}
