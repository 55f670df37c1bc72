// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh): the refresh layout as the
// listeners see it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Starts a refresh as if the user had pulled; false when a refresh or load is running. */
    boolean autoRefresh();

    /** Ends the running refresh after the given number of milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends the running load-more after the given number of milliseconds. */
    RefreshLayout finishLoadMore(int delayed);
}
