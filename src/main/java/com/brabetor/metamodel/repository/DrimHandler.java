/*
 * Resolves display labels for an object type's columns from DrimColumn rows, falling back to a
 * MoDescriptionHandler. loadDrimInformations fetches the table, column and Lg rows for one table
 * name. The constructor then picks, once, the stored columns of that table whose tech names appear
 * among DrimColumnType's initial rows, and getFreeLabel searches that list.
 */
package com.brabetor.metamodel.repository;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.util.StringUtils.isEmptyString;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DrimHandler {

	private final ReadOnlyMoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final MoList columns;
	private final ObjectType objectType;

	public DrimHandler(ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler, ObjectType objectType) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.objectType = objectType;
		// The column list is fixed here, so rows that reach moSet later are not seen by
		// getFreeLabel.
		this.columns = initialiseDrimColumns();
	}

	/**
	 * Takes the first matching column whose label for the current language is non-empty. A missing
	 * or empty label lets the loop continue, and if nothing matches, the description handler's
	 * name is returned.
	 */
	public String getFreeLabel(Field field) {
		for (ManagedObject mo : columns) {
			String name = mo.get(DrimColumnType.COLUMN_TECH_NAME);
			if (field.getColumnName().equals(name)) {
				ManagedObject moLg = moSet.findMo(KeyBuilder.init(DrimColumnLgType.INSTANCE).set(DrimColumnLgType.ID, mo.get(DrimColumnType.ID))
						.set(DrimColumnLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage()).getKey());
				if (moLg != null) {
					String label = moLg.get(DrimColumnLgType.NAME);
					if (!isEmptyString(label)) {
						return label;
					}
				}
			}
		}

		return descriptionHandler.getName(field);
	}

	public static List<ManagedObject> loadDrimInformations(MoAccess moAccess, ObjectType tableType) {
		String tableName = tableType.getTableName();

		// Runs three queries restricted to tableName: the table rows, the columns joined on
		// TABLE_ID = DrimTableType.ID, and the Lg rows joined through column and table. Together
		// they select the fields that getFreeLabel and initialiseDrimColumns read.
		return moAccess.runQueries(moAccess.startQuery(DrimTableType.INSTANCE, equal(DrimTableType.TABLE_TECH_NAME, tableName)).select(
				DrimTableType.TABLE_TECH_NAME), moAccess.startQuery(DrimColumnType.INSTANCE,
				and(equal(DrimColumnType.TABLE_ID, DrimTableType.ID), equal(DrimTableType.TABLE_TECH_NAME, tableName))).select(
				DrimColumnType.TABLE_ID).select(DrimColumnType.COLUMN_TECH_NAME).select(DrimColumnType.COLUMN_FUNC_DESCRIPTION), moAccess
				.startQuery(
						DrimColumnLgType.INSTANCE,
						and(equal(DrimColumnLgType.ID, DrimColumnType.ID), equal(DrimColumnType.TABLE_ID, DrimTableType.ID), equal(DrimTableType.TABLE_TECH_NAME,
								tableName))).select(DrimColumnLgType.NAME));
	}

	private MoList initialiseDrimColumns() {
		// With no object type, no columns are kept, so getFreeLabel always falls back to the
		// description handler.
		if (objectType == null) {
			return MoList.empty();
		}

		// Names are pooled from all initial rows regardless of table, so FREE_CARAC_1, declared
		// for both portfolio and share, passes for any table.
		Set<String> expectedColumnNames = new HashSet<String>();
		for (ManagedObject initialMo : DrimColumnType.INSTANCE.getInitialMos()) {
			expectedColumnNames.add(initialMo.get(DrimColumnType.COLUMN_TECH_NAME));
		}

		MoList freeColumnMos = new MoList();

		MoList tables = moSet.find(DrimTableType.INSTANCE, DrimTableType.TABLE_TECH_NAME, objectType.getTableName());
		for (ManagedObject mo : tables) {
			Integer tableId = mo.get(DrimTableType.ID);
			MoList columnMos = moSet.find(DrimColumnType.INSTANCE, DrimColumnType.TABLE_ID, tableId);
			for (ManagedObject columnMo : columnMos) {
				String columnName = columnMo.get(DrimColumnType.COLUMN_TECH_NAME);
				if (expectedColumnNames.contains(columnName)) {
					freeColumnMos.add(columnMo);
				}
			}

		}

		return freeColumnMos;
	}

}
