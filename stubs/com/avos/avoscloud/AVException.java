// Stand-in for the LeanCloud SDK's error (see AVOSCloud): any failure to reach or read the store.
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }
}
