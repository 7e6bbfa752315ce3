package com.cyveren.grandvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host here, Robolectric: launches the manifest's launcher activity with
 * MyApplication and the LeanCloud stand-in on stubs/sample-data, follows each activity the app
 * starts and prints what each screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // A copy, since the app writes its install record into the store.
        File store = Files.createTempDirectory("store").toFile();
        for (File file : new File("stubs/sample-data").listFiles()) {
            Files.copy(file.toPath(), new File(store, file.getName()).toPath());
        }
        System.setProperty("avoscloud.store", store.getPath());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screen = 0; intent != null && screen < 5; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = null;
            // Background work (cloud and database) answers on the main looper; give it a few seconds.
            for (int i = 0; i < 40 && intent == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("== " + type.getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
