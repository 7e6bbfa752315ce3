package com.cyveren.grandvpn.ui;

import android.app.Activity;
import android.widget.TextView;

import com.cyveren.grandvpn.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

/**
 * Points the cloud stand-in's store at a fresh folder for each test.
 */
public abstract class CloudStore {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void pointStoreAtFolder() throws Exception {
        TestSupport.resetSingletons();
        System.setProperty("avoscloud.store", folder.getRoot().getPath());
    }

    /** Writes a class file (or any file) of the store. */
    void put(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes("UTF-8"));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
