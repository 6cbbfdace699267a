/*
 * Binds one LanternDataField into a list row: name, value as text or image, optional action text,
 * and colours from the value's state. Clicks hand the bound DataField to the listener, and touches
 * tint the row grey while pressed. When the field reports a change, bind runs two parallel
 * 3-second animations, fading the text from white into the field colour and the background from
 * the field colour to transparent. It holds transient state during the fade so the row is not
 * recycled mid-fade.
 */
package com.calnotro.lantern.state;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avlite.avlitepro.R;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

public class LanternDataViewHolder extends ChildViewHolder implements View.OnClickListener {
    /**
     * Length of both highlight animations, in milliseconds.
     */
    private static final int HIGHLIGHT_ON_CHANGE_DURATION_MS = 3000;

    private TextView                    fieldNameText;
    private TextView                    fieldValueText;
    private ImageView                   fieldImage;
    private TextView                    actionText;
    private View                        itemView;
    private Context                     context;

    private final Integer               defaultBackgroundColour;
    private LanternDataDisplayAdapter.OnDataFieldClickListener
                                        listener;
    private DataField                   dataField;


    public LanternDataViewHolder(Context context,
                                 View itemView,
                                 LanternDataDisplayAdapter
                                            .OnDataFieldClickListener listener)
    {
        super(itemView);

        this.context    = context;
        this.itemView   = itemView;
        this.listener   = listener;
        fieldNameText   = (TextView) itemView.findViewById(R.id.field_name);
        fieldValueText  = (TextView) itemView.findViewById(R.id.field_value);
        fieldImage      = (ImageView)itemView.findViewById(R.id.field_image);
        actionText      = (TextView) itemView.findViewById(R.id.field_action);

        defaultBackgroundColour = ContextCompat.getColor(
                context,
                R.color.Transparent);


        itemView.setOnClickListener(this);
        itemView.setClickable(true);

        // Set pressed.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundColor(Color.LTGRAY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(defaultBackgroundColour);
                        break;
                }

                return false;
            }
        });
    }


    /**
     * dataField comes from the last bind, so it is null if the row is clicked before any bind.
     */
    @Override
    public void onClick(View v){
        listener.onClick(dataField);
    }


    public void bind(LanternDataField field) {
        dataField = field.getField();
        fieldNameText.setText(field.getName());

        // An image id of -1 means the value is shown as text and the image view is removed from
        // layout.
        if (field.getValue().getImage() == -1) {
            fieldValueText.setText(field.getValue().getValue());
            fieldValueText.setMinimumHeight(22);
            fieldValueText.setVisibility(View.VISIBLE);
            fieldImage.setVisibility(View.GONE);
        }
        else {
            int resourceId =  field.getValue().getImage();

            fieldImage.setImageResource(resourceId);

            // INVISIBLE keeps the text view in layout, and its minimum height is then raised to
            // the image height so the row fits the picture.
            fieldValueText.setVisibility(View.INVISIBLE);
            fieldImage.setVisibility(View.VISIBLE);

            BitmapFactory.Options dimensions = new BitmapFactory.Options();
            // Decoding only the bounds fills outHeight without allocating the bitmap.
            dimensions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(
                    context.getResources(),
                    resourceId,
                    dimensions);

            int height = dimensions.outHeight;

            fieldValueText.setMinimumHeight(height);
        }

        String action = field.getAction();
        // action must be non-null; an empty string hides the action view while keeping its space.
        if (action.length() > 0) {
            actionText.setText(action);
            actionText.setVisibility(View.VISIBLE);
        }
        else {
            // Clearing the text stops a recycled row from showing a previous field's action.
            actionText.setText("");
            actionText.setVisibility(View.INVISIBLE);
        }

        final int fieldColourResource =
                field.getValue().getState().getFieldColor();

        final Integer fieldColour = ContextCompat.getColor(context,
                                                           fieldColourResource);

        // isChanging clears the flag, so only the first bind after setValue animates; a later
        // rebind of the same row shows static colours.
        if (field.isChanging()) {
            // Highlight the field colour.
            Integer textColourFrom = ContextCompat.getColor(context, R.color.white);
            Integer textColourTo   = fieldColour;
            ValueAnimator textColourAnimation =
                    ValueAnimator.ofObject(new ArgbEvaluator(), textColourFrom, textColourTo)
                                 .setDuration(HIGHLIGHT_ON_CHANGE_DURATION_MS);
            textColourAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Integer value =  (Integer) animator.getAnimatedValue();
                    fieldValueText.setTextColor(value);
                    fieldNameText.setTextColor(value);

                    // The update with fraction 1 is the last frame, where the transient state set
                    // below is released.
                    if (animator.getAnimatedFraction() == 1.0f) {
                        // Clear the transient state once the animation has finished.
                        itemView.setHasTransientState(false);
                    }
                }
            });
            // Marked transient before starting so RecyclerView keeps this view instead of
            // recycling it while colours animate.
            itemView.setHasTransientState(true);
            textColourAnimation.start();

            // Runs alongside the text animation for the same duration, ending on the default
            // transparent background.
            Integer bkgndColourFrom = fieldColour;
            Integer bkgndColourTo   = defaultBackgroundColour;
            ValueAnimator bkgndColourAnimation =
                    ValueAnimator.ofObject(new ArgbEvaluator(), bkgndColourFrom, bkgndColourTo)
                                 .setDuration(HIGHLIGHT_ON_CHANGE_DURATION_MS);
            bkgndColourAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Integer value =  (Integer) animator.getAnimatedValue();
                    itemView.setBackgroundColor(value);
                }
            });
            bkgndColourAnimation.start();
        }
        else {
            // Make sure the field is not highlighted.
            fieldValueText.setTextColor(fieldColour);
            fieldNameText.setTextColor(fieldColour);
            itemView.setBackgroundColor(defaultBackgroundColour);
        }
    }
}
