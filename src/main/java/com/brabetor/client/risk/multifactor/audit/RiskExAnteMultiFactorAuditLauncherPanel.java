/*
 * Builds a Swing panel where the user picks a portfolio, a configuration, a date range and either
 * a factor-series audit or a security decomposition for one instrument, then runs a multi-factor
 * ex-ante risk audit and shows its result in the lower half of a split pane. Reference data is
 * loaded once into a shared MoSet. Every selection passes through one MoSelectionHandler, whose
 * listeners empty the instrument list whenever the portfolio, configuration, dates or frequency
 * change. The instrument list is filled only by an explicit refresh: it runs a server operation
 * and stores the returned ids in an InstrMoFilter that the instrument combo reads. Run hands the
 * audit to a worker thread, covers the result area with a progress glass pane, and on completion
 * swaps in a result panel built for the chosen mode.
 */
package com.brabetor.client.risk.multifactor.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.InstrDataProvider;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.actions.instrument.OpenKeyRatesAction;
import com.brabetor.client.actions.instrument.OpenQuotesAction;
import com.brabetor.client.actions.portfolio.OpenHoldingMoOpenFrameAction;
import com.brabetor.client.audit.AuditOperationErrorCallbackDialog;
import com.brabetor.client.components.portfolio.FlagConfigComboMoFilter;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.risk.RiskDateSelectionPanel;
import com.brabetor.client.risk.multifactor.RiskMultiFactorCalculationOptionInfoDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchFunctor;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.risk.operations.multifactor.LoadInstrumentsForRiskMultiFactorAuditOperationContext;
import com.brabetor.interfaces.risk.operations.multifactor.MultiFactorAuditOperationContext;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Both isModified and commit return false, so the panel never reports pending changes to its host.
 */
public class RiskExAnteMultiFactorAuditLauncherPanel extends AbstractJMoPanel {

    private static final Log LOG = LogFactory.getLog(RiskExAnteMultiFactorAuditLauncherPanel.class);

    private final MoAccess moAccess;

    /**
     * Shared selection state: the combos and frame buttons are bound to it, and the methods below
     * read the current portfolio, configuration and instrument through getLastSelectedMo rather
     * than from the combos themselves.
     */
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Built by loadData. It holds configurations, frequencies, ex-ante portfolio/configuration
     * links and portfolios; instruments are served by the cached instrument set, and calc option
     * values are replaced by loadCalcOptionValueMos each time a configuration is chosen.
     */
    private MoSet moSet;
    private JMoEditorFactory editorFactory;

    private JMoButton viewInfoBtn;

    /**
     * Stays null until createPortfolioSelectionPanel assigns it, which is why the stringification
     * listener checks it before resizing.
     */
    private JMoFilterableCombo portfolioCombo = null;
    private FlagConfigComboMoFilter configMoFilter;
    private JMoComboBox configCombo;
    private RiskDateSelectionPanel dateSelectionPanel;
    private JRadioButton factorSeriesRadioButton;
    private JRadioButton securityDecompositionRadioButton;
    private JMoFilterableCombo instrumentCombo;
    private JButton refreshButton;

    private InfiniteProgressPanel glassPane;
    private JSplitPane jSplitPane;
    private JMoFrameButton openInstrumentButton;
    private JMoFrameButton openKeyRatesButton;
    private JMoFrameButton openQuotesButton;

    /**
     * Assigned only by initRealDates after a run, from the first and last of the audit's sorted
     * dates. Once set, they take precedence over the date panel in the key-rates and quotes
     * providers until a later run overwrites them.
     */
    private Date realEndDate;
    private Date realBeginDate;

    /**
     * One instance is shared by the instrument combo, SecurityDecompositionRadioSelection,
     * refreshInstruments and resetInstruments, so replacing its id set changes what all of them
     * see.
     */
    private final InstrMoFilter filter = new InstrMoFilter();

    public RiskExAnteMultiFactorAuditLauncherPanel(MoAccess moAccess) {
        this.moAccess = moAccess;
        moAccess.useFiltering(PortfolioType.INSTANCE);

        descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();

        // The order matters: createLayout builds the editor factory and combos on the moSet that
        // loadData fills, and addListeners dereferences configMoFilter, configCombo, viewInfoBtn,
        // refreshButton and dateSelectionPanel, all of which createLayout creates.
        loadData();
        createLayout();

        addListeners();
    }

    /**
     * Initialise the selected portfolio, configuration, dates and instrument.
     */
    public void initialiseSelection(Integer portfId, Integer configId, Integer instrId,
                                    Date calculDate, Date startDateForAdHoc) {
        // Each id is looked up in moSet. An id that is not found leaves the matching combo as it
        // was.
        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
        if (portfMo != null) {
            portfolioCombo.setSelectedItem(portfMo);
        }
        ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
        if (configMo != null) {
            // The configuration is pushed into selectionHandler with forceSelect as well as set on
            // the combo, so that getLastSelectedMo returns it to refreshInstruments further down.
            selectionHandler.forceSelect(configMo);
            configCombo.setSelectedItem(configMo);
        }
        dateSelectionPanel.setCalculDate(calculDate);
        if (startDateForAdHoc != null) {
            dateSelectionPanel.setBeginDate(startDateForAdHoc);
        }
        // A given instrument means security-decomposition mode. The instrument list is first
        // reloaded for the current portfolio, configuration and dates so the target instrument
        // passes the filter before it is selected. refreshInstruments does nothing if the
        // portfolio, calculation date or configuration is missing.
        if (instrId != null) {
            securityDecompositionRadioButton.setSelected(true);
            refreshInstruments();
            instrumentCombo.adjustSize();
            ManagedObject instrMo = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrId));
            instrumentCombo.setSelectedItem(instrMo);
        } else {
            factorSeriesRadioButton.setSelected(true);
        }
    }

    @Override
    protected void loadData() {
        // Only portfolio/benchmark link rows flagged for ex-ante risk are loaded, so the
        // configuration lookups below find links only for those portfolios.
        Constraint flagConstraint = Constraints.equal(ATTRLinkAttrPtfBenchType.IS_EX_ANTE_RISK, Boolean.TRUE);
        // The set combines cached configuration and frequency types with their language types,
        // plus two queries run together: link rows (portfolio id, configuration id, calc setting
        // id) and the portfolios that pass getAttribWithoutGipsConstraint (name and code).
        // Instruments are not copied in; they are delegated to the cached instrument set.
        moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, flagConstraint)
                                .select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                                .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                                .select(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                        moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint())
                                .select(PortfolioType.NAME)
                                .select(PortfolioType.CODE)))
                .useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE))
                .getMoSet();
    }

    protected void createLayout() {
        // Every combo created later through this factory is bound to moSet and selectionHandler.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        setLayout(new BorderLayout());

        JPanel selectionPanel = createPortfolioSelectionPanel();
        selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));

        dateSelectionPanel = new RiskDateSelectionPanel(moAccess, selectionHandler, moSet, Integer.valueOf(414), true);
        // The panel starts with no period and no calculation step, the same state
        // updateDateSelectionPanel restores when the configuration is cleared.
        dateSelectionPanel.selectPeriodAndCalculationStep(null, null, true);

        JPanel seriesSelectionPanel = createSeriesSelectionPanel();
        seriesSelectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("riskExAnteMultiFactor.audit.auditSelection")));

        JPanel topPanel = GUIGridPanelBuilder.init()
                .add(selectionPanel)
                .newRow()
                .add(dateSelectionPanel, 2)
                .newRow()
                .add(seriesSelectionPanel)
                .getFilledPanel();

        glassPane = new InfiniteProgressPanel();

        // The top half holds the selection controls. The bottom half starts as an empty panel, is
        // replaced by the glass pane during a run and then by the result panel, with the divider
        // 250 pixels down.
        jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        jSplitPane.add(topPanel, "top");
        jSplitPane.add(new JPanel(), "bottom");
        jSplitPane.setDividerLocation(250);
        jSplitPane.setOneTouchExpandable(true);
        jSplitPane.setContinuousLayout(true);
        this.add(jSplitPane, BorderLayout.CENTER);

        selectionPanel.updateUI();
    }

    private JComponent createRunButton() {
        JButton runButton = new JButton(ATRResource.getString("button.Execute"), IconsResource.getImageIcon("execute-icon-btn"));
        // The panel itself is passed as the parent on which RunActionListener turns the busy
        // cursor on and off.
        runButton.addActionListener(new RunActionListener(this));
        return runButton;
    }

    public boolean isModified() {
        // No complex modification operation here.
        return false;
    }

    private JPanel createSeriesSelectionPanel() {
        GUIGridRadioButtonPanelBuilder.RadioSelection factorSeriesSelection = new GUIGridRadioButtonPanelBuilder.RadioSelection() {
            public void select(boolean isSelected) {
                // Don't care, the button can be enabled anyway.
            }
        };

        // Each create* call here also assigns its field (instrumentCombo, refreshButton and the
        // three frame buttons), so those fields must exist before
        // SecurityDecompositionRadioSelection captures them just below.
        JPanel securityDecompPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(InstrumentType.INSTANCE), createInstrumentCombo())
                .add(createRefreshInstrumentsButton())
                .add(createOpenInstrumentButton())
                .add(createOpenKeyRatesButton())
                .add(createOpenQuotesButton())
                .getFilledPanel();
        JComponentUtils.resizeComponent(instrumentCombo, new Dimension(250, 20));


        // Its constructor calls select(false), so the instrument controls start disabled however
        // the radio buttons are first set.
        GUIGridRadioButtonPanelBuilder.RadioSelection securityDecompositionSelection =
                new SecurityDecompositionRadioSelection(selectionHandler, instrumentCombo, refreshButton, openInstrumentButton, openKeyRatesButton, openQuotesButton, moSet, filter);

        GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
        // Radio buttons are indexed in the order they are added: 0 is factor series and 1 is
        // security decomposition, which getRadioButton relies on.
        guiGridRadioButtonPanelBuilder
                .addRadioButton(ATRResource.getString("riskExAnteMultiFactor.audit.factorSeries"), factorSeriesSelection)
                .newRow()
                .addRadioButton(ATRResource.getString("riskExAnteMultiFactor.audit.securitiesDecomposition"), securityDecompPanel, securityDecompositionSelection, true);

        factorSeriesRadioButton = guiGridRadioButtonPanelBuilder.getRadioButton(0);
        securityDecompositionRadioButton = guiGridRadioButtonPanelBuilder.getRadioButton(1);

        JPanel runPanel = new JPanel(new BorderLayout());
        runPanel.add(GUIGridPanelBuilder.initAnchorRight().add(createRunButton()).getPanel(), BorderLayout.SOUTH);

        // The radio group sits beside a panel with the run button anchored at its bottom right.
        return GUIGridPanelBuilder.init()
                .add(guiGridRadioButtonPanelBuilder.getPanel(0))
                .add(runPanel)
                .getPanel();
    }

    /**
     * Bouton FIA vers l'instrument.
     */
    private JMoFrameButton createOpenInstrumentButton() {

        // Returns null when no instrument is selected in selectionHandler.
        OpenInstrumentAction instrumentAction = new OpenInstrumentAction(moAccess, new OpenInstrumentAction.InstrumentPropertiesProvider() {
            public Integer getInstrId() {
                ManagedObject instrMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
                return instrMo == null ? null : (Integer) instrMo.get(InstrumentType.ID);
            }
        });

        instrumentAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("open.instrument"));
        openInstrumentButton = new JMoFrameButton(instrumentAction, InstrumentType.INSTANCE, selectionHandler);
        openInstrumentButton.setText("");
        openInstrumentButton.setToolTipText(ATRResource.getString("open.instrument"));
        openInstrumentButton.setName("instrBtn"); // NOI18N
        openInstrumentButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        openInstrumentButton.setMargin(new Insets(0, 0, 0, 0));

        return openInstrumentButton;
    }

    /**
     * Bouton FIA vers les analytiques de l'instrument.
     */
    private JMoFrameButton createOpenKeyRatesButton() {

        // The date range prefers the real dates of the last audit and falls back to the date
        // panel's begin and calculation dates. The data provider id is the
        // RISK_MULTI_FACTOR_DATA_PROVIDER option of the current configuration and portfolio, or
        // null with no configuration. For example, configuration 7 with portfolio 12 finds the
        // link row with calc setting 3, then reads that option among the values whose calc setting
        // is 3.
        OpenKeyRatesAction keyRatesAction = new OpenKeyRatesAction(moAccess, new InstrDataProvider() {
            public Date getFromDate() {
                if (realBeginDate != null) {
                    return realBeginDate;
                }
                return dateSelectionPanel.getBeginDate();
            }

            public Date getToDate() {
                if (realEndDate != null) {
                    return realEndDate;
                }
                return dateSelectionPanel.getCalculDate();
            }

            public Integer getInstrumentId() {
                ManagedObject instrMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
                return instrMo.get(InstrumentType.ID);
            }

            public Integer getDataProviderId() {
                ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
                if (configMo != null) {
                    MoList calcOptionValueMos = getCalcOptionValueMos(configMo, selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
                    return (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_MULTI_FACTOR_DATA_PROVIDER, calcOptionValueMos);
                }
                return null;
            }
        });
        keyRatesAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("audit.FIA.analytics"));
        openKeyRatesButton = new JMoFrameButton(keyRatesAction, InstrumentType.INSTANCE, selectionHandler);
        openKeyRatesButton.setText("");
        openKeyRatesButton.setToolTipText(ATRResource.getString("audit.FIA.analytics"));
        openKeyRatesButton.setName("keyRatesBtn");
        openKeyRatesButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        openKeyRatesButton.setMargin(new Insets(0, 0, 0, 0));

        return openKeyRatesButton;
    }

    /**
     * Bouton FIA vers les prix de l'instrument.
     */
    private JMoFrameButton createOpenQuotesButton() {

        // The data provider follows the same rules as the key-rates button; only the action class,
        // tooltip and name differ.
        OpenQuotesAction quotesAction = new OpenQuotesAction(moAccess, new InstrDataProvider() {
            public Date getFromDate() {
                if (realBeginDate != null) {
                    return realBeginDate;
                }
                return dateSelectionPanel.getBeginDate();
            }

            public Date getToDate() {
                if (realEndDate != null) {
                    return realEndDate;
                }
                return dateSelectionPanel.getCalculDate();
            }

            public Integer getInstrumentId() {
                ManagedObject instrMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
                return instrMo.get(InstrumentType.ID);
            }

            public Integer getDataProviderId() {
                ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
                if (configMo != null) {
                    MoList calcOptionValueMos = getCalcOptionValueMos(configMo, selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
                    return (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_MULTI_FACTOR_DATA_PROVIDER, calcOptionValueMos);
                }
                return null;
            }
        });

        quotesAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("audit.FIA.prices"));
        openQuotesButton = new JMoFrameButton(quotesAction, InstrumentType.INSTANCE, selectionHandler);
        openQuotesButton.setText("");
        openQuotesButton.setToolTipText(ATRResource.getString("audit.FIA.prices"));
        openQuotesButton.setName("quotesBtn");
        openQuotesButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        openQuotesButton.setMargin(new Insets(0, 0, 0, 0));

        return openQuotesButton;
    }

    private JMoFilterableCombo createInstrumentCombo() {
        // The combo lists only instruments whose id is in filter.instrIds, so with the initial
        // empty set it lists none.
        instrumentCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(InstrumentType.NAME)
                .withMoFilter(filter).doNotSort());
        return instrumentCombo;
    }

    /**
     * Return refresh button for instruments selection.
     */
    private JButton createRefreshInstrumentsButton() {
        // The button starts disabled. The configuration listener and
        // SecurityDecompositionRadioSelection enable it only when a configuration is selected and
        // security decomposition is the chosen mode.
        refreshButton = new JButton(IconsResource.getImageIcon("refresh.icon"));
        refreshButton.setToolTipText(ATRResource.getString("AuditTauxFrame.raffraichir_instruments"));
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // adjustSize follows the refresh so the combo width fits the newly loaded names.
                refreshInstruments();
                instrumentCombo.adjustSize();
            }
        });
        refreshButton.setName("refreshButton");
        refreshButton.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        refreshButton.setEnabled(false);
        return refreshButton;
    }

    /**
     * Does nothing unless a portfolio, a calculation date and a configuration are all selected.
     * The operation's result is read right after runOperation returns, on the calling thread,
     * which is the event thread when called from the refresh button.
     */
    private void refreshInstruments() {
        ManagedObject portfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        Date calculDate = dateSelectionPanel.getCalculDate();
        ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);

        if ((portfolioMo != null) && (calculDate != null) && (configMo != null)) {
            Integer portfId = portfolioMo.get(PortfolioType.ID);
            Integer configId = configMo.get(TPortfConfigType.ID);

            LoadInstrumentsForRiskMultiFactorAuditOperationContext operationContext =
                    new LoadInstrumentsForRiskMultiFactorAuditOperationContext(portfId, configId, dateSelectionPanel.getBeginDate(), calculDate, dateSelectionPanel.getPeriodId(),
                            new AuditOperationErrorCallbackDialog(this, moSet, descriptionHandler));
            moAccess.runOperation(operationContext);

            // The returned ids replace the filter's set wholesale, so the combo shows exactly
            // these instruments. The selection is cleared because the previous instrument may no
            // longer be listed, and the combo stays disabled when the operation returns no ids.
            Set<Integer> instrIds = operationContext.getInstrumentIds();
            filter.instrIds = instrIds;
            instrumentCombo.clearSelection();
            instrumentCombo.refresh();
            instrumentCombo.setEnabled(!instrIds.isEmpty());
        }
    }

    /**
     * Row 0 holds the label, the portfolio panel across two columns, the open-holding button and a
     * glue cell. Row 1 holds the label, the configuration combo, the info button and glue. The
     * info button is created first because row 1 adds viewInfoBtn directly.
     */
    private JPanel createPortfolioSelectionPanel() {
        createViewCalcOptionInfoButton();
        PortfolioPanel portfolioPanel = createPortfolioCombo();
        portfolioCombo = portfolioPanel.getCombo();

        JPanel portfSelectionPanel = new JPanel(new GridBagLayout());
        portfSelectionPanel.add(new JLabel(
                        descriptionHandler.getName(PortfolioType.INSTANCE)),
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        portfSelectionPanel.add(portfolioPanel,
                new GridBagConstraints(1, 0, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 0), 0, 0));
        portfSelectionPanel.add(createOpenHoldingButton(),
                new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        portfSelectionPanel.add(Box.createGlue(),
                new GridBagConstraints(4, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5), 0, 0));

        portfSelectionPanel.add(new JLabel(ATRResource.getString("configuration")),
                new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        portfSelectionPanel.add(createTPorfConfigCombo(),
                new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 10, 5, 5), 0, 0));
        portfSelectionPanel.add(viewInfoBtn,
                new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0));
        portfSelectionPanel.add(Box.createGlue(),
                new GridBagConstraints(3, 1, 1, 1, 0.1, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(5, 5, 5, 5), 0, 0));

        return portfSelectionPanel;
    }

    /**
     * The button is enabled by its functor only while a configuration is selected, and it starts
     * disabled. A click shows the calc option info dialog for the current configuration and
     * portfolio, and returns without a dialog if either one is missing.
     */
    private void createViewCalcOptionInfoButton() {
        MoFunctor moFunctor = new MoFunctor() {
            public void accept(ManagedObject configMo) {
                if (configMo == null) {
                    return;
                }
                ManagedObject selectedPortfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                if (selectedPortfMo == null) {
                    return;
                }
                MoList calcOptionValueMos = getCalcOptionValueMos(configMo, selectedPortfMo);
                RiskMultiFactorCalculationOptionInfoDialog infoDialog = new RiskMultiFactorCalculationOptionInfoDialog(calcOptionValueMos, selectedPortfMo, moAccess);
                infoDialog.show(SwingUtilities.getRoot(RiskExAnteMultiFactorAuditLauncherPanel.this));
            }
        };

        viewInfoBtn = new JMoButton("", IconsResource.getImageIcon("help.icon"),
                new ObjectType[]{TPortfConfigType.INSTANCE}, selectionHandler, moFunctor, new JMoButton.Functor() {
            public boolean shouldEnabled(ManagedObject mo) {
                return mo != null;
            }
        });
        viewInfoBtn.setPreferredSize(new Dimension(30, 20));
        viewInfoBtn.setEnabled(false);
        viewInfoBtn.setName("viewInfoBtn");
        viewInfoBtn.setToolTipText(descriptionHandler.getName(CalcOptionType.INSTANCE) + " " + ATRResource.getString("Restitution.Informations"));
    }

    /**
     * Finds the link rows in moSet matching both the configuration id and the portfolio id, takes
     * the first one and returns the calc option values with its calc setting id. Returns an empty
     * list when either object is null or no link matches. Option values are read from moSet, which
     * loadCalcOptionValueMos refills for the current portfolio and configuration.
     */
    private MoList getCalcOptionValueMos(ManagedObject configMo, ManagedObject selectedPortfMo) {
        if (selectedPortfMo == null || configMo == null) {
            return MoList.empty();
        }
        MoList portfConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID)),
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPortfMo.get(PortfolioType.ID))));
        if (portfConfigMos.isEmpty()) {
            return MoList.empty();
        }
        ManagedObject currentPortfConfigMo = portfConfigMos.getFirstOrNull();
        Integer settingId = currentPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
        return moSet.find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID, settingId);
    }

    /**
     * The combo is first auto-sized to its content and then widened by 20 pixels; a preferred
     * width of 180 becomes 200.
     */
    private void resizePortfolioCombo() {
        MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{portfolioCombo});
        Dimension size = portfolioCombo.getPreferredSize();
        size.setSize(size.getWidth() + 20, size.getHeight());
        JComponentUtils.resizeComponent(portfolioCombo, size);
    }

    private JMoFrameButton createOpenHoldingButton() {
        OpenHoldingMoOpenFrameAction openHoldingMoOpenFrameAction = new OpenHoldingMoOpenFrameAction(selectionHandler, moAccess);
        JMoFrameButton openHoldingBtn = new JMoFrameButton(openHoldingMoOpenFrameAction, PortfolioType.INSTANCE, selectionHandler);
        openHoldingBtn.setName("openHoldingBtn");
        openHoldingBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
        openHoldingBtn.setText("");
        return openHoldingBtn;
    }

    private PortfolioPanel createPortfolioCombo() {
        StringificationSwitchFunctor stringificationSwitchFunctor =
                new StringificationSwitchFunctor() {
                    public void onStringificationChange(MoStringifier stringifier) {
                        if (portfolioCombo == null) { // When portfolioCombo is not instantiated yet (this listener has been
                            // called, too soon...)
                            return;
                        }
                        resizePortfolioCombo();
                    }
                };

        return PortfolioComboBoxBuilder.init(editorFactory)
                .withSelectionHandler(selectionHandler)
                .withStringificationSwitchFunctor(stringificationSwitchFunctor)
                .get(moAccess, selectionHandler);
    }

    private JMoComboBox createTPorfConfigCombo() {
        // The filter hides the all-configurations entry and is narrowed to the selected
        // portfolio's configurations by the portfolio listener. Picks in the combo reach
        // selectionHandler through SelectionChange.Default.
        configMoFilter = new FlagConfigComboMoFilter(FlagConfigComboMoFilter.FilterType.WITHOUT_ALL_CONFIG, selectionHandler, moSet);
        configCombo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configMoFilter, false,
                new SelectionChange.Default(TPortfConfigType.INSTANCE, selectionHandler));
        JComponentUtils.resizeComponent(configCombo, new Dimension(250, 20));
        return configCombo;
    }

    private void addListeners() {
        // With no portfolio, the configuration filter reverts to every configuration. Otherwise
        // the selection is cleared first, then the filter is narrowed to the portfolio's
        // configurations and the combo model is updated so its list redraws. Either way the
        // instrument list is emptied, since it belonged to the previous portfolio.
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject portfMo) {
                if (portfMo == null) {
                    configMoFilter.reset(null); // reload all configurations
                    configCombo.clearSelection();
                } else {
                    configCombo.clearSelection();
                    configMoFilter.resetConfigIdsForPortfolio(); // reload only configurations linked to selected portfolio
                    ((MoSelectionComboModel) configCombo.getModel()).update();
                }

                resetInstruments();
            }
        });

        selectionHandler.addListener(TPortfConfigType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject configMo) {
                // The info button needs a configuration whose id is not -1. Option values are
                // loaded before updateDateSelectionPanel because it reads them back from moSet
                // through getCalcOptionValueMos.
                viewInfoBtn.setEnabled(configMo != null && -1 != configMo.get(TPortfConfigType.ID));
                if (configMo != null) {
                    loadCalcOptionValueMos(configMo);
                }

                updateDateSelectionPanel(configMo);

                refreshButton.setEnabled(configMo != null && securityDecompositionRadioButton.isSelected());

                resetInstruments();
            }
        });

        // The instrument list depends on the begin and calculation dates, so changing either date
        // combo empties it until the next refresh.
        dateSelectionPanel.getCalculDateComboBox().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resetInstruments();
            }
        });

        dateSelectionPanel.getBeginDateComboBox().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resetInstruments();
            }
        });

        // Any change of the frequency selection empties the instrument list too.
        selectionHandler.addListener(TFrequencyType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject mo) {
                resetInstruments();
            }
        });
    }

    /**
     * Pushes the configuration's RISK_MULTI_FACTOR_PERIOD_ID and
     * RISK_MULTI_FACTOR_CALCULATION_STEP_ID options into the date panel, or nulls for both when
     * the configuration is cleared.
     */
    private void updateDateSelectionPanel(ManagedObject configMo) {
        if (configMo == null) {
            dateSelectionPanel.selectPeriodAndCalculationStep(null, null, true);
            return;
        }
        MoList calcOptionValueMos = getCalcOptionValueMos(configMo, selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));

        Integer periodId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_MULTI_FACTOR_PERIOD_ID, calcOptionValueMos);
        Integer calculationStepId = (Integer) CalcOptionType.getOptionValue(CalcOptionType.RISK_MULTI_FACTOR_CALCULATION_STEP_ID, calcOptionValueMos);

        dateSelectionPanel.selectPeriodAndCalculationStep(periodId, calculationStepId, true);
    }

    /**
     * Emptying the filter and refreshing leaves the combo with no entries, and the combo is then
     * disabled. The refresh button is not touched, so the user can reload the list.
     */
    private void resetInstruments() {
        instrumentCombo.clearSelection();
        filter.clear();
        instrumentCombo.clearSelection();
        instrumentCombo.refresh();
        instrumentCombo.setEnabled(false);
    }

    /**
     * Selects option values whose calc setting matches a link row for the current portfolio and
     * configuration, then replaces every CalcOptionValue in moSet with the result, so moSet holds
     * options for this pair only. With no portfolio it returns and moSet keeps its earlier values.
     */
    private void loadCalcOptionValueMos(ManagedObject configMo) {
        ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (portfMo == null) {
            return;
        }
        MoList calcOptionValueMos = moAccess.startQuery(CalcOptionValueType.INSTANCE,
                Constraints.and(
                        Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                        Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfMo.get(PortfolioType.ID)),
                        Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.get(TPortfConfigType.ID))
                ))
                .selectAll()
                .execute();
        moSet.reset(new ObjectType[]{CalcOptionValueType.INSTANCE}, calcOptionValueMos);
    }

    public boolean commit() {
        return false;
    }

    /**
     * Runs on the worker thread. It returns null when a check fails, which
     * stopGlassPaneAndDisplayResult shows as an empty bottom panel. Otherwise it builds the audit
     * context from the current selection and dates and runs the operation before returning the
     * context.
     */
    private MultiFactorAuditOperationContext launchAudit(boolean isSecurityDecompositionSelected) throws Exception {
        Date calculDate = dateSelectionPanel.getCalculDate();

        ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        ManagedObject instrMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);

        // The check's messages are shown on the event thread.
        final boolean[] okToBeLaunch = new boolean[1];
        SwingUtilities.invokeAndWait(() -> okToBeLaunch[0] = checkDataReady(portfMo, configMo, calculDate, instrMo));
        if (!okToBeLaunch[0]) {
            return null;
        }

        Integer portfId = portfMo.get(PortfolioType.ID);
        Integer configId = configMo.get(TPortfConfigType.ID);

        // Stays null in factor-series mode, so the operation audits the factor series rather than
        // one instrument.
        Integer instrId = null;
        if (isSecurityDecompositionSelected) {
            instrId = instrMo.get(InstrumentType.ID);
        }
        MultiFactorAuditOperationContext operationContext = new MultiFactorAuditOperationContext(portfId, instrId, configId, dateSelectionPanel.getBeginDate(), calculDate, dateSelectionPanel.getPeriodId(),
                new AuditOperationErrorCallbackDialog(this, moSet, descriptionHandler));
        moAccess.runOperation(operationContext);
        return operationContext;
    }


    /**
     * The glass pane takes the current size of the bottom component so the split layout does not
     * shift, and it is started before being put in place. RunActionListener calls this through
     * invokeLater, so it runs on the event thread.
     */
    private void startGlassPane() {
        Dimension size = jSplitPane.getBottomComponent().getSize();
        glassPane.setSize(size);
        glassPane.setPreferredSize(size);
        glassPane.start();
        jSplitPane.setBottomComponent(glassPane);
    }

    /**
     * A null context, from a failed check or an exception, gives an empty bottom panel. Otherwise
     * the result panel type follows the mode captured when the run started, and both result panels
     * receive the date panel's calculation date.
     */
    private void stopGlassPaneAndDisplayResult(boolean isSecurityDecompositionSelected,
                                               MultiFactorAuditOperationContext operationContext) {
        try {
            if (operationContext == null) {
                jSplitPane.setBottomComponent(new JPanel());
                return;
            }
            JPanel resultPanel;
            if (isSecurityDecompositionSelected) {
                resultPanel = new RiskExAnteMultiFactorSecurityAuditResultPanel(moAccess, operationContext, dateSelectionPanel.getCalculDate());
            } else {
                resultPanel = new RiskExAnteMultiFactorAuditResultPanel(moAccess, operationContext, dateSelectionPanel.getCalculDate());
            }
            jSplitPane.setBottomComponent(resultPanel);
        } finally {
            // Stop the glass pane even if an exception occurred
            glassPane.stop();
        }
    }

    /**
     * Checks run in a fixed order (portfolio, configuration, calculation date, then the instrument
     * only in security-decomposition mode). The first one that fails shows its message and returns
     * false, so one message appears at most.
     */
    private boolean checkDataReady(ManagedObject portfMo, ManagedObject configMo, Date calculDate, ManagedObject instrMo) {
        if (portfMo == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("NoPortfolioSelected"));
            return false;
        }
        if (configMo == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("NoConfigurationSelected"));
            return false;
        }
        if (calculDate == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("NoCalculDateSelected"));
            return false;
        }
        if (securityDecompositionRadioButton.isSelected() && instrMo == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("NoInstrumentSelected"));
            return false;
        }
        return true;
    }

    /**
     * Holds references to the same components and filter as the panel, and is called by the radio
     * builder when the selection changes. Refresh needs the mode and a configuration; the combo
     * and the three frame buttons also need at least one instrument to pass the filter. With the
     * mode on, a configuration set and an empty filter, only refresh is enabled.
     */
    private static class SecurityDecompositionRadioSelection implements GUIGridRadioButtonPanelBuilder.RadioSelection {
        private final MoSelectionHandler selectionHandler;
        private final JMoFilterableCombo instrumentCombo;
        private final JButton refreshButton;
        private final JMoFrameButton openInstrumentButton;
        private final JMoFrameButton openKeyRatesButton;
        private final JMoFrameButton openQuotesButton;
        private final MoSet moSet;
        private final InstrMoFilter filter;

        private SecurityDecompositionRadioSelection(MoSelectionHandler selectionHandler, JMoFilterableCombo instrumentCombo,
                                                    JButton refreshButton,
                                                    JMoFrameButton openInstrumentButton,
                                                    JMoFrameButton openKeyRatesButton,
                                                    JMoFrameButton openQuotesButton,
                                                    MoSet moSet, InstrMoFilter filter) {
            this.selectionHandler = selectionHandler;
            this.instrumentCombo = instrumentCombo;
            this.refreshButton = refreshButton;
            this.openInstrumentButton = openInstrumentButton;
            this.openKeyRatesButton = openKeyRatesButton;
            this.openQuotesButton = openQuotesButton;
            this.moSet = moSet;
            this.filter = filter;
            select(false);
        }

        public void select(boolean isSelected) {
            ManagedObject configMo = selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
            MoList instrumentMos = moSet.getAll(InstrumentType.INSTANCE, filter);
            instrumentCombo.setEnabled(isSelected && configMo != null && instrumentMos.isNotEmpty());
            refreshButton.setEnabled(isSelected && configMo != null);
            openInstrumentButton.setEnabled(isSelected && configMo != null && instrumentMos.isNotEmpty());
            openKeyRatesButton.setEnabled(isSelected && configMo != null && instrumentMos.isNotEmpty());
            openQuotesButton.setEnabled(isSelected && configMo != null && instrumentMos.isNotEmpty());
        }
    }

    /**
     * Accepts an instrument only if its id is in instrIds. The set starts empty and clear restores
     * the empty set, so in that state it accepts nothing. refreshInstruments replaces the set
     * wholesale rather than adding to it.
     */
    private static class InstrMoFilter implements MoFilter {
        public Set<Integer> instrIds = Collections.emptySet();

        public boolean accept(ManagedObject mo) {
            return instrIds.contains(mo.get(InstrumentType.ID));
        }

        public void clear() {
            instrIds = Collections.emptySet();
        }
    }

    private class RunActionListener implements ActionListener {

        private final Component parent;

        RunActionListener(Component parent) {
            this.parent = parent;
        }

        /**
         * The run button hands the audit to a new thread, so busyOff in the finally block below
         * runs as soon as the thread has started, not when the audit ends; the glass pane, not the
         * busy cursor, is what covers the audit itself. The button stays disabled until the
         * audit's result is shown, so a second press cannot start a second audit; the Swing work
         * of the thread is handed to the event thread.
         */
        public void actionPerformed(ActionEvent event) {
            GUIUtils.busyOn(parent);
            try {
                final Component runButton = (Component) event.getSource();
                runButton.setEnabled(false);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        MultiFactorAuditOperationContext context = null;
                        // The mode is read once here and used both to launch the audit and to pick
                        // the result panel, so the two always agree even if the radio changes
                        // mid-run.
                        boolean isSecurityDecompositionSelected = securityDecompositionRadioButton.isSelected();
                        try {
                            // The glass pane is queued on the event thread before launchAudit
                            // blocks this thread on its checks and the operation.
                            SwingUtilities.invokeLater(RiskExAnteMultiFactorAuditLauncherPanel.this::startGlassPane);
                            context = launchAudit(isSecurityDecompositionSelected);
                            // A null context leaves the real dates from an earlier run unchanged.
                            initRealDates(context);
                        } catch (Exception e) {
                            // After a logged exception the finally block still runs, showing an
                            // empty panel when launchAudit threw and re-enabling the run button.
                            LOG.error(e);
                        } finally {
                            // Copied to a final local so the lambda can capture it.
                            final MultiFactorAuditOperationContext result = context;
                            SwingUtilities.invokeLater(() -> {
                                stopGlassPaneAndDisplayResult(isSecurityDecompositionSelected, result);
                                runButton.setEnabled(true);
                            });
                        }
                    }
                };
                thread.start();
            } catch (Exception e) {
                LOG.error(e);
            } finally {
                GUIUtils.busyOff(parent);
            }
        }
    }

    /**
     * Runs on the worker thread. Takes the first and last entries of the sorted dates; for three
     * dates d1 < d2 < d3, begin becomes d1 and end becomes d3. A null or empty list leaves both
     * fields as they were.
     */
    private void initRealDates(MultiFactorAuditOperationContext operationContext) {
        if (operationContext != null) {
            List<Date> sortedDates = operationContext.getAllSortedDates();
            if (sortedDates != null && !sortedDates.isEmpty()) {
                realBeginDate = sortedDates.get(0);
                realEndDate = sortedDates.get(sortedDates.size() - 1);
            }
        }
    }
}
