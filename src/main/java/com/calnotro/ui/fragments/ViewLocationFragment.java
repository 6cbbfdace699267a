/*
 * Displays a lantern's coordinates and a map marker from a Geolocation and a name passed as
 * arguments. onCreate reads both, onCreateView creates the MapView and asks for the map, and
 * onMapReady, called later, adds the marker and sets the camera. The fragment forwards its resume,
 * destroy and low memory callbacks to the MapView, which does not receive them otherwise.
 */
package com.calnotro.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avlite.avlitepro.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calnotro.lantern.types.Geolocation;
import com.calnotro.ui.CalnotroProPrefs;

/**
 * Shows a lantern's position as text and on a map, with a marker titled with the lantern's name.
 * Nothing can be changed here; Back leaves the page.
 */
public class ViewLocationFragment extends Fragment implements OnMapReadyCallback {

    private static final String ARG_GEOLOCATION = "geolocation";
    private static final String ARG_NAME = "name";

    private Geolocation geolocation;
    private String name;
    private MapView mapView;

    public ViewLocationFragment() {
    }

    public static ViewLocationFragment newInstance(Geolocation geolocation, String name) {
        ViewLocationFragment fragment = new ViewLocationFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GEOLOCATION, geolocation);
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            geolocation = getArguments().getParcelable(ARG_GEOLOCATION);
            name = getArguments().getString(ARG_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_location, container, false);
        mapView = (MapView) view.findViewById(R.id.locationMapView);
        // The MapView must receive onCreate, with the saved state, before getMapAsync or any other
        // call on it.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // Initialises the Maps classes so CameraUpdateFactory can be used once onMapReady runs.
        MapsInitializer.initialize(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The geolocation argument is required; the text is rebuilt from its coordinates.
        ((TextView) view.findViewById(R.id.location_text)).setText(geolocation.toString());
    }

    @Override
    public void onResume() {
        // The MapView resumes before the fragment's own super call, while in onDestroy it is
        // destroyed after the super call.
        mapView.onResume();
        super.onResume();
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
     * Places a fixed marker at the lantern, using the last saved zoom.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // onMapReady dereferences geolocation as onViewCreated does, so it also needs the
        // geolocation argument.
        LatLng latLng = geolocation.toLatLng();
        googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(name));
        // The zoom is the level last saved in CalnotroProPrefs, with the marker at the centre of
        // the view.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, CalnotroProPrefs.getMapZoomLevel(getActivity())));
    }
}
