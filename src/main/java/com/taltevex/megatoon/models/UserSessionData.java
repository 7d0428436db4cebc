/*
 * Carries one user's session as the registration, login, token refresh and Facebook login calls
 * return it. Gson fills it under ApiClient's snake_case naming, so tokenExpiresIn is read from
 * token_expires_in and refreshToken from refresh_token. The setters let the same object be built
 * or edited outside Gson. Its token is what ApiClient's interceptor sends as the Bearer header on
 * every request while a session is stored.
 */
package com.taltevex.megatoon.models;

/**
 * The signed-in user's account and tokens, as the API hands them out and UserSessionHelper stores
 * them; tokenExpires is in seconds since the epoch.
 */
public class UserSessionData {
    private String userId;
    /**
     * Sent as it stands after "Bearer " in the Authorization header; a null token means requests
     * go out without that header.
     */
    private String token;
    private long tokenExpiresIn;
    private long tokenExpires;
    /**
     * Handed to UserService.refreshUserToken, which pairs it with the fixed grant type
     * refresh_token.
     */
    private String refreshToken;
    private String username;
    private String firstName;
    private String lastName;
    private String email;
    private String image;
    /**
     * A String here, while ProfileData keeps birthDate as a long, so the two cannot be copied
     * across without conversion.
     */
    private String birthDate;
    private String aboutMe;
    private String gender;
    private String country;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTokenExpiresIn() {
        return tokenExpiresIn;
    }

    public void setTokenExpiresIn(long tokenExpiresIn) {
        this.tokenExpiresIn = tokenExpiresIn;
    }

    public long getTokenExpires() {
        return tokenExpires;
    }

    public void setTokenExpires(long tokenExpires) {
        this.tokenExpires = tokenExpires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
