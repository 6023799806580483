/*
 * Shows a waiting dialog whose progress image spins from onStart until onStop, with an optional
 * prompt text. A tap outside never dismisses it. The back key dismisses it only after
 * setDismissable(true).
 */
package im.lightmail.lightmailcommoncomponents.view;

import com.syvafen.mail.R;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Waiting dialog with a rotating progress indicator.
 */
public class WaitDialog extends Dialog {
    private View rootView;
    private TextView promptView;

    private ImageView progressView;
    private Animation rotateAnimation;

    /**
     * Defaults to false, so back is ignored until setDismissable(true) is called.
     */
    private boolean dismissable;


    public WaitDialog(Context context) {
        super(context, R.style.fo_dialog_wait_style);

        setContentView(R.layout.fo_dialog_waiting);

        rootView = findViewById(R.id.fo_dialog_wait_root);
        promptView = (TextView) findViewById(R.id.fo_dialog_wait_prompt);
        progressView = (ImageView) findViewById(R.id.fo_dialog_wait_progress);
        // Loaded once and reused each time the dialog starts.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fo_progress_clockwise_rotate);

        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void clearBackground() {
        // Removes the root's background, leaving only the spinner and prompt drawn.
        rootView.setBackgroundDrawable(null);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setPromptVisibility(int visibility) {
        promptView.setVisibility(visibility);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starting the spin here and clearing it in onStop ties the animation to the dialog being
        // shown.
        progressView.startAnimation(rotateAnimation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        progressView.clearAnimation();
    }

    public void setPrompt(String prompt) {
        promptView.setText(prompt);
    }

    @Override
    public void onBackPressed() {
        // When not dismissable, the back key is swallowed, even though the dialog is marked
        // cancelable.
        if (dismissable) {
            super.onBackPressed();
        }
    }

    public void setDismissable(boolean isBack) {
        dismissable = isBack;
    }
}
