/*
 * Records the checked radio button of either mode group on PickModeActivity as a number: fileMode
 * 1 to 4 or viewMode 0 to 2. It ignores which group fired, because the checked id alone picks the
 * field.
 */
package im.lightmail.filepicker;

import com.syvafen.mail.R;
import android.widget.RadioGroup;

/**
 * View Mode and File Mode check listener class.
 *
 */
class PickModeCheckListener implements RadioGroup.OnCheckedChangeListener {
    final PickModeActivity activity;

    PickModeCheckListener(PickModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id that matches no branch, such as the -1 a RadioGroup reports when its check is
        // cleared, leaves both mode fields unchanged.
        if (checkedId == R.id.fp_file_mode_image) {
            activity.fileMode = 1;
        } else if (checkedId == R.id.fp_file_mode_video) {
            activity.fileMode = 2;
        } else if (checkedId == R.id.fp_file_mode_image_video) {
            activity.fileMode = 3;
        } else if (checkedId == R.id.fp_file_mode_all_file) {
            activity.fileMode = 4;
        } else if (checkedId == R.id.fp_view_mode_normal) {
            activity.viewMode = 0;
        } else if (checkedId == R.id.fp_view_mode_full) {
            activity.viewMode = 1;
        } else if (checkedId == R.id.fp_view_mode_auto) {
            activity.viewMode = 2;
        }

        // Set on every callback, matched or not. For example, checking fp_view_mode_full gives
        // viewMode 1 and modeChanged true, while fileMode keeps its value.
        activity.modeChanged = true;
    }

}
