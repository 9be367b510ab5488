/*
 * Builds the Swing editor for one yield curve record, including its monetary index links,
 * classifications, excluded instruments and key maturity points. The constructor loads or creates
 * the curve in a local MoSet and builds tabs of editors bound to that set. It then selects the
 * curve in a shared MoSelectionHandler, and the listeners that the panel builders registered copy
 * its values into radios, combos and labels. Widget listeners write user choices back with
 * moSet.update, and the management-mode radio enables or disables the calculation, maturity and
 * index areas as a group. commit validates the set before applying it, and dispose must be called
 * to unregister the changes listener.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.index.ViewIndexAction;
import com.brabetor.client.actions.index.ViewIndexCompositionAction;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.components.index.IndexComboBoxBuilder;
import com.brabetor.client.datamgt.curves.utils.YieldCurveUtils;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.framebuttons.NavigationFrameButtonHelper;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.functions.rate.YieldCurveFilteredInstrType;
import com.brabetor.metamodel.functions.rate.YieldCurveKPType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.TYieldCurveTypeLgType;
import com.brabetor.metamodel.typology.TYieldCurveTypeType;
import com.brabetor.metamodel.typology.internaltypology.TCurveComputationModeType;
import com.brabetor.metamodel.typology.internaltypology.TYieldCurveSourceTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Panneau d'edition des caracteristiques d'une courbe de taux
 */
public class YieldCurveCharacteristicsPanel extends AbstractJMoPanel {

	// Marges dans les panels des boutons radio
	private static final Insets RADIO_INSET = new Insets(5, 25, 5, 5);

	/**
	 * Local working copy holding the curve, its key points, excluded instruments and reference
	 * data. loadData replaces it, every editor and listener writes into it, and commit sends its
	 * pending changes to moAccess.
	 */
	private MoSet moSet;

	private final MoAccess moAccess;

	/**
	 * When true, the editor factory and tables are built read-only, and the management radio
	 * buttons stay disabled.
	 */
	private final boolean isRightReadOnly;

	/**
	 * True only when the constructor receives a null id; createYieldSourcePanel uses it to decide
	 * whether the first source radio starts selected.
	 */
	private boolean creationMode = false;

	/**
	 * Shared selection bus: selecting the curve, a key point, a curve type, a currency or a
	 * computation mode here fires the listeners that the panel builders registered.
	 */
	private final MoSelectionHandler selectionHandler;

	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Registered with moAccess in the constructor and removed only by dispose.
	 */
	private final ChangesListener listener;

	/**
	 * Runs CalculationMoCheck over the curve objects in moSet; commit refuses to save while it
	 * reports messages.
	 */
	private final MoSetStatusHandler statusProvider;

	/**
	 * Created in createLayout over the current moSet, so it must be built after loadData has
	 * assigned that set.
	 */
	private JMoEditorFactory editorFactory;

	/**
	 * The curve being edited. For an existing curve it is re-fetched from moSet after reset, so
	 * that later get calls read the set's copy, including any correction made by fixErroneousData.
	 */
	private ManagedObject currentCurveMo;

	// **************************
	// *** Interface graphique
	// **************************

	private JCheckBox calculateMissingYieldsChk;
	/**
	 * This field and the three panel fields below are assigned while the layout is built;
	 * enableCalculateManageModeComponents recurses into all of them, so it may only run after
	 * createLayout.
	 */
	private JPanel calculationSettingPanel;

	private JPanel curveBeforeOneYearPanel;
	private JPanel curveGreaterOneYearPanel;

	private JPanel timeFramePanel;

	/**
	 * Kept so that the zero-coupon checkbox and the management radio can toggle it; its overridden
	 * setEnabled also requires the simulation action to be accessible.
	 */
	private JButton simulationButton;

	/**
	 * Shows either the curve's key maturity codes or the default ones taken from the
	 * generation-points parameter.
	 */
	private JMoLabel maturityFrameLabel;

	/**
	 * With a null yieldCurveId a new curve is created; otherwise the curve is queried first,
	 * because loadData needs currentCurveMo to load that curve's key points and excluded
	 * instruments.
	 */
	public YieldCurveCharacteristicsPanel(MoAccess moAccess, Integer yieldCurveId, boolean rightReadOnly) {
		this.moAccess = moAccess;
		this.isRightReadOnly = rightReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		if (yieldCurveId == null) {
			creationMode = true;
			// In creation mode currentCurveMo is still null here, so loadData skips the
			// curve-specific queries and the new curve is then created inside the fresh set.
			loadData();
																																		   
			// The new key takes the next id from moAccess, and the creating user is recorded as a
			// pending change.
			Key yieldCurveKey = KeyBuilder.createSingle(YieldCurveType.INSTANCE,
					moAccess.getNextId(YieldCurveType.INSTANCE));
			currentCurveMo = moSet.create(yieldCurveKey);
			moSet.update(yieldCurveKey, YieldCurveType.CREATION_USER_ID, moAccess.getUserId());
		} else {
			List<ManagedObject> mos = moAccess
					.startQuery(YieldCurveType.INSTANCE, Constraints.equal(YieldCurveType.ID, yieldCurveId))
					.selectAll().execute();
			// An id with no matching row aborts construction with an error message that carries
			// the requested ID.
			if (mos.isEmpty()) {
				throw new InvalidDataException(Message.error("msg.curve.noData").set("ID", yieldCurveId));
			}
			currentCurveMo = mos.get(0);
			loadData();
			// The queried curve rows become the set's baseline, so only edits made after this
			// point count as changes.
			moSet.reset(new ObjectType[] { YieldCurveType.INSTANCE }, mos);
			// Runs after reset, so a corrected computation mode appears as a pending change that
			// isModified reports.
			fixErroneousData();
			currentCurveMo = moSet.findMo(currentCurveMo.getKey());
		}

		createLayout();

		// Selecting the curve only after the layout exists fires every listener registered during
		// createLayout and fills all the widgets from the curve.
		selectionHandler.select(currentCurveMo);

		// Calculation-related areas start enabled only when MANAGEMENT_MODE equals the id of
		// CALCULATED_YIELDS_MO.
		enableCalculateManageModeComponents(TYieldCurveSourceTypeType.CALCULATED_YIELDS_MO.getId()
				.equals(currentCurveMo.get(YieldCurveType.MANAGEMENT_MODE)));

		// Created after createLayout and fixErroneousData, so it watches the final moSet instance.
		statusProvider = new MoSetStatusHandler(moSet, new ObjectType[] { YieldCurveType.INSTANCE }, descriptionHandler);

		statusProvider.addCheck(new CalculationMoCheck());

		listener = new ChangesListener();
		moAccess.registerChangesListener(listener);

	}

	/**
	 * Must be called when the panel closes; until then moAccess keeps forwarding segment and
	 * excluded-instrument changes into this panel's moSet.
	 */
	void dispose() {
		moAccess.unregisterChangesListener(listener);
	}

	protected void createLayout() {
		// Every editor produced by this factory reads from and writes to moSet through the shared
		// selection handler.
		this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

		GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();

		// Caracteristiques principales
		builder.add(ATRResource.getString("mainCharac.label"), createGlobalCharacPanel());
		// The second tab shares moSet and the selection handler, so its edits are saved by the
		// same commit.
		builder.add(ATRResource.getString("additional.charac"), new YieldCurveAdditionalCharacPanel(moSet,
				descriptionHandler, selectionHandler, isRightReadOnly));

		// Creation de la mise en page
		setLayout(new BorderLayout());
		add(builder.getPanel(), BorderLayout.CENTER);
	}

	public HelpContextIDProvider getHelpIDProvider() {
		return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName(), "charac", ScreenCodesType.DATA_YIELD_CURVE_MANAGEMENT.getCode());
	}

	/**
	 * Characteristics on the west side keep their preferred width, and the key maturity area takes
	 * the remaining centre space.
	 */
	private JPanel createGlobalCharacPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		// Le panel des caracteristiques
		panel.add(createCharacteristicsPanel(), BorderLayout.WEST);

		// Le panel des maturites cles
		panel.add(createKeyMaturitySettingPanel(), BorderLayout.CENTER);

		return panel;
	}

	// *******************************************************************
	// Chargement des donnees
	// *******************************************************************
	@Override
	protected void loadData() {
		// Gathers cached currencies, curve types, users and their labels, DrimHandler information
		// for the curve type, root composite indexes (those without an underlying index),
		// filtering-axis segments with labels in the user's language, the generation-points
		// parameter row, and the computation modes.
		MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
						TYieldCurveTypeType.INSTANCE, TYieldCurveTypeLgType.INSTANCE, TechUserType.INSTANCE))
				.addAll(DrimHandler.loadDrimInformations(moAccess, YieldCurveType.INSTANCE))
				.addAll(moAccess.runQueries(
						moAccess.startQuery(CompositeIndexType.INSTANCE,
								Constraints.isNull(CompositeIndexType.UNDERLYING_INDEX_ID))
								.select(CompositeIndexType.INDEX_NAME).select(CompositeIndexType.INDEX_CODE)
								.select(CompositeIndexType.CURRENCY_ID).select(CompositeIndexType.INDEX_CLASS_ID),
						moAccess.startQuery(UdSegmentType.INSTANCE,
								Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.FILTERING_AXIS_ID))
								.selectAll(),
						moAccess.startQuery(UdSegmentLgType.INSTANCE, Constraints.and(
								Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
								Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.FILTERING_AXIS_ID),
								Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())))
								.selectAll(),
						moAccess.startQuery(ATTRParamType.INSTANCE,
								Constraints.equal(ATTRParamType.ATTR_NAME,
										ATTRParamType.MO_YC_GENERATION_POINTS.get(ATTRParamType.ATTR_NAME)))
								.selectAll()))
				.addAll(TCurveComputationModeType.INSTANCE.getInitialMos());

		// Only for an existing curve: loads the instruments joined to its excluded-instrument
		// rows, the excluded-instrument rows themselves, and its key points.
		if (currentCurveMo != null) {
			moSetBuilder.addAll(moAccess.runQueries(
					moAccess.startQuery(InstrumentType.INSTANCE, createInstrumentConstraint())
							.select(InstrumentType.NAME),
					moAccess.startQuery(YieldCurveFilteredInstrType.INSTANCE,
							Constraints.equal(YieldCurveFilteredInstrType.CURVE_ID,
									currentCurveMo.get(YieldCurveType.ID))).selectAll(),
					moAccess.startQuery(YieldCurveKPType.INSTANCE,
							Constraints.equal(YieldCurveKPType.CURVE_ID, currentCurveMo.get(YieldCurveType.ID)))
							.selectAll()))
					.addAll(TCurveComputationModeType.INSTANCE.getInitialMos());
		}
		// Replaces any previous set; editors bound to an older set would no longer see these
		// objects.
		this.moSet = moSetBuilder.getMoSet();
	}

	@Override
	public boolean isModified() {
		return moSet.containsChanges();
	}

	/**
	 * @return true si la sauvegarde s'est bien passee, false sinon
	 */
	@Override
	public boolean commit() {
		// Checks are refreshed first so that they reflect the latest edits; on any message the
		// status dialog is shown and nothing is saved.
		statusProvider.refresh();
		if (statusProvider.hasMessages()) {
			JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), descriptionHandler, this).get()
					.showDialog();
			return false;
		}
		// Returns the result of moAccess.applyChanges, so a failed save also yields false.
		return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
	}

	// *******************************************************************
	// Action sur les boutons
	// *******************************************************************

	// ------------------------------
	// Action sur le panel de gauche
	// ------------------------------

	private JPanel createCharacteristicsPanel() {

		// The casts rely on the factory returning text-field editors for these two fields.
		JMoTextField nameTxt = (JMoTextField) editorFactory.getEditor(YieldCurveType.NAME);
		JMoTextField codeTxt = (JMoTextField) editorFactory.getEditor(YieldCurveType.CODE);
		JMoCheckBox checkBox = editorFactory.getJMoCheckBox(YieldCurveType.COMPUTE_ZERO_COUPON);

		// ItemEvent.SELECTED is 1, so the simulation button is enabled when zero-coupon is ticked
		// or the curve is in calculated management mode.
		checkBox.addItemListener(e -> {
			ManagedObject curveMo = selectionHandler.getLastSelectedMo(YieldCurveType.INSTANCE);
			Integer managmtMode = curveMo.get(YieldCurveType.MANAGEMENT_MODE);
			enableAllComponents(1 == e.getStateChange()
					|| YieldCurveType.MANAGEMENT_CALCULATED_CURVE.equals(managmtMode), simulationButton);
		});

		// Rows are name, code, curve type, currency, management mode label, mode radios,
		// zero-coupon checkbox and calculation settings; the radio panel is indented by
		// RADIO_INSET.
		JPanel characPanel = GUIGridPanelBuilder.init().add(editorFactory.getLabel(YieldCurveType.NAME)).add(nameTxt) // name
				.newRow().add(editorFactory.getLabel(YieldCurveType.CODE)).add(codeTxt) // code
				.newRow().add(editorFactory, YieldCurveType.CURVE_TYPE_ID, false) // curveTypeId
				.newRow().add(editorFactory, YieldCurveType.CURRENCY_ID, false) // currencyId
				.newRow(10).add(new JLabel(descriptionHandler.getName(YieldCurveType.MANAGEMENT_MODE) + " :"), 2) // mgtMode
																													
				.newRow().add(createCurveManagementPanel(), 2, RADIO_INSET) // radio
																			
				.newRow().add(checkBox).newRow(20) // computeZeroCoupon
																				
				.add(createCalculationSettingsPanel(editorFactory), 2).getFilledPanel(); // calc

		// set size fields
		nameTxt.setPreferredSize(new Dimension(250, 20));
		// Minimum, preferred and maximum sizes are equal, so the grid cannot stretch or shrink the
		// name field.
		nameTxt.setMinimumSize(new Dimension(250, 20));
		nameTxt.setMaximumSize(new Dimension(250, 20));

		// set panel characteristics
		characPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("characteristics")));

		return characPanel;
	}

	private JPanel createKeyMaturitySettingPanel() {
		// Kept in a field because enableCalculateManageModeComponents toggles this panel together
		// with the others.
		timeFramePanel = createTimeFramePanel();

		JPanel keyMaturitySettingPanel = new JPanel(new GridBagLayout());
		// Only the index row below has a vertical weight of 1, so it takes all extra height; the
		// simulation button sits alone at the bottom right.
		keyMaturitySettingPanel
				.add(timeFramePanel,
						new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
								new Insets(0, 5, 5, 5), 0, 0));
		keyMaturitySettingPanel
				.add(createCurveBeforeOneYearPanel(),
						new GridBagConstraints(0, 1, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
								new Insets(0, 5, 5, 5), 0, 0));
		keyMaturitySettingPanel
				.add(createCurveGreaterOneYearPanel(),
						new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
								GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		keyMaturitySettingPanel.add(createCurveSimulationButton(),
				new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		// set panel characteristics
		keyMaturitySettingPanel.setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("yieldCurve.keyMaturities.title")));

		return keyMaturitySettingPanel;
	}

	private JPanel createTimeFramePanel() {
		maturityFrameLabel = editorFactory.getJMoLabel(YieldCurveKPType.MATURITY);
		// Row holds the time-frame caption, the maturity label and the configuration button,
		// followed by a blank cell.
		JPanel timeFramePanel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("yieldCurve.timeFrame"), maturityFrameLabel).add(createViewMaturitiesSettingBtn())
				.insertBlank().getFilledPanel(); // config button + space

		maturityFrameLabel.setPreferredSize(new Dimension(400, 20));

		// Set the selection listener
		selectionHandler.addListener(YieldCurveKPType.INSTANCE, (MoSingleSelectionListener) mo -> {
			if (mo == null) {
				maturityFrameLabel.setText(getDefaultTimeFrame());
			} else {
				MoList curveKPMos = moSet.find(YieldCurveKPType.INSTANCE, YieldCurveKPType.CURVE_ID,
						currentCurveMo.get(YieldCurveType.ID));
				curveKPMos.sort(new MoFieldComparator(YieldCurveKPType.MATURITY));
				List<String> maturities = getMaturityCodes(curveKPMos);
				maturityFrameLabel.setText(YieldCurveUtils.getStringifiedMaturities(maturities));
			}
		});

		// The first selection fires the listener above, so the label is filled when the panel is
		// built.
		initialiseKeyMaturitiesSelection();
		return timeFramePanel;
	}

	/**
	 * Returns codes in the list's order; the caller sorts by maturity first, for example a 2.0 and
	 * a 0.5 maturity give the 0.5 code first.
	 */
	private List<String> getMaturityCodes(MoList curveKPMos) {
		List<String> maturities = new ArrayList<>();
		if (curveKPMos.isEmpty()) {
			return maturities;
		}
		// Rajouter les pilliers de la yield curve
		for (ManagedObject curveKPMo : curveKPMos) {
			String maturityCode = curveKPMo.get(YieldCurveKPType.CODE);
			maturities.add(maturityCode);
		}
		return maturities;
	}

	/**
	 * Selecting the first key point, or clearing the selection when none exist, drives the
	 * maturity label listener.
	 */
	private void initialiseKeyMaturitiesSelection() {
		MoList curveKPMos = moSet.find(YieldCurveKPType.INSTANCE, YieldCurveKPType.CURVE_ID,
				currentCurveMo.get(YieldCurveType.ID));
		if (curveKPMos.isEmpty()) {
			selectionHandler.clearSelection(YieldCurveKPType.INSTANCE);
		} else {
			selectionHandler.select(curveKPMos.get(0));
		}
	}

	/**
	 * Returns an empty string when the parameter row was not loaded; otherwise it returns the
	 * parsed maturities stringified, followed by the localized default marker in brackets.
	 */
	private String getDefaultTimeFrame() {
		ManagedObject attrMo = getDefaultKeyPointsAttrParamMo();
		if (attrMo == null) {
			return "";
		}
		List<String> maturities = YieldCurveUtils
				.parseMaturities(attrMo.get(ATTRParamType.ATTR_VALUE));
		return YieldCurveUtils.getStringifiedMaturities(maturities) + " ["
				+ ATRResource.getString("yieldCurve.defaultTimeFrame") + "]";
	}

	private ManagedObject getDefaultKeyPointsAttrParamMo() {
		// The key holds only ATTR_NAME, which matches the parameter row loaded by the
		// ATTRParamType query in loadData.
		Key attrMoKey = KeyBuilder.init(ATTRParamType.INSTANCE)
				.set(ATTRParamType.ATTR_NAME, ATTRParamType.MO_YC_GENERATION_POINTS.getParamName()).getKey();
		return moSet.findMo(attrMoKey);
	}

	private JButton createViewMaturitiesSettingBtn() {

		// Opens the key point dialog for the curve; a null result leaves moSet untouched, and an
		// empty result deletes every key point of the curve.
		MoOpenFrameAction safeMoOpenFrame = new MoOpenFrameAction() {
			@Override
			public void actionPerformed() {
				Integer yieldCurveId = currentCurveMo.get(YieldCurveType.ID);
				MoList curveKPMos = moSet.find(YieldCurveKPType.INSTANCE, YieldCurveKPType.CURVE_ID, yieldCurveId);
				ManagedObject attrParamMo = getDefaultKeyPointsAttrParamMo();
				MoList updatedKeyPointMos = YieldCurveKeyPointDialog.show(currentCurveMo, curveKPMos, attrParamMo,
						YieldCurveCharacteristicsPanel.this, moAccess);
				if (updatedKeyPointMos != null) {
					if (updatedKeyPointMos.isEmpty()) {
						for (ManagedObject managedObject : curveKPMos) {
							moSet.delete(managedObject.getKey());
						}
						selectionHandler.clearSelection(YieldCurveKPType.INSTANCE);
						return;
					}
					// existingIds starts as every point id of the curve; codes kept by the dialog
					// remove their ids, and the ids left over are deleted. Example: stored 1M (id
					// 10) and 1Y (id 11) with dialog result 1Y and 5Y creates 5Y, keeps 11 and
					// deletes 10.
					Set<Integer> existingIds = curveKPMos.getUniqueValues(YieldCurveKPType.POINT_ID);
					for (ManagedObject kpMo : updatedKeyPointMos) {
						String code = kpMo.get(YieldCurveKPType.CODE);
						// Dialog rows are matched to stored rows by curve id and code, not by key.
						MoList pointMos = moSet.getAll(YieldCurveKPType.INSTANCE,
								new AndFilter(new MoFieldFilter(YieldCurveKPType.CURVE_ID, yieldCurveId),
										new MoFieldFilter(YieldCurveKPType.CODE, code)));
						// add link if it does not exist
						if (pointMos.isEmpty()) {
							// A code with no stored row becomes a new key point with the next id,
							// copying maturity and code from the dialog row.
							Key key = KeyBuilder.createSingle(YieldCurveKPType.INSTANCE,
									moAccess.getNextId(YieldCurveKPType.INSTANCE));
							moSet.create(key);
							moSet.update(key, YieldCurveKPType.CURVE_ID, yieldCurveId);
							Double maturityValue = kpMo.get(YieldCurveKPType.MATURITY);
							moSet.update(key, YieldCurveKPType.MATURITY, maturityValue);
							moSet.update(key, YieldCurveKPType.CODE, code);
						} else {
							existingIds.removeAll(pointMos.getUniqueValues(YieldCurveKPType.POINT_ID));
						}
					}
					// delete remaining links
					for (Integer existingId : existingIds) {
						moSet.delete(KeyBuilder.createSingle(YieldCurveKPType.INSTANCE, existingId));
					}
					// Selecting a point refreshes the time-frame label from the new key point
					// list.
					selectionHandler.select(updatedKeyPointMos.get(0));
				}
			}
		};
		// The button's access depends on the user holding the yield curve simulation right.
		safeMoOpenFrame.changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
				.accessible(TechUnitRightType.YIELD_CURVE_SIMULATION));
		safeMoOpenFrame.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("configuration"));
		// The frame button tracks curve selection through the shared selection handler.
		JMoFrameButton viewMaturitiesBtn = NavigationFrameButtonHelper.createFrameButton(safeMoOpenFrame,
				"yieldCurve.specificSetting", "yieldCurve.specificSetting", YieldCurveType.INSTANCE, selectionHandler);
		viewMaturitiesBtn.setName("maturitySettingBtn");
		return viewMaturitiesBtn;
	}

	private JPanel createCurveManagementPanel() {

		// The integrate radio has no callback; the calculate radio's callback receives true when
		// calculate is chosen and false when it is left.
		GUIGridRadioButtonPanelBuilder builder = GUIGridRadioButtonPanelBuilder.init(editorFactory)
				.addRadioButton(ATRResource.getString("yieldCurve.Integrate"), GUIGridRadioButtonPanelBuilder.RadioSelection.NULL)
				.newRow()
				.addRadioButton(ATRResource.getString("yieldCurve.Calculate"), (isCalculated) -> {
					// Mise a jour du mode de gestion
					Integer previousValue = currentCurveMo.get(YieldCurveType.MANAGEMENT_MODE);
					// The previous mode is read before the update so that the two transitions
					// below fire only on a real change of mode.
					Integer newValue = isCalculated ? YieldCurveType.MANAGEMENT_CALCULATED_CURVE
							: YieldCurveType.MANAGEMENT_INTEGRATED_CURVE;

					moSet.update(currentCurveMo.getKey(), YieldCurveType.MANAGEMENT_MODE, newValue);

					// On ne reset le calcul qu'une seule fois
					if (!isCalculated && YieldCurveType.MANAGEMENT_CALCULATED_CURVE.equals(previousValue)) {
						// Leaving calculated mode clears all calculation fields and excluded
						// instruments once; reselecting integrate while already integrated does
						// nothing more.
						resetCalculatedFields();
					}

					// Affectation du type de curve a Calculated_Yields
					if (isCalculated && !YieldCurveType.MANAGEMENT_CALCULATED_CURVE.equals(previousValue)) {
						// Entering calculated mode forces the source to always calculated and
						// turns zero-coupon on, and the forced reselection pushes these values
						// back into the widgets.
						moSet.update(currentCurveMo.getKey(), YieldCurveType.SOURCE,
								TYieldCurveSourceTypeType.CALCULATED_YIELDS_MO.getId());
						moSet.update(currentCurveMo.getKey(), YieldCurveType.COMPUTE_ZERO_COUPON, Boolean.TRUE);

						// Forcer la reselection de la courbe
						selectionHandler.forceSelect(currentCurveMo);
					}
					// Read after the updates above, so it reflects a zero-coupon flag just forced
					// to true.
					Boolean isZc = currentCurveMo.get(YieldCurveType.COMPUTE_ZERO_COUPON);

					enableCalculateManageModeComponents(isCalculated);
					enableAllComponents(isZc || isCalculated, simulationButton);
				});
		// Read-only users cannot pick integrate; the calculate radio is controlled by the
		// curve-type listener below.
		builder.getRadioButton(0).setEnabled(!isRightReadOnly);
		// Mise a jour des radio dans le panel
		selectionHandler.addListener(YieldCurveType.INSTANCE, (MoSingleSelectionListener) yieldCurveMo -> {
			boolean isCalculated = false;
			if (yieldCurveMo != null) {
				isCalculated = YieldCurveType.MANAGEMENT_CALCULATED_CURVE
						.equals(yieldCurveMo.get(YieldCurveType.MANAGEMENT_MODE));
			}
			forceManagementMode(builder, isCalculated);
		});

		// Mise a jour du radio dans le panel en fonction du yieldCurveType
		selectionHandler.addListener(TYieldCurveTypeType.INSTANCE, (MoSingleSelectionListener) curveTypeMo -> {
			// The calculate radio is re-enabled on each curve-type selection before the type is
			// tested.
			builder.getRadioButton(1).setEnabled(!isRightReadOnly);
			if (curveTypeMo == null) {
				return;
			}
			// A curve type whose ID is 2 forces integrated mode and keeps the calculate radio
			// disabled.
			if (2 == (int) curveTypeMo.get(TYieldCurveTypeType.ID)) {
				forceManagementMode(builder, false);
				builder.getRadioButton(1).setEnabled(false);
			}
		});

		return builder.getPanel(0);
	}

	/**
	 * Sets both radios to opposite states and reapplies the enabling of the calculation areas; the
	 * curve's stored mode is not written here.
	 */
	private void forceManagementMode(GUIGridRadioButtonPanelBuilder builder, boolean isCalculated) {
		builder.getRadioButton(0).setSelected(!isCalculated);
		builder.getRadioButton(1).setSelected(isCalculated);
		enableCalculateManageModeComponents(isCalculated);
	}

	private JPanel createCalculationSettingsPanel(JMoEditorFactory editorFactory) {

		// Rows are the yield source radios, the computation mode combo, the short-term generation
		// flag, the control threshold shown in basis points, and the minimum number of yields
		// required.
		calculationSettingPanel = GUIGridPanelBuilder.init()
				// yield source
				.add(new JLabel(descriptionHandler.getName(YieldCurveType.SOURCE) + " :"), 2).newRow()
				.add(createYieldSourcePanel(), 3, RADIO_INSET).newRow()

				// Curve Computation Mode
				.add(new JLabel(descriptionHandler.getName(YieldCurveType.CURVE_COMPUTATION_MODE) + " :"), 2).newRow()
				.add(createInterpolationModePanel(), 3, RADIO_INSET).newRow()
				.add(editorFactory.getEditor(YieldCurveType.IS_GENERATED_WITH_SHORT_TERM), 2).newRow(5)
				.add(editorFactory, YieldCurveType.CTRL_THRESHOLD).add(new JLabel(" bp"), new Insets(5, 0, 5, 0))
				.newRow().add(editorFactory, YieldCurveType.MIN_YIELDS_REQUIRED).getPanel();
		calculationSettingPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Calculations.Settings")));
		return calculationSettingPanel;
	}

	private JPanel createYieldSourcePanel() {
		// Source takes three values: provided, provided with missing yields calculated (checkbox
		// ticked), and always calculated (second radio).
		calculateMissingYieldsChk = new JCheckBox(ATRResource.getString("yieldCurve.calcMissingYields"));
		// Toggling the checkbox switches only between the two provided values.
		calculateMissingYieldsChk.addActionListener(e -> {
			Integer sourceValue = TYieldCurveSourceTypeType.PROVIDED_YIELDS_MO.getId();
			if (calculateMissingYieldsChk.isSelected()) {
				sourceValue = TYieldCurveSourceTypeType.PROVIDED_CALCULATED_YIELDS_MO.getId();
			}
			moSet.update(currentCurveMo.getKey(), YieldCurveType.SOURCE, sourceValue);
		});

		// Leaving the provided radio sets always calculated; choosing it picks the provided value
		// matching the checkbox.
		GUIGridRadioButtonPanelBuilder.RadioSelection providedRadioSelection = isProvided -> {
			Integer sourceValue = TYieldCurveSourceTypeType.PROVIDED_YIELDS_MO.getId();
			if (!isProvided) {
				sourceValue = TYieldCurveSourceTypeType.CALCULATED_YIELDS_MO.getId();
			} else if (calculateMissingYieldsChk.isSelected()) {
				sourceValue = TYieldCurveSourceTypeType.PROVIDED_CALCULATED_YIELDS_MO.getId();
			}
			moSet.update(currentCurveMo.getKey(), YieldCurveType.SOURCE, sourceValue);
		};

		GUIGridRadioButtonPanelBuilder builder = GUIGridRadioButtonPanelBuilder.init(editorFactory)
				.addRadioButton(ATRResource.getString("yieldCurve.provided"), calculateMissingYieldsChk,
						providedRadioSelection, true)
				.newRow()
				.addRadioButton(ATRResource.getString("yieldCurve.alwaysCalculated"),
						GUIGridRadioButtonPanelBuilder.RadioSelection.NULL);

		// Radios and checkbox follow the curve's stored source; a cleared curve selection shows
		// provided with the checkbox off.
		selectionHandler.addListener(YieldCurveType.INSTANCE, (MoSingleSelectionListener) yieldCurveMo -> {
			boolean alwaysCalculated = false;
			boolean isMissingYields = false;
			if (yieldCurveMo != null) {
				alwaysCalculated = TYieldCurveSourceTypeType.CALCULATED_YIELDS_MO.getId().equals(yieldCurveMo.get(YieldCurveType.SOURCE));

				isMissingYields = TYieldCurveSourceTypeType.PROVIDED_CALCULATED_YIELDS_MO.getId()
						.equals(yieldCurveMo.get(YieldCurveType.SOURCE));
			}

			builder.getRadioButton(0).setSelected(!alwaysCalculated);
			builder.getRadioButton(1).setSelected(alwaysCalculated);
			calculateMissingYieldsChk.setSelected(isMissingYields);
		});

		// A new curve starts with the first (provided) radio selected; an existing curve relies on
		// the listener above to set the selection.
		if (creationMode) {
			return builder.getPanel(0);
		} else {
			return builder.getPanelWithoutSelection();
		}
	}

	private JPanel createInterpolationModePanel() {
		JMoComboBox curveComputationModeCbo = (JMoComboBox) editorFactory.getEditor(
				YieldCurveType.CURVE_COMPUTATION_MODE, false);

		// The selected computation mode id is written to the curve; a null selection is ignored,
		// so the field is never cleared from here.
		selectionHandler.addListener(TCurveComputationModeType.INSTANCE, (MoSingleSelectionListener) mo -> {
			if (mo != null) {
				moSet.update(currentCurveMo.getKey(), YieldCurveType.CURVE_COMPUTATION_MODE,
						mo.get(TCurveComputationModeType.ID));
			}
		});
		return GUIGridPanelBuilder.init().add(curveComputationModeCbo).getFilledPanel();
	}

	// ------------------------------
	// Action sur le panel de droite
	// ------------------------------

	private JPanel createCurveBeforeOneYearPanel() {

		// Fills seven rows, each pairing a short tenor with a longer one: 1D with 6M, 1W with 7M,
		// and 1M through 5M with 8M through 12M.
		GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();

		addMonetaryIndex(YieldCurveType.INDEX_1D_ID, panelBuilder);
		addMonetaryIndex(YieldCurveType.INDEX_6M_ID, panelBuilder);
		panelBuilder.newRow();
		addMonetaryIndex(YieldCurveType.INDEX_1W_ID, panelBuilder);
		addMonetaryIndex(YieldCurveType.INDEX_7M_ID, panelBuilder);
		panelBuilder.newRow();
		addMonetaryIndex(YieldCurveType.INDEX_1M_ID, panelBuilder);
		addMonetaryIndex(YieldCurveType.INDEX_8M_ID, panelBuilder);
		panelBuilder.newRow();
		addMonetaryIndex(YieldCurveType.INDEX_2M_ID, panelBuilder);
		addMonetaryIndex(YieldCurveType.INDEX_9M_ID, panelBuilder);
		panelBuilder.newRow();
		addMonetaryIndex(YieldCurveType.INDEX_3M_ID, panelBuilder);
		addMonetaryIndex(YieldCurveType.INDEX_10M_ID, panelBuilder);
		panelBuilder.newRow();
		addMonetaryIndex(YieldCurveType.INDEX_4M_ID, panelBuilder);
		addMonetaryIndex(YieldCurveType.INDEX_11M_ID, panelBuilder);
		panelBuilder.newRow();
		addMonetaryIndex(YieldCurveType.INDEX_5M_ID, panelBuilder);
		addMonetaryIndex(YieldCurveType.INDEX_12M_ID, panelBuilder);

		curveBeforeOneYearPanel = panelBuilder.getFilledPanel();
		curveBeforeOneYearPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Curve.1year")));
		return curveBeforeOneYearPanel;
	}

	private JPanel createCurveGreaterOneYearPanel() {

		// Classification du perimetre
		MoSelectionHandler classifSelectionHandler = new MoSelectionHandler();
		// Each classification combo gets its own selection handler, so choosing a segment does not
		// notify the main handler's segment listeners.
		JMoFilterableCombo classifFilteredComboBox = createClassificationComboBox(editorFactory,
				classifSelectionHandler, YieldCurveType.UD_SEGMENT_ID);
		JButton openClassifButton = createOpenClassificationButton(classifSelectionHandler, YieldCurveType.UD_SEGMENT_ID);

		// Classification d'exclusion
		MoSelectionHandler exClassifSelectionHandler = new MoSelectionHandler();
		JMoFilterableCombo exClassifFilteredComboBox = createClassificationComboBox(editorFactory,
				exClassifSelectionHandler, YieldCurveType.UD_SEGMENT_EX_ID);
		JButton openExClassifButton = createOpenClassificationButton(exClassifSelectionHandler, YieldCurveType.UD_SEGMENT_EX_ID);

		// Index General
		FilteredComboAndNavigation indexComboAndNavigation = createIndexCombo(YieldCurveType.INDEX_ID, indexMo -> {
			// The general index accepts only fixed-income indexes, and nothing passes while no
			// curve is set.
			if (null == currentCurveMo || null == indexMo) {
				return false;
			}
			return TIndexClassType.FIXED_INCOME_ID.equals(indexMo.get(CompositeIndexType.INDEX_CLASS_ID));
		}, true);

		// Creation d'un tableau specifiquement avec les instruments exclus.
		moSet.addCreationChangeListener(YieldCurveFilteredInstrType.INSTANCE, mo -> {
			// Each new excluded-instrument row triggers a re-query of the instruments joined to
			// the curve's excluded rows, and those replace the InstrumentType rows in moSet.
			List<ManagedObject> instrMos = moAccess.startQuery(InstrumentType.INSTANCE, createInstrumentConstraint())
					.select(InstrumentType.NAME).execute();
			moSet.reset(new ObjectType[] { InstrumentType.INSTANCE }, instrMos);
		});

		// Table of the curve's excluded instruments with instrument, creation date and creating
		// user, sorted on the next column.
		JMoTable excludedInstrTable = JMoTableBuilder
				.init(YieldCurveFilteredInstrType.INSTANCE, moSet, selectionHandler, descriptionHandler,
						MoStatusProvider.NULL, isRightReadOnly).sortOnNextColumn()
				.addColumn(YieldCurveFilteredInstrType.INSTR_ID).addColumn(YieldCurveFilteredInstrType.CREATION_DATE)
				.addColumn(YieldCurveFilteredInstrType.CREATION_USER_ID).getTable();

		// Panel de boutons Audit - Instrument - Indice
		JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);
		// The buttons act on the curve or the selected excluded-instrument row through the shared
		// selection handler.
		toolBar.add(createAuditButton());
		toolBar.add(createOpenInstrumentButton());
		toolBar.add(createViewIndexButton());

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(new JScrollPane(excludedInstrTable), BorderLayout.CENTER);
		tablePanel.add(toolBar, BorderLayout.EAST);

		// ***************************************************************
		// Construction du panel
		curveGreaterOneYearPanel = new JPanel(new GridBagLayout());

		// Row 0 holds the general index with its view and composition buttons, rows 1 and 2 the
		// two classifications, and row 3 the table, spanning three columns and taking all extra
		// space.
		curveGreaterOneYearPanel.add(new JLabel(descriptionHandler.getName(YieldCurveType.INDEX_ID)),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));

		curveGreaterOneYearPanel.add(indexComboAndNavigation.getFilteredComboBox(), new GridBagConstraints(1, 0, 1, 1, 0,
				0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		curveGreaterOneYearPanel.add(indexComboAndNavigation.getViewButton(), new GridBagConstraints(2, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		curveGreaterOneYearPanel.add(indexComboAndNavigation.getCompoButton(), new GridBagConstraints(3, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		curveGreaterOneYearPanel.add(new JLabel(descriptionHandler.getName(YieldCurveType.UD_SEGMENT_ID)),
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));

		curveGreaterOneYearPanel.add(classifFilteredComboBox, new GridBagConstraints(1, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		curveGreaterOneYearPanel.add(openClassifButton, new GridBagConstraints(2, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		curveGreaterOneYearPanel.add(new JLabel(descriptionHandler.getName(YieldCurveType.UD_SEGMENT_EX_ID)),
				new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));

		curveGreaterOneYearPanel.add(exClassifFilteredComboBox, new GridBagConstraints(1, 2, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		curveGreaterOneYearPanel.add(openExClassifButton, new GridBagConstraints(2, 2, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		curveGreaterOneYearPanel.add(new JLabel(ATRResource.getString("yieldCurve.Excluded.Instruments")),
				new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5,
						5, 5, 5), 0, 0));

		curveGreaterOneYearPanel.add(tablePanel, new GridBagConstraints(1, 3, 3, 2, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));

		// Minimum widths stop the grid from collapsing the combos when space is short.
		indexComboAndNavigation.getFilteredComboBox().setMinimumSize(new Dimension(250, 20));
		classifFilteredComboBox.setMinimumSize(new Dimension(250, 20));
		exClassifFilteredComboBox.setMinimumSize(new Dimension(250, 20));

		// set panel characteristics
		curveGreaterOneYearPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Curve.after1year")));
		return curveGreaterOneYearPanel;
	}

	private JMoFilterableCombo createClassificationComboBox(JMoEditorFactory editorFactory,
			MoSelectionHandler classifSelectionHandler, LinkField classifField) {
		// Two-way binding: choosing a segment writes its id (or null) into classifField on the
		// curve, and selecting the curve loads the linked segment back into the combo.
		JMoFilterableCombo classifFilteredComboBox = editorFactory
				.getFilterableComboBox(JMoFilterableComboBuilder.initWith(UdSegmentType.ID).withSelectionHandler(
						classifSelectionHandler));
		classifFilteredComboBox.setName(MoGuiUtils.getFieldFullName(classifField));
		classifFilteredComboBox.resize();
		classifSelectionHandler.addListener(UdSegmentType.INSTANCE, (MoSingleSelectionListener) classifMo -> {
			if (classifMo == null) {
				moSet.update(currentCurveMo.getKey(), classifField, null);
			} else {
				moSet.update(currentCurveMo.getKey(), classifField, classifMo.get(UdSegmentType.ID));
			}
		});
		selectionHandler.addListener(YieldCurveType.INSTANCE, (MoSingleSelectionListener) yieldCurveMo -> {
			ManagedObject targetMo = null;
			if (yieldCurveMo != null) {
				targetMo = MoLinkUtils.findTargetMo(yieldCurveMo, classifField, moSet);
			}
			classifFilteredComboBox.setSelectedItem(targetMo);
		});
		// New segments or updated segment labels refresh the combo so its list stays current.
		moSet.addCreationChangeListener(UdSegmentType.INSTANCE, mo -> classifFilteredComboBox.refresh());
		moSet.addUpdateChangeListener(UdSegmentLgType.INSTANCE, (mo, field, value) -> classifFilteredComboBox.refresh());

		return classifFilteredComboBox;
	}

	// Ajout d'un combo filtre sur les indices monetaires
	private void addMonetaryIndex(LinkField targetField, GUIGridPanelBuilder panelBuilder) {
		// Passes -1 as the row; in Java -1 % 2 is -1, so this overload never breaks the row, and
		// createCurveBeforeOneYearPanel calls newRow itself.
		addMonetaryIndex(targetField, panelBuilder, -1);
	}

	private void addMonetaryIndex(LinkField targetField, GUIGridPanelBuilder panelBuilder, int row) {
		// Only money-market indexes in the curve's currency are offered, and nothing passes while
		// no curve is set.
		FilteredComboAndNavigation indexComboAndNavigation = createIndexCombo(targetField, indexMo -> {
			if (null == currentCurveMo || null == indexMo) {
				return false;
			}
			return TIndexClassType.MONEY_MARKET_ID.equals(indexMo.get(CompositeIndexType.INDEX_CLASS_ID))
					&& Utils.equals(indexMo.get(CompositeIndexType.CURRENCY_ID),
							currentCurveMo.get(YieldCurveType.CURRENCY_ID));
		}, false);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(indexComboAndNavigation.getFilteredComboBox(), BorderLayout.CENTER);

		// Each entry takes a label, the combo in a fixed-size panel, the composition button and a
		// blank cell.
		panelBuilder.add(descriptionHandler.getName(targetField), panel);
		panelBuilder.add(indexComboAndNavigation.getCompoButton());
		panelBuilder.insertBlank();
		panel.setMinimumSize(new Dimension(250, 20));
		panel.setPreferredSize(new Dimension(250, 20));
		if (row % 2 == 0) {
			panelBuilder.newRow();
		}
	}

	// ********************************************************************
	// Creation des ecouteurs sur les deux actions (combo et action)
	// ********************************************************************

	private JButton createOpenClassificationButton(MoSelectionHandler classifSelectionHandler,
			final LinkField classifField) {
		// The supplier resolves the linked segment on each click, so it follows edits made after
		// the button was built.
		final ViewClassificationAction viewClassificationAction = new ViewClassificationAction(moAccess,
				() -> MoLinkUtils.findTargetMo(currentCurveMo, classifField, moSet), classifSelectionHandler);
		JButton openFrameButton = new JButton(viewClassificationAction);
		// A user without access still sees an enabled button, with a tooltip giving the refusal
		// message.
		if (!viewClassificationAction.getAccess().isAllowed()) {
			openFrameButton.setToolTipText(viewClassificationAction.getAccess().getFailedMessageAsString());
		}
		openFrameButton.setEnabled(true);
		openFrameButton.setName(MoGuiUtils.getFieldFullName(classifField));
		openFrameButton.setSize(14, 14);
		openFrameButton.setText("");
		return openFrameButton;
	}

	private JButton createViewIndexButton() {
		// Dates are left null; the index is the curve's general index and the instrument comes
		// from the selected excluded-instrument row, or null when no row is selected.
		ViewIndexCompositionAction viewIndexAction = ViewIndexCompositionAction.create(moAccess,
				new ViewIndexCompositionAction.Functor() {
					@Override
					public Date getBeginDate() {
						return null;
					}

					@Override
					public Date getEndDate() {
						return null;
					}

					@Override
					public Integer getIndexId() {
						return currentCurveMo.get(YieldCurveType.INDEX_ID);
					}

					@Override
					public Integer getInstrId() {
						ManagedObject filteredInstrMo = selectionHandler
								.getLastSelectedMo(YieldCurveFilteredInstrType.INSTANCE);
						return null == filteredInstrMo ? null : (Integer) filteredInstrMo
								.get(YieldCurveFilteredInstrType.INSTR_ID);
					}

				});
		return NavigationFrameButtonHelper.createFrameButton(viewIndexAction, "view.index.compo", "indexBtn",
				YieldCurveFilteredInstrType.INSTANCE, selectionHandler);
	}

	private JButton createOpenInstrumentButton() {
		// Opens the instrument of the selected excluded-instrument row, or passes null when none
		// is selected.
		OpenInstrumentAction instrumentAction = new OpenInstrumentAction(moAccess, () -> {
			ManagedObject filteredInstrMo = selectionHandler
					.getLastSelectedMo(YieldCurveFilteredInstrType.INSTANCE);
			return null == filteredInstrMo ? null : (Integer) filteredInstrMo.get(YieldCurveFilteredInstrType.INSTR_ID);
		});
		return NavigationFrameButtonHelper.createFrameButton(instrumentAction, "open.instrument", "instrBtn",
				YieldCurveFilteredInstrType.INSTANCE, selectionHandler);
	}

	private JButton createAuditButton() {
		// Opens the excluded-instrument audit dialog for the selected curve; finally restores the
		// cursor even if the dialog throws.
		JButton auditButton = editorFactory.getJMoButton(JMoButtonBuilder
				.initWithObjectType(YieldCurveType.INSTANCE)
				.withSelectionHandler(selectionHandler)
				.withActionFunctor(mo -> {
					GUIUtils.busyOn(YieldCurveCharacteristicsPanel.this);
					try {
						new FilteredInstrAuditDialog(mo, YieldCurveCharacteristicsPanel.this,
								moAccess).setVisible(true);
					} finally {
						GUIUtils.busyOff(YieldCurveCharacteristicsPanel.this);
					}
				}).withIcon(IconsResource.getImageIcon("audit.blue.16"))
				.withName("audit").withTooltip(ATRResource.getString("audit.modifAudit")));
		return auditButton;
	}

	private JButton createCurveSimulationButton() {
		YieldCurveSimulationAction action = YieldCurveSimulationAction.create(moAccess);
		// Runs before the simulation and supplies its date. With unsaved changes the user may
		// save; a refused commit returns null, while answering no continues without saving.
		action.setPreviousFunctor(() -> {
			if (moSet.containsChanges()) {
				// Ask the user to save pending changes before the simulation
				int choice = JOptionPane.showConfirmDialog(YieldCurveCharacteristicsPanel.this,
						ATRResource.getString("answer.message.doYouWantToSaveModif"),
						ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (choice == JOptionPane.YES_OPTION) {
					boolean isCommited = commit();
					if (!isCommited) {
						return null;
					}
				}
			}
			// The date is the latest IDXW_DATE among the weightings of the curve's general index;
			// with no weightings, or a null maximum, today's date is used.
			Integer indexId = currentCurveMo.get(YieldCurveType.INDEX_ID);
			AggregateQuery.AggregateValue<Date>[] maxDate = moAccess.getMax(IndexWeightingsType.IDXW_DATE,
					Constraints.equal(IndexWeightingsType.INDEX_ID, indexId));

			AggregateQuery.AggregateValue<Date> aggregateValue = maxDate[0];
			if (aggregateValue != null) {
				Date date = aggregateValue.getValue();
				if (date != null) {
					return date;
				}
			}
			return new Date();
		});
		// Le bouton n'est actif que si l'action est accessible
		simulationButton = new JMoFrameButton(action, YieldCurveType.INSTANCE, selectionHandler) {
			@Override
			public void setEnabled(boolean isEnabled) {
				super.setEnabled(isEnabled && action.isAccessible());
			}
		};
		simulationButton.setName("simulationBtn");
		simulationButton.setEnabled(action.isAccessible());
		return simulationButton;
	}

	// *******************************************************************
	// Partie suppression : basculer en mode integree
	// *******************************************************************

	private void resetCalculatedFields() {
		// Remettre les champs de calcul a leur valeur par defaut
		resetToDefaultValue(YieldCurveType.SOURCE);
		resetToDefaultValue(YieldCurveType.CURVE_COMPUTATION_MODE);

		// Every monetary index link, the general index and both classifications go back to their
		// field default values.
		resetToDefaultValue(YieldCurveType.INDEX_1D_ID);
		resetToDefaultValue(YieldCurveType.INDEX_1W_ID);
		resetToDefaultValue(YieldCurveType.INDEX_1M_ID);
		resetToDefaultValue(YieldCurveType.INDEX_2M_ID);
		resetToDefaultValue(YieldCurveType.INDEX_3M_ID);
		resetToDefaultValue(YieldCurveType.INDEX_4M_ID);
		resetToDefaultValue(YieldCurveType.INDEX_5M_ID);
		resetToDefaultValue(YieldCurveType.INDEX_6M_ID);
		resetToDefaultValue(YieldCurveType.INDEX_7M_ID);
		resetToDefaultValue(YieldCurveType.INDEX_8M_ID);
		resetToDefaultValue(YieldCurveType.INDEX_9M_ID);
		resetToDefaultValue(YieldCurveType.INDEX_10M_ID);
		resetToDefaultValue(YieldCurveType.INDEX_11M_ID);
		resetToDefaultValue(YieldCurveType.INDEX_12M_ID);
		resetToDefaultValue(YieldCurveType.INDEX_ID);
		resetToDefaultValue(YieldCurveType.UD_SEGMENT_ID);
		resetToDefaultValue(YieldCurveType.UD_SEGMENT_EX_ID);

		// Supprimer tous les instruments dans le filtre
		List excludedInstrMos = moSet.getAll(YieldCurveFilteredInstrType.INSTANCE,
				new MoFieldFilter(YieldCurveFilteredInstrType.CURVE_ID, currentCurveMo.get(YieldCurveType.ID)));

		// Deletes every excluded-instrument row of the curve; the final forced reselection makes
		// all widgets reread the reset values.
		for (Object excludedInstr : excludedInstrMos) {
			ManagedObject excludedInstrMo = (ManagedObject) excludedInstr;
			moSet.delete(excludedInstrMo.getKey());
		}

		// Forcer la reselection de la courbe
		selectionHandler.forceSelect(currentCurveMo);
	}

	private void resetToDefaultValue(Field field) {
		// The default comes from the field's metamodel definition and is written as a pending
		// change on the curve.
		Object defaultValue = field.getDefaultValue();
		moSet.update(currentCurveMo.getKey(), field, defaultValue);
	}

	private void enableCalculateManageModeComponents(boolean isSelected) {
		// Disabling the calculation panel also covers the missing-yields checkbox inside it; when
		// enabling, the checkbox is then narrowed separately.
		enableAllComponents(isSelected, calculationSettingPanel); // partie ParamCalculs
																	   
		if (isSelected) {
			// The checkbox is usable only while the source is not always calculated.
			calculateMissingYieldsChk.setEnabled(currentCurveMo != null
					&& !TYieldCurveSourceTypeType.CALCULATED_YIELDS_MO.getId().equals(
							currentCurveMo.get(YieldCurveType.SOURCE)));
		}
		enableAllComponents(isSelected, curveBeforeOneYearPanel); // partie <1an
		enableAllComponents(isSelected, curveGreaterOneYearPanel); // partie >1an
		enableAllComponents(isSelected, timeFramePanel);

		// Repaint makes the new enabled states show at once.
		this.repaint();
	}

	// *******************************************************************
	// Divers
	// *******************************************************************

	private void fixErroneousData() {
		// Only integrated curves are corrected; for example, a stored computation mode absent from
		// the typology ids, including null, is replaced by the field's default.
		if (currentCurveMo == null) {
			return;
		}

		if (YieldCurveType.MANAGEMENT_CALCULATED_CURVE.equals(currentCurveMo
				.get(YieldCurveType.MANAGEMENT_MODE))) {
			// Les courbes calculees ne sont pas corrigees
			return;
		}

		Integer computationMode = currentCurveMo.get(YieldCurveType.CURVE_COMPUTATION_MODE);

		// Mode de calcul inconnu : on le remet a la valeur par defaut
		List<Integer> availableValues = MoUtils.getValues(TCurveComputationModeType.INSTANCE.getInitialMos(),
				TCurveComputationModeType.ID);
		if (!availableValues.contains(computationMode)) {
			moSet.update(currentCurveMo.getKey(), YieldCurveType.CURVE_COMPUTATION_MODE,
					YieldCurveType.CURVE_COMPUTATION_MODE.getDefaultValue());
		}
	}

	// Contraintes definissant la relation entre les type YieldCurveFilteredInstrType et InstrumentType
	private Constraint createInstrumentConstraint() {
		// Join constraint selecting instruments whose id appears in the current curve's
		// excluded-instrument rows; used by loadData and by the refresh on creation of an excluded
		// row.
		return Constraints.and(
				Constraints.equal(YieldCurveFilteredInstrType.CURVE_ID, currentCurveMo.get(YieldCurveType.ID)),
				Constraints.equal(YieldCurveFilteredInstrType.INSTR_ID, InstrumentType.ID));
	}

	private FilteredComboAndNavigation createIndexCombo(LinkField targetLink, MoFilter indexFilter,
			boolean createCharacButton) {
		return new FilteredComboAndNavigation(targetLink, indexFilter, createCharacButton, this);
	}

	/**
	 * Active ou desactive recursivement le composant et ses enfants
	 *
	 * @param parent
	 *            Le composant parent
	 */
	private static void enableAllComponents(boolean enable, JComponent parent) {

		// The parent is switched first, then the method recurses into JPanels and the viewports of
		// scroll panes. Frame buttons are enabled only when shouldEnable(null) also agrees. Any
		// other component, including a JToolBar, is switched without visiting its children.
		parent.setEnabled(enable);
		Component[] components = parent.getComponents();
		for (Component component : components) {
			if (component instanceof JPanel) {
				enableAllComponents(enable, (JComponent) component);
			} else if (component instanceof JScrollPane) {
				enableAllComponents(enable, ((JScrollPane) component).getViewport());
			} else if (component instanceof JMoFrameButton) {
				JMoFrameButton btn = (JMoFrameButton) component;
				if (enable && btn.shouldEnable(null)) {
					component.setEnabled(true);
				} else {
					component.setEnabled(false);
				}
			} else {
				component.setEnabled(enable);
			}
		}
	}

	// ***************************************************************
	// Les classes internes
	// ***************************************************************
	private class FilteredComboAndNavigation {
		/**
		 * Bundles one index combo with its optional view button and its composition button, all
		 * bound to one link field of the curve.
		 */
		private final JMoFilterableCombo filteredComboBox;
		/**
		 * Each combo has its own handler, so selecting an index in one combo does not move the
		 * selection in any other index combo.
		 */
		private final MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
		/**
		 * Stays null unless the constructor was asked to create the characteristics button.
		 */
		private JMoFrameButton viewButton;
		private JMoFrameButton compoButton;

		FilteredComboAndNavigation(final LinkField targetLink, MoFilter filter, boolean createCharacButton,
				Component parent) {

			ObjectType sourceObjectType = CompositeIndexType.INSTANCE;

			// Choosing an index writes its id into targetLink on the curve, and clearing the combo
			// writes null.
			localSelectionHandler.addListener(sourceObjectType, (MoSingleSelectionListener) mo -> {
				if (mo == null) {
					moSet.update(currentCurveMo.getKey(), targetLink, null);
				} else {
					moSet.update(currentCurveMo.getKey(), targetLink, mo.get(CompositeIndexType.ID));
				}
			});

			if (createCharacButton) {
				createViewCharacteristicsButton(sourceObjectType, targetLink, parent);
			}

			createViewCompositionButton(sourceObjectType, targetLink);

			filteredComboBox = IndexComboBoxBuilder.init(editorFactory).withSelectionHandler(localSelectionHandler)
					.withMoFilter(filter).get();

			filteredComboBox.setName(MoGuiUtils.getFieldFullName(targetLink));
			filteredComboBox.resize();

			// Selecting the curve loads the index currently linked through targetLink into the
			// combo.
			selectionHandler.addListener(targetLink.getObjectType(),
					(MoSingleSelectionListener) yieldCurveMo -> {
						ManagedObject targetMo = null;
						if (yieldCurveMo != null) {
							targetMo = MoLinkUtils.findTargetMo(yieldCurveMo, targetLink, moSet);
						}
						filteredComboBox.setSelectedItem(targetMo);
					});

			// A new currency selection refreshes the combo so its filter is applied again; a
			// cleared currency is ignored.
			selectionHandler.addListener(TCurrencyType.INSTANCE,
					(MoSingleSelectionListener) currencyMo -> {
						if (currencyMo == null) {
							return;
						}
						filteredComboBox.refresh();
					});
		}

		private void createViewCharacteristicsButton(ObjectType sourceObjectType, final LinkField targetLink,
				Component parent) {

			// The target index is resolved when the button is clicked, so it follows later edits
			// to the link.
			final ViewIndexAction viewIndexAction = new ViewIndexAction(moAccess, parent, () -> MoLinkUtils
					.findTargetMo(currentCurveMo, targetLink, moSet));

			viewButton = NavigationFrameButtonHelper.createFrameButton(viewIndexAction,
					"frame.consultation.Indice", MoGuiUtils.getFieldFullName(targetLink), sourceObjectType,
					localSelectionHandler);
		}

		private void createViewCompositionButton(ObjectType sourceObjectType, final LinkField targetLink) {
			final ViewIndexCompositionAction compositionAction = ViewIndexCompositionAction.create(moAccess,
					new ViewIndexCompositionAction.Functor() {
						@Override
						public Date getBeginDate() {
							return null;
						}

						@Override
						public Date getEndDate() {
							return null;
						}

						@Override
						public Integer getIndexId() {
							// The index is read from the curve's current value of this link at the
							// time the action runs.
							return currentCurveMo.get(targetLink);
						}

						@Override
						public Integer getInstrId() {
							return null;
						}
					});
			// The component name adds a suffix to the field's full name so that it differs from
			// the view button's name.
			compoButton = NavigationFrameButtonHelper.createFrameButton(compositionAction,
					"frame.consultation.IndiceValo", MoGuiUtils.getFieldFullName(targetLink) + "value.label",
					sourceObjectType, localSelectionHandler);
		}

		JMoFilterableCombo getFilteredComboBox() {
			return filteredComboBox;
		}

		JMoFrameButton getCompoButton() {
			return compoButton;
		}

		JMoFrameButton getViewButton() {
			return viewButton;
		}

	}

	/**
	 * Reports an error on INDEX_ID when a curve whose MANAGEMENT_MODE equals the id of
	 * CALCULATED_YIELDS_MO has no general index; any such message makes commit stop before saving.
	 */
	private static class CalculationMoCheck implements MoCheck {

		@Override
		public ObjectType getTargetType() {
			return YieldCurveType.INSTANCE;
		}

		@Override
		public ObjectType[] getOtherExpectedTypes() {
			// The check needs no objects beyond the curve itself.
			return new ObjectType[0];
		}

		@Override
		public void process(ManagedObject curveMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
				QueryBuilderFactory queryBuilderFactory, MoReport report) {

			if (curveMo == null) {
				return;
			}

			if (!TYieldCurveSourceTypeType.CALCULATED_YIELDS_MO.getId().equals(
					curveMo.get(YieldCurveType.MANAGEMENT_MODE))) {
				return;
			}

			// controle si on a bien un indice de reference
			if (curveMo.get(YieldCurveType.INDEX_ID) == null) {
				report.addMessage(curveMo.getKey(), YieldCurveType.INDEX_ID, Message.error("msg.curve.indexMustBeSet"));
			}
		}

		@Override
		public void reset() {
			// Nothing to reset
		}
	}

	private class ChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {

		/**
		 * Only changes to segments, segment labels and excluded instruments pass the filter;
		 * changes to other types never reach this panel.
		 */
		private final Set<ObjectType> requestedObjectTypes = new HashSet<>();

		private ChangesListener() {
			requestedObjectTypes.add(UdSegmentType.INSTANCE);
			requestedObjectTypes.add(UdSegmentLgType.INSTANCE);
			requestedObjectTypes.add(YieldCurveFilteredInstrType.INSTANCE);
		}

		@Override
		public void changesOccured(Changes changes) {
			// Passing filtered changes to moSet.rebase lets changes saved elsewhere to those types
			// reach this panel's set.
			moSet.rebase(changes);
		}

		@Override
		public ChangesFilter getFilter() {
			return this;
		}

		@Override
		public boolean shouldPropagate(Key key, ManagedObject initialMo) {
			return requestedObjectTypes.contains(key.getObjectType());
		}
	}

}
