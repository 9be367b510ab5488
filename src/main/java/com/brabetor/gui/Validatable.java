package com.brabetor.gui;

/**
 * Implemented by GUI components whose mandatory input can be checked.
 */
public interface Validatable {
    /**
     * Check if all mandatory fields of gui component are filled with valid data.
     *
     * @return true, if all mandatory fields are valid.
     */
    boolean isValidate();
}
