/*
 * Tests whether a date read through an accessor lies within two date operands, and writes the same
 * range as an XML element or as a "between" operand pair.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.util.xmlFilter.accessor.XmlDataAccessor;

import java.util.Date;

public class BetweenXmlFilter implements XmlFilter {


    private final XmlDataAccessor<Date> dataAccessor;
    private final Date firstOperand;
    private final Date secondOperand;

    public BetweenXmlFilter(final XmlDataAccessor<Date> dataAccessor, final Date firstOperand, final Date secondOperand) {
        this.dataAccessor = dataAccessor;
        this.firstOperand = firstOperand;
        this.secondOperand = secondOperand;
    }

    @Override
    public boolean accept(final Integer entityId, final Integer portfShareId, final Date date) {

        // A null value and a CannotEvaluateFilterException from the accessor both reject the
        // entry, so missing data never passes the range test.
        try {
            Date currentValue = this.dataAccessor.getValue(entityId, portfShareId, date);
            if (currentValue == null) {
                return false;
            }
            // Handling at the bounds is left to DateUtils.isBetween; the operands are passed in
            // constructor order.
            return DateUtils.isBetween(currentValue, this.firstOperand, this.secondOperand);
        } catch (CannotEvaluateFilterException e) {
            return false;
        }
    }

    @Override
    public void serializeXml(XmlFilterWriter writer) throws Exception {
        // Same element shape as the numeric range filter: the field name goes under name, and the
        // bounds go under between and and.
        writer.enter(this.dataAccessor.getCharacType())
              .addAttribute("name", this.dataAccessor.getFieldName())
              .addAttribute("between", this.dataAccessor.stringifyValue(this.firstOperand))
              .addAttribute("and", this.dataAccessor.stringifyValue(this.secondOperand))
              .leave();
    }

    @Override
	public OperandsByOperation getOperandsByOperation() {
		return new OperandsByOperation<Date>("between", this.firstOperand, this.secondOperand);
	}
}
