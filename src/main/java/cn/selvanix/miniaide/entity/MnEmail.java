/*
 * Maps one mail entry of the game's mail file field by field. The snake_case field names keep each
 * getter matching its key in the file when fastjson maps it. have_read and have_taken have getters
 * but no setters here, so code can read those flags but not change them through this class.
 */
package cn.selvanix.miniaide.entity;

import java.util.List;

/**
 * A mail of the game's mail file. The getter names give the file's own keys.
 */
public class MnEmail {
    private int id;
    private String title;
    private String content;
    private String sender;
    private String jump_to;
    private String unique_id;
    /**
     * Integer rather than int, so a mail without this key keeps null instead of 0.
     */
    private Integer create_time;
    /**
     * null when the file gives this mail no end time.
     */
    private Integer end_time;
    private boolean have_read;
    private boolean have_taken;
    /**
     * Attached items, each an id and a count; null when the key is absent from the file.
     */
    private List<MnEmailItem> items;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getJump_to() {
        return jump_to;
    }

    public void setJump_to(String jump_to) {
        this.jump_to = jump_to;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public Integer getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Integer create_time) {
        this.create_time = create_time;
    }

    public Integer getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Integer end_time) {
        this.end_time = end_time;
    }

    public boolean isHave_read() {
        return have_read;
    }

    public boolean isHave_taken() {
        return have_taken;
    }

    public List<MnEmailItem> getItems() {
        return items;
    }

    public void setItems(List<MnEmailItem> items) {
        this.items = items;
    }
}
