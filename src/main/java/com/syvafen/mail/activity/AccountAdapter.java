/*
 * Supplies the email autocomplete rows for the account setup screen, reusing the parent adapter's
 * rows and recoloring the address text with the activity's theme color list.
 */
package com.syvafen.mail.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvafen.mail.R;

import app.attachment.EmailAutoCompleteAdapter;

class AccountAdapter extends EmailAutoCompleteAdapter {
    final AutoAccountSetupActivity activity;

    AccountAdapter(AutoAccountSetupActivity value, Context context, int maxImapSearch, int maxLocalSearch) {
        super(context, maxImapSearch, maxLocalSearch);
        activity = value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent builds or recycles the row, so the color is set again on every call rather
        // than only when a view is first created.
        View view = super.getView(position, convertView, parent);
        TextView accountTextView = (TextView) view.findViewById(R.id.email_addr);
        accountTextView.setTextColor(activity.themeHelper.getColorStateList(R.color.input_text_color_theme_l));
        return view;
    }
}
