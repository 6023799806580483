/*
 * Records scroll positions of horizontal attachment lists: each scroll event on a list with items
 * stores the list's saved instance state in the owner's savedListStates, keyed by the adapter's
 * folder. Scroll-state changes are ignored.
 */
package app.attachment;

import com.syvafen.mail.widget.HorizontalListView;
import com.syvafen.mail.widget.ItemActionListener;

class ListStateRecorder implements ItemActionListener {
    
    final CardModeAdapter owner;
        
    ListStateRecorder(CardModeAdapter owner) {
        this.owner = owner;
    }
    
    @Override
    public void onScrollStateChanged(HorizontalListView parent, int scrollState) {
    }
    
    @Override
    public void onScroll(HorizontalListView parent, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 记录列表滚动状态
        if (totalItemCount != 0) {
            // The cast requires every list using this listener to have an AttachmentListAdapter,
            // or it throws ClassCastException.
            AttachmentListAdapter adapter = (AttachmentListAdapter) parent.getAdapter();
            owner.savedListStates.put(adapter.getFolder(), parent.onSaveInstanceState());
        }
    }
}
