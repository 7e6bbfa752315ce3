// Stand-in for the LeanCloud SDK's progress callback (see AVOSCloud): percent done, 0..100, on the
// main thread.
package com.avos.avoscloud;

public abstract class ProgressCallback {
    public abstract void done(Integer percentDone);
}
