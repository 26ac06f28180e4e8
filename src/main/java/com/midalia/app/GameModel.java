/*
 * Holds one game row's display data. GameAdapter reads these package-private fields directly, and
 * isRunning decides whether its play button and status text are shown.
 */
package com.midalia.app;

public class GameModel {
    int id;
    String gameName;
    String resultNumber;
    String statusText;
    String openTime;
    String closeTime;
    boolean isRunning;

    public GameModel(int id, String gameName, String resultNumber, String statusText, String openTime, String closeTime, boolean isRunning) {
        this.id = id;
        this.gameName = gameName;
        this.resultNumber = resultNumber;
        this.statusText = statusText;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.isRunning = isRunning;
    }
}
