/*
 * Builds a Swing panel where the user picks an instrument, a data provider and a date, then shows
 * a matrix of volatility duration records for the most recent stored date that is earlier than the
 * chosen date. loadData fills one shared MoSet with cached instruments and typology values, and
 * createLayout builds the filter controls over that set. Each View click runs
 * displayVolatilityDuration. It finds the date, loads the rows, pads missing expiries with
 * key-only records and resets the MoSet's volatility duration content, then rebuilds the table
 * over it. Row labels and tenor column headers are resolved against whichever data provider is
 * selected at the time.
 */
package com.brabetor.client.fia.volatilityeffect;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.InstrDataProvider;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.actions.instrument.OpenKeyRatesAction;
import com.brabetor.client.datamgt.fia.volatilityEffect.OpenVolatilitySurfacesMatrixAction;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.VolatilityDurationType;
import com.brabetor.metamodel.instrument.VolatilitySurfaceType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TExpiryValueLgType;
import com.brabetor.metamodel.typology.TExpiryValueType;
import com.brabetor.metamodel.typology.TTenorValueLgType;
import com.brabetor.metamodel.typology.TTenorValueType;
import com.brabetor.metamodel.typology.internaltypology.TExpiryPointType;
import com.brabetor.metamodel.typology.internaltypology.TTenorPointType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;

/**
 * Read-only viewer panel: commit does no work, and the only mutable data is the volatility
 * duration content of moSet, which is replaced on every View.
 */
@SuppressWarnings("serial")
class ViewVolatilityDurationPanel extends AbstractJMoPanel {
    /**
     * Shared by the editor factory, the open buttons and the table, so the buttons see the current
     * selection.
     */
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Passed to the editor factory that creates the filter combos.
     */
    private final boolean isRightReadOnly;
    private JMoFilterableCombo instrumentCombo;
    private JMoComboBox dataProviderCombo;
    private GUIDateComboBox dateCombo;
    /**
     * Single data store for combos, table and stringifiers; built once in loadData, its volatility
     * duration entries are reset on each View or empty result.
     */
    private MoSet moSet;
    /**
     * Emptied and refilled on each View, holding either a new table or a no-data label.
     */
    private JPanel tablePanel;
    private final MoAccess moAccess;

    /**
     * loadData must run before createLayout because the filter combos and table are built over
     * moSet.
     */
    ViewVolatilityDurationPanel(MoAccess moAccess, boolean isRightReadOnly) {
	this.moAccess = moAccess;
	this.isRightReadOnly = isRightReadOnly;
	descriptionHandler = moAccess.getDescriptionHandler();
	selectionHandler = new MoSelectionHandler();
	loadData();
	createLayout();
    }

    /**
     * Instruments are delegated to the cached instrument set; provider, expiry, tenor and currency
     * typologies are copied from the cache; expiry and tenor points come from the types' initial
     * objects, which the expiry and tenor label lookups rely on.
     */
    @Override
    protected void loadData() {
	moSet = MoSetBuilder.init(moAccess.getLocale())
		.useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE))
		.addAll(moAccess.getFromCache(TDataProviderType.INSTANCE, TExpiryValueType.INSTANCE,
			TExpiryValueLgType.INSTANCE, TTenorValueType.INSTANCE, TTenorValueLgType.INSTANCE,
			TCurrencyType.INSTANCE))
		.addAll(TExpiryPointType.INSTANCE.getInitialMos()).addAll(TTenorPointType.INSTANCE.getInitialMos())
		.getMoSet();
    }

    /**
     * The results panel starts empty and is only filled by displayVolatilityDuration.
     */
    @Override
    protected void createLayout() {
	setLayout(new BorderLayout());
	JPanel filterPanel = GUIGridPanelBuilder.init().add(createFilterPanel()).newRow()
		.add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel()).getFilledPanel();
	filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));

	tablePanel = new JPanel(new BorderLayout());
	tablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("results")));
	tablePanel.setName("results");

	add(filterPanel, BorderLayout.NORTH);
	add(tablePanel, BorderLayout.CENTER);
    }

    /**
     * Builds a fresh table each time. It has a hidden expiry column that drives the row header and
     * one colour column per double field, each headed by that field's tenor label. Callers must
     * ensure a data provider is selected, because its id is dereferenced without a null check.
     */
    private JComponent createTablePanel() {
	ExpiryMoStringifier expiryMoStringifier = new ExpiryMoStringifier();
	JMoTableBuilder tableBuilder = JMoTableBuilder
		.init(VolatilityDurationType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL,
			true)
		.addColumn(descriptionHandler.getName(VolatilityDurationType.EXPIRY), expiryMoStringifier,
			new ExpiryMoComparableProvider())
		.setCurrentColumnVisibility(false);

	// Header labels use the provider selected now; changing the provider later does not relabel
	// this table until the next View.
	Integer dataProviderId = ((ManagedObject) dataProviderCombo.getSelectedItem()).get(TDataProviderType.ID);
	for (Field field : VolatilityDurationType.INSTANCE.getFieldsWithoutKeyFields()) {
	    // Only numeric fields become matrix columns; other non-key fields are skipped.
	    if (!(field instanceof DoubleField)) {
		continue;
	    }
	    tableBuilder.addColorColumn(getTenorLabel(dataProviderId, field), 0, new TenorValueStringifier((DoubleField) field),
		    new TenorValueRendererParameters(field));
	}

	// Sorting is disabled and header reordering blocked below, so rows and columns stay in the
	// positions the row header and tenor labels were built for.
	tableBuilder.disableSort();
	JMoTable table = tableBuilder.getTable();
	table.setName("volatilityDurationTable");
	JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(table);
	ExcelSupportBuilder.addExcelSupportToJMo(table, popupMenu, moSet);
	table.setPopupMenu(popupMenu);
	table.getTableHeader().setReorderingAllowed(false);

	JScrollPane scrollPane = new JScrollPane(table);
	// The row header shows expiry labels with the same stringifier as the hidden column; as the
	// scroll pane's row header view it stays visible when scrolling horizontally.
	JTable rowTable = new RowHeaderTable(table, expiryMoStringifier, descriptionHandler, moSet);
	scrollPane.setRowHeaderView(rowTable);
	scrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, rowTable.getTableHeader());

	return scrollPane;
    }

    /**
     * Finds the tenor value whose provider matches and whose tenor point is the one mapped from
     * this field; if several match, the last one wins. With no match, the field's own description
     * name is used.
     */
    private String getTenorLabel(Integer dataProviderId, Field field) {
	final ManagedObject tenorValueMo = moSet.getAll(TTenorValueType.INSTANCE).filter(new AndFilter(
		new MoFieldFilter(TTenorValueType.DATA_PROVIDER_ID, dataProviderId),
		new MoFieldFilter(TTenorValueType.TENOR_POINT_ID, TTenorPointType.getDurationTenorPointId((DoubleField) field)))).getLastOrNull();

	final String tenorLabel;
	if (tenorValueMo == null) {
	    tenorLabel = descriptionHandler.getName(field);
	} else {
	    tenorLabel = TypeStringifiers.getStringifier(TTenorValueType.INSTANCE).toString(tenorValueMo, moSet);
	}
	return tenorLabel;
    }

    private JComponent createViewButton() {
	JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
	viewButton.setName("View");
	// The lambda means each click rereads all three filter inputs.
	viewButton.addActionListener(evt -> displayVolatilityDuration());

	return viewButton;
    }

    /**
     * Chain: validate inputs, find the latest earlier date, load that date's rows, then show
     * either a table or the no-data message. A null found date leaves the list empty, so it takes
     * the no-data branch.
     */
    private void displayVolatilityDuration() {
	if (dataAreNotReady()) {
	    return;
	}
	Integer dataProviderId = ((ManagedObject) dataProviderCombo.getSelectedItem()).get(TDataProviderType.ID);
	Integer instrumentId = instrumentCombo.getSelectedItem().get(InstrumentType.ID);
	Date foundDate = findFirstDateWithAvailableDatas(dataProviderId, instrumentId);
	List<ManagedObject> volatilityDurationMos = new ArrayList<>();
	if (foundDate != null) {
	    volatilityDurationMos = loadVolatilityDuration(foundDate, dataProviderId, instrumentId);
	}
	// Clears the previous table or message before the new content is added.
	tablePanel.removeAll();
	if (volatilityDurationMos.isEmpty()) {
	    updateUIWithNoDataResults();
	} else {
	    tablePanel.add(createTablePanel(), BorderLayout.CENTER);
	    // The combo's current date is read before updateDateComboAndResultsBorder moves it to
	    // foundDate, so the colour compares the user's input. Afterwards the combo holds
	    // foundDate, and the next View searches before that date.
	    updateDateComboAndResultsBorder(foundDate, dateCombo.getDate());
	    // Padding happens after the table is built, and the reset that follows puts the loaded and
	    // padded rows into the MoSet that the table is bound to.
	    volatilityDurationMos = fillZeroWhenVolatilityDurationIsNotInDb(dataProviderId, instrumentId, foundDate, volatilityDurationMos);
	    moSet.reset(VolatilityDurationType.INSTANCE, volatilityDurationMos);
	}
	tablePanel.updateUI();
    }

    /**
     * Package-private so other code can clear results. Empties the MoSet's volatility duration
     * content and uses a title without a date, since none was found.
     */
    void updateUIWithNoDataResults() {
	tablePanel.removeAll();
	moSet.reset(VolatilityDurationType.INSTANCE, Collections.emptyList());
	TitledBorder border = BorderFactory.createTitledBorder(ATRResource.getString("volatility.duration.matrix"));
	border.setTitleColor(Color.BLACK);
	tablePanel.setBorder(border);
	tablePanel.add(new JLabel(ATRResource.getString("MessageDialog.Message.NoData")), BorderLayout.NORTH);
	tablePanel.updateUI();
    }

    /**
     * The title turns red when DateUtils reports that the found date differs from the date the
     * user entered, signalling that older data is being shown.
     */
    private void updateDateComboAndResultsBorder(Date foundDate, Date dateAtInput) {
	Color color = DateUtils.areDifferentDates(dateAtInput, foundDate) ? Color.RED : Color.BLACK;
	TitledBorder border = BorderFactory
		.createTitledBorder(ATRResource.getString("volatility.duration.matrix.at") + " " + DateUtils.format(foundDate));
	border.setTitleColor(color);
	tablePanel.setBorder(border);
	dateCombo.setDate(foundDate);
    }

    /**
     * Returns the latest, not the first, distinct duration date earlier than the combo date for
     * this instrument and provider. For stored dates d1 < d2 < d3 it sorts them ascending and
     * returns d3. It returns null when no date is entered or none qualifies.
     */
    private Date findFirstDateWithAvailableDatas(Integer dataProviderId, Integer instrumentId) {
	Date dateAtInput = dateCombo.getDate();
	if (dateAtInput == null) {
	    return null;
	}

	final Set<Date> dateSet = moAccess
		.startQuery(VolatilityDurationType.INSTANCE,
			Constraints.and(Constraints.equal(VolatilityDurationType.INSTR_ID, instrumentId),
				Constraints.equal(VolatilityDurationType.DATA_PROVIDER_ID, dataProviderId),
				Constraints.lesserThan(VolatilityDurationType.DURATION_DATE, dateAtInput)))
		.select(VolatilityDurationType.DURATION_DATE).execute()
		.getUniqueValues(VolatilityDurationType.DURATION_DATE);

	if (!dateSet.isEmpty()) {
	    List<Date> list = new ArrayList<>(dateSet);
	    Collections.sort(list);
	    return list.get(list.size() - 1);
	}
	return null;
    }

    /**
     * Ensures one row per expiry id 1 to 10. Loaded rows come first; each missing expiry gets a
     * new object with only its key fields set. For loaded expiries 1, 2 and 5, it appends 3, 4 and
     * 6 to 10, giving 10 rows.
     */
    private MoList fillZeroWhenVolatilityDurationIsNotInDb(Integer dataProviderId, Integer instrumentId, Date date,
	    List<ManagedObject> volatilityDurationMos) {
	MoList allVolatilityDurationMos = new MoList();
	allVolatilityDurationMos.addAll(volatilityDurationMos);

	int expiryMax = 10;
	for (int expiry = 1; expiry < expiryMax + 1; expiry++) {
	    Key newVolatilityDurationKey = KeyBuilder.init(VolatilityDurationType.INSTANCE)
		    .set(VolatilityDurationType.EXPIRY, expiry)
		    .set(VolatilityDurationType.DATA_PROVIDER_ID, dataProviderId)
		    .set(VolatilityDurationType.INSTR_ID, instrumentId)
		    .set(VolatilityDurationType.DURATION_DATE, date).getKey();
	    // Lookup is by full key, so a loaded row with the same expiry, provider, instrument and
	    // date is never duplicated.
	    if (!allVolatilityDurationMos.contains(newVolatilityDurationKey)) {
		ManagedObject newVolatilityDurationMo = ManagedObjectBuilder
			.init(VolatilityDurationType.INSTANCE, newVolatilityDurationKey).getMo();
		allVolatilityDurationMos.add(newVolatilityDurationMo);
	    }
	}
	return allVolatilityDurationMos;
    }

    /**
     * Loads every column for the exact date returned by findFirstDateWithAvailableDatas.
     */
    private List<ManagedObject> loadVolatilityDuration(Date date, Integer dataProviderId, Integer instrumentId) {
	return moAccess.runQueries(moAccess
		.startQuery(VolatilityDurationType.INSTANCE,
			Constraints.and(Constraints.equal(VolatilityDurationType.INSTR_ID, instrumentId),
				Constraints.equal(VolatilityDurationType.DATA_PROVIDER_ID, dataProviderId),
				Constraints.equal(VolatilityDurationType.DURATION_DATE, date)))
		.selectAll());
    }

    /**
     * Creates the filter editors and stores them in fields that displayVolatilityDuration, the
     * stringifiers and the button providers read later. It therefore has to run before any of
     * those are used.
     */
    private JComponent createFilterPanel() {
	JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), isRightReadOnly);
	instrumentCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(InstrumentType.NAME)
		.withMoFilter(new MoFilter() {
		    @Override
		    public boolean accept(ManagedObject instrMo) {
			// Hides the aggregate entry and any instrument whose id is not above
			// ALL_INSTRUMENTS_ID.
			return instrMo.get(InstrumentType.ID) > InstrumentType.ALL_INSTRUMENTS_ID;
		    }
		}).doNotSort());
	// The selection change pushes provider choices into selectionHandler, which the frame buttons
	// also listen to.
	dataProviderCombo = editorFactory.getSelectionComboBox(TDataProviderType.EXT_NAME, TDataProviderType.getNotSourceSettingMoFilter(), false,
		new SelectionChange.Default(TDataProviderType.INSTANCE, selectionHandler));
	dataProviderCombo.setName("dataProviderCombo");
	dateCombo = new GUIDateComboBox(moAccess.getLocale());
	// Defaults to the current moment, so the first View looks for data before now.
	dateCombo.setDate(new Date());
	dateCombo.setName("dateCombo");

	return GUIGridPanelBuilder.init().add(descriptionHandler.getName(InstrumentType.INSTANCE), instrumentCombo)
		.add(createOpenInstrumentButton()).add(createExtendedRiskNumberButton())
		.add(createViewVolatilitySurfaceButton())
		.add("Date", dateCombo).insertGlue().newRow()
		.add(descriptionHandler.getName(TDataProviderType.INSTANCE), dataProviderCombo).getFilledPanel();
    }

    private JMoFrameButton createOpenInstrumentButton() {
	// Takes the instrument from the selection handler's last selected instrument rather than
	// directly from the combo.
	OpenInstrumentAction instrumentAction = new OpenInstrumentAction(moAccess, new OpenInstrumentAction.InstrumentPropertiesProvider() {
	    @Override
	    public Integer getInstrId() {
		ManagedObject instrMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
		return instrMo == null ? null : instrMo.get(InstrumentType.ID);
	    }
	});
	instrumentAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("open.instrument"));
	JMoFrameButton openInstrumentButton = new JMoFrameButton(instrumentAction, InstrumentType.INSTANCE, selectionHandler);
	openInstrumentButton.setText("");
	openInstrumentButton.setToolTipText(ATRResource.getString("open.instrument"));
	openInstrumentButton.setName("instrBtn");
	openInstrumentButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
	openInstrumentButton.setMargin(new Insets(0, 0, 0, 0));

	return openInstrumentButton;
    }

    private JMoFrameButton createExtendedRiskNumberButton() {
	// Key rates are requested from the combo date up to now, for the selected instrument and
	// provider; either id may be null when nothing is selected.
	OpenKeyRatesAction openKeyRatesAction = new OpenKeyRatesAction(moAccess, new InstrDataProvider() {
	    @Override
	    public Date getFromDate() {
		return dateCombo.getDate();
	    }

	    @Override
	    public Date getToDate() {
		return new Date();
	    }

	    @Override
	    public Integer getInstrumentId() {
		return getSelectedInstrumentId();
	    }

	    @Override
	    public Integer getDataProviderId() {
		return getSelectedProviderId();
	    }
	});
	openKeyRatesAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("IN14"));
	JMoFrameButton openKeyRatesButton = new JMoFrameButton(openKeyRatesAction, KeyRatesType.INSTANCE, selectionHandler);
	openKeyRatesButton.setText("");
	openKeyRatesButton.setToolTipText(ATRResource.getString("IN14"));
	openKeyRatesButton.setName("keyRatesBtn");
	openKeyRatesButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
	openKeyRatesButton.setMargin(new Insets(0, 0, 0, 0));
	openKeyRatesButton.setEnabled(true);

	return openKeyRatesButton;
    }

    private JMoFrameButton createViewVolatilitySurfaceButton() {
	// Every value is read when the action asks for it, so the surfaces open for the current
	// selection rather than the one at button creation.
	OpenVolatilitySurfacesMatrixAction openVolatilitySurfacesMatrixAction = new OpenVolatilitySurfacesMatrixAction(
		new OpenVolatilitySurfacesMatrixAction.RequiredInfo() {
		    @Override
		    public Date getDate() {
			return dateCombo.getDate();
		    }

		    @Override
		    public ManagedObject getDataProviderMo() {
			return (ManagedObject) dataProviderCombo.getSelectedItem();
		    }

		    @Override
		    public ManagedObject getCurrencyMo() {
			ManagedObject instrumentMo = instrumentCombo.getSelectedItem();
			return instrumentMo == null ? null : getCurrencyMo(instrumentMo.get(InstrumentType.ID));
		    }

		    // Queries only the instrument's currency id, then resolves the currency object from
		    // the currencies cached in moSet.
		    private ManagedObject getCurrencyMo(Integer instrId) {
			ManagedObject instrMo = moAccess.startQuery(InstrumentType.INSTANCE, Constraints.equal(InstrumentType.ID, instrId))
				.select(InstrumentType.CURRENCY_ID).execute().getFirstOrNull();
			Integer currencyId = instrMo.get(InstrumentType.CURRENCY_ID);
			return moSet.getMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
		    }
		}, moAccess);
	openVolatilitySurfacesMatrixAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("menu.volatility.surface.matrices"));
	JMoFrameButton openVolatilitySurfacesMatrixActionButton = new JMoFrameButton(openVolatilitySurfacesMatrixAction,
		VolatilitySurfaceType.INSTANCE, selectionHandler);
	openVolatilitySurfacesMatrixActionButton.setText("");
	openVolatilitySurfacesMatrixActionButton.setToolTipText(ATRResource.getString("menu.volatility.surface.matrices"));
	openVolatilitySurfacesMatrixActionButton.setName("volatilitySurfaceMatrixBtn");
	openVolatilitySurfacesMatrixActionButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
	openVolatilitySurfacesMatrixActionButton.setMargin(new Insets(0, 0, 0, 0));
	openVolatilitySurfacesMatrixActionButton.setEnabled(true);

	return openVolatilitySurfacesMatrixActionButton;
    }

    /**
     * Returns null when no instrument is chosen, which the key rates provider passes on unchanged.
     */
    private Integer getSelectedInstrumentId() {
	ManagedObject instrMo = instrumentCombo.getSelectedItem();
	return instrMo == null ? null : instrMo.get(InstrumentType.ID);
    }

    /**
     * Same null-on-no-selection contract for the data provider.
     */
    private Integer getSelectedProviderId() {
	ManagedObject dataProviderMo = (ManagedObject) dataProviderCombo.getSelectedItem();
	return dataProviderMo == null ? null : dataProviderMo.get(TDataProviderType.ID);
    }

    @Override
    public boolean isModified() {
	// True only if the MoSet reports changes; displayVolatilityDuration rewrites it through reset
	// on each View.
	return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
	// Nothing is persisted here; success is always reported.
	return true;
    }

    /**
     * When any input is missing, existing results are cleared first. One message then names the
     * first missing item in the order instrument, provider, date, and true stops the View. With no
     * instrument and no date, only the instrument message appears.
     */
    private boolean dataAreNotReady() {
	final ManagedObject instrumentMo = instrumentCombo.getSelectedItem();
	final ManagedObject dataProviderMo = (ManagedObject) dataProviderCombo.getSelectedItem();
	final Date dateAtInput = dateCombo.getDate();

	if (instrumentMo == null || dataProviderMo == null || dateAtInput == null) {
	    updateUIWithNoDataResults();
	}

	if (instrumentMo == null) {
	    JOptionPane.showMessageDialog(this, ATRResource.getString("NoInstrumentSelected"), null, JOptionPane.INFORMATION_MESSAGE);
	    return true;
	} else if (dataProviderMo == null) {
	    JOptionPane.showMessageDialog(this, ATRResource.getString("NoDataProviderSelected"), null, JOptionPane.INFORMATION_MESSAGE);
	    return true;
	} else if (dateAtInput == null) {
	    JOptionPane.showMessageDialog(this, ATRResource.getString("NoDateSelected"), null, JOptionPane.INFORMATION_MESSAGE);
	    return true;
	}
	return false;

    }

    /**
     * Presets the date and provider and clears the instrument, so the user must still choose an
     * instrument and press View; no data is loaded here.
     */
    public void setData(Date date, ManagedObject dataProviderMo) {

	dateCombo.setDate(date);
	dataProviderCombo.setSelectedItem(dataProviderMo);
	instrumentCombo.setSelectedItem(null);

    }

    /**
     * Orders rows by raw expiry id, matching the 1 to 10 ids used when padding.
     */
    private static class ExpiryMoComparableProvider implements MoComparableProvider {
	@SuppressWarnings("rawtypes")
	@Override
	public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
	    return mo.get(VolatilityDurationType.EXPIRY);
	}
    }

    /**
     * Non-static because each call reads the currently selected provider from the panel's combo.
     * It prefers the provider's expiry value label and falls back to the expiry point's external
     * code when that provider has no value for the expiry.
     */
    private class ExpiryMoStringifier implements MoStringifier {
	@Override
	public String toString(ManagedObject volatilityDurationMo, ReadOnlyMoSet moSet) {
	    Integer expiryId = volatilityDurationMo.get(VolatilityDurationType.EXPIRY);
	    Integer dataProviderId = ((ManagedObject) dataProviderCombo.getSelectedItem()).get(TDataProviderType.ID);

	    ManagedObject expiryValueMo = moSet.getAll(TExpiryValueType.INSTANCE, new AndFilter(
		    new MoFieldFilter(TExpiryValueType.EXPIRY_POINT_ID, expiryId),
		    new MoFieldFilter(TExpiryValueType.DATA_PROVIDER_ID, dataProviderId))).getFirstOrNull();

	    if (expiryValueMo == null) {
		return moSet.findMo(KeyBuilder.createSingle(TExpiryPointType.INSTANCE, expiryId)).get(TExpiryPointType.EXT_CODE);
	    }

	    return TypeStringifiers.getStringifier(TExpiryValueType.INSTANCE).toString(expiryValueMo, moSet);
	}
    }

}
