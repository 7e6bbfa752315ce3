// Stand-in for the LeanCloud SDK's push service (see AVOSCloud). Pushes reach the app only as
// broadcasts to its receiver, so there is no default push activity to open here.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
    }
}
