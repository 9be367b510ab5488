/*
 * Extends the two base calculation flags with a peer-group redo flag and an integer save type for
 * elementary results, and is the option argument of the equity launch methods in EQABatchService.
 * Equality and hashing chain through Option, so all four values take part in both.
 */
package com.brabetor.interfaces.eqafia.types;

/**
 * Options set-up by the user for an Equity Attribution
 */
public class EQAOption extends Option {

    /**
     * Filter peer group calculation only (Optional)
     */
    private boolean isRedoPeerGroups;

    /**
     * The type of saving for the elementary results (Optional)
     */
    private int elementaryResultsSaveType;

    /**
     * Passes the two inherited flags to the Option constructor before setting its own two fields.
     */
    public EQAOption(boolean isOverwriteExistingCalculation,
                     boolean isOnlyElementaryPeriods,
                     boolean isRedoPeerGroups,
                     int elementaryResultsSaveType) {
        super(isOverwriteExistingCalculation,
              isOnlyElementaryPeriods);
        this.isRedoPeerGroups = isRedoPeerGroups;
        this.elementaryResultsSaveType = elementaryResultsSaveType;
    }

    /**
     * Leaves both inherited flags and the redo flag false and the save type 0, for the setters to
     * fill in.
     */
    public EQAOption() {
    }

    public void setRedoPeerGroups(boolean redoPeerGroups) {
        isRedoPeerGroups = redoPeerGroups;
    }

    public boolean isRedoPeerGroups() {
        return isRedoPeerGroups;
    }

    public void setElementaryResultsSaveType(int elementaryResultsSaveType) {
        this.elementaryResultsSaveType = elementaryResultsSaveType;
    }

    public int getElementaryResultsSaveType() {
        return elementaryResultsSaveType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Comparing getClass rather than using instanceof means an EQAOption never equals a plain
        // Option with the same flags, and the cast below cannot fail.
        if (o == null || getClass() != o.getClass()) return false;

        // super.equals repeats the identity and class checks, then compares the overwrite and
        // elementary-periods flags.
        if (!super.equals(o)) return false;

        EQAOption eqaOption = (EQAOption) o;

        if (elementaryResultsSaveType != eqaOption.elementaryResultsSaveType) return false;
        if (isRedoPeerGroups != eqaOption.isRedoPeerGroups) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: overwrite true and elementary false give a base hash of 31, redo true makes it
        // 31*31+1 = 962, and a save type of 2 ends at 962*31+2 = 29824.
        int result = super.hashCode();
        result = 31 * result + (isRedoPeerGroups ? 1 : 0);
        result = 31 * result + elementaryResultsSaveType;
        return result;
    }
}
