/*
 * Holds one bought package and its payment record as a flat set of fields with accessors and no
 * logic. Every value except eId and id is a String, the price, amount, quantity and payment date
 * and time included, so any arithmetic or date handling falls to the caller, which must parse the
 * text first. Unset fields read as null, or 0 for the two ints.
 */
package beldedor.solutions.teva.model;

/**
 * One package bought by the user, with its payment data.
 */
public class PackageModel {

    private String amoutPayment;
    private String checkIn;
    private String checkOut;
    private String createdAt;
    private String datePayment;
    private String description;
    private int eId;
    private int id;
    private String image;
    private String locator;
    private String name;
    private String orderPayment;
    /**
     * Price and quantity are text, so no total is computed here; a caller has to parse both before
     * multiplying.
     */
    private String price;
    /**
     * qrImage holds text, not a bitmap; turning it into a picture is up to the screen that shows
     * it.
     */
    private String qrImage;
    private String quantity;
    /**
     * Payment status as free text; the class puts no limit on its values.
     */
    private String statusPayment;
    private String timePayment;
    /**
     * A url string with getter and setter; nothing here checks that it is well formed.
     */
    private String urlLocatorPay;

    public String getAmoutPayment() { return amoutPayment; }
    public void setAmoutPayment(String amoutPayment) { this.amoutPayment = amoutPayment; }
    public void setCheckIn(String checkIn) { this.checkIn = checkIn; }
    public void setCheckOut(String checkOut) { this.checkOut = checkOut; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public String getDatePayment() { return datePayment; }
    public void setDatePayment(String datePayment) { this.datePayment = datePayment; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void seteId(int eId) { this.eId = eId; }
    public void setId(int id) { this.id = id; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public void setLocator(String locator) { this.locator = locator; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setOrderPayment(String orderPayment) { this.orderPayment = orderPayment; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getQrImage() { return qrImage; }
    public void setQrImage(String qrImage) { this.qrImage = qrImage; }
    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
    public String getStatusPayment() { return statusPayment; }
    public void setStatusPayment(String statusPayment) { this.statusPayment = statusPayment; }
    public void setTimePayment(String timePayment) { this.timePayment = timePayment; }
    public String getUrlLocatorPay() { return urlLocatorPay; }
    public void setUrlLocatorPay(String urlLocatorPay) { this.urlLocatorPay = urlLocatorPay; }
}
