// Stand-in for OkGo 3.x Progress: how far a download has got.
package com.lzy.okgo.model;

public class Progress {
    /** Share done, 0 to 1. */
    public float fraction;
    public long currentSize;
    /** Body length in bytes, or -1 when the server does not say. */
    public long totalSize;
}
