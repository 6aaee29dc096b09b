/*
 * Describes one purchasable plan: price, discount, former price, icon URL and a label for the time
 * it adds. Every amount is a Double, so any of them can be null when the server leaves it out, and
 * callers must check before unboxing.
 */
package cn.selvanix.miniaide.entity;

/**
 * A membership plan. oldTotalAmount is null when there is no former price to strike through.
 */
public class OrderType {
    private int id;
    private String name;
    private Double totalAmount;
    /**
     * Like totalAmount this may be null; nothing in this class relates the three amounts to each
     * other.
     */
    private Double discountAmount;
    private Double oldTotalAmount;
    private String iconUrl;
    /**
     * Display text for the time the plan adds, kept as text and not as a duration.
     */
    private String addTimeName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Double getOldTotalAmount() {
        return oldTotalAmount;
    }

    public void setOldTotalAmount(Double oldTotalAmount) {
        this.oldTotalAmount = oldTotalAmount;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAddTimeName() {
        return addTimeName;
    }

    public void setAddTimeName(String addTimeName) {
        this.addTimeName = addTimeName;
    }
}
