/*
 * Shows stored risk results for one portfolio, one configuration and one end date as a tree table
 * of classification groups and instruments. The constructor fills the shared moSet with reference
 * data, builds the selection form, then wires the selection listeners. Choosing a portfolio
 * reloads that portfolio's calculation option values and re-filters the configuration combo. The
 * View button (or initialiseSelection) checks the selection, asks a max-date operation for a
 * result date, replaces the result-related types in moSet, then rebuilds the results panel from
 * the root result row.
 */
package com.brabetor.client.risk.ampere.restitution;

import static com.brabetor.client.dialogs.MessageDialog.showMessageWarningDialog;
import static com.brabetor.client.utils.params.ExternalCodesRequest.getFavoriteExternalCodesParamQuery;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.util.DateUtils.minDate;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.classif.OpenClassificationGroupFrameAction;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.risk.ampere.launcher.RiskAmpereCalculationOptionInfoDialog;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.classification.UnassignedGroupItemRenderer;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.tech.operations.maxdates.MaxDateResultOperationContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.AttrskAmpereType;
import com.brabetor.metamodel.segmentation.ClassificationSorter;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.risk.ampere.RiskAmpereTableType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Read-only view: isModified and commit always return false, so the panel never has pending edits
 * to save.
 */
public class RiskAmpereRestitutionSimplePanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final TechWrapper techWrapper;
    private final boolean isRightReadOnly;

    private final MoSelectionHandler selectionHandler;
    /**
     * Single store shared by every combo, filter, dialog and the tree. loadData fills it once, the
     * portfolio listener resets only the calculation option value type, and each view resets only
     * the result-related types, so the reference data stays in place.
     */
    private MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;

    // View criteria
    private GUIDateComboBox endDateCombo;
    /**
     * Options come from TPortfConfig rows in moSet, narrowed by the configFilter built in
     * createFilterPanel. They are refreshed whenever the selected portfolio changes.
     */
    private JMoFilterableCombo configCombo;

    // Results
    private Integer modelId;
    /**
     * Created at the end of registerListeners and handed to the tree builder on each refresh. It
     * lets the tree report model changes back to this panel.
     */
    private RiskAmpereResultTableModelChangesListener riskAmpereResultTableModelChangesListener;

    private JPanel resultsPanel;
    /**
     * Every result query, the root-row search and the result selection listener key on this type.
     */
    private final ObjectType resultType = AttrskAmpereType.INSTANCE;
    /**
     * Supplies the field accessors (instrument, group, segment, portfolio, configuration,
     * calculation date) used to read result rows. It is taken from the result type's additional
     * data.
     */
    private final AttrResult attrResult;

    /**
     * Replaced on every successful refresh. The model-change listener reads it before and after a
     * rebuild, so it must point at the tree that is on screen.
     */
    private JTreeTableScrollPane resultTreeTable;
    private OpenInstrumentAction openInstrumentAction;
    private OpenClassificationGroupFrameAction viewSectorAction;

    private JMoFilterableCombo portfolioCombo;
    private RiskAmpereRestitutionComponentBuilder riskAmpereRestitutionComponentBuilder;

    /**
     * Builds the panel in a fixed order. loadData must run before createLayout because the
     * component builder and the editor factory both take moSet. registerListeners runs last and
     * creates the model-change listener that refreshes later need.
     */
    public RiskAmpereRestitutionSimplePanel(MoAccess moAccess, TechWrapper techWrapper, boolean isRightReadOnly) {
        super();
        this.moAccess = moAccess;
        moAccess.useFiltering(PortfolioType.INSTANCE);
        this.techWrapper = techWrapper;
        this.isRightReadOnly = isRightReadOnly;

        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        this.attrResult = resultType.getAdditionalData(AttrResult.ID);

        // Initial table model; a later model change overwrites it.
        modelId = techWrapper.getDefaultTableModelInstance(RiskAmpereTableType.INSTANCE);

        loadData();
        createLayout();
        registerListeners();
    }

    /** Création de l'arbre de résultats. */
    private static HierarchyManager createHierarchyManager(ObjectType resultType, ManagedObject rootMo, MoSet moSet,
            LinkField instrumentField, LinkField userDefinedGroupField) {

        // Two parent/child declarations shape the tree. The first links group rows to group rows
        // through the UdHierarchy ancestor and group ids. The second hangs instrument rows under
        // group rows through the user-defined group field. The GroupOnly and InstrumentOnly
        // filters decide which result rows count as groups and which as instruments. The given
        // root row is used as the tree root.
        return HierarchyManagerBuilder.init(moSet)
                .declare(userDefinedGroupField, userDefinedGroupField, UdHierarchyType.ANCESTOR_ID,
                        UdHierarchyType.GROUP_ID, new GroupOnlyFilter(instrumentField), new GroupOnlyFilter(instrumentField))
                .declare(userDefinedGroupField, userDefinedGroupField, new GroupOnlyFilter(instrumentField), new InstrumentOnlyFilter(instrumentField))
                .registerSorter(resultType,
                        new ClassificationSorter(userDefinedGroupField, instrumentField, moSet))
                // Le mo root est déjà connu
                .get(rootMo);
    }

    /** Initialisation de la sélection des données à afficher. */
    public void initialiseSelection(Integer portfId, Integer configId, Date calculDate) {
        // The portfolio is set before the configuration because the configuration filter accepts
        // an entry only for the currently selected portfolio.
        portfolioCombo.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId)));
        configCombo.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId)));
        endDateCombo.setDate(calculDate);
        // Goes through the same checks as the View button, so a missing portfolio or configuration
        // shows a warning instead of loading.
        viewResults();
    }

    @Override
    protected void loadData() {
        // Reference types come from the cache. Portfolios are limited to the attrib-without-GIPS
        // constraint and only name, code, id and approval-to date are selected; the approval date
        // is later used to cap the result search date. The portfolio-benchmark link rows feed the
        // configuration filter and the option info button.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TechUserType.INSTANCE,
                        TExternalCodeTypeType.INSTANCE, TExternalCodeTypeLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint())
                                .select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.ID).select(PortfolioType.APPROVAL_TO_DATE),
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE)
                                .selectAll(),
                        getFavoriteExternalCodesParamQuery(moAccess)))
                .getMoSet();

    }

    protected void createLayout() {
        setLayout(new GridBagLayout());
        riskAmpereRestitutionComponentBuilder = RiskAmpereRestitutionComponentBuilder.initialize(moSet, selectionHandler, descriptionHandler,
                isRightReadOnly);
        resultsPanel = new JPanel(new BorderLayout());
        resultsPanel.setName("resultsPanel");

        // The filter row has a vertical weight of 0 and the results row a weight of 1, so the
        // results take all extra height.
        add(createFilterPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        add(resultsPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
    }

    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return false;
    }

    /**
     * Used by the model-change listener, which has no listener to pass in.
     */
    private void refreshResultsView() {
        refreshResultsView(riskAmpereResultTableModelChangesListener);
    }

    private void refreshResultsView(RiskAmpereResultTableModelChangesListener riskAmpereResultTableModelChangesListener) {
        // Clearing first ensures an earlier tree never stays visible next to a new one or next to
        // a no-result border.
        resultsPanel.removeAll();
        ManagedObject rootResultMo = getRootResultMo();
        // A null root means the last load put no result rows in moSet, for example when no
        // calculation date was found. Only a titled border with the date is shown.
        if (rootResultMo == null) {
            // Si pas de résultat, on met un titled border, avec juste la date
            resultsPanel.setBorder(riskAmpereRestitutionComponentBuilder.createNoResultTitledBorder(endDateCombo.getDate()));
            revalidate();
            return;
        }

        // Initialisation des actions
        openInstrumentAction = createOpenInstrumentAction();
        openInstrumentAction.setEnabled(false);
        viewSectorAction = createViewSectorAction();
        viewSectorAction.setEnabled(false);

        RiskAmpereTreeNodeStringifier riskAmpereTreeNodeStringifier = new RiskAmpereTreeNodeStringifier(descriptionHandler, attrResult.getInstrumentField(),
                attrResult.getUserDefinedGroupField());
        // The tree is built over the shared moSet and the shared selectionHandler, so row
        // selections reach the listeners from registerListeners. The changes listener lets the
        // tree report a new model back to this panel.
        resultTreeTable = TableModelBuilderFactory
                .initTree(RiskAmpereTableType.INSTANCE, techWrapper, modelId, moSet,
                        createHierarchyManager(resultType, rootResultMo, moSet, attrResult.getInstrumentField(), attrResult.getUserDefinedGroupField()),
                        selectionHandler, riskAmpereResultTableModelChangesListener, moAccess)
                .setNodeNameField(riskAmpereTreeNodeStringifier)
                .asFixedTree()
                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                .addMenuItem(openInstrumentAction)
                .addMenuItem(viewSectorAction)
                .setItemRenderer(new UnassignedGroupItemRenderer(moSet, attrResult))
                .getJMoTreeTable();
        // Widens the first column of the left table to 220 pixels so group and instrument names
        // are readable.
        TableUtils.resizeColumn(resultTreeTable.getLeftTable(), 0, 220);

        JToolBar toolBar = resultTreeTable.getDefaultTreeToolBar();
        toolBar.addSeparator();
        toolBar.add(openInstrumentAction);
        toolBar.add(viewSectorAction);

        JPanel treeTablePanel = new JPanel(new BorderLayout());
        treeTablePanel.add(toolBar, BorderLayout.NORTH);
        treeTablePanel.add(resultTreeTable, BorderLayout.CENTER);

        // The summary panel for the root row sits above the tree, and the border carries the date
        // and root details.
        resultsPanel.add(riskAmpereRestitutionComponentBuilder.getPanel(rootResultMo), BorderLayout.NORTH);

        resultsPanel.add(treeTablePanel, BorderLayout.CENTER);
        resultsPanel.setBorder(riskAmpereRestitutionComponentBuilder.createTitledBorder(endDateCombo.getDate(), rootResultMo));
        revalidate();
    }

    /**
     * Reads the segment and user-defined group ids from the last selected result row. Both return
     * null when no result row is selected.
     */
    private OpenClassificationGroupFrameAction createViewSectorAction() {
        return new OpenClassificationGroupFrameAction(moAccess, new OpenClassificationGroupFrameAction.GroupProvider() {
            public Integer getClassifId() {
                ManagedObject selectedMo = selectionHandler.getLastSelectedMo(resultType);
                if (selectedMo == null) {
                    return null;
                }
                return selectedMo.get(attrResult.getUdSegmentField());
            }

            public Integer getUdGroupId() {
                ManagedObject selectedMo = selectionHandler.getLastSelectedMo(resultType);
                if (selectedMo == null) {
                    return null;
                }
                return selectedMo.get(attrResult.getUserDefinedGroupField());
            }
        });
    }

    /**
     * Gives the action the instrument id of the last selected result row, or null when there is no
     * selection. Group rows carry no instrument, so they yield null too.
     */
    private OpenInstrumentAction createOpenInstrumentAction() {
        OpenInstrumentAction.InstrumentPropertiesProvider instrumentPropertiesProvider = () -> {
            ManagedObject selectedMo = selectionHandler.getLastSelectedMo(resultType);
            if (selectedMo == null) {
                return null;
            }
            return selectedMo.get(attrResult.getInstrumentField());
        };
        return new OpenInstrumentAction(moAccess, instrumentPropertiesProvider);
    }

    /**
     * The root row is the one whose segment id equals its own user-defined group id. For example,
     * a row with segment 7 and group 7 is the root, while a row with segment 7 and group 12 is
     * not. If several rows match, the first one is used. An empty result set gives null.
     */
    private ManagedObject getRootResultMo() {
        List<ManagedObject> rootResultMos = moSet.getAll(resultType, resultMo -> {
            if (resultMo == null) {
                return false;
            }
            return IntegerUtils.equals(resultMo.get(attrResult.getUdSegmentField()), resultMo.get(attrResult.getUserDefinedGroupField()));
        });
        if (rootResultMos.isEmpty()) {
            return null;
        }
        return rootResultMos.get(0);
    }

    private void registerListeners() {
        // Refreshing the configuration combo re-runs configFilter against the newly selected
        // portfolio.
        selectionHandler.addListener(PortfolioType.INSTANCE, (MoSingleSelectionListener) portfMo -> {
            configCombo.refresh();
            configCombo.resize();
            configCombo.updateUI();

            // Loads the option values of every calc setting linked to this portfolio, through a
            // join of option values on the link rows. It replaces only that type in moSet, and the
            // info dialog later reads them from there.
            if (portfMo != null) {
                // On charge les paramètres
                MoList settingMos = moAccess.startQuery(CalcOptionValueType.INSTANCE, and(equal(CalcOptionValueType.CALC_SETTING_ID,
                        ATTRLinkAttrPtfBenchType.CALC_SETTING_ID), equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfMo.get(PortfolioType.ID))))
                        .selectAll()
                        .execute();
                moSet.reset(new ObjectType[] {CalcOptionValueType.INSTANCE}, settingMos);
            }
        });

        // Open instrument is enabled only for instrument rows, meaning the instrument field is
        // non-null. View sector is enabled for any selected result row.
        selectionHandler.addListener(resultType, (MoSingleSelectionListener) resultMo -> {
            if (resultMo != null && resultMo.get(attrResult.getInstrumentField()) != null) {
                openInstrumentAction.setEnabled(true);
            } else {
                openInstrumentAction.setEnabled(false);
            }

            if (resultMo == null) {
                viewSectorAction.setEnabled(false);
            } else {
                viewSectorAction.setEnabled(true);
            }

        });

        riskAmpereResultTableModelChangesListener = new RiskAmpereResultTableModelChangesListener();
    }

    private JPanel createFilterPanel() {

        endDateCombo = new GUIDateComboBox();
        endDateCombo.setName("endDate");

        // Keeps a configuration only if its id is not -1, a portfolio is selected, and a link row
        // exists for that portfolio and configuration. For example, portfolio 5 linked to
        // configurations 2 and 3 offers exactly 2 and 3.
        MoFilter configFilter = configMo -> {
            if(configMo.get(TPortfConfigType.ID).equals(-1)) {
                return false;
            }

            ManagedObject selectedPtfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            if (selectedPtfMo == null) {
                return false;
            }

            List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                    new AndFilter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPtfMo.get(PortfolioType.ID)),
                            new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID))));
            return !(configMos.isEmpty());
        };

        // The portfolio panel and the configuration combo share this factory, so both use the
        // panel's moSet and selectionHandler.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
        portfolioCombo = portfolioPanel.getCombo();
        configCombo = editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(TPortfConfigType.EXT_NAME)
                        .withMoFilter(configFilter));

        // The grid has three rows: the portfolio, then the configuration with its info button,
        // then the end date with the right-aligned View button.
        JPanel selectionPanel = GUIGridPanelBuilder.init().add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE)))
                .add(portfolioPanel, 3, new Insets(5, 0, 5, 5)).newRow()
                .add(ATRResource.getString("configuration"), createViewCalcOptionInfoAndConfigCombo(), 2).newRow()
                .add(ATRResource.getString("endDate"), endDateCombo)
                .add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getPanel(), 4)
                .getFilledPanel();

        selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));
        // Fixes the portfolio combo at 300 by 24 pixels so long names do not reflow the form.
        portfolioCombo.setMinimumSize(new Dimension(300, 24));
        portfolioCombo.setPreferredSize(new Dimension(300, 24));

        return selectionPanel;
    }

    private JPanel createViewCalcOptionInfoAndConfigCombo() {
        // Runs with the chosen configuration row. It finds the link row for the selected portfolio
        // and this configuration, then collects the option values with that link's calc setting
        // id. These values were loaded by the portfolio listener. It returns without a dialog if
        // no portfolio is selected or no link exists.
        MoFunctor actionFunctor = given -> {
            ManagedObject tPortfConfigMo = given;
            ManagedObject selectedPtfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            if (selectedPtfMo == null) {
                return;
            }

            Integer portfId = selectedPtfMo.get(PortfolioType.ID);
            Integer tPortfConfigId = tPortfConfigMo.get(TPortfConfigType.ID);

            MoList configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                    new AndFilter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
                            new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, tPortfConfigId)));
            ManagedObject configMo = configMos.getFirstOrNull();

            if (configMo == null) {
                return;
            }

            List<ManagedObject> calcOptionValueMos = moSet
                    .find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID,
                            configMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID));

            RiskAmpereCalculationOptionInfoDialog optionInfoDialog = new RiskAmpereCalculationOptionInfoDialog(calcOptionValueMos,
                    selectionHandler,
                    moAccess);
            // The dialog is anchored on the window that contains this panel.
            optionInfoDialog.show(SwingUtilities.getRoot(RiskAmpereRestitutionSimplePanel.this));
        };

        JMoButton viewInfoBtn = new JMoButton("", IconsResource.getImageIcon("help.icon"),
                new ObjectType[] {TPortfConfigType.INSTANCE}, selectionHandler, actionFunctor, mo -> true);
        JComponentUtils.resizeButton(viewInfoBtn);
        // Starts disabled; the button is tied to TPortfConfig selection through selectionHandler.
        viewInfoBtn.setEnabled(false);
        viewInfoBtn.setName("viewInfoBtn");
        viewInfoBtn.setToolTipText(
                descriptionHandler.getName(CalcOptionType.INSTANCE)
                        + " " + ATRResource.getString("Restitution.Informations"));

        return GUIGridPanelBuilder.init().add(configCombo, new Insets(0, 0, 0, 0)).add(viewInfoBtn).insertGlue().getFilledPanel();
    }

    private JButton createViewButton() {
        JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        viewButton.addActionListener(e -> viewResults());
        return viewButton;
    }

    /**
     * A missing portfolio or configuration shows a warning and loads nothing.
     */
    private void viewResults() {
        ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (portfolioMo == null) {
            showMessageWarningDialog(RiskAmpereRestitutionSimplePanel.this,
                    ATRResource.getString("MessageDialog.Title.Message"),
                    ATRResource.getString("NoPortfolioSelected"));
            return;
        }

        ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);

        if (configMo == null) {
            showMessageWarningDialog(RiskAmpereRestitutionSimplePanel.this,
                    ATRResource.getString("MessageDialog.Title.Message"),
                    ATRResource.getString("NoConfigurationSelected"));
            return;
        }
        Integer configId = configMo.get(TPortfConfigType.ID);

        Date endDate = endDateCombo.getDate();
        // An empty end date defaults to now and is written back to the combo, so the titled border
        // shows the date actually used.
        if (endDate == null) {
            endDate = new Date();
            endDateCombo.setDate(endDate);
        }

        loadResults(portfolioMo, configId, endDate);

        // The refresh runs after loadResults because getRootResultMo reads the result rows that
        // loadResults just put into moSet.
        refreshResultsView(riskAmpereResultTableModelChangesListener);
    }

    private void loadResults(ManagedObject portfolioMo, Integer configId, Date endDate) {
        // All of these types are reset together. When getResultMos returns an empty list, the old
        // results, groups and instruments are cleared and the refresh shows the no-result border.
        moSet.reset(new ObjectType[] {resultType, UdGroupType.INSTANCE, UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE, BenchmarkType.INSTANCE,
                ATTRInstrRefType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE},
                getResultMos(portfolioMo, configId, endDate));
    }

    /**
     * First finds a calculation date, then loads the result rows for that date. Supporting rows
     * are loaded only if results exist: groups, group labels and hierarchy for the segment,
     * benchmark names, the instruments referenced by the results, and frequencies from the cache.
     */
    private List<ManagedObject> getResultMos(ManagedObject portfolioMo, Integer configId, Date endDate) {
        // Date des résultats
        Date resultsCalculDate = searchNearestCalculDate(endDate, portfolioMo, configId);
        if (resultsCalculDate == null) {
            return Collections.emptyList();
        }

        List<ManagedObject> resultMos = moAccess.startQuery(resultType, getResultConstraint(portfolioMo, configId, resultsCalculDate))
                .selectAll()
                .execute();

        if (resultMos.isEmpty()) {
            return Collections.emptyList();
        }

        // Groupes
        Integer udSegmentId = resultMos.get(0).get(attrResult.getUdSegmentField());

        // Résultats + groupes
        List<ManagedObject> mos = new ArrayList<>(resultMos);
        mos.addAll(moAccess.runQueries(
                moAccess.startQuery(UdGroupType.INSTANCE, equal(UdGroupType.UD_SEGMENT_ID, udSegmentId)).selectAll(),
                moAccess.startQuery(UdGroupLgType.INSTANCE, and(equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID), equal(UdGroupType.UD_SEGMENT_ID,
                        udSegmentId))).selectAll(),
                moAccess.startQuery(UdHierarchyType.INSTANCE, and(equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
                        equal(UdGroupType.UD_SEGMENT_ID, udSegmentId))).selectAll(),
                moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark()).select(BenchmarkType.BENCH_NAME),
                getQueryForInstruments(portfolioMo, configId, resultsCalculDate)));

        mos.addAll(moAccess.getFromCache(TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE));

        return mos;
    }

    /**
     * Shared by the result query and the instrument query, so the instruments loaded are exactly
     * those referenced by the selected result rows.
     */
    private Constraint getResultConstraint(ManagedObject portfolioMo, Integer configId, Date resultsCalculDate) {
        return and(equal(attrResult.getConfigurationField(), configId),
                equal(attrResult.getPortfolioField(), portfolioMo.get(PortfolioType.ID)),
                equal(attrResult.getCalculDateField(), resultsCalculDate));
    }

    private MoQuery getQueryForInstruments(ManagedObject portfolioMo, Integer configId, Date resultsCalculDate) {
        // Joins instruments to result rows where the instrument id equals the result's instrument
        // field, restricted by the same configuration, portfolio and date.
        return moAccess.startQuery(ATTRInstrRefType.INSTANCE, and(equal(ATTRInstrRefType.ID, attrResult.getInstrumentField()),
                getResultConstraint(portfolioMo, configId, resultsCalculDate)))
                .select(ATTRInstrRefType.NAME)
                .select(ATTRInstrRefType.CODE)
                .select(ATTRInstrRefType.EXTERNAL_CODE_1)
                .select(ATTRInstrRefType.EXTERNAL_CODE_2)
                .select(ATTRInstrRefType.EXTERNAL_CODE_3)
                .selectAll();
    }

    private Date searchNearestCalculDate(Date endDate, ManagedObject portfolioMo, Integer configId) {
        // The search date is minDate of the end date and the portfolio's approval-to date.
        // Failures are reported through a dialog attached to this panel.
        MaxDateResultOperationContext context = new MaxDateResultOperationContext(resultType,
                portfolioMo.get(PortfolioType.ID), null, configId,
                minDate(endDate, portfolioMo.get(PortfolioType.APPROVAL_TO_DATE)), new MoOperationErrorCallbackDialog(this));
        moAccess.runOperation(context);
        ManagedObject resultMo = context.getResultMo();

        // If the operation finds no stored result, null is returned, so no result query is run.
        Date nearestCalculDate = null;
        if (resultMo != null) {
            // The date used for the result query comes from the calculation date field of the row
            // the operation returns.
            nearestCalculDate = resultMo.get(attrResult.getCalculDateField());
        }
        return nearestCalculDate;
    }

    /**
     * A result row with no instrument is a group row.
     */
    private static class GroupOnlyFilter implements MoFilter {

        private final LinkField instrumentField;

        private GroupOnlyFilter(LinkField instrumentField) {
            super();
            this.instrumentField = instrumentField;
        }

        @Override
        public boolean accept(ManagedObject mo) {
            return mo.get(instrumentField) == null;
        }
    }

    /**
     * A result row with an instrument is an instrument row, that is, a leaf of the tree.
     */
    private static class InstrumentOnlyFilter implements MoFilter {

        private final LinkField instrumentField;

        private InstrumentOnlyFilter(LinkField instrumentField) {
            super();
            this.instrumentField = instrumentField;
        }

        @Override
        public boolean accept(ManagedObject mo) {
            return mo.get(instrumentField) != null;
        }
    }

    /**
     * Inner class, so it reads and writes the panel's modelId and resultTreeTable directly.
     */
    private class RiskAmpereResultTableModelChangesListener implements TableModelChangesListener {

        @Override
        public Integer getCurrentModelId() {
            return modelId;
        }

        /**
         * Saves the left table's state, rebuilds the view with the new model, then applies the
         * saved state to the rebuilt tree. refreshResultsView replaces resultTreeTable, so the
         * second read gets the new table. The finally block keeps updateUI running even if the
         * rebuild throws.
         */
        public void newModelSelected(ObjectType tableType, Integer newModelId) {
            try {
                modelId = newModelId;

                // Sauvegarde de l'état de la table
                JMoTreeTableState currentState = resultTreeTable.getLeftTable().getCurrentState();

                refreshResultsView();

                // Restauration de l'état
                currentState.applyOn(resultTreeTable.getLeftTable());
            } finally {
                updateUI();
            }
        }

    }

}
