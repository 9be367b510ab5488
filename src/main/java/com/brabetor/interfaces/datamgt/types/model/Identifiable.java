/*
 * Gives an object an int id, where NO_ID (0) stands for no id assigned.
 */
package com.brabetor.interfaces.datamgt.types.model;

import java.io.Serializable;

public interface Identifiable extends Serializable {

    public static final int NO_ID = 0;

    public void setId(int id);

    public int getId();

}
