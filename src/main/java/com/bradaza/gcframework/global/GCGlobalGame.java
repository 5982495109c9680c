/*
 * Holds the game version that HttpHelper sends as the gameVersion header, as HttpHelperTest
 * checks. The game sets it before it makes requests.
 */
package com.bradaza.gcframework.global;

/**
 * What the game tells the library about itself.
 */
public class GCGlobalGame {

    private static final GCGlobalGame instance = new GCGlobalGame();

    // Sent as a header, which OkHttp refuses to be null.
    private String gameVersion = "";

    public static GCGlobalGame getInstance() {
        return instance;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    /**
     * Passing null here would bring back the null header that the empty default avoids.
     */
    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }
}
