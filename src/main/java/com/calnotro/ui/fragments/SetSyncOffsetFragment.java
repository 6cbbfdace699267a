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
import android.widget.Toast;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.types.LanternSyncOffset;

import java.util.Locale;

/**
 * Set Sync Offset page: the offset in seconds, typed as LanternSyncOffset.fromString reads it.
 */
public class SetSyncOffsetFragment extends Fragment {

    // the fragment initialization parameters
    /**
     * LanternSyncOffset is not Parcelable, so it is passed as its value in hundredths of a second.
     */
    private static final String ARG_SYNC_OFFSET = "syncOffset";

    private LanternSyncOffset syncOffset;

    private EditText mValueEditText;
    private SetSyncOffsetFragmentListener mListener;

    /**
     * The current offset may be null, when it has not been read yet; the field then starts empty.
     */
    public static SetSyncOffsetFragment newInstance(final LanternSyncOffset syncOffset) {
        SetSyncOffsetFragment fragment = new SetSyncOffsetFragment();
        Bundle args = new Bundle();
        if (syncOffset != null) {
            args.putShort(ARG_SYNC_OFFSET, syncOffset.getValue());
        }
        fragment.setArguments(args);
        return fragment;
    }

    public SetSyncOffsetFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_SYNC_OFFSET)) {
            syncOffset = LanternSyncOffset.fromShort(getArguments().getShort(ARG_SYNC_OFFSET));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_set_sync_offset, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final String title = getString(R.string.set_text) + " " + getString(R.string.data_field_sync_offset);
        ((TextView)view.findViewById(R.id.set_value_title)).setText(title);
        mValueEditText = (EditText)view.findViewById(R.id.sync_offset_value);
        if (syncOffset != null) {
            // fromString takes at most one decimal place, so the current value is shown in tenths
            // of a second, e.g. -150 hundredths as "-1.5".
            mValueEditText.setText(String.format(Locale.UK, "%.1f", syncOffset.getValue() / 100.0));
        }

        // Allow keyboard Done button
        mValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;
                // Done only hides the keyboard; it does not submit the value.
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
                LanternSyncOffset value;
                try {
                    value = LanternSyncOffset.fromString(mValueEditText.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), R.string.sync_offset_invalid, Toast.LENGTH_LONG).show();
                    return;
                }
                // The fragment does not pop itself; the listener does that.
                if (mListener != null) {
                    mListener.onSetSyncOffset(value);
                }
            }
        });

        view.findViewById(R.id.cancelValueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Hide keyboard before closing fragment
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mValueEditText.getWindowToken(), 0);
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof SetSyncOffsetFragmentListener) {
            mListener = (SetSyncOffsetFragmentListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SetSyncOffsetFragmentListener");
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        // The older overload. On newer API levels it may run as well as onAttach(Context), which
        // assigns the same listener.
        super.onAttach(activity);
        if (activity instanceof SetSyncOffsetFragmentListener) {
            mListener = (SetSyncOffsetFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement SetSyncOffsetFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface SetSyncOffsetFragmentListener {
        void onSetSyncOffset(final LanternSyncOffset syncOffset);
    }
}
