/*
 * Extends the map view so that it keeps the current Style object, loads styles into the map, and
 * drives the location component. getMapAsync stores the map and wires up the attribution dialog.
 * Every later call needs that map. A style given as an asset name is parsed into a Style and
 * reloaded as JSON. Loading JSON enables location once the style is ready. Location updates arrive
 * every two seconds and move the camera while a tracking mode is set. The engine comes from
 * initialize, which must run before updates are requested or removed.
 */
package com.jalsavan.osm2vectortiles;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OMTMapView extends MapView {
    /**
     * Null until getMapAsync delivers the map. Style loading and all location methods dereference
     * it.
     */
    protected MapboxMap mapboxMap;
    private LocationEngine locationEngine;
    /**
     * Set only by loadStyle(Style) and by the asset branch. Loading a plain JSON string leaves it
     * unchanged, so the attribution dialog reads whichever Style was stored last.
     */
    private Style style;
    public Style getStyle()
    {
        return style;
    }

    public void loadStyle(Style style, com.mapbox.mapboxsdk.maps.Style.OnStyleLoaded loaded)
    {
        // Stored first so that getStyle and the attribution dialog see this Style. Its serialized
        // JSON is then loaded through the string overload.
        this.style = style;
        loadStyle(style.getStyleJson(),loaded);
    }
    public OMTMapView(@NonNull Context context) {
        super(context);
    }

    public OMTMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OMTMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the map before forwarding it, because loadStyle and every location method use the
     * field and need getMapAsync to have delivered it first. The map's attribution view then opens
     * the attribution list.
     */
    @Override
    public void getMapAsync(final OnMapReadyCallback callback) {
        super.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                OMTMapView.this.mapboxMap = mapboxMap;
                findViewById(com.mapbox.mapboxsdk.R.id.attributionView).setOnClickListener(new AttributionOnClickListener());
                callback.onMapReady(mapboxMap);
            }
        });
    }

    /**
     * A null style is ignored and the callback is never invoked. A string with the asset scheme
     * prefix names an asset file, and any other string is treated as style JSON.
     */
    public void loadStyle(String style, com.mapbox.mapboxsdk.maps.Style.OnStyleLoaded loaded) {
        if (style != null) {
            if (style.startsWith(Consts.SCHEME_ASSET)) {
                String assetName = style.substring(Consts.SCHEME_ASSET.length());
                // The asset is parsed into a new Style. reapplyStyle then loads it through
                // loadStyle(Style), which stores it and passes its JSON back into this method.
                this.style = Style.createFromAsset(getContext(),assetName);
                reapplyStyle(loaded);
            } else {
                com.mapbox.mapboxsdk.maps.Style.Builder builder = new com.mapbox.mapboxsdk.maps.Style.Builder().fromJson(style);
                mapboxMap.setStyle(builder, new com.mapbox.mapboxsdk.maps.Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull com.mapbox.mapboxsdk.maps.Style style) {
                        // The caller is notified before location is switched on. Location is
                        // always enabled with updates here, whatever state it had before.
                        if (loaded != null) loaded.onStyleLoaded(style);
                        setMyLocationEnabled(true, style);
                    }
                });
            }
        }
    }
    public void reapplyStyle(com.mapbox.mapboxsdk.maps.Style.OnStyleLoaded loaded)
    {
        loadStyle(style,loaded);
    }
    /**
     * The location component is enabled even when false is passed; only the engine updates are
     * switched. initialize comes first because the engine is created lazily. Without fine or
     * coarse permission the component is only activated, and neither enabled nor updated.
     */
    public void setMyLocationEnabled(boolean myLocationEnabled,com.mapbox.mapboxsdk.maps.Style style)
    {
        initialize();
        mapboxMap.getLocationComponent().activateLocationComponent(getContext(), style);
        if (!hasLocationPermission()) {
            return;
        }
        mapboxMap.getLocationComponent().setLocationComponentEnabled(true);
        if(myLocationEnabled)
            requestLocationUpdates(style);
        else
            disableLocationUpdates();
    }
    /**
     * Leaves the component untouched without location permission. Tracking with bearing uses
     * compass camera and render modes, and tracking alone uses plain tracking. Disabling sets the
     * camera mode to NONE, which also makes setCameraLocation ignore incoming fixes.
     */
    public void setIsLocationTrackingEnabled(boolean enabled, boolean followBearing)
    {
        initialize();
        if (!hasLocationPermission()) {
            return;
        }
        mapboxMap.getLocationComponent().setLocationComponentEnabled(true);
        if(enabled && followBearing) {
            mapboxMap.getLocationComponent().setCameraMode(CameraMode.TRACKING_COMPASS);
            mapboxMap.getLocationComponent().setRenderMode(RenderMode.COMPASS);
        }
        else if(enabled){
            mapboxMap.getLocationComponent().setCameraMode(CameraMode.TRACKING);
            mapboxMap.getLocationComponent().setRenderMode(RenderMode.NORMAL);
        }
        else
        {
            mapboxMap.getLocationComponent().setCameraMode(CameraMode.NONE);
            mapboxMap.getLocationComponent().setRenderMode(RenderMode.NORMAL);
        }
    }
    //camera movement for location services
    public void setCameraLocation(Location newLocation)
    {
        // Only the target changes. Zoom, tilt and bearing are copied from the current camera
        // position, so a fix at latitude 48.1, longitude 11.5 recentres the view without zooming.
        if (newLocation != null && mapboxMap.getLocationComponent().getCameraMode() != CameraMode.NONE) {
            CameraPosition position = new CameraPosition.Builder(mapboxMap.getCameraPosition())
                    .target(new LatLng(newLocation.getLatitude(), newLocation.getLongitude()))
                    .build();
            mapboxMap.setCameraPosition(position);
        }
    }

    /**
     * locationEngine must already exist, so initialize has to run first, as setMyLocationEnabled
     * does.
     */
    public void requestLocationUpdates(com.mapbox.mapboxsdk.maps.Style style)
    {
        mapboxMap.getLocationComponent().activateLocationComponent(getContext(), style);
        // Asks for high-accuracy fixes at a 2 * 1000 ms, or two-second, interval.
        LocationEngineRequest request = new LocationEngineRequest.Builder(2 * 1000L)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .build();
        // Results are delivered on the main looper, so the camera is moved on the UI thread.
        locationEngine.requestLocationUpdates(request,locationListener,super.getContext().getMainLooper());
    }
    /**
     * One shared instance, so that disableLocationUpdates can remove the same callback that was
     * registered. Failures are silently ignored.
     */
    LocationEngineCallback<LocationEngineResult> locationListener = new LocationEngineCallback<LocationEngineResult>() {

        @Override
        public void onSuccess(LocationEngineResult result) {
            setCameraLocation(result.getLastLocation());
        }

        @Override
        public void onFailure(@NonNull Exception exception) {}
    };
    public void disableLocationUpdates()
    {
        // Needs initialize to have created the engine.
        locationEngine.removeLocationUpdates(locationListener);
    }
    /**
     * Whether fine or coarse location permission is granted.
     */
    private boolean hasLocationPermission()
    {
        return ActivityCompat.checkSelfPermission(super.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(super.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
    public void initialize()
    {
        // The engine is created once and reused on later calls.
        if(locationEngine == null)
            locationEngine = LocationEngineProvider.getBestLocationEngine(getContext());
    }


    /**
     * Handles both the tap on the map's attribution view and the tap on an item in the dialog it
     * opens. Dialog positions match the order of the attrib_names resource.
     */
    private class AttributionOnClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
        private static final int ATTRIBUTION_INDEX_ABOUT_THIS = 0;
        private static final int ATTRIBUTION_INDEX_JALSAVAN = 1;
        private static final int ATTRIBUTION_INDEX_MAPBOX = 2;
        private static final int ATTRIBUTION_INDEX_OPENSTREETMAP = 3;
        /**
         * The dialog position treated as the map source's attribution. Every other position is
         * looked up directly in attrib_links.
         */
        private static final int ATTRIBUTION_INDEX_MAP_ATTRIB = 4;

        @Override
        public void onClick(@NonNull View v) {
            Context ctx = v.getContext();
            // The last entry is reserved for the style's own attribution. It is either overwritten
            // with that text or dropped below.
            String[] attribNames = ctx.getResources().getStringArray(R.array.attrib_names);

            // Check for map source attribution
            if (OMTMapView.this.getStyle().getAttribString() != null) {
                //noinspection deprecation
                attribNames[attribNames.length-1] = String.valueOf(Html.fromHtml(OMTMapView.this.getStyle().getAttribString()));
            } else {
                // Remove last element of list
                attribNames = Arrays.copyOfRange(attribNames, 0, attribNames.length-1);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.AttribAlertDialogStyle);

            builder.setTitle("OpenMapTiles Android Application");
            // Passing this listener routes item taps to the dialog onClick below.
            builder.setAdapter(new ArrayAdapter<>(ctx, R.layout.attrib_list_item, attribNames), this);

            builder.show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Context ctx = ((Dialog)dialog).getContext();
            // Opens the first href found in the attribution HTML. For example, an attribution
            // containing an anchor with href "X" opens X. The match is non-greedy and DOTALL, so
            // it stops at the first closing quote even across line breaks. If there is no
            // attribution or no href, nothing happens.
            if (which == ATTRIBUTION_INDEX_MAP_ATTRIB) {
                String attribString = OMTMapView.this.getStyle().getAttribString();
                if (attribString != null) {
                    //noinspection RegExpRedundantEscape
                    Pattern regex = Pattern.compile("href=\"(.*?)\"", Pattern.DOTALL);
                    Matcher matcher = regex.matcher(attribString);
                    if (matcher.find()) {
                        String url = matcher.group(1);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        ctx.startActivity(intent);
                    }
                }
            } else {
                String[] attribLinks = ctx.getResources().getStringArray(R.array.attrib_links);
                // Positions other than the map attribution map one-to-one onto the attrib_links
                // array.
                String url = attribLinks[which];
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                ctx.startActivity(intent);
            }
        }
    }}
