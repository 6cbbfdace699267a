// Plain stand-in for the charting library's Description (the library is not served here): the text drawn in a chart's corner.
package com.github.mikephil.charting.components;

public class Description {
    private String mText = "";

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
