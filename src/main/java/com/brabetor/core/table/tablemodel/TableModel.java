/*
 * Describes a table as an object type plus ordered columns and named groups, each column carrying
 * display, export and formula settings with per-language names. The nested enum turns a formula's
 * result type into a field of matching kind and parses that type from XML text, falling back to
 * Double.
 */
package com.brabetor.core.table.tablemodel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.util.StringUtils;
import com.brabetor.resources.EnumWithResourceKey;

import java.util.List;
import java.util.Map;

public interface TableModel {
	ObjectType getTableType();

	String getModelName();

	List<TableModel.Column> getColumns();

	List<TableModel.Group> getGroups();

	TableModel.Group getGroup(String groupName);

	public interface Column {
		Field getField();

		String getName();

		TableModels.Accessor getAccessor();

		int getOrder();

		boolean isVisible();

		boolean isExportable();

		int getPrecision();

		int getExportPrecision();

		String getGroupName();

		String getUserName();

		String getLocalizedUserName(String lgCode);

		Map<String, String> getLocalizedUserNames();

		String getFormula();

		FormulaFormatType getFormulaType();

		String getSource();

		String getTypogenTypeId();

		boolean isNumeric();
	}

	public interface Group {
		String getName();

		String getLocalizedName(String lgCode);

		Map<String, String> getLocalizedNames();
	}

	public static enum FormulaFormatType implements EnumWithResourceKey {
		/**
		 * Only Double, Percent and Bp are marked as double numeric.
		 */
		String(false), Boolean(false), Int(false), Date(false), Double(true), Percent(true), Bp(true);

		boolean isDoubleNumeric = false;

		private FormulaFormatType(boolean isDoubleNumeric) {
			this.isDoubleNumeric = isDoubleNumeric;
		}

		public boolean isDoubleNumeric() {
			return this.isDoubleNumeric;
		}

		/**
		 * Each field gets the given name plus its upper-cased form as the second argument; String
		 * and any unmatched constant produce a string field.
		 */
		public Field createNewField(ObjectTypeBuilder builder, String fieldName) {
			switch (this) {
			case Boolean :
				return FieldFactory.init(builder, fieldName, fieldName.toUpperCase()).asBoolean();
			case Int :
				return FieldFactory.init(builder, fieldName, fieldName.toUpperCase()).asInteger();
			case Date :
				return FieldFactory.init(builder, fieldName, fieldName.toUpperCase()).asDate();
			case Double :
				return FieldFactory.init(builder, fieldName, fieldName.toUpperCase()).asDouble();
			case Percent :
				return FieldFactory.init(builder, fieldName, fieldName.toUpperCase())
						.asDouble(DoubleFormat.PERCENT);
			case Bp :
				return FieldFactory.init(builder, fieldName, fieldName.toUpperCase())
						.asDouble(DoubleFormat.BP);
			case String :
			default :
				return FieldFactory.init(builder, fieldName, fieldName.toUpperCase()).asString();
			}
		}

		/**
		 * Text that isEmptyString reports empty maps to Double, and "bp" and "%" match ignoring
		 * case. Anything else must equal a constant name exactly: "Percent" works, but "percent"
		 * or "xyz" makes valueOf throw, and the result falls back to Double.
		 */
		public static com.brabetor.core.table.tablemodel.TableModel.FormulaFormatType fromXml(
				String xmlFormulaType) {
			if (StringUtils.isEmptyString(xmlFormulaType)) {
				return Double;
			} else if ("bp".equalsIgnoreCase(xmlFormulaType)) {
				return Bp;
			} else if ("%".equalsIgnoreCase(xmlFormulaType)) {
				return Percent;
			} else {
				try {
					return valueOf(xmlFormulaType);
				} catch (Exception e) {
					return Double;
				}
			}
		}

		/**
		 * The resource key comes from the lower-cased constant name, so Percent gives
		 * "formula.percent".
		 */
		public String getKey() {
			return "formula." + this.name().toLowerCase();
		}
	}
}
