/*
 * A ListView with pull-to-refresh. Drags at the top of the list drive a state machine through
 * NONE, PULLING2REFRESH, RELEASING2REFRESH and REFRESHING, moving the header by its top padding
 * and rotating its progress image as the drag grows. setHeaderView must be called before touch
 * handling, since it sets the initial state and adds the header. Releasing past headerHeight
 * starts refreshing and calls the OnEditActionListener; stopRefreshing hides the header again.
 * Every event is also passed to ListView, so normal scrolling continues.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvafen.mail.util.AppLogger;

/**
 * 实现下拉刷新功能的视图
 */
public final class PullToRefreshListView extends ListView {

    private static final String TAG = PullToRefreshListView.class.getSimpleName();
    private OnEditActionListener refreshListener;
    private OnRefreshStartListener heightListener;
    PullToRefreshHeaderView headerView;
    /**
     * The header's full height: the drag threshold for release-to-refresh, and the negative top
     * padding that hides the header in NONE.
     */
    int headerHeight;
    PullRefreshState state;
    private boolean refreshable;
    private boolean pulling;
    private float touchStartY;

    /**
     * 默认构造器
     * @param context 上下文
     * @param attrs 属性配置集合
     */
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设定下拉刷新顶部信息view
     * @param view 下拉刷新顶部信息view实例
     */
    public void setHeaderView(PullToRefreshHeaderView view) {
        state = PullRefreshState.NONE;
        pulling = false;
        touchStartY = -1;
        refreshable = true;
        headerView = view;
        heightListener = new PullRefreshLayoutListener(this);
        // The listener runs once here and again each time the header's setMarginBottom runs; the
        // header is added as a non-selectable row.
        heightListener.onRefreshStart();
        headerView.setOnHeightChangedListener(heightListener);
        addHeaderView(headerView, null, false);
    }

    /**
     * Measures a view with its own params, or with match-parent width and wrap-content height when
     * it has none. A positive height is measured exactly; otherwise the height is unspecified, so
     * the view reports its natural height.
     */
    void measureView(final View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height;
        int tempHeight = params.height;
        if (tempHeight > 0) {
            height = View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.EXACTLY);
        } else {
            height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When refreshing is disabled the list behaves as a plain ListView.
        if (!refreshable) {
            return super.onTouchEvent(ev);
        } else {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull starts only when position 0, the header, is the first visible row,
                    // and the start Y is recorded. ACTION_MOVE does the same for drags that reach
                    // the top mid-gesture.
                    if (!pulling & getFirstVisiblePosition() == 0) {
                        pulling = true;
                        touchStartY = ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing before the threshold snaps the header back; releasing past it
                    // starts a refresh with the callback. Releasing during REFRESHING leaves the
                    // state unchanged.
                    if (state == PullRefreshState.PULLING2REFRESH) {
                        setRefreshState(PullRefreshState.NONE);
                    } else if (state == PullRefreshState.RELEASING2REFRESH) {
                        startRefreshing(true);
                    }
                    pulling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (getFirstVisiblePosition() == 0 && !pulling) {
                        pulling = true;
                        touchStartY = ev.getY();
                    }
                    if (pulling) {
                        // Example: with headerHeight 120, a 240 px finger move gives delta 80,
                        // which is PULLING2REFRESH; a 360 px move gives 120, which is
                        // RELEASING2REFRESH.
                        float delta = (ev.getY() - touchStartY) / 3; // Drag factor
                        switch (state) {
                            case NONE:
                                if (delta > 0 && delta < headerHeight) {
                                    setRefreshState(PullRefreshState.PULLING2REFRESH);
                                } else if (delta >= headerHeight) {
                                    setRefreshState(PullRefreshState.RELEASING2REFRESH);
                                }
                                break;
                            case PULLING2REFRESH:
                                // setSelection(0) keeps the list pinned at its top while the
                                // header is pulled.
                                setSelection(0);
                                if (delta <= 0) {
                                    setRefreshState(PullRefreshState.NONE);
                                } else if (delta >= headerHeight) {
                                    setRefreshState(PullRefreshState.RELEASING2REFRESH);
                                }
                                break;
                            case RELEASING2REFRESH:
                                setSelection(0);
                                if (delta <= 0) {
                                    setRefreshState(PullRefreshState.NONE);
                                } else if (delta < headerHeight) {
                                    setRefreshState(PullRefreshState.PULLING2REFRESH);
                                }
                                break;
                            default:
                                break;
                        }

                        // Example: delta 80 with headerHeight 120 gives padding -40, so 80 px of
                        // the header shows, and rotation 1 - 40/120 ≈ 0.67, about 60 degrees.
                        // During REFRESHING this is skipped, so the header stays at zero padding.
                        if (state == PullRefreshState.PULLING2REFRESH || state == PullRefreshState.RELEASING2REFRESH) {
                            int padding = (int) (-headerHeight + delta);
                            headerView.setPadding(0, padding, 0, 0);
                            headerView.rotateProgress(1 + padding / (float) headerHeight);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture resets a pull in progress but leaves REFRESHING alone.
                    if (state == PullRefreshState.PULLING2REFRESH || state == PullRefreshState.RELEASING2REFRESH) {
                        setRefreshState(PullRefreshState.NONE);
                    }
                    pulling = false;
                    break;
            }
            return super.onTouchEvent(ev);
        }
    }

    /**
     * 开始刷新
     */
    public void startRefreshing(final boolean invokeCallback) {
        setRefreshState(PullRefreshState.REFRESHING);
        // With invokeCallback false the header shows refreshing without notifying the listener.
        if (invokeCallback && refreshListener != null) {
            refreshListener.onEditAction();
        }
    }

    /**
     * 停止刷新
     */
    public void stopRefreshing() {
        setRefreshState(PullRefreshState.NONE);
    }

    /**
     * 设定是否可刷新
     * @param refreshable 是否可刷新
     */
    public void setIsRefreshable(final boolean refreshable) {
        this.refreshable = refreshable;
    }

    private void setRefreshState(PullRefreshState newState) {
        // Every call is logged, but changes apply only when the state differs. NONE hides the
        // header and stops rotation, and REFRESHING shows it fully and starts rotation. The two
        // pulling states change only the field; onTouchEvent sets their padding.
        AppLogger.logInfo(TAG, "setRefreshState: " + newState.name());
        if (state != newState) {
            state = newState;
            if (newState == PullRefreshState.NONE) {
                headerView.setPadding(0, -headerHeight, 0, 0);
                headerView.stopRotation();
            } else if (newState == PullRefreshState.REFRESHING) {
                headerView.setPadding(0, 0, 0, 0);
                headerView.startRotation();
            }
        }
    }

    /**
     * 设置刷新监听
     * @param listener 刷新监听器
     */
    public void setOnRefreshListener(final OnEditActionListener listener) {
        refreshListener = listener;
    }

}
