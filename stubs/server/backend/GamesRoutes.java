/*
 * Stand-in for the game calls of the event app's back end: the event's games by category, a
 * gincana's agenda per team and the staff's ratings of it, a quiz and its answers, the codes of a
 * treasure quest or AR game and the picture or video each unlocks, its clues, the player's card and
 * a game's statistics; plus the game videos that the replies link to on this server.
 * Data: stubs/data/games.json (answers in "activityanswers", whose "active" AgendaRoutes flips).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GamesRoutes {

    /** Lives of a player in a scan game; each wrong code takes one. */
    private static final int HEARTS = 3;

    /** The first bytes of an MP4 file (its ftyp box): enough for a player to be handed a video. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '2'};

    private GamesRoutes() {
    }

    public static void register(Map<String, Backend.Route> routes) {
        routes.put("getactivitiescategoriesurl", GamesRoutes::games);
        routes.put("getagendaactivitiesurl", GamesRoutes::agenda);
        routes.put("sendactivityratingurl", GamesRoutes::rating);
        routes.put("getquestionsactivity", GamesRoutes::questions);
        routes.put("sendanswerquestionactivity", GamesRoutes::answer);
        routes.put("sendgameqr", GamesRoutes::scan);
        routes.put("cluesurl", GamesRoutes::clues);
        routes.put("getarinfourl", GamesRoutes::arInfo);
        routes.put("getstatisticsurl", GamesRoutes::statistics);
        routes.put("gamevideo", GamesRoutes::video);
    }

    /** The game the request names with cid, in the event it names with eid; else BadRequest. */
    private static JSONObject game(Request request) {
        JSONObject event = Data.event(request);
        JSONObject game = Data.find("games", "cid", request.intParam("cid"));
        if (game == null || game.optInt("eid") != event.optInt("id")) {
            throw new Data.BadRequest("no game " + request.param("cid") + " in event " + event.optInt("id"));
        }
        return game;
    }

    /** The team of the game that has the user as member (by uid), or the team of that id; else null. */
    private static JSONObject team(JSONObject game, int uid, int id) throws Exception {
        JSONArray teams = game.getJSONArray("teams");
        for (int i = 0; i < teams.length(); i++) {
            JSONObject team = teams.getJSONObject(i);
            JSONArray members = team.getJSONArray("members");
            for (int j = 0; j < members.length(); j++) {
                if (members.getInt(j) == uid) {
                    return team;
                }
            }
            if (team.getInt("id") == id) {
                return team;
            }
        }
        return null;
    }

    /** The user's team name in the game, "null" when the user plays in no team (as the app reads it). */
    private static String teamName(JSONObject game, int uid) throws Exception {
        JSONObject team = team(game, uid, -1);
        return team == null ? "null" : team.getString("name");
    }

    private static JSONObject option(JSONObject question, int id) throws Exception {
        JSONArray options = question.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            if (options.getJSONObject(i).getInt("id") == id) {
                return options.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject answerOf(int question, int uid) {
        JSONArray answers = Data.where("activityanswers", "question", question);
        for (int i = 0; i < answers.length(); i++) {
            if (answers.optJSONObject(i).optInt("uid") == uid) {
                return answers.optJSONObject(i);
            }
        }
        return null;
    }

    private static boolean correct(JSONObject answer) throws Exception {
        JSONObject option = option(Data.find("quiz", "aid", answer.getInt("question")), answer.getInt("rid"));
        return option != null && option.getBoolean("correct");
    }

    /** The event's games, only those of the category "cat" when the app sends one. */
    private static Reply games(Request request) throws Exception {
        Data.user(request);
        String cat = request.param("cat");
        JSONArray rows = Data.where("games", "eid", Data.event(request).getInt("id"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject game = rows.getJSONObject(i);
            if (cat == null || cat.isEmpty() || game.getString("type").equalsIgnoreCase(cat)) {
                data.put(new JSONObject().put("active", game.getBoolean("active")).put("image", Data.url(game.getString("image")))
                        .put("name", game.getString("name")).put("type", game.getString("type"))
                        .put("cid", String.valueOf(game.getInt("cid"))));
            }
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    /** A gincana's activities by team and date: every team's for staff (role 1), the user's team's for others. */
    private static Reply agenda(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject game = game(request);
        JSONObject mine = team(game, user.getInt("uid"), -1);
        JSONArray rows = Data.where("gincana", "cid", game.getInt("cid"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject team = team(game, -1, row.getInt("team"));
            if (user.getInt("role") != 1 && team != mine) {
                continue;
            }
            JSONObject activity = null;
            JSONArray activities = game.getJSONArray("activities");
            for (int j = 0; j < activities.length(); j++) {
                if (activities.getJSONObject(j).getInt("aid") == row.getInt("aid")) {
                    activity = activities.getJSONObject(j);
                }
            }
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, row.getInt("day"));
            data.put(new JSONObject().put("aid", row.getInt("aid")).put("rid", row.getInt("rid"))
                    .put("eid", String.valueOf(game.getInt("eid")))
                    .put("date", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(day.getTime()))
                    .put("time", row.getString("time")).put("team", String.valueOf(team.getInt("id")))
                    .put("teamName", team.getString("name")).put("title", activity.getString("title"))
                    .put("description", activity.getString("description"))
                    .put("rating", String.valueOf(row.getInt("rating"))));
        }
        return Reply.json(new JSONObject().put("data", data).put("team", mine == null ? "null" : mine.getString("name"))
                .put("name", game.getString("name")));
    }

    /** Staff's stars for a team's gincana activity; the next agenda read shows them. */
    private static Reply rating(Request request) throws Exception {
        Data.user(request);
        JSONObject row = Data.find("gincana", "rid", request.intParam("rid"));
        if (row == null || row.getInt("aid") != request.intParam("aid")) {
            return Reply.error(404, "No activity " + request.param("rid"));
        }
        return Reply.json(row.put("rating", request.intParam("rate")));
    }

    /**
     * The quiz's questions with the user's answers. Sub-items: type "1" the question, "2" an option,
     * "3" the right option.
     */
    private static Reply questions(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject game = game(request);
        JSONArray rows = Data.where("quiz", "cid", game.getInt("cid"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject question = rows.getJSONObject(i);
            JSONArray items = new JSONArray().put(new JSONObject().put("id", question.getInt("aid")).put("type", "1")
                    .put("text", question.getString("text")));
            JSONArray options = question.getJSONArray("options");
            for (int j = 0; j < options.length(); j++) {
                JSONObject option = options.getJSONObject(j);
                items.put(new JSONObject().put("id", option.getInt("id")).put("type", option.getBoolean("correct") ? "3" : "2")
                        .put("text", option.getString("text")));
            }
            JSONObject answer = answerOf(question.getInt("aid"), user.getInt("uid"));
            JSONObject chosen = answer == null ? null : option(question, answer.getInt("rid"));
            data.put(new JSONObject().put("aid", question.getInt("aid")).put("cid", String.valueOf(game.getInt("cid")))
                    .put("eid", String.valueOf(game.getInt("eid"))).put("answered", answer != null)
                    .put("result", answer == null ? "" : correct(answer) ? "Correct" : "Incorrect")
                    .put("ansswerText", chosen == null ? "" : chosen.getString("text"))
                    .put("ansswerId", chosen == null ? 0 : chosen.getInt("id")).put("Questions", items));
        }
        return Reply.json(new JSONObject().put("data", data).put("autoevaluation", game.optBoolean("autoevaluation"))
                .put("team", teamName(game, user.getInt("uid"))));
    }

    /** Keeps the user's one answer to a question and says whether it is right ("Incorrect" otherwise). */
    private static Reply answer(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject event = Data.event(request);
        JSONObject question = Data.find("quiz", "aid", request.intParam("aid"));
        if (question == null) {
            return Reply.error(404, "No question " + request.param("aid"));
        }
        if (answerOf(question.getInt("aid"), user.getInt("uid")) != null) {
            return Reply.error(409, "Already answered");
        }
        String rid = request.param("rid");
        JSONObject answer = new JSONObject().put("id", Data.nextId("activityanswers")).put("eid", event.getInt("id"))
                .put("cid", question.getInt("cid")).put("question", question.getInt("aid"))
                .put("rid", rid == null || rid.isEmpty() ? 0 : Integer.parseInt(rid)).put("uid", user.getInt("uid"))
                .put("time", System.currentTimeMillis()).put("active", true);
        Data.table("activityanswers").put(answer);
        return Reply.text(correct(answer) ? "Correct" : "Incorrect");
    }

    /** A scanned code: the picture or video it unlocks, or the game's wrong-code picture and one heart less. */
    private static Reply scan(Request request) throws Exception {
        JSONObject user = Data.userByToken(request.param("usertoken"));
        JSONObject game = game(request);
        JSONObject code = null;
        JSONArray codes = Data.where("gamecodes", "cid", game.getInt("cid"));
        for (int i = 0; i < codes.length(); i++) {
            if (codes.getJSONObject(i).getString("qrtoken").equals(request.param("qrtoken"))) {
                code = codes.getJSONObject(i);
            }
        }
        Data.table("gamescans").put(new JSONObject().put("uid", user.getInt("uid")).put("cid", game.getInt("cid"))
                .put("qrtoken", request.param("qrtoken")).put("found", code != null).put("time", System.currentTimeMillis()));
        int wrong = 0;
        JSONArray scans = Data.where("gamescans", "cid", game.getInt("cid"));
        for (int i = 0; i < scans.length(); i++) {
            if (scans.getJSONObject(i).getInt("uid") == user.getInt("uid") && !scans.getJSONObject(i).getBoolean("found")) {
                wrong++;
            }
        }
        String image = code != null ? code.getString("image") : game.getString("wrongImage");
        return Reply.json(new JSONObject().put("cantNegative", Math.max(0, HEARTS - wrong))
                .put("data", new JSONObject().put("image", Data.url(image))));
    }

    private static Reply clues(Request request) throws Exception {
        Data.user(request);
        JSONArray rows = Data.where("gameclues", "cid", game(request).getInt("cid"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            data.put(new JSONObject().put("image", Data.url(row.getString("image"))).put("title", row.getString("title"))
                    .put("description", row.getString("description")).put("category", row.getString("category")));
        }
        return Reply.json(new JSONObject().put("data", data));
    }

    private static Reply arInfo(Request request) throws Exception {
        JSONObject user = Data.user(request);
        JSONObject game = game(request);
        return Reply.json(new JSONObject().put("data", new JSONArray().put(new JSONObject()
                .put("team", teamName(game, user.getInt("uid"))).put("nameUser", user.getString("fullname"))
                .put("name", game.getString("name")))));
    }

    /**
     * A game's answers, its players ranked by right answers that staff left active (ties: who got
     * there first), its teams by their players' points plus the stars staff gave them, and the winner.
     */
    private static Reply statistics(Request request) throws Exception {
        Data.user(request);
        JSONObject game = game(request);
        Map<Integer, Integer> score = new HashMap<>();
        Map<Integer, Long> reached = new HashMap<>();
        List<Integer> players = new ArrayList<>();
        JSONArray teams = game.getJSONArray("teams");
        for (int i = 0; i < teams.length(); i++) {
            JSONArray members = teams.getJSONObject(i).getJSONArray("members");
            for (int j = 0; j < members.length(); j++) {
                players.add(members.getInt(j));
                score.put(members.getInt(j), 0);
            }
        }
        JSONArray activity = new JSONArray();
        JSONArray answers = Data.where("activityanswers", "cid", game.getInt("cid"));
        for (int i = 0; i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            int uid = answer.getInt("uid");
            JSONObject question = Data.find("quiz", "aid", answer.getInt("question"));
            JSONObject option = option(question, answer.getInt("rid"));
            boolean active = answer.optBoolean("active", true);
            activity.put(new JSONObject().put("activity", answer.getInt("id")).put("active", active)
                    .put("questions", new JSONObject().put("questions", question.getString("text"))
                            .put("answer", option == null ? "" : option.getString("text")))
                    .put("user", new JSONObject().put("userId", uid).put("name", Data.find("users", "uid", uid).getString("fullname"))
                            .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(answer.getLong("time"))))));
            if (!score.containsKey(uid)) {
                players.add(uid);
                score.put(uid, 0);
            }
            if (active && correct(answer)) {
                score.merge(uid, 1, Integer::sum);
                reached.merge(uid, answer.getLong("time"), Math::max);
            }
        }
        players.sort((a, b) -> score.get(a).equals(score.get(b))
                ? Long.compare(reached.getOrDefault(a, Long.MAX_VALUE), reached.getOrDefault(b, Long.MAX_VALUE))
                : score.get(b) - score.get(a));
        JSONArray scoreUser = new JSONArray();
        for (int uid : players) {
            scoreUser.put(new JSONObject().put("score", score.get(uid)).put("team", teamName(game, uid))
                    .put("name", Data.find("users", "uid", uid).getString("fullname")));
        }
        JSONArray scoreTeam = new JSONArray();
        for (int i = 0; i < teams.length(); i++) {
            JSONObject team = teams.getJSONObject(i);
            int points = 0;
            JSONArray members = team.getJSONArray("members");
            for (int j = 0; j < members.length(); j++) {
                points += score.get(members.getInt(j));
            }
            JSONArray rated = Data.where("gincana", "team", team.getInt("id"));
            for (int j = 0; j < rated.length(); j++) {
                points += rated.getJSONObject(j).getInt("rating");
            }
            scoreTeam.put(new JSONObject().put("score", points).put("team", team.getString("name")));
        }
        JSONArray winner = new JSONArray();
        if (!players.isEmpty() && score.get(players.get(0)) > 0) {
            winner.put(new JSONObject().put("name", scoreUser.getJSONObject(0).getString("name")).put("score", score.get(players.get(0))));
        }
        return Reply.json(new JSONObject().put("data", new JSONObject().put("activity", activity).put("scoreUser", scoreUser)
                .put("scoreTeam", scoreTeam).put("userganadorfinal", winner)));
    }

    /** gamevideo/NAME: a video a code or clue links to (only its first bytes: nothing here plays it). */
    private static Reply video(Request request) throws Exception {
        String path = "gamevideo/" + request.rest;
        if (Data.find("gamecodes", "image", path) == null && Data.find("gameclues", "image", path) == null) {
            return Reply.error(404, "No video " + request.rest);
        }
        return Reply.bytes(MP4, "video/mp4");
    }
}
