// Stand-in for Play services' API client. There is no sign-in service here: connect() signs in
// the one local player in-process, reporting on the main looper as the service would; an attempt
// cancelled by disconnect() before it completes reports a failure.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Play services' GoogleApiClient is abstract and made by GoogleApiClient.Builder, and its
 * ConnectionCallbacks has onConnected(Bundle) and onConnectionSuspended(int), with
 * onConnectionFailed in OnConnectionFailedListener.
 */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionFailed();
    }

    private final ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Object pendingAttempt;
    private boolean connected;

    public GoogleApiClient(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return pendingAttempt != null;
    }

    public void connect() {
        if (connected || pendingAttempt != null) return;
        final Object attempt = new Object();
        pendingAttempt = attempt;
        handler.post(() -> {
            if (pendingAttempt != attempt) {
                callbacks.onConnectionFailed();
                return;
            }
            pendingAttempt = null;
            connected = true;
            callbacks.onConnected();
        });
    }

    public void disconnect() {
        pendingAttempt = null;
        connected = false;
    }
}
