/*
 * Opens the app's own store listing for rating, or shows a failure toast when no installed app can
 * handle the store link.
 */
package com.syvafen.mail.activity.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.util.ToastHelper;

import java.util.List;

class GradeClickListener implements View.OnClickListener {

    final SettingsMainFooterView owner;

    GradeClickListener(SettingsMainFooterView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        Uri uri = Uri.parse("market://details?id=" + owner.settingsActivity.getApplicationContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager manager = owner.settingsActivity.getPackageManager();
        // Asking the package manager first avoids starting an intent that nothing can resolve; an
        // empty result list takes the toast branch.
        List<ResolveInfo> resolveInfo = manager.queryIntentActivities(intent, 0);
        if (resolveInfo.size() > 0) {
            owner.settingsActivity.startTrackedActivity(intent);
        } else {
            ToastHelper.showMessage(owner.settingsActivity.getString(R.string.grade_fail), true);
        }
    }
}
