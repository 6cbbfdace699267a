/*
 * Shows a title built from the field's label and a text box pre-filled with the current value, and
 * returns the edited text to the host. The field travels through the argument bundle as its enum
 * name and is restored with valueOf in onCreate. Both buttons hide the soft keyboard first; Set
 * passes the text and field to the host's SetNameFragmentInteractionListener, and Cancel pops the
 * back stack. The keyboard's Done action only hides the keyboard, and the host must implement the
 * listener or attaching throws.
 */
package com.calnotro.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.state.DataField;

/**
 * Set Name dialog
 */
public class SetNameFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_CURRENT_VALUE = "currentValue";
    /**
     * Stored as the enum constant's name because the bundle holds plain strings here.
     */
    private static final String ARG_FIELD = "field";

    private String currentValue;
    private DataField field;

    private EditText mValueEditText;
    private SetNameFragmentInteractionListener mListener;

    /**
     * The field must not be null, since its name is read while building the arguments.
     */
    public static SetNameFragment newInstance(
    		final String currentValue, final DataField field) {
        SetNameFragment fragment = new SetNameFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CURRENT_VALUE, currentValue);
        args.putString(ARG_FIELD, field.name());
        fragment.setArguments(args);
        return fragment;
    }
 
    public SetNameFragment() {
        // Required empty public constructor
    }
 
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentValue = getArguments().getString(ARG_CURRENT_VALUE);
            // valueOf throws if the stored name matches no DataField constant.
            field = DataField.valueOf(getArguments().getString(ARG_FIELD));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_set_name, container, false);
        return view;
    }
 
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Reads field, which is set only when arguments were supplied.
        final String title = getString(R.string.set_text) + " " + getString(field.getText());
        ((TextView)view.findViewById(R.id.set_value_title)).setText(title);
        mValueEditText = (EditText)view.findViewById(R.id.name_value);
        mValueEditText.setText(currentValue);

        // Allow keyboard Done button
        mValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		@Override
    		public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
    			boolean handled = false;
    			// Hides the keyboard on Done without submitting. Returning true marks the action
    			// handled; other actions fall through to default handling.
    			if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    				handled = true;
    			}
				return handled;
    		}
        });

        view.findViewById(R.id.setValueButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Hide keyboard before passing the value on
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mValueEditText.getWindowToken(), 0);
				String value = mValueEditText.getText().toString();
				// Hands over the text as typed, including an empty string; closing the fragment is
				// left to the host.
				mListener.onSetValue(value, field);
			}
		});
        
        view.findViewById(R.id.cancelNameButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Hide keyboard before closing fragment
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mValueEditText.getWindowToken(), 0);
				// Closes without calling the listener, so the value stays unchanged.
				getFragmentManager().popBackStack();
			}
		});
    }
    
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof SetNameFragmentInteractionListener) {
            // Any host that does not implement the listener makes attaching fail with a
            // RuntimeException.
            mListener = (SetNameFragmentInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SetNameFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SetNameFragmentInteractionListener) {
            // Same check for older platform versions that call only the Activity overload.
            mListener = (SetNameFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement SetNameFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the Set button's callback would have no listener to call.
        mListener = null;
    }

    public interface SetNameFragmentInteractionListener {
        /**
         * Receives the edited text together with the field it belongs to, so one host can serve
         * several fields.
         */
        void onSetValue(final String value, final DataField field);
    }
}
