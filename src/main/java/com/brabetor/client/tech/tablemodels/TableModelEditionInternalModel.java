/*
 * Edits a table model instance, stored as XML, by turning it into in-memory editable MOs and then
 * back into XML. refreshFrom loads the instance's model type and the extra MOs that the dynamic
 * columns provider requests. It then fills localMoSet with one field MO per available field, with
 * group and localized group name MOs, and with selected-field, header and localized header MOs
 * parsed from the XML. UI actions then add or delete selected fields and create or update formula
 * fields, while modelFieldByFieldMoKey keeps the metamodel Field behind each field MO.
 * savePreviouslyModifiedData walks the selected fields in order, rebuilds a table model with its
 * groups and columns, and writes the XML back into the instance in moSet. refreshFrom must run
 * first, because the editing methods rely on the types and MOs it sets.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.tech.tablemodels.TableModelInstanceUtils.GroupLgType;
import com.brabetor.client.tech.tablemodels.TableModelInstanceUtils.GroupType;
import com.brabetor.client.tech.tablemodels.TableModelInstanceUtils.HeaderLgType;
import com.brabetor.client.tech.tablemodels.TableModelInstanceUtils.HeaderType;
import com.brabetor.client.tech.tablemodels.formula.FormulaCheckParameterType;
import com.brabetor.client.tech.tablemodels.formula.IsSupportedAccessorFieldVisitor;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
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
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.TableModels.Accessor;
import com.brabetor.core.mo.utils.TableModels.DynamicColumnsProvider;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.mo.utils.tables.headers.TableModelsColumnsHelper;
import com.brabetor.core.table.tablemodel.TableModel;
import com.brabetor.core.table.tablemodel.TableModel.Column;
import com.brabetor.core.table.tablemodel.TableModel.FormulaFormatType;
import com.brabetor.core.table.tablemodel.TableModelBuilder;
import com.brabetor.core.table.tablemodel.TableModelBuilder.GroupBuilder;
import com.brabetor.core.table.tablemodel.TableModelBuilder.ModelBuilder;
import com.brabetor.core.table.tablemodel.xml.parser.XmlTableModelParser;
import com.brabetor.core.table.tablemodel.xml.writer.XmlTableModelWriter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.tablemodel.BrabetorTableModelTypeRepository;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;
import com.brabetor.tablemodel.data.instruments.InstrFreeIndicatorsTableType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class TableModelEditionInternalModel {

	private final ObjectTypesRepository repository;
	/**
	 * Runs the queries for the extra MOs and supplies the description handler used to build
	 * localized column names.
	 */
	private final MoAccess moAccess;
	/**
	 * Shared set that holds the edited instance; savePreviouslyModifiedData writes the rebuilt XML
	 * into it, and localized names are resolved against it.
	 */
	private final MoSet moSet;
	/**
	 * Includes mos to create dynamic columns.
	 */
	private final MoSet localMoSet;
	/**
	 * Set by refreshFrom; while it is null, savePreviouslyModifiedData does nothing.
	 */
	private ManagedObject editedInstanceMo;
	/**
	 * Links each field MO key to the metamodel Field it stands for. It is cleared and refilled on
	 * each refresh, and formula fields get fresh Field objects here when they are created or
	 * updated.
	 */
	private final Map<Key, Field> modelFieldByFieldMoKey =  new HashMap<>();
	/**
	 * Both types are set by refreshFrom; dynamicModelType may be null, which
	 * createAvailableFieldsMos checks.
	 */
	private ObjectType tableModelType;
	private ObjectType dynamicModelType;
	/**
	 * Called after a formula field is rebuilt and after a selected field is added, so the view can
	 * redraw.
	 */
	private RefreshFunctor refreshFunctor;

	public TableModelEditionInternalModel(MoAccess moAccess, MoSet moSet, MoSet localMoSet, RefreshFunctor refreshFunctor) {
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.localMoSet = localMoSet;
		this.refreshFunctor = refreshFunctor;
		this.repository = BrabetorTypesRepository.get();
	}

	/**
	 * Returns the live map rather than a copy, so changes made through it change this model's
	 * state.
	 */
	public Map<Key, Field> getModelFieldByFieldMoKey() {
		return modelFieldByFieldMoKey;
	}

	public ObjectType getTableModelType() {
		return tableModelType;
	}

	public ObjectType getDynamicModelType() {
		return dynamicModelType;
	}

	/**
	 * Update a formula field.
	 */
	public void updateFormulaField(ManagedObject fieldMo, Map<Key, Field> modelFieldByFieldMoKey) {
		// The MO must already be mapped, since the column name of its current Field is reused for
		// the new one.
		Field field = modelFieldByFieldMoKey.get(fieldMo.getKey());
		String columnName = field.getColumnName();
		// A new standalone type, named after the upper-cased column name, holds the rebuilt field;
		// for example, column "spread" gives type "SPREAD".
		ObjectTypeBuilder typeBuilder = ObjectTypeBuilder.init(columnName.toUpperCase());
		// The field is recreated from the MO's current TYPE, so a changed format type takes
		// effect. It replaces the old map entry before its formula is registered against both the
		// table type and the dynamic type.
		Field createdField = fieldMo.get(FieldType.TYPE).createNewField(typeBuilder, columnName);
		modelFieldByFieldMoKey.put(fieldMo.getKey(), createdField);
		TableModels.registerColumn(createdField, Ops.formula(fieldMo.get(FieldType.FORMULA), tableModelType, dynamicModelType));
		refreshFunctor.refresh();
	}

	/**
	 * This is the logic that init the model to display the table model instance.
	 * Present available fields + selected fields(columns) of the tablemodel instance.
	 */
	public void refreshFrom(ManagedObject tableModelInstanceMo) {
		// Load the type that correspond to the currently edited tablemodel instance.
		this.editedInstanceMo = tableModelInstanceMo;
		// MODEL_NAME selects the table model type; the same name is reused for the fallback model
		// below.
		String rootTypeName = editedInstanceMo.get(TableModelInstanceType.MODEL_NAME);
		this.tableModelType = BrabetorTableModelTypeRepository.get().getObjectType(rootTypeName);
		// Extra MOs are loaded first because the provider builds the dynamic type from localMoSet,
		// and because field MOs look up their source and typogen codes there.
		loadAdditionalMos(tableModelType);
		DynamicColumnsProvider provider = TableModels.getDynamicColumns(tableModelType);
		this.dynamicModelType = provider.getDynamicColumnsType(localMoSet);
		createAvailableFieldsMos(tableModelType, dynamicModelType);
		// Load the xml from the instance and convert it to a tablemodel representing it.
		String xml = editedInstanceMo.get(TableModelInstanceType.XML);
		TableModel tableModel;
		try {
			tableModel = XmlTableModelParser.parse(new StringReader(xml), tableModelType, dynamicModelType, BrabetorTableModelTypeRepository.get());
		} catch (MessageException e1) {
			tableModel =  TableModelBuilder.createModelInstance(rootTypeName, tableModelType, dynamicModelType).getTableModelInstance();
		}
		// Create a Mo type to display (and allow modifications) of the tablemodel columns.
		List<ManagedObject> groupMos = new ArrayList<>();
		// Groups are created before columns, because createColumnMos finds each column's group MO
		// by name in localMoSet.
		createGroupMos(tableModel, groupMos);
		localMoSet.reset(new ObjectType[] {GroupType.INSTANCE, GroupLgType.INSTANCE}, groupMos);
		createColumnMos(tableModel);
	}

	/**
	 * Queries every row of each type the dynamic columns provider asks for, all in one runQueries
	 * call, and puts the results into localMoSet under those types.
	 */
	private void loadAdditionalMos(ObjectType tableModelType) {
		DynamicColumnsProvider provider = TableModels.getDynamicColumns(tableModelType);
		List<ObjectType> objectTypeList = provider.getRequestedTypesToLoad();
		// Build a query per requested type
		List<MoQuery> queries = new ArrayList<>();
		for (ObjectType objectType : objectTypeList) {
			queries.add(moAccess.startQuery(objectType).selectAll());
		}
		// List mos
		List<ManagedObject> mos = moAccess.runQueries(queries.toArray(new MoQuery[0]));
		localMoSet.reset(objectTypeList.toArray(new ObjectType[0]), mos);
	}

	/**
	 *  Create the mos of the fields of the brabetor type.
	 *  (Compute dynamically if they are formula capable or not).
	 */
	private void createAvailableFieldsMos(ObjectType tableType, ObjectType dynamicModelType) {
		// Clearing here also drops the entries of formula fields; createColumnMos recreates them
		// from the XML.
		modelFieldByFieldMoKey.clear();
		List<Field> fields = tableType.getFieldsWithoutKeyFields();
		// Create mos
		List<ManagedObject> fieldMos = new ArrayList<>();
		// Table type fields come first, so dynamic fields get the IDs that follow.
		for (Field field : fields) {
			createFieldTypeMo(fieldMos, field);
		}
		// A null dynamic type simply means there are no dynamic fields.
		if (dynamicModelType != null) {
			for (Field field : dynamicModelType.getFieldsWithoutKeyFields()) {
				createFieldTypeMo(fieldMos, field);
			}
		}
		localMoSet.reset(new ObjectType[] {FieldType.INSTANCE}, fieldMos);
	}

	/**
	 *  Create mos of type TableGroup + Mos of type TableGroupName.
	 */
	private void createGroupMos(TableModel tableModel, List<ManagedObject> groupMos) {
		List<TableModel.Group> groups = tableModel.getGroups();
		for (TableModel.Group group : groups) {
			// TableGroup
			int groupId = groupMos.size();
			ManagedObject groupMo = ManagedObjectBuilder.init(GroupType.INSTANCE).set(GroupType.ID, groupId)
					.set(GroupType.NAME, group.getName()).getMo();
			groupMos.add(groupMo);
			Map<String, String> localizedNames = group.getLocalizedNames();
			for (Entry<String, String> entry : localizedNames.entrySet()) {
				String lgCode = entry.getKey();
				String localizedName = entry.getValue();
				// Each localized name carries its group's ID; deleteUnusedGroups and
				// savePreviouslyModifiedData find the names through it.
				ManagedObject lgMo = ManagedObjectBuilder.init(GroupLgType.INSTANCE).set(GroupLgType.ID, groupId)
						.set(GroupLgType.LANGUAGE_ISO_CODE, lgCode).set(GroupLgType.NAME, localizedName).getMo();
				groupMos.add(lgMo);
			}
		}
	}

	/**
	 * Create an available field mo. (link to the brabetor field)
	 */
	private void createFieldTypeMo(List<ManagedObject> fieldMos, Field field) {
		// Hidden fields get no MO and no map entry, so they can never be selected.
		if (TableModels.isHiddenField(field))
			return;
		// The visitor's result is stored as FORMULA_SUPPORTED on the field MO.
		IsSupportedAccessorFieldVisitor fieldVisitor = new IsSupportedAccessorFieldVisitor();
		field.safeVisitField(fieldVisitor);
		String typogenTypeCode = getTypogenTypeCode(field);
		FormulaFormatType formulaFormatType = getType(field);
		// IDs are the list size, so they run 0, 1, 2 over the non-hidden fields; with three fields
		// where the second is hidden, the other two get 0 and 1. Plain fields start with
		// IS_FORMULA false and FORMULA null.
		final ManagedObject fieldMo = ManagedObjectBuilder.init(FieldType.INSTANCE).set(FieldType.ID, fieldMos.size()).set(FieldType.NAME, field.getName())
				.set(FieldType.COLUMN_NAME, getTrimColumnName(field.getColumnName())).set(FieldType.TABLE_NAME, field.getObjectType().getTableName())
				.set(FieldType.LOCALIZED_NAME, getLocalizedName(field)).set(FieldType.DATA_TYPE, getDataType(field)).set(FieldType.TYPE, formulaFormatType)
				.set(FieldType.IS_NUMERIC, formulaFormatType.isDoubleNumeric()).set(FieldType.IS_FORMULA, false).set(FieldType.FORMULA, null)
				.set(FieldType.TYPOGEN, typogenTypeCode).set(FieldType.SOURCE, getSourceCode(field))
				.set(FieldType.FORMULA_SUPPORTED, fieldVisitor.isSupported()).getMo();
		fieldMos.add(fieldMo);
		// Keyed by the new MO's key so that later edits can reach the underlying Field.
		modelFieldByFieldMoKey.put(fieldMo.getKey(), field);
	}

	private String getTrimColumnName(String columnName) {
		// Only spaces are replaced, so "Last Price" gives "Last_Price".
		return columnName.replace(' ', '_');
	}

	private String getSourceCode(Field field) {
		// The field's SOURCE_KEY additional data is matched against provider IDs in localMoSet.
		// The first match's EXT_CODE is returned, or null when nothing matches.
		ManagedObject sourceMo = localMoSet.find(TDataProviderType.INSTANCE, TDataProviderType.ID, TableModels.SOURCE_KEY.getAdditionalData(field))
				.getFirstOrNull();
		return sourceMo == null ? null : (String) sourceMo.get(TDataProviderType.EXT_CODE);
	}

	private String getTypogenTypeCode(Field field) {
		// Same lookup as getSourceCode, but using the typogen key and the typogen type MOs.
		ManagedObject typogenTypeMo = localMoSet
				.find(TTypogenTypeType.INSTANCE, TTypogenTypeType.ID, ATTRInstrumentTableType.TYPOGEN_TYPE_KEY.getAdditionalData(field)).getFirstOrNull();
		return typogenTypeMo == null ? null : (String) typogenTypeMo.get(TTypogenTypeType.EXT_CODE);
	}

	/**
	 * Visitor to retrieve the type of a specific brabetor field.
	 */
	private static class DataTypeFieldVisitor implements FieldVisitor {

		/**
		 * Stays STRING when no visit method changes it.
		 */
		private FormulaCheckParameterType.Type type = FormulaCheckParameterType.Type.STRING;

		public FormulaCheckParameterType.Type getType() {
			return type;
		}

		@Override
		public void visitDate(DateField field) throws Exception {
			type = FormulaCheckParameterType.Type.DATE;
		}

		@Override
		public void visitBoolean(BooleanField field) throws Exception {
			type = FormulaCheckParameterType.Type.BOOLEAN;
		}

		@Override
		public void visitInteger(IntegerField field) throws Exception {
			type = FormulaCheckParameterType.Type.INT;
		}

		@Override
		public void visitShort(ShortField field) throws Exception {
			type = FormulaCheckParameterType.Type.INT;
		}

		@Override
		public void visitString(StringField field) throws Exception {
			type = FormulaCheckParameterType.Type.STRING;
		}

		@Override
		public void visitFloat(FloatField field) throws Exception {
			// Base point is tested before percent, so a format that reports both yields BP.
			DoubleFormat format = field.getDoubleDisplayFormat();
			if (format.isBasePoint()) {
				type = FormulaCheckParameterType.Type.BP;
			} else if (format.isPercent()) {
				type = FormulaCheckParameterType.Type.PERCENT;
			} else {
				type = FormulaCheckParameterType.Type.DOUBLE;
			}
		}

		@Override
		public void visitDouble(DoubleField field) throws Exception {
			DoubleFormat format = field.getDoubleDisplayFormat();
			if (format.isBasePoint()) {
				type = FormulaCheckParameterType.Type.BP;
			} else if (format.isPercent()) {
				type = FormulaCheckParameterType.Type.PERCENT;
			} else {
				type = FormulaCheckParameterType.Type.DOUBLE;
			}
		}

		@Override
		public void visitLink(LinkField field) throws Exception {
			type = FormulaCheckParameterType.Type.STRING;
		}

		@Override
		public void visitLong(LongField field) throws Exception {
			type = FormulaCheckParameterType.Type.INT;
		}

		@Override
		public void visitLongLink(LongLinkField field) throws Exception {
			type = FormulaCheckParameterType.Type.STRING;
		}
	}

	/**
	 * Visitor to retrieve the TableModel.FormulaFormatType of a specific brabetor field.
	 */
	private static class TypeFieldVisitor implements FieldVisitor {

		private TableModel.FormulaFormatType type = TableModel.FormulaFormatType.String; // default

		@Override
		public void visitDate(DateField field) throws Exception {
			type = TableModel.FormulaFormatType.Date;
		}

		@Override
		public void visitBoolean(BooleanField field) throws Exception {
			type = TableModel.FormulaFormatType.Boolean;
		}

		@Override
		public void visitInteger(IntegerField field) throws Exception {
			type = TableModel.FormulaFormatType.Int;
		}

		@Override
		public void visitShort(ShortField field) throws Exception {
			type = TableModel.FormulaFormatType.Int;
		}

		@Override
		public void visitString(StringField field) throws Exception {
			type = TableModel.FormulaFormatType.String;
		}

		@Override
		public void visitFloat(FloatField field) throws Exception {
			DoubleFormat format = field.getDoubleDisplayFormat();

			if (format.isBasePoint()) {
				type = TableModel.FormulaFormatType.Bp;
			} else if (format.isPercent()) {
				type = TableModel.FormulaFormatType.Percent;
			} else {
				type = TableModel.FormulaFormatType.Double;
			}
		}

		@Override
		public void visitDouble(DoubleField field) throws Exception {
			DoubleFormat format = field.getDoubleDisplayFormat();
			if (format.isBasePoint()) {
				type = TableModel.FormulaFormatType.Bp;
			} else if (format.isPercent()) {
				type = TableModel.FormulaFormatType.Percent;
			} else {
				type = TableModel.FormulaFormatType.Double;
			}
		}

		/**
		 * Both link kinds map to String, the same as plain text.
		 */
		@Override
		public void visitLink(LinkField field) throws Exception {
			type = TableModel.FormulaFormatType.String;
		}

		@Override
		public void visitLong(LongField field) throws Exception {
			type = TableModel.FormulaFormatType.Int;
		}

		@Override
		public void visitLongLink(LongLinkField field) throws Exception {
			type = TableModel.FormulaFormatType.String;
		}


	}

	/**
	 * Supplies FieldType.DATA_TYPE for plain fields; formula fields get DOUBLE instead.
	 */
	private FormulaCheckParameterType.Type getDataType(Field field) {
		DataTypeFieldVisitor visitor = new DataTypeFieldVisitor();
		field.safeVisitField(visitor);
		return visitor.getType();
	}

	/**
	 * Supplies FieldType.TYPE and, through isDoubleNumeric, IS_NUMERIC.
	 */
	private TableModel.FormulaFormatType getType(Field field) {
		TypeFieldVisitor visitor = new TypeFieldVisitor();
		field.safeVisitField(visitor);
		return visitor.type;
	}

	/**
	 *  Create mos of type TableSelectedField + HeaderName + HeaderNameLg.
	 */
	private void createColumnMos(TableModel tableModel) {
		List<Column> selectedColumns = tableModel.getColumns();
		List<ManagedObject> selectedFieldMos = new ArrayList<>();
		List<ManagedObject> headerMos = new ArrayList<>();
		List<ManagedObject> headerLgMos = new ArrayList<>();
		for (TableModel.Column column : selectedColumns) {
			// retrieve brabetor field
			Field tableField = column.getField();
			// create the field if it's a formula field.
			// (because after calling that method, it will be available when we will access the getFieldMo()
			String formula = column.getFormula();
			if (!StringUtils.isEmptyString(formula)) {
				createAvailableFieldMoForFormula(column.getName(), column.getFormula(), column.getFormulaType());
			}
			// The lookup is by name, so a column whose name matches no field MO (for example, a
			// hidden field) gets no selected MO and is left out of the model rebuilt at the next
			// save.
			ManagedObject fieldMo = getFieldMo(column.getName());
			// create the mo
			if (fieldMo != null) {
				Integer fieldId = fieldMo.get(FieldType.ID);
				Boolean isNumeric = fieldMo.get(FieldType.IS_NUMERIC);
				
				// Groups are found by name; a column with no group, or an unknown one, gets a null
				// GROUP_ID.
				MoList groupMos = localMoSet.find(GroupType.INSTANCE, GroupType.NAME, column.getGroupName());
				ManagedObject groupMo = groupMos.getFirstOrNull();
				Integer groupId = groupMo == null ? null : groupMo.get(GroupType.ID);
				
				// A header MO exists only when the column has a user name. Its ID equals the ID
				// the selected field MO is about to get, so HEADER_NAME_ID holds that same number.
				if (!StringUtils.isEmptyString(column.getUserName())) {
					headerMos.add(ManagedObjectBuilder.init(HeaderType.INSTANCE).set(HeaderType.ID, selectedFieldMos.size())
							.set(HeaderType.NAME, column.getUserName()).getMo());
					for (Entry<String, String> entry : column.getLocalizedUserNames().entrySet()) {
						headerLgMos.add(ManagedObjectBuilder.init(HeaderLgType.INSTANCE).set(HeaderLgType.ID, selectedFieldMos.size())
								.set(HeaderLgType.LANGUAGE_ISO_CODE, entry.getKey()).set(HeaderLgType.NAME, entry.getValue()).getMo());
					}
				}
				
				// Precisions are converted from the stored XML value to the edited value: 6 on a
				// base point field shows as 2, and 4 on a percent field shows as 2. Non-numeric
				// fields get null.
				selectedFieldMos.add(ManagedObjectBuilder.init(SelectedFieldType.INSTANCE).set(SelectedFieldType.ID, selectedFieldMos.size())
						.set(SelectedFieldType.IS_EXPORTABLE, column.isExportable()).set(SelectedFieldType.IS_VISIBLE, column.isVisible())
						.set(SelectedFieldType.PRECISION, getPrecisionFromDatabase(column.getPrecision(), isNumeric, tableField))
						.set(SelectedFieldType.ORDER, column.getOrder())
						.set(SelectedFieldType.PRECISION_EXPORT, getPrecisionFromDatabase(column.getExportPrecision(), isNumeric, tableField))
						.set(SelectedFieldType.FIELD_ID, fieldId).set(SelectedFieldType.GROUP_ID, groupId)
						.set(SelectedFieldType.HEADER_NAME_ID, StringUtils.isEmptyString(column.getUserName()) ? null : selectedFieldMos.size()).getMo());
			}
		}
		localMoSet.reset(new ObjectType[] {SelectedFieldType.INSTANCE}, selectedFieldMos);
		localMoSet.reset(new ObjectType[] {HeaderType.INSTANCE}, headerMos);
		localMoSet.reset(new ObjectType[] {HeaderLgType.INSTANCE}, headerLgMos);
		// The field MOs, including formula fields inserted by createAvailableFieldMoForFormula
		// during the loop, are passed to reset again.
		MoList fieldMos = localMoSet.getAll(FieldType.INSTANCE);
		localMoSet.reset(new ObjectType[] {FieldType.INSTANCE}, fieldMos);
	}

	/**
	 * Sign -1 subtracts the unit shift, so precision 6 on a base point double becomes 2. The
	 * result is null unless numeric is TRUE, so a null flag also gives null.
	 */
	private Integer getPrecisionFromDatabase(int precision, Boolean numeric, Field tableField) {
		UnitFieldVisitor visitor = new UnitFieldVisitor(precision, true);
		tableField.safeVisitField(visitor);
		return Boolean.TRUE.equals(numeric) ? visitor.precision : null;
	}

	/**
	 * Creates a field MO for a formula column and registers its formula. The next ID is one past
	 * the largest field ID, or 0 when there are no field MOs; for example, IDs 0 to 11 give 12.
	 * DATA_TYPE is always DOUBLE and IS_NUMERIC always true, whatever formulaType is, and
	 * FORMULA_SUPPORTED is NOT. The MO is inserted and mapped to its new Field, and the instance
	 * read back from localMoSet is returned.
	 */
	public ManagedObject createAvailableFieldMoForFormula(String columnName, String columnFormula, FormulaFormatType formulaType) {
		// create the mo in the model
		List<ManagedObject> allMos = localMoSet.getAll(FieldType.INSTANCE);
		Integer maxId = MoUtils.getMax(allMos, FieldType.ID);
		int nextId = maxId == null ? 0 : maxId + 1;
		final ObjectTypeBuilder typeBuilder = ObjectTypeBuilder.init(columnName.toUpperCase());
		final Field newField = formulaType.createNewField(typeBuilder, columnName);
		// tableModelType and dynamicModelType must have been set by refreshFrom before this runs.
		TableModels.registerColumn(newField, Ops.formula(columnFormula, tableModelType, dynamicModelType));
		String typogenTypeCode = getTypogenTypeCode(newField);
		// TABLE_NAME is the name of the standalone type, which is the upper-cased column name;
		// plain fields use their type's table name instead.
		final ManagedObject fieldMo = ManagedObjectBuilder.init(FieldType.INSTANCE).set(FieldType.ID, nextId).set(FieldType.NAME, newField.getName())
				.set(FieldType.COLUMN_NAME, getTrimColumnName(newField.getColumnName())).set(FieldType.TABLE_NAME, typeBuilder.getObjectType().getName())
				.set(FieldType.LOCALIZED_NAME, getLocalizedName(newField)).set(FieldType.DATA_TYPE, FormulaCheckParameterType.Type.DOUBLE)
				.set(FieldType.TYPE, formulaType).set(FieldType.IS_NUMERIC, true).set(FieldType.FORMULA, columnFormula).set(FieldType.IS_FORMULA, true)
				.set(FieldType.TYPOGEN, typogenTypeCode).set(FieldType.SOURCE, getSourceCode(newField))
				.set(FieldType.FORMULA_SUPPORTED, IsSupportedAccessorFieldVisitor.Supported.NOT).getMo();
		localMoSet.insertMo(fieldMo);
		modelFieldByFieldMoKey.put(fieldMo.getKey(), newField);
		return localMoSet.getMo(fieldMo.getKey());
	}

	/**
	 * Appends the field MO as a new selected column placed after all existing ones.
	 */
	public void addNewSelectedField(ManagedObject fieldMo, Boolean visible, Boolean exportable) {
		List<ManagedObject> all = localMoSet.getAll(SelectedFieldType.INSTANCE);
		List<Integer> orders = MoUtils.getValues(all, SelectedFieldType.ORDER);
		// With no selected fields, both the order and the ID fall back to 0, so the first added
		// column gets order 1 and ID 1. Otherwise each is max + 1; for example, orders 0, 1, 2
		// give 3.
		Integer maxOrder = orders.isEmpty() ? 0 : Collections.max(orders);
		List<Integer> ids = MoUtils.getValues(all, SelectedFieldType.ID);
		Integer maxId = !ids.isEmpty() ? Collections.max(ids) : 0;
		Field tableField = modelFieldByFieldMoKey.get(fieldMo.getKey());
		Boolean isNumeric = fieldMo.get(FieldType.IS_NUMERIC);
		Key insertedFieldKey = KeyBuilder.createSingle(SelectedFieldType.INSTANCE, maxId + 1);
		localMoSet.create(insertedFieldKey);
		localMoSet.update(insertedFieldKey, SelectedFieldType.ORDER, maxOrder + 1);
		localMoSet.update(insertedFieldKey, SelectedFieldType.IS_EXPORTABLE, exportable);
		localMoSet.update(insertedFieldKey, SelectedFieldType.IS_VISIBLE, visible);
		// Only an explicit FALSE gives null; TRUE or null gets getPrecision(4), which is 4 for
		// plain doubles, 6 for percent and 8 for base points. No group or header is set, so the
		// column starts ungrouped.
		localMoSet.update(insertedFieldKey, SelectedFieldType.PRECISION, Boolean.FALSE.equals(isNumeric) ? null : getPrecision(4, tableField));
		localMoSet.update(insertedFieldKey, SelectedFieldType.PRECISION_EXPORT, Boolean.FALSE.equals(isNumeric) ? null : getPrecision(4, tableField));
		localMoSet.update(insertedFieldKey, SelectedFieldType.FIELD_ID, fieldMo.get(FieldType.ID));
		refreshFunctor.refresh();
	}

	private String getLocalizedName(Field field) {
		// Builds the one-line column name from the field's accessor, using moAccess's description
		// handler and moSet.
		Accessor accessor = TableModels.getAccessor(field);
		return TableModelsColumnsHelper.getNameOnOneLine(accessor, moAccess.getDescriptionHandler(), moSet);
	}

	/**
	 * Visitor that shifts the precision according to the display format of the field
	 * (base points or percent).
	 */
	private static class UnitFieldVisitor implements FieldVisitor {

		/**
		 * Starts as the given value and is shifted in place by the float and double visits.
		 */
		private int precision;
		private int sign = 1;

		/**
		 * fromXmlToTypes true gives sign -1 for reading stored precisions, and false gives +1 for
		 * writing them back. A round trip therefore restores the value, for example 6 to 2 to 6
		 * for base points.
		 */
		private UnitFieldVisitor(int precision, boolean fromXmlToTypes) {
			this.precision = precision;
			this.sign = fromXmlToTypes ? -1 : 1;
		}

		/**
		 * Non-decimal fields leave the precision unchanged.
		 */
		@Override
		public void visitDate(DateField field) throws Exception {
		}

		@Override
		public void visitBoolean(BooleanField field) throws Exception {
		}

		@Override
		public void visitInteger(IntegerField field) throws Exception {
		}

		@Override
		public void visitLong(LongField field) throws Exception {
		}

		@Override
		public void visitLongLink(LongLinkField field) throws Exception {
		}

		@Override
		public void visitShort(ShortField field) throws Exception {
		}

		@Override
		public void visitString(StringField field) throws Exception {
		}

		@Override
		public void visitFloat(FloatField field) throws Exception {
			com.brabetor.core.metamodel.builders.DoubleFormat doubleFormat = field.getDoubleDisplayFormat();
			// Base points shift the precision by 4 digits and percent by 2; a plain decimal format
			// leaves it as it is.
			if (doubleFormat.isBasePoint()) {
				precision += sign * 4;
			} else if (doubleFormat.isPercent()) {
				precision += sign * 2;
			}
		}

		@Override
		public void visitDouble(DoubleField field) throws Exception {
			com.brabetor.core.metamodel.builders.DoubleFormat doubleFormat = field.getDoubleDisplayFormat();
			if (doubleFormat.isBasePoint()) {
				precision += sign * 4;
			} else if (doubleFormat.isPercent()) {
				precision += sign * 2;
			}
		}

		@Override
		public void visitLink(LinkField field) throws Exception {
		}
	}

	/**
	 * True only for the two instrument table types, compared by name; tableModelType must have
	 * been set by refreshFrom.
	 */
	public boolean isWithDataSource() {
		return StringUtils.equals(tableModelType.getName(), ATTRInstrumentTableType.INSTANCE.getName())
				|| StringUtils.equals(tableModelType.getName(), InstrFreeIndicatorsTableType.INSTANCE.getName());
	}

	/**
	 * A null precision, as stored for non-numeric columns, is written as -1. Otherwise the unit
	 * shift is added back; for example, 2 on a percent field gives 4.
	 */
	public int getPrecision(Integer precision, Field tableField) {
		if (precision == null) {
			return -1;
		}
		UnitFieldVisitor visitor = new UnitFieldVisitor(precision, false);
		tableField.safeVisitField(visitor);
		return visitor.precision;
	}

	/**
	 * Returns the first field MO with that name, or null when there is none.
	 */
	private ManagedObject getFieldMo(String fieldName) {
		MoList fieldMos = localMoSet.find(FieldType.INSTANCE, FieldType.NAME, fieldName);
		return fieldMos.getFirstOrNull();
	}

	void savePreviouslyModifiedData() {
		// The model is rebuilt only when localMoSet has changes and an instance is loaded;
		// otherwise the stored XML stays as it is.
		if (localMoSet.containsChanges() && editedInstanceMo != null) {
			List<ManagedObject> selectedColumnsMos = localMoSet.getAll(SelectedFieldType.INSTANCE);
			// Sorting by ORDER sets the column order in the XML and also decides grouping, since
			// only adjacent columns share a group.
			selectedColumnsMos.sort(new MoFieldComparator(SelectedFieldType.ORDER));
			String rootTypeName = editedInstanceMo.get(TableModelInstanceType.MODEL_NAME);
			ModelBuilder builder = TableModelBuilder.createModelInstance(rootTypeName, tableModelType, dynamicModelType);
			GroupBuilder groupBuilder = null;
			String currentGroupName = null;
			for (ManagedObject columnMo : selectedColumnsMos) {
				ManagedObject fieldMo = MoLinkUtils.findTargetMo(columnMo, SelectedFieldType.FIELD_ID, localMoSet);
				ManagedObject groupMo = MoLinkUtils.findTargetMo(columnMo, SelectedFieldType.GROUP_ID, localMoSet);
				if (groupMo != null) {
					String groupName = groupMo.get(GroupType.NAME);
					// A new group is opened whenever the name differs from the previous column's,
					// so columns in groups A, B, A produce three groups, two of them named A.
					if (!StringUtils.equals(groupName, currentGroupName)) {
						groupBuilder = builder.addGroup(groupName);
						currentGroupName = groupName;
						// Localized group names are attached only at the moment the group is
						// opened.
						MoList groupLgMos = localMoSet.find(GroupLgType.INSTANCE, GroupLgType.ID, groupMo.get(GroupType.ID));
						for (ManagedObject groupLgMo : groupLgMos) {
							groupBuilder.setI18N(groupLgMo.get(GroupLgType.LANGUAGE_ISO_CODE), groupLgMo.get(GroupLgType.NAME));
						}
					}
				} else {
					// A column without a group is added at model level, and the next grouped
					// column opens a new group.
					groupBuilder = null;
					currentGroupName = null;
				}
				Field tableField = modelFieldByFieldMoKey.get(fieldMo.getKey());
				ManagedObject headerMo = getHeaderMo(columnMo);
				MoList lgMos = getLgMos(headerMo);
				if (groupBuilder == null) {
					// Ungrouped columns go to the model builder and grouped ones to the current
					// group builder. Precisions pass through getPrecision, so null becomes -1, and
					// a missing header gives an empty user name.
					builder.addColumn(fieldMo.get(FieldType.NAME), columnMo.get(SelectedFieldType.ORDER), columnMo.get(SelectedFieldType.IS_VISIBLE),
							columnMo.get(SelectedFieldType.IS_EXPORTABLE), getPrecision(columnMo.get(SelectedFieldType.PRECISION), tableField),
							getPrecision(columnMo.get(SelectedFieldType.PRECISION_EXPORT), tableField),
							headerMo == null ? "" : (String) headerMo.get(HeaderType.NAME), fieldMo.get(FieldType.FORMULA), fieldMo.get(FieldType.TYPE),
							fieldMo.get(FieldType.SOURCE), fieldMo.get(FieldType.TYPOGEN), fieldMo.get(FieldType.IS_NUMERIC));
					// Localized header names are passed after the column is added; with no header
					// the list is empty.
					for (ManagedObject lgMo : lgMos) {
						builder.setI18NColumn(lgMo.get(HeaderLgType.LANGUAGE_ISO_CODE), lgMo.get(HeaderLgType.NAME));
					}
				} else {
					groupBuilder.addColumn(fieldMo.get(FieldType.NAME), columnMo.get(SelectedFieldType.ORDER), columnMo.get(SelectedFieldType.IS_VISIBLE),
							columnMo.get(SelectedFieldType.IS_EXPORTABLE), getPrecision(columnMo.get(SelectedFieldType.PRECISION), tableField),
							getPrecision(columnMo.get(SelectedFieldType.PRECISION_EXPORT), tableField),
							headerMo == null ? "" : (String) headerMo.get(HeaderType.NAME), fieldMo.get(FieldType.FORMULA), fieldMo.get(FieldType.TYPE),
							fieldMo.get(FieldType.SOURCE), fieldMo.get(FieldType.TYPOGEN), fieldMo.get(FieldType.IS_NUMERIC));
					for (ManagedObject lgMo : lgMos) {
						builder.setI18NColumn(lgMo.get(HeaderLgType.LANGUAGE_ISO_CODE), lgMo.get(HeaderLgType.NAME));
					}
				}
			}
			// localMoSet is rebased before the XML is built, and the XML then replaces the
			// instance's XML value in moSet.
			localMoSet.rebase();
			TableModel tableModelInstance = builder.getTableModelInstance();
			String xml = XmlTableModelWriter.write(tableModelInstance);
			moSet.update(editedInstanceMo.getKey(), TableModelInstanceType.XML, xml);
		}
	}

	private MoList getLgMos(ManagedObject headerMo) {
		// Without a header an empty list is returned, so callers loop zero times.
		if (headerMo == null) {
			return new MoList();
		}
		return localMoSet.find(HeaderLgType.INSTANCE, HeaderLgType.ID, headerMo.get(HeaderType.ID));
	}

	private ManagedObject getHeaderMo(ManagedObject columnMo) {
		// Follows HEADER_NAME_ID; the result is null when the column has no header.
		return MoLinkUtils.findTargetMo(columnMo, SelectedFieldType.HEADER_NAME_ID, localMoSet);
	}

	public void deleteSelectedField(ManagedObject selectedFieldMo) {
		ManagedObject fieldMo = MoLinkUtils.findTargetMo(selectedFieldMo, SelectedFieldType.FIELD_ID, localMoSet);
		// A formula field's MO and map entry are removed along with its column, while a plain
		// field's MO stays in the available list.
		if (Boolean.TRUE.equals(fieldMo.<Boolean>get(FieldType.IS_FORMULA))) {
			getModelFieldByFieldMoKey().remove(fieldMo.getKey());
			localMoSet.delete(fieldMo.getKey());
		}
		localMoSet.delete(selectedFieldMo.getKey());
		// Groups are pruned after the deletion, so a group whose last column has just gone is
		// removed too.
		deleteUnusedGroups();
		MoList selectedFieldMos = localMoSet.getAll(SelectedFieldType.INSTANCE);
		selectedFieldMos.sort(new MoFieldComparator(SelectedFieldType.ORDER));
		// Orders are renumbered from 0 in sorted order, which closes the gap: 0, 1, 2 with 1
		// deleted becomes 0, 1.
		recomputeOrders(selectedFieldMos, localMoSet);
	}

	/**
	 * Delete the groups (and their localized names) no longer used by any selected field.
	 */
	public void deleteUnusedGroups() {
		// A group is kept if any selected field still carries its ID in GROUP_ID.
		List<ManagedObject> groupMos = localMoSet.getAll(GroupType.INSTANCE,
				groupMo -> !localMoSet.hasObjects(SelectedFieldType.INSTANCE, SelectedFieldType.GROUP_ID, groupMo.<Integer>get(GroupType.ID)));
		for (ManagedObject groupMo : groupMos) {
			MoList groupLgMos = localMoSet.find(GroupLgType.INSTANCE, GroupLgType.ID, groupMo.<Integer>get(GroupType.ID));
			// Localized names share their group's ID and are deleted before the group itself.
			for (ManagedObject groupLgMo : groupLgMos) {
				localMoSet.delete(groupLgMo.getKey());
			}
			localMoSet.delete(groupMo.getKey());
		}
	}

	/**
	 * Recalculate the orders of a list of mos.
	 */
	public static void recomputeOrders(MoList mos, MoSet moSet) {
		// Assigns orders 0 to n-1 in list order; the caller must sort first, as
		// deleteSelectedField does.
		int i = 0;
		for (ManagedObject fieldMo : mos) {
			moSet.update(fieldMo.getKey(), SelectedFieldType.ORDER, i++);
		}
	}

}
