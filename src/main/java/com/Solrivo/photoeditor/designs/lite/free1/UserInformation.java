/*
 * Carries one user's account ids, location, timezone and premium value between DatabaseHelper and
 * its callers. The fields are package-private and set through setters that make no checks.
 */
package com.Solrivo.photoeditor.designs.lite.free1;

/**
 * Plain data holder for the single row of table user_info in DatabaseHelper.
 */
public class UserInformation {
    String userId;
    String accountId;
    String country;
    String countryCode;
    String city;
    String timezone;
    /**
     * An int rather than a boolean; the setter accepts any value.
     */
    int premium;

    /**
     * Leaves every String null and premium 0 until the setters run.
     */
    public UserInformation() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }
}
