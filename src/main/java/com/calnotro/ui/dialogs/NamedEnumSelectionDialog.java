package com.calnotro.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.calnotro.lantern.types.NamedEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists NamedEnum options by their string resources and passes the chosen element to the host's
 * SelectEnumInterface. setTitleAndOptions must be called before show, because onCreateDialog reads
 * the arguments it sets.
 */
public class NamedEnumSelectionDialog<E extends NamedEnum> extends DialogFragment
{
    private static final String TITLE_RESOURCE = "titleResource";
    private static final String OPTIONS_LIST = "options";
    private SelectEnumInterface listener;

    public void setTitleAndOptions(int title, ArrayList<E> options)
    {
        Bundle b = new Bundle();
        b.putInt(TITLE_RESOURCE, title);
        // Kept in the arguments Bundle so the options survive recreation of the fragment. Every
        // element must therefore be Serializable.
        b.putSerializable(OPTIONS_LIST, options);
        setArguments(b);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ArrayList<E> options = (ArrayList) getArguments().getSerializable(OPTIONS_LIST);
        List<String> optionStrings = new ArrayList<>();
        Resources resources = getActivity().getBaseContext().getResources();
        for(E option : options)
        {
            // getName returns a string resource id, not text.
            optionStrings.add(resources.getString(option.getName()));
        }
        builder.setTitle(getArguments().getInt(TITLE_RESOURCE)).setItems(optionStrings
                                                                                 .toArray(new String[0]), new DialogInterface.OnClickListener()
                                                                         {
                                                                             @Override
                                                                             public void onClick(DialogInterface dialog, int which)
                                                                             {
                                                                                 // optionStrings was built in the same order as
                                                                                 // options, so the clicked index maps straight back
                                                                                 // to the element.
                                                                                 listener.setSelection(options.get(which));
                                                                             }
                                                                         });
        return builder.create();
    }

    /**
     * Method to ensure that the activity attached implements the listener and obtain a reference to it.
     * If it does not implement the listener, an exception will be thrown.
     * @param activity The current activity.
     */
    @Override
    public void onAttach(Activity activity)
    {
        // Both onAttach overloads set the listener. Older platforms call only this one, while
        // newer ones call both, and both assign the same host.
        super.onAttach(activity);
        try
        {
            //Obtain the SelectEnumInterface listener, so we can send events to the activity
            listener = (SelectEnumInterface)activity;
        }
        catch (ClassCastException e)
        {
            //The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " " +
                                                 "must implement SelectEnumInterface<>");
        }
    }

    /**
     * Method to ensure that the activity attached implements the listener and obtain a reference to it.
     * If it does not implement the listener, an exception will be thrown.
     * @param context The current context.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            //Obtain the SelectEnumInterface listener, so we can send events to the activity
            listener = (SelectEnumInterface)context;
        }
        catch (ClassCastException e)
        {
            //The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " " +
                                                 "must implement SelectEnumInterface<>");
        }
    }
}
