/*
 * Comes with fetched save data: the game version it was stored under and its last save time, both
 * fixed at construction.
 */
package com.vellalia.sdk.abroad.gameData.bean;

public class LeyoRequestDataBean {
    private final String gameVer;
    private final long lastTime;

    public LeyoRequestDataBean(String gameVer, long lastTime) {
        this.gameVer = gameVer;
        this.lastTime = lastTime;
    }

    public String getGameVer() {
        return gameVer;
    }

    public long getLastTime() {
        return lastTime;
    }
}
