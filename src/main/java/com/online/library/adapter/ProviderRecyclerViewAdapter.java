/*
 * Adapts a list to a RecyclerView through an ordered array of providers. getItemViewType asks them
 * in order and uses the winning provider's index as the view type; onCreateViewHolder inflates
 * that provider's layout, and onBindViewHolder hands the item back to the same provider. The list
 * is held by reference, so changes to it show once the RecyclerView rebinds.
 */
package com.online.library.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.online.library.adapter.provider.ItemViewProvider;

import java.util.List;

/**
 * Hands each item to the first provider whose isViewType takes it: the provider's layout makes
 * the row and its convert binds the item.
 */
public class ProviderRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private final List<?> items;
    private final ItemViewProvider[] providers;

    public ProviderRecyclerViewAdapter(List<?> items, ItemViewProvider... providers) {
        this.items = items;
        this.providers = providers;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].isViewType(items.get(position), position)) {
                // The index is the view type, so the provider order must not change for the
                // adapter's life; if providers A and B both accept an item, type 0 (A) wins.
                return i;
            }
        }
        // An item no provider accepts fails here during layout instead of showing as an empty row.
        throw new IllegalStateException("no provider shows the item at " + position);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(providers[viewType].getItemViewLayoutResId(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Binding goes by the holder's type rather than asking isViewType again, so the provider
        // that made the row also fills it.
        providers[holder.getItemViewType()].convert(items.get(position), position, holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
