/*
 * View holder for a group header row: it shows the group's name and an expander icon, and passes
 * expansion changes back to the bound LanternDataParentListItem.
 */
package com.calnotro.lantern.state;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avlite.avlitepro.R;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

public class LanternDataParentViewHolder extends ParentViewHolder {
    private TextView                    groupTextView;
    private ImageView                   expanderImageView;
    private LanternDataParentListItem   group;


    public LanternDataParentViewHolder(View itemView) {
        super(itemView);

        groupTextView       = (TextView)  itemView.findViewById(R.id.group_name);
        expanderImageView   = (ImageView) itemView.findViewById(R.id.expander_button);
    }


    public void bind(LanternDataParentListItem group) {
        this.group = group;

        groupTextView.setText(group.getGroupName());

        // Uses the holder's own expansion state from the library base class, not the group's
        // stored flag.
        if (isExpanded()) {
            expanderImageView.setImageResource(R.drawable.expander_close_holo_dark);
        }
        else {
            expanderImageView.setImageResource(R.drawable.expander_open_holo_dark);
        }
     }


    /**
     * Shows the open icon when the flag is true and stores its inverse on the group; group must
     * already be set by bind.
     */
    @Override
    public void onExpansionToggled(boolean expanded) {

        if (expanded) {
            expanderImageView.setImageResource(R.drawable.expander_open_holo_dark);
        }
        else {
            expanderImageView.setImageResource(R.drawable.expander_close_holo_dark);
        }

        group.setExpanded(!expanded);
    }
}
