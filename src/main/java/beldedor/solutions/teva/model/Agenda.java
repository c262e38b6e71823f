/*
 * Carries one agenda session as plain get/set pairs. It holds the session's texts, its start and
 * end times (each with a timezone type and zone), the speaker's fields, the location, a list of
 * dates and three display flags.
 */
package beldedor.solutions.teva.model;

import java.util.ArrayList;

/**
 * One agenda session of the event, with its times, location and speaker.
 */
public class Agenda {

    private int id;
    private int eventId;
    private String language;
    private String title;
    private String description;
    private String location;
    private String date;
    /**
     * Start and end are stored as strings as given and are never compared here. Each comes with a
     * timezone type number and a zone string, set through their own setters.
     */
    private String startDate;
    private int startDateTimezoneType;
    private String startDateTimeZone;
    private String endDate;
    private int endDateTimezoneType;
    private String endDateTimezone;
    private String buttonName;
    private String buttonUrl;
    /**
     * Speaker data is kept in separate strings: id, first name, last name, company and image url.
     */
    private String speakersId;
    private String speakersName;
    private String speakerLastName;
    private String speakersCompany;
    private String rating;
    private String comments;
    private String speakersImage;
    private String locationImage;
    private String locationName;
    /**
     * The place is held in two forms: as free-text location, and as an id with a name and an
     * image.
     */
    private int locationId;
    /**
     * getDates returns this same list, so edits made by a caller show up in the model.
     */
    private ArrayList<String> dates;
    private String eventName;
    /**
     * The three flags are exposed through isQuestions, isShowButton and isShowStars.
     */
    private boolean questions;
    private boolean showButton;
    private boolean showStars;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setEventId(int eventId) { this.eventId = eventId; }
    public void setLanguage(String language) { this.language = language; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setLocation(String location) { this.location = location; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public void setStartDateTimezoneType(int startDateTimezoneType) { this.startDateTimezoneType = startDateTimezoneType; }
    /**
     * Spelled TimeZone here but Timezone in setEndDateTimezone, so search for both spellings when
     * renaming.
     */
    public void setStartDateTimeZone(String startDateTimeZone) { this.startDateTimeZone = startDateTimeZone; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public void setEndDateTimezoneType(int endDateTimezoneType) { this.endDateTimezoneType = endDateTimezoneType; }
    public void setEndDateTimezone(String endDateTimezone) { this.endDateTimezone = endDateTimezone; }
    public void setButtonName(String buttonName) { this.buttonName = buttonName; }
    public void setButtonUrl(String buttonUrl) { this.buttonUrl = buttonUrl; }
    public String getSpeakersId() { return speakersId; }
    public void setSpeakersId(String speakersId) { this.speakersId = speakersId; }
    public String getSpeakersName() { return speakersName; }
    public void setSpeakersName(String speakersName) { this.speakersName = speakersName; }
    public String getSpeakerLastName() { return speakerLastName; }
    public void setSpeakerLastName(String speakerLastName) { this.speakerLastName = speakerLastName; }
    public String getSpeakersCompany() { return speakersCompany; }
    public void setSpeakersCompany(String speakersCompany) { this.speakersCompany = speakersCompany; }
    public String getRating() { return rating; }
    public void setRating(String rating) { this.rating = rating; }
    public void setComments(String comments) { this.comments = comments; }
    public String getSpeakersImage() { return speakersImage; }
    public void setSpeakersImage(String speakersImage) { this.speakersImage = speakersImage; }
    public void setLocationImage(String locationImage) { this.locationImage = locationImage; }
    public String getLocationName() { return locationName; }
    public void setLocationName(String locationName) { this.locationName = locationName; }
    public int getLocationId() { return locationId; }
    public void setLocationId(int locationId) { this.locationId = locationId; }
    public ArrayList<String> getDates() { return dates; }
    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setDates(ArrayList<String> dates) { this.dates = dates; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public boolean isQuestions() { return questions; }
    public void setQuestions(boolean questions) { this.questions = questions; }
    public boolean isShowButton() { return showButton; }
    public void setShowButton(boolean showButton) { this.showButton = showButton; }
    public boolean isShowStars() { return showStars; }
    public void setShowStars(boolean showStars) { this.showStars = showStars; }
}
