/*
 * Stores one signed-in flag in a private shared preferences file named login_session, so every
 * SessionManager made from any Context of the app reads and writes the same value.
 */
package wellavia.gododelivery.com.driverapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether a user is signed in, in its own shared preferences file.
 */
public class SessionManager {

    private static final String PREF_NAME = "login_session";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        // commit writes to disk before returning, so the flag is already stored when the next
        // screen checks it.
        pref.edit().putBoolean(KEY_IS_LOGGEDIN, isLoggedIn).commit();
    }

    public boolean isLoggedIn() {
        // A flag that was never written reads as false, so a fresh install counts as signed out.
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }
}
