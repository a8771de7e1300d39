// Stand-in for the AMap SDK's map controller (the real one drives a native map engine): keeps the
// camera, markers and polygons of one TextureMapView, projects between screen and map with a
// Web-Mercator Projection, fires camera, touch, marker-click, loaded and screenshot callbacks, and
// draws its overlays onto the view.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private static final float MAX_ZOOM = 19f;
    private static final float MIN_ZOOM = 3f;
    private static final int BACKGROUND = 0xFFEDEAE2;
    private static final int GRID = 0xFFD9D5CC;

    private final TextureMapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            view.postInvalidate();
        }
    };
    private volatile CameraPosition camera;
    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapTouchListener mapTouchListener;
    private String customMapStylePath;
    private boolean mapCustomEnable;
    private boolean indoorMapShown;
    private boolean loaded;
    private float downX;
    private float downY;
    private boolean tapCandidate;

    AMap(TextureMapView view, AMapOptions options) {
        this.view = view;
        CameraPosition start = options != null ? options.camera : null;
        camera = clamp(start != null ? start : new CameraPosition(new LatLng(39.908722, 116.397499), 10, 0, 0));
        if (options != null) {
            uiSettings.zoomGesturesEnabled = options.zoomGesturesEnabled;
            uiSettings.scrollGesturesEnabled = options.scrollGesturesEnabled;
            uiSettings.zoomControlsEnabled = options.zoomControlsEnabled;
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** Applied at once, like moveCamera; the listener sees the change and its finish. */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        synchronized (markers) {
            markers.add(marker);
        }
        redraw.run();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        synchronized (polygons) {
            polygons.add(polygon);
        }
        redraw.run();
        return polygon;
    }

    /** Markers whose position lies inside the view. */
    public List<Marker> getMapScreenMarkers() {
        Projection projection = getProjection();
        List<Marker> result = new ArrayList<Marker>();
        for (Marker marker : markerSnapshot()) {
            Point p = projection.toScreenLocation(marker.getPosition());
            if (p.x >= 0 && p.y >= 0 && p.x <= viewWidth() && p.y <= viewHeight()) {
                result.add(marker);
            }
        }
        return result;
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stored and never read by the drawing, so indoor floors never appear, unlike the real
     * map, which shows indoor maps of covered buildings when this is on.
     */
    public void showIndoorMap(boolean enabled) {
        indoorMapShown = enabled;
    }

    /**
     * Only stored. The stub never loads the style file, so the drawing looks the same whatever
     * style is set, unlike the real map, which restyles itself from that file once custom styles
     * are enabled.
     */
    public void setCustomMapStylePath(String path) {
        customMapStylePath = path;
    }

    /**
     * Only stored and changes nothing drawn, unlike the real map, where it switches the custom
     * style on or off.
     */
    public void setMapCustomEnable(boolean enabled) {
        mapCustomEnable = enabled;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    /**
     * Draws the view into a bitmap on the main thread and hands it over with status 1; before the
     * view has a size, with a null bitmap and status 0.
     */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                }
                listener.onMapScreenShot(bitmap);
                listener.onMapScreenShot(bitmap, bitmap != null ? 1 : 0);
            }
        });
    }

    private void apply(CameraUpdate update) {
        CameraPosition old = camera;
        CameraPosition next;
        switch (update.kind) {
            case CameraUpdate.SCROLL_BY:
                double size = Projection.worldSize(old.zoom);
                LatLng target = Projection.fromWorld(
                        Projection.worldX(old.target.longitude, size) + update.x,
                        Projection.worldY(old.target.latitude, size) + update.y, size);
                next = new CameraPosition(target, old.zoom, old.tilt, old.bearing);
                break;
            case CameraUpdate.ZOOM_TO:
                next = new CameraPosition(old.target, update.zoom, old.tilt, old.bearing);
                break;
            default:
                CameraPosition p = update.position;
                next = new CameraPosition(p.target != null ? p.target : old.target, p.zoom, p.tilt, p.bearing);
                break;
        }
        camera = clamp(next);
        redraw.run();
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null) {
            listener.onCameraChange(camera);
            listener.onCameraChangeFinish(camera);
        }
    }

    private static CameraPosition clamp(CameraPosition p) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom));
        float tilt = Math.max(0f, Math.min(60f, p.tilt));
        return zoom == p.zoom && tilt == p.tilt ? p : new CameraPosition(p.target, zoom, tilt, p.bearing);
    }

    private int viewWidth() {
        int w = view.getWidth();
        return w > 0 ? w : metrics().widthPixels;
    }

    private int viewHeight() {
        int h = view.getHeight();
        return h > 0 ? h : metrics().heightPixels;
    }

    private DisplayMetrics metrics() {
        return view.getResources().getDisplayMetrics();
    }

    private List<Marker> markerSnapshot() {
        synchronized (markers) {
            return new ArrayList<Marker>(markers);
        }
    }

    /** Called by the view once it first has a size. */
    void onLoaded() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedListener != null) {
                mapLoadedListener.onMapLoaded();
            }
        }
    }

    /** Called by the view when it is destroyed: overlays and listeners go. */
    void clear() {
        synchronized (markers) {
            markers.clear();
        }
        synchronized (polygons) {
            polygons.clear();
        }
        mapLoadedListener = null;
        markerClickListener = null;
        cameraChangeListener = null;
        mapTouchListener = null;
    }

    /**
     * Touch events of the view: every event goes to the touch listener; a tap (down and up within
     * the touch slop) on a marker's icon goes to the marker click listener.
     */
    boolean onTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        // Nothing here pans or zooms. Drags and pinches never move the camera, whatever the
        // UiSettings gesture flags say, while the real map scrolls and zooms under them when those
        // gestures are enabled.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapCandidate = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    tapCandidate = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapCandidate) {
                    clickAt(event.getX(), event.getY());
                }
                tapCandidate = false;
                break;
            default:
                tapCandidate = false;
                break;
        }
        return true;
    }

    /** Gives the topmost visible marker under the screen point to the marker click listener. */
    boolean clickAt(float x, float y) {
        Projection projection = getProjection();
        List<Marker> all = markerSnapshot();
        for (int i = all.size() - 1; i >= 0; i--) {
            Marker marker = all.get(i);
            if (marker.isVisible() && iconBounds(marker, projection).contains(x, y)) {
                return markerClickListener != null && markerClickListener.onMarkerClick(marker);
            }
        }
        return false;
    }

    private RectF iconBounds(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        float w;
        float h;
        List<BitmapDescriptor> icons = marker.getIcons();
        if (icons != null && !icons.isEmpty()) {
            w = icons.get(0).getWidth();
            h = icons.get(0).getHeight();
        } else {
            w = h = 24 * metrics().density;
        }
        float[] scale = marker.getDrawScale();
        w *= scale[0];
        h *= scale[1];
        float left = p.x - marker.getAnchorU() * w;
        float top = p.y - marker.getAnchorV() * h;
        return new RectF(left, top, left + w, top + h);
    }

    /** Draws a tile grid, the polygons and the visible markers for the current camera. */
    void draw(Canvas canvas) {
        Projection projection = getProjection();
        // A plain background and a line every 256 pixels of the Mercator world stand in for the
        // real map's tiles, roads and labels.
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(GRID);
        double size = Projection.worldSize(camera.zoom);
        double originX = Projection.worldX(camera.target.longitude, size) - viewWidth() / 2.0;
        double originY = Projection.worldY(camera.target.latitude, size) - viewHeight() / 2.0;
        for (double gx = 256 - (originX % 256); gx < viewWidth(); gx += 256) {
            canvas.drawLine((float) gx, 0, (float) gx, viewHeight(), paint);
        }
        for (double gy = 256 - (originY % 256); gy < viewHeight(); gy += 256) {
            canvas.drawLine(0, (float) gy, viewWidth(), (float) gy, paint);
        }
        List<Polygon> shapes;
        synchronized (polygons) {
            shapes = new ArrayList<Polygon>(polygons);
        }
        for (Polygon polygon : shapes) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            addRing(path, polygon.getPoints(), projection);
            for (List<LatLng> hole : polygon.getHoleOutlines()) {
                addRing(path, hole, projection);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markerSnapshot()) {
            if (!marker.isVisible()) {
                continue;
            }
            RectF bounds = iconBounds(marker, projection);
            List<BitmapDescriptor> icons = marker.getIcons();
            // Only the first icon is drawn, so a marker with several icons never cycles through
            // them as it does on the real map.
            Bitmap bitmap = icons != null && !icons.isEmpty() ? icons.get(0).getBitmap() : null;
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, bounds, paint);
            } else if (icons == null || icons.isEmpty()) {
                // A marker without icons gets a plain blue circle 24 dp wide, where the real map
                // shows its default marker pin.
                paint.setColor(Color.rgb(30, 120, 230));
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);
            }
        }
    }

    /**
     * Adds a ring clipped to the view plus a margin (each edge of that box in turn), so that far
     * away vertices do not reach the canvas; the even-odd fill inside the box stays the same.
     */
    private void addRing(Path path, List<LatLng> ring, Projection projection) {
        double margin = 1000;
        List<double[]> points = new ArrayList<double[]>();
        for (LatLng latLng : ring) {
            points.add(projection.toScreen(latLng));
        }
        double[][] edges = {{0, -margin, -1}, {0, viewWidth() + margin, 1}, {1, -margin, -1}, {1, viewHeight() + margin, 1}};
        for (double[] edge : edges) {
            int axis = (int) edge[0];
            List<double[]> kept = new ArrayList<double[]>();
            for (int i = 0; i < points.size(); i++) {
                double[] a = points.get(i);
                double[] b = points.get((i + 1) % points.size());
                boolean aIn = (a[axis] - edge[1]) * edge[2] <= 0;
                boolean bIn = (b[axis] - edge[1]) * edge[2] <= 0;
                if (aIn) {
                    kept.add(a);
                }
                if (aIn != bIn) {
                    double t = (edge[1] - a[axis]) / (b[axis] - a[axis]);
                    kept.add(new double[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])});
                }
            }
            points = kept;
        }
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo((float) points.get(i)[0], (float) points.get(i)[1]);
            } else {
                path.lineTo((float) points.get(i)[0], (float) points.get(i)[1]);
            }
        }
        if (!points.isEmpty()) {
            path.close();
        }
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }
}
