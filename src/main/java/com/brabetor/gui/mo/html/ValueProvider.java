/*
 * One value column's source: the cell text for each field, plus a row label that the table takes
 * only from its first provider.
 */
package com.brabetor.gui.mo.html;

import com.brabetor.core.metamodel.Field;

public interface ValueProvider {

	String getValue(Field field);

	String getLabel(Field field);

}
