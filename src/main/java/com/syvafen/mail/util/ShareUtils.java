/*
 * Queries the activities that can handle a share intent and wraps each as a LabeledIntent aimed at
 * that exact component. It splits them into a preferred list and a remaining list, then launches a
 * system chooser built from the original intent, with the labeled intents as its initial entries.
 */
package com.syvafen.mail.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.syvafen.mail.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class ShareUtils {

    /**
     * 此函数包含2个功能点
     * 1、本应用排在最前，包名含 tencent.mm、qq、weibo 的应用随后，其余应用排在最后
     * 2、simulate Chooser ,第一个其余应用（没有时取最后一个靠前的应用）作为选择器的默认目标
     *
     * @param activity context
     * @param intent   original intent
     */
    public static void startShareChooser(Activity activity, Intent intent) {
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
        List<LabeledIntent> firstList = new LinkedList<>();
        List<LabeledIntent> restList = new LinkedList<>();
        for (ResolveInfo info : matches) {
            String packageName = info.activityInfo.packageName;
            Intent labeledIntent = new Intent(intent);
            labeledIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
            // The checks run in order, so a package that matches several rules takes the first
            // one. This app is inserted at index 0 and so stays at the front.
            if (packageName.equals("com.syvafen.mail")) {
                firstList.add(0, new LabeledIntent(labeledIntent, packageName,
                        info.loadLabel(pm), info.icon));
            } else if (packageName.toLowerCase(Locale.US).contains("tencent.mm")) {
                firstList.add(new LabeledIntent(labeledIntent, packageName,
                        info.loadLabel(pm), info.icon));
            } else if (packageName.toLowerCase(Locale.US).contains("qq")) {
                // The match is a plain substring test on the lower-cased name, so any package
                // containing those two letters lands in the first list.
                firstList.add(new LabeledIntent(labeledIntent, packageName,
                        info.loadLabel(pm), info.icon));
            } else if (packageName.toLowerCase(Locale.US).contains("weibo")) {
                firstList.add(new LabeledIntent(labeledIntent, packageName,
                        info.loadLabel(pm), info.icon));
            } else {
                restList.add(new LabeledIntent(labeledIntent, packageName,
                        info.loadLabel(pm), info.icon));
            }
        }

        String nextPackage = null;
        // Example: matches A, this app, a weibo package and B give firstList [this app, weibo] and
        // restList [A, B]. A becomes nextPackage, so the extras are [this app, weibo, B]. With no
        // other apps the last preferred entry is used instead, and with no matches nextPackage
        // stays null.
        if (!restList.isEmpty()) {
            nextPackage = restList.get(0).getSourcePackage();
            restList.remove(0);
        } else if (!firstList.isEmpty()) {
            nextPackage = firstList.get(firstList.size() - 1).getSourcePackage();
            firstList.remove(firstList.size() - 1);
        }
        List<LabeledIntent> labeledIntents = new ArrayList<>(firstList);
        labeledIntents.addAll(restList);

        // This changes the caller's intent. The chooser's main target list comes from nextPackage
        // alone, and that package was removed from the extras so it is not listed twice.
        intent.setPackage(nextPackage);
        Intent shareIntent = Intent.createChooser(intent,
                activity.getString(R.string.share_attachment));
        shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                (Parcelable[]) labeledIntents.toArray(new LabeledIntent[labeledIntents.size()]));
        activity.startActivity(shareIntent);
    }

}
