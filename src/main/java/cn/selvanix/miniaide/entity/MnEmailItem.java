/*
 * Pairs an item id with the number of that item a mail grants.
 */
package cn.selvanix.miniaide.entity;

/**
 * One item of a mail: item id and count.
 */
public class MnEmailItem {
    private int id;
    /**
     * The amount of the item; nothing here checks that it is positive.
     */
    private int count;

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
}
