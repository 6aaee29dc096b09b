/*
 * Ties one rune gem to its place in a role file's hex text so that edits can be written back where
 * the gem sits. startIndex and endIndex bound hex inside the file's full hex string. rune keeps
 * the values as first read, so comparing it with the outer fields shows what the user changed.
 */
package cn.selvanix.miniaide.entity;

/**
 * A rune gem found in a role file: hex is its segment of the file's hex, from startIndex to
 * endIndex, and rune holds its values as read. runeid, val0 and val1 hold the user's edits and
 * stay null while unchanged.
 */
public class RuneHex {
    /**
     * An index into the full hex string, not a byte offset; each byte takes two hex characters
     * there.
     */
    private int startIndex;
    private int endIndex;
    private String hex;
    private Rune rune;
    /**
     * Same names as in Rune, so an edit and the value read can be matched field by field.
     */
    private String runeid;
    private String val0;
    private String val1;

    /**
     * The gem's item id and its attribute id and two values, as text.
     */
    public static class Rune {
        private String itemid;
        private String runeid;
        private String val0;
        private String val1;

        public String getItemid() {
            return itemid;
        }

        public void setItemid(String itemid) {
            this.itemid = itemid;
        }

        public String getRuneid() {
            return runeid;
        }

        public void setRuneid(String runeid) {
            this.runeid = runeid;
        }

        public String getVal0() {
            return val0;
        }

        public void setVal0(String val0) {
            this.val0 = val0;
        }

        public String getVal1() {
            return val1;
        }

        public void setVal1(String val1) {
            this.val1 = val1;
        }
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public String getHex() {
        return hex;
    }

    public void setHex(String hex) {
        this.hex = hex;
    }

    public Rune getRune() {
        return rune;
    }

    public void setRune(Rune rune) {
        this.rune = rune;
    }

    public String getRuneid() {
        return runeid;
    }

    public void setRuneid(String runeid) {
        this.runeid = runeid;
    }

    public String getVal0() {
        return val0;
    }

    public void setVal0(String val0) {
        this.val0 = val0;
    }

    public String getVal1() {
        return val1;
    }

    public void setVal1(String val1) {
        this.val1 = val1;
    }
}
