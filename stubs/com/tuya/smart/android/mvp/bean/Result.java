// Stand-in for the Tuya Home SDK (not served by any registry): the result an activation model hands to its handler.
package com.tuya.smart.android.mvp.bean;

public class Result {
    private final Object mObj;

    public Result(Object obj) {
        mObj = obj;
    }

    public Object getObj() {
        return mObj;
    }
}
