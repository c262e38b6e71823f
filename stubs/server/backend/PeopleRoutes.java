/*
 * Stand-in for the people calls of the event app's back end: the event's speakers and a speaker's
 * documents, the event's attendees and an attendee's contact data, the event's contacts, and the
 * scan of a badge QR at the entry or exit; plus the document files that the replies link to on
 * this server. Data: stubs/data/people.json (attendees are the users of core.json and people.json).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class PeopleRoutes {

    private PeopleRoutes() {
    }

    public static void register(Map<String, Backend.Route> routes) {
        routes.put("getspeakersurl", PeopleRoutes::speakers);
        routes.put("getsinglespeaker", PeopleRoutes::speaker);
        routes.put("speakerfile", PeopleRoutes::file);
        routes.put("getattendantsurl", PeopleRoutes::attendants);
        routes.put("getattendantsdetailurl", PeopleRoutes::attendant);
        routes.put("getcontactsurl", PeopleRoutes::contacts);
        routes.put("getsinglecontacturl", PeopleRoutes::contact);
        routes.put("sendqrurl2", PeopleRoutes::scan);
    }

    /** The fields of a row as they are, with its "image" path as a link. */
    private static JSONObject copy(JSONObject row, String... keys) throws Exception {
        JSONObject item = new JSONObject();
        for (String key : keys) {
            item.put(key, row.get(key));
        }
        return item.put("image", Data.url(row.getString("image")));
    }

    private static Reply speakers(Request request) throws Exception {
        Data.user(request);
        JSONArray rows = Data.where("speakers", "eid", Data.event(request).getInt("id"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            data.put(copy(rows.getJSONObject(i), "language", "id", "eid", "treatment", "name", "lastname", "company",
                    "description", "room"));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /** One speaker by the header "id" (the app sends no token here), with the speaker's documents. */
    private static Reply speaker(Request request) throws Exception {
        JSONObject row = Data.find("speakers", "id", request.intParam("id"));
        if (row == null) {
            return Reply.error(404, "No speaker " + request.param("id"));
        }
        JSONArray rows = Data.where("speakerdocuments", "speaker", row.getInt("id"));
        JSONArray documents = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject doc = rows.getJSONObject(i);
            documents.put(new JSONObject().put("id", doc.getInt("id")).put("title", doc.getString("title"))
                    .put("extension", doc.getString("extension")).put("file", Data.url(doc.getString("file"))));
        }
        JSONObject data = copy(row, "id", "eid", "name", "company", "description", "room", "treatment", "lastname");
        return Reply.json(new JSONObject().put("data", data.put("document", documents)));
    }

    /** speakerfile/NAME: a speaker's document, a one-page PDF that shows its title. */
    private static Reply file(Request request) throws Exception {
        JSONObject doc = Data.find("speakerdocuments", "file", "speakerfile/" + request.rest);
        if (doc == null) {
            return Reply.error(404, "No file " + request.rest);
        }
        String text = "BT /F1 24 Tf 72 760 Td (" + doc.getString("title") + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.size()));
            pdf.write(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.US_ASCII));
        }
        int start = pdf.size();
        pdf.write((xref + "trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
        return Reply.bytes(pdf.toByteArray(), "application/pdf");
    }

    /** The user's attendance of the event (VIP, tickets, entries left, inside); made with one ticket when the data has none. */
    private static JSONObject attendance(int eid, int uid) throws Exception {
        JSONArray rows = Data.where("attendance", "eid", eid);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("uid") == uid) {
                return rows.getJSONObject(i);
            }
        }
        JSONObject row = new JSONObject().put("id", Data.nextId("attendance")).put("eid", eid).put("uid", uid)
                .put("vip", false).put("tickets", 1).put("remains", 1).put("inside", false).put("pending", false);
        Data.table("attendance").put(row);
        return row;
    }

    /** The users of the event: "id" is their attendance, "attendantid" their uid. */
    private static Reply attendants(Request request) throws Exception {
        Data.user(request);
        int eid = Data.event(request).getInt("id");
        JSONArray users = Data.usersOfEvent(eid);
        JSONArray data = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            data.put(copy(user, "name", "fullname", "lastname").put("id", attendance(eid, user.getInt("uid")).getInt("id"))
                    .put("attendantid", user.getInt("uid")));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /** An attendee's job and company; e-mail and telephone only when the attendee shares the contact. */
    private static Reply attendant(Request request) throws Exception {
        Data.user(request);
        JSONObject user = Data.find("users", "uid", request.intParam("attendantid"));
        if (user == null) {
            return Reply.error(404, "No attendee " + request.param("attendantid"));
        }
        boolean share = user.getBoolean("share");
        return Reply.json(new JSONObject().put("data", new JSONObject().put("jobTitle", user.getString("jobTitle"))
                .put("company", user.getString("company")).put("email", share ? user.getString("email") : "")
                .put("telephone", share ? user.getString("telephone") : "")));
    }

    private static final String[] CONTACT = {"id", "eid", "name", "title", "email", "category", "phone", "description"};

    private static Reply contacts(Request request) throws Exception {
        Data.user(request);
        JSONArray rows = Data.where("contacts", "eid", Data.event(request).getInt("id"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            data.put(copy(rows.getJSONObject(i), CONTACT));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /** One contact by the header "id" (the app sends no token here). */
    private static Reply contact(Request request) throws Exception {
        JSONObject row = Data.find("contacts", "id", request.intParam("id"));
        if (row == null) {
            return Reply.error(404, "No contact " + request.param("id"));
        }
        return Reply.json(new JSONObject().put("data", copy(row, CONTACT)));
    }

    private static Reply code(int code) throws Exception {
        return Reply.json(new JSONObject().put("code", code));
    }

    /**
     * A badge scanned at the event's door (the scanner's token comes in the header "usertoken"). Codes the app
     * reads: 1 session unknown, 5 not an attendee of the event, 6 neither entry nor exit, 0 package pending
     * (entry), 2 already in / already out, 3 entry and 10 exit with the attendee's name, vip, role, ticket and
     * remains (entries left, this entry included: 0 means denied, and nothing is recorded).
     */
    private static Reply scan(Request request) throws Exception {
        JSONObject scanner;
        try {
            scanner = Data.userByToken(request.param("usertoken"));
        } catch (Data.Unauthorized e) {
            return code(1);
        }
        int eid = Data.event(request).getInt("id");
        JSONObject user = null;
        JSONArray users = Data.usersOfEvent(eid);
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("qrtoken").equals(request.param("qrtoken"))) {
                user = users.getJSONObject(i);
            }
        }
        if (user == null) {
            return code(5);
        }
        String action = String.valueOf(request.param("action"));
        boolean entry = action.equals("ENTRADA");
        if (!entry && !action.equals("SALIDA")) {
            return code(6);
        }
        JSONObject row = attendance(eid, user.getInt("uid"));
        if (entry && row.getBoolean("pending")) {
            return code(0);
        }
        if (row.getBoolean("inside") == entry) {
            return code(2);
        }
        int remains = row.getInt("remains");
        if (entry && remains > 0) {
            row.put("remains", remains - 1);
        }
        if (!entry || remains > 0) {
            row.put("inside", entry);
            Data.table("scans").put(new JSONObject().put("id", Data.nextId("scans")).put("eid", eid)
                    .put("uid", user.getInt("uid")).put("by", scanner.getInt("uid")).put("action", action)
                    .put("time", System.currentTimeMillis()));
        }
        return Reply.json(new JSONObject().put("code", entry ? 3 : 10).put("name", user.getString("fullname"))
                .put("vip", row.getBoolean("vip")).put("role", user.getInt("role")).put("ticket", row.getInt("tickets"))
                .put("remains", entry ? remains : row.getInt("remains")));
    }
}
