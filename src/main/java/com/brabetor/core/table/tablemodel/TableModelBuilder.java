/*
 * Builds a TableModel step by step. The model builder and every group builder made from it append
 * to one shared column list, and getTableModelInstance fixes the final order. A column comes from
 * a formula, else from a field of the table type, else from a field of the dynamic type; a name
 * matching none is dropped without error. Localized names go to the last column in the list, and
 * only when the calling builder's latest add succeeded. Groups register on the model as soon as
 * they are created, and their columns carry the group name.
 */
package com.brabetor.core.table.tablemodel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TableModelBuilder {
	/**
	 * dynamicTableType may be null; field lookups then use only the table type.
	 */
	public static TableModelBuilder.ModelBuilder createModelInstance(String modelName,
			ObjectType objectType, ObjectType dynamicTableType) {
		return new TableModelBuilder.ModelBuilderImpl(modelName, objectType, dynamicTableType);
	}

	public interface ModelBuilder extends TableModelBuilder.ColumnBuilder {
		TableModelBuilder.GroupBuilder addGroup(String groupName);

		TableModel getTableModelInstance();
	}

	public interface GroupBuilder extends TableModelBuilder.ColumnBuilder {
		void setI18N(String language, String localizedName);
	}

	public interface ColumnBuilder {
		TableModelBuilder.ColumnBuilder addColumn(String fieldName, int order, boolean isVisible, boolean isExportable,
				int precision, int exportPrecision, String userName, String formula,
				TableModel.FormulaFormatType formulaType, String sourceId, String typogenTypeId, boolean isNumeric);

		TableModelBuilder.ColumnBuilder setI18NColumn(String language, String localizedName);
	}

	private static class ModelBuilderImpl implements TableModelBuilder.ModelBuilder {
		/**
		 * Filled directly by this builder and by its group builders, and returned as is by
		 * getTableModelInstance, so additions made after that call still change the returned
		 * model.
		 */
		private final TableModelBuilder.TableModelImpl tableModel;
		/**
		 * Reset at the start of each addColumn and set only when a column is appended, so a
		 * dropped column makes the following setI18NColumn calls do nothing instead of renaming
		 * the previous column.
		 */
		private boolean lastColumnProperlyAdded;

		private ModelBuilderImpl(String modelName, ObjectType objectType,
				ObjectType dynamicTableType) {
			this.tableModel = new TableModelBuilder.TableModelImpl(modelName, objectType,
					dynamicTableType);
		}

		public TableModelBuilder.ModelBuilder addColumn(String fieldName, int order,
				boolean isVisible, boolean isExportable, int precision, int exportPrecision,
				String userName, String formula, TableModel.FormulaFormatType formulaType,
				String sourceId, String typogenTypeId, boolean isNumeric) {
			this.lastColumnProperlyAdded = false;
			Field field;
			// A non-empty formula wins even when the table or dynamic type has a field of that
			// name. The field is created on a fresh type builder named after the upper-cased field
			// name, not on the table type.
			if (!StringUtils.isEmptyString(formula)) {
				ObjectTypeBuilder builder = new ObjectTypeBuilder(fieldName.toUpperCase());
				// formulaType must be non-null on this path, or the call throws
				// NullPointerException.
				field = formulaType.createNewField(builder, fieldName);
				// The operation Ops.formula builds from the formula text and both types is
				// registered with TableModels against the new field. It is the same field that
				// ColumnImpl later passes to TableModels.getAccessor.
				TableModels.registerColumn(field,
						(Operation) Ops.formula(formula, this.tableModel.getTableType(), this.tableModel.dynamicTableType));
				this.tableModel.columns
						.add(new TableModelBuilder.ModelBuilderImpl.ColumnImpl(field, order, isVisible,
								isExportable, precision, exportPrecision, userName, formula,
								formulaType, sourceId, typogenTypeId, isNumeric));
				this.lastColumnProperlyAdded = true;
			} else if (this.tableModel.getTableType().hasField(fieldName)) {
				field = this.tableModel.getTableType().getField(fieldName);
				this.tableModel.columns
						.add(new TableModelBuilder.ModelBuilderImpl.ColumnImpl(field, order, isVisible,
								isExportable, precision, exportPrecision, userName, formula,
								formulaType, sourceId, typogenTypeId, isNumeric));
				this.lastColumnProperlyAdded = true;
			} else if (this.tableModel.dynamicTableType != null
					&& this.tableModel.dynamicTableType.hasField(fieldName)) {
				field = this.tableModel.dynamicTableType.getField(fieldName);
				this.tableModel.columns
						.add(new TableModelBuilder.ModelBuilderImpl.ColumnImpl(field, order, isVisible,
								isExportable, precision, exportPrecision, userName, formula,
								formulaType, sourceId, typogenTypeId, isNumeric));
				this.lastColumnProperlyAdded = true;
			}

			// Returns this whether or not a column was added, so a chain of calls never breaks on
			// an unknown name.
			return this;
		}

		public TableModelBuilder.ModelBuilder setI18NColumn(String language, String localizedName) {
			if (!this.lastColumnProperlyAdded) {
				return this;
			} else {
				// Takes whatever column is last in the shared list, which is the column this
				// builder just added unless a group builder appended one since.
				TableModelBuilder.ModelBuilderImpl.ColumnImpl column = (TableModelBuilder.ModelBuilderImpl.ColumnImpl) this.tableModel.columns
						.get(this.tableModel.columns.size() - 1);
				column.setI18N(language, localizedName);
				return this;
			}
		}

		/**
		 * Each call adds a new group entry to the model, even for a name already used; getGroup
		 * then finds the first one.
		 */
		public TableModelBuilder.GroupBuilder addGroup(String groupName) {
			return new TableModelBuilder.ModelBuilderImpl.GroupBuilderImpl(this.tableModel, groupName);
		}

		/**
		 * Sorts and renumbers the columns in place on every call and returns the same model
		 * instance.
		 */
		public TableModel getTableModelInstance() {
			this.tableModel.complete();
			return this.tableModel;
		}

		private static class GroupBuilderImpl implements TableModelBuilder.GroupBuilder {
			private final TableModelBuilder.TableModelImpl tableModel;
			private final String groupName;
			private final TableModelBuilder.TableModelImpl.GroupImpl group;
			/**
			 * Tracks only this group builder's latest addColumn, independently of the model
			 * builder's flag.
			 */
			private boolean lastColumnProperlyAdded;

			private GroupBuilderImpl(TableModelBuilder.TableModelImpl tableModel, String groupName) {
				this.tableModel = tableModel;
				this.groupName = groupName;
				this.group = tableModel.addGroup(groupName);
			}

			public void setI18N(String language, String localizedName) {
				// Writes straight into the group's map, replacing any earlier name for that
				// language.
				this.group.localizedNames.put(language, localizedName);
			}

			public TableModelBuilder.GroupBuilder addColumn(String fieldName, int order,
					boolean isVisible, boolean isExportable, int precision, int exportPrecision,
					String userName, String formula, TableModel.FormulaFormatType formulaType,
					String sourceId, String typogenTypeId, boolean isNumeric) {
				this.lastColumnProperlyAdded = false;
				Field field;
				TableModelBuilder.ModelBuilderImpl.ColumnImpl column;
				if (!StringUtils.isEmptyString(formula)) {
					ObjectTypeBuilder builder = new ObjectTypeBuilder(fieldName.toUpperCase());
					field = formulaType.createNewField(builder, fieldName);

					TableModels.registerColumn(field,
							(Operation) Ops.formula(formula, this.tableModel.getTableType(), this.tableModel.dynamicTableType));
					column = new TableModelBuilder.ModelBuilderImpl.ColumnImpl(field, order, isVisible,
							isExportable, precision, exportPrecision, userName, formula, formulaType,
							sourceId, typogenTypeId, isNumeric);
					// The group name must be set for complete() to gather this column with the
					// rest of its group.
					column.setGroupName(this.groupName);
					this.tableModel.columns.add(column);
					this.lastColumnProperlyAdded = true;
					return this;
				} else {
					// As in the model builder, the table type is looked up first and the dynamic
					// type only when the table type has no such field.
					if (this.tableModel.getTableType().hasField(fieldName)) {
						field = this.tableModel.getTableType().getField(fieldName);
						column = new TableModelBuilder.ModelBuilderImpl.ColumnImpl(field, order, isVisible,
								isExportable, precision, exportPrecision, userName, formula, formulaType,
								sourceId, typogenTypeId, isNumeric);
						column.setGroupName(this.groupName);
						this.tableModel.columns.add(column);
						this.lastColumnProperlyAdded = true;
					} else if (this.tableModel.dynamicTableType != null
							&& this.tableModel.dynamicTableType.hasField(fieldName)) {
						field = this.tableModel.dynamicTableType.getField(fieldName);
						column = new TableModelBuilder.ModelBuilderImpl.ColumnImpl(field, order, isVisible,
								isExportable, precision, exportPrecision, userName, formula, formulaType,
								sourceId, typogenTypeId, isNumeric);
						column.setGroupName(this.groupName);
						this.tableModel.columns.add(column);
						this.lastColumnProperlyAdded = true;
					}
				}

				// Reached both after a lookup match and when no field matched; in the second case
				// nothing was added and the flag stays false.
				return this;
			}

			public TableModelBuilder.GroupBuilder setI18NColumn(String language,
					String localizedName) {
				if (!this.lastColumnProperlyAdded) {
					return this;
				} else {
					TableModelBuilder.ModelBuilderImpl.ColumnImpl column = (TableModelBuilder.ModelBuilderImpl.ColumnImpl) this.tableModel.columns
							.get(this.tableModel.columns.size() - 1);
					column.setI18N(language, localizedName);
					return this;
				}
			}
		}

		/**
		 * Holds one column's settings. Order, group name and localized names stay writable: order
		 * is rewritten by complete(), and the other two are set while building.
		 */
		private static class ColumnImpl implements TableModel.Column {
			private final Field field;
			private int order;
			private final boolean visible;
			private final boolean exportable;
			private final int precision;
			private final int exportPrecision;
			private final String userName;
			private final String formula;
			private final TableModel.FormulaFormatType formulaType;
			private String groupName;
			private final Map<String, String> localizedNames = new HashMap();
			private final String source;
			private final String typogenType;
			private boolean isNumeric;

			private ColumnImpl(Field field, int order, boolean visible, boolean exportable,
					int precision, int exportPrecision, String userName, String formula,
					TableModel.FormulaFormatType formulaType, String sourceId, String typogenTypeId,
					boolean isNumberic) {
				this.field = field;
				this.order = order;
				this.visible = visible;
				this.exportable = exportable;
				this.precision = precision;
				this.exportPrecision = exportPrecision;
				this.userName = userName;
				this.formula = formula;
				this.formulaType = formulaType;
				this.source = sourceId;
				this.typogenType = typogenTypeId;
				this.isNumeric = isNumberic;
			}

			private void setGroupName(String groupName) {
				this.groupName = groupName;
			}

			private void setI18N(String language, String localizedName) {
				this.localizedNames.put(language, localizedName);
			}

			public String getUserName() {
				return this.userName;
			}

			public Field getField() {
				return this.field;
			}

			/**
			 * For a formula column this is the name passed to addColumn; otherwise it is the name
			 * of the field found on the table or dynamic type.
			 */
			public String getName() {
				return this.field.getName();
			}

			public TableModels.Accessor getAccessor() {
				return TableModels.getAccessor(this.field);
			}

			public int getOrder() {
				return this.order;
			}

			public boolean isVisible() {
				return this.visible;
			}

			public boolean isExportable() {
				return this.exportable;
			}

			public int getPrecision() {
				return this.precision;
			}

			public int getExportPrecision() {
				return this.exportPrecision;
			}

			public String getGroupName() {
				return this.groupName;
			}

			/**
			 * Returns null for a language with no entry, unlike the group, which falls back to its
			 * own name.
			 */
			public String getLocalizedUserName(String language) {
				return this.localizedNames.get(language);
			}

			public Map<String, String> getLocalizedUserNames() {
				// Returns a copy, so changes by the caller do not reach the column.
				return new HashMap(this.localizedNames);
			}

			public String getFormula() {
				return this.formula;
			}

			public com.brabetor.core.table.tablemodel.TableModel.FormulaFormatType getFormulaType() {
				return this.formulaType;
			}

			public String getSource() {
				return this.source;
			}

			public String getTypogenTypeId() {
				return this.typogenType;
			}

			public boolean isNumeric() {
				return this.isNumeric;
			}
		}
	}

	/**
	 * getColumns and getGroups hand out the live lists, not copies.
	 */
	private static class TableModelImpl implements TableModel {
		private final String modelName;
		private final ObjectType objectType;
		private final ObjectType dynamicTableType;
		private final List<TableModel.Column> columns = new ArrayList();
		private final List<TableModel.Group> groups = new ArrayList();

		private TableModelImpl(String modelName, ObjectType objectType,
				ObjectType dynamicTableType) {
			this.objectType = objectType;
			this.modelName = modelName;
			this.dynamicTableType = dynamicTableType;
		}

		/**
		 * Linear scan returning the first group whose name equals groupName, or null when none
		 * does.
		 */
		public TableModel.Group getGroup(String groupName) {
			Iterator groupIterator = this.groups.iterator();

			TableModel.Group group;
			do {
				if (!groupIterator.hasNext()) {
					return null;
				}

				group = (TableModel.Group) groupIterator.next();
			} while (!StringUtils.equals(groupName, group.getName()));

			return group;
		}

		public String getModelName() {
			return this.modelName;
		}

		public List<TableModel.Column> getColumns() {
			return this.columns;
		}

		public List<TableModel.Group> getGroups() {
			return this.groups;
		}

		public ObjectType getTableType() {
			return this.objectType;
		}

		private TableModelBuilder.TableModelImpl.GroupImpl addGroup(String groupName) {
			TableModelBuilder.TableModelImpl.GroupImpl group = new TableModelBuilder.TableModelImpl.GroupImpl(
					groupName);
			this.groups.add(group);
			return group;
		}

		// Sorts columns by order, then keeps all columns of a group together at the
		// position of the group's first column, and renumbers the orders.
		private void complete() {
			// List.sort is stable, so columns with equal order keep the order in which they were
			// added.
			this.columns
					.sort((column11, column21) -> Integer.valueOf(column11.getOrder())
							.compareTo(Integer.valueOf(column21.getOrder())));
			// Example: A(0, no group), B(1, g), C(2, no group), D(3, g) become A, B, D, C, since D
			// is pulled up to join B.
			List<TableModelBuilder.ModelBuilderImpl.ColumnImpl> result = new ArrayList();
			Iterator columnIterator = this.columns.iterator();

			while (columnIterator.hasNext()) {
				TableModel.Column column2 = (TableModel.Column) columnIterator.next();
				TableModelBuilder.ModelBuilderImpl.ColumnImpl column = (TableModelBuilder.ModelBuilderImpl.ColumnImpl) column2;
				String groupName = column.getGroupName();
				Collection allColumnsFromGroup;
				Iterator groupColumnIterator;
				if (groupName == null) {
					// ColumnImpl does not override equals, so contains compares by identity; each
					// column is placed once, at its first appearance.
					if (!result.contains(column)) {
						result.add(column);
					}
				} else {
					// Gathered from the already sorted list, so a group's columns keep their
					// relative order.
					allColumnsFromGroup = this.getAllColumnsFromGroup(this.columns, groupName);
					groupColumnIterator = allColumnsFromGroup.iterator();

					while (groupColumnIterator.hasNext()) {
						TableModelBuilder.ModelBuilderImpl.ColumnImpl column1 = (TableModelBuilder.ModelBuilderImpl.ColumnImpl) groupColumnIterator
								.next();
						if (!result.contains(column1)) {
							result.add(column1);
						}
					}
				}
			}

			this.columns.clear();
			columnIterator = result.iterator();

			while (columnIterator.hasNext()) {
				TableModelBuilder.ModelBuilderImpl.ColumnImpl orderedColumn = (TableModelBuilder.ModelBuilderImpl.ColumnImpl) columnIterator
						.next();
				// Orders become 0 to n-1 by position, so gaps or duplicates in the given orders
				// disappear; the example above yields A=0, B=1, D=2, C=3.
				orderedColumn.order = this.columns.size();
				this.columns.add(orderedColumn);
			}

		}

		private Collection<TableModelBuilder.ModelBuilderImpl.ColumnImpl> getAllColumnsFromGroup(
				List<TableModel.Column> columns, String groupName) {
			List<TableModelBuilder.ModelBuilderImpl.ColumnImpl> group = new ArrayList();
			Iterator columnIterator = columns.iterator();

			while (columnIterator.hasNext()) {
				TableModel.Column column1 = (TableModel.Column) columnIterator.next();
				TableModelBuilder.ModelBuilderImpl.ColumnImpl column = (TableModelBuilder.ModelBuilderImpl.ColumnImpl) column1;
				// groupName is non-null here because complete() only calls this for grouped
				// columns.
				if (groupName.equals(column.getGroupName())) {
					group.add(column);
				}
			}

			return group;
		}

		private static class GroupImpl implements TableModel.Group {
			private final String groupName;
			private final Map<String, String> localizedNames = new HashMap();

			private GroupImpl(String groupName) {
				this.groupName = groupName;
			}

			public String getName() {
				return this.groupName;
			}

			public String getLocalizedName(String lgCode) {
				String localizedName = this.localizedNames.get(lgCode);
				// Falls back to the group's own name when no translation exists for the language.
				return localizedName == null ? this.getName() : localizedName;
			}

			public Map<String, String> getLocalizedNames() {
				// Returns the live map, unlike the copy a column returns for its localized names.
				return this.localizedNames;
			}
		}
	}
}
