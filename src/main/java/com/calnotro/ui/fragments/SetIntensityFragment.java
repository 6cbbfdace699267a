/*
 * Lets the user pick a lantern intensity either from four preset levels or by asking for a visible
 * range in nautical miles, and previews the solar charge and autonomy that result. All state
 * arrives as fragment arguments read in onCreate; onViewCreated builds the controls, chooses the
 * starting mode and wires listeners. Every control change goes through updateIntensity, which sets
 * requestedIntensity and runs the power calculation that drives the warning labels. The Set button
 * hands requestedIntensity to the host activity, after a confirmation dialog when the solar charge
 * is not good. The host must implement SetIntensityFragmentListener, or attaching throws.
 */
package com.calnotro.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.data.LanternPowerSystem;
import com.calnotro.lantern.data.LanternPowerSystemDatabase;
import com.calnotro.lantern.data.PeakIntensityRating;
import com.calnotro.lantern.data.PowerCalculationPrefs;
import com.calnotro.lantern.data.SolarCalculationOptions;
import com.calnotro.lantern.intensity.PowerCalculation;
import com.calnotro.lantern.intensity.ValuesByMonth;
import com.calnotro.lantern.intensity.VisibleRange;
import com.calnotro.lantern.state.DataValue;
import com.calnotro.lantern.types.Geolocation;
import com.calnotro.lantern.types.LanternFlashCode;
import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.LanternIntensity.PredefinedIntensity;
import com.calnotro.lantern.types.LanternOperationMode;
import com.calnotro.lantern.types.ProductType;
import com.calnotro.ui.CalnotroProPrefs;
import com.calnotro.ui.CalnotroProPrefs.IntensityDefinitionType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import static com.calnotro.lantern.intensity.VisibleRange.convertCandelaToRangeNm;
import static com.calnotro.lantern.intensity.VisibleRange.convertEffectiveCandelaToPeakCandela;
import static com.calnotro.lantern.intensity.VisibleRange.convertPeakCandelaToEffectiveCandela;
import static com.calnotro.lantern.intensity.VisibleRange.convertRangeToRequiredCandela;
import static com.calnotro.lantern.types.LanternIntensity.PredefinedIntensity.IntensityLow;
import static java.lang.Math.ceil;

public class SetIntensityFragment extends Fragment {

	private static final String ARG_INTENSITY = "intensity";
	private static final String ARG_FC = "fc";
	private static final String ARG_OPMODE = "opmode";
	/**
	 * The product type is stored under the key "hardware".
	 */
	private static final String ARG_PRODUCT = "hardware";
	private static final String ARG_SOFTWARE = "software";
	/**
	 * Holds the PeakIntensityRating that onCreate reads into peakIntensityRating.
	 */
	private static final String ARG_MAX_INTENSITY = "maxIntensity";
	private static final String ARG_GEOLOCATION = "geolocation";
	private static final String ARG_DAYLIGHT_HOURS = "daylightHours";
	private static final String ARG_SOLAR_RADIATION = "solarRadiation";
	private static final String ARG_EARTH_TEMPERATURE = "earthTemperature";
	private static final String ARG_BLACKOUT_DAYS = "blackoutDays";
	private static final String ARG_SOLAR_CALCULATION_OPTIONS = "solarCalculationOptions";

    /**
     * Intensity the lantern has now; seeds the initial range and spinner position and may be null.
     */
    private LanternIntensity intensity;
	private LanternFlashCode flashCode;
    private LanternOperationMode operationMode;
    private ProductType product;
    private String software;
    private Geolocation geolocation;
    /**
     * Source of the peak candela and of the maximum permitted intensity ratio used in every
     * conversion below.
     */
    private PeakIntensityRating peakIntensityRating;
    private ValuesByMonth daylightHours;
    private ValuesByMonth solarRadiation;
	private SolarCalculationOptions solarCalculationOptions;
	private ValuesByMonth earthTemperature;
	private ValuesByMonth blackoutDays;

	private SetIntensityFragmentListener mListener;
	private Spinner intensitySpinner;
	private RadioButton intensityRadio;
	private RadioButton rangeRadio;
	private TextView intensityPercent;
	private TextView autonomy;
	private TextView solarCharge;
	private TextView selectedLocationText;
	private NumberPicker rangePicker;
	private Context context;

	// Default intensity definition method
	private IntensityDefinitionType intensityDefn = IntensityDefinitionType.IntensityByPredefinition;
	// Set intensity
    private LanternIntensity requestedIntensity = null;
	/**
	 * Set only when a geolocation is given, together with powerCalculationPrefs; otherwise both
	 * stay null and are passed to the power calculation as null.
	 */
	private LanternPowerSystem powerSystem;

	private PowerCalculationPrefs powerCalculationPrefs;
	/**
	 * Stays 0 when no geolocation is given.
	 */
	private double calculationLatitude;
    /**
     * Updated by each updateIntensity run from the solar charge state; false makes the Set button
     * ask for confirmation first.
     */
    private boolean isSolarChargeSufficient = false;
    /**
     * Range reachable at maximum achievable intensity plus one nautical mile; sets the picker's
     * top value and the threshold for the "maximum" message.
     */
    private double maximumRangeNm;

	/**
	 * Packs every input into the argument bundle so the fragment can be recreated by the framework
	 * with the same values; onCreate reads them back under the same keys.
	 */
	public static SetIntensityFragment newInstance(
	        LanternIntensity intensity,
			LanternFlashCode flashCode,
	        LanternOperationMode operationMode,
            ProductType product,
            String software,
            Geolocation geolocation,
            PeakIntensityRating maxIntensity,
	        ValuesByMonth daylightHours,
	        ValuesByMonth solarRadiation,
			ValuesByMonth earthTemperature,
			ValuesByMonth blackoutDays,
			SolarCalculationOptions solarCalculationOptions) {
		SetIntensityFragment fragment = new SetIntensityFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_INTENSITY, intensity);
		args.putParcelable(ARG_FC, flashCode);
        args.putParcelable(ARG_OPMODE, operationMode);
        args.putParcelable(ARG_PRODUCT, product);
        args.putString(ARG_SOFTWARE, software);
		args.putParcelable(ARG_GEOLOCATION, geolocation);
		args.putParcelable(ARG_MAX_INTENSITY, maxIntensity);
		args.putParcelable(ARG_DAYLIGHT_HOURS, daylightHours);
		args.putParcelable(ARG_SOLAR_RADIATION, solarRadiation);
		args.putParcelable(ARG_EARTH_TEMPERATURE, earthTemperature);
		args.putParcelable(ARG_BLACKOUT_DAYS, blackoutDays);
		args.putParcelable(ARG_SOLAR_CALCULATION_OPTIONS, solarCalculationOptions);
		fragment.setArguments(args);
		return fragment;
	}

	public SetIntensityFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
            Bundle arguments = getArguments();
            intensity = arguments.getParcelable(ARG_INTENSITY);
			flashCode = arguments.getParcelable(ARG_FC);
            operationMode = arguments.getParcelable(ARG_OPMODE);
			product = arguments.getParcelable(ARG_PRODUCT);
			software = arguments.getString(ARG_SOFTWARE);
			geolocation = arguments.getParcelable(ARG_GEOLOCATION);
			peakIntensityRating = arguments.getParcelable(ARG_MAX_INTENSITY);
			daylightHours = arguments.getParcelable(ARG_DAYLIGHT_HOURS);
			solarRadiation = arguments.getParcelable(ARG_SOLAR_RADIATION);
			earthTemperature = arguments.getParcelable(ARG_EARTH_TEMPERATURE);
			blackoutDays = arguments.getParcelable(ARG_BLACKOUT_DAYS);
			solarCalculationOptions = arguments.getParcelable(ARG_SOLAR_CALCULATION_OPTIONS);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_set_intensity, container, false);

		return view;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		intensitySpinner = (Spinner) view.findViewById(R.id.intensityPicker);
		ArrayList<String> intensities = new ArrayList<>();
		intensities.add("Low (25%)");
		intensities.add("Medium (50%)");
		intensities.add("Medium High (75%)");
		intensities.add("High (100%)");
		// Relies on context, which onAttach sets before the view is created.
		ArrayAdapter<String> adapterType = new ArrayAdapter<>(context, R.layout.simple_spinner_item, intensities);
        adapterType.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        intensitySpinner.setAdapter(adapterType);

        intensityRadio = (RadioButton) view.findViewById(R.id.intensityRadio);
		rangeRadio = (RadioButton) view.findViewById(R.id.rangeRadio);
		intensityPercent = (TextView) view.findViewById(R.id.intensityPercent);
		autonomy = (TextView) view.findViewById(R.id.autonomy);
		solarCharge = (TextView) view.findViewById(R.id.solar_charge);
		selectedLocationText = (TextView) view.findViewById(R.id.location_text);

		rangePicker = (NumberPicker) view.findViewById(R.id.rangePicker);
        // Works out the largest reachable range for this flash code. For example, a computed range
        // of 4.3 nm gives maximumRangeNm 5.3, so the picker tops out at value 10, shown as 5.0.
        double effectiveCandelaForFlashCode = convertPeakCandelaToEffectiveCandela(
				peakIntensityRating.getMaximumAchievableIntensityCandela(), flashCode);
        maximumRangeNm = convertCandelaToRangeNm(
        		effectiveCandelaForFlashCode, solarCalculationOptions.getTransmissivity()) + 1;
        // Picker values count half nautical miles: value 7 is formatted as "3.5".
        rangePicker.setMinValue(1);
		rangePicker.setMaxValue((int) (2. * maximumRangeNm));
		rangePicker.setWrapSelectorWheel(false);
		rangePicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(final int value) {
				return String.format(Locale.getDefault(), "%.1f", value / 2.f);
			}
		});
		// Clear the input filters of the range picker's edit box
		try {
			// Reaches NumberPicker's internal edit box by reflection and gives it no input
			// filters, so typed text is not limited by them; any exception leaves the picker with
			// its default filters.
			Field f = NumberPicker.class.getDeclaredField("mInputText");
			f.setAccessible(true);
			EditText inputText = (EditText)f.get(rangePicker);
			inputText.setFilters(new InputFilter[0]);
		} catch(Exception ignored) {
			// Do nothing
		}

		// Check the range can be calculated
		intensityDefn = CalnotroProPrefs.getIntensityDefinitionType(context);
		// The range option is offered only when the effective candela is non-zero and both the
		// rating and the current intensity exist. The current intensity's range is capped at
		// maximumRangeNm and rounded to the nearest half mile for the picker.
		if (effectiveCandelaForFlashCode != 0 && peakIntensityRating != null && intensity != null) {
			double actualCandela = peakIntensityRating.getPeakIntensityCandela()
					* intensity.getPwmDutyCycle(peakIntensityRating.getMaximumPermittedIntensity());
			double effectiveCandela = VisibleRange.convertPeakCandelaToEffectiveCandela(actualCandela, flashCode);
			double intensityRange = VisibleRange.convertCandelaToRangeNm(
					effectiveCandela, solarCalculationOptions.getTransmissivity());
			if (intensityRange > maximumRangeNm) {
				intensityRange = maximumRangeNm;
			}
			rangePicker.setValue((int) (Math.round(intensityRange * 2.)));
		}
		else 
		{
			// We can't calculate range, so force to set intensity via the predefined intensities
			intensityDefn = IntensityDefinitionType.IntensityByPredefinition;
			rangeRadio.setEnabled(false);
			rangeRadio.setText(R.string.intensity_range_unavailable);
			view.findViewById(R.id.range_layout).setVisibility(View.INVISIBLE);
		}

		if (intensityDefn == IntensityDefinitionType.IntensityByPredefinition)
		{
			intensityRadio.setChecked(true);
			rangeRadio.setChecked(false);
			rangePicker.setEnabled(false);
			intensitySpinner.setEnabled(true);

			// In preset mode requestedIntensity starts at the low preset; the final
			// updateIntensity call replaces it with the spinner's selection.
			requestedIntensity = LanternIntensity.fromByte(IntensityLow.getValue());
			intensityPercent.setText("");
			intensityPercent.setTextColor(Color.BLUE);
		}
		else
		{
			intensityRadio.setChecked(false);
			rangeRadio.setChecked(true);
			rangePicker.setEnabled(true);
			intensitySpinner.setEnabled(false);
		}

		intensitySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner changes are ignored while range mode is active.
				if (intensityDefn == IntensityDefinitionType.IntensityByPredefinition) {
					updateIntensity();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}
		});

		if (intensity != null) {
			final PredefinedIntensity predefinedIntensity = intensity.getPredefinedIntensity();
			int position;
			// Known presets map to spinner positions by their offset from the low preset. Other
			// ratios are scaled against the permitted maximum: a ratio of 0.5 with maximum 1.0
			// gives floor((0.5 - 0.125) * 4) = 1 (Medium), and 0.9 gives 3. The result is clamped
			// to 0..3.
			if (predefinedIntensity != PredefinedIntensity.IntensityUnknown) {
				position = predefinedIntensity.getValue() - IntensityLow.getValue();
			}
			else {
				position = (int) Math.floor((intensity.getRatio() / peakIntensityRating.getMaximumPermittedIntensity()
						.getMaximumPermittedIntensityRatio() - 0.125) * 4.);
			} 
			if (position > 3) {
				position = 3;
			}
			if (position < 0) {
				position = 0;
			}
			intensitySpinner.setSelection(position, false);
		}

		view.findViewById(R.id.setIntensityButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Warning or error solar charge, and an unset state before any calculation, ask
				// for confirmation; answering no leaves everything unchanged.
				if (!isSolarChargeSufficient) {
					new AlertDialog.Builder(context)
					.setTitle(R.string.solar_charge_low_warning_title)
					.setMessage(R.string.solar_charge_low_warning_text)
					.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							setIntensity();
						}
					})
					.setNegativeButton(R.string.button_no, null).show();
				}
				else {
					setIntensity();
				}
			}
		});

		view.findViewById(R.id.cancelIntensityButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Leaves without notifying the listener or saving preferences.
				getFragmentManager().popBackStack();
			}
		});

		intensityRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (intensityRadio.isChecked()) {
					rangeRadio.setChecked(false);
					rangePicker.setEnabled(false);
					intensitySpinner.setEnabled(true);
					intensityDefn = IntensityDefinitionType.IntensityByPredefinition;
					updateIntensity();
				}
			}
		});

		rangeRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rangeRadio.isChecked()) {
					intensityRadio.setChecked(false);
					rangePicker.setEnabled(true);
					// updateIntensity picks its branch from rangeRadio.isChecked(), so calling it
					// before intensityDefn is switched still computes from the range picker.
					updateIntensity();
					intensitySpinner.setEnabled(false);
					intensityDefn = IntensityDefinitionType.IntensityByRange;
				}
			}
		});

		rangePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
				updateIntensity();
			}
		});

		// Without a geolocation the power system and prefs are not loaded, which leads the power
		// calculation section of updateIntensity to show the "no location" text when no result
		// comes back.
		if (geolocation != null) {
			calculationLatitude = geolocation.getLatitude();
			selectedLocationText.setText(geolocation.toString());
			LanternPowerSystemDatabase powerSystemDatabase = new LanternPowerSystemDatabase(context);
			powerSystem = powerSystemDatabase.getPowerSystemDetails(product, software);
			powerCalculationPrefs = new PowerCalculationPrefs();
		}

		// Fills in requestedIntensity and the charge and autonomy labels for the initial
		// selection.
		updateIntensity();
	}

	/**
	 * Saves the chosen mode, and in range mode the picker value in half-mile units, before passing
	 * requestedIntensity to the listener. It does not close the fragment itself.
	 */
	private void setIntensity() {
		CalnotroProPrefs.setIntensityDefinitionType(context, intensityDefn);
		if (intensityDefn == IntensityDefinitionType.IntensityByRange) {
			CalnotroProPrefs.setDefaultIntensityRange(context, rangePicker.getValue());
		}
		if (mListener != null && requestedIntensity != null) {
			mListener.onSetIntensity(requestedIntensity);
		}
	}

	/**
	 * Recomputes requestedIntensity from whichever control is active, then updates the solar
	 * charge and autonomy labels and isSolarChargeSufficient from a fresh power calculation.
	 */
	private void updateIntensity() {
		if (rangeRadio.isChecked()) {
			double requestedRange = rangePicker.getValue() / 2.;
			// At or above maximumRangeNm the intensity is set to the permitted maximum and the
			// label shows the maximum range without the extra mile, in red: maximumRangeNm 5.3
			// shows "100% (4" plus units and the maximum text.
			if (requestedRange >= maximumRangeNm) {
				// Requested range exceeds maximum range we can achieve, so show non-quantitative message 
				final double requiredRatio =
						peakIntensityRating.getMaximumPermittedIntensity().getMaximumPermittedIntensityRatio();
				// Intensity bytes are in 32nds, rounded up: a ratio of 0.75 gives byte 24.
				int i = (int)ceil(requiredRatio * 32.);
				requestedIntensity = LanternIntensity.fromByte((byte)i);
				intensityPercent.setText(
						String.format(Locale.getDefault(), "100%% (%d", (int)Math.round(maximumRangeNm - 1))
						+ getString(R.string.nautical_mile_units) + getString(R.string.visible_range_maximum) + ")");
				intensityPercent.setTextColor(Color.RED);
			}
			else {
				// Goes from range to effective candela, then to peak candela for this flash code,
				// then to a fraction of the lantern's peak: 50 cd required from a 200 cd peak
				// gives 0.25, i.e. byte 8. The fraction is capped at the permitted ratio and the
				// byte at 32.
				final double reqdEffectiveCandelas = convertRangeToRequiredCandela(
						requestedRange, solarCalculationOptions.getTransmissivity());
				final double reqdPeakCandelas = convertEffectiveCandelaToPeakCandela(
						reqdEffectiveCandelas, flashCode);
				final double maxVisibleCandelas = peakIntensityRating.getMaximumAchievableIntensityCandela();
				double requiredRatio = reqdPeakCandelas / peakIntensityRating.getPeakIntensityCandela();
				if (requiredRatio > peakIntensityRating.getMaximumPermittedIntensity().getMaximumPermittedIntensityRatio()) {
					requiredRatio = peakIntensityRating.getMaximumPermittedIntensity().getMaximumPermittedIntensityRatio();
				}
				int i = (int)ceil(requiredRatio * 32.);
				if (i > 32) {
					i = 32;
				}
				requestedIntensity = LanternIntensity.fromByte((byte)i);
				intensityPercent.setText(requestedIntensity.toString(context, peakIntensityRating.getMaximumPermittedIntensity()));
				intensityPercent.setTextColor(Color.BLUE);
			}
		}
		else {
			// Spinner positions 0 to 3 map to preset codes 0x82 to 0x85, resolved against the
			// maximum permitted intensity; the label shows the resulting ratio as a whole percent.
			final byte predefinedCode = (byte)(intensitySpinner.getSelectedItemPosition() + 0x82);
			requestedIntensity =
					LanternIntensity.fromPresetWithMaximum(PredefinedIntensity.fromByte(predefinedCode),
							peakIntensityRating.getMaximumPermittedIntensity());
			intensityPercent.setText(String.format(
					Locale.getDefault(), "%d%%", (int) (requestedIntensity.getRatio() * 100.f)));
			intensityPercent.setTextColor(Color.BLUE);
		}

		PowerCalculation powerCalculation =
			PowerCalculation.performPowerCalculations(
					powerSystem,
					solarCalculationOptions,
                    peakIntensityRating,
                    powerCalculationPrefs,
					flashCode,
					requestedIntensity,
                    operationMode,
					daylightHours,
					solarRadiation,
					earthTemperature,
					blackoutDays,
					calculationLatitude);
		// A null result means no power figures are available; the Set button then acts without a
		// warning and both labels show a neutral message chosen by whether a location was given.
		if (powerCalculation != null) {
			final DataValue.DataState solarChargeState = powerCalculation.getSolarChargeState();
			// Only a good solar charge state counts as sufficient; warning and any other state
			// both block the direct Set.
			if (solarChargeState == DataValue.DataState.DataStateGood) {
				solarCharge.setText(R.string.solar_charge_ok_text);
				solarCharge.setTextColor(ContextCompat.getColor(context, DataValue.DataState.DataStateGood.getFieldColor()));
                isSolarChargeSufficient = true;
			}
			else if (solarChargeState == DataValue.DataState.DataStateWarning) {
				solarCharge.setText(R.string.solar_charge_warning_text);
				solarCharge.setTextColor(ContextCompat.getColor(context, DataValue.DataState.DataStateWarning.getFieldColor()));
                isSolarChargeSufficient = false;
			}
			else {
				solarCharge.setText(R.string.solar_charge_error_text);
				solarCharge.setTextColor(ContextCompat.getColor(context, DataValue.DataState.DataStateError.getFieldColor()));
                isSolarChargeSufficient = false;
			}
			// Autonomy is shown to one decimal place of days, coloured by its own state separately
			// from the solar charge.
			String autonomyString = getString(R.string.autonomy_lead_text) + " " + String.format(
					Locale.getDefault(), "%.1f ", powerCalculation.getMinimumDaysAutonomy())
					+ getString(R.string.autonomy_units_days);
			autonomy.setText(autonomyString);
			autonomy.setTextColor(ContextCompat.getColor(context, powerCalculation.getAutonomyState().getFieldColor()));
		}
		else {
            // If can't calculate power requirements then default to assuming there will be sufficient charge
            isSolarChargeSufficient = true;
            final int fieldColour = ContextCompat.getColor(context, DataValue.DataState.DataStateNormal.getFieldColor());
			solarCharge.setTextColor(fieldColour);
			autonomy.setTextColor(fieldColour);
			if (geolocation == null) {
				autonomy.setText(R.string.autonomy_no_location_set);
				solarCharge.setText(R.string.autonomy_no_location_set);
			}
			else {
				autonomy.setText(R.string.autonomy_not_available);
				solarCharge.setText(R.string.autonomy_not_available);
			}
		}
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		this.context = context;
		// The host activity must implement the listener; any other host fails here at attach time.
		if (context instanceof SetIntensityFragmentListener) {
			mListener = (SetIntensityFragmentListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement SetIntensityFragmentListener");
		}
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		this.context = context;
		if (context instanceof SetIntensityFragmentListener) {
			mListener = (SetIntensityFragmentListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement SetIntensityFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the host reference means setIntensity skips the callback once detached.
		mListener = null;
	}

	/**
	 * Implemented by the host to receive the chosen intensity when Set is pressed.
	 */
	public interface SetIntensityFragmentListener {
		void onSetIntensity(LanternIntensity intensity);
	}
}
