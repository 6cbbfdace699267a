/*
 * Fills two checkboxes and a transmissivity spinner from the SolarCalculationOptions given to
 * newInstance, and on Set builds a new options object from their states and passes it to the host
 * activity. The options travel as a Parcelable in the fragment arguments and are read back in
 * onCreate, before onViewCreated uses them. Either onAttach overload stores the context that the
 * spinner adapter needs and takes the host as listener. A host that does not implement the
 * listener interface makes attaching throw.
 */
package com.calnotro.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.avlite.avlitepro.R;
import com.calnotro.AppCustomisation;
import com.calnotro.lantern.data.SolarCalculationOptions;
import com.calnotro.lantern.intensity.VisibleRange;

/**
 * Set Calculation Options page: whether GPS is enabled and a GSM unit installed, and the
 * transmissivity where AppCustomisation.useTransmissivity() offers it.
 */
public class SetSolarCalcOptionsFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_OPTIONS = "solarCalculationOptions";

    private SolarCalculationOptions options;
    /**
     * Set by whichever onAttach runs and used only to build the spinner adapter; the Activity
     * overload stores the activity's base context, not the activity itself.
     */
    private Context context;

    private CheckBox mHasGpsCheckbox;
    private CheckBox mHasGsmCheckbox;
    private Spinner mTransmissivitySpinner;
    /**
     * Null after onDetach, so a click arriving after detaching passes nothing on.
     */
    private SetSolarCalcOptionsInteractionListener mListener;

    public static SetSolarCalcOptionsFragment newInstance(final SolarCalculationOptions options) {
        SetSolarCalcOptionsFragment fragment = new SetSolarCalcOptionsFragment();
        Bundle args = new Bundle();
        // The same object is read back under the same key in onCreate; a fragment created with the
        // empty constructor has no arguments and leaves options null.
        args.putParcelable(ARG_OPTIONS, options);
        fragment.setArguments(args);
        return fragment;
    }

    public SetSolarCalcOptionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read once here and never replaced, so edits made on the page exist only in the views
            // until Set is pressed.
            options = getArguments().getParcelable(ARG_OPTIONS);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_set_solar_calc_options, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Needs options, so the fragment must be created through newInstance.
        final String title = getString(R.string.set_text) + " " + getString(R.string.data_field_calculation_options);
        ((TextView)view.findViewById(R.id.set_value_title)).setText(title);

        mHasGpsCheckbox = (CheckBox)view.findViewById(R.id.has_gps_checkbox);
        // The checkboxes start from the given options, and their states at the time of the click
        // are what Set sends.
        mHasGpsCheckbox.setChecked(options.hasGps());
        mHasGsmCheckbox = (CheckBox)view.findViewById(R.id.has_gsm_checkbox);
        mHasGsmCheckbox.setChecked(options.hasGsm());

        // Each transmissivity is shown by its label, e.g. "0.7411".
        mTransmissivitySpinner = (Spinner)view.findViewById(R.id.transmissivity_spinner);
        ArrayAdapter<VisibleRange.Transmissivity> adapter = new ArrayAdapter<>(context,
                R.layout.simple_spinner_item, VisibleRange.Transmissivity.values());
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mTransmissivitySpinner.setAdapter(adapter);
        // values() holds every constant, so any non-null transmissivity is found; the spinner is
        // set even when its row is hidden below.
        mTransmissivitySpinner.setSelection(adapter.getPosition(options.getTransmissivity()));
        // Without transmissivity in this build, its row is hidden and the given value is kept.
        if (!AppCustomisation.useTransmissivity()) {
            view.findViewById(R.id.transmissivity_layout).setVisibility(View.GONE);
        }

        view.findViewById(R.id.setValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starts from the given transmissivity, so a build without transmissivity returns
                // the value it received while still taking both checkbox states.
                VisibleRange.Transmissivity transmissivity = options.getTransmissivity();
                if (AppCustomisation.useTransmissivity()) {
                    transmissivity = (VisibleRange.Transmissivity) mTransmissivitySpinner.getSelectedItem();
                }
                // The fragment does not pop itself; the listener does that.
                if (mListener != null) {
                    // A new options object is built for each click rather than changing the one
                    // given.
                    mListener.onSetSolarCalcOptions(new SolarCalculationOptions(
                            mHasGpsCheckbox.isChecked(), mHasGsmCheckbox.isChecked(), transmissivity));
                }
            }
        });

        view.findViewById(R.id.cancelValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Nothing reaches the listener, so the options the host holds stay as they were.
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof SetSolarCalcOptionsInteractionListener) {
            mListener = (SetSolarCalcOptionsInteractionListener)context;
        } else {
            // Fails at attach time rather than at the first click, so a host missing the interface
            // is found at once.
            throw new RuntimeException(context.toString()
                    + " must implement SetSolarCalcOptionsInteractionListener");
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        // The older overload. On newer API levels it may run as well as onAttach(Context), which
        // assigns the same listener.
        super.onAttach(activity);
        this.context = activity.getBaseContext();
        if (activity instanceof SetSolarCalcOptionsInteractionListener) {
            mListener = (SetSolarCalcOptionsInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement SetSolarCalcOptionsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so the fragment no longer calls into it once detached.
        mListener = null;
    }

    /**
     * Implemented by the host activity, which receives the new options and also closes the page.
     */
    public interface SetSolarCalcOptionsInteractionListener {
        void onSetSolarCalcOptions(final SolarCalculationOptions options);
    }
}
