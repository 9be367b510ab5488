/*
 * Shows an editable grid with one row per instrument and one text column per external code type,
 * keeping it in step with a source set of instrument external code records. At construction a
 * temporary record type is built, keyed by instrument id, with name and main code fields plus one
 * string field per non-default code type. Cell edits in the local set are written into the source
 * set against the newest version of each code. Creations, updates and deletions in the source set
 * flow back into the rows. resetCodesTable fills the rows and rebuilds the filter bar and table.
 */
package com.brabetor.client.datamgt.instrument.securitycodes;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Panel to manage (creation/update) instruments external codes
 */
class SecurityCodesTablePanel extends JPanel {

	// hidden COLUMN_NAME field is needed to store the column names
	private static final KeyInfo<String> COLUMN_NAME = TypeKeyInfoGenerator.createKey();

	/**
	 * Built once by createDynamicObjectType; each local row is one instrument, keyed by
	 * instrIdField.
	 */
	private ObjectType dynTempObjectType;

	private IntegerField instrIdField;
	private StringField securityNameField;
	private StringField mainSecurityCodeField;

	/** Source MoSet */
	private final MoSet moSet;
	/** Dynamic MoSet, temporaryInstrCodeMos */
	private final MoSet localMoSet;
	/**
	 * Filled together with categoryIdByCategoryField as its inverse, so a column field and its
	 * code type id can be looked up in either direction.
	 */
	private final Map<Integer, StringField> categoryFieldsByCategoryId = new HashMap<>();
	private final Map<Field, Integer> categoryIdByCategoryField = new HashMap<>();

	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final MoAccess moAccess;
	private final boolean rightReadOnly;

	/**
	 * Same fields as the maps, but in the sorted order of the code types, which gives the column
	 * order.
	 */
	private final List<Field> categoryFields = new ArrayList<>();

	/**
	 * Replaced on each reset; acceptMo always reads whichever field is current.
	 */
	private JTextField filterText;

	SecurityCodesTablePanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.rightReadOnly= isRightReadOnly;
		descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = selectionHandler;
		this.moSet = moSet;
		// Starts empty and receives rows only through resetCodesTable or the source set listeners.
		localMoSet = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
		// Must run before createLayout and initListeners, which use the fields and maps it fills.
		createDynamicObjectType();
		createLayout();
		initListeners();
	}

	/**
	 * Rebuilds the rows for the given instruments and replaces the filter text with an empty field
	 * before the new table is built. The filter panel depends on the code type selected at this
	 * moment. The new table registers its key listener on the new filterText, so earlier tables
	 * are no longer refreshed as the user types.
	 */
	void resetCodesTable(List<ManagedObject> instrMos) {
		// Rows are replaced first so the new table and its filter are built over the new data.
		resetDynamicData(instrMos);
		filterText = new JTextField();
		filterText.setName("filterText");
		// Drops the previous filter panel and table before the new ones are added.
		removeAll();
		add(createFilterPanel(), BorderLayout.NORTH);
		add(createCodesTable(), BorderLayout.CENTER);
		revalidate();
	}

	ObjectType getDynTempObjectType() {
		return dynTempObjectType;
	}
	
	IntegerField getInstrIdField() {
		return instrIdField;
	}
	
	StringField getSecurityNameField() {
		return securityNameField;
	}
	
	private void createDynamicObjectType() {

		final ObjectTypeBuilder builder = new ObjectTypeBuilder("AdditionnalSecurityCodeType").setTableName("ADDITIONNAL_SECURITY_CODE_TYPE");
		dynTempObjectType = builder.getObjectType();

		instrIdField = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(false).asInteger();

		securityNameField = FieldFactory.init(builder, descriptionHandler.getName(InstrumentType.NAME), "SECURITY_NAME").setNullAllowed(false)
				.asString(80);

		mainSecurityCodeField = FieldFactory
				.init(builder, descriptionHandler.getName(InstrumentType.INTERNAL_CODE), "MAIN_SECURITY_CODE").setNullAllowed(false).asString(20);

		final MoStringifier extCodeTypeStringifier = descriptionHandler.getStringifier(TExternalCodeTypeType.INSTANCE);
		final List<ManagedObject> extCodeTypeMos = moSet.getAll(TExternalCodeTypeType.INSTANCE);
		// Sorting here fixes the left-to-right order of the code type columns.
		Collections.sort(extCodeTypeMos);
		for (final ManagedObject mo : extCodeTypeMos) {
			if (TExternalCodeTypeType.DEFAULT.equals(mo.get(TExternalCodeTypeType.ID))) {
				// ignore default external code type
				continue;
			}
			// Both the field name and the column name are the type id as text, so type id 7 gives
			// a field named "7".
			final StringField categoryField = FieldFactory
					.init(builder, mo.get(TExternalCodeTypeType.ID).toString(), mo.get(TExternalCodeTypeType.ID).toString())
					.setNullAllowed(false).asString(80);
			String columnName = extCodeTypeStringifier.toString(mo, moSet);
			// When the stringifier gives no label, the raw EXT_CODE is used as the header.
			if (columnName == null) {
				columnName = mo.get(TExternalCodeTypeType.EXT_CODE);
			}
			// Read back in createCodesTable as the visible column header.
			categoryField.registerAdditionalData(COLUMN_NAME, columnName);

			categoryFieldsByCategoryId.put(mo.get(TExternalCodeTypeType.ID), categoryField);
			categoryIdByCategoryField.put(categoryField, mo.get(TExternalCodeTypeType.ID));

			categoryFields.add(categoryField);
		}

		// Added after all fields, making the instrument id the only key of a row.
		builder.addKey(instrIdField);
	}

	private void initListeners() {

		localMoSet.addUpdateChangeListener(dynTempObjectType, (dynamicMo, field, value) -> {
			// Non-text edits are ignored; a null value fails instanceof, so it is skipped as well.
			if (!(value instanceof String)) {
				return;
			}
			Integer instrId = dynamicMo.get(instrIdField);
			Integer externalCodeTypeId = categoryIdByCategoryField.get(field);

			// The begin date of the newest existing version is reused, or MIN_DATE when there is
			// none, so an edit overwrites the latest version instead of adding a new one.
			Key key = KeyBuilder.init(InstrExternalCodeType.INSTANCE)
					.set(InstrExternalCodeType.INSTR_ID, instrId)
					.set(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, externalCodeTypeId)
					.set(InstrExternalCodeType.BEGIN_DATE, getBeginDate(instrId, externalCodeTypeId))
					.getKey();

			//any update in the local model is propagated to the moSet
			ManagedObject moToUpdate = moSet.findMo(key);
			if (moToUpdate == null) {
				// Typing an empty value where no record exists creates nothing; an existing record
				// is still updated, even to an empty string.
				if (StringUtils.isEmptyString((String) value)) {
					return;
				}
				// The record must exist before update can set its code.
				moSet.create(key);
			}
			moSet.update(key, InstrExternalCodeType.EXTERNAL_CODE, (String) value);
		});

		moSet.addCreationChangeListener(InstrExternalCodeType.INSTANCE, instrExternalCodeMo -> {
			// Any new code record causes the whole row of its instrument to be rebuilt from the
			// source set.
			synchroniseWithLocalMoSet(instrExternalCodeMo.get(InstrExternalCodeType.INSTR_ID));
		});

		moSet.addUpdateChangeListener(InstrExternalCodeType.INSTANCE, (instrExternalCodeMo, field, value) -> {
			synchroniseWithLocalMoSet(instrExternalCodeMo.get(InstrExternalCodeType.INSTR_ID));
		});

		moSet.addPostDeletionChangeListener(InstrExternalCodeType.INSTANCE, instrExternalCodeKey -> {
			// Show in any case the latest remaining value in the local model
			Key dynamicKey = KeyBuilder.createSingle(dynTempObjectType, instrExternalCodeKey.getValue(InstrExternalCodeType.INSTR_ID));
			Integer externalCodeTypeId = instrExternalCodeKey.getValue(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID);
			String remainingCode = findInstrCode(externalCodeTypeId, getLatestVersions(moSet.find(InstrExternalCodeType.INSTANCE,
					InstrExternalCodeType.INSTR_ID, instrExternalCodeKey.getValue(InstrExternalCodeType.INSTR_ID))));
			localMoSet.update(dynamicKey, categoryFieldsByCategoryId.get(externalCodeTypeId), remainingCode);
		});

	}

	/**
	 * Rebuilds the instrument's row from the source set and merges it into the local set.
	 */
	private void synchroniseWithLocalMoSet(final Integer instrId) {
		ManagedObject instrMo = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrId));
		ManagedObject dynMo = createDynMoBuilderFromMoSet(instrMo).getMo();
		MoSetUtils.updateFromMo(localMoSet, dynMo);
	}

	/**
	 * Returns the begin date of the newest version for this instrument and code type; with
	 * versions dated D1 and a later D2 it gives D2, and with none it gives MIN_DATE.
	 */
	private Date getBeginDate(Integer instrId, Integer externalCodeTypeId) {
		Date beginDate = DateUtils.MIN_DATE;
		List<ManagedObject> instrExternalCodeMos = moSet.getAll(InstrExternalCodeType.INSTANCE,
				new AndFilter(new MoFilter[] {
						new MoFieldFilter(InstrExternalCodeType.INSTR_ID, instrId),
						new MoFieldFilter(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID, externalCodeTypeId)
				})
		);
		if (!instrExternalCodeMos.isEmpty()) {
			// Sort codes to get latest version first
			instrExternalCodeMos.sort(new MoFieldComparator(InstrExternalCodeType.BEGIN_DATE, false));
			ManagedObject latestInstrExternalCodeMo = instrExternalCodeMos.get(0);
			beginDate = latestInstrExternalCodeMo.get(InstrExternalCodeType.BEGIN_DATE);
		}

		return beginDate;
	}

	private void createLayout() {
		setLayout(new BorderLayout());
			// The first table is built with no filter panel, but it still needs a filterText,
			// because createCodesTable registers a listener on it and acceptMo reads it.
			filterText = new JTextField();
			filterText.setName("filterText");
			add(createCodesTable(), BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(ATRResource.getString("securityCodes")));
	}

	private JPanel createFilterPanel() {
		// Without a selected code type there is nothing to filter on, so an empty panel is
		// returned.
		ManagedObject externalCodeTypeMo = selectionHandler.getLastSelectedMo(TExternalCodeTypeType.INSTANCE);
		if (externalCodeTypeMo == null) {
			return new JPanel();
		}
		// create filtering field
		String externalCodeName = descriptionHandler.getStringifier(TExternalCodeTypeType.INSTANCE).toString(externalCodeTypeMo, moSet);
		JLabel externalCodeTypeLabel = new JLabel(externalCodeName);
		// The label name is EXT_CODE, then an underscore, then the type id.
		externalCodeTypeLabel.setName(externalCodeTypeMo.get(TExternalCodeTypeType.EXT_CODE) + "_"
				+ externalCodeTypeMo.get(TExternalCodeTypeType.ID));
		JPanel filterPanel = GUIGridPanelBuilder.init().add(externalCodeTypeLabel).add(filterText).getFilledPanel();
		// Widens the field to 200 pixels while keeping its natural height.
		filterText.setPreferredSize(new Dimension(200, filterText.getPreferredSize().height));
		return filterPanel;
	}

	private JScrollPane createCodesTable() {
		JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(dynTempObjectType, localMoSet, selectionHandler, descriptionHandler,
				MoStatusProvider.NULL, rightReadOnly).setSelectionMultiple(true).setScrollable(true)
				.addColumn(securityNameField)
				.addColumn(mainSecurityCodeField)
				.setFilter(dynMo -> {
					// The filter is evaluated at refresh time, so it follows the current code type
					// selection; with no selection every row is shown.
					ManagedObject externalCodeTypeMo = selectionHandler.getLastSelectedMo(TExternalCodeTypeType.INSTANCE);
					if (externalCodeTypeMo == null) {
						return true;
					}
					StringField categoryField = categoryFieldsByCategoryId.get(externalCodeTypeMo.get(TExternalCodeTypeType.ID));
					return acceptMo(dynMo, categoryField);
				});
		// One editable column per code type, in categoryFields order, headed by the stored column
		// name.
		for (Field categoryField : categoryFields) {
			jMoTableBuilder.addEditableColumn(COLUMN_NAME.getAdditionalData(categoryField), categoryField);
		}
		JMoTable additionalCodesTable = jMoTableBuilder.getTable();
		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(additionalCodesTable);
		ExcelSupportBuilder.addExcelSupportToJMo(additionalCodesTable, popupMenu, localMoSet);
		popupMenu.addSeparator();
		// Opens the instrument of the last selected row; the supplier yields null when no row is
		// selected.
		popupMenu.addAction(new OpenInstrumentAction(moAccess, () -> {
			ManagedObject lastTempMo = selectionHandler.getLastSelectedMo(dynTempObjectType);
			if (lastTempMo == null) {
				return null;
			}
			return lastTempMo.get(instrIdField);
		}));
		additionalCodesTable.setPopupMenu(popupMenu);
		additionalCodesTable.resizeAllColumns();
		// Column 0 is the security name column added first.
		additionalCodesTable.getColumnModel().getColumn(0).setPreferredWidth(150);
		additionalCodesTable.setName("additionalCodes");

		// Binds this table to the current filterText so each key release re-applies the filter.
		registerTableFilterField(filterText, additionalCodesTable);

		return new JScrollPane(additionalCodesTable);
	}

	/**
	 * Case-insensitive substring match: filter "ab" accepts "XABY". An empty filter accepts every
	 * row, and an empty cell is rejected once a filter is typed.
	 */
	private boolean acceptMo(ManagedObject mo, StringField field) {
		String expectedText = filterText.getText();
		if (StringUtils.isEmptyString(expectedText)) {
			return true;
		}
		String value = mo.get(field);
		if (StringUtils.isEmptyString(value)) {
			return false;
		}
		return value.toUpperCase().contains(expectedText.toUpperCase());
	}

	private static void registerTableFilterField(JTextField filterText, JMoTable table) {
		filterText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				table.refresh();
			}
		});
	}

	/**
	 * Builds a fresh row for each given instrument and swaps them in for all existing local rows
	 * at once.
	 */
	private void resetDynamicData(List<ManagedObject> instrMos) {
		List<ManagedObject> dynMosToReplace = new ArrayList<>();
		for (ManagedObject instrMo : instrMos) {
			ManagedObjectBuilder dynMoBuilder = createDynMoBuilderFromMoSet(instrMo);
			dynMosToReplace.add(dynMoBuilder.getMo());
		}
		localMoSet.replaceAll(dynMosToReplace);
	}

	private ManagedObjectBuilder createDynMoBuilderFromMoSet(ManagedObject instrMo) {
		Integer instrId = instrMo.get(InstrumentType.ID);
		ManagedObjectBuilder dynMoBuilder = ManagedObjectBuilder.init(dynTempObjectType).set(instrIdField, instrId)
				.set(securityNameField, instrMo.get(InstrumentType.NAME)).set(mainSecurityCodeField, instrMo.get(InstrumentType.INTERNAL_CODE));

		// Only the newest version of each code type feeds the row.
		Collection<ManagedObject> instrCodeMos = getLatestVersions(moSet.find(InstrExternalCodeType.INSTANCE, InstrExternalCodeType.INSTR_ID, instrId));
		for (final Integer extCodeTypeId : categoryFieldsByCategoryId.keySet()) {
			// A code type with no record for this instrument gets null in its cell.
			dynMoBuilder.set(categoryFieldsByCategoryId.get(extCodeTypeId), findInstrCode(extCodeTypeId, instrCodeMos));
		}
		return dynMoBuilder;
	}

	private Collection<ManagedObject> getLatestVersions(List<ManagedObject> codeMos) {
		// Sorts the caller's list in place, newest begin date first, so the first record met for
		// each type is its latest.
		codeMos.sort(new MoFieldComparator(InstrExternalCodeType.BEGIN_DATE, false));
		Map<Integer, ManagedObject> latestCodeMosByInstrIdAndExternalCodeTypeId = new HashMap<>();

		for (ManagedObject codeMo: codeMos) {
			Integer externalCodeTypeId = codeMo.get(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID);
			// The map is keyed by code type id alone; callers pass records of a single instrument.
			// For two versions of type 3, the newer one is kept and the older one is skipped.
			if (latestCodeMosByInstrIdAndExternalCodeTypeId.get(externalCodeTypeId) != null) {
				continue;
			}
			latestCodeMosByInstrIdAndExternalCodeTypeId.put(externalCodeTypeId, codeMo);
		}
		return latestCodeMosByInstrIdAndExternalCodeTypeId.values();
	}

	/**
	 * Returns the first record's code for the given type, or null when none matches; on
	 * latest-version input at most one record per type exists.
	 */
	private String findInstrCode(final Integer extCodeTypeId, Collection<ManagedObject> instrCodeMos) {
		for (final ManagedObject instrCodeMo : instrCodeMos) {
			if (Utils.equals(instrCodeMo.get(InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID), extCodeTypeId)) {
				return instrCodeMo.get(InstrExternalCodeType.EXTERNAL_CODE);
			}
		}
		return null;
	}

}
