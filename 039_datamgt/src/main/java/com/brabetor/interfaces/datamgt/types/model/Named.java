package com.brabetor.interfaces.datamgt.types.model;

import java.io.Serializable;

/**
 * Entity known by a name, which is null until set.
 */
public class Named implements Serializable {

    private String name;

    public Named() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
