/*
 * Holds one record as seven mutable fields: a uid string, category and sub-category ids, title,
 * subtitle, message text and the isDealWith flag. The constructor sets all seven together, and
 * each can then be read or replaced on its own through a getter and setter pair.
 */
package com.lanratra.ibraceletplus.sport8;

public class AncsItem {
    private String ancsUid;
    private int categoryId;

    private int subCid;
    private String title;
    private String subtitle;
    private String message;
    private boolean isDealWith;

    /**
     * Stores each argument exactly as given, with no checks, so any of the four string fields may
     * be null.
     */
    public AncsItem(String ancsUid, int categoryId, int subCid,String title, String subtitle, String message, boolean isDealWith) {
        this.ancsUid = ancsUid;
        this.categoryId = categoryId;
        this.subCid = subCid;
        this.title = title;
        this.subtitle = subtitle;
        this.message = message;
        this.isDealWith = isDealWith;
    }


    /**
     * Reads the isDealWith flag; its setter is setDealWith below.
     */
    public boolean getisDealWith() {
        return isDealWith;
    }

    public void setDealWith(boolean isDealWith) {
        this.isDealWith = isDealWith;
    }

    public String getAncsUid() {
        return ancsUid;
    }

    public void setAncsUid(String ancsUid) {
        this.ancsUid = ancsUid;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getSubCid() {
        return subCid;
    }

    public void setSubCid(int subCid) {
        this.subCid = subCid;
    }

    @Override
    public String toString() {
        // Builds one line listing all seven fields in constructor order; a null string field
        // prints as "null" through string concatenation.
        return "AncsItem [ancsUid=" + ancsUid + ", categoryId=" + categoryId + ", subCid=" + subCid+ ", title=" + title
                + ", subtitle=" + subtitle + ", message=" + message + ", isDealWith=" + isDealWith + "]";
    }
}
