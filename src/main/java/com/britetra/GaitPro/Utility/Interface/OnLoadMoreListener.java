/*
 * Single-method listener that is called when more items should be loaded.
 */
package com.britetra.GaitPro.Utility.Interface;

public interface OnLoadMoreListener {
    void onLoadMore();
}
