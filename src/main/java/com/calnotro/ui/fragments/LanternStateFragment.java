/*
 * Shows the lantern's data as a list in a RecyclerView whose adapter comes from a
 * LanternDataDisplay, and lets the host activity drive it. The host must implement
 * LanternStateFragmentActioner; it supplies the action map, handles pull-to-refresh and is told
 * when the view is ready. The expansion state of the data field groups is read from preferences
 * when the view is created and written back when the view is destroyed. The host reaches the
 * display through getStateDisplay and can replace its action map with setActionMap once the view
 * exists.
 */
package com.calnotro.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.state.DataField;
import com.calnotro.lantern.state.LanternDataDisplay;
import com.calnotro.lantern.state.LanternStateDisplay;
import com.calnotro.lantern.types.Geolocation;
import com.calnotro.ui.CalnotroProPrefs;

import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link com.calnotro.ui.fragments.LanternStateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LanternStateFragment extends Fragment {

    private static final String TAG = LanternStateFragment.class.getSimpleName();

    private RecyclerView lanternDataView;
    private LanternDataDisplay lanternDataDisplay;
    private LanternStateFragmentActioner mListener;

    /**
     * Action map given to the display; it starts as whatever the host returns and can be replaced
     * through setActionMap.
     */
    private LanternDataDisplay.LanternDataActionMap actionMap;

    private SwipeRefreshLayout swipeRefreshLayout;

    private Context context;

    private Geolocation geolocation;

    public LanternStateFragment() {
        // Required empty public constructor
    }

    public Geolocation getGeolocation() {
        return geolocation;
    }

    /**
     * The arguments bundle stays empty.
     */
    public static LanternStateFragment newInstance() {
        LanternStateFragment fragment = new LanternStateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lantern_state, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        lanternDataView = (RecyclerView)view.findViewById(R.id.lanternDataList);

        // The action map is reset on every view creation, so one set through setActionMap earlier
        // is replaced by the host's current map.
        actionMap = null;
        if (mListener != null) {
            actionMap = mListener.getActionMap();
        }

        // The display receives the listener and the action map at construction.
        lanternDataDisplay = new LanternDataDisplay(context, getActivity().getLayoutInflater(),
                mListener, actionMap);
        lanternDataView.setAdapter(lanternDataDisplay.getAdapter());
        lanternDataView.setLayoutManager(new LinearLayoutManager(context));

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.lantern_data_refresh_layout);
        // The spinner is hidden at once and the host does the refresh, so this fragment never
        // shows ongoing refresh progress.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                mListener.onRefreshRequested();
            }
        });

        if (mListener != null) {
            // By now lanternDataDisplay exists, so the host can use getStateDisplay from inside
            // this callback.
            mListener.onStateFragmentCreated();
        }

        // Saved expansion state is applied after the host callback, so it is what the list shows
        // in the end.
        Map<DataField.DataFieldGroup, Boolean> groupExpansion =
                CalnotroProPrefs.getLanternDataGroupVisibility(context);
        lanternDataDisplay.setGroupExpansion(groupExpansion);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Attaching fails with an exception unless the host implements
        // LanternStateFragmentActioner.
        if (context instanceof LanternStateFragmentActioner) {
            mListener = (LanternStateFragmentActioner) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SetIntensityFragmentListener");
        }
    }

    // legacy
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The legacy path stores the activity's base context rather than the activity itself.
        this.context = activity.getBaseContext();
        if (activity instanceof LanternStateFragmentActioner) {
            mListener = (LanternStateFragmentActioner) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement SetIntensityFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saving here keeps the group expansion across view recreation, because onViewCreated
        // reads it back from preferences.
        Map<DataField.DataFieldGroup, Boolean> groupExpansion = lanternDataDisplay.getGroupExpansion();
        CalnotroProPrefs.setLanternDataGroupVisibility(context, groupExpansion);
    }

    /**
     * Exposes the display as a LanternStateDisplay so the host can update the shown state.
     */
    public LanternStateDisplay getStateDisplay() {
        return lanternDataDisplay;
    }

    /**
     * Needs lanternDataDisplay, so it must only be called after onViewCreated has run.
     */
    public void setActionMap(LanternDataDisplay.LanternDataActionMap actionMap) {
        this.actionMap = actionMap;
        lanternDataDisplay.setActionMap(actionMap);
    }

    /**
     * Implemented by the host activity; onViewCreated asks it for the action map and notifies it
     * when the view is ready.
     */
    public interface LanternStateFragmentActioner {
        void onStateFragmentCreated();
        LanternDataDisplay.LanternDataActionMap getActionMap();
        void onRefreshRequested();

        /// called when a data field's optional action is requested
        void onFieldActionRequested(DataField field);
    }
}
