/*
 * Holds one topic's text and the speaker name as strings, plus three int ids, through accessors
 * with no logic.
 */
package beldedor.solutions.teva.model;

/**
 * One forum topic.
 */
public class TopicModel {

    private int id;
    private int eId;
    private int sId;
    /**
     * The speaker is kept by name as text, not as a Speaker object.
     */
    private String speaker;
    private String topic;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void seteId(int eId) { this.eId = eId; }
    public void setsId(int sId) { this.sId = sId; }
    public String getSpeaker() { return speaker; }
    public void setSpeaker(String speaker) { this.speaker = speaker; }
    public String getTopic() { return topic; }
    public void setTopic(String topic) { this.topic = topic; }
}
