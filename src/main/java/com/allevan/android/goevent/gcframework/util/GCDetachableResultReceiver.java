package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A ResultReceiver whose receiver can be dropped, so a background sync that ends after its
 * screen is gone reports to nobody.
 */
public class GCDetachableResultReceiver extends ResultReceiver {

    public interface Receiver {
        void onResultReceived(int resultCode, Bundle resultData);
    }

    private Receiver receiver;

    public GCDetachableResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Results that arrive after this are dropped, not queued, and the old receiver is no longer
     * held.
     */
    public void clearReceiver() {
        receiver = null;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onResultReceived(resultCode, resultData);
        }
    }
}
