/*
 * Holds the settings used when operation values are turned into text: the number of visible
 * digits, the decimal separator, an optional floor, an externally adjusted precision, the locale,
 * and whether trailing zeros are dropped. Floor and ExternalPrecision are held by reference, so a
 * change made through a shared instance shows in every properties object built with it.
 * DEFAULT_PROPERTY is one static instance with 4 visible digits and '.', and its setters change it
 * for all code that reads it.
 */
package com.brabetor.core.mo.utils.operators;

import java.util.Locale;

public class OpStringifierProperties {

    private int visibleFormat;

    private final char decimalSeparator;

    private final ExternalPrecision precision;

    private Floor floor;
    
    private Locale locale = Locale.getDefault();

    private boolean removeTrailingZeros = false;

    public static final OpStringifierProperties DEFAULT_PROPERTY = new OpStringifierProperties(4, '.');

    public OpStringifierProperties(int visibleFormat, char decimalSeparator) {
        // The new Floor starts with a null value and the new ExternalPrecision starts at 0.
        this(visibleFormat, decimalSeparator, new Floor());
    }

    public OpStringifierProperties(int visibleFormat, char decimalSeparator, Floor floor) {
        this(visibleFormat, decimalSeparator, floor, new ExternalPrecision());
    }

    public OpStringifierProperties(int visibleFormat, char decimalSeparator, Floor floor, ExternalPrecision precision) {
        this.floor = floor;
        this.decimalSeparator = decimalSeparator;
        this.visibleFormat = visibleFormat;
        this.precision = precision;
    }
    
    /**
     * Changes this object and returns it for chaining, so calling it on DEFAULT_PROPERTY affects
     * every user of that instance.
     */
    public OpStringifierProperties withRemoveTrailingZeros() {
    	this.removeTrailingZeros = true;
    	return this;
    }
    
    public int getVisibleFormat() {
        return visibleFormat;
    }

    public char getDecimalSeparator() {
        return decimalSeparator;
    }

    /**
     * E.g. a visible format of 4 with a precision of 2 gives 6; a negative precision lowers the
     * result.
     */
    public int getVisibleFormatWithPrecision() {
        return visibleFormat + precision.getPrecision();
    }

    public Double getFloorValue() {
        return floor.value;
    }

    public Floor getFloor() {
        return floor;
    }

    public ExternalPrecision getPrecision() {
        return precision;
    }

    public void setFloor(Floor floor) {
        this.floor = floor;
    }

    public void setVisibleFormat(int visibleFormat) {
        this.visibleFormat = visibleFormat;
    }
    
    public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public boolean isRemoveTrailingZeros() {
		return removeTrailingZeros;
	}

	public static final class Floor {

        private Double value;

        public void setValue(Double s) {
            this.value = s;
        }

        /**
         * NaN clears the floor to null; any other value is scaled, e.g. 0.5 with a range of 100
         * gives 50.0.
         */
        public void setValue(double s, double range) {
            if(Double.isNaN(s)) {
                setValue(null);
            }
            else {
                setValue(s * range);
            }
        }

        public Double getValue() {
            return value;
        }
    }

    public static final class ExternalPrecision {
        private int precision = 0;

        public int getPrecision() {
            return precision;
        }

        public void increment() {
            precision++;
        }

        public void decrement() {
            precision--;
        }

        public void setPrecision(int precision) {
            this.precision = precision;
        }


    }
}
