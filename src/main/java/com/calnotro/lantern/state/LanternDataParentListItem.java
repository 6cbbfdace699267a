/*
 * Groups the data fields of one field group under an expandable list parent and tells the adapter
 * about inserts and changes. setChild is the entry point: it adds an unseen field in ordinal order
 * or updates an existing one, then notifies the adapter at this group's position. Children are
 * matched by identity of their DataField. A changed child's flag is raised by setValue and cleared
 * again five seconds later.
 */
package com.calnotro.lantern.state;

import android.os.Handler;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class LanternDataParentListItem implements ParentListItem {
    private ExpandableRecyclerAdapter        adapter;
    private DataField.DataFieldGroup        group;
    private List<LanternDataField>          lanternDataFields;
    private boolean                         isExpanded;


    public LanternDataParentListItem(ExpandableRecyclerAdapter adapter,
                                     DataField.DataFieldGroup group,
                                     boolean isExpanded)
    {
        this.adapter        = adapter;
        this.group          = group;
        this.isExpanded     = isExpanded;
        lanternDataFields   = new ArrayList<>();
    }


    public DataField.DataFieldGroup getGroup() {
        return group;
    }


    @Override
    public List<?> getChildItemList() {
        return lanternDataFields;
    }


    /**
     * Always false, so the isExpanded field has no effect on the library's initial state.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }


    /**
     * Linear scan by reference equality; a later match overwrites an earlier one, and -1 means
     * absent.
     */
    public int getChildIndex(DataField field) {
        int     childIndex  = -1;

        for (int i = 0; i < lanternDataFields.size(); i++) {
            LanternDataField child = lanternDataFields.get(i);

            if (child.getField() == field) {
                childIndex = i;
            }
        }

        return childIndex;
    }


    /**
     * Returns null when no child holds this field.
     */
    public LanternDataField getChild(DataField field) {
        LanternDataField    lanternDataField     = null;

        for (LanternDataField child: lanternDataFields) {
            if (child.getField() == field) {
                lanternDataField = child;
            }
        }

        return lanternDataField;
    }


    /**
     * Position of this group in the adapter's parent list, or -1 if it is not there.
     */
    private int getParentPosition() {
        return adapter.getParentItemList().indexOf(this);
    }


    private void addChild(LanternDataField lanternDataField) {
        // Keep the fields ordered by ordinal using a linear insertion sort.

        int insertionIndex = lanternDataFields.size();
        boolean placeFound = false;
        // Stops at the first child with a greater ordinal, so equal ordinals go after; e.g.
        // ordinals 1, 3, 5 and a new 4 give index 2, and a new 6 appends at index 3.
        for (int i = 0; i < lanternDataFields.size() && !placeFound; i++) {
            LanternDataField iterator = lanternDataFields.get(i);
            if (lanternDataField.getField().ordinal() <
                iterator.getField().ordinal())
            {
                placeFound      = true;
                insertionIndex  = i;
            }
        }
        lanternDataFields.add(insertionIndex, lanternDataField);

        // Let Android know that the data set has changed.
        adapter.notifyChildItemInserted(getParentPosition(), insertionIndex);
    }


    public void setChild(LanternDataField lanternDataField) {
        int index = getChildIndex(lanternDataField.getField());

        if (index == -1) {
            addChild(lanternDataField);
        }
        else {
            final LanternDataField extantChild;
            extantChild = lanternDataFields.get(index);

            // Only a differing value triggers an update, so a new action arriving with an equal
            // value is dropped.
            if (!extantChild.getValue().equals(lanternDataField.getValue())) {
                extantChild.setValue(lanternDataField.getValue());
                extantChild.setAction(lanternDataField.getAction());

                // Let Android know that the data set has changed.
                adapter.notifyChildItemChanged(getParentPosition(), index);

                // Schedule the 'is changing' flag to be cleared in the near future.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        extantChild.clearIsChanging();
                    }
                }, 5000);
            }
        }
    }


    public int getGroupName() {
        return group.getGroupText();
    }


    public boolean isExpanded() {
        return isExpanded;
    }


    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }
}
