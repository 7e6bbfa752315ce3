// Stand-in for the LeanCloud SDK's save callback (see AVOSCloud); called on the main thread.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
