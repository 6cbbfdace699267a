/*
 * Keeps the list of group items behind an expandable RecyclerView adapter and places each set
 * field under its group, creating groups when first needed. New groups are inserted in
 * DataFieldGroup ordinal order, and their expanded or collapsed state is remembered across clears
 * through groupExpansion. Action labels come from a map of field to string resource. Row clicks
 * arrive from the adapter and are passed to the fragment's actioner. The same list object backs
 * the adapter, so every insert or removal here is paired with an adapter notification.
 */
package com.calnotro.lantern.state;

import android.content.Context;
import android.view.LayoutInflater;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.calnotro.AppCustomisation;
import com.calnotro.ui.fragments.LanternStateFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanternDataDisplay implements LanternStateDisplay, LanternDataDisplayAdapter.OnDataFieldClickListener {

    private Context context;
    private LanternStateFragment.LanternStateFragmentActioner listener;
    private List<LanternDataParentListItem> lanternDataParentListItems;
    private LanternDataDisplayAdapter adapter;
    private LanternDataActionMap actionMap;
    private Map<DataField.DataFieldGroup, Boolean> groupExpansion;

    /**
     * The click reaches this method from LanternDataDisplayAdapter's child rows and is passed on
     * unchanged to the fragment actioner.
     */
    @Override
    public void onClick(DataField field) {
        listener.onFieldActionRequested(field);
    }

    /**
     * Maps a field to the string resource id of the action label shown beside it.
     */
    public static class LanternDataActionMap extends HashMap<DataField, Integer> {

    }

    public LanternDataDisplay(Context context, LayoutInflater inflater, LanternStateFragment.LanternStateFragmentActioner listener, LanternDataActionMap actionMap) {
        this.context = context;
        this.listener = listener;
        this.lanternDataParentListItems = new ArrayList<>();
        // The adapter receives this same list instance, which is why the later insert and clear
        // steps notify the adapter themselves.
        this.adapter = new LanternDataDisplayAdapter(context, inflater, this, lanternDataParentListItems);
        // A null map is replaced with an empty one, so lookups in setValue never have to check for
        // null.
        if (actionMap == null ) {
            this.actionMap  = new LanternDataActionMap();
        } else {
            this.actionMap = actionMap;
        }
        groupExpansion = new HashMap<>();
    }

    /**
     * Copies each current group's expanded flag into the map; groups that are no longer in the
     * list keep their last saved entry.
     */
    private void updateGroupExpansionMap() {
        for (LanternDataParentListItem group : lanternDataParentListItems) {
            groupExpansion.put(group.getGroup(), group.isExpanded());
        }
    }

    /**
     * Refreshes the map first and then returns the live map itself, so the caller sees later
     * updates to it.
     */
    public Map<DataField.DataFieldGroup,Boolean> getGroupExpansion() {
        updateGroupExpansionMap();
        return groupExpansion;
    }

    /**
     * Only groups created after this call read the new map; groups already shown keep their
     * current state.
     */
    public void setGroupExpansion(Map<DataField.DataFieldGroup,Boolean> groupExpansion) {
        this.groupExpansion = groupExpansion;
    }

    public ExpandableRecyclerAdapter<LanternDataParentViewHolder, LanternDataViewHolder> getAdapter() {
        return adapter;
    }


    @Override
    public String getValue(DataField field) {
        String value = null;
        LanternDataField dataField = getField(field);
        if (dataField != null) {
            value = dataField.getValue().getValue();
        }
        return value;
    }

    @Override
    public void clearAll() {
        clear();
    }

    @Override
    public void setValue(DataField field, String value) {
        // Plain text is always shown in the Normal state.
        setValue(field, new DataValue(value, DataValue.DataState.DataStateNormal));
    }

    @Override
    public void setValue(DataField field, DataValue value) {
        // Fields rejected by AppCustomisation are dropped and create no group.
        if (AppCustomisation.shouldDisplayField(field)) {
            LanternDataParentListItem lanternDataParentListItem = getParentListItem(field.getDataGroup());
            if (lanternDataParentListItem == null) {
                lanternDataParentListItem = addParentListItemIfNecessary(field.getDataGroup());
            }

            // A field with no entry in the action map gets empty action text.
            String actionText = "";
            if (actionMap.containsKey(field)) {
                actionText = context.getString(actionMap.get(field));
            }
            LanternDataField lanternDataField = new LanternDataField(field, value, actionText);
            lanternDataParentListItem.setChild(lanternDataField);
        }

    }

    /**
     * Linear scan over the groups; returns null when the group is absent.
     */
    private LanternDataParentListItem getParentListItem(DataField.DataFieldGroup group) {
        LanternDataParentListItem parentListItem = null;

        for (LanternDataParentListItem parent : lanternDataParentListItems) {
            if (parent.getGroup() == group) {
                parentListItem = parent;
            }
        }

        return parentListItem;
    }

    private LanternDataParentListItem addParentListItemIfNecessary(DataField.DataFieldGroup group) {

        LanternDataParentListItem parentListItem = getParentListItem(group);

        if (parentListItem == null) {
            // A group with no remembered state opens expanded.
            boolean groupIsExanded = true;
            if (groupExpansion.containsKey(group)) {
                groupIsExanded = groupExpansion.get(group);
            }
            parentListItem = new LanternDataParentListItem(adapter, group, groupIsExanded);
            boolean inserted = false;
            // Keep groups ordered by their enum declaration order
            for (int i=0; i<lanternDataParentListItems.size() && !inserted; i++) {
                // Example: with sections LanternInformation (0) and OperatingState (3) present,
                // adding Status (1) finds ordinal 3 > 1 at index 1 and inserts there.
                if (lanternDataParentListItems.get(i).getGroup().ordinal() > group.ordinal()) {
                    inserted = true;
                    lanternDataParentListItems.add(i, parentListItem);
                    adapter.notifyParentItemInserted(i);
                }
            }
            // No existing group has a higher ordinal, so the new one goes last.
            if (!inserted) {
                lanternDataParentListItems.add(parentListItem);
                adapter.notifyParentItemInserted(lanternDataParentListItems.size()-1);
            }
            // Expansion is requested only after the insert notification, once the adapter knows
            // about the parent.
            if (groupIsExanded) {
                adapter.expandParent(parentListItem);
            }
        }

        return parentListItem;
    }

    /**
     * Saves expansion first so that groups rebuilt later reopen as they were. The adapter is
     * notified of the removal before the list is emptied, using the adapter's own parent count.
     */
    public void clear() {
        updateGroupExpansionMap();
        adapter.notifyParentItemRangeRemoved(0, adapter.getParentItemList().size());
        lanternDataParentListItems.clear();
    }

    /**
     * Blanks the action on every field of the old map first, so fields missing from the new map
     * lose their label. It then applies the new labels and marks every child of every group as
     * changed, because setAction alters items without the adapter knowing.
     */
    public void setActionMap(LanternDataActionMap actionMap) {
        for (DataField actionField : this.actionMap.keySet()) {
            LanternDataField currentField = getField(actionField);
            if (currentField != null) {
                currentField.setAction("");
            }
        }

        if (actionMap != null) {
            this.actionMap = actionMap;

            for (Map.Entry<DataField, Integer> actionField : actionMap.entrySet()) {
                LanternDataField currentField = getField(actionField.getKey());
                if (currentField != null) {
                    currentField.setAction(context.getString(actionField.getValue()));
                }
            }
        } else {
            // As in the constructor, null is an empty map, so later values get no action text.
            this.actionMap = new LanternDataActionMap();
        }

        for (int parent = 0; parent < lanternDataParentListItems.size(); parent++) {
            adapter.notifyChildItemRangeChanged(parent, 0, lanternDataParentListItems.get(parent).getChildItemList().size());
        }
    }

    /**
     * Finds the field's group first, then the child within it; returns null if either is missing.
     */
    private LanternDataField getField(DataField field) {
        LanternDataField data = null;
        LanternDataParentListItem parent = getParentListItem(field.getDataGroup());
        if (parent != null) {
            data = parent.getChild(field);
        }
        return data;
    }
}
