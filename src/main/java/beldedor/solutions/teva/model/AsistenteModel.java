/*
 * Holds one attendee row's ids, image url and name parts; compareTo gives the list its order.
 */
package beldedor.solutions.teva.model;

/**
 * One attendee of the event list. Natural order: by last name, ignoring case.
 */
public class AsistenteModel implements Comparable<AsistenteModel> {

    private int id;
    private int attendantId;
    private String image;
    private String name;
    private String fullName;
    private String lastName;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getAttendantId() { return attendantId; }
    public void setAttendantId(int attendantId) { this.attendantId = attendantId; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public void setName(String name) { this.name = name; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }

    @Override
    public int compareTo(AsistenteModel o) {
        // Both sides need a non-null lastName, or this throws NullPointerException. Because case
        // is ignored, "diaz" sorts before "Lopez".
        return lastName.compareToIgnoreCase(o.lastName);
    }
}
