// Stand-in for Play services' signed-in account, as signin.AccountCache restores it from the JSON
// kept in its preferences. No sign-in service is reachable, and nothing reads a field of the
// account, so it keeps none.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private GoogleSignInAccount() {
    }

    /** Parses the stored JSON; malformed JSON throws JSONException. */
    public static GoogleSignInAccount T0(String json) throws JSONException {
        new JSONObject(json);
        return new GoogleSignInAccount();
    }
}
