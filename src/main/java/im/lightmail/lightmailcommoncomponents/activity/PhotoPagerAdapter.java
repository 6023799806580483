/*
 * Supplies one PicturePageFragment per entry of the activity's uris list, built from each URI's
 * path as a File, and records live pages in the activity's pageViews map. getCount reads the list
 * size on every call. When a page leaves the pager, the superclass handles it first, then the map
 * entry is dropped and the fragment is removed in a separate transaction on the activity's support
 * fragment manager.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import app.picpreview.PicturePageFragment;

import java.io.File;

class PhotoPagerAdapter extends FragmentStatePagerAdapter{
	final ViewPagerActivity activity;
	
	public PhotoPagerAdapter(ViewPagerActivity vA,
			FragmentManager fm) {
		super(fm);
		this.activity = vA;
	}

	@Override
	public Fragment getItem(int arg0) {
		PicturePageFragment fragment =  PicturePageFragment.newInstance(new File(activity.uris.get(arg0).getPath()));
		// pageViews maps each position to its live fragment. destroyItem below removes
		// the entry again.
		activity.pageViews.put(arg0, fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return activity.uris.size();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		if (object instanceof PicturePageFragment) {
			activity.pageViews.remove(position);
			FragmentTransaction fragment_transaction = activity.getSupportFragmentManager().beginTransaction();
			fragment_transaction.remove((PicturePageFragment) object);
			fragment_transaction.commit();
		}
	}
}
