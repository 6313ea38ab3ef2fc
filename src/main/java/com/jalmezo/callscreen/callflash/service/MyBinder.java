package com.jalmezo.callscreen.callflash.service;

import android.os.Binder;

/** Gives a bound client the MyService instance. */
public class MyBinder extends Binder {
    private final MyService service;

    /**
     * The binder holds the service for as long as a client holds the binder.
     */
    public MyBinder(MyService service) {
        this.service = service;
    }

    public MyService getService() {
        return service;
    }
}
