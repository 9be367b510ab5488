/*
 * Callback receiving the JMoTableBuilder, given to setBeforeAddingColumnFunctor; NULL is a shared
 * instance that does nothing.
 */
package com.brabetor.client.tablemodels;

import com.brabetor.gui.mo.table.JMoTableBuilder;

public interface BeforeAddingTableModelColumnFunctor {
	BeforeAddingTableModelColumnFunctor NULL = new BeforeAddingTableModelColumnFunctor() {
		@Override
		public void process(JMoTableBuilder jMoTableBuilder) {
			//do nothing
		}
	};

	public void process(JMoTableBuilder jMoTableBuilder);
}
