/*
 * Click handler that flips the address container's scalable-button flag and swaps the toggle image
 * to the matching themed drawable. It then asks the container to lay out again.
 */
package com.syvafen.mail.widget;

import android.view.View;
import android.widget.ImageView;

import com.syvafen.mail.R;

class AddressContainerToggleListener implements View.OnClickListener {
	final AddressContainer addressContainer;
	final ImageView toggleButton;

	AddressContainerToggleListener(AddressContainer addressContainer,
			ImageView toggle) {
		this.addressContainer = addressContainer;
		this.toggleButton = toggle;
	}

	@Override
	public void onClick(View v) {
		if (addressContainer.getScalableBtnDown()) {
			addressContainer.setScalableBtnDown(false);
			toggleButton.setImageDrawable(
					this.addressContainer.theme.getDrawable(
							R.drawable.msg_content_editor_subject_hide_btn_theme_l));
		} else {
			addressContainer.setScalableBtnDown(true);
			toggleButton.setImageDrawable(
					this.addressContainer.theme.getDrawable(
							R.drawable.msg_content_editor_subject_show_btn_theme_l));
		}
		// Requests a new layout after the flag changes so the container is measured again under
		// its new state.
		addressContainer.requestLayout();
	}
}
