/*
 * Pairs a team name with its int score through accessors; nothing here sorts or sums scores.
 */
package beldedor.solutions.teva.model;

/**
 * The score of one team.
 */
public class ScoreTeam {

    private int score;
    private String team;

    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public String getTeam() { return team; }
    public void setTeam(String team) { this.team = team; }
}
