/*
 * Record of one backpack held on the server. It is read from the listing and handed to
 * EditBackpackActivity for editing, and its id names it in updates.
 */
package cn.selvanix.miniaide.entity;

/**
 * A backpack stored on the server, with its download count and the uploader's figure URL.
 */
public class CloudBackpack {
    /**
     * EditBackpackActivity.saveCloud sends this to choose which record the server updates.
     */
    private int id;
    private String title;
    private String description;
    /**
     * Display counter only; saveCloud never sends it back.
     */
    private int download;
    private String figureUrl;
    /**
     * EditBackpackActivity edits and uploads a JSON copy of this, so this field keeps its old
     * slots after a save.
     */
    private Backpack backpack;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public String getFigureUrl() {
        return figureUrl;
    }

    public void setFigureUrl(String figureUrl) {
        this.figureUrl = figureUrl;
    }

    public Backpack getBackpack() {
        return backpack;
    }

    public void setBackpack(Backpack backpack) {
        this.backpack = backpack;
    }
}
