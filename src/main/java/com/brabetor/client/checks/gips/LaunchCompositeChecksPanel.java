/*
 * Swing panel for choosing an entity (firm, composite lot, composite, portfolio lot or portfolio)
 * and a date range, ticking GIPS check treatments grouped in three bordered categories, and
 * launching them. The constructor loads portfolios, firms, composites, lots, treatment definitions
 * and return settings into one MoSet that backs every editor, builds the layout, applies the
 * launch right and sets the checkbox states for firm mode. A change of selection mode swaps the
 * root treatment builder and SelectedEntity, re-enables checkboxes by which entity kinds each
 * treatment runs on, and narrows the return settings to those tied to the chosen composites.
 * Ticking a checkbox records its treatment type and force-selects its parameter MO. commit
 * validates the entity, dates, treatments and return settings, then hands the XML sequence built
 * by LaunchCompositeUtils to ProcessWrapperImpl.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.ProcessWrapperImpl;
import com.brabetor.client.actions.composite.CompositeReturnSettingsAction;
import com.brabetor.client.components.composite.FromDateToDatePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.entities.SelectedEntity;
import com.brabetor.client.components.entities.SelectedEntityFactory;
import com.brabetor.client.components.entitiesloader.EntityChoiceSelectionManager;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.client.utils.dates.DateChecker;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.CollectionUtils;
import com.brabetor.gui.ComponentTitledBorder;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeLgType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.gips.TGipsReturnTypeType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TInspectionStatusLgType;
import com.brabetor.metamodel.typology.TInspectionStatusType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.repository.checks.gips.FirmCheckTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsBenchmarkPortfoliosDispersionTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsCompositeBenchmarkDispersionTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsCompositePortfoliosDispersionTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsCompositeWithoutBenchmarkTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsCompositesWithoutPortfolioTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsMinMaxAccountSizeTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsMissingCompositeBenchmarkValuationsTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsMissingFxRatesTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsMissingRiskFreeRatesTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsPortfoliosAssociationsTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsPortfoliosNotAssignedToFirmTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsPortfoliosWithSignificantCashFlowTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsPtfReturnsBmkCheckTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsPtfReturnsCheckTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsPtfReturnsMarketValuesCheckTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsSpreadOfReturnDispersionTreatmentType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel managing run of GIPS checks for composites.
 *
 */
public class LaunchCompositeChecksPanel extends AbstractJMoPanel {

    /**
     * Source of the queries, locale, user id and rights; the constructor enables its PortfolioType
     * filtering before any query runs.
     */
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    /**
     * Single in-memory store filled by loadData. Every editor made by editorFactory reads from it,
     * and it is later reset when return settings are narrowed and when parameter MOs are created.
     */
    private MoSet moSet;
    /**
     * Treatment types whose checkbox is currently ticked, kept up to date by the change listeners.
     * It is passed to createSequence and must be non-empty for checkDataReady to pass.
     */
    private final Set<ObjectType> selectedTreatments = new HashSet<>();
    /**
     * Ordered by checkbox label through StringUtils.compare. The comparator also decides key
     * equality, so entries are told apart by label text rather than by checkbox identity;
     * iteration in updateCheckBoxesAppearance follows label order.
     */
    private final Map<JCheckBox, ObjectType> checkBoxByTreatment = new TreeMap<>((chk1, chk2) -> StringUtils.compare(chk1.getText(), chk2.getText()));
    /**
     * Each category's bold select-all checkbox, mapped to the treatment checkboxes it controls.
     */
    private final HashMap<JCheckBox, List<JCheckBox>> titleCheckBoxes = new HashMap<>();
    /**
     * Filled by addReturnSettingShortcut. It is read both during validation and, lazily, by the
     * shortcut button's action to find the selected return setting.
     */
    private final HashMap<ObjectType, JMoComboBox> returnConsistencyComboBoxes = new HashMap<>();
    /**
     * Replaced by initSelectedEntity on every change of selection mode; it supplies the entity id,
     * type and empty-selection message.
     */
    private SelectedEntity selectedEntity;
    /**
     * Assigned at the end of createSelectionPanel; initialiseSelection needs it, so it can only be
     * used after the layout has been built.
     */
    private EntityChoiceSelectionManager entityChoiceSelectionManager;
    private JPanel selectionPanel;
    private FromDateToDatePanel datePanel;
    private JPanel missingDataPanel;
    private JPanel administrationPanel;
    private JPanel returnConsistencyPanel;
    /**
     * Fixed at construction from the LAUNCH_GIPS_CHECK right; setEnabled reads it.
     */
    private final boolean isGipsRight;
    private JMoEditorFactory editorFactory;

    /**
     * The order of each list is the order in which its checkboxes are laid out in the matching
     * category panel. RETURNS_CONSISTENCY_CHECKS also decides which parameters get a shortcut
     * button and which combos are validated.
     */
    private static final List<ObjectType> MISSING_DATA_CHECKS = new ArrayList<>();
    private static final List<ObjectType> ADMINISTRATION_CHECKS = new ArrayList<>();
    private static final List<ObjectType> RETURNS_CONSISTENCY_CHECKS = new ArrayList<>();

    static {
        MISSING_DATA_CHECKS.add(GipsPtfReturnsCheckTreatmentType.INSTANCE);
        MISSING_DATA_CHECKS.add(GipsPtfReturnsMarketValuesCheckTreatmentType.INSTANCE);
        MISSING_DATA_CHECKS.add(GipsPtfReturnsBmkCheckTreatmentType.INSTANCE);
        MISSING_DATA_CHECKS.add(GipsMissingCompositeBenchmarkValuationsTreatmentType.INSTANCE);
        MISSING_DATA_CHECKS.add(GipsMissingFxRatesTreatmentType.INSTANCE);
        MISSING_DATA_CHECKS.add(GipsMissingRiskFreeRatesTreatmentType.INSTANCE);

        ADMINISTRATION_CHECKS.add(GipsMinMaxAccountSizeTreatmentType.INSTANCE);
        ADMINISTRATION_CHECKS.add(GipsCompositeWithoutBenchmarkTreatmentType.INSTANCE);
        ADMINISTRATION_CHECKS.add(GipsPortfoliosAssociationsTreatmentType.INSTANCE);
        ADMINISTRATION_CHECKS.add(GipsPortfoliosNotAssignedToFirmTreatmentType.INSTANCE);
        ADMINISTRATION_CHECKS.add(GipsPortfoliosWithSignificantCashFlowTreatmentType.INSTANCE);
        ADMINISTRATION_CHECKS.add(GipsCompositesWithoutPortfolioTreatmentType.INSTANCE);

        RETURNS_CONSISTENCY_CHECKS.add(GipsCompositeBenchmarkDispersionTreatmentType.INSTANCE);
        RETURNS_CONSISTENCY_CHECKS.add(GipsCompositePortfoliosDispersionTreatmentType.INSTANCE);
        RETURNS_CONSISTENCY_CHECKS.add(GipsBenchmarkPortfoliosDispersionTreatmentType.INSTANCE);
        RETURNS_CONSISTENCY_CHECKS.add(GipsSpreadOfReturnDispersionTreatmentType.INSTANCE);
    }

    /**
     * Chosen per selection mode in initSelectedEntity. createSequence uses it to build the root
     * treatment MO for the selected entity and period.
     */
    private LaunchCompositeUtils.TreatmentBuilder rootTreatmentMoBuilder;

    /**
     * Read once at the end of loadData. updateReturnSettingList always filters this list, not the
     * moSet's current CompositeReturnSettingType content, which that method itself replaces.
     */
    private MoList allCompositeReturnSettings;

    /**
     * Raw set of the composite ids covered by the current selection; it is cleared and rebuilt on
     * each call to updateReturnSettingList.
     */
    private final Set compositesIds = new HashSet<>();

    /**
     * Constructor.
     * @param moAccess mo access for loading data
     */
    LaunchCompositeChecksPanel(MoAccess moAccess) {
        this.moAccess = moAccess;
        // Enabled before loadData so that it is in effect for the PortfolioType query below.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        this.isGipsRight = moAccess.isAccessible(TechUnitRightType.LAUNCH_GIPS_CHECK);
        // Order matters: createLayout needs the loaded moSet, setEnabled acts on the panels that
        // createLayout builds, and the final call sets the checkbox states for FIRM, the first
        // mode in the selection combo model.
        loadData();
        createLayout();
        setEnabled();
        updateCheckBoxesAppearance(EntitySelectionMode.FIRM);
    }

    protected void loadData() {
        // One batched runQueries call. Portfolios are limited to those matching the standard
        // GIPS-used constraint or the composite-portfolio constraint. Composites are limited to
        // non-administrative ones joined by id to a live portfolio whose PORTFOLIO_TYPE equals 2.
        // The undefined portfolio, the gross and net return constants and the initial firm-type
        // typology MOs are then added on top of the query results.
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PortfolioType.INSTANCE,
                                Constraints.or(PortfolioConstraints.getStandardGipsUsedConstraint(),
                                        PortfolioConstraints.getAllCompositePortfolios()))
                                .select(PortfolioType.NAME)
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.GIPS_USED)
                                .select(PortfolioType.PORTFOLIO_TYPE),
                        moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME),
                        moAccess.startQuery(GipsFirmType.INSTANCE).select(GipsFirmType.NAME).select(GipsFirmType.COMPOSITE_TYPE_ID).select(GipsFirmType.TYPE_ID),
                        moAccess.startQuery(GipsCompositeType.INSTANCE,
                                Constraints.and(Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
                                        Constraints.equal(GipsCompositeType.IS_ADMINISTRATIVE, Boolean.FALSE),
                                        Constraints.equal(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(2)),
                                        Constraints.equal(PortfolioType.IS_ALIVE, Boolean.TRUE)))
                                .select(GipsCompositeType.ID)
                                .select(GipsCompositeType.FIRM_ID)
                                .select(GipsCompositeType.IS_ADMINISTRATIVE),
                        moAccess.startQuery(CompositeLotType.INSTANCE).select(CompositeLotType.NAME),
                        moAccess.startQuery(CompositeLotCompoType.INSTANCE).selectAll(),
                        moAccess.startQuery(TInspectionStatusType.INSTANCE).selectAll(),
                        moAccess.startQuery(TInspectionStatusLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(TreatmentDefinitionType.INSTANCE).selectAll(),
                        moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(CompositeReturnSettingType.INSTANCE).select(CompositeReturnSettingType.ID).select(CompositeReturnSettingType.NAME),
                        moAccess.startQuery(CompositeReturnSettingAssocType.INSTANCE).selectAll()))
                .add(PortfolioType.MO_UNDEFINED)
                .addAll(Arrays.asList(TGipsReturnTypeType.MO_GROSS_RETURN, TGipsReturnTypeType.MO_NET_RETURN))
                .addAll(TGipsFirmTypeType.INSTANCE.getInitialMos())
                .addAll(TCompositeFirmTypeType.INSTANCE.getInitialMos())
                .getMoSet();

        // An extra config reference MO with id -10 is built, labelled from the bundle key
        // "TConfigReferenceType.all", and appended to the type's initial MOs. reset then makes
        // that list the type's whole content in moSet.
        ModelDescResource resource = ModelDescResource.getResource(moSet.getCurrentLocale());
        String allBmkName = resource.getBundleValue("TConfigReferenceType.all");

        MoList initialMos = TConfigReferenceTypeType.INSTANCE.getInitialMos();

        initialMos.add(ManagedObjectBuilder.init(TConfigReferenceTypeType.INSTANCE)
                .set(TConfigReferenceTypeType.ID, -10)
                .set(TConfigReferenceTypeType.EXT_NAME, allBmkName).getMo());
        moSet.reset(TConfigReferenceTypeType.INSTANCE, initialMos);
        moSet.reset(TConfigReferenceTypeLgType.INSTANCE, TConfigReferenceTypeLgType.INSTANCE.getInitialMos());

        // Placeholder composite keyed by ALL_COMPOSITES. Because it lives in moSet,
        // getAll(GipsCompositeType.INSTANCE) in updateReturnSettingList returns it together with
        // the loaded composites.
        moSet.create(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, GipsCompositeType.ALL_COMPOSITES));

        this.allCompositeReturnSettings = moSet.getAll(CompositeReturnSettingType.INSTANCE);
    }

    protected void createLayout() {
        setLayout(new BorderLayout());

        //Factory of components
        this.editorFactory = new JMoEditorFactory(this.moSet, this.selectionHandler, this.descriptionHandler, false);

        //Panel to choose entity and period choice
        this.datePanel = new FromDateToDatePanel(moAccess.getLocale(), true);
        // Built before createAllCheckBoxes. Building it runs initSelectedEntity, so selectedEntity
        // and rootTreatmentMoBuilder are set before any checkbox exists.
        this.selectionPanel = createSelectionPanel();

        //Panels that list controls
        createAllCheckBoxes();
        // The top row holds the entity selection panel followed by the date panel.
        add(GUIGridPanelBuilder.init()
                .add(selectionPanel, 4)
                .add(datePanel)
                .getFilledPanel(), BorderLayout.NORTH);
        // The same margins are applied to each of the three stacked category panels.
        Insets insets = new Insets(0, 7, 5, 4);
        add(GUIGridPanelBuilder.init()
                .add(missingDataPanel, insets)
                .newRow()
                .add(administrationPanel, insets)
                .newRow()
                .add(returnConsistencyPanel, insets)
                .getFilledPanel(), BorderLayout.CENTER);
    }

    /**
     * Always false, so this panel never reports unsaved edits.
     */
    public boolean isModified() {
        return false;
    }

    /**
     * Returns true only when validation passes and launchTreatments returns without throwing. Any
     * exception from building the sequence or launching it is shown in an ExceptionDialog, and the
     * method returns false.
     */
    @Override
    public boolean commit() {
        if (checkDataReady()) {
            try {
                String sequenceXML = createSequence();
                ProcessWrapperImpl.getInstance().launchTreatments(sequenceXML, moAccess.getUserId());
                return true;
            } catch (Exception e) {
                ExceptionDialog.showException(e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Does nothing unless both arguments are non-null. Otherwise it delegates to the selection
     * manager against this panel's moSet.
     */
    public void initialiseSelection(EntitySelectionMode entitySelectionMode, Key selectedMoKey) {
        if (entitySelectionMode != null && selectedMoKey != null) {
            entityChoiceSelectionManager.select(entitySelectionMode, selectedMoKey, moSet, false);
        }
    }

    /**
     * Combines the current mode's root builder, the ticked treatment types, the selected entity,
     * both dates and moSet, which holds the parameter MOs edited in the check panels.
     */
    String createSequence() throws Exception {
        return LaunchCompositeUtils.createSequence(this.rootTreatmentMoBuilder, this.selectedTreatments, this.selectedEntity,
                this.datePanel.getFromDate(), this.datePanel.getToDate(), this.moSet);
    }

    SelectedEntity getSelectedEntity() {
        return selectedEntity;
    }


    // ----------------------- Layout initialization ----------------------------------------------------------------------------------------------------

    /**
     * Creation of main panel initialization
     * entity choice
     */
    private JPanel createSelectionPanel() {

        // Order of the modes offered in the selection combo. FIRM comes first, which the
        // constructor's final call relies on.
        EntitySelectionMode[] entitySelectionComboModel = {EntitySelectionMode.FIRM, EntitySelectionMode.COMPOSITE_LOT,
                EntitySelectionMode.COMPOSITE, EntitySelectionMode.PORTFOLIO_LOT, EntitySelectionMode.PORTFOLIO};
        // The portfolio filter keeps portfolios whose type is not GIPS_COMPOSITE and whose id is
        // strictly greater than ALL_PORTFOLIOS_ID. Both portfolio stringifiers wrap the standard
        // code and name stringifiers so that the all-portfolios id is shown by name.
        EntitiesChoicePanelBuilder entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder
                .init(entitySelectionComboModel, this.editorFactory, this.selectionHandler, this.moAccess, this, this.moSet)
                .withPortfolioFilter(new AndFilter(new MoFieldExcludedFilter(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
                        new GreaterThanFilter(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID)))
                .withPortfolioCodeStringifier(new PortfolioStringifier(descriptionHandler.getStringifier(PortfolioType.CODE)))
                .withPortfolioNameStringifier(new PortfolioStringifier(descriptionHandler.getStringifier(PortfolioType.NAME)))
                .withPortfolioCodeNameComparableProvider()
                .withCompositeCodeNameComparableProvider();
        EntitySelectionModeRetriever entitySelectionModeRetriever = entitiesChoicePanelBuilder.getEntitySelectionModeRetriever();
        // Called once now so that a builder and entity exist for the initial mode. The listener
        // repeats it on every mode change, then resets the checkbox states and narrows the return
        // settings for the new mode.
        initSelectedEntity(entitySelectionModeRetriever);
        entitiesChoicePanelBuilder.addListenerOnEntitySelection(entitySelectionMode -> {
            initSelectedEntity(entitySelectionModeRetriever);
            updateCheckBoxesAppearance(entitySelectionMode);
            updateReturnSettingList();
        });

        // Runs when a firm, composite or composite lot is selected. It narrows the return settings
        // to the new choice, then force-selects every MO of each ticked treatment type again, the
        // same step the checkbox listener performs when a box is ticked.
        MoSelectionListener moSelectionListener = new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                updateReturnSettingList();
                refreshSelectedTreatmentsPanels();
            }

            private void refreshSelectedTreatmentsPanels() {
                List<ManagedObject> mos = new MoList();
                for (ObjectType objectType : selectedTreatments) {
                    mos.addAll(moSet.getAll(objectType));
                }
                mos.forEach(selectionHandler::forceSelect);
            }
        };
        // Portfolio and portfolio lot selections register no listener here; in those modes the
        // return settings change only through the mode-change listener.
        this.selectionHandler.addListener(GipsFirmType.INSTANCE, moSelectionListener);
        this.selectionHandler.addListener(GipsCompositeType.INSTANCE, moSelectionListener);
        this.selectionHandler.addListener(CompositeLotType.INSTANCE, moSelectionListener);
        EntitiesChoicePanel entitiesChoicePanel = entitiesChoicePanelBuilder.getPanel();
        this.entityChoiceSelectionManager = entitiesChoicePanel.getEntityChoiceSelectionManager();

        return entitiesChoicePanel;
    }

    /**
     * Independent checks of the current mode; at most one matches. For any other mode,
     * rootTreatmentMoBuilder and selectedEntity keep their previous values. Each branch passes the
     * resource key that checkDataReady shows when no entity is chosen.
     */
    private void initSelectedEntity(EntitySelectionModeRetriever entitySelectionModeRetriever) {
        if (entitySelectionModeRetriever.getCurrentSelectionMode() == EntitySelectionMode.FIRM) {
            // In firm mode the root treatment is a firm check MO built from the selected firm id
            // and the two dates.
            this.rootTreatmentMoBuilder = (selectedEntity, fromDate, toDate) -> FirmCheckTreatmentType.createTreatmentMo(
                    selectedEntity.getEntityId(),
                    fromDate, toDate);
            this.selectedEntity = SelectedEntityFactory.createSelectedEntity(entitySelectionModeRetriever, this.selectionHandler, "msg.firm.empty");
        }

        if (entitySelectionModeRetriever.getCurrentSelectionMode() == EntitySelectionMode.COMPOSITE) {
            this.rootTreatmentMoBuilder = LaunchCompositeUtils.createCompositeOrLotTreatmentBuilder();
            this.selectedEntity = SelectedEntityFactory.createSelectedEntity(entitySelectionModeRetriever, this.selectionHandler, "msg.gips.composite.empty");
        }

        if (entitySelectionModeRetriever.getCurrentSelectionMode() == EntitySelectionMode.COMPOSITE_LOT) {
            this.rootTreatmentMoBuilder = LaunchCompositeUtils.createCompositeOrLotTreatmentBuilder();
            this.selectedEntity = SelectedEntityFactory.createSelectedEntity(entitySelectionModeRetriever, this.selectionHandler,
                    "msg.gips.compositeGroup.empty");
        }

        if (entitySelectionModeRetriever.getCurrentSelectionMode() == EntitySelectionMode.PORTFOLIO) {
            // The boolean argument tells lot mode from single-portfolio mode: false here, true in
            // the PORTFOLIO_LOT branch.
            this.rootTreatmentMoBuilder = LaunchCompositeUtils.createPortfolioOrLotTreatmentBuilder(false);
            this.selectedEntity = SelectedEntityFactory.createSelectedEntity(entitySelectionModeRetriever, this.selectionHandler, "Message.UnselectedPtf");
        }

        if (entitySelectionModeRetriever.getCurrentSelectionMode() == EntitySelectionMode.PORTFOLIO_LOT) {
            this.rootTreatmentMoBuilder = LaunchCompositeUtils.createPortfolioOrLotTreatmentBuilder(true);
            this.selectedEntity = SelectedEntityFactory.createSelectedEntity(entitySelectionModeRetriever, this.selectionHandler,
                    "msg.gips.portfolioGroup.empty");
        }
    }

    /**
     * Set all titles check boxes / checkboxes enabled and not selected/ ...
     * depending on type of select entity : only composites check or portfolio check(s)
     * @param entitySelectionMode mode describing the type of current selection
     */
    private void updateCheckBoxesAppearance(EntitySelectionMode entitySelectionMode) {
        // Composite and composite-lot modes share one flag, and so do portfolio and portfolio-lot
        // modes, so each treatment is judged on three kinds of entity only.
        boolean firmSelectionMode = entitySelectionMode == EntitySelectionMode.FIRM;
        boolean compositeSelectionMode = entitySelectionMode == EntitySelectionMode.COMPOSITE_LOT
                || entitySelectionMode == EntitySelectionMode.COMPOSITE;
        boolean portfolioSelectionMode = entitySelectionMode == EntitySelectionMode.PORTFOLIO_LOT
                || entitySelectionMode == EntitySelectionMode.PORTFOLIO;

        //parse all checkbox and clear what is necessary
        for (Map.Entry<JCheckBox, ObjectType> entry : checkBoxByTreatment.entrySet()) {
            JCheckBox checkBox = entry.getKey();
            ObjectType objectType = entry.getValue();
            //test appearance constraints
            boolean launchableOnFirm = TreatmentsUtils.launchableOnFirm(objectType);
            boolean launchableOnComposite = TreatmentsUtils.launchableOnComposite(objectType);
            boolean launchableOnPortfolio = TreatmentsUtils.launchableOnPortfolio(objectType);
            // A checkbox stays enabled if its treatment can run on the current kind of entity. For
            // example, in PORTFOLIO mode a treatment that runs only on composites fails all three
            // terms, so it is unticked and disabled. Unticking fires its change listener, which
            // removes the treatment from selectedTreatments.
            if ((firmSelectionMode && launchableOnFirm) || (compositeSelectionMode && launchableOnComposite) || (portfolioSelectionMode
                    && launchableOnPortfolio)) {
                checkBox.setEnabled(true);
            } else {
                checkBox.setSelected(false);
                checkBox.setEnabled(false);
            }
        }

        // Must run after the loop, because each title's enabled state is derived from the enabled
        // states just set on its children.
        updateTitleCheckBoxesAppearance();

        //refresh results
        repaint();
    }

    /**
     * Every child checkbox and every title is unticked, enabled or not, so any mode change clears
     * all treatment selections. A title stays enabled only if at least one of its children is
     * enabled; for example, a category whose six checks are all disabled gets a disabled title.
     */
    private void updateTitleCheckBoxesAppearance() {
        //parse all titleCheckBox and clear what is necessary
        for (Map.Entry<JCheckBox, List<JCheckBox>> entry : titleCheckBoxes.entrySet()) {
            JCheckBox titleCheckBox = entry.getKey();
            boolean atLeastOneCheckEnabled = false;
            for (JCheckBox checkBox : entry.getValue()) {
                checkBox.setSelected(false);
                if (checkBox.isEnabled()) {
                    atLeastOneCheckEnabled = true;
                }
            }
            titleCheckBox.setSelected(false);
            titleCheckBox.setEnabled(atLeastOneCheckEnabled);
        }
    }

    /**
     * Create all category.
     */
    private void createAllCheckBoxes() {
        //Composite checks
        missingDataPanel = createCheckPanel(MISSING_DATA_CHECKS, "check.gips.composite.missing.data");
        // Each call also registers its checkboxes in checkBoxByTreatment and titleCheckBoxes; the
        // three panels are the targets later used by setEnabled.
        administrationPanel = createCheckPanel(ADMINISTRATION_CHECKS, "check.gips.composite.administration");
        returnConsistencyPanel = createCheckPanel(RETURNS_CONSISTENCY_CHECKS, "check.gips.composite.returns.consistency");

    }

    /**
     * Each check gets one grid row, plus a parameter row when it has additional parameters. The
     * category's select-all checkbox is drawn inside the panel border through
     * ComponentTitledBorder, and the panel is named after the resource key it was given.
     */
    private JPanel createCheckPanel(List<ObjectType> checks, String title) {
        GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();
        List<JCheckBox> checkBoxes = new ArrayList<>();
        for (ObjectType check : checks) {
            addCheckBox(check, panelBuilder, checkBoxes);
        }
        JCheckBox selectAllCheckBox = createTitleCheckBox(checkBoxes, title);
        titleCheckBoxes.put(selectAllCheckBox, checkBoxes);

        JPanel panel = GUIGridPanelBuilder.init().add(panelBuilder.getFilledPanel(), new Insets(2, 5, 4, 0)).getPanel();
        panel.setBorder(new ComponentTitledBorder(selectAllCheckBox, panel, BorderFactory.createTitledBorder("")));
        panel.setName(title);
        return panel;
    }

    /**
     * Add checkbox in builder/list according to the same rules checkbox are created..
     * @param objectType         treatment FunctionType
     * @param panelBuilder       builder
     * @param checkBoxes         list of checkbox associated to this builder
     */
    private void addCheckBox(ObjectType objectType, GUIGridPanelBuilder panelBuilder, List<JCheckBox> checkBoxes) {
        // The checkbox is added first, then any parameter row, then a new row, so the parameters
        // sit directly under their own check.
        JCheckBox jCheckBox = createCheckBox(objectType, editorFactory);
        checkBoxes.add(jCheckBox);
        panelBuilder.add(jCheckBox);
        Field[] params = TreatmentsUtils.getAdditionalParams(objectType);
        addParamIfNeeded(editorFactory, panelBuilder, objectType, params);
        panelBuilder.newRow();
    }

    /**
     * Creation of a JCheckBox for this function.
     * @param objectType         permitted function
     * @param editorFactory      component factory
     * @return JCheckBox
     */
    private JCheckBox createCheckBox(ObjectType objectType, JMoEditorFactory editorFactory) {
        // The label is the stringified treatment definition of the treatment's functor. The
        // checkbox name is the treatment type's name, and the box is registered before its
        // listener is attached.
        TreatmentFunctor functor = TreatmentsUtils.getFunctor(objectType);
        TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();
        MoStringifier stringifier = this.descriptionHandler.getStringifier(TreatmentDefinitionType.INSTANCE);
        JCheckBox jCheckBox = editorFactory.getJCheckBox(stringifier.toString(treatmentDef, moSet));
        jCheckBox.setName(objectType.getName());
        checkBoxByTreatment.put(jCheckBox, objectType);

        createListenerForCheckBox(objectType, jCheckBox);
        return jCheckBox;
    }

    /**
     * Create listener for mo checkbox.
     * @param objectType         checkbox's value
     * @param jCheckBox checkbox
     */
    private void createListenerForCheckBox(ObjectType objectType, JCheckBox jCheckBox) {
        // A ChangeListener on a button runs on every model change, such as rollover or press, and
        // not only on a change of selection. Both branches can therefore run many times: adding to
        // or removing from the set is repeatable, and forceSelect is repeated on the same MOs.
        jCheckBox.addChangeListener(e -> {
            if (jCheckBox.isSelected()) {
                selectedTreatments.add(objectType);
                // For a treatment with parameters, moSet holds the single MO created in
                // addParamIfNeeded, so selecting it makes its parameter labels enabled through the
                // listener registered there.
                List<ManagedObject> mos = moSet.getAll(objectType);
                mos.forEach(selectionHandler::forceSelect);
            } else {
                selectedTreatments.remove(objectType);
                selectionHandler.clearSelection(objectType);
            }
        });
    }

    /**
     * Add parameters to checkbox, if necessary.
     * @param editorFactory      factor of component
     * @param guiGridPanelBuilder builder
     * @param objectType         permitted function
     * @param params             parameters to create
     */
    private void addParamIfNeeded(JMoEditorFactory editorFactory, GUIGridPanelBuilder guiGridPanelBuilder, ObjectType objectType,
            Field[] params) {
        //Test if there are additional parameters.
        if (params.length != 0) {
            // Boolean parameters get only an editor. Every other parameter gets a label and an
            // editor whose nullability follows the field.
            GUIGridPanelBuilder paramPanelBuilder = GUIGridPanelBuilder.init(0);
            for (Field param : params) {
                if (param instanceof BooleanField) {
                    paramPanelBuilder.add(editorFactory.getEditor(param));
                } else {
                    JLabel jLabel = editorFactory.getLabel(param);
                    JComponent component = editorFactory.getEditor(param, param.isNullAllowed());
                    paramPanelBuilder.add(jLabel).add(component);
                    // Labels start disabled and are enabled only while a non-null MO of this
                    // treatment type is selected, which happens when its checkbox is ticked.
                    this.selectionHandler.addListener(objectType, new MoSingleSelectionListener() {
                        @Override
                        public void moSelected(ManagedObject mo) {
                            jLabel.setEnabled(mo != null);
                        }
                    });
                    jLabel.setEnabled(false);

                    //Add a composite settings window shortcut if the object type is a returns consistency check
                    if (RETURNS_CONSISTENCY_CHECKS.contains(objectType)) {
                        JButton compositeReturnSettingButton = addReturnSettingShortcut(objectType, (JMoComboBox) component);
                        paramPanelBuilder.add(compositeReturnSettingButton);
                    }
                }
            }
            JPanel paramPanel = paramPanelBuilder.getFilledPanel();
            guiGridPanelBuilder.add(paramPanel, new Insets(0, 20, 0, 0)).newRow();
            // One MO per treatment type is built with each parameter's default value. reset makes
            // it the only MO of that type in moSet, so later getAll(objectType) calls return
            // exactly this MO for selection and sequence building.
            ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType);
            for (Field param : params) {
                builder.set(param, param.getDefaultValue());
            }
            ManagedObject mo = builder.getMo();
            moSet.reset(new ObjectType[] {objectType}, Collections.singletonList(mo));
        }
    }

    private void updateReturnSettingList() {
        // When the entity id is non-null, the type id is compared with equals, so it is expected
        // to be non-null as well.
        Integer entityTypeId = getSelectedEntity().getEntityTypeId();
        Integer entityId = getSelectedEntity().getEntityId();

        // The set is rebuilt from scratch. In portfolio modes, or when no entity is selected, no
        // branch adds anything and it stays empty.
        compositesIds.clear();
        if (entityId != null) {
            // Example: firm 5 gathers the ids of composites whose FIRM_ID is 5. ALL_FIRMS and
            // ALL_COMPOSITES both take every composite in moSet, the ALL_COMPOSITES placeholder
            // included. A composite lot takes the COMPOSITE_ID of its CompositeLotCompo rows.
            if (entityTypeId.equals(TEntityTypeType.FIRM)) {
                if (entityId.equals(GipsFirmType.ALL_FIRMS)) {
                    compositesIds.addAll(moSet.getAll(GipsCompositeType.INSTANCE).getUniqueValues(GipsCompositeType.ID));
                } else {
                    compositesIds.addAll(moSet.getAll(GipsCompositeType.INSTANCE, new MoFieldFilter(GipsCompositeType.FIRM_ID, entityId))
                            .getUniqueValues(GipsCompositeType.ID));
                }
            } else if (entityTypeId.equals(TEntityTypeType.COMPOSITE)) {
                if (entityId.equals(GipsCompositeType.ALL_COMPOSITES)) {
                    compositesIds.addAll(moSet.getAll(GipsCompositeType.INSTANCE).getUniqueValues(GipsCompositeType.ID));
                } else {
                    compositesIds.add(entityId);
                }
            } else if (entityTypeId.equals(TEntityTypeType.COMPOSITE_GROUP)) {
                compositesIds.addAll(
                        moSet.getAll(CompositeLotCompoType.INSTANCE, new MoFieldFilter(CompositeLotCompoType.COMPOSITE_LOT_ID, entityId))
                                .getUniqueValues(CompositeLotCompoType.COMPOSITE_ID));
            }
        }

        // Association rows whose composite is in the set give the setting ids. Those ids filter
        // the list kept at load time, and reset makes the result the only return settings that the
        // combos backed by moSet can show.
        Set<Integer> settings = moSet.getAll(CompositeReturnSettingAssocType.INSTANCE,
                        new InMoFilter(CompositeReturnSettingAssocType.COMPOSITE_ID, compositesIds))
                .getUniqueValues(CompositeReturnSettingAssocType.SETTING_ID);

        MoList filteredCompositeReturnSettingMos = this.allCompositeReturnSettings
                .filter(new InMoFilter(CompositeReturnSettingType.ID, settings));
        moSet.reset(CompositeReturnSettingType.INSTANCE, filteredCompositeReturnSettingMos);
    }

    private JButton addReturnSettingShortcut(ObjectType objectType, JMoComboBox component) {
        JButton compositeReturnSettingButton = createReturnSettingsButton(objectType);
        // The button follows the combo: enabled when an item is selected, disabled when it is
        // deselected. Events with a null item are ignored.
        component.addItemListener(e -> {
            if (e.getItem() != null) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    compositeReturnSettingButton.setEnabled(true);
                }
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    compositeReturnSettingButton.setEnabled(false);
                }
            }
        });

        // Registering the combo under its treatment type lets areReturnSettingComboBoxesSelected
        // and the button's action find it later.
        returnConsistencyComboBoxes.put(objectType, component);
        return compositeReturnSettingButton;
    }

    /**
     * Create return setting shortcut a button allows you to display a specific composite return setting panel
     * @param objectType the object type
     * @return a composite return setting shortcut
     */
    private JButton createReturnSettingsButton(ObjectType objectType) {
        // The supplier reads the map when the action runs, not now. This works because the combo
        // is put into the map in addReturnSettingShortcut right after this button is created.
        CompositeReturnSettingsAction action = CompositeReturnSettingsAction.create(this.moAccess,
                () -> (ManagedObject) returnConsistencyComboBoxes.get(objectType).getSelectedItem());
        JButton viewCompositeReturnSettingBtn = new JButton(action);
        // The button starts disabled until the combo reports a selected item, and its action text
        // is hidden. Its name is derived from the treatment type's name.
        viewCompositeReturnSettingBtn.setEnabled(false);
        viewCompositeReturnSettingBtn.setName("returnSetting" + objectType.getName() + "Btn");
        JComponentUtils.resizeComponent(viewCompositeReturnSettingBtn, JComponentUtils.PREFERRED_BUTTON_SIZE);
        viewCompositeReturnSettingBtn.setHideActionText(true);
        return viewCompositeReturnSettingBtn;
    }

    private JCheckBox createTitleCheckBox(List<JCheckBox> checkBoxes, String title) {
        // The resource key becomes the text of the bold title.
        final JCheckBox selectAllCheckBox = new JCheckBox(ATRResource.getString(title));

        selectAllCheckBox.setFont(selectAllCheckBox.getFont().deriveFont(Font.BOLD));
        // Ticking the title ticks only the enabled children; unticking it unticks them all.
        // setSelected fires no ActionEvent, so these changes do not re-enter the child listeners
        // below, though the children's change listeners still update selectedTreatments.
        ActionListener allCheckBoxListener = e -> {
            //When select all is pushed => select all checkbox
            for (JCheckBox checkBox : checkBoxes) {
                checkBox.setSelected(selectAllCheckBox.isSelected() && checkBox.isEnabled());
            }
        };
        selectAllCheckBox.addActionListener(allCheckBoxListener);

        for (final JCheckBox checkbox : checkBoxes) {
            // The listener ignores disabled children. Ticking a child while the title is unticked
            // ticks the title if every enabled child is now ticked, with disabled children counted
            // as satisfied; for example, with four of six children enabled, ticking the fourth
            // enabled one ticks the title. Any other click unticks the title.
            ActionListener categoryCheckCoherencyListener = e -> {
                // When one checkbox is pushed
                if (checkbox.isEnabled()) {
                    if (checkbox.isSelected() && (!selectAllCheckBox.isSelected())) {
                        //Parse all checkbox to verify if all are selected
                        boolean allChecksAreSelected = true;
                        for (JCheckBox scanCheckBox : checkBoxes) {
                            allChecksAreSelected = allChecksAreSelected && (scanCheckBox.isSelected() || (!scanCheckBox.isEnabled()));
                        }
                        // set select all appearance according to checkboxes
                        selectAllCheckBox.setSelected(allChecksAreSelected);
                    } else {
                        if (selectAllCheckBox.isSelected()) {
                            selectAllCheckBox.setSelected(false);
                        }
                    }
                }
                repaint();
            };
            checkbox.addActionListener(categoryCheckCoherencyListener);
        }

        return selectAllCheckBox;
    }


    //-------------------------------------------- Controlers --------------------------------------------------------------------------------------

    /**
     * Checking if dates are valid.
     * @return boolean false if not
     */
    private boolean checkDates() {
        // The date validation is delegated to DateChecker, with this panel passed as the parent
        // component.
        return DateChecker.checkFromToDates(datePanel.getFromDateCombo(), datePanel.getToDateCombo(), this);
    }

    /**
     * Check if the sequence can be launch.
     * @return boolean false if not
     */
    private boolean checkDataReady() {
        // check for entity selection
        Integer selectedEntityId = this.selectedEntity.getEntityId();
        // Checks run in order and stop at the first failure: entity, dates, at least one
        // treatment, then the return setting combos. A missing entity shows a message only if the
        // mode supplied a message key.
        if (selectedEntityId == null) {
            String errorMessageKey = this.selectedEntity.getErrorMessageKey();
            if (errorMessageKey != null) {
                JOptionPane.showMessageDialog(this, ATRResource.getString(errorMessageKey));
            }
            return false;
        }

        if (!checkDates()) {
            return false;
        }

        if (selectedTreatments.isEmpty()) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("message.empty.function"));
            return false;
        }

        if (!areReturnSettingComboBoxesSelected()) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("msg.composite.return.setting.empty"));
            return false;
        }
        return true;
    }

    private boolean areReturnSettingComboBoxesSelected() {
        // Each ticked return-consistency check needs a selected item in its registered combo. A
        // ticked check of this kind without a registered combo would make get return null, so
        // every such check is expected to have a non-boolean parameter.
        List<ObjectType> returnConsistencyControlsSelected = CollectionUtils.intersection(selectedTreatments, RETURNS_CONSISTENCY_CHECKS);
        if (!returnConsistencyControlsSelected.isEmpty()) {
            for (ObjectType returnConsistencyControlType : returnConsistencyControlsSelected) {
                JMoComboBox jMoComboBox = returnConsistencyComboBoxes.get(returnConsistencyControlType);
                ManagedObject selectedReturnSettingMo = (ManagedObject) jMoComboBox.getSelectedItem();
                if (selectedReturnSettingMo == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Disable all components when the user lacks the GIPS check right.
     */
    private void setEnabled() {
        // This step only ever disables components. With the right, the enabled states come from
        // layout creation and from updateCheckBoxesAppearance.
        if (!this.isGipsRight) {
            JComponentUtils.enableAllComponents(false, datePanel);
            JComponentUtils.enableAllComponents(false, selectionPanel);
            JComponentUtils.enableAllComponents(false, missingDataPanel);
            JComponentUtils.enableAllComponents(false, administrationPanel);
            JComponentUtils.enableAllComponents(false, returnConsistencyPanel);
        }
    }

    /**
     * Shows the "all portfolios" name for the all-portfolios id.
     */
    private static class PortfolioStringifier implements MoStringifier {

        /**
         * Base stringifier used for every portfolio other than the all-portfolios id.
         */
        private final MoStringifier stringifier;

        /**
         * Constructor.
         * @param stringifier base mo stringifier
         */
        PortfolioStringifier(MoStringifier stringifier) {
            this.stringifier = stringifier;
        }

        /**
         * A null MO gives an empty string. An MO whose ID equals ALL_PORTFOLIOS_ID gets the
         * localized all-portfolios name for the moSet's locale. Every other MO is passed to the
         * wrapped stringifier.
         */
        @Override
        public String toString(ManagedObject portfolioMo, ReadOnlyMoSet moSet) {
            if (portfolioMo == null) {
                return "";
            }
            if (PortfolioType.ALL_PORTFOLIOS_ID.equals(portfolioMo.get(PortfolioType.ID))) {
                return ModelStringifier.getAllPortfoliosName(moSet.getCurrentLocale());
            } else {
                return stringifier.toString(portfolioMo, moSet);
            }
        }
    }

}
