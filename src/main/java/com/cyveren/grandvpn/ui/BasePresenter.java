/*
 * Lifecycle pair that each presenter contract extends: start begins work, stop ends it.
 */
package com.cyveren.grandvpn.ui;

public interface BasePresenter {
    void start();
    void stop();
}
