/*
 * Holds one speaker's name, last name, treatment, company, description, room, picture url and ids,
 * plus a list of Document objects. The list is stored and returned as the same ArrayList, so
 * changes made through getDocuments show in the speaker, and it stays null until setDocuments is
 * called.
 */
package beldedor.solutions.teva.model;

import java.util.ArrayList;

/**
 * One speaker of the event, with his documents.
 */
public class Speaker {

    private int id;
    private int eventId;
    private String imageUrl;
    private String name;
    private String company;
    private String description;
    private String room;
    /**
     * treatment and lastName are kept apart from name, so a full display name has to be joined by
     * the caller.
     */
    private String treatment;
    private String lastName;
    private ArrayList<Document> documents;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setEventId(int eventId) { this.eventId = eventId; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setRoom(String room) { this.room = room; }
    public String getTreatment() { return treatment; }
    public void setTreatment(String treatment) { this.treatment = treatment; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public ArrayList<Document> getDocuments() { return documents; }
    public void setDocuments(ArrayList<Document> documents) { this.documents = documents; }
}
