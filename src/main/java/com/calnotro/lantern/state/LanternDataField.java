/*
 * Wraps one data field with its current value and write action. It keeps a one-shot change flag
 * that setValue raises and isChanging reads and clears, so a changed value can be highlighted
 * once.
 */
package com.calnotro.lantern.state;

public class LanternDataField {
    private DataField   field;
    private DataValue   fieldValue;
    private String      action;
    private boolean     isChanging;


    public LanternDataField(DataField field, DataValue value, String writeAction) {
        this.field      = field;
        fieldValue      = value;
        action          = writeAction;
    }


    public int getName() {
        return field.getText();
    }


    public DataValue getValue() {
        return fieldValue;
    }


    public DataField getField() {
        return field;
    }


    public String getAction() {
        return action;
    }


    public void setAction(String action) {
        this.action = action;
    }


    public void setValue(DataValue value) {
        fieldValue = value;
        isChanging = true;
    }


    /**
     * Read-and-reset: after one true result, later calls return false until setValue runs again.
     */
    public boolean isChanging() {
        boolean retVal = isChanging;
        isChanging = false;
        return retVal;
    }


    public void clearIsChanging(){
        isChanging = false;
    }
}
