package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Stand-in for Google Play Services' SupportMapFragment, plain, for running the app under
 * Robolectric. Its view draws a plain background, the map's polylines and its markers' icons at
 * their projected places; no tiles, no network. A tap on a marker's icon goes to the marker click
 * listener, any other tap to the map click listener.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.setArguments(new Bundle(options.bundle));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            CameraPosition camera = getArguments() == null ? null
                    : (CameraPosition) getArguments().getParcelable(GoogleMapOptions.KEY_CAMERA);
            if (camera == null) {
                camera = new CameraPosition(new LatLng(0, 0), 3f, 0f, 0f);
            }
            map = new GoogleMap(getActivity().getApplicationContext(), camera);
        }
        return new MapView(inflater.getContext(), map);
    }

    @Override
    public void onDestroy() {
        if (map != null) {
            // Stops the location updates of a map that is gone.
            map.setMyLocationEnabled(false);
        }
        super.onDestroy();
    }

    /** The map once this fragment's view exists, else null. */
    public GoogleMap getMap() {
        return getView() == null ? null : map;
    }

    static class MapView extends View {
        private final GoogleMap map;
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            map.view = this;
            setBackgroundColor(0xFFEDEAE2);
            linePaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            map.onLayout();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Projection projection = map.getProjection();
            for (Polyline polyline : map.polylines) {
                Path path = new Path();
                for (LatLng point : polyline.points) {
                    Point screen = projection.toScreenLocation(point);
                    if (path.isEmpty()) {
                        path.moveTo(screen.x, screen.y);
                    } else {
                        path.lineTo(screen.x, screen.y);
                    }
                }
                linePaint.setColor(polyline.color);
                linePaint.setStrokeWidth(polyline.width);
                canvas.drawPath(path, linePaint);
            }
            for (Marker marker : map.markers) {
                Bitmap icon = marker.icon.getBitmap(getResources());
                Point screen = projection.toScreenLocation(marker.position);
                canvas.drawBitmap(icon, screen.x - marker.anchorU * icon.getWidth(),
                        screen.y - marker.anchorV * icon.getHeight(), null);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every finger-up counts as a tap, even at the end of a drag, and no gesture moves the
            // camera, unlike Google Maps, which pans and zooms the map on drags and pinches.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                tap((int) event.getX(), (int) event.getY());
            }
            return true;
        }

        /** The topmost marker whose icon holds the point gets the tap, else the map does. */
        private void tap(int x, int y) {
            Projection projection = map.getProjection();
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker marker = map.markers.get(i);
                Bitmap icon = marker.icon.getBitmap(getResources());
                Point screen = projection.toScreenLocation(marker.position);
                float left = screen.x - marker.anchorU * icon.getWidth();
                float top = screen.y - marker.anchorV * icon.getHeight();
                if (x >= left && x < left + icon.getWidth() && y >= top && y < top + icon.getHeight()) {
                    // The listener's return value is ignored and nothing else follows a marker
                    // tap, unlike Google Maps, which moves the camera to the marker and opens its
                    // info window when there is no listener or it returns false.
                    if (map.markerClickListener != null) {
                        map.markerClickListener.onMarkerClick(marker);
                    }
                    return;
                }
            }
            if (map.mapClickListener != null) {
                map.mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
            }
        }
    }
}
