/*
 * An immutable pair; the id is a String so that a leading zero of the two-digit form is kept
 * exactly.
 */
package cn.selvanix.miniaide.entity;

/**
 * A game mode: its two-digit id as the server takes it, and its name.
 */
public class ModeText {
    private final String id;
    private final String name;

    public ModeText(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
