package com.britetra.GaitPro.Connection.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The data file of a TrialSynced entry (sent as an object under "file_name").
 */
public class FileSynced {

    @SerializedName("file_name")
    @Expose
    private String fileName;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * This is a boxed Long, so a missing "file_date" stays null rather than 0. Unboxing it without
     * a check throws.
     */
    @SerializedName("file_date")
    @Expose
    private Long fileDate;

    public String getFileName() {
        return fileName;
    }

    public String getDescription() {
        return description;
    }

    public Long getFileDate() {
        return fileDate;
    }

}
