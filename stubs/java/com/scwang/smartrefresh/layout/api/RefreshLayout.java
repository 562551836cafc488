// Stand-in for SmartRefreshLayout 1.x RefreshLayout: what a refresh listener is handed.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Ends the refresh; the header shows whether it succeeded, then hides. */
    RefreshLayout finishRefresh(boolean success);

    /** Colour resources: the header background, then its text. */
    RefreshLayout setPrimaryColorsId(int... colorIds);
}
