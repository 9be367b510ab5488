/*
 * Holds a table of strings tagged with a generation id: column headers plus rows. The table is
 * either taken from ready-made arrays or read from managed objects, whose fields are looked up by
 * the names COLUMN<n>_NAME and COLUMN<n>_VALUE. The getters return the stored arrays themselves,
 * so callers share them with this object.
 */
package com.brabetor.interfaces.reporting.types;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.reporting.input.RepStandardInputColumnsType;
import com.brabetor.metamodel.reporting.input.RepStandardInputValuesType;

import java.io.Serializable;
import java.util.List;

public class NewValuesDataStructure implements Serializable {
	private final String[] columns;
	private final Integer generationId;
	private final String[][] values;

	public NewValuesDataStructure(final Integer generationId, final int numberOfColumns,
	        final ManagedObject standardInputColumnsMo, final List<ManagedObject> standardInputValuesMos) {
		this.generationId = generationId;
		this.columns = new String[numberOfColumns];
		for (int i = 0; i < numberOfColumns; i++) {
			// Field names are numbered from 1, so with numberOfColumns 3 the headers come from
			// COLUMN1_NAME, COLUMN2_NAME and COLUMN3_NAME.
			final Field field = RepStandardInputColumnsType.INSTANCE.getFieldForColumn("COLUMN" + (i + 1) + "_NAME");
			this.columns[i] = (String) standardInputColumnsMo.get(field);
		}
		// Each value object gives one row, in list order, and only its first numberOfColumns value
		// fields are read; an empty list gives zero rows.
		this.values = new String[standardInputValuesMos.size()][numberOfColumns];
		int row = 0;
		for (final ManagedObject standardInputValuesMo : standardInputValuesMos) {
			for (int column = 0; column < numberOfColumns; column++) {
				final Field field = RepStandardInputValuesType.INSTANCE
				        .getFieldForColumn("COLUMN" + (column + 1) + "_VALUE");
				this.values[row][column] = (String) standardInputValuesMo.get(field);
			}
			row++;
		}
	}

	/**
	 * Keeps the given arrays as they are and does not check that each row's length matches
	 * columns.length.
	 */
	public NewValuesDataStructure(final Integer generationId, final String[] columns, final String[][] values) {
		this.columns = columns;
		this.generationId = generationId;
		this.values = values;
	}

	public String[] getColumns() {
		return this.columns;
	}

	public String[][] getValues() {
		return this.values;
	}

	public Integer getGenerationId() {
		return this.generationId;
	}
}
