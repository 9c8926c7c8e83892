/*
 * Describes one trial entry inside DataModel's list_trial array. Gson fills it from the JSON keys
 * in @SerializedName, and the accessors only read and write the fields.
 */
package com.britetra.GaitPro.Connection.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrialSynced {

    @SerializedName("trial_id")
    @Expose
    private String trialId;
    @SerializedName("trial_name")
    @Expose
    private String trialName;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * This field and date are boxed, Double and Long, so a missing folder_size or date key gives
     * null, and unboxing that value then throws.
     */
    @SerializedName("folder_size")
    @Expose
    private Double folderSize;
    @SerializedName("date")
    @Expose
    private Long date;
    /**
     * Although the key is named file_name, its value must be a JSON object that Gson can map onto
     * FileSynced; a bare string under that key makes parsing fail.
     */
    @SerializedName("file_name")
    @Expose
    private FileSynced file;
    @SerializedName("data_id")
    @Expose
    private String dataId;
    /**
     * Gson matches the key isDuplicated against this field, not against the accessor names
     * isDuplicated and setDuplicated. A missing key reads as false.
     */
    @SerializedName("isDuplicated")
    @Expose
    private boolean isDuplicated;

    public String getTrialId() {
        return trialId;
    }

    public void setTrialId(String trialId) {
        this.trialId = trialId;
    }

    public String getTrialName() {
        return trialName;
    }

    public void setTrialName(String trialName) {
        this.trialName = trialName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getFolderSize() {
        return folderSize;
    }

    public void setFolderSize(Double folderSize) {
        this.folderSize = folderSize;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public FileSynced getFile() {
        return file;
    }

    public void setFile(FileSynced file) {
        this.file = file;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public boolean isDuplicated() {
        return isDuplicated;
    }

    public void setDuplicated(boolean duplicated) {
        isDuplicated = duplicated;
    }


}
