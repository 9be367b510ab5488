/*
 * Compares one field value, read through an XmlDataAccessor, with an expected value from a
 * Supplier, and lets a Comparator strategy turn the sign of compareTo into accept or reject. The
 * same accessor, comparator name and expected value drive both the XML element and the reported
 * operands. The static constants supply the strategies; five of them always reject, and CHECK_DATE
 * and CONDITION supply attribute names to the wrapping filters.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import com.brabetor.functionaltools.util.xmlFilter.accessor.XmlDataAccessor;

import java.util.Date;
import java.util.function.Supplier;

public class ComparisonXmlFilter<T extends Comparable<T>> implements XmlFilter {
    private final XmlDataAccessor<T> dataAccessor;
    /**
     * Read at evaluation, serialization and operand time rather than stored at construction, so
     * each use sees the supplier's current value.
     */
    private final Supplier<T> expectedValueSupplier;
    private final Comparator comparator;

    ComparisonXmlFilter(final XmlDataAccessor<T> dataAccessor, final Supplier<T> expectedValueSupplier, final Comparator comparator) {
        this.dataAccessor = dataAccessor;
        this.expectedValueSupplier = expectedValueSupplier;
        this.comparator = comparator;
    }

    @Override
    public boolean accept(final Integer entityId, final Integer portfShareId, final Date date) {
        try {
            T currentValue = this.dataAccessor.getValue(entityId, portfShareId, date);
            // A null expected value means the field must be empty, so only a null current value is
            // accepted; with a non-null expected value, a null current value is rejected.
            if (this.expectedValueSupplier.get() != null) {
                if (currentValue == null) {
                    return false;
                }
                // Only the sign matters: current 5 against expected 3 gives a positive result,
                // which GREATER and STRICTLY_GREATER accept and EQUALS rejects; equal values pass
                // GREATER but not STRICTLY_GREATER.
                return this.comparator.accept(currentValue.compareTo(this.expectedValueSupplier.get()));
            }
            return currentValue == null;
        } catch (CannotEvaluateFilterException e) {
            // An accessor that cannot evaluate the value makes the entry fail, whatever the
            // comparator.
            return false;
        }
    }

    @Override
    public void serializeXml(XmlFilterWriter writer) throws Exception {
        // The field's attribute key comes from the accessor, and the expected value's key is the
        // comparator's name, so an EQUALS filter writes its value under an attribute called
        // equals.
        writer.enter(this.dataAccessor.getCharacType())
              .addAttribute(this.dataAccessor.getAttributeFieldName(), this.dataAccessor.getFieldName())
              .addAttribute(this.comparator.getName(), this.dataAccessor.stringifyValue(this.expectedValueSupplier.get()))
              .leave();
    }

    static final Comparator EQUALS = new Comparator() {
        public boolean accept(final int comparisonResult) {
            return comparisonResult == 0;
        }

        public String getName() {
            return "equals";
        }
    };

    static final Comparator NOT_EQUALS = new Comparator() {
        public boolean accept(final int comparisonResult) {
            return comparisonResult != 0;
        }

        public String getName() {
            return "notEquals";
        }
    };

    static final Comparator GREATER = new Comparator() {
        public boolean accept(final int comparisonResult) {
            return comparisonResult >= 0;
        }

        public String getName() {
            return "greater";
        }
    };

    static final Comparator STRICTLY_GREATER = new Comparator() {
        public boolean accept(final int comparisonResult) {
            return comparisonResult > 0;
        }

        public String getName() {
            return "strictlyGreater";
        }
    };

    static final Comparator LESSER = new Comparator() {
        public boolean accept(final int comparisonResult) {
            return comparisonResult <= 0;
        }

        public String getName() {
            return "lesser";
        }
    };

    static final Comparator STRICTLY_LESSER = new Comparator() {
        public boolean accept(final int comparisonResult) {
            return comparisonResult < 0;
        }

        public String getName() {
            return "strictlyLesser";
        }
    };

    /**
     * Accepts exactly as EQUALS does; only the serialized name differs.
     */
    static final Comparator IN_AGGREAGATED = new Comparator() {
        public boolean accept(final int comparisonResult) {
            return comparisonResult == 0;
        }

        public String getName() {
            return "inAggregated";
        }
    };

    /**
     * This comparator and the four after it reject every comparison result, so a filter built with
     * one accepts only when the expected and current values are both null.
     */
    static final Comparator CHANGE = new Comparator() {
        public boolean accept(final int comparisonResult) {
            return false;
        }

        public String getName() {
            return "change";
        }
    };

    static final Comparator GROUP_BY = new Comparator() {
        public boolean accept(final int comparisonResult) {
            return false;
        }

        public String getName() {
            return "groupBy";
        }
    };

    static final Comparator CONDITION = new Comparator() {
        public boolean accept(final int comparisonResult) {
            return false;
        }

        public String getName() {
            return "condition";
        }
    };

    static final Comparator CHECK_DATE = new Comparator() {
        public boolean accept(final int comparisonResult) {
            return false;
        }

        public String getName() {
            return "checkDate";
        }
    };

    static final Comparator RATIO = new Comparator() {
        public boolean accept(final int comparisonResult) {
            return false;
        }

        public String getName() {
            return "ratio";
        }
    };
    
    @Override
	public OperandsByOperation getOperandsByOperation() {
		// Reports the comparator name with the expected value, read from the supplier at call
		// time.
		return new OperandsByOperation<T>(this.comparator.getName(), this.expectedValueSupplier.get());
	}

    /**
     * Receives the compareTo result; the shown implementations look only at its sign or at zero.
     */
    public interface Comparator {
        boolean accept(int comparisonResult);

        String getName();
    }
}
