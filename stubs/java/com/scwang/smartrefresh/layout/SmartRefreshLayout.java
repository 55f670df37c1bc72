// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh): a layout around one scrolling
// child. Pulling down while the child is at its top (or calling autoRefresh) starts a refresh and
// calls the refresh listener; pulling up while the child is at its end starts a load-more. Each
// stays running until finishRefresh / finishLoadMore. It draws no header or footer.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Tracks one refresh or load-more at a time in a single state field: a start sets it and posts the
 * listener call to the main looper, a finish posts a delayed return to IDLE, and detaching drops
 * pending finishes and resets the state.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    /** How far a finger has to pull, in dp, to start a refresh or a load-more. */
    private static final int PULL_DP = 60;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private int state = IDLE;
    private float downY;

    private final Runnable startRefresh = new Runnable() {
        @Override
        public void run() {
            if (state != REFRESHING) {
                return;
            }
            if (refreshListener != null) {
                refreshListener.onRefresh(SmartRefreshLayout.this);
            } else {
                state = IDLE;
            }
        }
    };

    private final Runnable startLoadMore = new Runnable() {
        @Override
        public void run() {
            if (state != LOADING) {
                return;
            }
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(SmartRefreshLayout.this);
            } else {
                state = IDLE;
            }
        }
    };

    private final Runnable endRefresh = new Runnable() {
        @Override
        public void run() {
            if (state == REFRESHING) {
                state = IDLE;
            }
        }
    };

    private final Runnable endLoadMore = new Runnable() {
        @Override
        public void run() {
            if (state == LOADING) {
                state = IDLE;
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /** The listener is called from the main looper, after the caller has returned. */
    @Override
    public boolean autoRefresh() {
        if (state != IDLE) {
            return false;
        }
        state = REFRESHING;
        handler.post(startRefresh);
        return true;
    }

    /**
     * Private here, while the library's layout has a public autoLoadMore; only an upward pull that
     * ends on ACTION_UP reaches it.
     */
    private boolean autoLoadMore() {
        if (state != IDLE) {
            return false;
        }
        state = LOADING;
        handler.post(startLoadMore);
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        handler.removeCallbacks(endRefresh);
        handler.postDelayed(endRefresh, Math.max(0, delayed));
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        handler.removeCallbacks(endLoadMore);
        handler.postDelayed(endLoadMore, Math.max(0, delayed));
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(endRefresh);
        handler.removeCallbacks(endLoadMore);
        state = IDLE;
    }

    /** A vertical drag is taken from the child only where the child cannot scroll that way. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (state == IDLE && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    return dy > 0 ? !contentCanScroll(-1) : !contentCanScroll(1);
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            // A pull counts only when the finger lifts, and the content never moves meanwhile,
            // unlike the library, which drags the content along with the finger.
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                float pull = PULL_DP * getResources().getDisplayMetrics().density;
                if (dy >= pull && !contentCanScroll(-1)) {
                    autoRefresh();
                } else if (-dy >= pull && !contentCanScroll(1)) {
                    autoLoadMore();
                }
                return true;
        }
        return true;
    }

    private boolean contentCanScroll(int direction) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content != null && content.canScrollVertically(direction);
    }
}
