/*
 * Holds the profile that the API returns from profile reads and updates. Gson fills the private
 * fields directly under ApiClient's snake_case naming, so firstName is read from first_name, and
 * renaming a field changes which key it reads.
 */
package com.taltevex.megatoon.models;

/**
 * The signed-in user's profile; birthDate is in seconds since the epoch.
 */
public class ProfileData {
    private String username;
    private String firstName;
    private String lastName;
    private String email;
    private String image;
    private String gender;
    private long birthDate;

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getGender() {
        return gender;
    }

    public long getBirthDate() {
        return birthDate;
    }
}
