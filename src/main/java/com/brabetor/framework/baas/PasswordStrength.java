package com.brabetor.framework.baas;

import java.io.Serializable;

/**
 * This POJO object encapsulates the login password strength settings.
 */
public final class PasswordStrength implements Serializable {

    /**
     * The password strength policy mixed case property (Default:1).
     */
    private String mixedCase = "1";

    /**
     * The password strength policy minimum length  property (Default: 8).
     */
    private String minLength = "8";

    /**
     * The password strength policy maximum length property (Default: 30).
     */
    private String maxLength = "30";

    /**
     * The password strength policy numeric property (Default: 1).
     */
    private String numeric = "1";

    /**
     * The password strength policy special property (Default: 1).
     */
    private String special = "1";

    /**
     * The password strength policy strength (Default: 30).
     */
    private String strength = "30";

    /**
     * Values are kept as strings and never parsed here, so a non-numeric value is stored without
     * complaint.
     */
    public String getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(final String maxLength) {
        this.maxLength = maxLength;
    }

    public String getMinLength() {
        return minLength;
    }

    /**
     * Nothing checks that the minimum stays at or below the maximum, so 10 and 8 would both be
     * accepted.
     */
    public void setMinLength(final String minLength) {
        this.minLength = minLength;
    }

    public String getMixedCase() {
        return mixedCase;
    }

    public void setMixedCase(final String mixedCase) {
        this.mixedCase = mixedCase;
    }

    public String getNumeric() {
        return numeric;
    }

    public void setNumeric(final String numeric) {
        this.numeric = numeric;
    }

    public String getSpecial() {
        return special;
    }

    public void setSpecial(final String special) {
        this.special = special;
    }

    public String getStrength() {
        return strength;
    }

    /**
     * Each setter overwrites its default, including with null.
     */
    public void setStrength(final String strength) {
        this.strength = strength;
    }

}
