// Stand-in for the AMap 2D map SDK's AMap: the map behind a MapView. It keeps the markers and the
// camera, drives the LocationSource and tells the camera listener about moves.
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final Runnable redraw = new Runnable() {
		@Override
		public void run() {
			draw();
		}
	};

	private CameraPosition camera = new CameraPosition(new LatLng(0, 0));
	private float zoom = 10F;
	private LocationSource locationSource;
	private OnCameraChangeListener cameraChangeListener;
	private boolean myLocationEnabled;
	private Location myLocation;

	/** Receives the fixes of the LocationSource; the first fix after activation centres the map on it. */
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			boolean first = myLocation == null;
			myLocation = location;
			if (first) {
				moveCamera(new CameraUpdate(new LatLng(location.getLatitude(), location.getLongitude()), Float.NaN));
			} else {
				draw();
			}
		}
	};

	AMap(MapView view) {
		this.view = view;
		draw();
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Activates or deactivates the LocationSource. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled && !myLocationEnabled && locationSource != null) {
			myLocation = null;
			locationSource.activate(myLocationListener);
		} else if (!enabled && myLocationEnabled && locationSource != null) {
			locationSource.deactivate();
		}
		myLocationEnabled = enabled;
	}

	/** The camera listener hears of the move and of its end. */
	public void moveCamera(CameraUpdate update) {
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		camera = new CameraPosition(update.target != null ? update.target : camera.target);
		draw();
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, redraw);
		markers.add(marker);
		draw();
		return marker;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
		draw();
	}

	/** Called when the MapView is destroyed: an active LocationSource is deactivated. */
	void destroy() {
		setMyLocationEnabled(false);
	}

	/** The map is drawn as text: the camera's point and zoom, then the titles of open info windows. */
	private void draw() {
		StringBuilder text = new StringBuilder();
		text.append(camera.target.latitude).append(", ").append(camera.target.longitude).append("  (").append(zoom).append(')');
		for (Marker marker : markers) {
			String title = marker.getOptions().getTitle();
			if (marker.isInfoWindowShown() && title != null) {
				text.append('\n').append(title);
			}
		}
		view.show(text);
	}
}
