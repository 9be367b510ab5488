/*
 * Swing panel where the user picks a portfolio, a configuration and an end date, then sees risk
 * results split into a volatility tab and a tracking-error tab. One MoSet, filled at construction,
 * is shared by the combos, the configuration filter, the option-info button and both result tree
 * panels. A single MoSelectionHandler carries the user's picks between them. Selecting a portfolio
 * refreshes the configuration combo and reloads that portfolio's calculation option values. The
 * View action finds the latest calculation for the selection, loads its result rows and
 * segmentation objects into the shared set, and then refreshes both tree panels from it.
 */
package com.brabetor.client.risk.ampere.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.types.SecuritiesContext.RiskTypeItem;
import com.brabetor.client.risk.ampere.launcher.RiskAmpereCalculationOptionInfoDialog;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.risk.operations.riskampere.riskampere.RiskAmpereResultsOperationContext;
import com.brabetor.interfaces.tech.operations.maxdates.MaxDateResultOperationContext;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrskAmpereType;
import com.brabetor.metamodel.results.RiskAmpereResultType;
import com.brabetor.metamodel.results.riskampere.TRiskAmpereEffectLgType;
import com.brabetor.metamodel.results.riskampere.TRiskAmpereEffectType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.risk.ampere.RiskAmpereTrackingErrorResultTableType;
import com.brabetor.tablemodel.restitution.risk.ampere.RiskAmpereVolatilityResultTableType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

/**
 * Read-only restitution panel: isModified and commit always return false, and only the listener
 * and loadResults change the shared set after construction.
 */
public class RiskAmpereRestitutionPanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    private final TechWrapper techWrapper;
    private final boolean isRightReadOnly;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Replaced only by loadData; after that, the combos, builders and tree panels keep their own
     * reference, so contents change through reset calls on this same instance.
     */
    private MoSet moSet;
    private GUIDateComboBox endDateCombo;
    private JMoFilterableCombo configCombo;
    private RiskAmpereResultsTreePanel volatilityTreePanel;
    private RiskAmpereResultsTreePanel trackingErrorTreePanel;
    private JMoFilterableCombo portfolioCombo;
    private JPanel resultsPanel;
    private JMoEditorFactory editorFactory;
    private RiskAmpereRestitutionComponentBuilder restitutionComponentBuilder;

    /**
     * The call order matters: loadData must fill moSet before createLayout hands it to the editor
     * factory and the tree panels. registerListeners comes last because its listener uses
     * configCombo, which createLayout creates.
     */
    public RiskAmpereRestitutionPanel(MoAccess moAccess, TechWrapper techWrapper, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        // Filtering for portfolios is switched on before loadData runs its portfolio query through
        // this same access object.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.techWrapper = techWrapper;
        this.isRightReadOnly = isRightReadOnly;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        loadData();
        createLayout();
        registerListeners();
    }

    /**
     * The portfolio is set before the configuration because the configuration filter only accepts
     * configurations linked to the last selected portfolio. Unlike the View button, results are
     * then shown without the busy cursor.
     */
    public void initialiseSelection(Integer portfId, Integer configId, Date calculDate) {
        endDateCombo.setDate(calculDate);
        portfolioCombo.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId)));
        configCombo.setSelectedItem(moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId)));
        viewResults();
    }

    /**
     * Calling this again after createLayout would give this field a new set while the components
     * built earlier still read the old one.
     */
    @Override
    protected void loadData() {
        moSet = createMoSet(moAccess);
    }

    /**
     * Builds the object set shared by the combos, the filters and both result trees. It holds
     * cached configurations and frequencies, the portfolios passing the attribution constraint
     * (name, code, id and approval end date only), all portfolio/configuration links, and the effect types with their
     * labels.
     */
    static MoSet createMoSet(final MoAccess moAccess) {
        return MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint())
                                .select(PortfolioType.NAME)
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.ID)
                                .select(PortfolioType.APPROVAL_TO_DATE),
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE).selectAll()))
                .addAll(TRiskAmpereEffectType.INSTANCE.getInitialMos())
                .addAll(TRiskAmpereEffectLgType.INSTANCE.getInitialMos())
                .getMoSet();
    }

    /**
     * The editor factory and the component builder must exist before createFilterPanel, which
     * builds its combos from the factory.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());

        // Create builders
        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        this.restitutionComponentBuilder = RiskAmpereRestitutionComponentBuilder.initialize(moSet, selectionHandler,
                descriptionHandler, isRightReadOnly);

        // Add filter panel
        add(createFilterPanel(), BorderLayout.NORTH);

        // Create results panels
        volatilityTreePanel = new RiskAmpereResultsTreePanel(
                RiskAmpereVolatilityResultTableType.INSTANCE, new EffectFilterMo(TRiskAmpereEffectType.getVolatilityEffectIds()),
                -1, moSet, techWrapper, moAccess);

        trackingErrorTreePanel = new RiskAmpereResultsTreePanel(
                RiskAmpereTrackingErrorResultTableType.INSTANCE, new EffectFilterMo(TRiskAmpereEffectType.getTrackingErrorEffectIds()),
                -2, moSet, techWrapper, moAccess);

        // Stays empty until viewResults fills it.
        resultsPanel = new JPanel(new BorderLayout());
        resultsPanel.setName("resultsPanel");
        add(resultsPanel, BorderLayout.CENTER);
    }

    /**
     * Nothing is ever pending, so callers never see unsaved changes.
     */
    public boolean isModified() {
        return false;
    }

    /**
     * No save is performed, so false is returned.
     */
    public boolean commit() {
        return false;
    }

    /**
     * Keeps the configuration combo and the calculation option values in step with the portfolio
     * selection.
     */
    private void registerListeners() {
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject portfMo) {
                // Refreshing makes the combo re-run configFilter, which reads the newly selected
                // portfolio from the selection handler.
                configCombo.refresh();
                configCombo.resize();
                configCombo.updateUI();

                // When the portfolio is cleared, the option values of the previous portfolio stay
                // in the set.
                if (portfMo != null) {
                    // Joins option values to link rows on calc setting id, filtered by portfolio.
                    // For example, a portfolio with id 12 gets the option values of every calc
                    // setting linked to it. Only CalcOptionValue objects in the set are replaced,
                    // so the option-info button can look them up later.
                    MoList settingMos = moAccess.startQuery(CalcOptionValueType.INSTANCE,
                            and(
                                    equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                                    equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfMo.<Integer>get(PortfolioType.ID)))
                    ).selectAll().execute();
                    moSet.reset(new ObjectType[]{CalcOptionValueType.INSTANCE}, settingMos);
                }
            }
        });
    }

    /**
     * Builds the selection grid: the portfolio row, the configuration combo with its info button,
     * and the end date with the View button.
     */
    private JPanel createFilterPanel() {
        endDateCombo = new GUIDateComboBox();
        endDateCombo.setName("endDate");

        // Only configurations linked to the selected portfolio are offered
        MoFilter configFilter = new MoFilter() {
            @Override
            public boolean accept(ManagedObject configMo) {
                // A configuration whose id is -1 is never offered.
                if (configMo.get(TPortfConfigType.ID).equals(-1)) {
                    return false;
                }

                ManagedObject selectedPtfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                // With no portfolio selected the combo offers nothing.
                if (selectedPtfMo == null) {
                    return false;
                }

                List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                        new AndFilter(
                                (new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPtfMo.get(PortfolioType.ID))),
                                (new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID)))));
                return !configMos.isEmpty();
            }
        };

        // Built on the shared editor factory and selection handler, so the selection listener and
        // the filters read the same selection.
        final PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(
                this.editorFactory).get(moAccess, this.selectionHandler);
        portfolioCombo = portfolioPanel.getCombo();

        configCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder
                .initWith(TPortfConfigType.EXT_NAME)
                .withMoFilter(configFilter)
        );

        JPanel selectionPanel = GUIGridPanelBuilder.init()
                .add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE)))
                .add(portfolioPanel, 3, new Insets(5, 0, 5, 5))
                .newRow()
                .add(ATRResource.getString("configuration"), createViewCalcOptionInfoAndConfigCombo(), 2)
                .newRow()
                .add(ATRResource.getString("endDate"), endDateCombo)
                .add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getPanel(), 4)
                .getFilledPanel();

        selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));

        // Fixes the portfolio combo at 300 by 24 pixels so the grid layout does not shrink it.
        portfolioCombo.setMinimumSize(new Dimension(300, 24));
        portfolioCombo.setPreferredSize(new Dimension(300, 24));

        return selectionPanel;
    }

    /**
     * Puts the configuration combo next to a help button that opens the calculation options of the
     * chosen portfolio and configuration pair.
     */
    private JPanel createViewCalcOptionInfoAndConfigCombo() {

        MoFunctor actionFunctor = new MoFunctor() {
            @Override
            public void accept(ManagedObject tPortfConfigMo) {
                // Returns silently when no portfolio is selected, so the dialog needs both
                // selections.
                ManagedObject selectedPtfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                if (selectedPtfMo == null) {
                    return;
                }

                Integer portfId = selectedPtfMo.get(PortfolioType.ID);
                Integer tPortfConfigId = tPortfConfigMo.get(TPortfConfigType.ID);

                MoList configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                        new AndFilter(
                                (new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId)),
                                (new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, tPortfConfigId))));

                // If several link rows match, only the first one's calc setting is used; with
                // none, no dialog opens.
                ManagedObject configMo = configMos.getFirstOrNull();
                if (configMo == null) {
                    return;
                }

                // Reads from the option values the portfolio listener loaded. A setting missing
                // there gives the dialog an empty or partial list.
                List<ManagedObject> calcOptionValueMos = moSet.find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID,
                        configMo.<Integer>get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID));

                RiskAmpereCalculationOptionInfoDialog optionInfoDialog = new RiskAmpereCalculationOptionInfoDialog(
                        calcOptionValueMos, selectionHandler, moAccess);

                // The dialog is placed relative to this panel's top-level window.
                optionInfoDialog.show(SwingUtilities.getRoot(RiskAmpereRestitutionPanel.this));
            }
        };

        // Bound to configuration objects through the shared selection handler, so the clicked
        // configuration reaches actionFunctor. The enable functor accepts every object.
        JMoButton viewInfoBtn = new JMoButton("", IconsResource.getImageIcon("help.icon"),
                new ObjectType[]{TPortfConfigType.INSTANCE},
                selectionHandler,
                actionFunctor,
                new JMoButton.Functor() {
                    @Override
                    public boolean shouldEnabled(ManagedObject mo) {
                        return true;
                    }
                });

        JComponentUtils.resizeButton(viewInfoBtn);

        // Starts disabled before any configuration is chosen.
        viewInfoBtn.setEnabled(false);
        viewInfoBtn.setName("viewInfoBtn");
        viewInfoBtn.setToolTipText(
                descriptionHandler.getName(CalcOptionType.INSTANCE) + " "
                        + ATRResource.getString("Restitution.Informations"));

        return GUIGridPanelBuilder.init()
                .add(configCombo, new Insets(0, 0, 0, 0))
                .add(viewInfoBtn)
                .insertGlue()
                .getFilledPanel();
    }

    /**
     * Runs viewResults under a busy cursor; the finally block turns the cursor back even when
     * viewResults throws.
     */
    private JButton createViewButton() {
        JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        viewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    GUIUtils.busyOn(RiskAmpereRestitutionPanel.this);
                    viewResults();
                } finally {
                    GUIUtils.busyOff(RiskAmpereRestitutionPanel.this);
                }
            }
        });
        return viewButton;
    }

    /**
     * Clears old results first, so every early return leaves an empty results panel with a titled
     * border.
     */
    private void viewResults() {
        resultsPanel.removeAll();
        resultsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("results")));

        ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (portfolioMo == null) {
            MessageDialog.showMessageWarningDialog(this,
                    ATRResource.getString("MessageDialog.Title.Message"), ATRResource.getString("NoPortfolioSelected"));
            return;
        }

        ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        if (configMo == null) {
            MessageDialog.showMessageWarningDialog(this,
                    ATRResource.getString("MessageDialog.Title.Message"), ATRResource.getString("NoConfigurationSelected"));
            return;
        }
        Integer configId = configMo.get(TPortfConfigType.ID);

        // A missing end date becomes the current time and is written back to the combo, so later
        // reads of the combo agree with endDate.
        Date endDate = endDateCombo.getDate();
        if (endDate == null) {
            endDate = new Date();
            endDateCombo.setDate(endDate);
        }

        // Also resets the result and segmentation objects in the shared set, which the tree panels
        // then read.
        ManagedObject attrskAmpereMo = loadResults(portfolioMo, configId, endDate);


        // No calculation was found, so only a no-result border is shown, built from the end date.
        if (attrskAmpereMo == null) {
            resultsPanel.setBorder(restitutionComponentBuilder.createNoResultTitledBorder(endDateCombo.getDate()));
            return;
        }

        // The same two tree panels are added to a new tabbed pane on each view; Swing moves a
        // component to its new parent, so the old pane is left without them.
        JTabbedPane tabbedPane = GuiTabbedPanelBuilder.initHorizontal()
                .add(ATRResource.getString("RiskAmpereRestitution.volatility"), volatilityTreePanel)
                .add(ATRResource.getString("RiskAmpereRestitution.trackingError"), trackingErrorTreePanel)
                .getPanel();
        tabbedPane.setName("tabbedPane");

        JPanel dateInfosPanel = restitutionComponentBuilder.getPanel(attrskAmpereMo);

        resultsPanel.setBorder(restitutionComponentBuilder.createTitledBorder(endDate, attrskAmpereMo));
        resultsPanel.add(dateInfosPanel, BorderLayout.NORTH);
        resultsPanel.add(tabbedPane, BorderLayout.CENTER);

        // The calculation's own date can differ from the requested end date; it, not endDate,
        // selects which rows the trees show.
        Date resultsCalculDate = attrskAmpereMo.get(AttrskAmpereType.CALCUL_DATE);
        RiskTypeItem riskTypeItem = getRiskTypeItem(attrskAmpereMo);


        // The flag is false when the calculation has no date, even though a calculation object was
        // found.
        volatilityTreePanel.refreshResultsView(
                hasResults(resultsCalculDate),
                getPortfolioId(portfolioMo),
                configId,
                resultsCalculDate,
                riskTypeItem,
                endDate);

        trackingErrorTreePanel.refreshResultsView(
                hasResults(resultsCalculDate),
                getPortfolioId(portfolioMo),
                configId,
                resultsCalculDate,
                riskTypeItem,
                endDate);

        volatilityTreePanel.initComponentState();
        trackingErrorTreePanel.initComponentState();
    }

    /**
     * Returns null for a null portfolio, although viewResults has already returned before that can
     * happen.
     */
    private Integer getPortfolioId(final ManagedObject portfolioMo) {
        if (portfolioMo == null) {
            return null;
        }
        return portfolioMo.<Integer>get(PortfolioType.ID);
    }

    /**
     * A calculation counts as having results only when its date is non-null.
     */
    private boolean hasResults(final Date resultsEndDate) {
        return resultsEndDate != null;
    }


    /**
     * Ex-ante is checked first. No ex-post begin date gives EX_ANTE, even if the ex-ante date is
     * also missing. Only the ex-ante date missing gives EX_POST. Both dates present gives ALL.
     */
    private static RiskTypeItem getRiskTypeItem(ManagedObject attrskAmpereMo) {
        if (isOnlyExAnteCalculation(attrskAmpereMo)) {
            return RiskTypeItem.EX_ANTE;
        }
        if (isOnlyExPostCalculation(attrskAmpereMo)) {
            return RiskTypeItem.EX_POST;
        }
        return RiskTypeItem.ALL;
    }

    /**
     * The reset runs even when no rows were loaded, so an empty list clears the previous view's
     * results and segmentation from the shared set. The calculation object is returned even when
     * its date is null.
     */
    private ManagedObject loadResults(ManagedObject portfolioMo, Integer configId, Date endDate) {
        ManagedObject attrskAmpereMo = searchNearestEndDate(portfolioMo, configId, endDate);
        Date realCalculDate = attrskAmpereMo == null ? null : attrskAmpereMo.<Date>get(AttrskAmpereType.CALCUL_DATE);

        List<ManagedObject> resultMos = Collections.emptyList();
        if (hasResults(realCalculDate)) {
            resultMos = getResultMos(portfolioMo, configId, realCalculDate);
        }

        moSet.reset(new ObjectType[]{
                RiskAmpereResultType.INSTANCE,
                UdGroupType.INSTANCE, UdGroupLgType.INSTANCE,
                UdSegmentType.INSTANCE, UdSegmentLgType.INSTANCE,
                UdHierarchyType.INSTANCE}, resultMos);
        return attrskAmpereMo;
    }

    /**
     * Only the first row's segment id is used, so segmentation objects are loaded for that one
     * segment and rows pointing at other segments get none.
     */
    private List<ManagedObject> getResultMos(ManagedObject portfolioMo, Integer configId, Date realCalculDate) {
        List<ManagedObject> resultMos = loadResultMos(realCalculDate, portfolioMo, configId);

        if (resultMos.isEmpty()) {
            return Collections.emptyList();
        }

        Integer udSegmentId = resultMos.get(0).<Integer>get(RiskAmpereResultType.UD_SEGMENT_ID);
        List<ManagedObject> mos = new ArrayList<ManagedObject>(resultMos);

        // Group labels and hierarchies have no segment id of their own; they are reached by
        // joining through the group table on UdGroupType.ID.
        mos.addAll(moAccess.runQueries(
                moAccess.startQuery(UdSegmentType.INSTANCE, equal(UdSegmentType.ID, udSegmentId)).selectAll(),
                moAccess.startQuery(UdSegmentLgType.INSTANCE, equal(UdSegmentLgType.UD_SEGMENT_ID, udSegmentId)).selectAll(),

                moAccess.startQuery(UdGroupType.INSTANCE, equal(UdGroupType.UD_SEGMENT_ID, udSegmentId)).selectAll(),

                moAccess.startQuery(UdGroupLgType.INSTANCE, and(equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID),
                        equal(UdGroupType.UD_SEGMENT_ID, udSegmentId))).selectAll(),

                moAccess.startQuery(UdHierarchyType.INSTANCE, and(
                        equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
                        equal(UdGroupType.UD_SEGMENT_ID, udSegmentId))).selectAll()
        ));

        return mos;
    }

    /**
     * Runs the results operation on the server for one portfolio, configuration and calculation
     * date; errors are reported through a dialog on this panel.
     */
    private List<ManagedObject> loadResultMos(
            Date realCalculDate,
            ManagedObject portfolioMo,
            Integer configId) {
        RiskAmpereResultsOperationContext context = RiskAmpereResultsOperationContext.Builder.initialise(portfolioMo.<Integer>get(PortfolioType.ID),
                configId, realCalculDate, new MoOperationErrorCallbackDialog(this)).get();

        moAccess.runOperation(context);
        return context.getRiskAmpereResultMos();
    }

    /**
     * Asks the max-date operation for a risk calculation of this portfolio and configuration. The
     * bound is the earlier of the chosen end date and the portfolio's approval end date. For
     * example, if approval ends before the chosen end date, the approval end date is passed, so no
     * calculation after approval is searched.
     */
    private ManagedObject searchNearestEndDate(ManagedObject portfolioMo, Integer configId, Date endDate) {
        MaxDateResultOperationContext context = new MaxDateResultOperationContext(AttrskAmpereType.INSTANCE,
                portfolioMo.<Integer>get(PortfolioType.ID), null, configId,
                DateUtils.minDate(endDate, portfolioMo.<Date>get(PortfolioType.APPROVAL_TO_DATE)),
                new MoOperationErrorCallbackDialog(this));
        moAccess.runOperation(context);

        ManagedObject attrskAmpereResultMo = context.getResultMo();
        if (attrskAmpereResultMo == null) {
            return null;
        }

        return attrskAmpereResultMo;
    }

    /**
     * A missing ex-post begin date means no ex-post part was computed.
     */
    private static boolean isOnlyExAnteCalculation(final ManagedObject attrskAmpereMo) {
        return attrskAmpereMo.get(AttrskAmpereType.BEGIN_DATE_EX_POST) == null;
    }

    /**
     * A missing ex-ante begin date means no ex-ante part was computed.
     */
    private static boolean isOnlyExPostCalculation(final ManagedObject attrskAmpereMo) {
        return attrskAmpereMo.get(AttrskAmpereType.BEGIN_DATE_EX_ANTE) == null;
    }

    /**
     * Decides which result rows one tree panel shows by effect type.
     */
    private static class EffectFilterMo implements MoFilter {
        private final MoFilter inMoFilter;

        /**
         * Accepts a row whose effect type is null or one of the given ids, so rows without an
         * effect type appear in both the volatility and the tracking-error trees.
         */
        private EffectFilterMo(Integer[] effectIds) {
            inMoFilter = new OrFilter(
                    new IsNullFilter(RiskAmpereResultType.EFFECT_TYPE_ID),
                    new InMoFilter(RiskAmpereResultType.EFFECT_TYPE_ID, effectIds)
            );
        }

        @Override
        public boolean accept(ManagedObject mo) {
            return inMoFilter.accept(mo);
        }
    }
}
