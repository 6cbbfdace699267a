/*
 * Lets the user pick one of the selectable lantern operation modes and hands the choice to the
 * hosting activity. newInstance packs the current mode into the arguments, onCreate reads it back,
 * and onViewCreated builds the spinner around it. onAttach must run before onViewCreated, as it
 * stores the context the adapter is built with and the host as listener. Set passes the spinner's
 * selected mode to the listener, while Cancel only pops the back stack.
 */
package com.calnotro.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.types.LanternOperationMode;
import com.calnotro.ui.adapters.LocalisableArrayAdapter;

/**
 * Set Operating Mode page: a spinner of the selectable operation modes.
 */
public class SetOpModeFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_OPMODE = "opmode";

    private LanternOperationMode opmode;
    /**
     * Set in onAttach and used to build the spinner adapter; the Activity overload stores the
     * activity's base context rather than the activity itself.
     */
    private Context context;

    private Spinner mOpmodeSpinner;
    private OpmodeFragmentInteractionListener mListener;

    /**
     * The current mode may be null, when it has not been read yet; the spinner then starts at its
     * first mode.
     */
    public static SetOpModeFragment newInstance(final LanternOperationMode opmode) {
        SetOpModeFragment fragment = new SetOpModeFragment();
        Bundle args = new Bundle();
        // A null mode is stored as it is, so onCreate reads null back.
        args.putParcelable(ARG_OPMODE, opmode);
        fragment.setArguments(args);
        return fragment;
    }

    public SetOpModeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments opmode stays null, and the spinner then treats it like an unknown
        // mode.
        if (getArguments() != null) {
            opmode = getArguments().getParcelable(ARG_OPMODE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_set_opmode, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final String title = getString(R.string.set_text) + " " + getString(R.string.data_field_opmode);
        ((TextView)view.findViewById(R.id.set_value_title)).setText(title);

        mOpmodeSpinner = (Spinner)view.findViewById(R.id.opmode_spinner);
        // Each mode is shown by its localised name, not its constant name.
        LocalisableArrayAdapter<LanternOperationMode> adapter = new LocalisableArrayAdapter<>(context,
                R.layout.simple_spinner_item, LanternOperationMode.SelectableOperationModes);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mOpmodeSpinner.setAdapter(adapter);
        // A current mode that is not selectable (or unknown) leaves the first mode selected.
        int position = adapter.getPosition(opmode);
        // ArrayAdapter.getPosition returns -1 when no item equals opmode, which includes a null
        // opmode.
        if (position != -1) {
            mOpmodeSpinner.setSelection(position);
        }

        view.findViewById(R.id.setValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The fragment does not pop itself; the listener does that.
                if (mListener != null) {
                    // The adapter holds only LanternOperationMode items, so the selected item
                    // casts to that type.
                    mListener.onSetOpMode((LanternOperationMode) mOpmodeSpinner.getSelectedItem());
                }
            }
        });

        view.findViewById(R.id.cancelValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cancel tells the listener nothing; the page is just removed from the back stack.
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onAttach(final Context context) {
        // From API 23 the framework calls this overload, and its super call also reaches
        // onAttach(Activity) when the host is an activity, so the context assigned next replaces
        // the base context stored there.
        super.onAttach(context);
        this.context = context;
        if (context instanceof OpmodeFragmentInteractionListener) {
            mListener = (OpmodeFragmentInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OpmodeFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        // Before API 23 only this overload is called.
        super.onAttach(activity);
        this.context = activity.getBaseContext();
        if (activity instanceof OpmodeFragmentInteractionListener) {
            mListener = (OpmodeFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OpmodeFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, a Set tap after detaching does nothing.
        mListener = null;
    }

    public interface OpmodeFragmentInteractionListener {
        void onSetOpMode(final LanternOperationMode opmode);
    }
}
