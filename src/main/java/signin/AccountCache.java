/*
 * Reads the stored default Google sign-in account from a private SharedPreferences file, through
 * one process-wide instance. getInstance creates or returns that instance. loadSignInAccount reads
 * the default account id, builds the per-account key with buildKey and parses the JSON stored
 * under it. Each preference read goes through readString under the per-instance lock.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

import util.Checks;

public class AccountCache {
    private static AccountCache instance;
    private static final Lock instanceLock = new ReentrantLock();
    private final Lock lock = new ReentrantLock();
    private final SharedPreferences prefs;

    AccountCache(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static AccountCache getInstance(Context context) {
        Checks.checkNotNull(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // The application context keeps the cached instance from holding on to whatever
                // context the first caller passed.
                instance = new AccountCache(context.getApplicationContext());
            }
            AccountCache accountCache = instance;
            // The lock is released here on success and in the catch on failure, so it is freed on
            // both paths.
            instanceLock.unlock();
            return accountCache;
        } catch (Throwable throwable) {
            instanceLock.unlock();
            throw throwable;
        }
    }

    /**
     * For example, prefix "googleSignInAccount" and id "abc" give "googleSignInAccount:abc".
     * String.valueOf makes the length count work even for a null id, which is appended as "null".
     */
    private static final String buildKey(String prefix, String id) {
        int length = String.valueOf(id).length();
        StringBuilder sb = new StringBuilder(prefix.length() + 1 + length);
        sb.append(prefix);
        sb.append(":");
        sb.append(id);
        return sb.toString();
    }

    public GoogleSignInAccount loadSignInAccount() {
        // Returns null when no default id is stored or it is empty, when no JSON is stored for
        // that id, or when T0 throws JSONException.
        String accountId = readString("defaultGoogleSignInAccount");
        GoogleSignInAccount googleSignInAccount = null;
        if (!TextUtils.isEmpty(accountId)) {
            String accountJson = readString(buildKey("googleSignInAccount", accountId));
            if (accountJson != null) {
                try {
                    googleSignInAccount = GoogleSignInAccount.T0(accountJson);
                } catch (JSONException e) {
                    return null;
                }
            }
            return googleSignInAccount;
        }
        return null;
    }

    protected final String readString(String key) {
        this.lock.lock();
        try {
            // getString returns the default, null, when the key is absent, which is the case
            // loadSignInAccount checks for.
            return this.prefs.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }
}
