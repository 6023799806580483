/*
 * Presents a themed, cancellable single-choice list of PushTimeItem entries above two buttons,
 * reusing the date-pick layout. The constructor copies the caller's items, trims their flags so at
 * most one is selected, then builds the list, adapter, item listener, buttons and separators.
 * items and selectedItem are shared with PushTimeItemListener, which moves the choice, and with
 * PushTimeButtonListener, which reads selectedItem's id and the callbacks array on a press. Button
 * texts and callbacks are set after construction through the index-checked setters.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import app.theme.ThemeManager;
import com.syvafen.mail.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushTimeDialog extends Dialog {

    PushTimeCallback[] callbacks;

    private View[] separators;
    private Button[] buttons;
    private final Set<Integer> highlightedButtons;
    private ListView listView;
    
    /**
     * The current choice; it stays null only when items is empty, since initSelection and the item
     * listener otherwise always set it.
     */
    PushTimeItem selectedItem;
    /**
     * A new list, but it holds the caller's PushTimeItem objects, so flag changes here also show
     * on those objects.
     */
    List<PushTimeItem> items = new ArrayList<PushTimeItem>();
    
    private final ThemeManager theme = ThemeManager.getInstance();

    public PushTimeDialog(Context context,
            Set<Integer> highlightedButtons, List<PushTimeItem> items) {
        super(context, R.style.DialogNoTitleNoBackgroundTheme);

        if (highlightedButtons == null) {
            this.highlightedButtons = new HashSet<Integer>();
        } else {
            this.highlightedButtons = new HashSet<Integer>(highlightedButtons);
        }
        
        // A null items argument makes addAll throw here.
        this.items.addAll(items);
        // Runs before the list is built, so the adapter starts from trimmed flags.
        initSelection();
        initViews();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
    
    /**
     * Keeps the first selected item and clears the flag on any later ones; flags [false, true,
     * true] leave item 1 as selectedItem and clear item 2. If none is selected, item 0 becomes the
     * default, and an empty list leaves selectedItem null.
     */
    private void initSelection() {
    	int size = items.size();
    	if (size > 0) {
    		for (int i = 0; i < size; i++) {
    			if (items.get(i).isSelected()) {
    				if (null == selectedItem) {
    					selectedItem = items.get(i);
    				} else {
    					items.get(i).setSelected(false);
    				}
    			}
    		}
    		// The first item becomes selectedItem and its flag is set.
    		if (null == selectedItem) {
    			//set the first item as default
    			selectedItem = items.get(0);
    			selectedItem.setSelected(true);
    		}
    	}
    }

    /**
     * Indices outside the two buttons are ignored; resId is a string resource.
     */
    public void setButtonText(int index, int resId) {
        if (index >= 0 && index < buttons.length) {
            buttons[index].setText(resId);
        }
    }

    /**
     * Indices outside 0 and 1 are ignored, so the callback is not stored.
     */
    public void setCallback(int index, PushTimeCallback cb) {
        if (index >= 0 && index < callbacks.length) {
            callbacks[index] = cb;
        }
    }

    private void initViews() {
        // The date-pick layout supplies the list, btn0, btn1 and separator ids looked up below.
        setContentView(R.layout.dialog_date_pick);
        Resources res = getContext().getResources();
        
        // init list
        initList();
        
        // init buttons
        buttons = new Button[2];
        buttons[0] = (Button)findViewById(R.id.btn0);
        buttons[1] = (Button)findViewById(R.id.btn1);
        
        buttons[0].setBackgroundDrawable(theme.getDrawable(R.drawable.confirm_dialog_left_btn_bg_theme_l));
        buttons[1].setBackgroundDrawable(theme.getDrawable(R.drawable.confirm_dialog_right_btn_bg_theme_l));
        
        for (int i = 0; i < buttons.length; i++) {
            if (highlightedButtons.contains(i)) {
                buttons[i].setTextColor(theme.getColor(R.color.confirm_dialog_highlight_btn_text_color_theme_l));
            } else {
                buttons[i].setTextColor(theme.getColor(R.color.confirm_dialog_normal_btn_text_color_theme_l));
            }
            buttons[i].setPadding(res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_horizontal),
                    res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_vertical),
                    res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_horizontal),
                    res.getDimensionPixelOffset(R.dimen.confirm_dialog_btn_padding_vertical));
        }

        // Both slots start null, so a press with no callback only dismisses.
        callbacks = new PushTimeCallback[2];
        callbacks[0] = null;
        callbacks[1] = null;

        // init separators
        separators = new View[2];
        separators[0] = findViewById(R.id.seperator_horizontal);
        separators[1] = findViewById(R.id.seperator_vertical);
        for (View separator : separators) {
            separator.setBackgroundColor(theme.getColor(R.color.confirm_dialog_divider_color_theme_l));
        }
        
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setOnClickListener(new PushTimeButtonListener(this, i));
        }
    }
    
    private void initList() {
    	listView = (ListView)findViewById(R.id.list);
    	listView.setBackgroundDrawable(theme.getDrawable(R.drawable.menu_dialog_top_bg_theme_l));
    	
    	// The adapter and the item listener share items, and the listener refreshes this adapter
    	// after each tap.
    	PushTimeAdapter adapter = new PushTimeAdapter(this, getContext(), items);
    	listView.setAdapter(adapter);
    	
    	listView.setOnItemClickListener(new PushTimeItemListener(this, adapter));
    }    
}
