/*
 * A mutable slot record that fastjson writes and reads inside a Backpack's bars; fill adds empty
 * slots as plain default instances.
 */
package cn.selvanix.miniaide.entity;

import java.util.List;

/**
 * One slot of a bar. A slot holds data exactly when it has an item id above 0, so an id set by
 * the slot editor is enough to fill it.
 */
public class BackpackItem {
    private int id;
    private int count;
    private int durability;
    private String title;
    /**
     * null when the slot has no enchantments; clear sets it back to null rather than to an empty
     * list.
     */
    private List<Enchantment> enchantmentList;

    /**
     * Only the id decides this: a new instance (id 0) or a negative id counts as empty, whatever
     * count or title hold.
     */
    public boolean isHaveData() {
        return id > 0;
    }

    /**
     * Empties the slot.
     */
    public void clear() {
        // Resets every field to its default, making the slot the same as a freshly made one, so
        // isHaveData turns false.
        id = 0;
        count = 0;
        durability = 0;
        title = null;
        enchantmentList = null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDurability() {
        return durability;
    }

    public void setDurability(int durability) {
        this.durability = durability;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Enchantment> getEnchantmentList() {
        return enchantmentList;
    }

    public void setEnchantmentList(List<Enchantment> enchantmentList) {
        this.enchantmentList = enchantmentList;
    }
}
