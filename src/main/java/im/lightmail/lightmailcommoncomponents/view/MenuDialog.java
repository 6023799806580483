/*
 * Shows a cancelable three-item menu whose texts the caller sets. All three items forward their
 * clicks to one listener. The listener receives the clicked TextView, so it can tell items apart
 * by the ids fo_menu_top, fo_menu_middle and fo_menu_bottom.
 */
package im.lightmail.lightmailcommoncomponents.view;

import com.syvafen.mail.R;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class MenuDialog extends Dialog implements View.OnClickListener {
    private View.OnClickListener clickListener;

    private TextView topText;
    private TextView middleText;
    private TextView bottomText;

    public MenuDialog(Context context) {
        super(context, R.style.fo_dialog_wait_style);

        // The content view must be set before the lookups below, which search it for the item
        // views.
        setContentView(R.layout.fo_encode_layout);

        topText = (TextView) findViewById(R.id.fo_menu_top);
        middleText = (TextView) findViewById(R.id.fo_menu_middle);
        bottomText = (TextView) findViewById(R.id.fo_menu_bottom);

        topText.setOnClickListener(this);
        middleText.setOnClickListener(this);
        bottomText.setOnClickListener(this);

        setCancelable(true);
        // Back or a tap outside both dismiss the menu.
        setCanceledOnTouchOutside(true);
    }

    public void setOnMenuClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setTopText(String text) {
        topText.setText(text);
    }

    public void setMiddleText(String text) {
        middleText.setText(text);
    }

    public void setBottomText(String text) {
        bottomText.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are dropped.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}
