/*
 * Lets the user pick a lantern flash code in one of three ways and hands the result to the host
 * activity. The three ways are by named characteristic (type, then type-and-period, then
 * description spinners), by numeric code (two hex-digit spinners plus a 0–255 picker), or as a
 * custom on/off sequence that can be saved to and loaded from private files. Selection listeners
 * call updateSelectedFlashCode, which keeps the name and code widgets in step and stores the
 * result in selectedFlashCode. The Set button reads that field, or builds a custom code from the
 * sequence rows, records which mode was used in CalnotroProPrefs, and passes the code to the
 * listener that onAttach captured.
 */
package com.calnotro.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.types.FlashDefinition;
import com.calnotro.lantern.types.LanternFlashCharacteristic;
import com.calnotro.lantern.types.LanternFlashCode;
import com.calnotro.ui.CalnotroProPrefs;
import com.calnotro.ui.CalnotroProPrefs.FlashCodeDefinitionType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This fragment is used for setting the flash code.
 * Activities that want to use this fragment must implement  {@link com.calnotro.ui.fragments.SetFlashCodeFragment.SetFlashCodeFragmentInteractionListener}
 */
public class SetFlashCodeFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the starting flash code and onCreate reads it
     * back.
     */
    private static final String ARG_FC = "fc";

    /**
     * Extension appended to every saved custom-sequence file name; the file list shows only files
     * ending in it, with the extension stripped for display.
     */
    private static final String CUSTOM_FLASH_FILE_SUFFIX = ".cfd";

    private Spinner spinnerA;
    private Spinner spinnerB;
    private NumberPicker numberPicker;
    private Spinner spinnerType;
    private Spinner spinnerTypeAndPeriod;
    private Spinner spinnerDescription;
    private TextView selectionDescription;
    /**
     * Sorted list of flash type strings; choosing one refills adapterTypeAndPeriod, which in turn
     * refills adapterDescription.
     */
    private ArrayAdapter<String> adapterType;
    private ArrayAdapter<LanternFlashCharacteristic.FlashCodeType> adapterTypeAndPeriod;
    private ArrayAdapter<LanternFlashCharacteristic> adapterDescription;

    private EditText onTimeEdit;
    private EditText offTimeEdit;

    private Context context;

    private SetFlashCodeFragmentInteractionListener mListener;

    /**
     * Code passed in through the arguments, or the default created in onViewCreated; used only to
     * seed the widgets and the starting mode.
     */
    private LanternFlashCode initialFlashCode;
    /**
     * Result handed to the listener by the Set button; updateSelectedFlashCode refreshes it in
     * name and hex modes, and in custom mode it is rebuilt on each Set click.
     */
    private LanternFlashCode selectedFlashCode;

    private RadioButton useNameRadio;
    private RadioButton useHexRadio;
    private RadioButton useCustomRadio;
    /**
     * Holds one row per custom flash step, and each row carries its FlashDefinition as a view tag;
     * the row order is the sequence order.
     */
    private LinearLayout customSequenceLayout;

    private View byNameView;
    private View byCodeView;
    private View byCustomView;

    private LinearLayout newSequenceLayout;
    private Button addSequenceButton;

    private LinearLayout fileView;
    private Button fileLoadButton;
    private Button fileSaveButton;
    private Button fileDeleteButton;
    private Button fileOperationButton;

    private EditText filenameEdit;
    /**
     * Holds saved sequence names without the file extension, or a single placeholder in angle
     * brackets when none exist; the save button also checks it for name clashes.
     */
    private ArrayAdapter<String> fileListAdapter;
    private ListView fileList;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param fc Flash Code used to display correct default Display.
     * @return A new instance of fragment SetFlashCodeFragment.
     */
    public static SetFlashCodeFragment newInstance(LanternFlashCode fc) {
        // The code travels as a Parcelable, so the fragment can be rebuilt from its arguments
        // after the system recreates it.
        SetFlashCodeFragment fragment = new SetFlashCodeFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_FC, fc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments initialFlashCode stays null, and onViewCreated then supplies a
        // default.
        if (getArguments() != null) {
            initialFlashCode = getArguments().getParcelable(ARG_FC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        view = inflater.inflate(R.layout.fragment_set_fc, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Adapters, toasts, file access and the keyboard service all use this context, so it must
        // be set before anything else in this method.
        context = getActivity().getBaseContext();

        selectionDescription = (TextView) view.findViewById(R.id.selectionDescription);
        selectionDescription.setText("");

        // Get the Spinners
        spinnerA = (Spinner) view.findViewById(R.id.flash_code_a_spinner);
        // Both hex spinners use the same item array, and a spinner's position is taken directly as
        // the digit value (see the spinnerA listener).
        ArrayAdapter<CharSequence> adapterA =
                ArrayAdapter.createFromResource(context,
                        R.array.flash_code_array,
                        R.layout.simple_spinner_item);
        adapterA.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerA.setAdapter(adapterA);

        spinnerB = (Spinner) view.findViewById(R.id.flash_code_b_spinner);
        ArrayAdapter<CharSequence> adapterB =
                ArrayAdapter.createFromResource(context,
                        R.array.flash_code_array,
                        R.layout.simple_spinner_item);
        adapterB.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerB.setAdapter(adapterB);

        numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        // The range 0..255 matches what the two hex digits can express: 15 * 16 + 15 = 255.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(255);

        spinnerType = (Spinner) view.findViewById(R.id.typeSpinner);
        spinnerTypeAndPeriod = (Spinner) view.findViewById(R.id.typeAndPeriodSpinner);
        spinnerDescription = (Spinner) view.findViewById(R.id.descriptionSpinner);

        // Flash Type and Period
        ArrayList<String> typeList = new ArrayList<>(LanternFlashCharacteristic.getFlashCodeTypes());
        Collections.sort(typeList);
        adapterType = new ArrayAdapter<>(context, R.layout.simple_spinner_item, typeList);
        adapterType.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(adapterType);

        adapterTypeAndPeriod = new ArrayAdapter<>(context, R.layout.fc_name_spinner_item);
        adapterTypeAndPeriod.setDropDownViewResource(R.layout.fc_name_spinner_dropdown_item);
        spinnerTypeAndPeriod.setAdapter(adapterTypeAndPeriod);

        // Description
        adapterDescription = new ArrayAdapter<>(context, R.layout.fc_name_spinner_item);
        adapterDescription.setDropDownViewResource(R.layout.fc_name_spinner_dropdown_item);
        spinnerDescription.setAdapter(adapterDescription);


        // With no starting code, 81 is used, which gives hex spinners 5 and 1 (5 * 16 + 1 = 81).
        if(initialFlashCode == null) initialFlashCode = new LanternFlashCode(81);
        // Seeds both the name spinners and the hex spinners from the starting code, so switching
        // modes later shows a consistent choice.
        setDescriptionToFlashCode(initialFlashCode);
        setHexToFlashCode(initialFlashCode);
        numberPicker.setValue(initialFlashCode.getFlashCode());

        /*
         * On Item Selected given the ArrayAdapter with a listener.
         */
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new type invalidates the old type-and-period list, so it is rebuilt from
                // scratch; updatePeriods then rebuilds the descriptions for the first entry.
                adapterTypeAndPeriod.clear();
                String fcType = adapterType.getItem(position);
                List<LanternFlashCharacteristic.FlashCodeType> fcTypes =
                        LanternFlashCharacteristic.getFlashCodeTypes(fcType);
                adapterTypeAndPeriod.addAll(fcTypes);
                adapterTypeAndPeriod.notifyDataSetChanged();
                spinnerTypeAndPeriod.setSelection(0);
                updatePeriods();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spinnerTypeAndPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               updatePeriods();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerDescription.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateSelectedFlashCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spinnerA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the numeric code from both digit spinners, high digit first; for
                // example A at position 10 and B at position 3 give 10 * 16 + 3 = 163.
                numberPicker.setValue(spinnerA.getSelectedItemPosition() * 16
                        + spinnerB.getSelectedItemPosition());
                updateSelectedFlashCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        spinnerB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                numberPicker.setValue(spinnerA.getSelectedItemPosition() * 16
                        + spinnerB.getSelectedItemPosition());
                updateSelectedFlashCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Changes made with the picker only update the selection; the hex spinners follow through
        // setHexToFlashCode inside updateSelectedFlashCode.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateSelectedFlashCode();
            }
        });

        Button button = (Button) view.findViewById(R.id.setFcButton);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The checked radio decides both which code is sent and which mode is remembered
                // for the next time the fragment opens.
                FlashCodeDefinitionType defnType;
                if(useNameRadio.isChecked()) defnType = FlashCodeDefinitionType.FlashCodeByName;
                else if(useHexRadio.isChecked()) defnType = FlashCodeDefinitionType.FlashCodeByHexCode;
                else {
                    defnType = FlashCodeDefinitionType.FlashCodeByCustom;
                    // A custom code is built only on Set, from the rows currently in the sequence
                    // layout, and gets code number 4095, the same value that makes the fragment
                    // open in custom mode.
                    LanternFlashCharacteristic characteristic = getCharacteristicFromCustomDefinition();
                    selectedFlashCode = new LanternFlashCode(4095, characteristic);
                    hideKeyboard();
                }
                CalnotroProPrefs.setFlashCodeDefinitionType(context, defnType);
                // In name and hex modes this sends whatever updateSelectedFlashCode last stored,
                // so those paths depend on the selection listeners having run.
                mListener.onSetFlashCode(selectedFlashCode);
            }
        });
        button = (Button) view.findViewById(R.id.cancelFcButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Cancel just leaves the fragment; nothing is sent to the listener and the stored
                // mode is unchanged.
                getFragmentManager().popBackStack();
            }
        });

        useNameRadio = (RadioButton) view.findViewById(R.id.useNameRadio);
        useHexRadio = (RadioButton) view.findViewById(R.id.useHexRadio);
        useCustomRadio = (RadioButton) view.findViewById(R.id.useCustomRadio);

        byNameView = view.findViewById(R.id.byNameLayout);
        byCodeView = view.findViewById(R.id.byCodeLayout);
        byCustomView = view.findViewById(R.id.byCustomLayout);
        customSequenceLayout = (LinearLayout) view.findViewById(R.id.sequenceView);
        newSequenceLayout = (LinearLayout) view.findViewById(R.id.newSequenceLayout);
        addSequenceButton = (Button) view.findViewById(R.id.addSequenceButton);
        fileView = (LinearLayout) view.findViewById(R.id.fileView);
        fileLoadButton = (Button) view.findViewById(R.id.loadButton);
        fileSaveButton = (Button) view.findViewById(R.id.saveButton);
        fileDeleteButton = (Button) view.findViewById(R.id.deleteButton);
        fileOperationButton = (Button) view.findViewById(R.id.fileOperation);
        fileList = (ListView) view.findViewById(R.id.fileList);
        filenameEdit = (EditText) view.findViewById(R.id.fileName);

        // The mode used last time decides which radio starts checked, unless the starting code is
        // itself custom.
        FlashCodeDefinitionType defn = CalnotroProPrefs.getFlashCodeDefinitionType(context);

        // Existing custom steps of the starting code become rows, so they are visible and editable
        // when custom mode is chosen.
        LanternFlashCharacteristic characteristic = initialFlashCode.getFlashCharacteristic();
        if(characteristic != null)
            for(FlashDefinition definition : characteristic.getFlashSequence())
                addFlashSequence(definition);

        // Custom mode is used when the code is 4095 or when custom was the remembered mode, even
        // if the code came from a named characteristic.
        if(    (initialFlashCode.getFlashCode() == 4095)
            || (defn == FlashCodeDefinitionType.FlashCodeByCustom)) {
            byNameView.setVisibility(View.GONE);
            byCodeView.setVisibility(View.GONE);
            useNameRadio.setChecked(false);
            useHexRadio.setChecked(false);
            useCustomRadio.setChecked(true);
            selectionDescription.setText("");
        }
        else {
            if(defn == FlashCodeDefinitionType.FlashCodeByName) {
                useNameRadio.setChecked(true);
                useHexRadio.setChecked(false);
                useCustomRadio.setChecked(false);
                spinnerA.setEnabled(false);
                spinnerB.setEnabled(false);
                numberPicker.setEnabled(false);
                byCustomView.setVisibility(View.GONE);
            }
            else if(defn == FlashCodeDefinitionType.FlashCodeByHexCode ||
                    defn == FlashCodeDefinitionType.FlashCodeByIRCode   ) {
                useNameRadio.setChecked(false);
                useHexRadio.setChecked(true);
                useCustomRadio.setChecked(false);
                spinnerType.setEnabled(false);
                spinnerTypeAndPeriod.setEnabled(false);
                spinnerDescription.setEnabled(false);
                byCustomView.setVisibility(View.GONE);
            }
        }
        // Each radio click sets the other radios unchecked by hand and enables only the widgets of
        // its own mode before recomputing the selection.
        useNameRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useHexRadio.setChecked(false);
                useCustomRadio.setChecked(false);
                spinnerType.setEnabled(true);
                spinnerTypeAndPeriod.setEnabled(true);
                spinnerDescription.setEnabled(true);
                spinnerA.setEnabled(false);
                spinnerB.setEnabled(false);
                numberPicker.setEnabled(false);
                byNameView.setVisibility(View.VISIBLE);
                byCodeView.setVisibility(View.VISIBLE);
                byCustomView.setVisibility(View.GONE);
                hideKeyboard();
                updateSelectedFlashCode();
            }
        });
        useHexRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useNameRadio.setChecked(false);
                useCustomRadio.setChecked(false);
                spinnerType.setEnabled(false);
                spinnerTypeAndPeriod.setEnabled(false);
                spinnerDescription.setEnabled(false);
                spinnerA.setEnabled(true);
                spinnerB.setEnabled(true);
                numberPicker.setEnabled(true);
                byNameView.setVisibility(View.VISIBLE);
                byCodeView.setVisibility(View.VISIBLE);
                byCustomView.setVisibility(View.GONE);
                new KeyboardHider().hideKeyboard(onTimeEdit);
                updateSelectedFlashCode();
            }
        });
        // The custom radio does not recompute selectedFlashCode; the Set button builds the custom
        // code from the rows.
        useCustomRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useNameRadio.setChecked(false);
                useHexRadio.setChecked(false);
                byNameView.setVisibility(View.GONE);
                byCodeView.setVisibility(View.GONE);
                byCustomView.setVisibility(View.VISIBLE);
                selectionDescription.setText("");
            }
        });

        onTimeEdit = (EditText) view.findViewById(R.id.onTimeEdit);
        offTimeEdit = (EditText) view.findViewById(R.id.offTimeEdit);

        // Default on and off times of 0.1 s each, which are 2 units of 50 ms once added.
        onTimeEdit.setText("0.1");
        offTimeEdit.setText("0.1");

        onTimeEdit.setOnEditorActionListener(new KeyboardHider());
        offTimeEdit.setOnEditorActionListener(new KeyboardHider());
        filenameEdit.setOnEditorActionListener(new KeyboardHider());

        // Accepts an edit only if the complete resulting text still matches up to three digits
        // with an optional dot and at most one more digit; "12.3" passes, while typing a 4 after
        // it ("12.34") is refused.
        InputFilter filter = new InputFilter() {
            final int maxDigitsBeforeDecimalPoint=3;
            final int maxDigitsAfterDecimalPoint=1;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Tests the text as it would look after the edit, not the inserted characters
                // alone, so digits and dots are checked in their final position.
                StringBuilder builder = new StringBuilder(dest);
                builder.replace(dstart, dend, source.subSequence(start, end).toString());
                if (!builder.toString().matches(
                        "(([0-9]{0,"+(maxDigitsBeforeDecimalPoint)+"})?)?(\\.[0-9]{0,"+maxDigitsAfterDecimalPoint+"})?"

                )) {
                    // A rejected deletion (empty source) returns the text that would have been
                    // removed, which keeps it in place; a rejected insertion returns "", which
                    // drops it.
                    if(source.length()==0) return dest.subSequence(dstart, dend);
                    return "";
                }
                // Returning null tells the platform to accept the edit unchanged.
                return null;
            }
        };

        onTimeEdit.setFilters(new InputFilter[] { filter });
        offTimeEdit.setFilters(new InputFilter[] { filter });

        fileView.setVisibility(View.GONE);
        fileOperationButton.setText(R.string.file_button_text);

        fileListAdapter = new ArrayAdapter<String>(context, R.layout.sequence_filename_list_item);
        fileList.setAdapter(fileListAdapter);

        addSequenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or malformed text, such as a lone ".", throws NumberFormatException
                    // and ends in the "not a number" toast below.
                    float onFloat = Float.parseFloat(onTimeEdit.getText().toString());
                    float offFloat = Float.parseFloat(offTimeEdit.getText().toString());
                    // Both times must lie in 0..655.3 seconds; the input filter already prevents
                    // negative values and values with more than three integer digits.
                    if(onFloat < 0.0  ||  onFloat > 65.53*10
                            || offFloat < 0.0 || offFloat > 65.53*10) {
                        Toast.makeText(context, R.string.flash_code_sequence_limit, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Converts seconds to 50 ms steps, truncating; for example 1.5 s becomes
                        // 30 units and 0.1 s becomes 2.
                        int on50msUnits = (int) (onFloat * 20.0f); // 0.05 sec quantization
                        int off50msUnits = (int) (offFloat * 20.0f);
                        FlashDefinition definition = FlashDefinition.from50msUnits(on50msUnits, off50msUnits);
                        // A new step always goes to the end of the sequence layout.
                        addFlashSequence(definition);
                        hideKeyboard();
                    }
                }
                catch (NumberFormatException e) {
                    Toast.makeText(context, R.string.flash_code_sequence_nan, Toast.LENGTH_SHORT).show();
                }
            }
        });

        fileOperationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one button toggles between the sequence editor and the file panel;
                // setFileLayoutVisible rescans storage each time the panel opens.
                if(customSequenceLayout.getVisibility() == View.GONE)
                    setSequenceLayoutVisible();
                else
                    setFileLayoutVisible();
                hideKeyboard();
            }
        });

        fileSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanternFlashCharacteristic characteristic = getCharacteristicFromCustomDefinition();
                String filename = filenameEdit.getText().toString();
                hideKeyboard();

                // An empty sequence or an empty name makes the click do nothing, without any
                // message.
                if (characteristic.getTotalSequenceLength() != 0) {
                    if (!filename.isEmpty()) {
                        // Clashes are found against the list built when the file panel was opened,
                        // so an existing file of the same name is never overwritten from here.
                        if (fileListAdapter.getPosition(filename) != -1) {
                            Toast.makeText(context,
                                        R.string.flash_code_file_exists,
                                        Toast.LENGTH_LONG)
                                        .show();
                        }
                        else {
                            try {
                                // 0 for MODE_PRIVATE
                                FileOutputStream file = context.openFileOutput
                                                                (filename + CUSTOM_FLASH_FILE_SUFFIX, 0);
                                // Stores the whole characteristic through Java serialization, so
                                // loading depends on the stored class staying compatible.
                                ObjectOutputStream os = new ObjectOutputStream(file);
                                os.writeObject(characteristic);
                                os.close();
                                file.close();
                                // After a successful save the view returns to the sequence editor;
                                // the file list is rebuilt the next time the panel opens.
                                setSequenceLayoutVisible();
                                Toast.makeText(context,
                                        R.string.flash_code_saved,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                            catch (Exception e) {
                                Toast.makeText(context,
                                        R.string.flash_code_save_error,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                }
            }
        });

        fileLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = filenameEdit.getText().toString();
                hideKeyboard();

                if (!filename.isEmpty()) {
                    try {
                        // The name is taken from the text field as typed, with the extension
                        // added; a missing file, bad data or a wrong type all land in the catch
                        // and show the load error.
                        FileInputStream file = context.openFileInput(filename + CUSTOM_FLASH_FILE_SUFFIX);
                        //noinspection IOResourceOpenedButNotSafelyClosed
                        ObjectInputStream is = new ObjectInputStream(file);
                        LanternFlashCharacteristic characteristic =
                                    (LanternFlashCharacteristic) is.readObject();
                        is.close();
                        file.close();

                        // A file holding an empty sequence leaves the current rows untouched and
                        // shows no message.
                        if(characteristic.getTotalSequenceLength() != 0) {
                            Toast.makeText(context,
                                    R.string.flash_code_loaded,
                                    Toast.LENGTH_LONG)
                                    .show();
                            // Loading replaces the current rows rather than adding to them.
                            customSequenceLayout.removeAllViews();

                            for(FlashDefinition definition : characteristic.getFlashSequence())
                                addFlashSequence(definition);

                            setSequenceLayoutVisible();
                        }
                    }
                    catch (Exception e) {
                        Toast.makeText(context,
                                R.string.flash_code_load_error,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        });

        fileDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = filenameEdit.getText().toString();
                hideKeyboard();

                if (!filename.isEmpty()) {
                    // The list entry is removed only when the platform reports that the file was
                    // deleted.
                    if(context.deleteFile(filename + CUSTOM_FLASH_FILE_SUFFIX)) {
                        Toast.makeText(context,
                                R.string.flash_code_deleted,
                                Toast.LENGTH_SHORT)
                                .show();

                        fileListAdapter.remove(filename);
                        // Puts the placeholder back once the last name is gone.
                        showNoFilesWhenAppropriate();
                    }
                    else {
                        Toast.makeText(context,
                                R.string.flash_code_delete_error,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        });

        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = fileListAdapter.getItem(position);

                // The placeholder entry begins with "<", so clicking it does not fill the name
                // field.
                if(!item.startsWith("<"))
                    filenameEdit.setText(item);
            }
        });

        // Sets selectedFlashCode and the description text once for the mode chosen above, before
        // the user touches anything.
        updateSelectedFlashCode();
    }

    private LanternFlashCharacteristic getCharacteristicFromCustomDefinition() {
        // Reads the FlashDefinition tag from each row in layout order, so removed rows are left
        // out and the remaining ones keep their order; with no rows the result has an empty
        // sequence.
        int numberOfFlashes = customSequenceLayout.getChildCount();
        List<FlashDefinition> flashes = new ArrayList<>();
        for(int i=0; i<numberOfFlashes; i++) {
            FlashDefinition definition = (FlashDefinition) customSequenceLayout.getChildAt(i).getTag(R.id.flash_definition_field);
            flashes.add(definition);
        }
        return LanternFlashCharacteristic.createCustomFlashCharacteristic(flashes.toArray(new FlashDefinition[0]));
    }

    private void setFileLayoutVisible() {
        customSequenceLayout.setVisibility(View.GONE);
        newSequenceLayout.setVisibility(View.GONE);
        fileView.setVisibility(View.VISIBLE);
        fileOperationButton.setText(R.string.sequence_button_text);
        // Cleared first so repeated openings do not add duplicates; only private files with the
        // custom extension are listed, with the extension removed.
        fileListAdapter.clear();
        String[] files = context.fileList();
        for(String file : files)
            if(file.endsWith(CUSTOM_FLASH_FILE_SUFFIX))
                fileListAdapter.add(file.replace(CUSTOM_FLASH_FILE_SUFFIX,""));
        showNoFilesWhenAppropriate();
    }

    private void showNoFilesWhenAppropriate() {
        // Keeps the list from looking blank when empty; the entry starts with "<" so the item
        // click handler ignores it.
        if(fileListAdapter.isEmpty())
            fileListAdapter.add("< " + getString(R.string.flash_code_no_files) + " >");
    }

    private void setSequenceLayoutVisible() {
        customSequenceLayout.setVisibility(View.VISIBLE);
        newSequenceLayout.setVisibility(View.VISIBLE);
        fileView.setVisibility(View.GONE);
        fileOperationButton.setText(R.string.file_button_text);
    }

    /**
     * Any view in this window supplies a usable token, so the on-time field is used for every
     * keyboard hide.
     */
    private void hideKeyboard() {
        new KeyboardHider().hideKeyboard(onTimeEdit);
    }

    /**
     * A null definition is ignored, so callers may pass sequence entries without checking them.
     */
    public void addFlashSequence(FlashDefinition definition) {
        if(definition != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout layout = buildDefinitionLayout(definition);
            customSequenceLayout.addView(layout, layoutParams);
        }
    }

    /**
     * Inflate the specific list item and populate with data for the corresponding flash sequence position.
     *
     * @param definition THe definition for the sequence item to work with
     * @return The populated linear layout for the specific sequence item
     */
    private LinearLayout buildDefinitionLayout(FlashDefinition definition) {
        // Inflated with the sequence layout as parent for its layout parameters but not attached;
        // addFlashSequence attaches it.
        LinearLayout definitionLayout = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.sequence_list_item, customSequenceLayout, false);

        TextView flashDefinitionText = (TextView)definitionLayout.findViewById(R.id.flash_definition_field);
        flashDefinitionText.setText(definition.toString());
        // The tag is the only place the row's data is kept; getCharacteristicFromCustomDefinition
        // reads it back from here.
        definitionLayout.setTag(R.id.flash_definition_field, definition);

        Button button = (Button)definitionLayout.findViewById(R.id.sequence_remove);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the remove button's parent, so the button must sit directly in the row's
                // root layout for the whole row to be removed.
                customSequenceLayout.removeView((View) v.getParent());
            }
        });

        return definitionLayout;
    }

    /**
     * Does nothing when the code has no named characteristic, which leaves the name spinners on
     * their previous choice.
     */
    private void setDescriptionToFlashCode(LanternFlashCode flashCode) {
        if(flashCode.getFlashCharacteristic() != null) {
            LanternFlashCharacteristic.FlashCodeType fcType = flashCode.getFlashCharacteristic().getFlashCodeType();
            // Selects the type, then refills and selects the type-and-period and description lists
            // without animation, matching the cascade that the spinner listeners would otherwise
            // go through.
            spinnerType.setSelection(adapterType.getPosition(fcType.getFlashType()), false);
            adapterTypeAndPeriod.clear();
            adapterTypeAndPeriod.addAll(LanternFlashCharacteristic.getFlashCodeTypes(fcType.getFlashType()));
            spinnerTypeAndPeriod.setSelection(adapterTypeAndPeriod.getPosition(fcType), false);
            adapterDescription.clear();
            adapterDescription.addAll(LanternFlashCharacteristic.getFlashCharacteristicsForCodeType(fcType));
            spinnerDescription.setSelection(adapterDescription.getPosition(flashCode.getFlashCharacteristic()), false);
        }
    }

    private void setHexToFlashCode(LanternFlashCode flashCode) {
        // The code's two parts are used directly as spinner positions, which fits the 0..15 digit
        // order of the shared item array.
        spinnerA.setSelection(flashCode.getPartA(), false);
        spinnerB.setSelection(flashCode.getPartB(), false);
    }

    private void updateSelectedFlashCode() {
        // Name mode: the chosen description decides the code, and the hex spinners and picker are
        // moved to match.
        if(useNameRadio.isChecked()) {
            LanternFlashCharacteristic characteristic =
                    (LanternFlashCharacteristic) spinnerDescription.getSelectedItem();
            if(characteristic != null) {
                selectedFlashCode = characteristic.getFlashCode();
            }
            else {
                // With no description selected, an empty custom characteristic with code 4095
                // stands in, so selectedFlashCode is never left null here.
                selectedFlashCode = new LanternFlashCode(4095, LanternFlashCharacteristic.createCustomFlashCharacteristic());
            }
            setHexToFlashCode(selectedFlashCode);
            numberPicker.setValue(selectedFlashCode.getFlashCode());
            selectionDescription.setText(selectedFlashCode.toString());
        }
        else if (useHexRadio.isChecked()) {
            // Hex mode: the picker value is the source of truth, and the hex and name spinners are
            // moved to match.
            selectedFlashCode = new LanternFlashCode(numberPicker.getValue());
            setHexToFlashCode(selectedFlashCode);
            setDescriptionToFlashCode(selectedFlashCode);
            selectionDescription.setText(selectedFlashCode.toString());
        }
        else { // Custom
            // Custom mode leaves selectedFlashCode as it is, because the Set button rebuilds it
            // from the rows.
            selectionDescription.setText("");
        }
    }

    /**
     * Refills the descriptions for the chosen type and period, selects the first one and
     * recomputes the selection, so changing the period never leaves a stale description selected.
     */
    private void updatePeriods() {
        LanternFlashCharacteristic.FlashCodeType codeType = (LanternFlashCharacteristic.FlashCodeType) spinnerTypeAndPeriod.getSelectedItem();
        List<LanternFlashCharacteristic> codeDescriptions = LanternFlashCharacteristic.getFlashCharacteristicsForCodeType(codeType);
        adapterDescription.clear();
        adapterDescription.addAll(codeDescriptions);
        adapterDescription.notifyDataSetChanged();
        spinnerDescription.setSelection(0);
        updateSelectedFlashCode();
    }

    /**
     * Both onAttach overloads check for the listener interface and store it, so whichever one the
     * platform calls, attaching to a host that lacks the interface fails at once.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SetFlashCodeFragmentInteractionListener) {
            mListener = (SetFlashCodeFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SetNameFragmentInteractionListener");
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SetFlashCodeFragmentInteractionListener) {
            mListener = (SetFlashCodeFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement SetFlashCodeFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Drops the reference to the host so the detached fragment does not keep the activity
        // alive.
        super.onDetach();
        mListener = null;
    }

    public interface SetFlashCodeFragmentInteractionListener {
        void onSetFlashCode(LanternFlashCode flashCode);
    }

    /**
     * Used as the editor-action listener for the text fields and as the helper behind
     * hideKeyboard.
     */
    private class KeyboardHider implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the Done action is consumed; any other action returns false so the platform
            // handles it as usual.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(v);
                handled = true;
            }
            return handled;
        }

        public void hideKeyboard(View view) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard of the window that the given view belongs to; the flag 0
            // sets no extra conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
