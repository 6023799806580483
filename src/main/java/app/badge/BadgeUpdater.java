/*
 * Pushes a count to the launcher badge. A static initializer loads a saved BadgeTarget. If none
 * exists and BadgeTarget.isSupported is true, it creates and saves one pointing at SplashActivity
 * with count 0. Any failure there is printed and leaves info null. setBadgeCount applies the count
 * through that target when one is present, and otherwise sends an application-message broadcast
 * naming SplashActivity's component.
 */
package app.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.guide.SplashActivity;

public class BadgeUpdater {

    private static BadgeTarget info = null;


    static {
        try {
            final Context context = LightMailApplication.getInstance();
            info = BadgeTarget.load(context);
            if (info == null
                    && BadgeTarget.isSupported(context)) {
                info = new BadgeTarget();
                info.count    = 0;
                info.className   = SplashActivity.class.getName();
                info.packageName = context.getPackageName();
                

                info.save(context);
            }

        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }


    public static void setBadgeCount(int count) {
        final Context context = LightMailApplication.getInstance();

        if (info != null) {
            // Negative counts are clamped to 0 before being stored and applied.
            if (count < 0)
                count = 0;
            info.count = count;
            try {
                // Failures are printed and swallowed, so callers never see them.
                info.apply(context);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
        else {
            // No stored badge target: fall back to the launcher message broadcast
            String countText = "";
            // The text is empty for 0, the number itself up to 99, and 99+ above that; for example
            // 7 gives 7 and 150 gives 99+.
            if (count > 0) {
                if (count > 99)
                    countText = "99+";
                else
                    countText = count + "";
            }
            
            final String componentName = new ComponentName(context, SplashActivity.class).flattenToString();
            final Intent i = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            i.putExtra("android.intent.extra.update_application_component_name", componentName);
            i.putExtra("android.intent.extra.update_application_message_text", countText);
            context.sendBroadcast(i);
        }
    }

}
