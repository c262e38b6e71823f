/*
 * Stand-in for the talk calls of the event app's back end: chats between two users of an event
 * (list, messages, sending, opening one), the forum (topics, questions, answers), the event wall,
 * the polls (a rating and a comment per user and item) and the news; plus the news pages that the
 * news links open on this server. Data: stubs/data/talk.json.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TalkRoutes {

    /** How rows keep their times. */
    private static final String TIME = "yyyy-MM-dd HH:mm";

    private TalkRoutes() {
    }

    public static void register(Map<String, Backend.Route> routes) {
        routes.put("getchatsurl", TalkRoutes::chats);
        routes.put("getchatmessagesurl", TalkRoutes::messages);
        routes.put("sendchaturl", TalkRoutes::sendMessage);
        routes.put("createchaturl", TalkRoutes::createChat);
        routes.put("getforumurl", TalkRoutes::topics);
        routes.put("getforumquestionurl", TalkRoutes::questions);
        routes.put("createforumquestionurl", TalkRoutes::createQuestion);
        routes.put("getforumanswerurl", TalkRoutes::answers);
        routes.put("createforumanswerurl", TalkRoutes::createAnswer);
        routes.put("getwallpostsurl", TalkRoutes::wall);
        routes.put("sendmessagetowallurl", TalkRoutes::sendToWall);
        routes.put("encuestasgeturl", TalkRoutes::polls);
        routes.put("encuestassendurl", TalkRoutes::sendPoll);
        routes.put("newsurl", TalkRoutes::news);
        routes.put("newspage", TalkRoutes::newsPage);
    }

    private static String now() {
        return new SimpleDateFormat(TIME, Locale.US).format(new Date());
    }

    /** A row's time in another pattern. */
    private static String time(JSONObject row, String pattern) throws Exception {
        return new SimpleDateFormat(pattern, Locale.US).format(new SimpleDateFormat(TIME, Locale.US).parse(row.getString("time")));
    }

    private static String name(int uid) {
        JSONObject user = Data.find("users", "uid", uid);
        return user == null ? "" : user.optString("fullname");
    }

    private static List<JSONObject> rows(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    // ---- chats ----

    /** The chat with that id if the user is one of its two users, else null. */
    private static JSONObject chat(String id, JSONObject user) {
        JSONObject chat = Data.find("chats", "id", id);
        return chat != null && other(chat, user.optInt("uid")) >= 0 ? chat : null;
    }

    /** The other user of a chat, or -1 when uid is not in it. */
    private static int other(JSONObject chat, int uid) {
        JSONArray users = chat.optJSONArray("users");
        if (users.optInt(0) == uid) {
            return users.optInt(1);
        }
        return users.optInt(1) == uid ? users.optInt(0) : -1;
    }

    /** The user's chats in the event, oldest activity first (the app shows them the other way round). */
    private static Reply chats(Request request) throws Exception {
        JSONObject user = Data.user(request);
        int uid = user.getInt("uid");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject chat : rows(Data.where("chats", "eid", Data.event(request).getInt("id")))) {
            int other = other(chat, uid);
            if (other < 0) {
                continue;
            }
            JSONObject last = chat;
            int unseen = 0;
            for (JSONObject message : rows(Data.where("chatmessages", "idChat", chat.getInt("id")))) {
                last = message;
                if (message.getInt("uid") != uid && !message.getBoolean("seen")) {
                    unseen++;
                }
            }
            JSONObject person = Data.find("users", "uid", other);
            items.add(new JSONObject().put("id", chat.getInt("id")).put("user", other).put("nick", name(other))
                    .put("image", person == null ? "null" : Data.url(person.getString("image")))
                    .put("lastMessage", last == chat ? "null" : last.getString("message"))
                    .put("time", time(last, "dd/MM/yyyy HH:mm")).put("unseen", unseen).put("sort", last.getString("time")));
        }
        items.sort((a, b) -> a.optString("sort").compareTo(b.optString("sort")));
        JSONArray data = new JSONArray();
        for (JSONObject item : items) {
            item.remove("sort");
            data.put(item);
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /** A chat's messages, oldest first; the user's own have the nick "Me". Reading marks the other's as seen. */
    private static Reply messages(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject chat = chat(request.param("idChat"), user);
        if (chat == null) {
            return Reply.error(404, "No chat " + request.param("idChat"));
        }
        JSONArray data = new JSONArray();
        for (JSONObject message : rows(Data.where("chatmessages", "idChat", chat.getInt("id")))) {
            boolean mine = message.getInt("uid") == user.getInt("uid");
            if (!mine) {
                message.put("seen", true);
            }
            data.put(new JSONObject().put("id", message.getInt("id")).put("idChat", chat.getInt("id"))
                    .put("message", message.getString("message")).put("time", time(message, "dd/MM/yyyy HH:mm"))
                    .put("nick", mine ? "Me" : name(message.getInt("uid"))));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    private static Reply sendMessage(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject chat = chat(request.param("idChat"), user);
        if (chat == null) {
            return Reply.error(404, "No chat " + request.param("idChat"));
        }
        Data.table("chatmessages").put(new JSONObject().put("id", Data.nextId("chatmessages")).put("idChat", chat.getInt("id"))
                .put("uid", user.getInt("uid")).put("message", request.param("message")).put("time", now()).put("seen", false));
        return Reply.text("Message Sent!");
    }

    /** The chat of the user with the receiver in the event: the one they have, else a new one. */
    private static Reply createChat(Request request) throws Exception {
        JSONObject user = Data.user(request);
        int eid = Data.event(request).getInt("id");
        int receiver = request.intParam("receiver");
        if (Data.find("users", "uid", receiver) == null || receiver == user.getInt("uid")) {
            return Reply.error(404, "No user " + receiver + " to chat with");
        }
        for (JSONObject chat : rows(Data.where("chats", "eid", eid))) {
            if (other(chat, user.getInt("uid")) == receiver) {
                return Reply.json(new JSONObject().put("data", chat.getInt("id")));
            }
        }
        int id = Data.nextId("chats");
        Data.table("chats").put(new JSONObject().put("id", id).put("eid", eid)
                .put("users", new JSONArray().put(user.getInt("uid")).put(receiver)).put("time", now()));
        return Reply.json(new JSONObject().put("data", id));
    }

    // ---- forum ----

    private static Reply topics(Request request) throws Exception {
        Data.user(request);
        JSONObject event = Data.event(request);
        JSONArray data = new JSONArray();
        for (JSONObject topic : rows(Data.where("forumtopics", "eid", event.getInt("id")))) {
            JSONObject speaker = Data.find("speakers", "id", topic.getInt("sid"));
            data.put(new JSONObject().put("id", topic.getInt("id")).put("eid", topic.getInt("eid")).put("sid", topic.getInt("sid"))
                    .put("speaker", speaker == null ? "" : (speaker.optString("name") + " " + speaker.optString("lastname")).trim())
                    .put("topic", topic.getString("topic")));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    private static Reply questions(Request request) throws Exception {
        Data.user(request);
        JSONObject topic = Data.find("forumtopics", "id", request.intParam("tid"));
        if (topic == null) {
            return Reply.error(404, "No topic " + request.param("tid"));
        }
        JSONArray data = new JSONArray();
        for (JSONObject question : rows(Data.where("forumquestions", "tid", topic.getInt("id")))) {
            data.put(new JSONObject().put("id", question.getInt("id")).put("tid", topic.getInt("id"))
                    .put("uid", question.getInt("uid")).put("user", name(question.getInt("uid")))
                    .put("question", question.getString("question")).put("dateAt", time(question, "yyyy-MM-dd"))
                    .put("hour", time(question, "HH:mm")));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    private static Reply createQuestion(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject topic = Data.find("forumtopics", "id", request.intParam("tid"));
        if (topic == null) {
            return Reply.error(404, "No topic " + request.param("tid"));
        }
        JSONObject row = new JSONObject().put("id", Data.nextId("forumquestions")).put("tid", topic.getInt("id"))
                .put("uid", user.getInt("uid")).put("question", request.param("question")).put("time", now());
        Data.table("forumquestions").put(row);
        return Reply.json(row);
    }

    /** A question's answers: those a moderator marked go in "marked", the others in "data". */
    private static Reply answers(Request request) throws Exception {
        Data.user(request);
        JSONObject question = Data.find("forumquestions", "id", request.intParam("qid"));
        if (question == null) {
            return Reply.error(404, "No question " + request.param("qid"));
        }
        JSONArray data = new JSONArray();
        JSONArray marked = new JSONArray();
        for (JSONObject answer : rows(Data.where("forumanswers", "qid", question.getInt("id")))) {
            JSONObject author = Data.find("users", "uid", answer.getInt("uid"));
            JSONObject item = new JSONObject().put("id", answer.getInt("id")).put("qid", question.getInt("id"))
                    .put("uid", answer.getInt("uid")).put("user", name(answer.getInt("uid"))).put("answer", answer.getString("answer"))
                    .put("dateAt", time(answer, "yyyy-MM-dd")).put("hour", time(answer, "HH:mm"))
                    .put("image", author == null ? "null" : Data.url(author.getString("image")));
            (answer.optBoolean("marked") ? marked : data).put(item);
        }
        return Reply.json(new JSONObject().put("data", data).put("marked", marked));
    }

    private static Reply createAnswer(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject question = Data.find("forumquestions", "id", request.intParam("qid"));
        if (question == null) {
            return Reply.error(404, "No question " + request.param("qid"));
        }
        JSONObject row = new JSONObject().put("id", Data.nextId("forumanswers")).put("qid", question.getInt("id"))
                .put("uid", user.getInt("uid")).put("answer", request.param("answer")).put("time", now()).put("marked", false);
        Data.table("forumanswers").put(row);
        return Reply.json(row);
    }

    // ---- wall ----

    /** The event's wall, newest first; posts of the organisers (uid 0) are admin posts under the event's name. */
    private static Reply wall(Request request) throws Exception {
        Data.user(request);
        JSONObject event = Data.event(request);
        List<JSONObject> posts = rows(Data.where("wall", "eid", event.getInt("id")));
        posts.sort((a, b) -> b.optInt("id") - a.optInt("id"));
        JSONArray data = new JSONArray();
        for (JSONObject post : posts) {
            data.put(new JSONObject().put("id", post.getInt("id")).put("eid", post.getInt("eid"))
                    .put("admin", post.getBoolean("admin")).put("createdId", post.getInt("uid"))
                    .put("createdAt", post.getString("time")).put("image", Data.url(post.getString("image")))
                    .put("nick", post.getBoolean("admin") ? event.getString("name") : name(post.getInt("uid")))
                    .put("message", post.getString("message")));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /** A post of the user; a private wall takes none (the app hides its send box there). */
    private static Reply sendToWall(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject event = Data.event(request);
        if (event.getBoolean("privateWall")) {
            return Reply.error(403, "The wall of this event is private");
        }
        JSONObject row = new JSONObject().put("id", Data.nextId("wall")).put("eid", event.getInt("id"))
                .put("uid", user.getInt("uid")).put("admin", false).put("message", request.param("message"))
                .put("image", "null").put("time", now());
        Data.table("wall").put(row);
        return Reply.json(row);
    }

    // ---- polls ----

    private static JSONObject pollAnswer(int rid, int uid) {
        for (JSONObject answer : rows(Data.where("pollanswers", "rid", rid))) {
            if (answer.optInt("uid") == uid) {
                return answer;
            }
        }
        return null;
    }

    /** The event's poll items, each with the user's rating ("null" when none) and comment ("" when none). */
    private static Reply polls(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject event = Data.event(request);
        JSONArray data = new JSONArray();
        for (JSONObject poll : rows(Data.where("polls", "eid", event.getInt("id")))) {
            JSONObject answer = pollAnswer(poll.getInt("rid"), user.getInt("uid"));
            data.put(new JSONObject().put("uid", user.getInt("uid")).put("rid", poll.getInt("rid")).put("eid", poll.getInt("eid"))
                    .put("title", poll.getString("title")).put("description", poll.getString("description"))
                    .put("rating", answer == null ? "null" : String.valueOf(answer.getInt("rate")))
                    .put("comments", answer == null ? "" : answer.getString("comments")));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /** The user's rating and comment of a poll item of the event (one per user and item; a new one replaces it). */
    private static Reply sendPoll(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject event = Data.event(request);
        JSONObject poll = Data.find("polls", "rid", request.intParam("rid"));
        if (poll == null || poll.getInt("eid") != event.getInt("id")) {
            return Reply.error(404, "No poll item " + request.param("rid"));
        }
        JSONObject answer = pollAnswer(poll.getInt("rid"), user.getInt("uid"));
        if (answer == null) {
            answer = new JSONObject().put("rid", poll.getInt("rid")).put("uid", user.getInt("uid"));
            Data.table("pollanswers").put(answer);
        }
        String comments = request.param("comments");
        return Reply.json(answer.put("rate", request.intParam("rate")).put("comments", comments == null ? "" : comments));
    }

    // ---- news ----

    private static Reply news(Request request) throws Exception {
        Data.user(request);
        JSONObject event = Data.event(request);
        JSONArray data = new JSONArray();
        for (JSONObject item : rows(Data.where("news", "eid", event.getInt("id")))) {
            data.put(new JSONObject().put("id", item.getInt("id")).put("eid", item.getInt("eid"))
                    .put("title", item.getString("title")).put("contents", item.getString("contents"))
                    .put("language", item.getString("language")).put("image", Data.url(item.getString("image")))
                    .put("urlLink", Data.url(item.getString("link"))).put("date", item.getString("date")));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /** newspage/ID: the page a news link opens. */
    private static Reply newsPage(Request request) throws Exception {
        JSONObject item = Data.find("news", "id", request.rest);
        if (item == null) {
            return Reply.error(404, "No news " + request.rest);
        }
        return Reply.html("<html><body><h1>" + item.getString("title") + "</h1><p>" + item.getString("date") + "</p><p>"
                + item.getString("contents") + "</p></body></html>");
    }
}
