/*
 * Binds LanternDataDisplay's group list to an expandable RecyclerView. Parent rows inflate
 * lantern_data_group and child rows inflate lantern_data_list_item, and each view holder binds its
 * own item. The click listener goes into every child view holder, so a tapped row can report its
 * DataField back to LanternDataDisplay.
 */
package com.calnotro.lantern.state;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avlite.avlitepro.R;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class LanternDataDisplayAdapter extends ExpandableRecyclerAdapter<LanternDataParentViewHolder, LanternDataViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private OnDataFieldClickListener listener;

    /**
     * LanternDataDisplay implements this to pass row taps to its actioner.
     */
    public interface OnDataFieldClickListener {
        void onClick(DataField field);
    }

    public LanternDataDisplayAdapter(Context context,
                                     LayoutInflater inflater,
                                     OnDataFieldClickListener listener,
                                     List<LanternDataParentListItem> data) {
        // The caller keeps the same list reference and must notify this adapter of its changes.
        super(data);
        this.context = context;
        this.inflater = inflater;
        this.listener = listener;
    }

    @Override
    public LanternDataParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View parentView = inflater.inflate(R.layout.lantern_data_group, parentViewGroup, false);
        return new LanternDataParentViewHolder(parentView);
    }

    @Override
    public LanternDataViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View dataView = inflater.inflate(R.layout.lantern_data_list_item, childViewGroup, false);
        return new LanternDataViewHolder(context, dataView, listener);
    }

    @Override
    public void onBindParentViewHolder(LanternDataParentViewHolder parentViewHolder,
                                       int position,
                                       ParentListItem parentListItem) {
        // The cast holds because the constructor only accepts a list of LanternDataParentListItem.
        LanternDataParentListItem group = (LanternDataParentListItem) parentListItem;
        parentViewHolder.bind(group);
    }

    @Override
    public void onBindChildViewHolder(LanternDataViewHolder childViewHolder,
                                      int position,
                                      Object childListItem) {
        // Children are cast to LanternDataField, the only child type LanternDataDisplay adds
        // through setChild.
        LanternDataField data = (LanternDataField) childListItem;
        childViewHolder.bind(data);
    }
}
