/*
 * Hides the index tip when run. It holds the view only weakly, so a delayed run after the view is
 * released does nothing.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

class HideTipTask implements Runnable {
    private WeakReference<TextView> tipView;

    public HideTipTask(TextView tipView) {
        this.tipView = new WeakReference<TextView>(tipView);
    }

    @Override
    public void run() {
        TextView tip = tipView.get();
        if (null != tip) {
            tip.setVisibility(View.INVISIBLE);
        }
    }
}
