/*
 * Shows a themed, cancellable time picker above two buttons. The constructor copies the
 * highlighted-button indices, and initViews inflates the layout, styles the picker, blur layer,
 * container, buttons and separators, and attaches one TimePickButtonListener per button. The
 * picker and the callbacks array are package-visible because that listener reads the chosen hour,
 * minute and time from the picker when a button is pressed. setTime, setButtonText and setCallback
 * rely on views and arrays that initViews has already built.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.theme.ThemeManager;
import com.syvafen.mail.R;
import com.syvafen.mail.widget.TimePickerView;

import java.util.HashSet;
import java.util.Set;

public class TimePickDialog extends Dialog {

    /**
     * One slot per button, indexed like buttons; a null slot means the press only dismisses.
     */
    TimePickCallback[] callbacks;

    /**
     * Read by the button listener at click time, not copied when the dialog is built.
     */
    TimePickerView picker;
    private View[] separators;
    private View container;
    private Button[] buttons;
    private ImageView blurLayer;
    /**
     * A copy of the caller's set, or empty when null was passed; it decides each button's text
     * color.
     */
    private final Set<Integer> highlightedButtons;

    private final ThemeManager theme = ThemeManager.getInstance();

    public TimePickDialog(Context context, Set<Integer> highlightedButtons){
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
    public void setCallback(int index, TimePickCallback cb) {
        if (index >= 0 && index < callbacks.length) {
            callbacks[index] = cb;
        }
    }

    /**
     * Only sets the picker's starting value; button 1 reports whatever the picker holds when
     * pressed, so the user can still change it.
     */
    public void setTime(int hour, int minute) {
        picker.setSelectedTime(hour, minute);
    }

    private void initViews() {
        setContentView(R.layout.dialog_time_pick);
        Resources res = getContext().getResources();

        picker = (TimePickerView) findViewById(R.id.time_pick_view);
        // The picker styles itself through its own applyTheme; the views below get theme drawables
        // here instead.
        picker.applyTheme();
        
        blurLayer = (ImageView) findViewById(R.id.time_pick_blur_layer);
        blurLayer.setBackgroundDrawable(theme.getDrawable(R.drawable.dialog_time_pick_blur_layer_theme_l));
        
        container = findViewById(R.id.time_pick_container);
        container.setBackgroundDrawable(theme.getDrawable(R.drawable.menu_dialog_top_bg_theme_l));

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
        callbacks = new TimePickCallback[2];
        callbacks[0] = null;
        callbacks[1] = null;
        
        // init separators
        separators = new View[2];
        separators[0] = findViewById(R.id.seperator_horizontal);
        separators[1] = findViewById(R.id.seperator_vertical);
        for (View separator : separators) {
            separator.setBackgroundColor(theme.getColor(R.color.confirm_dialog_divider_color_theme_l));
        }
        
        // Each listener is bound to its index, which picks both the callback slot and whether
        // picker values are passed.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setOnClickListener(new TimePickButtonListener(this, i));
        }
    }
}
