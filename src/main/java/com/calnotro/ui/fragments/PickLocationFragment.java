/*
 * Lets the user choose the location used for autonomy calculation: a point picked by country and
 * city from the world city database, by dragging a map marker or by jumping to the device
 * location, or else the lantern's own location. newInstance bundles the inputs, and onCreate reads
 * them back. onCreateView starts the asynchronous map load, onViewCreated wires the spinners,
 * radio buttons and buttons, and onMapReady adds the marker once the map exists. The geolocation
 * field is shared state: the city spinner, marker drag and GPS button all overwrite it, and the
 * set button reports it to the host, which must implement the listener interface.
 */
package com.calnotro.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.avlite.avlitepro.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calnotro.lantern.state.LanternStateImpl;
import com.calnotro.lantern.types.Geolocation;
import com.calnotro.ui.CalnotroProPrefs;
import com.calnotro.ui.WorldCityDatabaseHelper;
import com.calnotro.ui.adapters.NDSpinner;

import java.io.IOException;

public class PickLocationFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Only the set button calls these. onUseLanternLocationSelected is called when the lantern
     * radio is checked; otherwise onLocationSelected is called with the current geolocation field.
     */
    public interface PickLocationFragmentInteractionListener {
        void onLocationSelected(Geolocation geolocation);
        void onUseLanternLocationSelected();
    }

    /**
     * Keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_GEOLOCATION = "geolocation";
    private static final String ARG_DEVICE_LOCATION = "deviceLocation";
    private static final String ARG_LOCATION_TYPE = "locationType";
    private static final String ARG_ALLOW_LANTERN_LOCATION = "allowLanternLocation";


    /**
     * Currently picked location. It starts from the argument and is replaced by city selection,
     * marker drag or the GPS button. onViewCreated calls toString on it, so it must not be null.
     */
    private Geolocation geolocation;
    /**
     * When null, the GPS button is hidden.
     */
    private Geolocation deviceLocation;
    private LanternStateImpl.AutonomyCalculationLocationType autonomyCalculationLocationType;
    private boolean allowLanternLocation;
    private PickLocationFragmentInteractionListener mListener;
    private MapView mapView;
    /**
     * Null until onMapReady, so updateRadioChoice and moveToLocation check it before use.
     */
    Marker marker;
    private TextView geolocationText;
    private Spinner countrySpinner;
    private NDSpinner citySpinner;
    private WorldCityDatabaseHelper worldCityDatabaseHelper;
    private RadioButton selectLocationRadio;
    private RadioButton useLanternLocationRadio;
    private Button useGpsButton;
    /**
     * Null until the asynchronous map load completes.
     */
    private GoogleMap map;
    /**
     * Set in onAttach and used for preferences and the city database.
     */
    private Context context;

    public PickLocationFragment() {
    }

    /**
     * The location type is stored by its enum name and restored with valueOf in onCreate, so it
     * must not be null. Both geolocations go into the bundle as Parcelables.
     */
    public static PickLocationFragment newInstance(LanternStateImpl.AutonomyCalculationLocationType autonomyCalculationLocationType, Geolocation geolocation, Geolocation deviceLocation, boolean allowLanternLocation) {
        PickLocationFragment fragment = new PickLocationFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GEOLOCATION, geolocation);
        args.putParcelable(ARG_DEVICE_LOCATION, deviceLocation);
        args.putString(ARG_LOCATION_TYPE, autonomyCalculationLocationType.name());
        args.putBoolean(ARG_ALLOW_LANTERN_LOCATION, allowLanternLocation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults. Geolocation then stays null, which
        // onViewCreated cannot handle, so the fragment has to be created through newInstance.
        if (getArguments() != null) {
            geolocation = getArguments().getParcelable(ARG_GEOLOCATION);
            deviceLocation = getArguments().getParcelable(ARG_DEVICE_LOCATION);
            autonomyCalculationLocationType = LanternStateImpl.AutonomyCalculationLocationType.valueOf(getArguments().getString(ARG_LOCATION_TYPE));
            allowLanternLocation = getArguments().getBoolean(ARG_ALLOW_LANTERN_LOCATION);
        }
        getActivity().getBaseContext();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MapView needs its lifecycle forwarded, starting with onCreate here; later calls are
        // forwarded in onResume, onPause, onDestroy and onLowMemory. onMapReady reads
        // selectLocationRadio, which onViewCreated assigns, so that callback depends on arriving
        // after the view setup.
        View view = inflater.inflate(R.layout.fragment_pick_location, container, false);
        mapView = (MapView) view.findViewById(R.id.selectableMapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        MapsInitializer.initialize(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countrySpinner = (Spinner) view.findViewById(R.id.country_spinner);
        citySpinner = (NDSpinner) view.findViewById(R.id.city_spinner);

        geolocationText = (TextView) view.findViewById(R.id.geolocationSelected);
        geolocationText.setText(geolocation.toString());

        // The zoom level is saved even in lantern mode, so that onMapReady reopens the map at the
        // last zoom. If the fragment is detached, mListener is null and the click does nothing.
        Button setGeolocation = (Button)view.findViewById(R.id.setGeolocationButton);
        setGeolocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (map != null) {
                        float mapZoomLevel = map.getCameraPosition().zoom;
                        CalnotroProPrefs.setMapZoomLevel(context, mapZoomLevel);
                    }
                    if (useLanternLocationRadio.isChecked()) {
                        mListener.onUseLanternLocationSelected();
                    } else {
                        CalnotroProPrefs.setMapDefaultCountry(context, (String)countrySpinner.getSelectedItem());
                        CalnotroProPrefs.setSavedLocation(context, geolocation);
                        mListener.onLocationSelected(geolocation);
                    }
                }
            }
        });
        // Cancelling saves no preferences and calls no listener method.
        Button cancelGeolocation = (Button)view.findViewById(R.id.cancelGeolocationButton);
        cancelGeolocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });


        // The database is created first and then opened. If creation fails with an IOException, an
        // Error is thrown.
        worldCityDatabaseHelper = new WorldCityDatabaseHelper(context);
        try {
            worldCityDatabaseHelper.createDataBase();
        } catch (IOException e) {
            throw new Error("Unable to create database");
        }
        try {
            worldCityDatabaseHelper.openDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        // The country list comes straight from the database.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item,
                worldCityDatabaseHelper.getCountries());
        countryAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);
        // getPosition returns -1 when the saved country is not in the list. The spinner then keeps
        // its first country. Either is selected here, before the listener is set, so the first
        // layout reports no country change that would refill the city list.
        int defaultCountryPosition = countryAdapter.getPosition(CalnotroProPrefs.getMapDefaultCountry(context));
        if (defaultCountryPosition != -1) {
            countrySpinner.setSelection(defaultCountryPosition, false);
        } else {
            countrySpinner.setSelection(0, false);
        }

        // The cities are loaded for whatever country the lines above selected. A blank entry
        // inserted at position 0 is selected first, so the map stays on the passed geolocation
        // until the user picks a city.
        final ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item,
                worldCityDatabaseHelper.getCitiesForCountry((String)countrySpinner.getSelectedItem()));
        cityAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        cityAdapter.insert("", 0);
        // The city spinner starts on the blank entry.
        int defaultCityPosition = 0;
        if (defaultCityPosition  == -1) {
            citySpinner.setSelection(0, false);
        } else {
            citySpinner.setSelection(defaultCityPosition, false);
        }

        // Refills the cities for the new country. The refilled list has no blank entry, so
        // position 0 is now the first real city.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cityAdapter.clear();
                cityAdapter.addAll(worldCityDatabaseHelper.getCitiesForCountry((String) countrySpinner.getSelectedItem()));
                citySpinner.setSelection(0, false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The blank entry is skipped. Any other city is looked up with the selected country,
        // because a city name alone is not passed to the lookup. The result replaces geolocation,
        // and the marker and camera move there.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String city = (String)citySpinner.getSelectedItem();
                if (!city.isEmpty()) {
                    geolocation = worldCityDatabaseHelper.getLocationOfCity((String) countrySpinner.getSelectedItem(), city);
                    moveToLocation(geolocation);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        useLanternLocationRadio = (RadioButton)view.findViewById(R.id.select_lantern_location_radio);
        selectLocationRadio = (RadioButton)view.findViewById(R.id.select_location_radio);

        useGpsButton = (Button)view.findViewById(R.id.use_gps_button);

        // When lantern location is not allowed, its radio is hidden and manual selection is
        // forced. Otherwise USE_SELECTED_LOCATION checks the manual radio, and any other type
        // checks the lantern radio and shows the lantern text.
        if (!allowLanternLocation) {
            useLanternLocationRadio.setVisibility(View.GONE);
            useLanternLocationRadio.setChecked(false);
            selectLocationRadio.setChecked(true);
        } else {
            if (autonomyCalculationLocationType == LanternStateImpl.AutonomyCalculationLocationType.USE_SELECTED_LOCATION) {
                selectLocationRadio.setChecked(true);
                useLanternLocationRadio.setChecked(false);
            } else {
                selectLocationRadio.setChecked(false);
                useLanternLocationRadio.setChecked(true);
                geolocationText.setText(R.string.location_from_lantern);
            }
        }

        // The map usually does not exist yet at this point, so onMapReady later applies the map
        // part of this state from the same radio.
        updateRadioChoice();

        // Each click sets both radios explicitly, so exactly one stays checked, and then reapplies
        // the enabled state of the controls.
        useLanternLocationRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocationRadio.setChecked(false);
                useLanternLocationRadio.setChecked(true);
                updateRadioChoice();
            }
        });

        selectLocationRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocationRadio.setChecked(true);
                useLanternLocationRadio.setChecked(false);
                updateRadioChoice();
            }
        });

        // With a device location, the button moves the marker there through moveToLocation, the
        // same path the city spinner uses.
        if (deviceLocation == null) {
            useGpsButton.setVisibility(View.GONE);
        } else {
            useGpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveToLocation(deviceLocation);
                }
            });
        }
    }

    /**
     * Lantern mode disables the spinners, the GPS button and map scrolling and zoom controls, and
     * hides the marker. Manual mode reverses each of these and shows the current geolocation text.
     * The map and marker parts run only once onMapReady has created them.
     */
    private void updateRadioChoice() {
        if (useLanternLocationRadio.isChecked()) {
            useGpsButton.setEnabled(false);
            countrySpinner.setEnabled(false);
            citySpinner.setEnabled(false);
            geolocationText.setText(R.string.location_from_lantern);
            mapView.setClickable(false);
            if (map != null) {
                map.getUiSettings().setScrollGesturesEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
            }
            if (marker != null) {
                marker.setDraggable(false);
                marker.setVisible(false);
            }
        } else {
            geolocationText.setText(geolocation.toString());
            mapView.setClickable(true);
            useGpsButton.setEnabled(true);
            countrySpinner.setEnabled(true);
            citySpinner.setEnabled(true);
            if (map != null) {
                map.getUiSettings().setScrollGesturesEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
            }
            if (marker != null) {
                marker.setDraggable(true);
                marker.setVisible(true);
            }
        }
    }

    /**
     * The field and the text are updated even before the map is ready. The marker and camera move
     * only when both exist, and newLatLng keeps the current zoom. For example, if GPS is pressed
     * before the map loads, the field changes now, and onMapReady then places the marker at this
     * new location because it reads the field.
     */
    private void moveToLocation(Geolocation geolocation) {
        this.geolocation = geolocation;
        geolocationText.setText(geolocation.toString());
        LatLng latLng = geolocation.toLatLng();
        if (marker != null && map != null) {
            marker.setPosition(latLng);
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }


    /**
     * Both overloads store a context and require the host to implement the listener interface. A
     * host that does not implement it gets a RuntimeException when the fragment attaches.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof PickLocationFragmentInteractionListener) {
            mListener = (PickLocationFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement PickLocationFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This overload stores the activity's base context rather than the activity itself.
        this.context = activity.getBaseContext();
        if (activity instanceof PickLocationFragmentInteractionListener) {
            mListener = (PickLocationFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement PickLocationFragmentInteractionListener");
        }
    }

    /**
     * Clearing the listener makes the set button a no-op after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The map is resumed before the fragment and paused before the fragment's own onPause.
     */
    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The city database is opened each time the view is created.
        worldCityDatabaseHelper.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * The marker is placed at the current geolocation, and the camera opens at the zoom level the
     * set button last saved in preferences.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        LatLng latLng = geolocation.toLatLng();
        marker = map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(getString(R.string.location_marker_title))
                .draggable(true)
                .flat(true));
        float defaultMapZoomLevel = CalnotroProPrefs.getMapZoomLevel(context);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultMapZoomLevel));

        // While the marker is dragged the location text turns blue, and it returns to black when
        // the drag ends.
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                geolocationText.setTextColor(Color.BLUE);
            }

            // The field is updated on every drag step, so the set button reports the last position
            // the marker was dragged to.
            @Override
            public void onMarkerDrag(Marker marker) {
                geolocation =  Geolocation.fromLatLng(marker.getPosition());
                geolocationText.setText(geolocation.toString());
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                geolocationText.setTextColor(Color.BLACK);
            }
        });

        // This repeats the map part of updateRadioChoice, which ran before the map existed. The
        // marker and gestures are enabled only in manual mode.
        boolean useMarker = selectLocationRadio.isChecked();
        marker.setDraggable(useMarker);
        marker.setVisible(useMarker);
        map.getUiSettings().setScrollGesturesEnabled(useMarker);
        map.getUiSettings().setZoomControlsEnabled(useMarker);
    }
}
