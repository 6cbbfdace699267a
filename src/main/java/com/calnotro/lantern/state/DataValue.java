/*
 * Holds one displayed value, either a text string or an image resource id, plus a DataState whose
 * colour resource styles it. Text values keep imageResource at -1 and image values keep value
 * null; equals uses that split to decide which parts to compare.
 */
package com.calnotro.lantern.state;

import com.avlite.avlitepro.R;

public class DataValue {
    private int imageResource;
    private String value;
    private DataState state;

    /**
     * Text values use -1 as the marker for having no image.
     */
    public DataValue(String value, DataState state) {
        this.value = value;
        this.state = state;
        this.imageResource = -1;
    }

    public DataValue(String value) {
        this.value = value;
        this.state = DataState.DataStateNormal;
        this.imageResource = -1;
    }

    public DataValue(int imageResource) {
        this.imageResource = imageResource;
        this.value = null;
        this.state = DataState.DataStateNormal;
    }

    public DataValue(int imageResource, DataState state) {
        this.imageResource = imageResource;
        this.value = null;
        this.state = state;
    }

    public String getValue() {
        return this.value;
    }

    public int getImage() {
        return this.imageResource;
    }

    public DataState getState() {
        return this.state;
    }

    /**
     * A value with null text is matched only by another null-text value with the same image id,
     * and DataState is ignored. A text value is matched by equal text and equal state, and the
     * image id is ignored. Two images with the same id but different states therefore count as
     * equal.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if (this == other) {

        } else if ((other instanceof DataValue) == false) {
            result = false;
        } else {
            DataValue otherValue = (DataValue) other;
            if (this.value == null) {
                if ((otherValue.value == null) && (otherValue.imageResource == this.imageResource)) {
                } else {
                    result = false;
                }
            } else {
                if (this.value.equals(otherValue.value) && (this.state == otherValue.state)) {
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Each state maps to a colour resource id; the four constants range from Normal (black) to
     * Error (red).
     */
    public enum DataState {
        DataStateNormal(R.color.Black),
        DataStateGood(R.color.Green),
        DataStateWarning(R.color.DarkOrange),
        DataStateError(R.color.Red);

        private int fieldColor;

        DataState(int fieldColor) {
            this.fieldColor = fieldColor;
        }

        public int getFieldColor() {
            return fieldColor;
        }
    }
}
