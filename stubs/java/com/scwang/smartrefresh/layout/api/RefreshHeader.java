// Stand-in for SmartRefreshLayout 1.x RefreshHeader: the View shown above the content while pulling.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
    int PULL = 0, RELEASE = 1, REFRESHING = 2, DONE = 3, FAILED = 4;

    void onStateChanged(int state);

    void setPrimaryColors(int... colors);
}
