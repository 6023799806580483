/*
 * Presents a themed, cancellable dialog listing an everyday row plus the seven weekdays as
 * toggleable rows above two buttons. The constructor copies the highlighted-button indices, then
 * initViews builds the list, adapter and item listener, styles both buttons and separators, and
 * gives each button its own listener. The dialog owns the items list and the selectedDays set:
 * DatePickItemListener changes both on taps, and DatePickButtonListener reads selectedDays and the
 * callbacks array on a press. Button texts, callbacks and preselected days are set after
 * construction, since the setters use arrays and rows that initViews creates.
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

public class DatePickDialog extends Dialog {

    /**
     * One slot per button, indexed like buttons; the button listener reads it at click time, and a
     * null slot means the press only dismisses.
     */
    DatePickCallback[] callbacks;

    private View[] separators;
    private Button[] buttons;
    /**
     * Indices of buttons drawn with the highlight text color; a copy of the caller's set, or empty
     * when null was passed.
     */
    private final Set<Integer> highlightedButtons;
    private ListView listView;

    /**
     * Row order is fixed by initWeekdays: index 0 is EVERYDAY, then MON through SUN.
     * setSelectedDays and the item listener rely on index 0 being EVERYDAY.
     */
    List<ReceivedDateFormat> items = new ArrayList<ReceivedDateFormat>();
    /**
     * Weekdays currently checked; may also hold EVERYDAY itself.
     */
    Set<Weekday> selectedDays = new HashSet<Weekday>();

    private final ThemeManager theme = ThemeManager.getInstance();

    public DatePickDialog(Context context,
            Set<Integer> highlightedButtons) {
        super(context, R.style.DialogNoTitleNoBackgroundTheme);

        if (highlightedButtons == null) {
            this.highlightedButtons = new HashSet<Integer>();
        } else {
            this.highlightedButtons = new HashSet<Integer>(highlightedButtons);
        }
        initViews();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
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
    public void setCallback(int index, DatePickCallback cb) {
        if (index >= 0 && index < callbacks.length) {
            callbacks[index] = cb;
        }
    }

    private void initViews() {
        // The content view must be set before any findViewById below, including the one in
        // initWeekdays.
        setContentView(R.layout.dialog_date_pick);
        Resources res = getContext().getResources();
        
        // init list
        initWeekdays();
        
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
        callbacks = new DatePickCallback[2];
        callbacks[0] = null;
        callbacks[1] = null;

        // init separators
        separators = new View[2];
        separators[0] = findViewById(R.id.seperator_horizontal);
        separators[1] = findViewById(R.id.seperator_vertical);
        for (View separator : separators) {
            separator.setBackgroundColor(theme.getColor(R.color.confirm_dialog_divider_color_theme_l));
        }
        
        // Each listener is bound to its index, which picks both the callback slot and whether the
        // selection is passed.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setOnClickListener(new DatePickButtonListener(this, i));
        }
    }

    private void initWeekdays() {
    	
    	// All eight rows start unselected; setSelectedDays may mark some afterwards.
    	ReceivedDateFormat data = new ReceivedDateFormat(R.string.settings_time_everyday, 
    			Weekday.EVERYDAY, false);
    	items.add(data);
    	
    	data = new ReceivedDateFormat(R.string.settings_time_mon,
    			Weekday.MON, false);
    	items.add(data);

    	data = new ReceivedDateFormat(R.string.settings_time_tue, 
    			Weekday.TUE, false);
    	items.add(data);
    	
    	data = new ReceivedDateFormat(R.string.settings_time_wed,
    			Weekday.WED, false);
    	items.add(data);
    	
    	data = new ReceivedDateFormat(R.string.settings_time_thu,
    			Weekday.THU, false);
    	items.add(data);
    	
    	data = new ReceivedDateFormat(R.string.settings_time_fri, 
    			Weekday.FRI, false);
    	items.add(data);
    	
    	data = new ReceivedDateFormat(R.string.settings_time_sat,
    			Weekday.SAT, false);
    	items.add(data);
    	
    	data = new ReceivedDateFormat(R.string.settings_time_sun,
    			Weekday.SUN, false);
    	items.add(data);
    	
    	listView = (ListView)findViewById(R.id.list);
    	listView.setBackgroundDrawable(theme.getDrawable(R.drawable.menu_dialog_top_bg_theme_l));
    	// The adapter gets the same items list, so later flag changes appear once it is notified.
    	DatePickAdapter adapter = new DatePickAdapter(this, getContext(), items);
    	listView.setAdapter(adapter);
    	
    	listView.setOnItemClickListener(new DatePickItemListener(this, adapter));
    }
    
    /**
     * Marks the given weekday values as selected; a single EVERYDAY value selects all items.
     * @param values the weekday values
     */
    public void setSelectedDays(int[] values) {
    	// Null or empty input leaves the current selection as it is; this method only adds
    	// selections and never clears them.
    	if (values == null || values.length == 0) {
    		return;
    	}
    	
    	// Only a one-element array holding EVERYDAY's value 0 selects everything; for example {0}
    	// checks all eight rows and puts all eight weekdays in selectedDays. An array like {0, 2}
    	// takes the other branch, which skips row 0, so only Monday is checked.
    	if (values.length == 1 && values[0] == Weekday.EVERYDAY.getValue()) {
    		for (ReceivedDateFormat data : items) {
    			data.setSelected(true);
    			selectedDays.add(data.getWeekday());
    		}
    	} else {
    		// Starts at 1 to skip the EVERYDAY row and matches each weekday by its numeric value,
    		// e.g. {2, 1} checks MON and SUN; unknown values match nothing. Even all seven values
    		// leave the EVERYDAY row unchecked here.
    		for (int i = 1; i < items.size(); i++) {
    			ReceivedDateFormat data = items.get(i);
    			for (int j = 0; j < values.length; j++) {
    				if (data.getWeekday().getValue() == values[j]) {
    					selectedDays.add(data.getWeekday());
    					data.setSelected(true);
    					break;
    				}
    			}
    		}
    	}
    }
    
}
