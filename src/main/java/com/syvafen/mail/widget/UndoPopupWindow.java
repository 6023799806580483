package com.syvafen.mail.widget;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.theme.ThemeManager;

import com.syvafen.mail.R;

/**
 * A small popup that shows what was just done ("2 mails deleted") with an undo button. Pressing
 * undo tells the listener onUndo; when the popup goes away in any other way (it times out after
 * DISPLAY_TIME ms, or its owner dismisses it) the listener gets onConfirm. getWidth/getHeight give
 * the size of the current prompt, so callers can place the popup before showing it.
 */
public class UndoPopupWindow extends PopupWindow {

    private static final long DISPLAY_TIME = 3000L;

    private final LinearLayout contentView;
    private final TextView promptView;
    private final TextView undoButton;
    private final Handler handler = new Handler();
    private UndoActionListener listener;
    private boolean undone;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public UndoPopupWindow(Context context) {
        super(context);
        final float density = context.getResources().getDisplayMetrics().density;
        final int paddingH = (int) (16 * density + 0.5f);
        final int paddingV = (int) (10 * density + 0.5f);

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setPadding(paddingH, paddingV, paddingH, paddingV);

        promptView = new TextView(context);
        promptView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        promptView.setSingleLine(true);
        contentView.addView(promptView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        undoButton = new TextView(context);
        undoButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        undoButton.setText(R.string.undo_popup_window_undo);
        undoButton.setPadding(paddingH, 0, 0, 0);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undone = true;
                if (listener != null) {
                    listener.onUndo();
                }
                dismiss();
            }
        });
        contentView.addView(undoButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(contentView);
        // No frame of the window's own: its padding would squeeze the content that sets the size.
        setBackgroundDrawable(null);
        setFocusable(false);
        setOutsideTouchable(false);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                handler.removeCallbacks(timeoutTask);
                if (!undone && listener != null) {
                    listener.onConfirm();
                }
            }
        });
        applyTheme(ThemeManager.getInstance().getThemeId());
        updateSize();
    }

    public void setUndoActionListener(UndoActionListener listener) {
        this.listener = listener;
    }

    public void setPromptText(String text) {
        promptView.setText(text);
        updateSize();
    }

    public void applyTheme(int theme) {
        ThemeManager themeManager = ThemeManager.getInstance();
        contentView.setBackgroundDrawable(themeManager
                .getDrawable(R.drawable.undo_popup_window_background_normal_theme_l));
        promptView.setTextColor(themeManager.getColor(R.color.undo_popup_window_text_color_theme_l));
        undoButton.setTextColor(themeManager.getColor(R.color.undo_popup_window_text_color_theme_l));
    }

    /**
     * Shows the popup, or keeps it up with the new prompt when it already shows, and restarts the
     * timeout.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        undone = false;
        handler.removeCallbacks(timeoutTask);
        if (isShowing()) {
            update(anchor, xoff, yoff, getWidth(), getHeight());
        } else {
            super.showAsDropDown(anchor, xoff, yoff);
        }
        handler.postDelayed(timeoutTask, DISPLAY_TIME);
    }

    private void updateSize() {
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setWidth(contentView.getMeasuredWidth());
        setHeight(contentView.getMeasuredHeight());
    }
}
