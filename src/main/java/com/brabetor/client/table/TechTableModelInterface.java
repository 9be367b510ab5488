/*
 * Exposes a table model's columns, its id, and group names localized by code.
 */
package com.brabetor.client.table;

import java.util.Collection;

public interface TechTableModelInterface {

	Collection<TechColumnInterface> getColumns();

	int getModelId();

	String getLocalizedGroupName(String groupCode, String locale);

}
