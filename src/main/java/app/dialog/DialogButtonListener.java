/*
 * Callback for a ConfirmDialog button click, given the dialog and the clicked button's index.
 */
package app.dialog;

public interface DialogButtonListener
{
	void onButtonClick(ConfirmDialog dialog, int which);
}
