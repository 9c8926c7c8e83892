/*
 * Holds the metric block of a report reply as Gson reads it. Each JSON key named in
 * @SerializedName fills the matching field, and the getters and setters only read and write those
 * fields. ReportModel carries one instance under its report key, and Service.getReport returns
 * that wrapper.
 */
package com.britetra.GaitPro.Connection.models.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Report {

    @SerializedName("Duration")
    @Expose
    private Integer duration;
    @SerializedName("Distance")
    @Expose
    private Integer distance;
    @SerializedName("Energy")
    @Expose
    private Integer energy;
    @SerializedName("Max_speed")
    @Expose
    private Integer maxSpeed;
    /**
     * The JSON key No_sprint, not the Java name noSprint, must match the server's spelling,
     * including case.
     */
    @SerializedName("No_sprint")
    @Expose
    private Integer noSprint;
    @SerializedName("Acceleration")
    @Expose
    private Integer acceleration;
    @SerializedName("Change_direction")
    @Expose
    private Integer changeDirection;
    @SerializedName("Deceleration")
    @Expose
    private Integer deceleration;

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getEnergy() {
        return energy;
    }

    public void setEnergy(Integer energy) {
        this.energy = energy;
    }

    public Integer getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Integer maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Integer getNoSprint() {
        return noSprint;
    }

    public void setNoSprint(Integer noSprint) {
        this.noSprint = noSprint;
    }

    public Integer getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(Integer acceleration) {
        this.acceleration = acceleration;
    }


    public Integer getChangeDirection() {
        return changeDirection;
    }

    public void setChangeDirection(Integer changeDirection) {
        this.changeDirection = changeDirection;
    }

    public Integer getDeceleration() {
        return deceleration;
    }

    public void setDeceleration(Integer deceleration) {
        this.deceleration = deceleration;
    }

}
