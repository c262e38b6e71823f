/*
 * Stand-in for the travel and places calls of the event app's back end: the user's trips and
 * transfer contact, the event's hotels (with the user's room), locations by category, documents,
 * gallery, parking markers, sponsors and the user's packages; plus what those replies link to on
 * this server: the document files (a one-page PDF each), the sponsors' pages and the payment page
 * of a package (a billing stand-in: it takes no payment, the package stays pending).
 * Data: stubs/data/places.json.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

public final class PlacesRoutes {

    private PlacesRoutes() {
    }

    public static void register(Map<String, Backend.Route> routes) {
        routes.put("getflightinfourl", PlacesRoutes::travel);
        routes.put("hotelurl", PlacesRoutes::hotels);
        routes.put("getlocationsurl", PlacesRoutes::locations);
        routes.put("getonelocationsurl", PlacesRoutes::location);
        routes.put("getdocumentsurl", PlacesRoutes::documents);
        routes.put("file", PlacesRoutes::file);
        routes.put("getgalleryurl", PlacesRoutes::gallery);
        routes.put("getmarkersurl", PlacesRoutes::markers);
        routes.put("patrocinadoresurl", PlacesRoutes::sponsors);
        routes.put("sponsor", PlacesRoutes::sponsorPage);
        routes.put("packagesurl", PlacesRoutes::packages);
        routes.put("pay", PlacesRoutes::payPage);
    }

    /** The rows of a table for the event, and for the user too when uid is not null. */
    private static JSONArray rows(String table, int eid, Integer uid) {
        JSONArray all = Data.where(table, "eid", eid);
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (uid == null || all.optJSONObject(i).optInt("uid") == uid) {
                found.put(all.optJSONObject(i));
            }
        }
        return found;
    }

    /** A copy of the given fields of a row. */
    private static JSONObject copy(JSONObject row, String... keys) throws Exception {
        JSONObject item = new JSONObject();
        for (String key : keys) {
            item.put(key, row.get(key));
        }
        return item;
    }

    private static Reply list(JSONArray data) throws Exception {
        return Reply.json(new JSONObject().put("data", data));
    }

    private static Reply travel(Request request) throws Exception {
        JSONObject user = Data.user(request);
        int eid = Data.event(request).getInt("id");
        JSONArray trips = rows("trips", eid, user.getInt("uid"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < trips.length(); i++) {
            data.put(copy(trips.getJSONObject(i), "idf", "idi", "type", "companycode", "company", "flightCode", "PNR", "city",
                    "departureAirport", "departureAirportCode", "departureTerminal", "departureDate", "departureHour",
                    "arrivalAirport", "arrivalAirportCode", "arrivalTerminal", "arrivalDate", "arrivalHour", "flightStatus"));
        }
        JSONArray contacts = rows("travelcontacts", eid, user.getInt("uid"));
        JSONObject contact = contacts.length() == 0 ? null : Data.find("users", "uid", contacts.getJSONObject(0).getInt("contact"));
        JSONObject transfer = new JSONObject();
        transfer.put("image", contact == null ? JSONObject.NULL : Data.url(contact.getString("image")));
        transfer.put("name", contact == null ? JSONObject.NULL : contact.getString("fullname"));
        transfer.put("telephone", contact == null ? JSONObject.NULL : contact.getString("telephone"));
        transfer.put("email", contact == null ? JSONObject.NULL : contact.getString("email"));
        transfer.put("idUser", contact == null ? JSONObject.NULL : contact.getInt("uid"));
        return Reply.json(new JSONObject().put("data", data).put("transfer", transfer));
    }

    /** The event's hotels, each with the user's room there ("" when none). */
    private static Reply hotels(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONArray hotels = rows("hotels", Data.event(request).getInt("id"), null);
        JSONArray data = new JSONArray();
        for (int i = 0; i < hotels.length(); i++) {
            JSONObject hotel = hotels.getJSONObject(i);
            JSONObject item = copy(hotel, "language", "name", "id", "eid", "location", "check_in", "check_out", "contact", "email",
                    "name_transport", "location_transport", "description");
            item.put("image", Data.url(hotel.getString("image"))).put("map", Data.url(hotel.getString("map")));
            String room = "";
            JSONArray rooms = Data.where("rooms", "hid", hotel.getInt("id"));
            for (int j = 0; j < rooms.length(); j++) {
                if (rooms.getJSONObject(j).getInt("uid") == user.getInt("uid")) {
                    room = rooms.getJSONObject(j).getString("roomnumber");
                }
            }
            data.put(item.put("roomnumber", room));
        }
        return list(data);
    }

    private static JSONObject locationItem(JSONObject row) throws Exception {
        return copy(row, "language", "id", "eid", "type", "name", "description", "address")
                .put("image", Data.url(row.getString("image")));
    }

    private static Reply locations(Request request) throws Exception {
        Data.user(request);
        int eid = Data.event(request).getInt("id");
        JSONArray rows = rows("locations", eid, null);
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            data.put(locationItem(rows.getJSONObject(i)));
        }
        JSONArray cats = rows("locationcategories", eid, null);
        JSONArray categories = new JSONArray();
        for (int i = 0; i < cats.length(); i++) {
            categories.put(copy(cats.getJSONObject(i), "language", "cat"));
        }
        return Reply.json(new JSONObject().put("data", data).put("categoryTwo", categories));
    }

    /** One location by the header id (sent without eid). */
    private static Reply location(Request request) throws Exception {
        Data.user(request);
        JSONObject row = Data.find("locations", "id", request.intParam("id"));
        if (row == null) {
            return Reply.error(404, "No location " + request.param("id"));
        }
        return list(new JSONArray().put(locationItem(row)));
    }

    private static Reply documents(Request request) throws Exception {
        Data.user(request);
        JSONArray rows = rows("documents", Data.event(request).getInt("id"), null);
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            data.put(copy(row, "title", "extension", "description", "name")
                    .put("path", Data.url("file/" + row.getString("name") + "." + row.getString("extension"))));
        }
        return list(data);
    }

    /** file/NAME.EXT: a document as a one-page PDF of its title and description (opened by a viewer, so no token). */
    private static Reply file(Request request) throws Exception {
        JSONArray rows = Data.table("documents");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (request.rest.equals(row.getString("name") + "." + row.getString("extension"))) {
                return Reply.bytes(pdf(row.getString("title"), row.getString("description")), "application/pdf");
            }
        }
        return Reply.error(404, "No file " + request.rest);
    }

    private static byte[] pdf(String title, String text) {
        String content = "BT /F1 20 Tf 72 760 Td (" + pdfText(title) + ") Tj 0 -32 Td /F1 12 Tf (" + pdfText(text) + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String text) {
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static Reply gallery(Request request) throws Exception {
        Data.user(request);
        JSONArray rows = rows("gallery", Data.event(request).getInt("id"), null);
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            String image = Data.url(rows.getJSONObject(i).getString("image"));
            data.put(new JSONObject().put("thumb", image).put("image", image));
        }
        return list(data);
    }

    private static Reply markers(Request request) throws Exception {
        Data.user(request);
        JSONArray rows = rows("markers", Data.event(request).getInt("id"), null);
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            data.put(copy(rows.getJSONObject(i), "master", "latitud", "longitud", "address", "name", "phone"));
        }
        return list(data);
    }

    private static Reply sponsors(Request request) throws Exception {
        Data.user(request);
        JSONArray rows = rows("sponsors", Data.event(request).getInt("id"), null);
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            data.put(copy(row, "description", "eid", "id", "language", "name")
                    .put("image", Data.url(row.getString("image"))).put("url", Data.url(row.getString("url"))));
        }
        return list(data);
    }

    /** sponsor/ID: the sponsor's page, which the sponsor's link opens in a browser. */
    private static Reply sponsorPage(Request request) throws Exception {
        JSONObject row = Data.find("sponsors", "id", request.rest);
        if (row == null) {
            return Reply.error(404, "No sponsor " + request.rest);
        }
        return Reply.html("<html><body><h1>" + row.getString("name") + "</h1><img src=\"" + Data.url(row.getString("image"))
                + "\" width=\"128\"><p>" + row.getString("description") + "</p></body></html>");
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f EUR", amount);
    }

    private static boolean paid(JSONObject row) throws Exception {
        return !row.getString("estatusPayment").equalsIgnoreCase("pending");
    }

    /** The user's packages of the event: paid ones with their amount and QR ticket, pending ones with their payment page. */
    private static Reply packages(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONArray rows = rows("packages", Data.event(request).getInt("id"), user.getInt("uid"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean paid = paid(row);
            data.put(copy(row, "checkIn", "checkOut", "createdAt", "datePayment", "description", "eid", "id", "locator", "name",
                    "orderPayment", "estatusPayment", "timePayment")
                    .put("image", Data.url(row.getString("image")))
                    .put("price", money(row.getDouble("price")))
                    .put("quantity", String.valueOf(row.getInt("quantity")))
                    .put("amountPayment", paid ? money(row.getDouble("price") * row.getInt("quantity")) : "null")
                    .put("qrImg", paid ? Data.url("qr/" + row.getString("locator")) : "null")
                    .put("urlLocatorPay", paid ? "null" : Data.url("pay/" + row.getString("locator"))));
        }
        return list(data);
    }

    /** pay/LOCATOR: the billing stand-in. It shows what is owed and takes no payment, so the package stays pending. */
    private static Reply payPage(Request request) throws Exception {
        JSONObject row = Data.find("packages", "locator", request.rest);
        if (row == null) {
            return Reply.error(404, "No package " + request.rest);
        }
        String state = paid(row) ? "Paid on " + row.getString("datePayment") + "."
                : "Online payment is not available here: the package stays pending.";
        return Reply.html("<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + row.getString("name")
                + "</title></head><body><h1>" + row.getString("name") + "</h1><p>" + row.getInt("quantity") + " x "
                + money(row.getDouble("price")) + " = " + money(row.getDouble("price") * row.getInt("quantity")) + "</p><p>"
                + row.getString("locator") + "</p><p>" + state + "</p></body></html>");
    }
}
