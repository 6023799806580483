/*
 * Base for the app's fragments. It remembers the last applied theme id and reapplies the theme on
 * resume when ThemeManager reports a different id. Before starting another activity, it briefly
 * blocks touches on a BaseActivity host.
 */
package app.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import app.theme.ThemeManager;

import com.syvafen.mail.activity.BaseActivity;

public class BaseFragment extends Fragment {
	/**
	 * -1 means no theme has been applied yet, which forces the first onResume to apply one.
	 */
	private int appliedTheme = -1;
	protected ThemeManager theme = ThemeManager.getInstance();

    @Override
    public void onResume() {
    	super.onResume();
    	// check if theme has changed
    	if (appliedTheme != theme.getThemeId()) {
    		applyTheme(theme.getThemeId());
    	}
    }
    
    protected void applyTheme(int theme) {
    	// Overrides must call super so the id is recorded; otherwise every resume would reapply
    	// the theme.
    	this.appliedTheme = theme;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that a recreated view is themed on its next resume.
        appliedTheme = -1;
    }
    
    @Override
    public void startActivity(Intent intent) {
        Activity parent = getActivity();
        if (parent instanceof BaseActivity) {
            ((BaseActivity) parent).blockTouchBriefly();
        }
        
        super.startActivity(intent);
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Activity parent = getActivity();
        if (parent instanceof BaseActivity) {
            ((BaseActivity) parent).blockTouchBriefly();
        }
        
        super.startActivityForResult(intent, requestCode);
    }
}
