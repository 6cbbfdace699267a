package com.calnotro.ui.dialogs;

/**
 * Interface simply to process selections from Select Enum Dialog.
 * @param <E> The enum type that will be passed to the listener upon option selection
 */
public interface SelectEnumInterface<E>
{
    /**
     * Called with the option the user picked.
     */
    void setSelection(E arg);
}
