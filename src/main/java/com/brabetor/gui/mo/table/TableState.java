/*
 * Reapplies saved state to a JMoTable; NULL restores nothing.
 */
package com.brabetor.gui.mo.table;

public interface TableState {
	void restore(JMoTable table);
	TableState NULL = moTable -> {
		//do nothing
	};
}
