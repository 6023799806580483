/*
 * Handles a click in a one-button ConfirmDialog: it reads the listener stored for its index at
 * click time, calls it if set, then dismisses the dialog either way.
 */
package app.dialog;

import android.view.View;

class OneButtonClickListener implements View.OnClickListener
{
	final ConfirmDialog dialog;
	final int index;
	
	OneButtonClickListener(ConfirmDialog dialog, int index)
	{
		this.dialog = dialog;
		this.index = index;
	}
	
	@Override
	public void onClick(View v)
	{
		final DialogButtonListener buttonListener = dialog.buttonListeners[index];
		if (buttonListener != null)
		{
			buttonListener.onButtonClick(dialog, index);
		}
		dialog.dismiss();
	}
}
