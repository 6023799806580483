/*
 * Shows a modal spinner dialog whose image rotates only while the dialog is started. A touch
 * outside never closes it. The back key closes it only after setDismissable(true), because
 * onBackPressed ignores the key until then. That holds even though the dialog is marked
 * cancelable.
 */
package im.lightmail.simple.ui.view.FilePicker;

import com.syvafen.mail.R;
import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;


public class WaitingDialog extends Dialog {

    private ImageView progressView;
    private Animation rotateAnimation;
    private boolean dismissable;

    public WaitingDialog(Context context) {
        super(context, R.style.fp_dialog_style);
        setContentView(R.layout.fp_dialog_waiting);
        progressView = (ImageView) findViewById(R.id.fp_progress);
        rotateAnimation = AnimationUtils
                .loadAnimation(getContext(), R.anim.fp_progress_clockwise_rotate);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The rotation starts on each show and is cleared on stop, so it runs only while the
        // dialog is visible.
        progressView.startAnimation(rotateAnimation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        progressView.clearAnimation();
    }

    @Override
    public void onBackPressed() {
        if (dismissable) {
            super.onBackPressed();
        }
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }
}
