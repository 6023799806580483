/*
 * After a delete, posts ScrollToFocusRunnable to the list so the cursor check runs on a later pass
 * of the UI thread.
 */
package app.attachment;

import com.syvafen.mail.widget.OnDeleteListener;

class ListScrollCallback implements OnDeleteListener {
    final MessageComposeAdapter owner;

    ListScrollCallback( MessageComposeAdapter owner ){
        this.owner = owner;
    }

    public void onDelete() {
        owner.listView.post( new ScrollToFocusRunnable( this ) );
    }
}
