package com.dorvilor.trackevent;

import com.dorvilor.serialization.SerializedName2;
import com.dorvilor.utils.ScreenshotControl;

import java.io.Serializable;
import java.util.Date;

public class Session implements Serializable {

    private static final long serialVersionUID = -5056561995671282268L;

    /**
     * Defaults to -1 until setStatus is called; no other value is assigned in this class.
     */
    private int status = -1;

    @SerializedName2("sessionId")
    private String sessionId;

    @SerializedName2("createdDate")
    private long createdDate;

    /**
     * Zero means never accessed; getFormattedLastAccessed returns null in that case instead of
     * formatting the epoch.
     */
    private long lastAccessedDate = 0L;

    /**
     * Starts at 1; getLevelString renders it in decimal, so a level of 12 gives "12".
     */
    private int level = 1;

    public Session() {
        super();
    }

    /**
     * Stamps createdDate with the current epoch milliseconds; the no-argument constructor leaves
     * it at 0.
     */
    public Session(String sessionId) {
        super();
        this.sessionId = sessionId;
        this.createdDate = System.currentTimeMillis();
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final long getCreatedDate() {
        return this.createdDate;
    }

    public final void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public String toString() {
        return "Session ID: " + this.sessionId;
    }

    public final long getLastAccessedDate() {
        return this.lastAccessedDate;
    }

    /**
     * Returns null unless lastAccessedDate is positive, so callers must handle null for sessions
     * never accessed.
     */
    public final String getFormattedLastAccessed()  {
        return this.lastAccessedDate > 0L ? ScreenshotControl.formatDate(new Date(this.lastAccessedDate)) : null;
    }

    public final String getLevelString() {
        return ""+this.level;
    }

    public final void setLastAccessedDate(long lastAccessedDate) {
        this.lastAccessedDate = lastAccessedDate;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

}
