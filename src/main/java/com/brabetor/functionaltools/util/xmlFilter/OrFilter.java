/*
 * Combines filters with logical OR: accept checks the children in order and returns true at the
 * first one that accepts. Serialization writes an "or" element that contains each child. Instances
 * are made only through Builder.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrFilter implements XmlFilter
{
	private final XmlFilter[] filters;

	private OrFilter(XmlFilter... filters)
	{
		this.filters = filters;
	}

	@Override
	public boolean accept(Integer portfolioId, Integer portfShareId, Date date)
	{
		for (XmlFilter filter : filters) {
			if (filter.accept(portfolioId, portfShareId, date)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void serializeXml(XmlFilterWriter writer) throws Exception
	{
		writer.enter("or");
		for(XmlFilter filter : filters)
		{
			filter.serializeXml(writer);
		}
		writer.leave();
	}

	@Override
	public OperandsByOperation getOperandsByOperation()
	{
		return null;
	}


	public static class Builder implements FilterBuilder
	{
		private final List<XmlFilter> filters = new ArrayList<>();

		public static Builder init()
		{
			return new Builder();
		}

		public Builder add(XmlFilter filter)
		{
			filters.add(filter);
			return this;
		}

		@Override
		public XmlFilter get()
		{
			// An OrFilter with no children would reject everything, so an empty builder yields
			// ALL, which accepts everything.
			if(filters.isEmpty())
			{
				return XmlFilter.ALL;
			}
			return new OrFilter(filters.toArray(new XmlFilter[filters.size()]));
		}
	}

}
