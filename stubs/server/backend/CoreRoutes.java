/*
 * Stand-in for the core calls of the event app's back end: login, the user's events, the event's
 * modules and social links, the user's profile (share flag, password, picture, location),
 * notifications, registration and password reset; plus the pictures (images, QR badges) and the
 * social pages that the replies link to on this server. Data: stubs/data/core.json.
 */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CoreRoutes {

    /** The module names the app knows, in the order of its module table. */
    private static final String[] MODULES = {"travels", "hotel", "agenda", "speakers", "documents", "locations",
            "contacts", "polls", "badge", "forum", "gallery", "chats", "wall", "attendants", "twitter", "facebook",
            "instagram", "scancard", "providers", "activity", "transfer", "news", "linkedin", "youtube", "sponsors",
            "Package", "activity gincana", "activity questions", "activity areality", "activity treasure quest",
            "video", "parking", "presentation", "virtual event"};

    private static final String[] SOCIAL = {"twitter", "facebook", "instagram", "linkedin", "youtube"};

    private CoreRoutes() {
    }

    public static void register(Map<String, Backend.Route> routes) {
        routes.put("loginurl", CoreRoutes::login);
        routes.put("eventnumberurl", CoreRoutes::events);
        routes.put("eventmoduleinfourl", CoreRoutes::moduleInfo);
        routes.put("userinfourl", CoreRoutes::userInfo);
        routes.put("sendlocationurl", CoreRoutes::location);
        routes.put("sendcheckdurl", CoreRoutes::share);
        routes.put("newpassurl", CoreRoutes::newPass);
        routes.put("sendimageurl", CoreRoutes::sendImage);
        routes.put("notificationsurl", CoreRoutes::notifications);
        routes.put("sendnotificationurl", CoreRoutes::sendNotification);
        routes.put("registerdataurl", CoreRoutes::registerData);
        routes.put("registerurl", CoreRoutes::registerPage);
        routes.put("forgotpassurl", CoreRoutes::forgotPass);
        routes.put("image", CoreRoutes::image);
        routes.put("qr", CoreRoutes::qr);
        routes.put("social", CoreRoutes::social);
    }

    /** The SHA-512 hex the user's password must match: the changed one, else that of the plain one. */
    private static String passHash(JSONObject user) throws Exception {
        return user.has("passhash") ? user.getString("passhash") : Data.sha512(user.getString("password"));
    }

    private static Reply login(Request request) throws Exception {
        JSONObject user = null;
        JSONArray users = Data.table("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(String.valueOf(request.param("username")).trim())) {
                user = users.getJSONObject(i);
            }
        }
        if (user == null || !passHash(user).equalsIgnoreCase(String.valueOf(request.param("pass")))) {
            return Reply.error(401, "Wrong e-mail or password");
        }
        user.put("playerId", request.param("playerId"));
        JSONObject reply = new JSONObject();
        reply.put("uid", user.getInt("uid"));
        reply.put("token", Data.openSession(user.getInt("uid")));
        reply.put("refresh_token", UUID.randomUUID().toString());
        return Reply.json(reply);
    }

    private static Reply events(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONArray data = new JSONArray();
        JSONArray ids = user.getJSONArray("events");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject event = Data.find("events", "id", ids.getInt(i));
            JSONObject item = new JSONObject();
            for (String key : new String[]{"name", "id", "address", "description", "start", "end", "status", "color",
                    "bgColor", "privateGallery", "privateWall"}) {
                item.put(key, event.get(key));
            }
            item.put("image", Data.url(event.getString("image")));
            item.put("logo", Data.url(event.getString("logo")));
            data.put(item);
        }
        return Reply.json(new JSONObject().put("meta", new JSONObject().put("count", data.length())).put("data", data));
    }

    private static Reply moduleInfo(Request request) throws Exception {
        Data.user(request);
        JSONObject event = Data.event(request);
        JSONObject data = new JSONObject();
        JSONObject social = event.getJSONObject("social");
        for (String network : SOCIAL) {
            String key = "social" + Character.toUpperCase(network.charAt(0)) + network.substring(1);
            data.put(key, social.has(network) ? Data.url("social/" + network + "?eid=" + event.getInt("id")) : "null");
        }
        data.put("logo", Data.url(event.getString("logo")));
        data.put("color", event.getString("color"));
        data.put("bgColor", event.getString("bgColor"));
        JSONArray active = event.getJSONArray("modules");
        JSONArray modules = new JSONArray();
        for (int i = 0; i < MODULES.length; i++) {
            int order = -1;
            for (int j = 0; j < active.length(); j++) {
                if (active.getString(j).equals(MODULES[i])) {
                    order = j + 1;
                }
            }
            modules.put(new JSONObject().put("name", MODULES[i]).put("active", order > 0)
                    .put("order", order > 0 ? order : MODULES.length + i));
        }
        data.put("modules", modules);
        return Reply.json(new JSONObject().put("data", data));
    }

    private static Reply userInfo(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject item = new JSONObject();
        for (String key : new String[]{"uid", "username", "fullname", "role", "status", "email", "share"}) {
            item.put(key, user.get(key));
        }
        item.put("image", Data.url(user.getString("image")));
        item.put("qr", Data.url("qr/" + user.getString("qrtoken")));
        return Reply.json(new JSONObject().put("data", new JSONArray().put(item)));
    }

    private static Reply location(Request request) throws Exception {
        JSONObject user = Data.user(request);
        user.put("location", new JSONObject().put("eid", request.intParam("eid"))
                .put("latitud", Double.parseDouble(request.param("latitud")))
                .put("longitud", Double.parseDouble(request.param("longitud")))
                .put("time", System.currentTimeMillis()));
        return Reply.json(user.getJSONObject("location"));
    }

    private static Reply share(Request request) throws Exception {
        JSONObject user = Data.user(request);
        user.put("share", !user.getBoolean("share"));
        return Reply.json(new JSONObject().put("share", user.getBoolean("share")));
    }

    private static Reply newPass(Request request) throws Exception {
        JSONObject user = Data.user(request);
        if (!passHash(user).equalsIgnoreCase(String.valueOf(request.param("oldpass")))) {
            return Reply.error(403, "The old password is wrong");
        }
        user.put("passhash", request.param("newpass").toLowerCase());
        return Reply.text("Password changed");
    }

    private static Reply sendImage(Request request) throws Exception {
        JSONObject user = Data.user(request);
        int id = Data.nextId("images");
        Data.table("images").put(new JSONObject().put("id", id).put("uid", user.getInt("uid"))
                .put("base64", request.param("imagebase64")));
        user.put("image", "image/" + id);
        return Reply.json(new JSONObject().put("image", Data.url("image/" + id)));
    }

    private static Reply notifications(Request request) throws Exception {
        Data.user(request);
        int eid = Data.event(request).getInt("id");
        JSONArray rows = Data.where("notifications", "eid", eid);
        List<JSONObject> newestFirst = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            newestFirst.add(rows.getJSONObject(i));
        }
        newestFirst.sort((a, b) -> Long.compare(b.optLong("hora_envio"), a.optLong("hora_envio")));
        JSONArray data = new JSONArray();
        for (JSONObject row : newestFirst) {
            data.put(new JSONObject().put("hora_envio", row.getLong("hora_envio"))
                    .put("big_picture", Data.url(row.getString("big_picture")))
                    .put("titulo", row.getString("titulo")).put("texto", row.getString("texto")));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /** Only roles 1 and 4 get the app's send button. */
    private static Reply sendNotification(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject event = Data.event(request);
        if (user.getInt("role") != 1 && user.getInt("role") != 4) {
            return Reply.error(403, "Only staff may send notifications");
        }
        JSONObject row = new JSONObject().put("id", Data.nextId("notifications")).put("eid", event.getInt("id"))
                .put("uid", user.getInt("uid")).put("hora_envio", System.currentTimeMillis())
                .put("big_picture", event.getString("logo").equals("null") ? event.getString("image") : event.getString("logo"))
                .put("titulo", request.param("title")).put("texto", request.param("text"));
        Data.table("notifications").put(row);
        return Reply.json(row);
    }

    /** Registration data of the events the build names in the header "events" (a JSON array text of ids). */
    private static Reply registerData(Request request) throws Exception {
        JSONArray ids = new JSONArray(request.param("events"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject event = Data.find("events", "id", ids.get(i));
            if (event != null) {
                data.put(new JSONObject().put("name", event.getString("name"))
                        .put("token", event.getString("registerToken")).put("register", event.getBoolean("register")));
            }
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /** registerurl/TOKEN: the event's registration form; posting it adds the person as an attendee of the event. */
    private static Reply registerPage(Request request) throws Exception {
        JSONObject event = Data.find("events", "registerToken", request.rest);
        if (event == null) {
            return Reply.error(404, "No registration " + request.rest);
        }
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + event.getString("name")
                + "</title></head><body><h1>" + event.getString("name") + "</h1><p>" + event.getString("start") + " - "
                + event.getString("end") + "<br>" + event.getString("address") + "</p>";
        if (request.method.equals("POST")) {
            JSONObject user = Data.find("users", "email", request.param("email"));
            if (user == null) {
                int uid = Data.nextId("users", "uid");
                user = new JSONObject().put("uid", uid).put("email", request.param("email"))
                        .put("password", request.param("password")).put("username", request.param("name"))
                        .put("fullname", request.param("name") + " " + request.param("lastname"))
                        .put("name", request.param("name")).put("lastname", request.param("lastname"))
                        .put("company", "").put("jobTitle", "").put("telephone", "").put("role", 0).put("status", true)
                        .put("image", "null").put("qrtoken", "QR-U" + uid).put("share", false).put("events", new JSONArray());
                Data.table("users").put(user);
            }
            if (!Data.inEvent(user, event.getInt("id"))) {
                user.getJSONArray("events").put(event.getInt("id"));
            }
            return Reply.html(head + "<p>" + user.getString("email") + " is registered. Log in with it in the app.</p></body></html>");
        }
        return Reply.html(head + "<form method=\"post\"><p>Name <input name=\"name\"></p><p>Last name <input name=\"lastname\"></p>"
                + "<p>E-mail <input name=\"email\" type=\"email\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"Register\"></p></form></body></html>");
    }

    private static Reply forgotPass(Request request) throws Exception {
        JSONObject user = Data.find("users", "email", request.param("email"));
        if (user == null) {
            return Reply.error(404, "No user with that e-mail");
        }
        user.put("resetRequested", System.currentTimeMillis());
        return Reply.text("An e-mail to reset the password was sent to " + user.getString("email"));
    }

    /** image/ID: a picture the app uploaded; image/NAME?c=RRGGBB: a plain square of that colour. */
    private static Reply image(Request request) throws Exception {
        JSONObject stored = Data.find("images", "id", request.rest);
        if (stored != null) {
            return Reply.bytes(Base64.getMimeDecoder().decode(stored.getString("base64")), "image/png");
        }
        String c = request.param("c");
        Color color = c != null ? new Color(Integer.parseInt(c, 16)) : new Color(request.rest.hashCode() & 0xFFFFFF);
        BufferedImage picture = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 256; x++) {
            for (int y = 0; y < 256; y++) {
                picture.setRGB(x, y, color.getRGB());
            }
        }
        return Reply.png(picture);
    }

    /** qr/TEXT: a QR code of the text (the user's badge). */
    private static Reply qr(Request request) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(request.rest, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage picture = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return Reply.png(picture);
    }

    /** social/NETWORK?eid=N: the event's page on that network, kept on this server. */
    private static Reply social(Request request) throws Exception {
        JSONObject event = Data.event(request);
        String account = event.getJSONObject("social").optString(request.rest, null);
        if (account == null) {
            return Reply.error(404, event.getString("name") + " has no " + request.rest + " page");
        }
        return Reply.html("<html><body><h1>" + account + "</h1><p>" + event.getString("name") + " on " + request.rest
                + "</p><p>" + event.getString("description") + "</p></body></html>");
    }
}
