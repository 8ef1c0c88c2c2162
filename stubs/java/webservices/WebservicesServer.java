/*
 * Stand-in for the webservices server that Util calls, which no machine here reaches: a small
 * HTTP server on a loopback port that answers each path from a JSON data file and the query, in
 * the one-line shapes the app parses. It keeps the registration ids it is sent, in memory.
 */
package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebservicesServer {
    private static final String ROOT = "/webservices/";
    private final JSONObject data;
    private final Map<String, String> registrationIds = new ConcurrentHashMap<>();
    /** The paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public WebservicesServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    /** Starts on a free loopback port and returns the base address that Util takes. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ROOT, this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
    }

    /** The id last sent for the user to the given path, such as "users/setAndroidRegId". */
    public String registrationId(String path, int usrId) {
        return registrationIds.get(path + ":" + usrId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        requests.add(path);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String reply;
        int code = 200;
        try {
            reply = reply(path, query);
        } catch (Exception e) {
            reply = null;
        }
        if (reply == null) {
            code = 404;
            reply = "{\"status\":\"ERROR\"}";
        }
        byte[] body = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String reply(String path, Map<String, String> query) throws JSONException {
        switch (path) {
            case "users/authenticateAndroidUser": {
                for (JSONObject user : list("users")) {
                    if (user.getString("usrName").equals(query.get("usrName"))
                            && user.getString("pwd").equals(query.get("pwd"))) {
                        return new JSONObject().put("status", "SUCCESS").put("usrId", user.getInt("usrId"))
                                .put("orgId", user.getInt("orgId")).put("depId", user.getInt("depId"))
                                .put("usrType", user.getInt("usrType")).toString();
                    }
                }
                return failure("Invalid user name or password").toString();
            }
            case "vehicleTracker/validateToken": {
                JSONObject token = find("tokens", "token", query.get("token"));
                return token == null ? failure("Invalid token").toString()
                        : new JSONObject().put("status", "SUCCESS").put("usrId", token.getInt("usrId")).toString();
            }
            case "vehicleTracker/vehicleDataByToken": {
                JSONObject token = find("tokens", "token", query.get("token"));
                if (token == null) {
                    return statusAndData("failure", "Invalid token");
                }
                JSONObject vehicle = find("vehicles", "vehId", token.getInt("vehId"));
                return statusAndData("SUCCESS", new JSONArray().put(live(vehicle)));
            }
            case "gpstransactionLive/getAllData": {
                int orgId = Integer.parseInt(query.get("orgId"));
                JSONArray rows = new JSONArray();
                for (JSONObject vehicle : vehicles(orgId, Integer.parseInt(query.get("depId")))) {
                    rows.put(live(vehicle));
                }
                String status = find("organisations", "orgId", orgId) == null ? "DATA_NOT_FOUND" : "SUCCESS";
                return new JSONObject().put("status", status).put("data", rows).toString();
            }
            case "organization/isBlocked": {
                JSONObject org = find("organisations", "orgId", Integer.parseInt(query.get("org")));
                String status = org == null ? "DATA_NOT_FOUND" : org.optBoolean("blocked") ? "BLOCKED" : "-";
                return new JSONObject().put("status", status).toString();
            }
            case "users/setAndroidRegId":
            case "users/seteTechSchoolBusFcmAndroidId":
                registrationIds.put(path + ":" + query.get("usr"), query.get("androidId"));
                return new JSONObject().put("status", "SUCCESS").toString();
            case "vehicle/getLatestLocation": {
                JSONObject vehicle = find("vehicles", "vehNumber", query.get("veh"));
                return vehicle == null ? failure("Vehicle not found").toString()
                        : new JSONObject().put("status", "SUCCESS").put("data", live(vehicle)).toString();
            }
            case "gpsTransactionHistory/getTodaysViolations": {
                String today = format(0).substring(0, 10);
                JSONArray rows = new JSONArray();
                for (JSONObject vehicle : vehicles(Integer.parseInt(query.get("orgId")), Integer.parseInt(query.get("depId")))) {
                    for (JSONObject violation : list("violations")) {
                        String timestamp = format(violation.getInt("ageMinutes"));
                        if (violation.getInt("vehId") == vehicle.getInt("vehId") && timestamp.startsWith(today)) {
                            rows.put(new JSONObject().put("violations", violation.getString("violation"))
                                    .put("timestamp", timestamp).put("address", violation.getString("address"))
                                    .put("vehNumber", vehicle.getString("vehNumber")));
                        }
                    }
                }
                return rows.length() == 0 ? statusAndData("failure", "No violations today")
                        : statusAndData("SUCCESS", rows);
            }
            case "vehicleAis140Details/getVehAis140Details": {
                JSONObject vehicle = find("vehicles", "vehId", Integer.parseInt(query.get("vehId")));
                if (vehicle == null || !vehicle.has("ais140")) {
                    return statusAndData("failure", "No AIS140 details for this vehicle");
                }
                JSONObject details = new JSONObject(vehicle.getJSONObject("ais140").toString())
                        .put("vehNumber", vehicle.getString("vehNumber"));
                return statusAndData("SUCCESS", new JSONArray().put(details));
            }
            default:
                return null;
        }
    }

    private List<JSONObject> list(String name) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private JSONObject find(String name, String key, Object value) throws JSONException {
        for (JSONObject item : list(name)) {
            if (String.valueOf(item.opt(key)).equals(String.valueOf(value))) {
                return item;
            }
        }
        return null;
    }

    /** The organisation's vehicles; department 0 means all of them. */
    private List<JSONObject> vehicles(int orgId, int depId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject vehicle : list("vehicles")) {
            if (vehicle.getInt("orgId") == orgId && (depId == 0 || vehicle.getInt("depId") == depId)) {
                found.add(vehicle);
            }
        }
        return found;
    }

    private static JSONObject live(JSONObject vehicle) throws JSONException {
        JSONObject row = new JSONObject().put("Lat", vehicle.get("lat")).put("Lng", vehicle.get("lng"))
                .put("Timestamp", vehicle.has("timestamp") ? vehicle.get("timestamp") : format(vehicle.getInt("ageMinutes")))
                .put("VehNumber", vehicle.get("vehNumber"))
                .put("Speed", vehicle.get("speed")).put("Location", vehicle.get("location"))
                .put("Stoppage", vehicle.get("stoppage")).put("Status", vehicle.get("status"));
        if (vehicle.has("acTime")) {
            row.put("AcTime", vehicle.get("acTime"));
        }
        if (vehicle.has("violations")) {
            row.put("Violations", vehicle.get("violations"));
        }
        return row;
    }

    private static String format(int ageMinutes) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - ageMinutes * 60000L));
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("status", "failure").put("message", message);
    }

    private static String statusAndData(String status, Object data) throws JSONException {
        return new JSONArray().put(new JSONObject().put("status", status)).put(new JSONObject().put("data", data)).toString();
    }
}
