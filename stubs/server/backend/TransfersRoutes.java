/*
 * Stand-in for the transfer and provider calls of the event app's back end: the terminals with
 * arrivals or departures, the vehicles of a terminal with their passengers and the vehicle types,
 * the staff's edits (vehicle, new vehicle, passenger data, passenger status, moving a passenger);
 * the event's providers, one provider's detail, the user's comment on a provider, and the providers
 * map page (providersmapurl/<registration token>). Data: stubs/data/transfers.json.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class TransfersRoutes {

    private static final String[] VEHICLE = {"type", "terminal", "airport", "dateAt", "hour", "observations"};
    private static final String[] PASSENGER = {"airport", "id", "name", "idProposal", "terminal", "flight", "date", "hour",
            "status", "origin", "statusTime", "type"};

    private TransfersRoutes() {
    }

    public static void register(Map<String, Backend.Route> routes) {
        routes.put("gettransferinfourl", TransfersRoutes::terminals);
        routes.put("gettransferallurl", TransfersRoutes::vehicles);
        routes.put("updatevehicleurl", TransfersRoutes::updateVehicle);
        routes.put("newvehicleurl", TransfersRoutes::newVehicle);
        routes.put("editpassengerurl", TransfersRoutes::editPassenger);
        routes.put("updatepassengerstatsurl", TransfersRoutes::passengerStatus);
        routes.put("updatevehicledataurl", TransfersRoutes::movePassenger);
        routes.put("getprovidersurl", TransfersRoutes::providers);
        routes.put("getproviderdetailurl", TransfersRoutes::provider);
        routes.put("sendcommenturl", TransfersRoutes::comment);
        routes.put("providersmapurl", TransfersRoutes::mapPage);
    }

    // ---- transfers ----

    /** Role 4 sees the transfers but may not change them. */
    private static void readOnly(JSONObject user) {
        if (user.optInt("role") == 4) {
            throw new Data.Forbidden("Transfers are read-only for this user");
        }
    }

    /** The event's vehicle with that id, or null. */
    private static JSONObject vehicle(int eid, String id) {
        JSONObject vehicle = Data.find("vehicles", "id", id);
        return vehicle != null && vehicle.optInt("eid") == eid ? vehicle : null;
    }

    /** A passenger of one of the event's vehicles, or null. */
    private static JSONObject passenger(int eid, String id) {
        JSONObject passenger = Data.find("passengers", "id", id);
        return passenger != null && vehicle(eid, passenger.optString("vid")) != null ? passenger : null;
    }

    /** True when the event has a vehicle going that way (arrivals or departures) at that terminal. */
    private static boolean served(int eid, String current, String terminal) {
        JSONArray vehicles = Data.where("vehicles", "eid", eid);
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject v = vehicles.optJSONObject(i);
            if (v.optString("type").equals(current) && (terminal == null || v.optString("terminal").equals(terminal))) {
                return true;
            }
        }
        return false;
    }

    /** The event's terminals that have vehicles of the direction in header "current". */
    private static Reply terminals(Request request) throws Exception {
        Data.user(request);
        int eid = Data.event(request).getInt("id");
        JSONArray rows = Data.where("terminals", "eid", eid);
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (served(eid, request.param("current"), row.getString("terminal"))) {
                data.put(new JSONObject().put("destination", row.getString("destination"))
                        .put("terminal", row.getString("terminal")).put("type", row.getString("type")));
            }
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    private static JSONObject vehicleItem(JSONObject v) throws Exception {
        JSONObject item = new JSONObject().put("idvehicle", v.getInt("id"))
                .put("vehicleType", String.valueOf(v.getInt("vehicleType")));
        for (String key : VEHICLE) {
            item.put(key, v.getString(key));
        }
        if (v.has("phone")) {
            item.put("phone", v.getString("phone"));
        }
        JSONArray passengers = new JSONArray();
        JSONArray rows = Data.where("passengers", "vid", v.getInt("id"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject p = new JSONObject();
            for (String key : PASSENGER) {
                p.put(key, rows.getJSONObject(i).get(key));
            }
            passengers.put(p);
        }
        return item.put("passengers", passengers);
    }

    /** The vehicles of one direction at a terminal (ALTTODO: all terminals), with the vehicle types. */
    private static Reply vehicles(Request request) throws Exception {
        Data.user(request);
        int eid = Data.event(request).getInt("id");
        String terminal = request.param("terminal");
        JSONArray rows = Data.where("vehicles", "eid", eid);
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject v = rows.getJSONObject(i);
            if (v.getString("type").equals(request.param("current"))
                    && ("ALTTODO".equalsIgnoreCase(terminal) || v.getString("terminal").equals(terminal))) {
                data.put(vehicleItem(v));
            }
        }
        JSONArray types = new JSONArray();
        JSONArray typeRows = Data.table("vehicletypes");
        for (int i = 0; i < typeRows.length(); i++) {
            JSONObject t = typeRows.getJSONObject(i);
            types.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name")).put("maxpax", t.getInt("maxpax")));
        }
        return Reply.json(new JSONObject().put("data", data).put("typevehicle", types));
    }

    /** Form tvid, hora, date, type (vehicle type id), observations. */
    private static Reply updateVehicle(Request request) throws Exception {
        JSONObject user = Data.user(request);
        int eid = Data.event(request).getInt("id");
        JSONObject v = vehicle(eid, request.param("tvid"));
        if (v == null) {
            return Reply.error(404, "No vehicle " + request.param("tvid"));
        }
        if (Data.find("vehicletypes", "id", request.intParam("type")) == null) {
            return Reply.error(400, "No vehicle type " + request.param("type"));
        }
        JSONObject posted = new JSONObject().put("hour", request.param("hora")).put("dateAt", request.param("date"))
                .put("vehicleType", request.intParam("type")).put("observations", request.param("observations"));
        // the app may post a vehicle unchanged when it draws its type spinner (for role 4 too): only a change is refused
        for (java.util.Iterator<String> keys = posted.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!String.valueOf(v.get(key)).equals(String.valueOf(posted.get(key)))) {
                readOnly(user);
                v.put(key, posted.get(key));
            }
        }
        return Reply.json(vehicleItem(v));
    }

    /** Form id (passenger), keyid (its idProposal), vtype, type (arrivals or departures): a vehicle of its own. */
    private static Reply newVehicle(Request request) throws Exception {
        JSONObject user = Data.user(request);
        int eid = Data.event(request).getInt("id");
        readOnly(user);
        JSONObject p = passenger(eid, request.param("id"));
        if (p == null || !p.getString("idProposal").equals(request.param("keyid"))) {
            return Reply.error(404, "No passenger " + request.param("id") + " with key " + request.param("keyid"));
        }
        if (Data.find("vehicletypes", "id", request.intParam("vtype")) == null) {
            return Reply.error(400, "No vehicle type " + request.param("vtype"));
        }
        JSONObject old = vehicle(eid, p.getString("vid"));
        JSONObject v = new JSONObject().put("id", Data.nextId("vehicles")).put("eid", eid).put("type", request.param("type"))
                .put("terminal", old.getString("terminal")).put("airport", old.getString("airport"))
                .put("vehicleType", request.intParam("vtype")).put("dateAt", old.getString("dateAt"))
                .put("hour", old.getString("hour")).put("observations", "");
        Data.table("vehicles").put(v);
        p.put("vid", v.getInt("id"));
        return Reply.json(vehicleItem(v));
    }

    /** Form id, airport, terminal, flight, date (dd/MM/yyyy), hour. */
    private static Reply editPassenger(Request request) throws Exception {
        JSONObject user = Data.user(request);
        int eid = Data.event(request).getInt("id");
        readOnly(user);
        JSONObject p = passenger(eid, request.param("id"));
        if (p == null) {
            return Reply.error(404, "No passenger " + request.param("id"));
        }
        for (String key : new String[]{"airport", "terminal", "flight", "date", "hour"}) {
            p.put(key, request.param(key));
        }
        return Reply.json(p);
    }

    /** Form id, status (0 pending, 1 on the way, 2 cancelled); the time of a change is kept. */
    private static Reply passengerStatus(Request request) throws Exception {
        JSONObject user = Data.user(request);
        int eid = Data.event(request).getInt("id");
        JSONObject p = passenger(eid, request.param("id"));
        if (p == null) {
            return Reply.error(404, "No passenger " + request.param("id"));
        }
        int status = request.intParam("status");
        if (status < 0 || status > 2) {
            return Reply.error(400, "No status " + status);
        }
        // the app posts the unchanged status again whenever it redraws a row (for role 4 too): only a
        // change is refused to role 4 or gets a new time
        if (status != p.getInt("status")) {
            readOnly(user);
            p.put("status", status).put("statusTime", new SimpleDateFormat("HH:mm", Locale.US).format(new Date()));
        }
        return Reply.json(p);
    }

    /** Form id (passenger), otvid (the vehicle it is in), dtvid (the vehicle it goes to). */
    private static Reply movePassenger(Request request) throws Exception {
        JSONObject user = Data.user(request);
        int eid = Data.event(request).getInt("id");
        readOnly(user);
        JSONObject p = passenger(eid, request.param("id"));
        if (p == null || !p.getString("vid").equals(request.param("otvid"))) {
            return Reply.error(404, "No passenger " + request.param("id") + " in vehicle " + request.param("otvid"));
        }
        if (vehicle(eid, request.param("dtvid")) == null) {
            return Reply.error(404, "No vehicle " + request.param("dtvid"));
        }
        p.put("vid", request.intParam("dtvid"));
        return Reply.json(p);
    }

    // ---- providers ----

    private static JSONObject provider(int eid, String sid) {
        JSONObject provider = Data.find("providers", "id", sid);
        return provider != null && provider.optInt("eid") == eid ? provider : null;
    }

    /** The user's comment on a provider row, or null. */
    private static JSONObject comment(JSONObject user, int sid) {
        JSONArray comments = Data.where("providercomments", "sid", sid);
        for (int i = 0; i < comments.length(); i++) {
            if (comments.optJSONObject(i).optInt("uid") == user.optInt("uid")) {
                return comments.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject providerItem(JSONObject row, JSONObject user, String... keys) throws Exception {
        JSONObject item = new JSONObject().put("id", row.getInt("id")).put("logo", Data.url(row.getString("logo")));
        for (String key : keys) {
            item.put(key, row.getString(key));
        }
        JSONObject comment = comment(user, row.getInt("id"));
        return item.put("comment", comment == null ? "" : comment.getString("comment"));
    }

    private static Reply providers(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONArray rows = Data.where("providers", "eid", Data.event(request).getInt("id"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            data.put(providerItem(rows.getJSONObject(i), user, "title", "stall", "zone"));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /** Form sid, eid. */
    private static Reply provider(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject row = provider(Data.event(request).getInt("id"), request.param("sid"));
        if (row == null) {
            return Reply.error(404, "No provider " + request.param("sid"));
        }
        return Reply.json(new JSONObject().put("data", providerItem(row, user, "title", "stall", "zone", "contactPerson",
                "telephone", "email", "description", "address")));
    }

    /** Form sid, comment, eid: the user's own note on the provider (a new one replaces it). */
    private static Reply comment(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject row = provider(Data.event(request).getInt("id"), request.param("sid"));
        if (row == null) {
            return Reply.error(404, "No provider " + request.param("sid"));
        }
        JSONObject comment = comment(user, row.getInt("id"));
        if (comment == null) {
            comment = new JSONObject().put("sid", row.getInt("id")).put("uid", user.getInt("uid"));
            Data.table("providercomments").put(comment);
        }
        return Reply.json(comment.put("comment", request.param("comment")));
    }

    /**
     * providersmapurl/TOKEN: the stalls of the event with that registration token, by zone. Each
     * provider links to the fragment "#ID-Title_with_underscores", which the app's map screen reads
     * to open that provider's detail.
     */
    private static Reply mapPage(Request request) throws Exception {
        JSONObject event = Data.find("events", "registerToken", request.rest);
        if (event == null) {
            return Reply.error(404, "No event " + request.rest);
        }
        JSONArray rows = Data.where("providers", "eid", event.getInt("id"));
        StringBuilder page = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(event.getString("name")).append("</title></head><body><h1>").append(event.getString("name"))
                .append("</h1>");
        String zone = null;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (!row.getString("zone").equals(zone)) {
                zone = row.getString("zone");
                page.append("<h2>").append(zone).append("</h2>");
            }
            page.append("<p>").append(row.getString("stall")).append(" <a href=\"#").append(row.getInt("id")).append('-')
                    .append(row.getString("title").replaceAll("[\\s-]", "_")).append("\">").append(row.getString("title"))
                    .append("</a></p>");
        }
        return Reply.html(page.append("</body></html>").toString());
    }
}
