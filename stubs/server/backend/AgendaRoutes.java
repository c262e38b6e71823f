/*
 * Stand-in for the agenda calls of the event app's back end: the event's sessions (days around
 * today), a user's star rating of a session and a question to its speaker, the state of answered
 * game questions, virtual rooms, presentations and videos; plus the room pages and the video files
 * that the replies link to on this server. Data: stubs/data/agenda.json.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AgendaRoutes {

    /** The first bytes of an MP4 file (its ftyp box): enough for a player to be handed a video. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '2'};

    private AgendaRoutes() {
    }

    public static void register(Map<String, Backend.Route> routes) {
        routes.put("obteneragenda", AgendaRoutes::agenda);
        routes.put("sendratingurl", AgendaRoutes::rating);
        routes.put("sendquestionurl", AgendaRoutes::question);
        routes.put("changequestionstate", AgendaRoutes::questionState);
        routes.put("getsalasvirtuales", AgendaRoutes::salas);
        routes.put("sala", AgendaRoutes::salaPage);
        routes.put("getpresentationsurl", AgendaRoutes::presentations);
        routes.put("getvideos", AgendaRoutes::videos);
        routes.put("video", AgendaRoutes::video);
    }

    /** Today plus the row's "day" offset, in the given pattern (the app's agenda days are dd/MM/yyyy). */
    private static String day(JSONObject row, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, row.optInt("day"));
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    /** The server's timestamp (yyyy-MM-dd HH:mm:ss.SSSSSS) of a row's time, given as HH:mm or whole with its fraction. */
    private static JSONObject time(JSONObject row, String hour) throws Exception {
        return new JSONObject().put("date", day(row, "yyyy-MM-dd") + " " + (hour.length() > 5 ? hour : hour + ":00.000000"))
                .put("timezone_type", 3).put("timezone", "Europe/Madrid");
    }

    /** The event's sessions in day and start order, each with its speaker, place and the user's rating. */
    private static Reply agenda(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject event = Data.event(request);
        JSONArray rows = Data.where("agenda", "eid", event.getInt("id"));
        List<JSONObject> sessions = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            sessions.add(rows.getJSONObject(i));
        }
        sessions.sort(Comparator.comparingInt((JSONObject row) -> row.optInt("day")).thenComparing(row -> row.optString("start")));
        JSONArray data = new JSONArray();
        JSONArray dates = new JSONArray();
        for (JSONObject row : sessions) {
            String date = day(row, "dd/MM/yyyy");
            if (dates.length() == 0 || !dates.getString(dates.length() - 1).equals(date)) {
                dates.put(date);
            }
            JSONObject speaker = Data.find("speakers", "id", row.getInt("speaker"));
            JSONObject place = Data.find("locations", "id", row.getInt("locationId"));
            JSONObject rating = rating(row.getInt("id"), user.getInt("uid"));
            JSONObject item = new JSONObject();
            for (String key : new String[]{"id", "eid", "language", "title", "description", "location", "buttonname",
                    "buttonurl", "askView", "starsView"}) {
                item.put(key, row.get(key));
            }
            item.put("date", date).put("start", time(row, row.getString("start"))).put("end", time(row, row.getString("end")))
                    .put("speakersId", speaker == null ? "0" : String.valueOf(speaker.getInt("id")))
                    .put("speakersName", speaker == null ? "null" : speaker.getString("name"))
                    .put("speakersLastName", speaker == null ? "null" : speaker.getString("lastname"))
                    .put("speakersCompany", speaker == null ? "null" : speaker.getString("company"))
                    .put("speakersImage", speaker == null ? "null" : Data.url(speaker.getString("image")))
                    .put("rating", rating == null ? "null" : String.valueOf(rating.getInt("rate")))
                    .put("comments", "null")
                    .put("locationName", place == null ? "null" : place.getString("name"))
                    .put("locationId", place == null ? "null" : String.valueOf(place.getInt("id")))
                    .put("locationImage", place == null ? "null" : Data.url(place.getString("image")));
            data.put(item);
        }
        JSONObject settings = Data.find("agendasettings", "eid", event.getInt("id"));
        return Reply.json(new JSONObject().put("data", data).put("dates", dates).put("evento", event.getString("name"))
                .put("questions", settings != null && settings.getBoolean("questions")));
    }

    private static JSONObject rating(int aid, int uid) {
        JSONArray ratings = Data.where("agendaratings", "aid", aid);
        for (int i = 0; i < ratings.length(); i++) {
            if (ratings.optJSONObject(i).optInt("uid") == uid) {
                return ratings.optJSONObject(i);
            }
        }
        return null;
    }

    /** The user's stars for a session (one rating per user and session; a new one replaces it). */
    private static Reply rating(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject session = Data.find("agenda", "id", request.intParam("aid"));
        if (session == null) {
            return Reply.error(404, "No session " + request.param("aid"));
        }
        JSONObject rating = rating(session.getInt("id"), user.getInt("uid"));
        if (rating == null) {
            rating = new JSONObject().put("aid", session.getInt("id")).put("uid", user.getInt("uid"));
            Data.table("agendaratings").put(rating);
        }
        return Reply.json(rating.put("rate", request.intParam("rate")));
    }

    /** A question for the session's speaker, kept for the speaker. */
    private static Reply question(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject session = Data.find("agenda", "id", request.intParam("aid"));
        if (session == null) {
            return Reply.error(404, "No session " + request.param("aid"));
        }
        JSONObject row = new JSONObject().put("id", Data.nextId("agendaquestions")).put("aid", session.getInt("id"))
                .put("uid", user.getInt("uid")).put("speaker", session.getInt("speaker"))
                .put("question", request.param("question")).put("time", System.currentTimeMillis());
        Data.table("agendaquestions").put(row);
        return Reply.json(row);
    }

    /** Switches an answered game question on or off (the app does not say which): its "active" flips. */
    private static Reply questionState(Request request) throws Exception {
        Data.user(request);
        JSONObject event = Data.event(request);
        JSONObject answer = Data.find("activityanswers", "id", request.intParam("aid"));
        if (answer == null || answer.getInt("eid") != event.getInt("id")) {
            return Reply.error(404, "no answered question " + request.param("aid"));
        }
        answer.put("active", !answer.optBoolean("active", true));
        return Reply.json(new JSONObject().put("aid", answer.getInt("id")).put("active", answer.getBoolean("active")));
    }

    private static Reply salas(Request request) throws Exception {
        Data.user(request);
        JSONArray rows = Data.where("salas", "eid", Data.event(request).getInt("id"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            data.put(new JSONObject().put("title", row.getString("title"))
                    .put("dateAt", day(row, "yyyy-MM-dd") + " " + row.getString("time"))
                    .put("pass", row.getString("pass")).put("url", Data.url("sala/" + row.getInt("id"))));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /** sala/ID: the virtual room's page, which the room's link opens in a browser. */
    private static Reply salaPage(Request request) throws Exception {
        JSONObject row = Data.find("salas", "id", request.rest);
        if (row == null) {
            return Reply.error(404, "No room " + request.rest);
        }
        return Reply.html("<html><body><h1>" + row.getString("title") + "</h1><p>" + day(row, "yyyy-MM-dd") + " "
                + row.getString("time") + "</p><p>Password: " + row.getString("pass") + "</p></body></html>");
    }

    private static Reply presentations(Request request) throws Exception {
        Data.user(request);
        JSONArray rows = Data.where("presentations", "eid", Data.event(request).getInt("id"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            data.put(new JSONObject().put("name", row.getString("name")).put("description", row.getString("description"))
                    .put("image", Data.url(row.getString("image"))));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    private static Reply videos(Request request) throws Exception {
        Data.user(request);
        JSONArray rows = Data.where("videos", "eid", Data.event(request).getInt("id"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            data.put(new JSONObject().put("name", row.getString("name")).put("description", row.getString("description"))
                    .put("image", Data.url(row.getString("image"))).put("type", row.getString("type"))
                    .put("video", Data.url(row.getString("video"))).put("date", row.getString("date")));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /** video/NAME: a video file of a row of "videos" (only its first bytes: nothing here plays it). */
    private static Reply video(Request request) throws Exception {
        if (Data.find("videos", "video", "video/" + request.rest) == null) {
            return Reply.error(404, "No video " + request.rest);
        }
        return Reply.bytes(MP4, "video/mp4");
    }
}
