/*
 * Shows an instrument's holdings over a date range, either across all portfolios, for one
 * portfolio lot, or for one portfolio, and lets the user open related holding, transaction and
 * cumulated views from the results. The constructor loads reference objects into a shared MoSet,
 * builds the selection form and the table, and then wires listeners. The View button gathers the
 * selection into an InstrumentHoldingsOperationContext, runs it and writes the returned holding
 * objects back into the same MoSet, which the table displays. Every part reads the current choices
 * through one MoSelectionHandler, whose last selected object per type is the state they share.
 */
package com.brabetor.client.datamgt.portfolio.holding.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.OpenHoldingMoOpenFrameAction;
import com.brabetor.client.actions.portfolio.PortfolioTransactionsAction;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupPanel;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.framemanager.types.HoldingClassifFrameType;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.DefaultParentProvider;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentHoldingsOperationContext;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.instruments.InstrPositionTableType;
import com.brabetor.tablemodel.data.instruments.InstrumentHoldingType;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Read-only holdings view; the selection handler and the MoSet are shared by the combos, the
 * table, the context menu actions and the cumul dialog.
 */
public class InstrumentHoldingsPanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    private final TechWrapper techWrapper;

    /**
     * Id of the table layout model in use; starts as the default for the position table type and
     * is replaced when the user picks another model.
     */
    private Integer currentModelId;
    private final MoSelectionHandler selectionHandler;
    /**
     * Holds the reference objects from loadData plus the holding rows, which are swapped in on
     * each View click.
     */
    private MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private JMoEditorFactory editorFactory;
    private JRadioButton allPortfolioRadioBtn;
    private JRadioButton portfolioLotRadioBtn;
    private JRadioButton onePortfolioRadioBtn;
    private GUIDateComboBox beginDateCombo;
    private GUIDateComboBox endDateCombo;
    private JPanel tablePanel;
    private JButton viewButton;
    private CumulAction cumulAction;
    private OpenHoldingMoOpenFrameAction holdingAction;
    private CustomAbstractAction openTransactionsAction;
    private JMoTablePanel holdingsTablePanel;

    /**
     * The order matters: createLayout needs the MoSet from loadData for its editor factory, and
     * registerListeners needs the View button that createLayout builds.
     */
    public InstrumentHoldingsPanel(MoAccess moAccess, TechWrapper techWrapper) {
        this.moAccess = moAccess;
        this.techWrapper = techWrapper;
        currentModelId = techWrapper.getDefaultTableModelInstance(InstrPositionTableType.INSTANCE);
        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();
        loadData();
        createLayout();
        registerListeners();
    }

    @Override
    protected void loadData() {
        MoQuery portfolioLotQuery = moAccess.startQuery(PortfolioLotType.INSTANCE)
                                                  .select(PortfolioLotType.NAME);
        moSet = MoSetBuilder.init(moAccess.getLocale())
                        .addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE))
                        .addAll(moAccess.runQueries(
                                portfolioLotQuery,
                                moAccess.startQuery(PortfolioLotCompoType.INSTANCE).selectAll(),
                                moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                                              .select(PortfolioType.CODE)
                                              .select(PortfolioType.NAME)
                        ))
                        .useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE))
                        .getMoSet();
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    protected void createLayout() {
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        setLayout(new BorderLayout());
        cumulAction = new CumulAction();
        add(createPortfolioSelectionPanel(), BorderLayout.NORTH);
        add(createHoldingTablePanel(), BorderLayout.CENTER);
    }

    /**
     * Presets the form and then runs the query as if View were clicked. Portfolio and instrument
     * are chosen by selecting their objects in the handler, which the combos follow. A portfolio
     * id that matches none leaves the selection as it was unless findMo behaves otherwise.
     */
    public void initialiseSelection(Date fromDate, Date toDate, Integer instrumentId, Integer portfolioId) {
        // The all-portfolios id switches the radio button rather than selecting a portfolio
        // object.
        if(PortfolioType.ALL_PORTFOLIOS_ID.equals(portfolioId) && allPortfolioRadioBtn != null) {
            allPortfolioRadioBtn.setSelected(true);
        } else if(portfolioId != null) {
            selectionHandler.select(moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId)));
        }
        if(instrumentId != null) {
            selectionHandler.select(moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrumentId)));
        }
        beginDateCombo.setDate(fromDate);
        endDateCombo.setDate(toDate);
        // doClick fires nothing while the button is disabled, which is the case when no instrument
        // is selected, so the query then does not run.
        viewButton.doClick();
    }

    private JPanel createPortfolioSelectionPanel() {
        PortfolioPanel portfPanel = createPortfolioPanel();
        final JMoFilterableCombo portfolioCombo = portfPanel.getCombo();
        // When the single-portfolio radio is chosen, the combo's current portfolio is pushed into
        // the handler again so getEntityId sees it; an empty combo clears the portfolio selection
        // so getEntityId yields null.
        EntityRadioSelection ptfRadioSelection = new EntityRadioSelection(portfPanel, isSelected -> {
            if (isSelected) {
                ManagedObject portfMo = portfolioCombo.getSelectedItem();
                if (portfMo != null) {
                    selectionHandler.forceSelect(portfMo);
                } else {
                    selectionHandler.clearSelection(PortfolioType.INSTANCE);
                }
            }
        });

        PortfolioGroupPanel portfolioGroupPanel = PortfolioGroupComboBoxBuilder.init(editorFactory)
                                                                  .get(moAccess, selectionHandler);
        final JMoFilterableCombo portfolioLotCombo = portfolioGroupPanel.getCombo();
        // Same pattern for the lot radio: re-select the combo's lot, or clear the lot selection
        // when the combo is empty.
        EntityRadioSelection ptfLotRadioSelection = new EntityRadioSelection(portfolioGroupPanel, isSelected -> {
            if (isSelected) {
                ManagedObject portfLotMo = portfolioLotCombo.getSelectedItem();
                if (portfLotMo != null) {
                    selectionHandler.forceSelect(portfLotMo);
                } else {
                    selectionHandler.clearSelection(PortfolioLotType.INSTANCE);
                }
            }
        });

        // Both combos are sized together.
        MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{portfolioCombo, portfolioLotCombo});

        GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
        // Radio order defines the indexes used just below: 0 all portfolios, 1 lot, 2 single
        // portfolio. The first has no attached editor.
        guiGridRadioButtonPanelBuilder
            .addRadioButton(ATRResource.getString("AllPortfolios"), GUIGridRadioButtonPanelBuilder.RadioSelection.NULL).newRow()
            .addRadioButton(ATRResource.getString("LotPortfolios"), portfolioGroupPanel, ptfLotRadioSelection).newRow()
            .addRadioButton(ATRResource.getString("LaunchCalculSelectedPortfolio"), portfPanel, ptfRadioSelection);
        allPortfolioRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(0);
        allPortfolioRadioBtn.setName("allPortfolioRadioBtn");
        portfolioLotRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(1);
        portfolioLotRadioBtn.setName("portfolioLotRadioBtn");
        onePortfolioRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(2);
        onePortfolioRadioBtn.setName("onePortfolioRadioBtn");

        // Only instruments with an id above the all-instruments id are offered, so the aggregate
        // entry cannot be chosen; the list is shown unsorted and capped in size.
        JMoFilterableCombo instrumentCombo = editorFactory.getFilterableComboBox(
            JMoFilterableComboBuilder.initWith(InstrumentType.NAME)
                    .withRenderOptimization(JMoFilterableComboModel.RenderOptimization.DONT_SORT_AND_APPLY_MAX_SIZE)
                    .withMoFilter(instrMo -> instrMo.get(InstrumentType.ID) > InstrumentType.ALL_INSTRUMENTS_ID));
        beginDateCombo = new GUIDateComboBox();
        beginDateCombo.setName("beginDateCombo");
        endDateCombo = new GUIDateComboBox();
        endDateCombo.setName("endDateCombo");

        // Layout: instrument row, then the radio panel, then the two dates with the View button
        // anchored right.
        JPanel selectionPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(InstrumentType.INSTANCE), instrumentCombo, 4).newRow()
                .add(guiGridRadioButtonPanelBuilder.getPanel(2), 4).newRow()
                .add(ATRResource.getString("begin_date"), beginDateCombo).add(ATRResource.getString("endDate"), endDateCombo)
                .add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel())
                .getPanel();
        selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
        return selectionPanel;
    }

    private JComponent createViewButton() {
        viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        viewButton.addActionListener(e -> {
            Date beginDate = getBeginDate();
            Date endDate = getEndDate();
            // Empty combos are set to today, and the local beginDate and endDate take the same
            // value for the isAfter check below. The context reads the combos again, so it gets the
            // filled-in dates.
            if (beginDate == null) {
                beginDate = new Date();
                beginDateCombo.setDate(beginDate);
            }
            if (endDate == null) {
                endDate = new Date();
                endDateCombo.setDate(endDate);
            }
            // A begin date after the end date only warns and runs nothing.
            if (DateUtils.isAfter(beginDate, endDate)) {
                JOptionPane.showMessageDialog(
                        InstrumentHoldingsPanel.this,
                        ATRResource.getString("MessageDialog.Message.FromDateAfterToDate"),
                        ATRResource.getString("label.warning"),
                        JOptionPane.WARNING_MESSAGE
                );
            } else {
                // Dates are read from the combos again here; when either was empty, both the local
                // value and the combo hold the current time from the steps above, so the context
                // gets those dates. Entity id and type are both null in all-portfolios mode.
                InstrumentHoldingsOperationContext context = new InstrumentHoldingsOperationContext(
                        getInstrumentId(),
                        getEntityId(),
                        getEntityTypeId(),
                        getBeginDate(),
                        getEndDate(),
                        new MoOperationErrorCallbackDialog(InstrumentHoldingsPanel.this)
                );
                // Runs the operation, which puts its results into the context; errors are shown
                // through the error dialog passed in.
                moAccess.runOperation(context);
                List<ManagedObject> instrHoldingMos = context.getResultMos();
                // Cumulated positions are offered only for a non-empty result in all-portfolios or
                // lot mode; a single portfolio never enables it.
                boolean cumulatedHoldingsAvailable =  !instrHoldingMos.isEmpty() && (allPortfolioRadioBtn.isSelected() || portfolioLotRadioBtn.isSelected());
                // An empty result shows a warning but still goes on to reset the MoSet, so the
                // table is emptied.
                if(instrHoldingMos.isEmpty()) {
                    JOptionPane.showMessageDialog(
                            InstrumentHoldingsPanel.this,
                            ATRResource.getString("MessageDialog.Message.NoData"),
                            ATRResource.getString("label.warning"),
                            JOptionPane.WARNING_MESSAGE
                    );
                }
                cumulAction.setEnabled(cumulatedHoldingsAvailable);
                // Replaces only the holding objects in the shared MoSet, leaving the reference
                // data loaded at start in place.
                moSet.reset(new ObjectType[]{InstrumentHoldingType.INSTANCE}, instrHoldingMos);
            }
        });
        viewButton.setToolTipText(ATRResource.getString("button.View"));
        // Disabled until an instrument is selected, see registerListeners.
        viewButton.setEnabled(false);
        viewButton.setName("viewButton");
        return viewButton;
    }

    private void registerListeners() {
        // The View button follows the instrument selection: enabled for any selected instrument,
        // disabled when it is cleared.
        selectionHandler.addListener(InstrumentType.INSTANCE,
                (MoSingleSelectionListener) instrMo -> viewButton.setEnabled(instrMo != null));
    }

    private Date getEndDate() {
        return endDateCombo.getDate();
    }

    private Date getBeginDate() {
        return beginDateCombo.getDate();
    }

    /**
     * The id is taken from the handler's last selected object of the chosen mode's type, not from
     * the combo itself, which is why the radio callbacks above force that selection.
     */
    private Integer getEntityId() {
        if(allPortfolioRadioBtn.isSelected()) {
            return null;
        }
        if (onePortfolioRadioBtn.isSelected()) {
            ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            return portfMo == null ? null : portfMo.get(PortfolioType.ID);
        } else if (portfolioLotRadioBtn.isSelected()) {
            ManagedObject portfLotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
            return portfLotMo == null ? null : portfLotMo.get(PortfolioLotType.ID);
        }
        return null;
    }

    // Entity type codes expected by the holdings operation: 1 for a single portfolio, 13 for a portfolio lot
    private Integer getEntityTypeId() {
        if(allPortfolioRadioBtn.isSelected()) {
            return null;
        }
        if (onePortfolioRadioBtn.isSelected()) {
            return 1;
        } else if (portfolioLotRadioBtn.isSelected()) {
            return 13;
        }
        return null;
    }

    /**
     * Null when no instrument has been selected.
     */
    private Integer getInstrumentId() {
        ManagedObject instrMo = selectionHandler.getLastSelectedMo(InstrumentType.INSTANCE);
        return instrMo == null ? null : instrMo.get(InstrumentType.ID);
    }

    /**
     * When the portfolio combo switches how portfolios are shown as text, the holdings table is
     * repainted so its cells follow.
     */
    private PortfolioPanel createPortfolioPanel() {
        return PortfolioComboBoxBuilder.init(editorFactory)
                                       .withSelectionHandler(selectionHandler).withStringificationSwitchFunctor(stringifier -> {
                    holdingsTablePanel.repaint();
                })
                                       .get(moAccess, selectionHandler);
    }

    private JPanel createHoldingTablePanel() {
        tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("InstrumentsPosition.Title")));
        // The table's model chooser talks to this panel through the listener: it reads the current
        // model id and, when another model is chosen, stores it and rebuilds the table.
        TableModelChangesListener listener = new TableModelChangesListener() {
            @Override
            public Integer getCurrentModelId() {
                return currentModelId;
            }

            public void newModelSelected(ObjectType tableType, Integer modelId) {
                currentModelId = modelId;
                initTable(this);
                // Revalidation makes the layout pick up the rebuilt table component.
                revalidate();
            }
        };

        initTable(listener);

        return tablePanel;
    }

    /**
     * Rebuilds the whole table component inside tablePanel for the current model. It runs once at
     * start and again after each model change.
     */
    private void initTable(TableModelChangesListener listener) {
        tablePanel.removeAll();
        // Both menu actions are made only once, so their selection listeners are registered a
        // single time however often the table is rebuilt.
        if (holdingAction == null) {
            holdingAction = createHoldingAction();
            openTransactionsAction = createOpenTransactionsAction();
        }
        // The table is bound to the shared MoSet and selection handler, so rows come from the
        // holding objects reset by View and a row click becomes the last selected holding read by
        // the actions below.
        holdingsTablePanel = TableModelBuilderFactory
                .initTable(
                        InstrPositionTableType.INSTANCE,
                        techWrapper,
                        currentModelId,
                        listener,
                        selectionHandler,
                        moSet,
                        moAccess
                )
                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                .enableMultiSelection()
                .addMenuItem(holdingAction)
                .addMenuItem(openTransactionsAction)
                .getJMoTablePanelWithFilter(DefaultParentProvider.INSTANCE);
        holdingsTablePanel.getToolBar().addSeparator();
        holdingsTablePanel.addAction(cumulAction, "cumulButton");
        // After a model switch the cumul button stays off until View is pressed again, whatever
        // the previous result was.
        cumulAction.setEnabled(false);
        tablePanel.add(holdingsTablePanel, BorderLayout.CENTER);
    }

    /**
     * The transactions action pulls its parameters from the last selected holding row each time it
     * asks, so it works on whatever row is current.
     */
    private CustomAbstractAction createOpenTransactionsAction() {
        PortfolioTransactionsAction.Functor portfolioTransactionFunctor = new PortfolioTransactionsAction.Functor() {
            public Integer getInstrumentId() {
                return getValue(InstrumentHoldingType.INSTR_ID);
            }

            public Integer getPortfolioId() {
                return getValue(InstrumentHoldingType.PORTF_ID);
            }

            // The range spans one day back from the holding date: a holding on day D yields
            // transactions from D minus one day to D.
            public Date getStartDate() {
                return DateUtils.removeDaysFromDate(getValue(InstrumentHoldingType.DATE), 1);
            }

            public Date getEndDate() {
                return getValue(InstrumentHoldingType.DATE);
            }

            // Null when no holding row is selected; every getter then returns null, and the start
            // date depends on how removeDaysFromDate treats null.
            private <T> T getValue(AbstractField<T> instrId) {
                ManagedObject selectedMo = selectionHandler.getLastSelectedMo(InstrumentHoldingType.INSTANCE);
                if (selectedMo == null) {
                    return null;
                }
                return selectedMo.get(instrId);
            }
        };
        PortfolioTransactionsAction viewPortfolioTransactionsAction = PortfolioTransactionsAction.create(moAccess, portfolioTransactionFunctor);
        // The action is usable only for a selected holding row that carries an instrument id.
        selectionHandler.addListener(
                InstrumentHoldingType.INSTANCE,
                (MoSingleSelectionListener) instrumentHoldingMo -> {
                    if (instrumentHoldingMo == null) {
                        viewPortfolioTransactionsAction.setEnabled(false);
                        return;
                    }
                    Integer instrId = instrumentHoldingMo.get(InstrumentHoldingType.INSTR_ID);
                    viewPortfolioTransactionsAction.setEnabled(instrId != null);
                }
        );
        viewPortfolioTransactionsAction.setEnabled(false);
        return viewPortfolioTransactionsAction;
    }

    /**
     * Opens the holding frame for the selected row's portfolio id, with its date supplied by
     * HoldingClassifDataProvider.
     */
    private OpenHoldingMoOpenFrameAction createHoldingAction() {
        OpenHoldingMoOpenFrameAction viewPortfolioHoldingAction = new OpenHoldingMoOpenFrameAction(
                selectionHandler,
                moAccess,
                new HoldingClassifDataProvider(),
                InstrumentHoldingType.PORTF_ID
        );
        // Same enabling rule as the transactions action: a selected row with an instrument id.
        selectionHandler.addListener(
                InstrumentHoldingType.INSTANCE,
                (MoSingleSelectionListener) instrumentHoldingMo -> {
                    if (instrumentHoldingMo == null) {
                        viewPortfolioHoldingAction.setEnabled(false);
                        return;
                    }
                    Integer instrId = instrumentHoldingMo.get(InstrumentHoldingType.INSTR_ID);
                    viewPortfolioHoldingAction.setEnabled(instrId != null);
                }
        );
        viewPortfolioHoldingAction.setEnabled(false);
        return viewPortfolioHoldingAction;
    }

    /**
     * Toolbar action that opens the cumulated holdings dialog on the same MoSet, so it sees the
     * rows of the last View.
     */
    private class CumulAction extends CustomAbstractAction {
        CumulAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("cumul"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("cumulPosition"));
            putValue(LONG_DESCRIPTION, ATRResource.getString("cumulPosition"));
        }

        @Override
        public void actionPerformed() {
            InstrumentHoldingsCumulPanel holdingsCumulPanel = new InstrumentHoldingsCumulPanel(moAccess, moSet);
            JOptionPane optionPane = new JOptionPane(holdingsCumulPanel);
            JDialog dialog = optionPane.createDialog(InstrumentHoldingsPanel.this, ATRResource.getString("cumulPosition"));
            // When a holding row is selected, the dialog starts on that row's date; otherwise its
            // own default applies.
            ManagedObject instrumentHoldingMo = selectionHandler.getLastSelectedMo(InstrumentHoldingType.INSTANCE);
            if (instrumentHoldingMo != null) {
                holdingsCumulPanel.setSelectedDate(instrumentHoldingMo.get(InstrumentHoldingType.DATE));
            }
            dialog.pack();
            dialog.setVisible(true);
        }
    }

    /**
     * Supplies the holding frame with the date of the selected row. Classification and
     * configuration ids are null and the look-through, head stock and benchmark options are off.
     */
    private class HoldingClassifDataProvider implements HoldingClassifFrameType.DataProvider {
        @Override
        public Date getDate() {
            ManagedObject selectedMo = selectionHandler.getLastSelectedMo(InstrumentHoldingType.INSTANCE);
            if (selectedMo == null) {
                return null;
            }
            return selectedMo.get(InstrumentHoldingType.DATE);
        }

        @Override
        public Integer getClassificationId() {
            return null;
        }

        @Override
        public Integer getConfigurationId() {
            return null;
        }

        @Override
        public boolean isLookThroughEnabled() {
            return false;
        }

        @Override
        public boolean isHeadStockAnalysis() {
            return false;
        }

        @Override
        public boolean isWithBenchmarkInstrument() {
            return false;
        }
    }
}
