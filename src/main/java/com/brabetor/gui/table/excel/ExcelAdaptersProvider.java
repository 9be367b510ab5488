package com.brabetor.gui.table.excel;

import java.util.List;

/**
*
* Provides excel containers.
* 
*/
public interface ExcelAdaptersProvider {
	/**
	 * Get the excel adapters
	 * @return the adapters
	 */
	public List<ExcelAdapterContainer> getExcelAdapterContainers();
}
