/*
 * Names a catalogue category by id and display name; the constructor with arguments builds one in
 * code, while the empty one serves JSON mapping.
 */
package cn.selvanix.miniaide.entity;

/**
 * A catalogue category; id -1 stands for all items.
 */
public class ItemCategory {
    private int id;
    private String name;

    public ItemCategory() {
    }

    public ItemCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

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
}
