/*
 * Describes one column of a table model: its field and accessor, group code and localized group
 * name, visibility and export flags with their formats, order, and user-given name.
 */
package com.brabetor.client.table;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.TableModels;

public interface TechColumnInterface {

	Field getColumnField();

	TableModels.Accessor getColumnAccessor();

	String getGroupCode();

	String getGroupLocalizedName(String locale);

	boolean isVisible();

	boolean isExport();

	int getVisibleFormat();

	int getExportFormat();

	int getOrder();

	String getUserColumnName();

	String getUserLocalizedColumnName(String locale);

}
