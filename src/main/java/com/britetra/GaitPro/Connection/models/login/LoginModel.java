/*
 * Holds the server's answer to a login or token refresh as Gson fills it from the JSON keys.
 * Fields whose keys are absent stay null. setMail is the only setter, so every other value comes
 * from the response.
 */
package com.britetra.GaitPro.Connection.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to Applogin and update_token. A non-empty token means the call was accepted; otherwise
 * error_msg says why it was refused.
 */
public class LoginModel {

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("error_msg")
    @Expose
    private String error_msg;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("institute")
    @Expose
    private String institute;
    @SerializedName("bio")
    @Expose
    private String bio;
    @SerializedName("mobile_number")
    @Expose
    private String mobile_number;
    /**
     * The JSON key is email, and the Java field and its accessors use the name mail.
     */
    @SerializedName("email")
    @Expose
    private String mail;

    public String getToken() {
        return token;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getInstitute() {
        return institute;
    }

    public String getBio() {
        return bio;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getMail() {
        return mail;
    }

    /**
     * The one value a caller can overwrite after parsing; nothing checks its format.
     */
    public void setMail(String mail) {
        this.mail = mail;
    }

}
