/*
 * Describes how a double value is shown: one kind flag (integer, percent, base point, or none of
 * these), a number of decimal places and a unit string. Each nested class fixes one kind and keeps
 * its precision in a final field, or returns a constant, so an instance never changes.
 * precision(int) returns a new object instead of changing the receiver. The shared presets below
 * therefore keep their own precision however often callers derive variants from them.
 */
package com.brabetor.core.metamodel.builders;

public interface DoubleFormat {

    boolean isInteger();
    boolean isPercent();
    boolean isBasePoint();

    int getPrecision();
    String getUnit();
    DoubleFormat precision(int precision);

    /**
     * Fields declared in an interface are implicitly public, static and final, so each preset is
     * one shared instance; this one has 6 decimal places and unit "%".
     */
    public static DoubleFormat PERCENT = new PercentDoubleFormat(6);
    /**
     * Base-point preset with 5 decimal places and unit "BP".
     */
    public static DoubleFormat BP = new BPDoubleFormat(5);

    /**
     * Plain preset with 4 decimal places and unit "-".
     */
    public static DoubleFormat SIMPLE = new SimpleDoubleFormat(4);
    /**
     * Integer preset: isInteger is true and getPrecision always returns 0.
     */
    public static DoubleFormat INTEGER = new IntegerDoubleFormat();

    /**
     * Display preset whose precision is fixed at 2 by a field initialiser, not by a constructor
     * argument.
     */
    public static DoubleFormat DISPLAY_DOUBLE = new DisplayDoubleFormat();


    /**
     * The constructor is private, so instances come only from code inside DoubleFormat: the
     * PERCENT constant or precision(int).
     */
    static class PercentDoubleFormat implements DoubleFormat {
        private final int precision; //  en nombre de chiffre apres la virgule
        private PercentDoubleFormat(int precision) {
            this.precision = precision;
        }

        @Override
        public boolean isInteger() {
            return false;
        }

        @Override
        public boolean isPercent() {
            return true;
        }

        @Override
        public boolean isBasePoint() {
            return false;
        }

        @Override
        public int getPrecision() {
            return precision;
        }

        /**
         * Builds a new percent format, so PERCENT.precision(2) reports 2 places while
         * PERCENT.getPrecision() still returns 6.
         */
        @Override
        public DoubleFormat precision(int precision) {
            return new PercentDoubleFormat(precision);
        }

        @Override
        public String getUnit() {
            return "%";
        }
    }

    /**
     * Same pattern as the percent format, with a private constructor; only the base-point flag and
     * the "BP" unit differ.
     */
    static class BPDoubleFormat implements DoubleFormat {
        private final int precision;
        private BPDoubleFormat(int precision) {
            this.precision = precision;
        }

        @Override
        public boolean isInteger() {
            return false;
        }

        @Override
        public boolean isPercent() {
            return false;
        }

        @Override
        public boolean isBasePoint() {
            return true;
        }

        @Override
        public int getPrecision() {
            return precision;
        }

        /**
         * A new instance, so BP keeps its 5 places.
         */
        @Override
        public DoubleFormat precision(int precision) {
            return new BPDoubleFormat(precision);
        }

        @Override
        public String getUnit() {
            return "BP";
        }
    }


    /**
     * Unlike the percent and base-point classes, the constructor is public, so other code can
     * build a plain format with any precision directly.
     */
    static class SimpleDoubleFormat implements DoubleFormat {

        private final int precision;

        public SimpleDoubleFormat(int precision) {
            this.precision = precision;
        }


        @Override
        public boolean isInteger() {
            return false;
        }

        @Override
        public boolean isPercent() {
            return false;
        }

        @Override
        public boolean isBasePoint() {
            return false;
        }

        @Override
        public int getPrecision() {
            return precision;
        }

        @Override
        public DoubleFormat precision(int precision) {
            return new SimpleDoubleFormat(precision);
        }

        @Override
        public String getUnit() {
            return "-";
        }
    }

    /**
     * Holds no precision field; all three flags except isInteger are false.
     */
    static class IntegerDoubleFormat implements DoubleFormat {
        IntegerDoubleFormat() {}

        @Override
        public boolean isInteger() {
            return true;
        }

        @Override
        public boolean isPercent() {
            return false;
        }

        @Override
        public boolean isBasePoint() {
            return false;
        }

        @Override
        public int getPrecision() {
            return 0;
        }

        @Override
        public DoubleFormat precision(int precision) {
            return new IntegerDoubleFormat(); // FIXME je n'ai pas de precision bizard , non ?
        }

        @Override
        public String getUnit() {
            return "-";
        }
    }

    /**
     * The precision field is a constant 2 with no constructor parameter, so every instance reports
     * the same precision.
     */
    static class DisplayDoubleFormat implements DoubleFormat{
        private final int precision = 2;
        DisplayDoubleFormat () {}
        @Override public boolean isInteger() {
            return false;
        }
        @Override public boolean isPercent() {
            return false;
        }
        @Override public boolean isBasePoint() {
            return false;
        }
        @Override public int getPrecision() {
            return precision;
        }
        /**
         * The return type is narrowed to DisplayDoubleFormat, which Java allows for an override
         * because it implements DoubleFormat.
         */
        @Override public DisplayDoubleFormat precision(int precision) {
            return new DisplayDoubleFormat();
        }
        @Override public String getUnit() {
            return "-";
        }
    }

}
