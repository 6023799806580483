/*
 * Opens a share chooser in which some targets are listed first. startShareChooser resolves the
 * activities for the share intent and builds one explicit LabeledIntent per target. It splits
 * these into a preferred list and an other list, then passes one target through the chooser's base
 * intent and the rest as initial intents. refreshlst only appends a labeled entry to a list.
 */
package app.filebrowser;

import com.syvafen.mail.R;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class ShareHelper {
    /**
     * Changes the caller's shareIntent by setting its package before the chooser is built.
     */
    public static void startShareChooser(Activity activity, Intent shareIntent) {

        PackageManager pm = activity.getPackageManager();

        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

        List<LabeledIntent> intentPreferedList = new LinkedList<LabeledIntent>(); // 优先显示的图标
        List<LabeledIntent> intentOtherList = new LinkedList<LabeledIntent>(); // 不优先显示的图标
        for (ResolveInfo ri : resInfo) {
            String packageName = ri.activityInfo.packageName;
            // Each entry is a copy of the share intent pinned to one component, so picking it
            // opens exactly that activity.
            Intent intent = new Intent(shareIntent);
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            if (packageName.equals("com.syvafen.mail")) {
                // The app's own package goes to the front of the preferred list; later preferred
                // matches are appended behind it in resolution order.
                intentPreferedList.add(0, new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                continue;
            } else if (packageName.toLowerCase(Locale.US).contains("tencent.mm")) {  // 优先展示微信好友
                refreshlst(intentPreferedList, packageName, intent, ri, pm);
                continue;
            } else if (packageName.toLowerCase(Locale.US).contains("qq")) {  // 优先展示 QQ
                refreshlst(intentPreferedList, packageName, intent, ri, pm);
                continue;
            } else if (packageName.toLowerCase(Locale.US).contains("weibo")) { // 优先展示微博
                refreshlst(intentPreferedList, packageName, intent, ri, pm);
                continue;
            }
            refreshlst(intentOtherList, packageName, intent, ri, pm);

        }


        String markPackage = null;
        int markIndex = 0;
        // The marked target is removed from its list because it reappears through the base intent
        // restricted by setPackage. Example: for resolutions [own app, X, Y] with X and Y
        // unmatched, preferred is [own app] and other is [X, Y]. X is marked, and the initial
        // intents become [own app, Y].
        if (!intentOtherList.isEmpty()) {   // other 有，选择index为0的设置为默认选中的图标
            markPackage = intentOtherList.get(0).getSourcePackage();
            intentOtherList.remove(0);
        } else if (!intentPreferedList.isEmpty()) {  // other 没有，选择 prefer 中最后一个
            markIndex = intentPreferedList.size() - 1;
            markPackage = intentPreferedList.get(markIndex).getSourcePackage();
            intentPreferedList.remove(markIndex);
        }

        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>(intentPreferedList);
        intentList.addAll(intentOtherList);


        // When nothing resolved, markPackage is still null and the intent stays unrestricted.
        shareIntent.setPackage(markPackage);
        Intent chooser = Intent.createChooser(shareIntent, activity
                .getString(R.string.fo_share_chooser_title));

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) intentList
                .toArray(new LabeledIntent[intentList.size()]));
        activity.startActivity(chooser);
    }

    /**
     * Appends to the end of the list, keeping resolution order, with the label loaded through the
     * package manager and ri.icon as the icon resource.
     */
    private static void refreshlst( List<LabeledIntent> intentPreferedSet, String packageName,
                                   Intent intent, ResolveInfo ri, PackageManager pManager){
        intentPreferedSet.add(new LabeledIntent(intent, packageName, ri.loadLabel(pManager), ri.icon));
    }
}
