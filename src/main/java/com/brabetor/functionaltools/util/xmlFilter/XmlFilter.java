/*
 * Common contract for filters: accept decides per portfolio, share and date, serializeXml writes
 * the filter through an XmlFilterWriter, and getOperandsByOperation reports its operands. ALL
 * accepts everything, writes nothing and reports null operands.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import java.util.Date;

public interface XmlFilter {

	XmlFilter ALL = new XmlFilter()
	{
		@Override
		public boolean accept(Integer portfolioId, Integer portfShareId, Date date)
		{
			return true;
		}

		@Override
		public void serializeXml(XmlFilterWriter writer) throws Exception
		{
		}

		@Override
		public OperandsByOperation getOperandsByOperation() {
			return null;
		}
	};

	boolean accept(Integer portfolioId, Integer portfShareId, Date date);
	void serializeXml(XmlFilterWriter writer) throws Exception;
	OperandsByOperation getOperandsByOperation();
}
