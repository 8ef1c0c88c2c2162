/*
 * Holds one violation record as plain strings, set and read through paired getters and setters.
 * Nothing is validated or converted, so any field stays null until it is set, and each setter
 * overwrites the previous value. Nothing links timeStamp and dateTime, so callers must keep them
 * consistent themselves.
 */
package com.prirovik.tracker_android_app.data;

public class GpsViolations {



    // GPSTransactionHistory
    private String trigger;
    private String vehNumber;
    private String timeStamp;
    private String dateTime;
    private String otherDetails;
    private String vtvValue;
    private  String location;
    public String getTrigger() {
        return trigger;
    }
    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }
    public String getVehNumber() {
        return vehNumber;
    }
    public void setVehNumber(String vehNumber) {
        this.vehNumber = vehNumber;
    }
    public String getTimeStamp() {
        return timeStamp;
    }
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
    public String getDateTime() {
        return dateTime;
    }
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
    public String getOtherDetails() {
        return otherDetails;
    }
    public void setOtherDetails(String otherDetails) {
        this.otherDetails = otherDetails;
    }
    public String getVtvValue() {
        return vtvValue;
    }
    public void setVtvValue(String vtvValue) {
        this.vtvValue = vtvValue;
    }
    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }



}
