/*
 * Combines child filters as a logical AND. The Builder collects them in order, and both evaluation
 * and XML output visit the children in that order.
 */
package com.brabetor.functionaltools.util.xmlFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AndFilter implements XmlFilter {
    private final XmlFilter[] filters;

    private AndFilter(final XmlFilter... filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(final Integer entityId, final Integer portfShareId, final Date date) {
        // Stops at the first child that rejects, so later children are not evaluated; with no
        // children the loop is skipped and the entry is accepted.
        for (XmlFilter filter : this.filters) {
            if (!filter.accept(entityId, portfShareId, date)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void serializeXml(XmlFilterWriter writer) throws Exception {
        writer.enter("and");
        for (XmlFilter filter : this.filters) {
            filter.serializeXml(writer);
        }
        writer.leave();
    }
    
	@Override
	public OperandsByOperation getOperandsByOperation() {
		return null;
	}

    public static class Builder implements FilterBuilder {
        private final List<XmlFilter> filters = new ArrayList<>();

        public static Builder init() {
            return new Builder();
        }

        public Builder add(XmlFilter filter) {
            this.filters.add(filter);
            return this;
        }

        @Override
        public XmlFilter get() {
            // Each call copies the collected list into a new array, so filters added afterwards do
            // not change an AndFilter already built.
            return new AndFilter(this.filters.toArray(new XmlFilter[this.filters.size()]));
        }
    }
}
