/*
 * Holds a user name, a team name and an int score through accessors; nothing here sorts, ranks or
 * sums scores.
 */
package beldedor.solutions.teva.model;

/**
 * The score of one user.
 */
public class ScoreUserModel {

    private int score;
    private String team;
    private String user;

    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public void setTeam(String team) { this.team = team; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
}
