/*
 * Checks how AccountCache.loadSignInAccount reads an account from the
 * "com.google.android.gms.signin" preferences: the default key holds an id, and the JSON under
 * "googleSignInAccount:" plus that id becomes the account.
 */
package signin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountCacheTest {

    @Test
    public void readsTheStoredAccountOrNull() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
        AccountCache cache = AccountCache.getInstance(context);
        assertNull(cache.loadSignInAccount());

        prefs.edit().putString("defaultGoogleSignInAccount", "42")
                .putString("googleSignInAccount:42", "{\"id\":\"42\"}").commit();
        // The same cache object returned null before, so each call rereads the preferences and
        // does not keep its first answer.
        assertNotNull(cache.loadSignInAccount());

        // No JSON under the id, or JSON that does not parse: no account.
        prefs.edit().putString("defaultGoogleSignInAccount", "7").commit();
        assertNull(cache.loadSignInAccount());
        prefs.edit().putString("googleSignInAccount:7", "{broken").commit();
        // The stub's parser throws JSONException on "{broken", yet the call returns null and does
        // not throw.
        assertNull(cache.loadSignInAccount());
    }
}
