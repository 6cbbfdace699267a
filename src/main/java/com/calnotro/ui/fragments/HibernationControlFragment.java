/*
 * Lets the user switch lantern hibernation on or off and pick the day and month it starts and the
 * day and month it reawakens. The starting settings come from a LanternHibernation passed in
 * through newInstance, or a default one if there are no arguments. Each month spinner has its own
 * day adapter, which is refilled from a fixed days-per-month table whenever that month changes.
 * Pressing set builds a new LanternHibernation from the spinner positions and hands it to the host
 * activity. The host must implement HibernationFragmentInteractionListener, and onAttach must run
 * before onViewCreated because the adapters are built with the stored context.
 */
package com.calnotro.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.types.LanternHibernation;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HibernationControlFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HibernationControlFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the LanternHibernation and onCreate reads it back.
     */
    private static final String ARG_HIBERNATION = "hibernation";

    /**
     * Set in onAttach and used in onViewCreated to build every spinner adapter.
     */
    private Context context;

    private CheckBox hibernationEnabledCheckbox;

    private Spinner hibernationDaySpinner;
    private Spinner hibernationMonthSpinner;
    private Spinner reawakenDaySpinner;
    private Spinner reawakenMonthSpinner;

    private ArrayAdapter<Integer> hibernationDayAdapter;
    private ArrayAdapter<Integer> reawakenDayAdapter;

    /**
     * Day counts indexed from January at 0; February is fixed at 28, so day 29 is never offered.
     */
    private static final Integer[] numberOfDaysPerMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * The settings the view is filled from; onSetPressed builds a fresh object and does not change
     * this one.
     */
    private LanternHibernation hibernation;
    private HibernationFragmentInteractionListener mListener;

    public HibernationControlFragment() {
        // Required empty public constructor
    }

    public static HibernationControlFragment newInstance(LanternHibernation hibernation) {
        HibernationControlFragment fragment = new HibernationControlFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_HIBERNATION, hibernation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, a default LanternHibernation supplies the initial selections.
        if (getArguments() != null) {
            hibernation = getArguments().getParcelable(ARG_HIBERNATION);
        } else {
            hibernation = new LanternHibernation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_hibernation_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        hibernationEnabledCheckbox = (CheckBox)view.findViewById(R.id.enableHibernation);

        hibernationDaySpinner = (Spinner)view.findViewById(R.id.hibernateDaySpinner);
        hibernationMonthSpinner = (Spinner)view.findViewById(R.id.hibernateMonthSpinner);
        reawakenDaySpinner = (Spinner)view.findViewById(R.id.reawakenDaySpinner);
        reawakenMonthSpinner = (Spinner)view.findViewById(R.id.reawakenMonthSpinner);

        // Month position 0 is January, matching the index into numberOfDaysPerMonth. The platform's
        // array has a blank thirteenth month, which is left out.
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(context,
                R.layout.simple_spinner_item,
                Arrays.copyOf(new DateFormatSymbols().getMonths(), 12));
        monthAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        hibernationMonthSpinner.setAdapter(monthAdapter);
        reawakenMonthSpinner.setAdapter(monthAdapter);

        // Each day spinner gets its own adapter, so changing one month refills only the matching
        // day list.
        hibernationDayAdapter = new ArrayAdapter<Integer>(context, R.layout.simple_spinner_item);
        hibernationDayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        reawakenDayAdapter = new ArrayAdapter<Integer>(context, R.layout.simple_spinner_item);
        reawakenDayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        hibernationDaySpinner.setAdapter(hibernationDayAdapter);
        reawakenDaySpinner.setAdapter(reawakenDayAdapter);

        // Cancel leaves by popping the back stack and sends nothing to the listener.
        view.findViewById(R.id.cancelHibernationButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        view.findViewById(R.id.setHibernationButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSetPressed();
            }
        });

        hibernationEnabledCheckbox.setChecked(hibernation.isEnabled());

        // index is 0 based though day is one based
        hibernationDaySpinner.setSelection(hibernation.getOffDay() - 1);
        hibernationMonthSpinner.setSelection(hibernation.getOffMonth() - 1);
        reawakenDaySpinner.setSelection(hibernation.getOnDay() - 1);
        reawakenMonthSpinner.setSelection(hibernation.getOnMonth() - 1);

        // Month values must be 1 to 12, or the table lookup throws; for example, an off month of 2
        // gives index 1 and fills days 1 to 28.
        populateDaySpinner(reawakenDayAdapter, hibernation.getOnMonth() - 1);
        populateDaySpinner(hibernationDayAdapter, hibernation.getOffMonth() - 1);

        // Runs when the month selection changes and rebuilds the day list; choosing April
        // (position 3) offers days 1 to 30.
        hibernationMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                populateDaySpinner(hibernationDayAdapter, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        reawakenMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                populateDaySpinner(reawakenDayAdapter, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Replaces the adapter's contents with the numbers 1 up to the month's length, so the spinner
     * position is always the day minus one.
     */
    private void populateDaySpinner(ArrayAdapter<Integer> adapterToChange, int monthSelectedZeroBased) {
        adapterToChange.clear();
        List<Integer> dayList = new ArrayList<>();
        for (int i = 1; i <= numberOfDaysPerMonth[monthSelectedZeroBased]; ++ i) {
            dayList.add(i);
        }
        adapterToChange.addAll(dayList);
        adapterToChange.notifyDataSetChanged();
    }

    /**
     * Does nothing if no listener is attached, for example after onDetach.
     */
    public void onSetPressed() {
        if (mListener != null) {
            // Positions are turned back into one-based values; the constructor takes reawaken day
            // and month first, then hibernation day and month, then the enabled flag.
            LanternHibernation hibernation = new LanternHibernation(reawakenDaySpinner.getSelectedItemPosition() + 1,
                    reawakenMonthSpinner.getSelectedItemPosition() + 1,
                    hibernationDaySpinner.getSelectedItemPosition() + 1,
                    hibernationMonthSpinner.getSelectedItemPosition() + 1,
                    hibernationEnabledCheckbox.isChecked());
            mListener.onSetHibernation(hibernation);
        }
    }


    /**
     * Stores the context for the adapters and requires the host to be the listener, or attaching
     * throws.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof HibernationFragmentInteractionListener) {
            mListener = (HibernationFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement HibernationFragmentInteractionListener");
        }
    }

    // legacy
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The legacy path stores the activity's base context rather than the activity itself.
        this.context = activity.getBaseContext();
        if (activity instanceof HibernationFragmentInteractionListener) {
            mListener = (HibernationFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement HibernationFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes later presses of set do nothing.
        mListener = null;
    }

    /**
     * The host activity implements this to receive the chosen hibernation settings.
     */
    public interface HibernationFragmentInteractionListener {
        void onSetHibernation(LanternHibernation hibernation);
    }
}
