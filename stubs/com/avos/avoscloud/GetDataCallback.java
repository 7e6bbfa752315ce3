// Stand-in for the LeanCloud SDK's file download callback (see AVOSCloud); called on the main thread.
package com.avos.avoscloud;

public abstract class GetDataCallback {
    public abstract void done(byte[] data, AVException e);
}
