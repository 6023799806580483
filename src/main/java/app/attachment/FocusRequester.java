/*
 * Runnable that, when run, requests focus for the given compose holder's content editor.
 */
package app.attachment;

class FocusRequester implements Runnable {
   final MessageComposeAdapter owner;
    final ComposeViewHolder holder;

    FocusRequester( MessageComposeAdapter owner ,  ComposeViewHolder composeViewHolder ){
        this.owner = owner;
        holder = composeViewHolder;
}

    public void run() {
        holder.contentEditor.requestFocus();
    }
}
