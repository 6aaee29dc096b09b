/*
 * The on-disk form of a local backpack: EditBackpackActivity writes this whole object as JSON and
 * reads path to know which file to overwrite.
 */
package cn.selvanix.miniaide.entity;

/**
 * A backpack saved as one JSON file in the local library. path is the file it was read from.
 */
public class LocalBackpack {
    private String title;
    private String description;
    private Backpack backpack;
    /**
     * null for a backpack that was never saved; saveLocal then writes to a new path from
     * MyFileUtils.
     */
    private String path;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Backpack getBackpack() {
        return backpack;
    }

    public void setBackpack(Backpack backpack) {
        this.backpack = backpack;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
