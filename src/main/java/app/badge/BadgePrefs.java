/*
 * Lazily created singleton over the private Badge.Main shared preferences. It stores whether
 * badging is supported as an int flag.
 */
package app.badge;

import android.content.Context;
import android.content.SharedPreferences;

public class BadgePrefs {

    private static BadgePrefs instance = null;
    final SharedPreferences prefs;


    private BadgePrefs(Context context) {
        prefs = context.getSharedPreferences("Badge.Main", Context.MODE_PRIVATE);
        
    }


    /**
     * Synchronized so that concurrent first calls create only one instance; later callers'
     * contexts are ignored.
     */
    public synchronized static BadgePrefs getInstance(Context context) {
        if (instance == null)
            instance = new BadgePrefs(context);
        return instance;
    }


    public static interface Key {
        String badgingSupported = "isBadgingSupported";
    }

    
    public int getBadgingSupported() {
        // Returns -1 when the value was never set, 1 for true and 0 for false, so callers can tell
        // unknown from unsupported.
        return prefs.getInt(Key.badgingSupported, -1);
    }
    
    public void setBadgingSupported(boolean newValue) {
        prefs.edit()
            .putInt(Key.badgingSupported, (newValue? 1 : 0))
            .commit();
    }

}
