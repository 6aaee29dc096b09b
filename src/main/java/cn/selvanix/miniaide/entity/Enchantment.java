/*
 * Holds one enchantment of a slot; the constructor with arguments builds an entry in code, while
 * the empty one serves JSON mapping.
 */
package cn.selvanix.miniaide.entity;

/**
 * One enchantment of a slot: its game id and display name.
 */
public class Enchantment {
    private int id;
    private String name;

    public Enchantment() {
    }

    public Enchantment(int id, String name) {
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
