/*
 * IRR options add one vintage flag to Option, and equals and hashCode take that flag into account
 * together with the inherited comparison.
 */
package com.brabetor.interfaces.eqafia.types;

/**
 * Options set-up by the user for an IRR calculation
 */
public class IrrOption extends Option {

    /**
     * Calculate the vintage IRR as well
     */
    private boolean isCalculVintage;

    public IrrOption(boolean isCalculVintage) {
        this.isCalculVintage = isCalculVintage;
    }

    public IrrOption() {
    }

    public boolean isCalculVintage() {
        return isCalculVintage;
    }

    public void setCalculVintage(boolean calculVintage) {
        isCalculVintage = calculVintage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Uses getClass rather than instanceof, so an IrrOption never equals an instance of a
        // subclass.
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        IrrOption irrOption = (IrrOption) o;

        return isCalculVintage == irrOption.isCalculVintage;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, an inherited hash of 7 with the flag set gives 31 * 7 + 1 = 218.
        result = 31 * result + (isCalculVintage ? 1 : 0);
        return result;
    }
}
