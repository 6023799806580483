package im.lightmail.lightmailcommoncomponents.activity;

import android.net.Uri;
import android.support.v4.app.f_2;
import android.support.v4.app.n_2;
import android.support.v4.app.u_2;
import android.support.v4.app.x_2;
import android.view.ViewGroup;

import app.picpreview.PicturePageFragment;

import java.io.File;

class PhotoPagerAdapter extends u_2{
	final ViewPagerActivity activity;
	
	public PhotoPagerAdapter(ViewPagerActivity vA,
			n_2 fm) {
		super(fm);
		this.activity = vA;
	}

	@Override
	public f_2 a(int arg0) {
		// Each page is built from the file path of the Uri at that position. The Uri scheme is not
		// used.
		PicturePageFragment fragment =  PicturePageFragment.newInstance(new File(((Uri) activity.uris.get(arg0)).getPath()));
		// pageViews maps each position to its live fragment. The three-argument a below removes
		// the entry again.
		activity.pageViews.put(arg0, fragment);
		return fragment;
	}

	@Override
	public int b() {
		return activity.uris.size();
	}
	
	@Override
	public void a(ViewGroup container, int position, Object object) {
		if (object instanceof PicturePageFragment) {
			activity.pageViews.remove(position);
			x_2 fragment_transaction = activity.f().a();
			fragment_transaction.a((PicturePageFragment) object);
			fragment_transaction.a();
		}
	}
}
