package im.lightmail.lightmailcommoncomponents.activity;

import android.view.View;

/**
 * Any click only toggles the orientation of the owning activity. This listener keeps no state of its
 * own.
 */
class PagerClickListener implements View.OnClickListener {
	final ViewPagerActivity activity;
	
	PagerClickListener(ViewPagerActivity vA){
		this.activity = vA;
	}

	@Override
	public void onClick(View v) {
		activity.toggleOrientation();
	}

}
