/*
 * Contract for a display whose values are set, read and cleared by data field.
 */
package com.calnotro.lantern.state;

public interface LanternStateDisplay {
    void setValue(DataField field, String newValue);
    void setValue(DataField dataField, DataValue value);
    String getValue(DataField field);
    void clearAll();
}
