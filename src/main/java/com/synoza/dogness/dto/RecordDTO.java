/*
 * Mutable pair of a type string and a name string, both null until set, with no checks.
 */
package com.synoza.dogness.dto;

public class RecordDTO {
    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
