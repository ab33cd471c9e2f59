/*
 * Holds a contact's name, phone and image; they are set only in the constructor, and the class
 * offers getters alone.
 */
package com.mimevo.datastructure;

public class UserContactObject {
    private String name;
    private String phone;
    private String image;

    public UserContactObject(String name, String phone, String image) {
        this.name = name;
        this.phone = phone;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }
}
