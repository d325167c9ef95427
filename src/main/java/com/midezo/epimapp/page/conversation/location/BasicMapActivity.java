/*
 * Lets the user view or pick a map location for a chat message, working in two modes. If the
 * intent carries a "location" LocationMessage, the map just marks that point with its POI name,
 * and OK closes the screen. Otherwise the map acts as its own location source: a high-accuracy
 * AMap client gets one fix, stores it in PreferenceStore and stops, and on a later visit the
 * stored point is shown first. Each finished camera move records the centre point and
 * reverse-geocodes it, and the address that returns names the marker. OK sends the centre and its
 * address back through the callback held in EpiMappContext.
 */
package com.midezo.epimapp.page.conversation.location;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.midezo.epimapp.R;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.android.ContentView;
import com.midezo.flsdk.android.OnClickBy;
import com.midezo.flsdk.android.Widget;
import com.midezo.flsdk.core.Autowired;

import io.rong.message.LocationMessage;

@ContentView(R.layout.basicmap_activity)
public class BasicMapActivity extends BaseActivity implements AMapLocationListener, AMap.OnCameraChangeListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener {

    @Widget(R.id.map)
    private MapView mapView;

    /**
     * Fetched once in init; every marker and camera call goes through it.
     */
    private AMap aMap;

    /**
     * Set by activate and cleared by deactivate; while it is null, location fixes are ignored.
     */
    private LocationSource.OnLocationChangedListener mListener;

    /**
     * Non-null only while a location request is running; deactivate sets it back to null so
     * activate can start a new one.
     */
    private AMapLocationClient mlocationClient;

    private AMapLocationClientOption mLocationOption;

    /**
     * The last settled camera centre, written by onCameraChangeFinish and read by btnOk and
     * onRegeocodeSearched.
     */
    private LatLng savelatLng;
    /**
     * Null until the reverse-geocode for the current savelatLng returns, so OK pressed earlier
     * sends a null address.
     */
    private String saveAddress;
    private GeocodeSearch geocodeSearch;

    @Autowired
    private PreferenceStore preferenceStore;
    /**
     * Non-null means view mode; set in onCreate before init, since setUpMap branches on it.
     */
    LocationMessage mMsg;

    @OnClickBy(R.id.btn_ok)
    private void btnOk(View v) {
        if (mMsg == null) {
            // Until a camera move has settled there is no point to send, so the press is ignored.
            if (savelatLng == null) {
                return;
            }
            // For a centre of 31.2, 121.5 this gives center "31.2,121.5" (the builder encodes the
            // comma) at zoom 16 and size 240*240, a preview image sent along with the message.
            Uri uri = Uri.parse("http://apis.map.qq.com/ws/staticmap/v2").buildUpon()
                    .appendQueryParameter("size", "240*240")
                    .appendQueryParameter("key", "YOUR_QQ_MAP_KEY")
                    .appendQueryParameter("zoom", "16")
                    .appendQueryParameter("center", savelatLng.latitude+","+savelatLng.longitude)
                    .build();
            LocationMessage locationMessage = LocationMessage.obtain(savelatLng.latitude, savelatLng.longitude, saveAddress, uri);
            EpiMappContext.getInstance().getLastLocationCallback().onSuccess(locationMessage);

            // The callback is cleared after use so that one location request is answered once.
            EpiMappContext.getInstance().setLastLocationCallback(null);
        }

        finish();
    }

    private void setUpMap() {
        // True only in pick mode; the my-location button and the my-location layer follow it, and
        // turning the layer on makes the map call activate on this source.
        boolean mapInteraction = false;
        if (mMsg == null) {

            aMap.setLocationSource(this);// 设置定位监听

            mapInteraction = true;

            aMap.setOnCameraChangeListener(this);// 设置地图交互
        }

        aMap.getUiSettings().setMyLocationButtonEnabled(mapInteraction);

        aMap.setMyLocationEnabled(mapInteraction);

        // This sets the initial zoom; the bounds moves below reframe the camera when there is a
        // point to show.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18.0F));



        if (mMsg != null) {

            LatLng latlng = new LatLng(mMsg.getLat(), mMsg.getLng());
            MarkerOptions markerOption = new MarkerOptions().position(latlng).title(mMsg.getPoi());

            aMap.addMarker(markerOption).showInfoWindow();

            // The bounds hold a single point, so the camera centres on it with a padding of 18.
            LatLngBounds latLngBounds = new LatLngBounds.Builder().include(latlng).build();
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 18));

        } else {

            // When a latitude has been saved, the last fix is parsed back from the strings stored
            // in onLocationChanged, for example "31.2" back to 31.2, and marked with its saved
            // address.
            if (!(preferenceStore.getString("lat")).equals("")) {
                LatLng latlng = new LatLng(Double.parseDouble(preferenceStore.getString("lat")), Double.parseDouble(preferenceStore.getString("lng")));
                MarkerOptions markerOption = new MarkerOptions().position(latlng).title(preferenceStore.getString("locationAddress"));
                aMap.addMarker(markerOption).showInfoWindow();
                LatLngBounds latLngBounds = new LatLngBounds.Builder().include(latlng).build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 18));
            }

        }

    }

    private void init() {

        // The null check keeps the map setup and listener registration to one run.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

    }

    @Override
    public void onCameraChange(CameraPosition position) {

        if (position != null) {
            LatLng latlng = new LatLng(position.target.latitude, position.target.longitude);
            // Clearing removes every marker and its info window, so while the map is dragged one
            // untitled marker follows the centre.
            aMap.clear();
            MarkerOptions markerOption = new MarkerOptions().position(latlng);
            aMap.addMarker(markerOption);
        }

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        if (position != null) {
            LatLng latlng = new LatLng(position.target.latitude, position.target.longitude);
            aMap.clear();
            MarkerOptions markerOption = new MarkerOptions().position(latlng);
            aMap.addMarker(markerOption);

            LatLonPoint latLonPoint = new LatLonPoint(latlng.latitude, latlng.longitude);

            // Looks for an address within a 200 metre radius of the point, with the coordinates
            // given in the "autonavi" system.
            RegeocodeQuery regeocodeQuery =
                    new RegeocodeQuery(latLonPoint, 200.0F, "autonavi");

            // onRegeocodeSearched pairs its result with this point; the previous point's address
            // no longer holds.
            savelatLng = latlng;
            saveAddress = null;

            // The answer comes back asynchronously in onRegeocodeSearched.
            geocodeSearch.getFromLocationAsyn(regeocodeQuery);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MapView must receive onCreate before init asks it for its map.
        mapView.onCreate(savedInstanceState);

        // The geocoder is built before init, because setUpMap registers the camera listener and
        // moves the camera, and onCameraChangeFinish uses the geocoder.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

        if ( getIntent().hasExtra("location") ) {
            mMsg = getIntent().getParcelableExtra("location");
        }
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Before the first fix the location client still runs; it goes with the screen.
        deactivate();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view has to be told about each lifecycle step, which these overrides pass on.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // Repeated activation reuses the running client rather than starting a second one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);

            // High-accuracy mode lets the client use every positioning source it has, not only the
            // network.
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            // The client is stopped and then released, so a later activate builds a fresh one.
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        if (mListener != null && amapLocation != null) {
            // An error code of 0 means a valid fix; the map listener then moves the my-location
            // dot.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);

                System.out.println("定位:" + amapLocation.getLatitude() + "," + amapLocation.getLongitude() + "," + amapLocation.getAddress());
                LatLng latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                MarkerOptions markerOption = new MarkerOptions().position(latlng).title(amapLocation.getAddress());
                aMap.addMarker(markerOption).showInfoWindow();


                // One good fix is enough: deactivate stops the client and clears mListener, so
                // later callbacks do nothing.
                deactivate();
                // Stored as decimal strings through concatenation, for example "31.2", which
                // setUpMap parses on the next visit.
                preferenceStore.save("lat", "" + amapLocation.getLatitude());
                preferenceStore.save("lng", "" + amapLocation.getLongitude());
                preferenceStore.save("locationAddress", amapLocation.getAddress());
            } else {
                // A failed fix is only logged; the client keeps running and may deliver a later
                // fix.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A failed search (a code other than 0) may carry no address; the point keeps its marker.
        if (rCode != 0 || result == null || result.getRegeocodeAddress() == null) {
            return;
        }
        // The marker is redrawn at the saved centre, titled with the formatted address, which is
        // then kept for OK.
        aMap.clear();
        MarkerOptions markerOption = new MarkerOptions().position(savelatLng).title(result.getRegeocodeAddress().getFormatAddress());
        aMap.addMarker(markerOption).showInfoWindow();
        saveAddress = result.getRegeocodeAddress().getFormatAddress();

    }

    /**
     * Required by the listener interface; this screen only issues reverse-geocode queries.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }
}
