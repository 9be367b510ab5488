package com.brabetor.gui.table.excel;

import com.brabetor.client.table.ExcelSupport;

/**
*
* Container for excel adapters.
* 
*/
public class ExcelAdapterContainer {

	/**
	 * All three values are fixed at construction; the getters return them unchanged.
	 */
	private final String name;
		
	private final ExcelSupport excelTableAdapter;
		
	/**
	 * Kept as given; the container does not check it against the adapter.
	 */
	private final int columnCount;
	
	/**
	 * Constructor.
	 * @param name The name
	 * @param excelTableAdapter The excel adapter
	 * @param columnCount The column count
	 */
	public ExcelAdapterContainer(String name, ExcelSupport excelTableAdapter, int columnCount) {
		this.name = name;
		this.excelTableAdapter = excelTableAdapter;
		this.columnCount = columnCount;
	}

	
    /**
	 * Get the name.
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the excelTableAdapter.
	 * @return the excelTableAdapter
	 */
	public ExcelSupport getExcelTableAdapter() {
		return excelTableAdapter;
	}


	/**
	 * Get the columnCount.
	 * @return the columnCount
	 */
	public int getColumnCount() {
		return columnCount;
	}
}
