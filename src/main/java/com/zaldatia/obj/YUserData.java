/*
 * Maps the server's user answer with Jackson, skipping unknown properties. The same object is what
 * MainActivity loads from and saves to DBControl. Fields start at -1, "" or 0, so properties the
 * answer leaves out keep those values. Some fields only pass values on to other objects or to the
 * screen, as their comments say.
 */
package com.zaldatia.obj;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The user as the server answers a login, registration or account save, and as DBControl stores
 * it. userId -1 means no user. Strings default to "" because email, token and loginType are NOT
 * NULL columns.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YUserData implements Serializable {

    /**
     * MainActivity.existUserdata treats -1 as "no user", so it also answers false for an object
     * whose JSON had no userId.
     */
    private int userId = -1;
    private String email = "";
    /**
     * MainActivity passes it, together with userId, to GcmHelper.registerInBackground when a push
     * token is registered.
     */
    private String token = "";
    /**
     * "Zaldatia" for an e-mail account; otherwise the sign-in service.
     */
    private String loginType = "";
    /**
     * firstName, lastName, street, streetNumber, zip and city are the six fields
     * MainActivity.userdataComplete requires to hold text other than whitespace.
     */
    private String firstName = "";
    private String lastName = "";
    private String street = "";
    private String streetNumber = "";
    private String zip = "";
    private String city = "";
    /**
     * Not among the fields userdataComplete requires, and neither are phoneNumber, birthday or
     * gender.
     */
    private String country = "";
    private String phoneNumber = "";
    private String birthday = "";
    private String gender = "";
    /**
     * Plain text; an empty string when the answer has no code.
     */
    private String invitationCode = "";
    /**
     * This and the three int fields below stay 0 unless the answer provides a value.
     */
    private int notificationEnabled = 0;
    private int newsletterEnabled = 0;
    private int emailVerified = 0;
    private int admin = 0;
    /**
     * Not stored in YUserData; the login copies it into YUserVars.
     */
    private int favoriteRewardId = 0;
    /**
     * Start bonus shown after a registration; not stored.
     */
    private int zaldatia = 0;
    /**
     * Comes from the answer like the other fields and is 0 when the answer does not include it.
     */
    private int errorMessage = 0;

    /**
     * Jackson creates instances through this constructor and then fills them through the setters.
     */
    public YUserData() {
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Setting any value other than -1 makes MainActivity.existUserdata see a user once this object
     * is held there.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public int getNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(int notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public int getNewsletterEnabled() {
        return newsletterEnabled;
    }

    public void setNewsletterEnabled(int newsletterEnabled) {
        this.newsletterEnabled = newsletterEnabled;
    }

    public int getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(int emailVerified) {
        this.emailVerified = emailVerified;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public int getFavoriteRewardId() {
        return favoriteRewardId;
    }

    public void setFavoriteRewardId(int favoriteRewardId) {
        this.favoriteRewardId = favoriteRewardId;
    }

    public int getZaldatia() {
        return zaldatia;
    }

    public void setZaldatia(int zaldatia) {
        this.zaldatia = zaldatia;
    }

    public int getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(int errorMessage) {
        this.errorMessage = errorMessage;
    }

}
