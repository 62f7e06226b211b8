/*
 * Plain mutable holder whose one text field stays null until setDescription is called.
 */
package com.cylania.trade.model;

/**
 * One item an option contract delivers on exercise, described in plain text.
 */
public class Deliverable {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
