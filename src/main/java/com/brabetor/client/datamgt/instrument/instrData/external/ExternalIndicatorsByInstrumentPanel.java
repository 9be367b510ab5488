/*
 * A Swing panel where the user picks an instrument, a data provider and a date range, then loads
 * that instrument's free indicator values and audit rows into one shared MoSet. It shows them as
 * rows of a graphical object type built by GraphicalExternalIndicatorTypeHandler. An update
 * listener copies each value or overwrite-flag edit back onto InstrFreeIndicatorsType objects,
 * creating one when none matches. commit saves and rebuilds the view for the same period.
 * Construction order matters: loadData fills moSet before the handler is initialised on it, the
 * layout needs the handler, and the listener is attached last.
 */
package com.brabetor.client.datamgt.instrument.instrData.external;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.deprecated.table.WeekTableRenderer;
import com.brabetor.client.utils.dates.FromToDateUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.stringifier.DayStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.TableState;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.instrument.AuditInstrDataType;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeLgType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

/**
 * Indicator panel ... shows the user defined indicator values of the selected instrument
 * and data provider over a date range
 * 
 */

public class ExternalIndicatorsByInstrumentPanel extends AbstractJMoPanel {

	/**
	 * Width given to every overwrite column when the selected provider is a mixed source; view
	 * uses 0 otherwise, which hides those columns.
	 */
	private static final int DEFAULT_SOURCE_OVERWRITE_COLUMN_WIDTH = 20;

	/** The mo access */
	private final MoAccess moAccess;
	/** Is right read only */
	private final boolean isRightReadOnly;

	/**
	 * Shared by the combos, the view button listener, the table and
	 * SourceOverwriteReadOnlyProvider; the last selected instrument and provider are what view and
	 * the read-only check read.
	 */
	private final MoSelectionHandler selectionHandler;
	/** Description handler */
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Describes the graphical object type shown in the table, with one double field per indicator
	 * and a boolean overwrite field paired with each. The update listener uses it to map a row and
	 * field back to date, instrument, provider and indicator type id.
	 */
	private final GraphicalExternalIndicatorTypeHandler externalIndicatorTypeHandler;

	/**
	 * Holds the generated column identifiers "OW 1", "OW 2", and so on, filled while the table is
	 * built, so the overwrite columns can later be resized by name.
	 */
	private final Set<String> sourceOverwriteColumnIdentifiers = new HashSet<String>();

    /** The mo set. */
	private MoSet moSet;

	/**
	 * Both date combos are read again by the view button and by commit's onSave to recompute the
	 * period, so they are kept as fields.
	 */
	private GUIDateComboBox fromDateCombo;
	private GUIDateComboBox toDateCombo;

	private JPanel tablePanel;
	private JMoTable indicatorsTable;
	private JCheckBox hideFilledCheckBox;
	private JCheckBox hideMissingCheckBox;
	private JCheckBox hideWeCheckBox;
	/**
	 * Kept as a field so initialize can set the provider programmatically and trigger the combo's
	 * selection callback.
	 */
	private JMoComboBox dataProviderCombo;

    /**
     * The constructor.
     * 
     * @param moAccess the mo access
     * @param isRightReadOnly The is right read only
     */
    public ExternalIndicatorsByInstrumentPanel(final MoAccess moAccess,
											   final boolean isRightReadOnly) {
		super();

		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;

		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();

		// loadData must run first because the handler is initialised on moSet. The handler must
		// exist before createLayout, which builds table columns from its fields.
		loadData();
		externalIndicatorTypeHandler = GraphicalExternalIndicatorTypeHandler.init(this.descriptionHandler, this.moSet,
																				  MoFilter.ALL);

		createLayout();
		addUpdateListner();
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean isModified() {
		// Only changes to free indicator objects count as modifications. Edits made in the table
		// reach this type through the update listener, so they are detected here.
		for (ObjectType changedType : moSet.getChangedTypes()) {
			if (InstrFreeIndicatorsType.INSTANCE.equals(changedType)) {
				return true;
			}
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean commit() {
		// The AuditCommentFunctor callbacks run around the save; onSave reloads the data so the
		// table shows the freshly stored values.
		return moAccess.applyChanges(moSet, new AuditCommentFunctor() {

			@Override
			public void onSave() {
				// current State
				final TableState state = indicatorsTable.getCurrentState();
				FromToDateUtils.FromToDateHandler fromToDateHdler = FromToDateUtils.getPeriod(
						fromDateCombo.getDate(), toDateCombo.getDate());

				view(fromToDateHdler.getFromDate(), fromToDateHdler.getToDate());
				indicatorsTable.restoreState(state);
			}

			// Cancelling leaves the panel and its pending edits untouched.
			public void onCancelWithoutSaving() {

			}
		}, new ObjectType[] {externalIndicatorTypeHandler.getObjectType()});
	}

	/** {@inheritDoc} */
	@Override
	protected void loadData() {
		// Only reference data is loaded here: filtered indicator types, the cached instrument set
		// as a delegate, data providers and indicator type language rows. Free indicators and
		// audit rows are added later by view through moSet.reset.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(getIndicatorTypeMos())
				.useDelegate(InstrumentType.INSTANCE,
						moAccess.getCachedMoSet(InstrumentType.INSTANCE))
				.addAll(moAccess.getFromCache(TDataProviderType.INSTANCE,
						TIndicatorTypeLgType.INSTANCE))
				.getMoSet();
	}

	/**
	 * Keeps indicator types whose ID is strictly greater than DEFAULT_TYPE_ID and that pass the
	 * not-rating filter. For example, the default type itself is excluded because equality fails
	 * the strict test.
	 */
	private List<ManagedObject> getIndicatorTypeMos() {
		List<ManagedObject> indicatorTypeMos = moAccess.getFromCache(TIndicatorTypeType.INSTANCE);

		return MoUtils.filter(indicatorTypeMos,
				new AndFilter(
						new StrictlyGreaterThanFilter(TIndicatorTypeType.ID, TIndicatorTypeType.DEFAULT_TYPE_ID),
						TIndicatorTypeType.isNotRatingIndicatorFilter()));
	}
	
	protected void createLayout() {
		this.setLayout(new BorderLayout());
		this.add(createSelectionViewPanel(), BorderLayout.NORTH);
		this.add(createIndicatorsTablePanel(), BorderLayout.CENTER);
		this.add(createFilterPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Propagates edits of the graphical indicators to the free indicator objects
	 * 
	 */
	private void addUpdateListner() {
		// Fires for every field update on the graphical type. The target free indicator is found
		// by its four-part functional key, then its value or flag is set along with the modifying
		// user.
		moSet.addUpdateChangeListener(externalIndicatorTypeHandler.getObjectType(),
				(graphicalIndicatorMo, indicatorTypeField, value) -> {
					// Only indicator values and overwrite flags are propagated; changes to any
					// other field of the graphical row are ignored.
					if (!(indicatorTypeField instanceof DoubleField) && !(indicatorTypeField instanceof BooleanField)) {
						return;
					}
					Date date = externalIndicatorTypeHandler.getDate(graphicalIndicatorMo);
					Integer instrId = externalIndicatorTypeHandler.getInstrId(graphicalIndicatorMo);
					Integer dataProviderId = externalIndicatorTypeHandler.getDataProviderId(graphicalIndicatorMo);

					Integer indicatorTypeId;
					if (indicatorTypeField instanceof DoubleField) {
						indicatorTypeId = externalIndicatorTypeHandler.getIndicatorTypeId((DoubleField) indicatorTypeField);
					} else {
						indicatorTypeId = externalIndicatorTypeHandler.getIndicatorTypeId((BooleanField) indicatorTypeField);
					}

					// Date, provider, instrument and indicator type together identify one free
					// indicator, so a match is looked up with all four fields ANDed.
					AndFilter functionalKey = new AndFilter(
							new MoFieldFilter(InstrFreeIndicatorsType.BEGIN_DATE, date),
							new MoFieldFilter(InstrFreeIndicatorsType.DATA_PROVIDER_ID, dataProviderId),
							new MoFieldFilter(InstrFreeIndicatorsType.INSTR_ID, instrId),
							new MoFieldFilter(InstrFreeIndicatorsType.INDICATOR_TYPE_ID, indicatorTypeId));

					List<ManagedObject> freeIndicatorMos = moSet.getAll(InstrFreeIndicatorsType.INSTANCE,
							functionalKey);

					Key freeIndicatorKey;

					// A cell for a date with no stored value has no matching object yet, so one is
					// created with the full key and stamped with the creating user. Otherwise the
					// first match is reused.
					if (freeIndicatorMos.isEmpty()) {
						freeIndicatorKey = KeyBuilder.init(InstrFreeIndicatorsType.INSTANCE)
								.set(InstrFreeIndicatorsType.BEGIN_DATE, date)
								.set(InstrFreeIndicatorsType.DATA_PROVIDER_ID, dataProviderId)
								.set(InstrFreeIndicatorsType.INSTR_ID, instrId)
								.set(InstrFreeIndicatorsType.INDICATOR_TYPE_ID, indicatorTypeId).getKey();

						moSet.create(freeIndicatorKey);
						moSet.update(freeIndicatorKey,
								InstrFreeIndicatorsType.CREATION_USER_ID,
								moAccess.getUserId());
					} else {
						freeIndicatorKey = freeIndicatorMos.get(0).getKey();
					}

					// The cast follows the field type tested above: a DoubleField edit is stored
					// as VALUE and a BooleanField edit as SOURCE_OVERWRITE.
					if (indicatorTypeField instanceof DoubleField) {
						moSet.update(freeIndicatorKey, InstrFreeIndicatorsType.VALUE, (Double) value);
					} else {
						moSet.update(freeIndicatorKey, InstrFreeIndicatorsType.SOURCE_OVERWRITE, (Boolean) value);
					}
					// The modifying user is written on every edit, including right after a
					// creation, so both user fields are set on new objects.
					moSet.update(freeIndicatorKey,
							InstrFreeIndicatorsType.MODIF_USER_ID,
							moAccess.getUserId());
				});
	}

    /**
	 * Selection panel at the top
	 * 
	 */
	private JPanel createSelectionViewPanel() {
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet,
				selectionHandler, descriptionHandler, false);

		final JButton viewButton = createViewButton();
		// One listener serves both selection types, so the view button becomes enabled only once
		// both an instrument and a provider are selected.
		MoSingleSelectionListener viewButtonListener = (mo) -> {
            viewButton.setEnabled(viewButtonMustBeEnabled());
        };
		selectionHandler.addListener(InstrumentType.INSTANCE,
				viewButtonListener);
		selectionHandler.addListener(TDataProviderType.INSTANCE,
				viewButtonListener);

		// The filter lists only instruments whose ID is greater than ALL_INSTRUMENTS_ID, so that
		// id and any lower one never appear.
		JMoFilterableCombo instrumentCombo = editorFactory.getFilterableComboBox(
				JMoFilterableComboBuilder
						.initWith(InstrumentType.NAME)
						.withRenderOptimization(
								JMoFilterableComboModel.RenderOptimization.DONT_SORT_AND_APPLY_MAX_SIZE)
						.withMoFilter(instrMo -> instrMo
                                .get(InstrumentType.ID) > InstrumentType.ALL_INSTRUMENTS_ID));
		
		// The callback keeps selectionHandler in step with the combo. A null choice clears the
		// provider selection, so viewButtonMustBeEnabled then finds no provider.
		dataProviderCombo = editorFactory.getSelectionComboBox(TDataProviderType.EXT_NAME,
				TDataProviderType.getNotSourceSettingMoFilter(), false,
				mo -> {
                    if (mo == null) {
                        selectionHandler.clearSelection(TDataProviderType.INSTANCE);
                        return;
                    }
                    selectionHandler.select(mo);
                });
		dataProviderCombo.setName("dataProviderCombo");	//NOSONAR

		Locale fromLocale = moSet.getCurrentLocale();
		fromDateCombo = new GUIDateComboBox(fromLocale);
		fromDateCombo.setName("fromDate");

		Locale toLocale = moSet.getCurrentLocale();
		toDateCombo = new GUIDateComboBox(toLocale);
		toDateCombo.setName("toDate");	//NOSONAR

        // The clear button gets the four selectors passed in because it resets them directly.
        JPanel buttonPanel = GUIGridPanelBuilder.init()
				.add(createClearButton(instrumentCombo, dataProviderCombo, fromDateCombo, toDateCombo))
				.add(viewButton)
				.getPanel();

		JPanel instrPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(InstrumentType.INSTANCE), instrumentCombo, 3)
				.add(descriptionHandler.getName(TDataProviderType.INSTANCE), dataProviderCombo)
				.newRow()
				.add(ATRResource.getString("From"), fromDateCombo)
				.add(ATRResource.getString("To"), toDateCombo)
				.getFilledPanel();
		
		// Fixed size for the instrument combo box
		instrumentCombo.setPreferredSize(new Dimension(290, 20));
		// Setting the minimum size along with the preferred size stops the grid layout from
		// shrinking the combo below 290 pixels.
		instrumentCombo.setMinimumSize(new Dimension(290, 20));

        JPanel filterPanel = new JPanel(new GridBagLayout());
        // The selectors span both columns of row 0 and stretch. Row 1, column 1 holds the buttons,
        // anchored top right and not stretched.
        filterPanel.add(instrPanel,new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        filterPanel.add(buttonPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
		return filterPanel;
	}

	private boolean viewButtonMustBeEnabled() {
		ManagedObject instrumentMo = selectionHandler
				.getLastSelectedMo(InstrumentType.INSTANCE);
		ManagedObject providerMo = selectionHandler
				.getLastSelectedMo(TDataProviderType.INSTANCE);
		
		// Both selections are required because view dereferences each of them without a null
		// check.
		return providerMo != null && instrumentMo != null;

	}
	
	private JButton createViewButton() {
		final JButton button = new JButton(ATRResource.getString("button.View"));
		button.setName("viewButton");	//NOSONAR
		button.setEnabled(false);

		button.setIcon(IconsResource.getImageIcon("preview.icon")); //$NON-NLS-1
		// The period comes from the two combo dates through FromToDateUtils.getPeriod, which
		// receives whatever the combos hold, including null after Clear.
		button.addActionListener(e -> {
            FromToDateUtils.FromToDateHandler fromToDateHdler = FromToDateUtils.getPeriod(
                    fromDateCombo.getDate(), toDateCombo.getDate());

            view(fromToDateHdler.getFromDate(), fromToDateHdler.getToDate());
        });
		return button;
	}

	private JButton createClearButton(JMoFilterableCombo instrumentCombo,
									  JMoComboBox dataProviderCombo,
									  GUIDateComboBox fromDateCbo,
									  GUIDateComboBox toDateCbo) {
		final JButton button = new JButton(ATRResource.getString("Clear"));
		button.setName("clearButton");	//NOSONAR
		button.setEnabled(true);

		button.setIcon(IconsResource.getImageIcon("clear.icon")); //$NON-NLS-1
		// Clearing resets only the selectors and repaints; the table keeps the rows from the last
		// view until view runs again.
		button.addActionListener(e -> {
            instrumentCombo.clearSelection();
            dataProviderCombo.setSelectedItem(null);
            fromDateCbo.setDate(null);
            toDateCbo.setDate(null);
            updateUI();
        });
		return button;
	}

	private JPanel createIndicatorsTablePanel() {
		DateField dateField = externalIndicatorTypeHandler.getDateField();
		WeekTableRenderer renderer = new WeekTableRenderer(dateField);

		// The fixed columns come first: an audit button column at index 0, then day-of-week and
		// date columns. sortOnNextColumn applies to the date column added right after it.
		JMoTableBuilder tableBuilder = JMoTableBuilder.init(
				externalIndicatorTypeHandler.getObjectType(), moSet,
				selectionHandler, descriptionHandler, MoStatusProvider.NULL,
				isRightReadOnly)
				.addButtonColumn(ATRResource.getString("Abbreviation.History"),
						ATRResource.getString("btn.audit"),
						new AuditExternalIndicatorActionConverter(moAccess,
								moSet, externalIndicatorTypeHandler, this))
				.addColorColumn(ATRResource.getString("dayOfWeek"),
						new DayStringifier(dateField), renderer)
				.sortOnNextColumn()
				.addColorColumn(
						dateField.getName(), dateField, renderer);

		List<DoubleField> indicatorFields = externalIndicatorTypeHandler
				.getIndicatorFields();
		MoStringifier indicatorTypeStringifier = TypeStringifiers
				.getStringifier(TIndicatorTypeType.INSTANCE);

		SourceOverwriteReadOnlyProvider sourceOverwriteReadOnlyProvider = new SourceOverwriteReadOnlyProvider();
		// The counter starts at 1, so two indicator fields give the column order value, "OW 1",
		// value, "OW 2".
		int indicatorCount = 1;
		for (DoubleField indicatorField : indicatorFields) {
			tableBuilder.addEditableColumn(
					getHeaderColumn(indicatorField, indicatorTypeStringifier),
					indicatorField,
					new DefaultCellEditorProvider(indicatorField), renderer);
			BooleanField sourceOverwriteField = externalIndicatorTypeHandler
					.getSourceOverwriteField(indicatorField);
			DefaultCellEditorProvider editorProvider = new DefaultCellEditorProvider(
					sourceOverwriteField);

			// One read-only provider is shared by every overwrite column, so all of them follow
			// the same mixed-source check on the current provider.
			editorProvider.setReadOnlyProvider(sourceOverwriteReadOnlyProvider);
			String currentSourceOverwriteColumnIdentifier = "OW " //$NON-NLS-1
					+ indicatorCount;

			tableBuilder.addEditableColumn(
					currentSourceOverwriteColumnIdentifier,
					sourceOverwriteField,
					editorProvider, renderer);
			tableBuilder.setCurrentColumnHeaderToolTip(ATRResource.getString("Overwrite"));

			sourceOverwriteColumnIdentifiers
					.add(currentSourceOverwriteColumnIdentifier);
			indicatorCount++;
		}
		tableBuilder.setScrollable(true);

		indicatorsTable = tableBuilder.getTable();
		tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource
	               .getString("indicator.userDefined")));
        tablePanel.setName("indicatorsTablePanel");

		tablePanel.add(new JScrollPane(indicatorsTable),BorderLayout.CENTER);
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(indicatorsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(indicatorsTable, menu, moSet);

		// The overwrite columns start at width 0 and stay hidden until view finds a mixed-source
		// provider.
		TableUtils.resizeIconColumn(indicatorsTable, 0);
		resizeAllSourceOverwriteColumns(0);

		return tablePanel;
	}

	/**
	 * Every recorded overwrite column gets the same width, then the whole table is resized and
	 * repainted so the change shows at once.
	 */
	private void resizeAllSourceOverwriteColumns(
			int defaultSourceOverwriteColumnWidth) {
		for (String columnIdentifier : sourceOverwriteColumnIdentifiers) {
			TableColumn tableColumn = indicatorsTable
					.getColumn(columnIdentifier);
			TableUtils.setColumnWidths(tableColumn,
					defaultSourceOverwriteColumnWidth);
		}
		indicatorsTable.resizeAllColumns();
		indicatorsTable.updateUI();
	}

	private String getHeaderColumn(DoubleField indicatorField,
								   MoStringifier indicatorTypeStringifier) {
		// Indicator field names hold the indicator type id as text, which is parsed back to look
		// up the type. The header falls back from the stringified name to EXT_CODE, then to the
		// bracketed id. For example, type 12 with an empty name and code gives "[12]". "ERROR !"
		// appears when the id has no matching indicator type in moSet.
		Integer indicatorTypeId = IntegerUtils.getInteger(indicatorField
				.getName());
		
		//NOSONAR BEGIN
		
		ManagedObject indicatorTypeMo = moSet.findMo(KeyBuilder.createSingle(
				TIndicatorTypeType.INSTANCE, indicatorTypeId));

		if (indicatorTypeMo == null) {
			return "ERROR !";
		} else {
			String indicatorName = indicatorTypeStringifier.toString(
					indicatorTypeMo, moSet);
			
			if (StringUtils.isEmptyString(indicatorName)) {
				indicatorName = indicatorTypeMo.get(TIndicatorTypeType.EXT_CODE);
			}
			
			if (StringUtils.isEmptyString(indicatorName)) {
				return "[" + indicatorTypeId + "]"; //$NON-NLS-1
			}
			return indicatorName;
		}
		//NOSONAR END
	}

	private JPanel createFilterPanel(){
		hideWeCheckBox = new JCheckBox(ATRResource
				.getString("InstrDataPanel.hide.weekend"));
		hideWeCheckBox.setName("hideWe");	//NOSONAR
		hideWeCheckBox.addActionListener(e -> filterTable());
		hideMissingCheckBox = new JCheckBox(ATRResource
				.getString("IndicatorPanel.hide.missing"));
		hideMissingCheckBox.setName("hideMissingIndicators");	//NOSONAR
		hideMissingCheckBox.addActionListener(e -> filterTable());
		hideFilledCheckBox = new JCheckBox(ATRResource
				.getString("IndicatorPanel.hide.existing"));
		hideFilledCheckBox.setName("hideFilledIndicators");	//NOSONAR
		hideFilledCheckBox.addActionListener(e -> filterTable());

		return GUIGridPanelBuilder.init()
				.add(hideWeCheckBox)
				.add(hideMissingCheckBox)
				.add(hideFilledCheckBox)
				.getFilledPanel();
	}
	
	/**
	 * The filter starts from ALL and each checked box ANDs in a condition. Hide missing keeps rows
	 * where at least one indicator value is non-null; hide filled keeps rows where every indicator
	 * value is null.
	 */
	private void filterTable() {
		MoFilter tableFilter = MoFilter.ALL;

		if (hideWeCheckBox.isSelected()) {
			tableFilter = new AndFilter(tableFilter, mo -> {
                Date date = mo.get(externalIndicatorTypeHandler.getDateField());
                return !DateUtils.isWeekEndDay(date);
            });
		}
		if (hideMissingCheckBox.isSelected()) {
			List<IsNotNullFilter> areNotNullFilters = new ArrayList<>();
			for (DoubleField indicatorField : externalIndicatorTypeHandler
					.getIndicatorFields()) {
				areNotNullFilters.add(new IsNotNullFilter(indicatorField));
			}
			tableFilter = new AndFilter(tableFilter, new OrFilter(
					areNotNullFilters.toArray(new IsNotNullFilter[areNotNullFilters
							.size()])));
		}
		if (hideFilledCheckBox.isSelected()) {
			List<IsNullFilter> areNullFilters = new ArrayList<>();
			
			for (DoubleField indicatorField : externalIndicatorTypeHandler.getIndicatorFields()) {
				areNullFilters.add(new IsNullFilter(indicatorField));
			}
			
			tableFilter = new AndFilter(tableFilter, new AndFilter(areNullFilters.toArray(new IsNullFilter[areNullFilters.size()]))); //NOSONAR
		}
		
		// Filtering only narrows the rows already loaded; nothing is queried again.
		indicatorsTable.setFilter(tableFilter);		
		indicatorsTable.refresh();
	}

	/**
	 * Requires a selected instrument and provider, since both are read without null checks. The
	 * view button's enabling rule and initialize provide that.
	 */
	private void view(Date fromDate, Date toDate) {
		Integer instrId = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE).get(InstrumentType.ID);
		ManagedObject selectedSourceMo = selectionHandler.getLastSelectedMo(TDataProviderType.INSTANCE);
		Integer selectedSourceId = selectedSourceMo.get(TDataProviderType.ID);
		
		tablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getMessage("indicator.userDefined.from.to",
				DateUtils.formatLocalised(fromDate), DateUtils.formatLocalised(toDate))));

		// Replaces all free indicator and audit objects in moSet with the query results for this
		// instrument, provider and period, discarding any earlier rows of these types.
		moSet.reset(new ObjectType[] {InstrFreeIndicatorsType.INSTANCE, AuditInstrDataType.INSTANCE},
					loadFreeIndicatorAndAuditMos(instrId, selectedSourceId, fromDate, toDate));

		List<ManagedObject> indicatorMos = moSet.getAll(InstrFreeIndicatorsType.INSTANCE);

		List<ManagedObject> graphicalIndicatorMos = externalIndicatorTypeHandler.createGraphicalIndicatorsMosFromInstr(indicatorMos,
																													  instrId,
																													  selectedSourceId,
																													  fromDate,
																													  toDate);

		// The graphical rows are rebuilt from the freshly loaded free indicators, and the table
		// shows this type.
		moSet.reset(new ObjectType[] {externalIndicatorTypeHandler.getObjectType()}, graphicalIndicatorMos);

		// Mixed-source providers show the overwrite columns at 20 pixels; any other provider gets
		// width 0, and SourceOverwriteReadOnlyProvider also blocks editing of those columns.
		boolean isOverwritable = TDataProviderType.isMixedSource(selectedSourceMo);

		int columnWidth = DEFAULT_SOURCE_OVERWRITE_COLUMN_WIDTH;
		if (!isOverwritable) {
			columnWidth = 0;
		}
		resizeAllSourceOverwriteColumns(columnWidth);
	}

	private List<ManagedObject> loadFreeIndicatorAndAuditMos(Integer instrId,
															 Integer dataProviderId,
															 Date fromDate,
															 Date toDate) {
		// Both queries run in one call and their combined results are returned. Free indicators
		// are bounded by instrument, provider and the date range, and are tied to indicator types
		// with a null SOURCE. Audit rows need a non-null indicator type id and the same
		// instrument, provider and date bounds.
		return moAccess.runQueries(moAccess
						.startQuery(
								InstrFreeIndicatorsType.INSTANCE,
								Constraints.and(
										Constraints.equal(InstrFreeIndicatorsType.INSTR_ID,
												instrId),
										Constraints.equal(InstrFreeIndicatorsType.DATA_PROVIDER_ID,
												dataProviderId),
										Constraints.greaterThan(
												InstrFreeIndicatorsType.BEGIN_DATE,
												fromDate),
										Constraints.lesserThan(
												InstrFreeIndicatorsType.BEGIN_DATE,
												toDate),
										Constraints.equal(InstrFreeIndicatorsType.INDICATOR_TYPE_ID,
												TIndicatorTypeType.ID),
										Constraints.isNull(TIndicatorTypeType.SOURCE)))
						.selectAll(),
						moAccess.startQuery(
								AuditInstrDataType.INSTANCE,
								Constraints.and(
										Constraints.isNotNull(AuditInstrDataType.INDICATOR_TYPE_ID),
										Constraints.equal(AuditInstrDataType.INSTR_ID,
												instrId),
										Constraints.equal(AuditInstrDataType.DATA_PROVIDER_ID,
												dataProviderId),
										Constraints.greaterThan(
												AuditInstrDataType.INSTR_DATE,
												fromDate),
										Constraints.lesserThan(
												AuditInstrDataType.INSTR_DATE,
												toDate)))
								.selectAll());
	}

	/**
	 * Init
	 * 
	 * @param instrId
	 *            the instrId
	 * @param dataProviderId
	 *            the data provider id
	 */
	public void initialize(Integer instrId, Integer dataProviderId) {
		// The instrument is selected straight in the handler, while the provider goes through the
		// combo, whose callback then selects it in the handler.
		selectionHandler.select(moSet.findMo(KeyBuilder.createSingle(
				InstrumentType.INSTANCE, instrId)));
		dataProviderCombo.setSelectedItem(moSet.findMo(KeyBuilder
				.createSingle(TDataProviderType.INSTANCE, dataProviderId)));
	}

	public void initialize(Integer instrId, Integer dataProviderId,
						   Date fromDate, Date toDate) {
		// The ids must resolve to objects in moSet, because view reads both selections right after
		// the date combos are set.
		initialize(instrId, dataProviderId);
		fromDateCombo.setDate(fromDate);
		toDateCombo.setDate(toDate);
		view(fromDate, toDate);
	}

	/**
	 * Overwrite cells are editable only while the selected provider is a mixed source, the same
	 * test view uses to show or hide these columns.
	 */
	private class SourceOverwriteReadOnlyProvider implements ReadOnlyProvider {

		/** {@inheritDoc} */
		@Override
		public boolean isReadOnly(ManagedObject mo) {
			ManagedObject selectedSourceMo = selectionHandler.getLastSelectedMo(TDataProviderType.INSTANCE);
			return !TDataProviderType.isMixedSource(selectedSourceMo);
		}
	}
}
