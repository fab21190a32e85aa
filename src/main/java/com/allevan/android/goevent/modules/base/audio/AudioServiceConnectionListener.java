package com.allevan.android.goevent.modules.base.audio;

import android.os.Bundle;

/**
 * The result of connecting a streaming-service account: a cancelled login or an error goes to
 * onError, a success to onComplete with the user's data.
 */
public interface AudioServiceConnectionListener {

    /**
     * Gets no details, so a cancelled login and an error look the same.
     */
    void onError();

    /**
     * @param user "status" (int), "id", "lastname", "firstname", "email" (String) and "old" (int)
     */
    void onComplete(Bundle user);
}
