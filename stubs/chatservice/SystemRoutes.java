// Stand-in backend (see ChatServer): device reports, update info, position reports and map areas.
package chatservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SystemRoutes {
    /** How long after a position report the app is asked for the next one. */
    static final long REPORT_INTERVAL_MILLIS = 3 * 60 * 1000;
    /** Area types of api/configRegion/getList: where rooms may be created, and where they may not. */
    static final int AREA_OPEN = 0;
    static final int AREA_PROHIBITED = 1;

    /** The newest release: version code, name, whether it must be installed, what it brings. */
    private static int latestNo;
    private static String latestName;
    private static boolean latestForced;
    private static String latestDescribe;
    /** Device id -> its last report (userId, aliceId, devInfo, version, time). */
    static final Map<String, Map<String, Object>> DEVICES = new HashMap<>();
    /** User id -> last reported position {lat, lng, time}. */
    private static final Map<Long, double[]> POSITIONS = new HashMap<>();
    /** Areas by type, each an outline of {lat, lng} points, and the stamp of their last change. */
    private static final Map<Integer, List<double[][]>> AREAS = new HashMap<>();
    private static long areaStamp;

    static {
        ChatServer.onReset(SystemRoutes::defaults);
        defaults();
    }

    private SystemRoutes() {
    }

    /** The state a fresh server has: the app's own version as the newest, the launch areas. */
    private static void defaults() {
        latestNo = com.zalnorio.BuildConfig.VERSION_CODE;
        latestName = com.zalnorio.BuildConfig.VERSION_NAME;
        latestForced = false;
        latestDescribe = "";
        DEVICES.clear();
        POSITIONS.clear();
        AREAS.clear();
        // Open: central Beijing. Prohibited inside it: Zhongnanhai.
        addArea(AREA_OPEN, 39.96, 116.33, 39.86, 116.46);
        addArea(AREA_PROHIBITED, 39.918, 116.376, 39.907, 116.388);
    }

    /** Publishes a newer release; the next device report is answered with it. */
    public static void setLatestVersion(int versionNo, String versionName, boolean forced, String describe) {
        synchronized (ChatServer.class) {
            latestNo = versionNo;
            latestName = versionName;
            latestForced = forced;
            latestDescribe = describe;
        }
    }

    /** Adds a rectangular area (north-west and south-east corners) and renews the area stamp. */
    static void addArea(int type, double north, double west, double south, double east) {
        synchronized (ChatServer.class) {
            double[][] outline = {{north, west}, {north, east}, {south, east}, {south, west}};
            AREAS.computeIfAbsent(type, t -> new ArrayList<>()).add(outline);
            areaStamp = Math.max(System.currentTimeMillis(), areaStamp + 1);
        }
    }

    /** Users whose last reported position lies within the given distance of a point. */
    static List<Accounts.User> usersNear(double lat, double lng, double meters) {
        List<Accounts.User> near = new ArrayList<>();
        for (Map.Entry<Long, double[]> e : POSITIONS.entrySet()) {
            Accounts.User user = Accounts.byId(e.getKey());
            if (user != null && distance(lat, lng, e.getValue()[0], e.getValue()[1]) <= meters) near.add(user);
        }
        return near;
    }

    static void register() {
        ChatServer.route("api/buriedPoint/ota/upload", call -> {
            Map<String, Object> report = new LinkedHashMap<>();
            for (String field : new String[]{"userId", "aliceId", "devInfo", "version"}) {
                report.put(field, call.param(field));
            }
            report.put("time", System.currentTimeMillis());
            DEVICES.put(String.valueOf(call.param("devId")), report);
            Map<String, Object> latest = new LinkedHashMap<>();
            latest.put("versionNo", latestNo);
            latest.put("forceUpdate", latestForced ? 1 : 0);
            latest.put("versionDescribe", latestDescribe);
            latest.put("downloadUrl", ChatServer.baseUrl() + "download/apk/" + latestName);
            return latest;
        });
        ChatServer.route("api/user/reportCurrentPosition", call -> {
            Accounts.User me = call.user();
            double lat = call.doubleParam("lat");
            double lng = call.doubleParam("lng");
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new ChatServer.ApiError(524, "bad position");
            long now = System.currentTimeMillis();
            POSITIONS.put(me.userId, new double[]{lat, lng, now});
            Map<String, Object> next = new LinkedHashMap<>();
            next.put("nextReportTime", now + REPORT_INTERVAL_MILLIS);
            return next;
        });
        ChatServer.route("api/configRegion/getList", call -> {
            int type = (int) call.longParam("getType");
            if (type != AREA_OPEN && type != AREA_PROHIBITED) throw new ChatServer.ApiError(524, "bad getType");
            // Always the whole list of the type: the app replaces its copy with each answer.
            List<Object> list = new ArrayList<>();
            int id = 0;
            for (double[][] outline : AREAS.getOrDefault(type, new ArrayList<>())) {
                List<Object> points = new ArrayList<>();
                for (double[] p : outline) {
                    Map<String, Object> point = new LinkedHashMap<>();
                    point.put("pointLat", p[0]);
                    point.put("pointLng", p[1]);
                    points.add(point);
                }
                Map<String, Object> area = new LinkedHashMap<>();
                area.put("id", type * 1000 + ++id);
                area.put("points", points);
                list.add(area);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            // A text: the app keeps it as one, and a number would come back to it as a double.
            data.put("lastStamp", String.valueOf(areaStamp));
            data.put("list", list);
            return data;
        });
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, a)));
    }
}
