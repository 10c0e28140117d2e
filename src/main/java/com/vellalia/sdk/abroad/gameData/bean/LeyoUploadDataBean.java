/*
 * Carries the last save time after an upload; it never changes after construction.
 */
package com.vellalia.sdk.abroad.gameData.bean;

public class LeyoUploadDataBean {
    private final long lastTime;

    public LeyoUploadDataBean(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return lastTime;
    }
}
