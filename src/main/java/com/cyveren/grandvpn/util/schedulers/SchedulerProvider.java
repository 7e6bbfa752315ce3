package com.cyveren.grandvpn.util.schedulers;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * The scheduler that SqlBrite runs the point queries on.
 */
public class SchedulerProvider {
    public Scheduler getScheduler() {
        return Schedulers.io();
    }
}
