package app.badge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The launcher badge of the app: the count and the activity it is shown on. It is kept in the
 * badge preferences and applied by the launcher's badge broadcast.
 */
public class BadgeTarget implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private static final String KEY_COUNT = "badge_count";
    private static final String KEY_PACKAGE = "badge_count_package_name";
    private static final String KEY_CLASS = "badge_count_class_name";

    int count;
    String className;
    String packageName;

    BadgeTarget() {
    }

    BadgeTarget(Parcel in) {
        count = in.readInt();
        className = in.readString();
        packageName = in.readString();
    }

    /**
     * The stored target, or null when none was saved.
     */
    static BadgeTarget load(Context context) {
        SharedPreferences prefs = BadgePrefs.getInstance(context).prefs;
        if (!prefs.contains(KEY_CLASS)) {
            return null;
        }
        BadgeTarget target = new BadgeTarget();
        target.count = prefs.getInt(KEY_COUNT, 0);
        target.className = prefs.getString(KEY_CLASS, null);
        target.packageName = prefs.getString(KEY_PACKAGE, null);
        return target;
    }

    /**
     * Whether a launcher takes the badge broadcast. The answer is looked up once and kept.
     */
    static boolean isSupported(Context context) {
        BadgePrefs badgePrefs = BadgePrefs.getInstance(context);
        int supported = badgePrefs.getBadgingSupported();
        if (supported < 0) {
            boolean found = !context.getPackageManager()
                    .queryBroadcastReceivers(new Intent(ACTION_BADGE_COUNT_UPDATE), 0).isEmpty();
            badgePrefs.setBadgingSupported(found);
            return found;
        }
        return supported == 1;
    }

    void save(Context context) {
        BadgePrefs.getInstance(context).prefs.edit()
                .putInt(KEY_COUNT, count)
                .putString(KEY_CLASS, className)
                .putString(KEY_PACKAGE, packageName)
                .commit();
    }

    /**
     * Stores the count and sends it to the launcher.
     */
    void apply(Context context) {
        save(context);
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra(KEY_COUNT, count);
        intent.putExtra(KEY_PACKAGE, packageName);
        intent.putExtra(KEY_CLASS, className);
        context.sendBroadcast(intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(className);
        dest.writeString(packageName);
    }
}
