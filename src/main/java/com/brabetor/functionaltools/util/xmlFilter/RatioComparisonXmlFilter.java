/*
 * Attaches a ratio value to another filter without changing what it accepts. Serialization adds
 * the ratio attribute and then lets the wrapped filter write itself. getOperandsByOperation builds
 * an OperandsByOperation from the wrapped filter's operands and sets the selected ratio on it.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import java.util.Date;

public class RatioComparisonXmlFilter implements XmlFilter
{
	private final XmlFilter filter;
	private final String ratio;

	RatioComparisonXmlFilter(XmlFilter filter, String ratio)
	{
		this.filter = filter;
		this.ratio = ratio;
	}

	@Override
	public boolean accept(Integer portfolioId, Integer portfShareId, Date date)
	{
		return filter.accept(portfolioId, portfShareId, date);
	}

	@Override
	public void serializeXml(XmlFilterWriter writer) throws Exception
	{
		writer.addAttribute(ComparisonXmlFilter.RATIO.getName(), ratio);
		filter.serializeXml(writer);
	}

	@Override
	public OperandsByOperation getOperandsByOperation() {
		OperandsByOperation operandsByOperation = new OperandsByOperation<>(filter.getOperandsByOperation());
		operandsByOperation.setRatioSelected(ratio);
		return operandsByOperation;
	}
}
