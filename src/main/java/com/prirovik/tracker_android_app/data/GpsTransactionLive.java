/*
 * Holds one vehicle's latest live GPS record as plain strings, filled through setters and read
 * through getters. No field is parsed or checked here. Coordinates, speed, times and counts
 * therefore stay text, and any reader must convert them. A value the server leaves out stays null.
 */
package com.prirovik.tracker_android_app.data;

public class GpsTransactionLive {

    private String gptLat;
    private String gptLng;
    /**
     * Kept exactly as received, so no timestamp format is enforced here.
     */
    private String gptTimestamp;
    private String vehNumber;
    private String speed;
    private String location;
    private String stoppage;
    private String status;
    private String acTime;
    /**
     * Text rather than a number, so it must be parsed before any arithmetic.
     */
    private String violations;

    public String getGptLat() {
        return gptLat;
    }

    public void setGptLat(String gptLat) {
        this.gptLat = gptLat;
    }

    public String getGptLng() {
        return gptLng;
    }

    public void setGptLng(String gptLng) {
        this.gptLng = gptLng;
    }

    public String getGptTimestamp() {
        return gptTimestamp;
    }

    public void setGptTimestamp(String gptTimestamp) {
        this.gptTimestamp = gptTimestamp;
    }

    public String getVehNumber() {
        return vehNumber;
    }

    public void setVehNumber(String vehNumber) {
        this.vehNumber = vehNumber;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStoppage() {
        return stoppage;
    }

    public void setStoppage(String stoppage) {
        this.stoppage = stoppage;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAcTime() {
        return acTime;
    }

    public void setAcTime(String acTime) {
        this.acTime = acTime;
    }

    public String getViolations() {
        return violations;
    }

    public void setViolations(String violations) {
        this.violations = violations;
    }
}
