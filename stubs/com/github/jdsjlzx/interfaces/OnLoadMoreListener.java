// Stand-in for com.github.jdsjlzx LRecyclerView's OnLoadMoreListener (library not available); written from its callers.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
