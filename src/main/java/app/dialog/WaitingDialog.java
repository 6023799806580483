/*
 * Shows a themed waiting dialog with a prompt and a rotating progress image. The constructor
 * inflates the layout, applies theme drawables and colors, and loads the rotation animation once.
 * onStart starts that animation each time the dialog is shown, and onStop clears it when the
 * dialog is hidden, so it runs only while visible. setPrompt replaces the text at any time.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.ThemeManager;

import com.syvafen.mail.R;

public class WaitingDialog extends Dialog {
	private TextView prompt;
	private ImageView progress;
	private Animation progressAnimation;
	private ThemeManager theme = ThemeManager.getInstance();
	
	public WaitingDialog(Context context) {
		super(context, R.style.DialogNoTitleNoBackgroundTheme);

        setContentView(R.layout.dialog_account_setup_waiting);
        findViewById(R.id.root).setBackgroundDrawable(theme.getDrawable(R.drawable.dialog_background_theme_l));
        prompt = (TextView) findViewById(R.id.prompt);
        prompt.setTextColor(theme.getColor(R.color.dialog_prompt_text_color_theme_l));
        findViewById(R.id.animation).setBackgroundDrawable(theme.getDrawable(R.drawable.ic_emotion_waiting_theme_l));
        progress = (ImageView) findViewById(R.id.progress);
        progress.setImageDrawable(theme.getDrawable(R.drawable.ic_emotion_waiting_progress_theme_l));
        progressAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_clockwise_rotate);

        // cancelable
        setCancelable(true);
        // Back still cancels, but a tap outside does nothing, so only the back key or an explicit
        // dismiss closes it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        progress.startAnimation(progressAnimation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        progress.clearAnimation();
    }

    public void setPrompt(String prompt) {
        this.prompt.setText(prompt);
    }
}
