/*
 * Holds one agenda activity as strings as they are given, plus a Date that the caller fills in for
 * sorting; the ids, team, title, description and rating are plain get/set fields.
 */
package beldedor.solutions.teva.model;

import java.util.Date;

/**
 * One activity of the activities agenda, with its date, time and team. Natural order: by dateObject (date and time), earliest first.
 */
public class ActivityAgendaModel implements Comparable<ActivityAgendaModel> {

    private int aId;
    private int rId;
    private int eId;
    private String date;
    private String time;
    private String team;
    private String teamName;
    private String title;
    private String description;
    private String rating;
    /**
     * This is not derived from date and time; setDateObject must be called, because compareTo
     * reads it.
     */
    private Date dateObject;

    public int getaId() { return aId; }
    public void setaId(int aId) { this.aId = aId; }
    public int getrId() { return rId; }
    public void setrId(int rId) { this.rId = rId; }
    public void seteId(int eId) { this.eId = eId; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getTeam() { return team; }
    public void setTeam(String team) { this.team = team; }
    public String getTeamName() { return teamName; }
    public void setTeamName(String teamName) { this.teamName = teamName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public void setDateObject(Date dateObject) { this.dateObject = dateObject; }

    @Override
    public int compareTo(ActivityAgendaModel o) {
        // Throws NullPointerException if either model has no dateObject. For 10:00 and 09:30 on
        // the same day, the 09:30 activity sorts first.
        return dateObject.compareTo(o.dateObject);
    }
}
