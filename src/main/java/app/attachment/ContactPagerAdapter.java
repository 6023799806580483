/*
 * Supplies a ViewPager with three fixed pages. Each page is a ContactListFragment built from its
 * own MailAddress list for the TAB_TO, TAB_CC and TAB_BCC positions. instantiateItem adds or
 * reattaches fragments inside one shared transaction, which finishUpdate commits and runs at once.
 * Fragments are tagged by container id and position, so with restoreState set, a fragment kept by
 * the FragmentManager is reused. The three getters return null until their page has been
 * instantiated.
 */
package app.attachment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.syvafen.mail.widget.TitleBar4ContactChoose;

import app.mail.model.MailAddress;
import app.ui.ContactListFragment;

import java.util.ArrayList;

public class ContactPagerAdapter extends PagerAdapter {
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	private ArrayList<MailAddress> firstList;
	private ArrayList<MailAddress> secondList;
	private ArrayList<MailAddress> thirdList;

	private ContactListFragment firstFragment;
	private ContactListFragment secondFragment;
	private ContactListFragment thirdFragment;
	private boolean restoreState;

	long accountId;

	public ContactPagerAdapter(Activity activity, long accountId,
			ArrayList<MailAddress> firstList,
			ArrayList<MailAddress> secondList,
			ArrayList<MailAddress> thirdList, boolean restoreState) {
		this.fragmentManager = activity.getFragmentManager();
		this.firstList = firstList;
		this.secondList = secondList;
		this.thirdList = thirdList;
		this.accountId = accountId;
		this.restoreState = restoreState;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// One transaction collects all items of an update until finishUpdate runs.
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		String tag = makeViewTag(container.getId(), position);
		Fragment fragment = null;
		// Without restoreState an existing tagged fragment is never looked up, so a new one is
		// always added.
		if (restoreState) {
			fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment != null) {
				transaction.attach(fragment);
			}
		}

		if (fragment == null) {
			if (position == TitleBar4ContactChoose.TAB_TO) {
				fragment = ContactListFragment.newInstance(accountId, 0,
						firstList);
			} else if (position == TitleBar4ContactChoose.TAB_CC) {
				fragment = ContactListFragment.newInstance(accountId, 1,
						secondList);
			} else if (position == TitleBar4ContactChoose.TAB_BCC) {
				fragment = ContactListFragment.newInstance(accountId, 2,
						thirdList);
			} else {
				// Any position other than the three tab constants throws.
				throw new IllegalStateException("Wrong position.");
			}
			transaction.add(container.getId(), fragment, tag);
		}

		if (position == TitleBar4ContactChoose.TAB_TO) {
			firstFragment = (ContactListFragment) fragment;
		} else if (position == TitleBar4ContactChoose.TAB_CC) {
			secondFragment = (ContactListFragment) fragment;
		} else if (position == TitleBar4ContactChoose.TAB_BCC) {
			thirdFragment = (ContactListFragment) fragment;
		} else {
			throw new IllegalStateException("Wrong position.");
		}
		return fragment;
	}

	public ContactListFragment getFirstFragment() {
		return firstFragment;
	}

	public ContactListFragment getSecondFragment() {
		return secondFragment;
	}

	public ContactListFragment getThirdFragment() {
		return thirdFragment;
	}

	/**
	 * Pages are never detached or removed, so fragments stay in the FragmentManager after leaving
	 * the screen.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public void finishUpdate(View container) {
		if (transaction != null) {
			// Commits even after state was saved, then executes at once so the fragment views
			// exist before isViewFromObject compares them. Nulling the field makes the next update
			// start a new transaction.
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	public float getPageWidth(int position) {
		return 1f;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager instantiate every page again on notifyDataSetChanged.
		return PagerAdapter.POSITION_NONE;
	}

	private static String makeViewTag(int viewId, int position) {
		return "android:switcher:" + viewId + ":" + position;
	}

}
