package com.brabetor.interfaces.datamgt.types.model;

import java.io.Serializable;

/**
 * Entity carrying a name, null until set.
 */
public class Named implements Serializable {

    private String name;

    public Named() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
