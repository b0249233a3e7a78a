package com.online.library.adapter.provider;

import com.online.library.adapter.RecyclerViewHolder;

/**
 * Shows one kind of item in a ProviderRecyclerViewAdapter.
 */
public interface ItemViewProvider {

    /** Whether this provider shows item at position. */
    boolean isViewType(Object item, int position);

    int getItemViewLayoutResId();

    void convert(Object item, int position, RecyclerViewHolder holder);
}
