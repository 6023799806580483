/*
 * Reports the button that closed the date-pick dialog and the weekdays passed for it.
 */
package app.dialog;

import java.util.Set;

public interface DatePickCallback {
    public void onDateSelected(DatePickDialog dialog, int button, Set<Weekday> selected);
}
