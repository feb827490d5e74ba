/*
 * Holds a map style as a JSON document, so that an offline tile file can be spliced in before the
 * JSON is handed to the map view. The constructor fills the tile server placeholder and pulls out
 * the sources object and the layers array. setOverlay reads an MBTiles file's metadata for bounds,
 * format and attribution. For raster formats it appends a raster source and a top layer. For other
 * formats it points the main vector source at the file. getStyleJson serializes the modified
 * document. JSON errors are logged and reported to Crashlytics instead of thrown, leaving fields
 * unset.
 */
package com.jalsavan.osm2vectortiles;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an OpenMapTiles style.
 */
public class Style {
    private String attribString;

    public String getAttribString() {
        return attribString;
    }

    public static Style createFromAsset(Context c, String asset) {

        // The asset is read through FileUtils and parsed by the constructor.
        return new Style(c,FileUtils.readAssetFile(c, asset));
    }

    private JSONObject style;
    private JSONObject sources;
    private JSONArray layers;
    private LatLngBounds overlayBounds;
    private Context context;

    public Style(Context context, String json) {
        this.context = context;
        // A null input becomes empty text. Parsing that fails, is reported, and leaves style,
        // sources and layers null.
        if (json == null) json = "";
        // Every occurrence of the placeholder is replaced with the tile server URL from the build
        // config before parsing.
        json = json.replace("$$URL$$", BuildConfig.TILESERVER_URL);
        try {
            style = new JSONObject(json);
            sources = style.getJSONObject("sources");
            layers = style.getJSONArray("layers");
            overlayBounds = null;
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Key of the vector source whose URL setOverlay replaces for non-raster tile files.
     */
    private static final String MAIN_SOURCE = "openmaptiles";

    public String getStyleJson() {
        // Includes any sources and layers added by setOverlay, because those edits change the same
        // JSON objects.
        return style.toString();
    }

    public LatLngBounds getOverlayBounds() {
        return overlayBounds;
    }

    public void setOverlay(File file) {
        // Opened read-only. Only the metadata table is read.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);

        Cursor metadata = db.query("metadata", new String[]{"name", "value"}, null, null, null, null,null);
        String format = "png"; // default value
        // An empty metadata table leaves the defaults.
        if (metadata.moveToFirst()) do {
            String name = metadata.getString(0);

            if (name.equals("bounds")) {
                // Bounds are read as longitude, latitude pairs for two corners. For example,
                // "-10,40,5,50" gives corners at latitude 40, longitude -10 and latitude 50,
                // longitude 5.
                String[] bounds = metadata.getString(1).split(",");
                overlayBounds = new LatLngBounds.Builder()
                        .include(new LatLng(Double.parseDouble(bounds[1]), Double.parseDouble(bounds[0])))
                        .include(new LatLng(Double.parseDouble(bounds[3]), Double.parseDouble(bounds[2])))
                        .build();
            }

            if (name.equals("format")) {
                format = metadata.getString(1);
            }

            if (name.equals("attribution")) {
                attribString = metadata.getString(1);
            }
        } while (metadata.moveToNext());
        metadata.close();
        db.close();

        // Raster tiles are added as an extra source and layer. The layer is appended at the end of
        // the layer list, so it draws above every existing layer.
        if (format.equals("png") || format.equals("jpg")) {
            try {
                JSONObject imageSource = new JSONObject();
                // The new objects are linked in before they are filled. Because the same instances
                // are referenced, later puts still reach the style.
                if (sources != null) sources.put(Consts.OVERLAY_SOURCE_NAME, imageSource);
                JSONObject imageLayer = new JSONObject();
                if (layers != null) layers.put(imageLayer);

                imageLayer.put("id", Consts.OVERLAY_LAYER_NAME);
                imageLayer.put("source", Consts.OVERLAY_SOURCE_NAME);
                imageLayer.put("type", "raster");

                imageSource.put("url", Consts.SCHEME_MBTILES + file.getAbsolutePath());
                imageSource.put("type", "raster");
                imageSource.put("tileSize", 256);
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            try {
                // Other formats are treated as vector tiles and replace the main source's URL. If
                // the style has no source under that key, a JSONException is thrown, caught and
                // reported.
                sources.getJSONObject(MAIN_SOURCE).put("url", Consts.SCHEME_MBTILES + file.getAbsolutePath());
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Rewrites every source whose URL uses the MBTiles scheme to point at the path returned by
     * FileUtils.copyFile for that file. A source without a url field throws, which ends the loop
     * and leaves the remaining sources unchanged.
     */
    private void processSources() {
        try {
            Iterator<String> keys = sources.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject source = sources.getJSONObject(key);
                String url = source.getString("url");
                if (url.startsWith(Consts.SCHEME_MBTILES)) {
                    String file = url.substring(Consts.SCHEME_MBTILES.length());
                    source.put("url", Consts.SCHEME_MBTILES + FileUtils.copyFile(context, file));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
