/*
 * Pairs an item code with its display name and an optional category number.
 */
package cn.selvanix.miniaide.entity;

/**
 * An item code of the catalogue. category is null for items in no category.
 */
public class Item {
    private int id;
    private String name;
    /**
     * Integer rather than int, so a missing category stays null instead of reading as 0.
     */
    private Integer category;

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

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }
}
