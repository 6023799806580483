/*
 * Footer below a list that shows exactly one of three child views: a spinning loading view, the
 * fail/click-to-load view, or the no-more text. initViews must be called after the children exist
 * and before any state or theme call, because those methods use the fields it sets. loadMore(true)
 * notifies the OnPullRefreshListener set through setOnLoadMoreListener. Taps on the fail view go
 * to a LoadMoreClickListener that holds this footer.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;

import app.theme.ThemeManager;

/**
 * Footer view for loading more contents.
 * 
 * Possible states: LOADINGMORE - Loading next page of data.
 * CLICKTOLOADMORE - Waiting for a click to load more.
 * NOMORE - No more data to load.
 */
public final class LoadMoreFooterView extends FrameLayout {

	private OnPullRefreshListener listener;
	private View loadingView;
	private ImageView progressImage;
	private View failView;
	private TextView noMoreView;
	/**
	 * Loaded once in the constructor and restarted each time the loading state is entered.
	 */
	private final Animation loadingAnimation;
	private final ThemeManager themeManager=ThemeManager.getInstance();
		
	public LoadMoreFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadingAnimation = AnimationUtils.loadAnimation(context,
				R.anim.progress_clockwise_rotate);
	}

	public void initViews(){
		loadingView = findViewById(R.id.loading_more);
		progressImage = (ImageView) findViewById(R.id.progress);

		failView = findViewById(R.id.fail_to_load_more);
		failView.setOnClickListener(new LoadMoreClickListener(this));
		noMoreView = (TextView) findViewById(R.id.no_more);
	}

	// show the loading state, optionally notifying the listener
	public void loadMore(boolean fireListener){
		setLoadMoreState(LoadMoreState.LOADINGMORE);
		if(fireListener && null != listener){
			listener.onPullRefresh();
		}
	}

	public void setHasMore(boolean hasMore){
		if(hasMore){
			setLoadMoreState(LoadMoreState.CLICKTOLOADMORE);
		} else {
			setLoadMoreState(LoadMoreState.NOMORE);
		}
	}


		/**
		 * All three views are hidden and the spinner stopped first, so afterward exactly one view
		 * shows and no hidden view keeps rotating. For example, setHasMore(false) leaves only
		 * noMoreView visible.
		 */
		private void setLoadMoreState(LoadMoreState state) {
		loadingView.setVisibility(View.GONE);
		failView.setVisibility(View.GONE);
		noMoreView.setVisibility(View.GONE);
		progressImage.clearAnimation();

		switch (state) {
		case LOADINGMORE:
			loadingView.setVisibility(View.VISIBLE);
			progressImage.startAnimation(loadingAnimation);
			break;
		case CLICKTOLOADMORE:
			failView.setVisibility(View.VISIBLE);
			break;
		case NOMORE:
			noMoreView.setVisibility(View.VISIBLE);
			break;
		}
	}


		/**
		 * The prompt and emotion views are found inside failView on every call, so initViews must
		 * have run first.
		 */
		public void applyTheme(int theme){
		loadingView.setBackgroundDrawable(themeManager.getDrawable(R.drawable.ic_pull_to_refresh_loading_theme_l));
		progressImage.setImageDrawable(themeManager.getDrawable(R.drawable.ic_pull_to_refresh_loading_progress_theme_l));
		((ImageView)failView.findViewById(R.id.emotion))
				.setImageDrawable(themeManager
				.getDrawable(R.drawable.load_more_ic_emotion_error_theme_l));
				
		((TextView)failView.findViewById(R.id.prompt)).setTextColor(themeManager.getColor(R.color.load_more_prompt_text_color_theme_l));
		noMoreView.setTextColor(themeManager.getColor(R.color.load_more_prompt_text_color_theme_l));
	}

		public void setOnLoadMoreListener(OnPullRefreshListener listener){
		this.listener = listener;
	}
	
}
