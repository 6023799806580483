/*
 * Shows a themed, cancellable error dialog whose prompt text may contain clickable links. The
 * constructor builds the whole view from the layout and applies theme drawables and colors, and
 * callers then supply the message through setPrompt.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.ThemeManager;
import com.syvafen.mail.R;

public class AccountSetupErrorDialog extends Dialog {
    
    private TextView prompt;
    private ThemeManager theme;

    public AccountSetupErrorDialog(Context context) {
        super(context, R.style.DialogNoTitleNoBackgroundTheme);
        theme = ThemeManager.getInstance();
                
        setContentView(R.layout.dialog_account_setup_error);
        findViewById(R.id.root).setBackgroundDrawable(theme.getDrawable(R.drawable.dialog_background_theme_l));
        ((ImageView)findViewById(R.id.emotion)).setImageDrawable(theme.getDrawable(R.drawable.ic_emotion_error_theme_l));
        
        prompt = (TextView)findViewById(R.id.prompt);
        // LinkMovementMethod makes taps on link spans in the prompt act on them; without it, links
        // are drawn but do not respond.
        prompt.setMovementMethod(LinkMovementMethod.getInstance());
        prompt.setTextColor(theme.getColor(R.color.dialog_prompt_text_color_theme_l));
        prompt.setLinkTextColor(theme.getColor(R.color.link_text_color_theme_l));
        
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Pass a Spanned with link spans to get clickable links; plain text shows as-is.
     */
    public void setPrompt(CharSequence text) {
        prompt.setText(text);
    }
}
