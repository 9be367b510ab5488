/*
 * Turns a set of schema differences into one XML patch document. dump opens a pretty-printed patch
 * root and gathers every table name from both input maps. For each table it opens an element named
 * after that table. Each RepositoryDiff then calls back into an anonymous visitor bound to that
 * element, and the initial-object report strings follow as ready-made XML subtrees. The helpers
 * dumpObjectType, dumpField and dumpKeys describe tables, columns and primary keys, and the code
 * ends every child tag before its parent is ended or a sibling is opened.
 */
package com.brabetor.core.sql.diff;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.diff.types.ChangeFieldType;
import com.brabetor.core.sql.diff.types.CreateConstraint;
import com.brabetor.core.sql.diff.types.CreateTable;
import com.brabetor.core.sql.diff.types.DeleteConstraint;
import com.brabetor.core.sql.diff.types.DeleteTable;
import com.brabetor.core.sql.diff.types.FieldValueChange;
import com.brabetor.core.sql.diff.types.IndexDiff;
import com.brabetor.core.sql.diff.types.NewField;
import com.brabetor.core.sql.diff.types.PkDiff;
import com.brabetor.core.sql.diff.types.PkDiffOrder;
import com.brabetor.core.sql.diff.types.RemoveField;
import com.brabetor.core.sql.diff.types.RepositoryDiff;
import com.brabetor.core.sql.diff.types.RepositoryDiffVisitor;
import com.brabetor.core.sql.diff.types.StringLengthChange;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.saxstack.writer.PrettyPrintRootXmlTag;
import org.saxstack.writer.XmlTag;

/**
 * Writes repository diffs and initial-object reports as one XML patch document, with one element
 * per table named after that table.
 */
public class XmlDiffWriter implements RepositoryDiffsDumper {
	/////////////////////////////////////////////////////////////////////////////////////////////////
	////// XML models
	/////////////////////////////////////////////////////////////////////////////////////////////////

	private static final class Tag {
		/**
		 * Element names used across the patch. Table elements are not listed here because each
		 * takes the table's own name.
		 */
		private static final String MISSING_TABLE = "missingTable";
		private static final String PATCH = "patch";
		private static final String DELETE = "delete";
		private static final String REMOVE_FIELD = "removeField";
		/**
		 * Used both for a newly added column and, inside changeField, for the wanted side of a
		 * changed column.
		 */
		private static final String MISSING_FIELD = "missingField";
		private static final String CHANGE_FIELD = "changeField";
		/**
		 * Used only inside changeField, written before the new definition.
		 */
		private static final String OLD_FIELD = "oldField";
		private static final String CHANGE_FIELD_VALUE = "changeFieldValue";
		/**
		 * Appears in two shapes: inside changeFieldValue with previous and wanted attributes, and
		 * inside a field definition with the default as its text value.
		 */
		private static final String DEFAULT_VALUE = "defaultValue";
		private static final String CHANGE_STRING_LENGTH = "changeStringLength";
		private static final String MISSING_CONSTRAINT = "missingConstraint";
		private static final String CONSTRAINT = "constraint";
		private static final String DELETE_CONSTRAINT = "deleteConstraint";
		private static final String DELETE_INDEX = "deleteIndex";
		private static final String MISSING_INDEX = "missingIndex";
		/**
		 * Holds the current key columns inside a key diff, while EXPECTED_KEY holds the wanted
		 * ones.
		 */
		private static final String ACTUAL_KEY = "actualKey";
		private static final String EXPECTED_KEY = "expectedKey";
		private static final String ATTRIBUTES = "attributes";
		private static final String TYPE = "type";
		private static final String PRIMARY_KEY_ORDER_DIFF = "primaryKeyOrderDiff";
		private static final String PRIMARY_KEY_DIFF = "primaryKeyDiff";
		private static final String FIELD = "field";
	}

	/**
	 * Attribute names, plus the values written into the type attribute of type elements, such as
	 * date, boolean or link.
	 */
	private static final class Attribute {
		private static final String TABLE_NAME = "tableName";
		private static final String IS_NULLABLE = "isNullable";
		private static final String PREVIOUS = "previous";
		private static final String WANTED = "wanted";
		private static final String NAME = "name";
		/**
		 * Paired with the string type and with changeStringLength; the text type never gets it.
		 */
		private static final String LENGTH = "length";
		private static final String ON = "on";
		private static final String REF = "ref";
		private static final String FROM = "from";
		private static final String TO = "to";
		private static final String ASC = "asc";
		private static final String COLUMN_NAME = "columnName";
		/**
		 * Written, with MODIFICATION_DATE, only on dateTime types and only when the flag is true.
		 */
		private static final String CREATION_DATE = "creationDate";
		private static final String MODIFICATION_DATE = "modificationDate";
		private static final String DATE = "date";
		private static final String BOOLEAN = "boolean";
		private static final String INTEGER = "integer";
		private static final String LONG = "long";
		private static final String SHORT = "short";
		private static final String TEXT = "text";
		private static final String STRING = "string";
		private static final String FLOAT = "float";
		private static final String DOUBLE = "double";
		private static final String LINK = "link";
		private static final String DATE_TIME = "dateTime";
		/**
		 * Carries the target object type's name for both link and long-link fields.
		 */
		private static final String TAGET_OBJECT_TYPE = "tagetObjectType";
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//// RepositoryDiffsDumper implementation
	/////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void dump(MultiValuesHashMap<String, RepositoryDiff> repositoryDiffs, MultiValuesHashMap<String, String> initialMosReportByTableName, Writer writer) throws Exception {
		// Indent of 4 for pretty printing; every table element sits under a single patch root.
		XmlTag xmlTag = new PrettyPrintRootXmlTag(writer, 4).createChildTag(Tag.PATCH);
		// Union of both key sets so a table with only initial-object reports still gets its own
		// element; HashSet iteration means table order in the output is not fixed.
		Set<String> tableNames = new HashSet<>(repositoryDiffs.keySet());
		tableNames.addAll(initialMosReportByTableName.keySet());
		for (String tableName : tableNames) {
			// Diffs are written into this element before any report fragment for the same table.
			XmlTag tableTag = xmlTag.createChildTag(tableName);
			// get is expected to return an empty collection for a table present only in the other
			// map.
			for (RepositoryDiff repositoryDiff : repositoryDiffs.get(tableName)) {
				// A new visitor is built for each diff, and all of them write into this table's
				// element in the order get returns the diffs.
				repositoryDiff.visit(getRepositoryDiffVisitor(tableTag));
			}
			for (String repositoryDiff : initialMosReportByTableName.get(tableName)) {
				// The report strings are already XML fragments, so they go in as subtrees rather
				// than as text.
				tableTag.addXmlSubtree(StringUtils.escapeForSaxParser(repositoryDiff));
			}
			// Ending the table element before the next iteration keeps every table element a
			// direct sibling under patch.
			tableTag.end();
		}
		// The patch root is closed only after the last table element has been ended.
		xmlTag.end();
	}

	/**
	 * Builds a visitor whose callbacks all write into tableTag. Each callback opens, fills and
	 * ends its own elements, so any number of diffs can be visited one after another on the same
	 * table.
	 */
	@NotNull
	private RepositoryDiffVisitor getRepositoryDiffVisitor(XmlTag tableTag) throws Exception {
		return new RepositoryDiffVisitor() {
			@Override
			public void visitCreateTable(CreateTable createTable) throws Exception {
				// missingTable gets the full table description from dumpObjectType: a tableName
				// attribute and an attributes child listing every field.
				XmlTag childTag = tableTag.createChildTag(Tag.MISSING_TABLE);
				dumpObjectType(childTag, createTable.getObjectType());
				childTag.end();
			}

			@Override
			public void visitDeleteTable(DeleteTable deleteTable) throws Exception {
				// Each visitor method closes every tag it opens before returning, so the table tag
				// stays well formed.
				tableTag.createChildTag(Tag.DELETE).addAttribute(Attribute.TABLE_NAME, deleteTable.getObjectType().getTableName()).end();
			}

			@Override
			public void visitRemoveField(RemoveField removeField) throws Exception {
				// The table name comes from the removed field's own object type, not from the map
				// key that chose the enclosing element.
				tableTag.createChildTag(Tag.REMOVE_FIELD).addAttribute(Attribute.TABLE_NAME, removeField.getField().getObjectType().getTableName()).addAttribute(Attribute.COLUMN_NAME, removeField.getField().getColumnName()).end();
			}

			@Override
			public void visitNewField(NewField newField) throws Exception {
				// tableName is added before dumpField, which then adds columnName, a type child
				// and, when there is a default, a defaultValue child.
				XmlTag childTag = tableTag.createChildTag(Tag.MISSING_FIELD).addAttribute(Attribute.TABLE_NAME, newField.getField().getObjectType().getTableName());
				dumpField(newField.getField(), childTag);
				childTag.end();
			}

			@Override
			public void visitChangeField(ChangeFieldType changeFieldType) throws Exception {
				// The table name is read from the new field. The old definition and then the new
				// one follow, so readers see before and after in that order.
				XmlTag childTag = tableTag.createChildTag(Tag.CHANGE_FIELD).addAttribute(Attribute.TABLE_NAME, changeFieldType.getNewField().getObjectType().getTableName());
				XmlTag oldChild = childTag.createChildTag(Tag.OLD_FIELD);
				dumpField(changeFieldType.getOldField(), oldChild);
				oldChild.end();
				// The new definition reuses the missingField tag inside changeField, next to
				// oldField.
				XmlTag newChild = childTag.createChildTag(Tag.MISSING_FIELD);
				dumpField(changeFieldType.getNewField(), newChild);
				newChild.end();
				childTag.end();
			}

			@Override
			public void visitChangeFieldValue(FieldValueChange fieldValueChange) throws Exception {
				XmlTag childTag = tableTag.createChildTag(Tag.CHANGE_FIELD_VALUE);
				// The column is named from the target definition, the side the change leads to.
				childTag.addAttribute(Attribute.TABLE_NAME, fieldValueChange.getToField().getObjectType().getTableName()).addAttribute(Attribute.COLUMN_NAME, fieldValueChange.getToField().getColumnName());
				// isNullable appears only when nullability changed; a null default is written as
				// the literal text null.
				if (fieldValueChange.isNullableChange()) {
					// Writes the target nullability; for example, a field that now forbids nulls
					// yields isNullable="false".
					childTag.addAttribute(Attribute.IS_NULLABLE, fieldValueChange.getToField().isNullAllowed() ? "true" : "false");
				}
				if (fieldValueChange.hasDefaultValueChange()) {
					// Both defaults are written through toString; for example, a default going
					// from 0 to none gives previous="0" wanted="null".
					childTag.createChildTag(Tag.DEFAULT_VALUE).addAttribute(Attribute.PREVIOUS, fieldValueChange.getFromField().getDefaultValue() == null ? "null" : fieldValueChange.getFromField().getDefaultValue().toString()).addAttribute(Attribute.WANTED, fieldValueChange.getToField().getDefaultValue() == null ? "null" : fieldValueChange.getToField().getDefaultValue().toString()).end();
				}
				childTag.end();
			}

			@Override
			public void visitChangeStringLenght(StringLengthChange stringLengthChange) throws Exception {
				// Only the new length is reported, taken from the target field, and the column
				// goes under name rather than columnName.
				tableTag.createChildTag(Tag.CHANGE_STRING_LENGTH).addAttribute(Attribute.TABLE_NAME, stringLengthChange.getToField().getObjectType().getTableName()).addAttribute(Attribute.NAME, stringLengthChange.getToField().getColumnName()).addAttribute(Attribute.LENGTH, stringLengthChange.getToField().getMaxLength()).end();
			}

			@Override
			public void visitPkdiff(PkDiff pkDiff) throws Exception {
				// A change in key columns and a change in key order share dumpKeys; only the
				// element name tells them apart.
				dumpKeys(Tag.PRIMARY_KEY_DIFF, tableTag, pkDiff.getFromObjectType(), pkDiff.getToObjectType());
			}

			@Override
			public void visitPkdiffOrder(PkDiffOrder pkDiffOrder) throws Exception {
				dumpKeys(Tag.PRIMARY_KEY_ORDER_DIFF, tableTag, pkDiffOrder.getFromObjectType(), pkDiffOrder.getToObjectType());
			}

			@Override
			public void visitCreateConstraint(CreateConstraint createConstraint) throws Exception {
				// The on attribute is the table that owns the constraint, and one constraint child
				// per field pair follows in the order getFieldsPair returns them.
				XmlTag childTag = tableTag.createChildTag(Tag.MISSING_CONSTRAINT).addAttribute(Attribute.ON, createConstraint.getFromObjectType().getTableName()).addAttribute(Attribute.NAME, createConstraint.getConstraint().getName());
				for (ObjectType.FieldPairConstraint pairConstraint : createConstraint.getConstraint().getFieldsPair()) {
					Field toField = pairConstraint.getToField();
					// to is written as table.column of the referenced field; a pair pointing at
					// column id of table orders gives to="orders.id".
					childTag.createChildTag(Tag.CONSTRAINT).addAttribute(Attribute.FROM, pairConstraint.getFromField().getColumnName()).addAttribute(Attribute.TO, toField.getObjectType().getTableName() + "." + toField.getColumnName()).end();
				}
				childTag.end();
			}

			@Override
			public void visitDeleteConstraint(DeleteConstraint deleteConstraint) throws Exception {
				// Written with the same layout as missingConstraint, differing only in the element
				// name.
				XmlTag childTag = tableTag.createChildTag(Tag.DELETE_CONSTRAINT).addAttribute(Attribute.ON, deleteConstraint.getFromObjectType().getTableName()).addAttribute(Attribute.NAME, deleteConstraint.getConstraint().getName());
				for (ObjectType.FieldPairConstraint pairConstraint : deleteConstraint.getConstraint().getFieldsPair()) {
					Field toField = pairConstraint.getToField();
					// Like createConstraint, this uses the column name for the from attribute.
					childTag.createChildTag(Tag.CONSTRAINT).addAttribute(Attribute.FROM, pairConstraint.getFromField().getColumnName()).addAttribute(Attribute.TO, toField.getObjectType().getTableName() + "." + toField.getColumnName()).end();
				}
				childTag.end();
			}

			@Override
			public void visitIndexDiff(IndexDiff indexDiff) throws Exception {
				XmlTag childTag;
				// isFrom selects deleteIndex; otherwise the index is reported as missing.
				if (indexDiff.isFrom()) {
				    childTag = tableTag.createChildTag(Tag.DELETE_INDEX);
				} else {
				    childTag = tableTag.createChildTag(Tag.MISSING_INDEX);
				}
				// Each index element becomes a field child in index order, naming its column and,
				// optionally, its direction.
				childTag.addAttribute(Attribute.ON, indexDiff.getObjectType().getTableName()).addAttribute(Attribute.NAME, indexDiff.getIndex().getName());
				for (ObjectType.IndexElement element : indexDiff.getIndex().getIndexElements()) {
					XmlTag elementTag = childTag.createChildTag(Tag.FIELD).addAttribute(Attribute.NAME, element.getField().getColumnName());
					// asc is written only when the element states a direction.
					if (element.isAsc() != null) {
						// isAsc yields a reference value here, so the null check above keeps the
						// ternary from unboxing null.
						elementTag.addAttribute(Attribute.ASC, element.isAsc() ? "true" : "false");
					}
					elementTag.end();
				}
				childTag.end();
			}
		};
	}

	/**
	 * Writes the current key under actualKey and the wanted key under expectedKey, each as an
	 * ordered list of key columns.
	 */
	private static void dumpKeys(String tagName, XmlTag xmlTag, ObjectType fromObjectType, ObjectType toObjectType) throws IOException {
		// tableName is taken from the current type, even though the wanted type is also passed in.
		XmlTag childTag = xmlTag.createChildTag(tagName).addAttribute(Attribute.TABLE_NAME, fromObjectType.getTableName());
		// dumpKey returns the same tag it was given, so the tag is ended here rather than inside
		// dumpKey.
		XmlTag actualKeyTag = dumpKey(fromObjectType, childTag.createChildTag(Tag.ACTUAL_KEY));
		actualKeyTag.end();
		XmlTag expectedKeyTag = dumpKey(toObjectType, childTag.createChildTag(Tag.EXPECTED_KEY));
		expectedKeyTag.end();
		childTag.end();
	}

	/**
	 * Leaves the passed tag open; the caller must end it.
	 */
	private static XmlTag dumpKey(ObjectType fromObjectType, XmlTag xmlFromKey) throws IOException {
		// Key columns are written in list order, which is what makes a pure reordering visible in
		// primaryKeyOrderDiff; an empty key list leaves an empty key element.
		List<Field> keyFields = fromObjectType.getKeyFields();
		for (Field field : keyFields) {
			XmlTag tag = xmlFromKey.createChildTag(Tag.FIELD).addAttribute(Attribute.COLUMN_NAME, field.getColumnName());
			tag.end();
		}
		return xmlFromKey;
	}

	/**
	 * Adds tableName to the given tag and writes an attributes child with one field element per
	 * column. The given tag stays open for the caller to end.
	 */
	private static void dumpObjectType(XmlTag xmlTag, ObjectType objectType) throws Exception {
		xmlTag.addAttribute(Attribute.TABLE_NAME, objectType.getTableName());
		XmlTag childTag = xmlTag.createChildTag(Tag.ATTRIBUTES);
		Collection<Field> fields = objectType.getFields();
		for (Field field : fields) {
			XmlTag fieldTag = childTag.createChildTag(Tag.FIELD);
			// Ending the value dumpField returns closes this field element before the next one is
			// opened.
			dumpField(field, fieldTag).end();
		}
		childTag.end();
	}

	/**
	 * Writes column name, a type element and, when there is a default, a defaultValue element;
	 * callers must end the returned tag.
	 */
	private static XmlTag dumpField(Field field, XmlTag xmlTag) throws Exception {
		// columnName goes on the caller's tag, so the caller picks the surrounding element: field,
		// missingField or oldField.
		xmlTag.addAttribute(Attribute.COLUMN_NAME, field.getColumnName());
		// The visitor below adds exactly one type attribute for every field kind, and adds extra
		// attributes for date-times, bounded strings and links.
		XmlTag childTag = xmlTag.createChildTag(Tag.TYPE);
		field.visitField(new FieldVisitor() {
			@Override
			public void visitDate(DateField field) throws Exception {
				// Creation and modification flags are written only for date-time fields.
				if (field.isDateTime()) {
					addType(Attribute.DATE_TIME, childTag);
					if (field.isCreationDate()) {
						// The flags are written only when true, so a missing attribute means
						// false.
						childTag.addAttribute(Attribute.CREATION_DATE, "true");
					}
					if (field.isModificationDate()) {
						childTag.addAttribute(Attribute.MODIFICATION_DATE, "true");
					}
				} else {
					addType(Attribute.DATE, childTag);
				}
			}

			@Override
			public void visitBoolean(BooleanField field) throws Exception {
				addType(Attribute.BOOLEAN, childTag);
			}

			@Override
			public void visitInteger(IntegerField field) throws Exception {
				addType(Attribute.INTEGER, childTag);
			}

			@Override
			public void visitShort(ShortField field) throws Exception {
				addType(Attribute.SHORT, childTag);
			}

			@Override
			public void visitString(StringField field) throws Exception {
				// Text fields carry no length, because only the bounded string branch writes one.
				if (field.isText()) {
					addType(Attribute.TEXT, childTag);
				} else {
					addType(Attribute.STRING, childTag);
					// Length is written only for bounded strings, not for text.
					childTag.addAttribute(Attribute.LENGTH, field.getMaxLength());
				}
			}

			@Override
			public void visitFloat(FloatField field) throws Exception {
				addType(Attribute.FLOAT, childTag);
			}

			@Override
			public void visitDouble(DoubleField field) throws Exception {
				addType(Attribute.DOUBLE, childTag);
			}

			@Override
			public void visitLink(LinkField field) throws Exception {
				addType(Attribute.LINK, childTag);
				ObjectType targetType = field.getTargetType();
				// The target is identified by its object type name, not by its table name.
				childTag.addAttribute(Attribute.TAGET_OBJECT_TYPE, targetType.getName());
			}

			@Override
			public void visitLong(LongField field) throws Exception {
				addType(Attribute.LONG, childTag);
			}

			@Override
			public void visitLongLink(LongLinkField field) throws Exception {
				// Long links are written with the same link type as ordinary links, so the XML
				// does not tell them apart.
				addType(Attribute.LINK, childTag);
				ObjectType targetType = field.getTargetType();
				childTag.addAttribute(Attribute.TAGET_OBJECT_TYPE, targetType.getName());
			}
		});
		// The type element is closed before defaultValue is opened, so the two are siblings under
		// the field tag.
		childTag.end();
		Object defaultValue = field.getDefaultValue();
		// A null default writes no element at all, unlike changeFieldValue, which writes the text
		// null.
		if (defaultValue != null) {
			// end() on the default element is assumed to return the parent tag, which callers then
			// end.
			return xmlTag.createChildTag(Tag.DEFAULT_VALUE).addValue(defaultValue.toString()).end();
		}
		return xmlTag;
	}

	/**
	 * Every visitor branch goes through this helper, so the attribute name on type elements stays
	 * the same for all field kinds.
	 */
	private static void addType(String type, XmlTag childTag) throws IOException {
		// The type name is written as an attribute named type on the type element.
		childTag.addAttribute(Tag.TYPE, type);
	}
}
