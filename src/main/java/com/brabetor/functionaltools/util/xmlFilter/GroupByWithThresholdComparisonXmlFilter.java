/*
 * Wraps another filter to attach a threshold string: acceptance is fully delegated, and the
 * threshold only shows up in the serialized XML and in the reported operands.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import java.util.Date;

public class GroupByWithThresholdComparisonXmlFilter implements XmlFilter {

    private final XmlFilter filter;
    private final String threshold;

    GroupByWithThresholdComparisonXmlFilter(final XmlFilter filter, final String threshold) {
        this.filter = filter;
        this.threshold = threshold;
    }

    @Override
    public boolean accept(final Integer portfolioId, final Integer portfShareId, final Date date) {
        return filter.accept(portfolioId, portfShareId, date);
    }

    @Override
    public void serializeXml(final XmlFilterWriter writer) throws Exception {
        // The threshold attribute is written before the wrapped filter serializes, so it lands on
        // whatever element the writer has open at that moment.
        writer.addAttribute(ComparisonXmlFilter.CHANGE.getName(), threshold);
        filter.serializeXml(writer);
    }

    @Override
    public OperandsByOperation getOperandsByOperation() {
        // The copy keeps only the wrapped filter's operation and operands, and the threshold is
        // then added to it.
        final OperandsByOperation operandsByOperation = new OperandsByOperation(filter.getOperandsByOperation());
        operandsByOperation.setThreshold(threshold);
        return operandsByOperation;
    }
}
