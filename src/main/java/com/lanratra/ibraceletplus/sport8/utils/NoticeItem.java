package com.lanratra.ibraceletplus.sport8.utils;

/**
 * One notice message with its id and the date it was added.
 */
public class NoticeItem {

    private int mId;
    private String mContent;
    /**
     * The date stays the string given; nothing here parses it.
     */
    private String mAdddate;

    public NoticeItem(int mId, String mContent, String mAdddate) {
        super();
        this.mId = mId;
        this.mContent = mContent;
        this.mAdddate = mAdddate;
    }
}
