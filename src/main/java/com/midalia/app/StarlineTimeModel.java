/*
 * Plain holder for one Starline slot: id, time label, result text and running flag, all public and
 * mutable.
 */
package com.midalia.app;

public class StarlineTimeModel {
    public int id;
    public String time;
    public String result;
    public boolean isRunning;

    public StarlineTimeModel(int id, String time, String result, boolean isRunning) {
        this.id = id;
        this.time = time;
        this.result = result;
        this.isRunning = isRunning;
    }
}
