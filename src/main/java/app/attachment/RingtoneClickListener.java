/*
 * Handles a tap on a ringtone row: it stops the current preview, selects the item, plays its sound
 * and redraws the list so the selection mark moves.
 */
package app.attachment;

import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import app.folder.RingtoneItem;

class RingtoneClickListener implements View.OnClickListener {

    final RingtoneAdapter adapter;
    final RingtoneItem item;

    RingtoneClickListener(RingtoneAdapter adapter, RingtoneItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Stops the old preview before the player field is replaced; without this, that preview
        // would keep playing and could no longer be stopped.
        adapter.stopPlayback();
        adapter.selectedItem = item;
        // getRingtone can return null for a URI it cannot resolve, so play is guarded below, and
        // the item stays selected either way.
        adapter.player = RingtoneManager.getRingtone(adapter.activity, Uri.parse(adapter.selectedItem.getUri()));
        if (adapter.player != null) {
            adapter.player.play();
        }
        // Rebinds the visible rows so that only the tapped item shows as selected.
        adapter.notifyDataSetChanged();
    }
}
