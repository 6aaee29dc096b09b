/*
 * A record of just two strings with no id, so nothing in it points back to a particular MnEmail.
 */
package cn.selvanix.miniaide.entity;

/**
 * Title and content of a mail, as the mail list shows them.
 */
public class MnEmailFile {
    private String title;
    private String content;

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
}
