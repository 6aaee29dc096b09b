/*
 * An immutable pair of id and name, both fixed at construction and without setters.
 */
package cn.selvanix.miniaide.entity;

/**
 * A number with a name, for the plain text lists.
 */
public class MyText {
    private final int id;
    private final String name;

    public MyText(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
