/*
 * Assembles the default table model for one table type and registers it as a system model
 * instance. Columns are added either directly or through GroupBuilder, and all of them draw from
 * the same order counter, so their order numbers follow the sequence of add calls across groups.
 * complete writes the model to XML and registers one TableModelInstance record under the negated
 * id, plus English and French name records. getOnTheFlyModelInstance builds a similar record
 * without registering it.
 */
package com.brabetor.tablemodel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.table.tablemodel.TableModelBuilder;
import com.brabetor.core.table.tablemodel.xml.writer.XmlTableModelWriter;

import java.util.ArrayList;
import java.util.List;

public class DefaultModelInstanceBuilder {

	private final ObjectType tableType;
	private final TableModelBuilder.ModelBuilder tableModelBuilder;
	private boolean isStaticDefaultModel = false;
	/**
	 * Shared by top-level and grouped columns, since GroupBuilder is an inner class that
	 * increments this field; for example, three direct columns followed by two grouped ones get
	 * orders 0 to 4.
	 */
	private int order = 0;

	public static DefaultModelInstanceBuilder create(ObjectType tableType) {
		return new DefaultModelInstanceBuilder(tableType, null);
	}

	public static DefaultModelInstanceBuilder create(ObjectType tableType, ObjectType dynamicType) {
		return new DefaultModelInstanceBuilder(tableType, dynamicType);
	}

	private DefaultModelInstanceBuilder(ObjectType tableType, ObjectType dynamicType) {
		this.tableType = tableType;
		// The model is named after the table type; dynamicType is null when the single-argument
		// create is used.
		this.tableModelBuilder = TableModelBuilder.createModelInstance(tableType.getName(), tableType, dynamicType);
	}

	public DefaultModelInstanceBuilder setStaticDefaultModel() {
		this.isStaticDefaultModel = true;
		return this;
	}

	public DefaultModelInstanceBuilder addColumn(Field column) {
		// A fresh visitor for each column keeps one column's precision from carrying over to the
		// next, and non-floating fields keep the default of 4. The last argument is true only for
		// DoubleField, not for FloatField.
		DefaultPrecisionVisitor visitor = new DefaultPrecisionVisitor();
		column.safeVisitField(visitor);
		tableModelBuilder.addColumn(column.getName(), order++, true, true, visitor.precision, visitor.precision, "", "", null, "", "", column instanceof DoubleField);
		return this;
	}

	public GroupBuilder addGroup(String groupFr, String groupEn) {
		return new GroupBuilder(groupFr, groupEn);
	}

	public class GroupBuilder {
		private TableModelBuilder.GroupBuilder groupBuilder;

		private GroupBuilder(String groupFr, String groupEn) {
			// The group is keyed by its English name, and both language labels are then set on it.
			this.groupBuilder = tableModelBuilder.addGroup(groupEn);
			this.groupBuilder.setI18N("en", groupEn);
			this.groupBuilder.setI18N("fr", groupFr);
		}

		public GroupBuilder addColumns(List<Field> columns) {
			for (Field column : columns) {
				addColumn(column);
			}
			return this;
		}

		public GroupBuilder addColumn(Field column) {
			DefaultPrecisionVisitor visitor = new DefaultPrecisionVisitor();
			column.safeVisitField(visitor);
			groupBuilder.addColumn(column.getName(), order++, true, true, visitor.precision, visitor.precision, "", "", null, "", "", column instanceof DoubleField);
			return this;
		}

		public GroupBuilder addColumn(Field column, String columnFr, String columnEn) {
			DefaultPrecisionVisitor visitor = new DefaultPrecisionVisitor();
			column.safeVisitField(visitor);
			groupBuilder.addColumn(column.getName(), order++, true, true, visitor.precision, visitor.precision, columnEn, "", null, "", "", column instanceof DoubleField);
			groupBuilder.setI18NColumn("en", columnEn);
			groupBuilder.setI18NColumn("fr", columnFr);
			return this;
		}

		/**
		 * Clears the group builder, so any later addColumn on this GroupBuilder throws
		 * NullPointerException; the returned outer builder continues with the same order counter.
		 */
		public DefaultModelInstanceBuilder completeGroup() {
			groupBuilder = null;
			return DefaultModelInstanceBuilder.this;
		}
	}

	public void complete(int id, String nameFr, String nameEn) {
		// Only the exact string true skips everything below, including the static default
		// registration.
		String property = System.getProperty("com.brabetor.skip.default.tableModel.instances");
		if ("true".equals(property))
			return;
		if (isStaticDefaultModel) {
			TableModelInstanceUtils.registerStaticDefaultModel(id, tableType);
		}
		// default model instances are registered under the negated id
		ManagedObject modelMo = ManagedObjectBuilder.init(TableModelInstanceType.INSTANCE).set(TableModelInstanceType.ID, -1 * id).set(TableModelInstanceType.CODE, nameEn)
				.set(TableModelInstanceType.DESCRIPTION, nameEn).set(TableModelInstanceType.IS_DEFAULT, false).set(TableModelInstanceType.IS_SYSTEM, true)
				.set(TableModelInstanceType.MODEL_NAME, tableType.getName()).set(TableModelInstanceType.XML, XmlTableModelWriter.write(tableModelBuilder.getTableModelInstance())).getMo();
		TableModelInstanceType.registerInitialInstance(modelMo);

		// Both language rows take their TABLE_MODEL_ID from modelMo, so they point at the negated
		// id; for example, id 12 gives -12.
		List<ManagedObject> instanceLgMos = new ArrayList<>();
		instanceLgMos.add(ManagedObjectBuilder.init(TableModelInstanceLgType.INSTANCE).set(TableModelInstanceLgType.TABLE_MODEL_ID, modelMo.get(TableModelInstanceType.ID))
				.set(TableModelInstanceLgType.LANGUAGE_ISO_CODE, "en").set(TableModelInstanceLgType.NAME, nameEn).getMo());
		instanceLgMos.add(ManagedObjectBuilder.init(TableModelInstanceLgType.INSTANCE).set(TableModelInstanceLgType.TABLE_MODEL_ID, modelMo.get(TableModelInstanceType.ID))
				.set(TableModelInstanceLgType.LANGUAGE_ISO_CODE, "fr").set(TableModelInstanceLgType.NAME, nameFr).getMo());
		TableModelInstanceLgType.registerInitialInstance(instanceLgMos);
	}

	/**
	 * Uses the same negated id, flags, model name and XML as complete, but sets no CODE or
	 * DESCRIPTION and registers nothing. It does not check the skip property.
	 */
	public ManagedObject getOnTheFlyModelInstance(int id) {
		return ManagedObjectBuilder.init(TableModelInstanceType.INSTANCE).set(TableModelInstanceType.ID, -1 * id).set(TableModelInstanceType.IS_DEFAULT, false).set(TableModelInstanceType.IS_SYSTEM, true)
				.set(TableModelInstanceType.MODEL_NAME, tableType.getName()).set(TableModelInstanceType.XML, XmlTableModelWriter.write(tableModelBuilder.getTableModelInstance())).getMo();
	}
}
