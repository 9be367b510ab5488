/*
 * Describes a numeric range condition on one accessor field and turns it into an XML element and
 * into a "between" operand pair.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import com.brabetor.functionaltools.util.xmlFilter.accessor.XmlDataAccessor;

import java.util.Date;

public class BetweenNumericXmlFilter<T> implements XmlFilter {


    private final XmlDataAccessor<T> dataAccessor;
    private final T firstOperand;
    private final T secondOperand;

    BetweenNumericXmlFilter(final XmlDataAccessor<T> dataAccessor, final T firstOperand, final T secondOperand) {
        this.dataAccessor = dataAccessor;
        this.firstOperand = firstOperand;
        this.secondOperand = secondOperand;
    }

    @Override
    public boolean accept(final Integer entityId, final Integer portfShareId, final Date date) {
        return true; // TODO handle accept for numeric between
    }

    @Override
    public void serializeXml(XmlFilterWriter writer) throws Exception {
        // The element is named by the accessor's charac type and carries the field name plus both
        // bounds, each formatted through the accessor's stringifyValue.
        writer.enter(this.dataAccessor.getCharacType())
              .addAttribute("name", this.dataAccessor.getFieldName())
              .addAttribute("between", this.dataAccessor.stringifyValue(this.firstOperand))
              .addAttribute("and", this.dataAccessor.stringifyValue(this.secondOperand))
              .leave();
    }

    @Override
	public OperandsByOperation getOperandsByOperation() {
		// Operands are reported in constructor order, firstOperand then secondOperand, matching
		// the between and and attributes.
		return new OperandsByOperation<T>("between", this.firstOperand, this.secondOperand);
	}
}
