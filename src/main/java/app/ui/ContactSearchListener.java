/*
 * Handles a tap on the index bar. It shows the tapped text as a tip, jumps the expanded group to
 * the matching contact, and hides the tip 500 ms after the last tap.
 */
package app.ui;

import android.view.View;

import com.syvafen.mail.widget.IndexClickListener;

class ContactSearchListener implements IndexClickListener {
    final ContactListFragment fragment;

    ContactSearchListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showTip(String text) {
        fragment.indexTip.setText(text);
        fragment.indexTip.setVisibility(View.VISIBLE);

        fragment.expandableList.setSelectedChild(
                fragment.expandedGroup, fragment.groupAdapter.indexOfContact(fragment.expandedGroup, text), false);

        // A single HideTipTask is reused, and any pending run is removed first, so repeated taps
        // keep the tip visible.
        if (null == fragment.hideTipTask) {
            fragment.hideTipTask = new HideTipTask(fragment.indexTip);
        } else {
            fragment.indexTip.removeCallbacks(fragment.hideTipTask);
        }

        fragment.indexTip.postDelayed(fragment.hideTipTask, 500L);
    }
}
