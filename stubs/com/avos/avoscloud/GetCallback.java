// Stand-in for the LeanCloud SDK's query callback (see AVOSCloud); called on the main thread.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
