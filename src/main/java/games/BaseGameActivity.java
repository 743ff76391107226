/*
 * Creates one GoogleApiClient per activity in onCreate and routes its connection callbacks to the
 * subclass: a connection to onSignInSucceeded, a failure to onSignInFailed. signIn, signOut and
 * isSignedIn delegate to connect, disconnect and isConnected, and all three dereference the
 * client, so none may run before onCreate. The invitation id comes from the launching intent,
 * independent of the client.
 */
package games;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The app's sign-in base activity. A subclass signs in to the games service with signIn() and out
 * with signOut(), and hears how a sign-in ended through onSignInSucceeded() or onSignInFailed(),
 * which run on the main thread.
 */
public abstract class BaseGameActivity extends Activity {
    private GoogleApiClient googleClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here rather than in a field initialiser, so a subclass built outside the activity
        // lifecycle makes no client.
        googleClient = new GoogleApiClient(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected() {
                onSignInSucceeded();
            }

            @Override
            public void onConnectionFailed() {
                onSignInFailed();
            }
        });
    }

    /** The client handed to the games calls; non-null once onCreate has run. */
    public GoogleApiClient getGoogleClient() {
        return googleClient;
    }

    public boolean isSignedIn() {
        return googleClient.isConnected();
    }

    public void signIn() {
        // Returns nothing; the outcome arrives through the callbacks handed to the client in
        // onCreate.
        googleClient.connect();
    }

    public void signOut() {
        googleClient.disconnect();
    }

    /** The id of the invitation this activity was opened to accept, or null. */
    public String getInvitationId() {
        return getIntent().getStringExtra("invitation");
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();
}
