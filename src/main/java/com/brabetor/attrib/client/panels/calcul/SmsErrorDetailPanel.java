/*
 * Builds a Swing panel that shows the detail rows of one SMS check result for one portfolio. The
 * top area has an instrument and date filter, the middle has the detail table, and the bottom has
 * either holdings (bond errors) or share net values (share errors) above the matching
 * transactions. Every table reads from one shared MoSet that loadData fills at construction.
 * Selecting a detail row reloads the lower tables from that row's instrument id, portfolio id and
 * date range, and changing a filter runs the detail query again. A toolbar button passes the
 * chosen date range to a CashAdjustmentLauncher.
 */
package com.brabetor.attrib.client.panels.calcul;

import com.brabetor.attrib.client.panels.revaluation.graphic.AliveFlagRenderer;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.InstrDataProvider;
import com.brabetor.client.actions.instrument.InstrumentShortcut;
import com.brabetor.client.actions.portfolio.PortfolioNavAction;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.components.portfolio.PortfolioCodeNameStringifier;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.datamgt.instrument.management.HoldingsShortcut;
import com.brabetor.client.datamgt.instrument.management.TransactionsShortcut;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.tablemodels.TableModelBuilder;
import com.brabetor.client.tablemodels.TableModelChangePanel;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.utils.params.AttrInstrumentPresentation;
import com.brabetor.client.utils.params.ExternalCodesRequest;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.core.util.stringifier.DoubleFormatStringifierUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoViewPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentHoldingsOperationContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.nav.ShareNetValueOperationContext;
import com.brabetor.interfaces.datamgt.operations.smsresult.SmsResultOperationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.functions.treatment.SmsErrorTreatmentDetailTableType;
import com.brabetor.metamodel.functions.treatment.SmsSharesErrorTreatmentDetailTableType;
import com.brabetor.metamodel.functions.treatment.TreatmentDetailType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.AttrParamUtils;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleLgType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.instruments.InstrPositionTableType;
import com.brabetor.tablemodel.data.instruments.InstrumentHoldingType;
import com.brabetor.tablemodel.data.portfolio.ShareNetValueTableType;
import com.brabetor.tablemodel.data.transaction.CashStockTransactionTableType;
import com.brabetor.tablemodel.data.transaction.TCashSecurityType;
import com.brabetor.tablemodel.data.transaction.TransactionCashFieldMapperImpl;
import com.brabetor.tablemodel.data.transaction.TransactionCategoryProviderBasedOnMoSet;
import com.brabetor.tablemodel.data.transaction.TransactionConverter;
import com.brabetor.tablemodel.data.transaction.TransactionFieldMapper;
import com.brabetor.tablemodel.data.transaction.TransactionFieldMapperImpl;
import com.brabetor.tablemodel.data.transaction.TransactionType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.or;

/**
 * All tables are built from panelContext, which wraps moSet. Each reload changes moSet by
 * resetting one object type, and never by assigning a new set.
 */
public class SmsErrorDetailPanel extends AbstractJMoViewPanel {

    /**
     * Fixed width in pixels, used as the preferred, minimum and maximum width of the instrument
     * filter combo so the grid layout cannot stretch or shrink it.
     */
    private static final int INSTRUMENT_COMBO_WIDTH = 300;

    /**
     * Selects the bond or share behaviour: the detail table model, holdings or share net values in
     * the lower area, the transaction categories that are loaded, whether thresholds are read, and
     * whether the cash adjustment button is visible.
     */
    private final SmsErrorType smsErrorType;
    /**
     * Together with treatmentResultId, identifies the SMS result on screen. filterDetails uses
     * both again to scope every new detail query.
     */
    private final int portfolioId;
    private final long treatmentResultId;
    private final CashAdjustmentLauncher cashAdjustmentLauncher;
    private final TechWrapper techWrapper;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final JMoEditorFactory editorFactory;
    /**
     * Assigned once by loadData during construction, before panelContext is built. After that,
     * reloads only reset object types inside it.
     */
    private MoSet moSet;
    private final MoPanelContext panelContext;
    /**
     * Both date combos stay null until createFilterPanel runs, and filterDetails checks for that.
     */
    private GUIDateComboBox startDateFilterComboBox;
    private GUIDateComboBox endDateFilterComboBox;
    /**
     * Both thresholds stay null for SHARE errors because loadSmsThresholds runs only for BOND.
     * fillToolBar adds a label only for a threshold that is not null.
     */
    private Double smsBondThreshold = null;
    private Double smsCashThreshold = null;
    /**
     * Null until createFilterPanel. Selecting an instrument in it publishes an ATTRInstrumentType
     * selection, and that selection drives filterDetails.
     */
    private JMoFilterableCombo instrumentFilterComboBox;

    public SmsErrorDetailPanel(SmsErrorType smsErrorType, int portfolioId, long treatmentResultId,
                               MoAccess moAccess, TechWrapper techWrapper,
                               CashAdjustmentLauncher cashAdjustmentLauncher) {
        this.moAccess = moAccess;
        this.techWrapper = techWrapper;
        this.smsErrorType = smsErrorType;
        this.portfolioId = portfolioId;
        this.treatmentResultId = treatmentResultId;
        this.cashAdjustmentLauncher = cashAdjustmentLauncher;
        // Shared by the context, the shortcuts and the listeners, so each of them sees the same
        // last-selected detail row.
        selectionHandler = new MoSelectionHandler();
        // Has to run before MoPanelContextBuilder.init, because it is the step that assigns moSet.
        // Without it, the context would be built from null.
        loadData();
        panelContext = MoPanelContextBuilder.init(moAccess, moSet).withReadOnly(false)
                .withMoSelectionHandler(selectionHandler).getPanelContext();
        editorFactory = new JMoEditorFactory(panelContext);
        // Runs last because building the layout needs editorFactory, panelContext and the
        // thresholds that loadData has already set.
        createLayout();
    }

    /**
     * Loads the SMS result and the reference data in three steps. It runs the result operation,
     * builds the set from static typologies and queries, and then resets the operation's lists
     * into the set by object type.
     */
    @Override
    protected void loadData() {
        SmsResultOperationContext operationContext = new SmsResultOperationContext(portfolioId, treatmentResultId,
                MoOperationErrorCallback.NULL);
        moAccess.runOperation(operationContext);
        // The three lists are read from the context after runOperation returns. They are put into
        // moSet only after the set is built.
        MoList treatmentDetailMos = operationContext.getTreatmentDetailMos();
        MoList attrInstrumentMos = operationContext.getAttrInstrumentMos();
        MoList attrInstrRefMos = operationContext.getAttrInstrRefMos();

        // Reference data for the transaction conversion and the display: weighting rules,
        // cash-security rows, every cached typology, typology descriptions and the favourite
        // external codes. TransactionCategoryProviderBasedOnMoSet later reads from this same set.
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale())
                .addAll(TTransactionWeightingRuleLgType.INSTANCE.getInitialMos())
                .addAll(TTransactionWeightingRuleType.INSTANCE.getInitialMos())
                .addAll(TCashSecurityType.INSTANCE.getInitialMos())
                .addAll(moAccess.getAllTypologiesFromCache(BrabetorTypesRepository.get()))
                .addAll(TypologyDescriptionType.INSTANCE.getInitialMos())
                .addAll(ExternalCodesRequest.getFavoriteExternalCodesParam(moAccess));

        // Bond errors only. The first query joins calc option values through their calc setting to
        // the portfolio's default link and keeps only the two SMS option codes. The second query
        // loads the global ATTR parameters with the same two names. loadSmsThresholds reads both
        // results back from moSet.
        if (SmsErrorType.BOND == smsErrorType) {
            moSetBuilder.addAll(moAccess.runQueries(moAccess.startQuery(CalcOptionValueType.INSTANCE,
                    and(equal(CalcOptionValueType.CALC_SETTING_ID, CalcSettingType.ID),
                            or(equal(CalcOptionValueType.CALC_OPTION_CODE,
                                    CalcOptionType.SMS_CHECK_PRECISION.getColumnName()),
                                    equal(CalcOptionValueType.CALC_OPTION_CODE,
                                            CalcOptionType.SMS_CHECK_CASH_THRESHOLD.getColumnName())),
                            equal(CalcSettingType.ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                            equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioId),
                            equal(ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE))).selectAll(),
                    moAccess.startQuery(ATTRParamType.INSTANCE, or(
                            equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_SMS_PRECISION.getParamName()),
                            equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_SMS_CASH_THRESHOLD.getParamName())))
                            .selectAll()));
        }

        // Adds the portfolio's name and code, all users, entities with group-based authorisation,
        // third parties and actors. Additional constraints are switched off for the portfolio and
        // user queries.
        moSet = moSetBuilder.addAll(moAccess.runQueries(
                moAccess.startQuery(PortfolioType.INSTANCE,
                        equal(PortfolioType.ID, portfolioId)).select(PortfolioType.NAME)
                        .select(PortfolioType.CODE).useAdditionalConstraints(false),
                moAccess.startQuery(TechUserType.INSTANCE).selectAll().useAdditionalConstraints(false),
                moAccess.startQuery(TechEntityType.INSTANCE,
                        equal(TechEntityType.SECURITY_FLAG, TechEntityType.GROUP_BASED_AUTHORISATION))
                        .select(TechEntityType.NAME),
                moAccess.startQuery(ThirdPartyType.INSTANCE).select(ThirdPartyType.NAME),
                moAccess.startQuery(ActorsType.INSTANCE).select(ActorsType.LAST_NAME))).getMoSet();
        // Replaces whatever the set holds for each type with the operation's results. This happens
        // after getMoSet so that these three types come only from the operation.
        moSet.reset(TreatmentDetailType.INSTANCE, treatmentDetailMos);
        moSet.reset(ATTRInstrumentType.INSTANCE, attrInstrumentMos);
        moSet.reset(ATTRInstrRefType.INSTANCE, attrInstrRefMos);
        // Collects the instrument ids referenced by the operation's ATTR instruments so that only
        // those InstrumentType rows are loaded, with their name only.
        Set<Integer> attrInstrumentIds = attrInstrumentMos.stream()
                .map(managedObject -> managedObject.get(ATTRInstrumentType.ID))
                .distinct().collect(Collectors.toSet());
        MoList instrumentMos = moAccess.startQuery(InstrumentType.INSTANCE, Constraints.in(InstrumentType.ID,
                attrInstrumentIds)).select(InstrumentType.NAME).execute();
        moSet.reset(InstrumentType.INSTANCE, instrumentMos);
        // Runs after moSet is complete, because the thresholds are read from the calc option and
        // ATTR parameter objects that were loaded into it above.
        if (SmsErrorType.BOND == smsErrorType) {
            loadSmsThresholds();
        }
    }

    /**
     * Runs the holdings operation for one instrument, portfolio and date range. It then replaces
     * every InstrumentHoldingType object in moSet, which drops the holdings of the previous
     * selection.
     */
    private void reloadHoldings(Integer instrId, Integer ptfId, Date beginDate, Date endDate) {
        InstrumentHoldingsOperationContext context = new InstrumentHoldingsOperationContext(instrId, ptfId,
                1, beginDate, endDate, MoOperationErrorCallback.NULL);
        moAccess.runOperation(context);
        moSet.reset(InstrumentHoldingType.INSTANCE, context.getResultMos());
    }

    /**
     * Share-error variant of the lower table. It resolves the instrument's share class in the
     * portfolio and loads that share's net values over the date range.
     */
    private void reloadShareNetValues(Integer instrId, Integer ptfId, Date beginDate, Date endDate) {
        // Look up the share class of the instrument in the portfolio to get its share id and frequency
        MoQuery portfShareIdQuery = moAccess.startQuery(PortfolioShareClassType.INSTANCE,
                        and(equal(PortfolioShareClassType.PORTF_ID, ptfId),
                                equal(PortfolioShareClassType.INSTRUMENT_ID, instrId)))
                .select(PortfolioShareClassType.PORTF_SHARE_ID)
                .select(PortfolioShareClassType.FREQUENCY_ID);
        List<ManagedObject> portfShareMos = moAccess.runQueries(portfShareIdQuery);
        // Needs exactly one share class row. With zero rows or several, no share id can be chosen,
        // so the else branch runs.
        if (portfShareMos.size() == 1) {
            ManagedObject ptfShareMo = portfShareMos.get(0);
            Integer portfShareId = ptfShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
            Integer frequencyId = ptfShareMo.get(PortfolioShareClassType.FREQUENCY_ID);
            // A share class without a frequency is passed on to the operation as -1.
            if (frequencyId == null) {
                frequencyId = -1;
            }
            ShareNetValueOperationContext context = new ShareNetValueOperationContext(portfShareId, beginDate, endDate,
                    frequencyId, MoOperationErrorCallback.NULL);
            moAccess.runOperation(context);
            // Replaces all share net values in moSet, so values from the previous selection do not
            // remain.
            moSet.reset(ShareNetValueType.INSTANCE, context.getResultMos());
        } else {
            // No single share class found: clear the NAVs in moSet
            moSet.reset(ShareNetValueType.INSTANCE, MoList.empty());
        }
    }

    /**
     * Loads transactions twice through one converter, once with the security field mapper and once
     * with the cash mapper. The converted list is read only after both passes, so it covers both
     * kinds of transaction.
     */
    private void reloadTransactions(Integer instrId, Integer ptfId, Date beginDate, Date endDate) {
        TransactionConverter.ToLocalModel transactionConverter =
                new TransactionConverter.ToLocalModel(NextIdUtils.getNextIdProviderWithoutDb());
        loadAndConvertTransactionMos(instrId, ptfId, beginDate, endDate,
                new TransactionFieldMapperImpl(), transactionConverter);
        loadAndConvertTransactionMos(instrId, ptfId, beginDate, endDate,
                new TransactionCashFieldMapperImpl(), transactionConverter);
        List<ManagedObject> convertedTransactionMos = transactionConverter.getConvertedTransactionMos();
        // Replaces every TransactionType object in moSet, including the transactions of the
        // previous selection.
        moSet.reset(new ObjectType[]{TransactionType.INSTANCE}, convertedTransactionMos);
    }

    /**
     * One pass of the transaction load. It builds the mapper's filter, queries the mapper's ATTR
     * object type and selects only the mapped fields. It then fetches the extended rows for the
     * same ids and hands both lists to the shared converter.
     */
    private void loadAndConvertTransactionMos(Integer instrId, Integer ptfId, Date beginDate, Date endDate,
                                              TransactionFieldMapper transactionFieldMapper,
                                              TransactionConverter.ToLocalModel transactionConverter) {
        List<Constraint> transactionFilterConstraints =
                createTransactionFilterConstraints(instrId, ptfId, beginDate, endDate, transactionFieldMapper);
        ObjectType objectType = transactionFieldMapper.getAttrObjectType();
        MoQuery transactionMoQuery = moAccess.startQuery(objectType, and(transactionFilterConstraints));
        Collection<Field> mappedFields = transactionFieldMapper.getMappedAttrFields();
        for (Field mappedField : mappedFields) {
            transactionMoQuery.select(mappedField);
        }
        List<ManagedObject> attrTransactionMos = moAccess.runQueries(transactionMoQuery);
        List<ManagedObject> extendedAttrTransactionMos = loadExtendedTransactionMos(
                attrTransactionMos, transactionFieldMapper);
        // The category provider reads from moSet, so the typology data loaded in loadData has to
        // be present before this call.
        transactionConverter.convertToTransactionMos(attrTransactionMos, extendedAttrTransactionMos,
                transactionFieldMapper, new TransactionCategoryProviderBasedOnMoSet(moSet));
    }

    /**
     * Returns an empty MoList when the mapper has no extended transaction type. Otherwise it loads
     * the extended rows whose id is one of the base rows' ids, selecting only the mapper's
     * extended fields.
     */
    private List<ManagedObject> loadExtendedTransactionMos(List<ManagedObject> attrTransactionMos,
                                                                     TransactionFieldMapper transactionFieldMapper) {
        ObjectType extendedType = transactionFieldMapper.getExtendedTransaction();
        if (extendedType == null) {
            return new MoList();
        }

        List<Integer> idsAttrTransaction = MoUtils.getValues(attrTransactionMos, ATTRTransactionType.ID);

        // Finds the field on the extended type whose column name matches ATTRTransactionType.ID,
        // so that the in-constraint matches extended rows to base rows by id.
        Field extendedTransactionIdField = extendedType.getFieldForColumn(ATTRTransactionType.ID.getColumnName());
        MoQuery extTransactionMoQuery = moAccess.startQuery(extendedType,
                Constraints.in(extendedTransactionIdField, idsAttrTransaction));
        Collection<Field> extMappedFields = transactionFieldMapper.getMappedExtendedTransactionFields();
        for (Field extMappedField : extMappedFields) {
            extTransactionMoQuery.select(extMappedField);
        }
        return moAccess.runQueries(extTransactionMoQuery);
    }

    /**
     * Builds the ANDed filter for one mapper: the date window, equality on portfolio and
     * instrument, a join to the transaction type table, and the error type's categories. For BOND,
     * that keeps only rows whose transaction type has category 1, 2, 4 or 5.
     */
    private List<Constraint> createTransactionFilterConstraints(Integer instrId, Integer portfId, Date beginDate,
                                                               Date endDate, TransactionFieldMapper transactionFieldMapper) {
        // The casts require the mapper to return a DateField for DATE and LinkFields for the three
        // link fields. Any other field type throws a ClassCastException here.
        DateField dateField = (DateField) transactionFieldMapper.getAttrTransactionField(TransactionType.DATE);
        List<Constraint> filterConstraints = new ArrayList<>();
        filterConstraints.add(Constraints.lesserThan(dateField, endDate));
        filterConstraints.add(Constraints.greaterThan(dateField, beginDate));

        LinkField portfolioIdField = (LinkField) transactionFieldMapper
                .getAttrTransactionField(TransactionType.PORTFOLIO_ID);
        LinkField instrIdField = (LinkField) transactionFieldMapper
                .getAttrTransactionField(TransactionType.INSTRUMENT_ID);
        filterConstraints.add(Constraints.equal(portfolioIdField, portfId));
        filterConstraints.add(Constraints.equal(instrIdField, instrId));

        LinkField transactionTypeIdField = (LinkField) transactionFieldMapper
                .getAttrTransactionField(TransactionType.TRANSACTION_TYPE_ID);
        // Comparing the link field with TTransactionTypeType.ID joins the transaction type table.
        // The category constraint on the next line depends on that join.
        filterConstraints.add(Constraints.equal(transactionTypeIdField, TTransactionTypeType.ID));

        filterConstraints.add(Constraints.in(TTransactionTypeType.CATEGORY_TYPE_ID,
                smsErrorType.getTransactionCategoryIds()));

        return filterConstraints;
    }

    /**
     * Filter panel at the top. Below it, a vertical split with the detail table on top and,
     * underneath, a grid with the holdings or NAV table above the transaction table. The divider
     * starts 250 pixels down.
     */
    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());
        add(createFilterPanel(), "North");
        JPanel holdingsAndTransactionSPanel = GUIGridPanelBuilder.init()
                .add(SmsErrorType.SHARE == smsErrorType ? createShareNetValuePanel() : createHoldingPanel(), false)
                .newRow()
                .add(createTransactionPanel(), true)
                .getPanel();
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical().setTop(createCenterPanel())
                .setBottom(holdingsAndTransactionSPanel).setDividerLocation(250).getSplitPane();
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Transaction table over CashStockTransactionTableType. It supports Excel export with the
     * locale's decimal separator, draws alive flags with AliveFlagRenderer, can filter every
     * column and is sorted by the first column.
     */
    private JComponent createTransactionPanel() {
        TableModelChangePanel transactionPanel = new TableModelChangePanel(techWrapper,
                CashStockTransactionTableType.INSTANCE, panelContext) {
            @Override
            public void fillTableModelBuilder(TableModelBuilder tableModelBuilder) {
                tableModelBuilder.useExcelFunctionalities(true, true,
                        ATRFormat.getInstance().getExcelDecimalSeparator()).setFirstColumnModelDefaultSorted()
                        .setRendererParameters(new AliveFlagRenderer()).withAllColumnFilterable().getJMoTablePanel();
            }
        };
        transactionPanel.withBorder();
        transactionPanel.setName("transactionPanel");
        // finishInit comes after the border and name are set, once the configuration of the panel
        // is complete.
        transactionPanel.finishInit();
        return transactionPanel;
    }

    /**
     * Holdings table for bond errors. Multiple rows can be selected.
     */
    private JComponent createHoldingPanel() {
        TableModelChangePanel holdingPanel = new TableModelChangePanel(techWrapper, InstrPositionTableType.INSTANCE,
                panelContext) {
            @Override
            public void fillTableModelBuilder(TableModelBuilder tableModelBuilder) {
                tableModelBuilder.useExcelFunctionalities(true, true,
                        ATRFormat.getInstance().getExcelDecimalSeparator()).enableMultiSelection();
            }
        };
        holdingPanel.withBorder();
        // Preferred, maximum and minimum size all get the same 100-pixel height and keep the
        // current preferred width, so the table keeps a fixed height in the grid.
        holdingPanel.setPreferredSize(new Dimension(holdingPanel.getPreferredSize().width, 100));
        holdingPanel.setMaximumSize(new Dimension(holdingPanel.getPreferredSize().width, 100));
        holdingPanel.setMinimumSize(new Dimension(holdingPanel.getPreferredSize().width, 100));
        holdingPanel.setName("holdingPanel");
        holdingPanel.finishInit();
        return holdingPanel;
    }

    /**
     * Panel used in detail when errors are of type SHARE, displaying the share net values.
     */
    private JComponent createShareNetValuePanel() {
        // Set up like the holdings panel, with a fixed 100-pixel height, plus an extra Portfolio
        // column added before the standard columns.
        TableModelChangePanel shareNetValuePanel = new TableModelChangePanel(techWrapper,
                ShareNetValueTableType.INSTANCE, panelContext) {
            @Override
            public void fillTableModelBuilder(TableModelBuilder tableModelBuilder) {
                tableModelBuilder.useExcelFunctionalities(true, true,
                        ATRFormat.getInstance().getExcelDecimalSeparator()).enableMultiSelection()
                        .setBeforeAddingColumnFunctor(jMoTableBuilder -> {
                            // Resolves the net value's PORTF_ID link in the set passed to the
                            // stringifier and prints the portfolio's code and name. When the
                            // portfolio is not found, it returns an empty string instead of
                            // failing.
                            jMoTableBuilder.addColumn(ATRResource.getString("Portfolio"), new MoStringifier() {
                                private final MoStringifier portfolioCodeNameStringfier = new PortfolioCodeNameStringifier();

                                @Override
                                public String toString(ManagedObject shareMo, ReadOnlyMoSet moSet) {
                                    ManagedObject portfolioMo = MoLinkUtils
                                            .findTargetMo(shareMo, ShareNetValueType.PORTF_ID, moSet);
                                    if (portfolioMo != null) {
                                        return portfolioCodeNameStringfier.toString(portfolioMo, moSet);
                                    }
                                    return "";
                                }
                            });
                        });
            }
        };
        shareNetValuePanel.withBorder();
        shareNetValuePanel.setPreferredSize(new Dimension(shareNetValuePanel.getPreferredSize().width, 100));
        shareNetValuePanel.setMaximumSize(new Dimension(shareNetValuePanel.getPreferredSize().width, 100));
        shareNetValuePanel.setMinimumSize(new Dimension(shareNetValuePanel.getPreferredSize().width, 100));
        shareNetValuePanel.setName("shareNetValuePanel");
        shareNetValuePanel.finishInit();
        return shareNetValuePanel;
    }

    /**
     * Builds the detail table with four shortcuts, a cash adjustment button and threshold labels.
     * It also registers the selection listener that reloads the lower tables whenever the selected
     * detail row changes.
     */
    private JPanel createCenterPanel() {
        InstrumentShortcut instrumentShortcut = new InstrumentShortcut(moAccess,
                TreatmentDetailType.DETAIL_ID_1, true);
        instrumentShortcut.setEnabledListener(selectionHandler);
        // initialy panel is not selected
        instrumentShortcut.setEnabled(false);

        TransactionsShortcut transactionsShortcut = new TransactionsShortcut(moAccess,
                TreatmentDetailType.DETAIL_ID_1, new InstrumentDataProvider());
        transactionsShortcut.setEnabledListener(selectionHandler);
        // initialy panel is not selected
        transactionsShortcut.setEnabled(false);

        // Holds the NAV action for SHARE errors or the holdings shortcut for BOND errors. The same
        // object is used in both the menu and the toolbar.
        MoOpenFrameAction holdingOrNavShortcut = getHoldingOrNavShortcut();

        // Enabled from DETAIL_ID_2 of the selected row. The functor returns that portfolio from
        // moSet, or null when no detail row is selected.
        PortfolioCharacteristicsAction portfolioShortcut = PortfolioCharacteristicsAction.Builder
                .initialise(moAccess)
                .setEnabledListener(selectionHandler, TreatmentDetailType.DETAIL_ID_2)
                .withFunctor(() -> {
                    if (getSelectedDetailMo() == null) {
                        return null;
                    }
                    return moSet.findMoByIntId(PortfolioType.INSTANCE,
                            getSelectedDetailMo().get(TreatmentDetailType.DETAIL_ID_2));
                }).getAction();
        portfolioShortcut.setEnabled(false);

        // The table type comes from the error type, so bond and share errors show different detail
        // columns over the same TreatmentDetailType objects.
        TableModelChangePanel modelChangePanel = new TableModelChangePanel(techWrapper,
                smsErrorType.getModelTableType(), panelContext) {
            @Override
            public void fillTableModelBuilder(TableModelBuilder tableModelBuilder) {
                tableModelBuilder.withAllColumnFilterable()
                        .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                        .addMenuItem(instrumentShortcut)
                        .addMenuItem(transactionsShortcut)
                        .addMenuItem(holdingOrNavShortcut)
                        .addMenuItem(portfolioShortcut)
                        .setFirstColumnModelDefaultSorted().setSortable(true);
            }

            @Override
            public void fillToolBar(JToolBar toolBar) {
                toolBar.setVisible(true);
                toolBar.add(instrumentShortcut);
                toolBar.add(transactionsShortcut);
                toolBar.add(holdingOrNavShortcut);
                toolBar.add(portfolioShortcut);
                toolBar.addSeparator();
                toolBar.add(createCashAdjustmentButton());
                // Shown unformatted through Double's string form, so the fallback 1e-05 appears as
                // "1.0E-5".
                if (smsBondThreshold != null) {
                    toolBar.addSeparator();
                    JLabel smsBondThresholdLabel = new JLabel(ATRResource.getString("stringifier.floor") + ": "
                            + smsBondThreshold);
                    smsBondThresholdLabel.setName("smsBondThresholdLabel");
                    toolBar.add(smsBondThresholdLabel);
                }
                if (smsCashThreshold != null) {
                    toolBar.addSeparator();
                    // Formats the cash threshold as a percentage using OpStringifierProperties(4,
                    // '.') and removes trailing zeros.
                    Stringifier formatStringifier = DoubleFormatStringifierUtils.createFormatStringifier(DoubleFormat.PERCENT,
                            new OpStringifierProperties(4, '.').withRemoveTrailingZeros());
                    JLabel smsCashThresholdLabel = new JLabel(ATRResource.getString("cash.threshold") + ": "
                            + formatStringifier.toString(smsCashThreshold));
                    smsCashThresholdLabel.setName("smsCashThresholdLabel");
                    toolBar.add(smsCashThresholdLabel);
                }
            }
        };
        // Double-clicking a detail row runs the transactions shortcut for that row.
        modelChangePanel.withDoubleClickAction(transactionsShortcut);
        modelChangePanel.withBorder();
        modelChangePanel.setName("smsCenterPanel");
        modelChangePanel.finishInit();

        // Without a selection, all three lower object types are cleared whatever the error type.
        // With a selection, the row's ids and dates drive the reloads. For example, a BOND row
        // reloads holdings and then transactions for DETAIL_ID_1 in portfolio DETAIL_ID_2 between
        // DETAIL_DATE_1 and DETAIL_DATE_2.
        selectionHandler.addListener(TreatmentDetailType.INSTANCE, (MoSingleSelectionListener) mo -> {
            if (mo == null) {
                moSet.reset(InstrumentHoldingType.INSTANCE, MoList.empty());
                moSet.reset(TransactionType.INSTANCE, MoList.empty());
                moSet.reset(ShareNetValueType.INSTANCE, MoList.empty());
            } else {
                Integer instrId = mo.get(TreatmentDetailType.DETAIL_ID_1);
                Integer ptfId = mo.get(TreatmentDetailType.DETAIL_ID_2);
                Date beginDate = mo.get(TreatmentDetailType.DETAIL_DATE_1);
                Date endDate = mo.get(TreatmentDetailType.DETAIL_DATE_2);
                if (SmsErrorType.SHARE == smsErrorType) {
                    reloadShareNetValues(instrId, ptfId, beginDate, endDate);
                } else {
                    reloadHoldings(instrId, ptfId, beginDate, endDate);
                }
                reloadTransactions(instrId, ptfId, beginDate, endDate);
            }
        });
        return modelChangePanel;
    }

    /**
     * For SHARE errors, returns a portfolio NAV action whose functor reads the selected row.
     * Otherwise it returns a holdings shortcut that starts disabled and is enabled through the
     * selection handler.
     */
    @NotNull
    private MoOpenFrameAction getHoldingOrNavShortcut() {
        MoOpenFrameAction navShortcut;
        if (smsErrorType == SmsErrorType.SHARE) {
            PortfolioNavAction.Functor functor = new PortfolioNavActionFunctor();
            navShortcut = PortfolioNavAction.create(moAccess, functor);
        } else {
            HoldingsShortcut holdingsShortcut = new HoldingsShortcut(moAccess,
                    TreatmentDetailType.DETAIL_ID_1, new InstrumentDataProvider());
            holdingsShortcut.setEnabledListener(selectionHandler);
            // initialy panel is not selected
            holdingsShortcut.setEnabled(false);
            navShortcut = holdingsShortcut;
        }
        return navShortcut;
    }

    /**
     * Calc option values of the portfolio's default setting take priority. When a value is missing
     * or NaN, the matching ATTR parameter is used instead. The bond threshold falls back to 1e-05
     * when there is no parameter. The cash threshold stays null, and so has no label, when the
     * parameter is absent or empty.
     */
    private void loadSmsThresholds() {
        MoList calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE);
        // getOptionValue returns Object, and the cast to Double here fails if the option holds a
        // value of another type.
        smsBondThreshold = (Double) CalcOptionType.getOptionValue(CalcOptionType.SMS_CHECK_PRECISION,
                calcOptionValueMos);
        smsCashThreshold = (Double) CalcOptionType.getOptionValue(CalcOptionType.SMS_CHECK_CASH_THRESHOLD,
                calcOptionValueMos);
        if (DoubleUtils.isNaNOrNull(smsBondThreshold)) {
            List<ManagedObject> attrParamMos = moSet.getAll(ATTRParamType.INSTANCE,
                    new MoFieldFilter(ATTRParamType.ATTR_NAME, ATTRParamType.MO_SMS_PRECISION.getParamName()));
            if (attrParamMos.isEmpty()) {
                smsBondThreshold = 1e-05;
            } else {
                String attrParamValue = attrParamMos.get(0).get(ATTRParamType.ATTR_VALUE);
                // The parameter text is parsed by AttrParamUtils.getSmsPrecison and then turned
                // into a double.
                smsBondThreshold = AttrParamUtils.getSmsPrecison(attrParamValue).doubleValue();
            }
        }

        // Same fallback for the cash threshold: use the ATTR parameter when no calc option value is set
        if (DoubleUtils.isNaNOrNull(smsCashThreshold)) {
            List<ManagedObject> attrParamMos = moSet.getAll(ATTRParamType.INSTANCE,
                    new MoFieldFilter(ATTRParamType.ATTR_NAME, ATTRParamType.MO_SMS_CASH_THRESHOLD.getParamName()));
            if (!attrParamMos.isEmpty()) {
                String attrParamValue = attrParamMos.get(0).get(ATTRParamType.ATTR_VALUE);
                if (StringUtils.isNotEmpty(attrParamValue)) {
                    // A value that is not numeric makes Double.valueOf throw a
                    // NumberFormatException, which leaves loadData and the constructor.
                    smsCashThreshold = Double.valueOf(attrParamValue);
                }
            }
        }
    }

    /**
     * Visible only for BOND errors. It is enabled only when the user has full LAUNCH_CASH access,
     * and it has a fixed size of 150 by 28 pixels.
     */
    private JButton createCashAdjustmentButton() {
        JButton cashAjustmentButton = new JButton(ATRResource.getString("button.CashAjustment"));
        cashAjustmentButton.setName("cashAjustmentButton");
        cashAjustmentButton.setIcon(IconsResource.getImageIcon("action.running"));
        cashAjustmentButton.setVisible(SmsErrorType.BOND == smsErrorType);
        cashAjustmentButton.setEnabled(moAccess.isFullAccess(TechUnitRightType.LAUNCH_CASH));
        JComponentUtils.resizeComponent(cashAjustmentButton, new Dimension(150, 28));

        ActionListener cashAdjustmentListener = getCashAdjustmentActionListener();

        cashAjustmentButton.addActionListener(cashAdjustmentListener);
        return cashAjustmentButton;
    }

    /**
     * Builds the instrument combo, which allows null, shows every instrument and keeps the set's
     * order, along with start and end date combos. Each of these three controls triggers
     * filterDetails.
     */
    private JPanel createFilterPanel() {
        instrumentFilterComboBox = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder
                .initWith(TypeStringifiers.getNamingField(ATTRInstrumentType.INSTANCE))
                .withStringifier(AttrInstrumentPresentation.createAttrInstrumentMoStringifier(moSet))
                .withMoFilter(MoFilter.ALL).withSwitchStringification().doNotSort().allowNull()
                .withName("instrumentFilterComboBox"));

        // Selecting or clearing an instrument in the combo reaches this listener through the
        // shared selection handler and runs the detail query again.
        selectionHandler.addListener(ATTRInstrumentType.INSTANCE, (MoSingleSelectionListener) instrumentMo -> {
            filterDetails();
        });

        startDateFilterComboBox = new GUIDateComboBox();
        // Starts at the earliest DETAIL_DATE_1 of the loaded details. The end combo starts at the
        // latest DETAIL_DATE_2, so together the defaults span every loaded row.
        startDateFilterComboBox.setDate(moSet.getAll(TreatmentDetailType.INSTANCE)
                .findMin(TreatmentDetailType.DETAIL_DATE_1));
        // The listener is attached only after the initial date is set, so setting that date cannot
        // reach filterDetails.
        startDateFilterComboBox.addActionListener(e -> filterDetails());
        startDateFilterComboBox.setName("startDateFilterComboBox");
        endDateFilterComboBox = new GUIDateComboBox();
        endDateFilterComboBox.setDate(moSet.getAll(TreatmentDetailType.INSTANCE)
                .findMax(TreatmentDetailType.DETAIL_DATE_2));
        endDateFilterComboBox.addActionListener(e -> filterDetails());
        endDateFilterComboBox.setName("endDateFilterComboBox");
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
                .add(ATRResource.getString("Instrument"), instrumentFilterComboBox, 2)
                .add(ATRResource.getString("Label.BeginDate"), startDateFilterComboBox)
                .add(ATRResource.getString("Label.EndDate"), endDateFilterComboBox);
        // Size constraints are applied after the combo has been placed in the grid builder, using
        // the fixed INSTRUMENT_COMBO_WIDTH and a height of 20.
        instrumentFilterComboBox.setPreferredSize(new Dimension(INSTRUMENT_COMBO_WIDTH, 20));
        instrumentFilterComboBox.setMinimumSize(new Dimension(INSTRUMENT_COMBO_WIDTH, 20));
        instrumentFilterComboBox.setMaximumSize(new Dimension(INSTRUMENT_COMBO_WIDTH, 20));
        return builder.getFilledPanel(ATRResource.getString("Selection"));
    }

    /**
     * Checks the filter dates before it launches. Both dates must be set, and the start must be
     * strictly before the end. For example, choosing the same day for both shows the
     * end-after-begin error. The launch runs only when details exist.
     */
    @NotNull
    private ActionListener getCashAdjustmentActionListener() {
        return event -> {
            Component guiComponent = null;
            // The busy cursor needs a component. An event from any other source leaves the action
            // without doing anything.
            if (event.getSource() instanceof Component) {
                guiComponent = (Component) event.getSource();
            }
            if (guiComponent == null) {
                return;
            }
            try {
                Date startDate = startDateFilterComboBox.getDate();
                Date endDate = endDateFilterComboBox.getDate();
                if (startDate == null) {
                    MessageDialog.showMessageDialog(this,
                            Message.error("msg.check.mandatory.beginDate"));
                    return;
                }
                if (endDate == null) {
                    MessageDialog.showMessageDialog(this,
                            Message.error("msg.check.mandatory.endDate"));
                    return;
                }
                if (!startDate.before(endDate)) {
                    MessageDialog.showMessageDialog(this,
                            Message.error("msg.endDateMustBeAfterBeginDate"));
                    return;
                }
                // Busy mode is turned off on the normal path and again in the catch block, so a
                // launcher exception does not leave the component busy.
                GUIUtils.busyOn(guiComponent);
                if (moSet.getAll(TreatmentDetailType.INSTANCE).isNotEmpty()) {
                    cashAdjustmentLauncher.launchIntegrationCash(startDate, endDate);
                }
                GUIUtils.busyOff(guiComponent);
            } catch (Exception ex) {
                GUIUtils.busyOff(guiComponent);
                ExceptionDialog.showException(ex);
            }
        };
    }

    /**
     * Returns null when no detail row is selected. The provider classes below call get on the
     * result directly, so they may only be asked while a row is selected.
     */
    private ManagedObject getSelectedDetailMo() {
        return selectionHandler.getLastSelectedMo(TreatmentDetailType.INSTANCE);
    }

    /**
     * Runs a fresh server query for the details of this portfolio and result and adds only the
     * filters that are set. It then replaces every TreatmentDetailType object in moSet.
     */
    private void filterDetails() {
        // The instrument listener is registered before the date combos exist, so an event arriving
        // early would otherwise reach null combos.
        if (instrumentFilterComboBox == null || startDateFilterComboBox == null || endDateFilterComboBox == null) {
            return;
        }
        // preparing instrument filter
        Constraint instrumentConstraint = Constraint.NULL_CONSTRAINT;
        ManagedObject instrumentMo = selectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE);
        if (instrumentMo != null) {
            instrumentConstraint = equal(TreatmentDetailType.DETAIL_ID_1,
                    instrumentMo.get(ATTRInstrumentType.ID));
        }
        // preparing start date filter
        Constraint startDateConstraint = Constraint.NULL_CONSTRAINT;
        Date startDate = startDateFilterComboBox.getDate();
        if (startDate != null) {
            // Both date filters include the chosen dates, so details starting or ending exactly on
            // a chosen date are shown.
            startDateConstraint = greaterThan(TreatmentDetailType.DETAIL_DATE_1, startDate);
        }
        // preparing end date filter
        Constraint endDateConstraint = Constraint.NULL_CONSTRAINT;
        Date endDate = endDateFilterComboBox.getDate();
        if (endDate != null) {
            endDateConstraint = lesserThan(TreatmentDetailType.DETAIL_DATE_2, endDate);
        }
        MoList treatmentDetailMos = moAccess.startQuery(TreatmentDetailType.INSTANCE, and(
                equal(TreatmentDetailType.DETAIL_ID_2, portfolioId),
                equal(TreatmentDetailType.TREATMENT_RESULT_ID, treatmentResultId), instrumentConstraint,
                startDateConstraint, endDateConstraint)).selectAll().execute();
        moSet.reset(TreatmentDetailType.INSTANCE, treatmentDetailMos);
    }

    /**
     * Each constant holds its detail table type and the transaction category ids that
     * createTransactionFilterConstraints puts in its in-constraint.
     */
    public enum SmsErrorType {
        // model table type followed by the transaction category ids to load
        BOND(SmsErrorTreatmentDetailTableType.INSTANCE, 1, 2, 4, 5),
        SHARE(SmsSharesErrorTreatmentDetailTableType.INSTANCE, 7, 6);
        private final ObjectType modelTableType;
        /**
         * Filled once in the enum constructor. Duplicate ids collapse because it is a set.
         */
        private final Set<Integer> transactionCategoryIds = new HashSet<>();

        SmsErrorType(ObjectType modelTableType, Integer... transactionCategoryIds) {
            this.modelTableType = modelTableType;
            Collections.addAll(this.transactionCategoryIds, transactionCategoryIds);
        }

        ObjectType getModelTableType() {
            return modelTableType;
        }

        /**
         * Returns the enum's own set rather than a copy, so every caller shares that instance.
         */
        Set<Integer> getTransactionCategoryIds() {
            return transactionCategoryIds;
        }

    }

    /**
     * Called by the cash adjustment listener with the checked begin and end dates. Any exception
     * it throws is shown in an ExceptionDialog.
     */
    static interface CashAdjustmentLauncher {
        void launchIntegrationCash(Date beginDate, Date endDate) throws Exception;
    }

    /**
     * Holds the portfolio id and access object given at construction. Each launch goes through the
     * DataMgtBatchWrapper singleton.
     */
    public static class CashAdjustmentLauncherImpl implements CashAdjustmentLauncher {

        private final int portfolioId;
        private final MoAccess moAccess;

        public CashAdjustmentLauncherImpl(int portfolioId, MoAccess moAccess) {
            this.portfolioId = portfolioId;
            this.moAccess = moAccess;
        }

        @Override
        public void launchIntegrationCash(Date beginDate, Date endDate) throws Exception {
            // Passes the fixed first argument 19, the portfolio, the two dates, the current user's
            // id and false.
            DataMgtBatchWrapper.getInstance().launchIntegrationCash(19,
                    portfolioId, beginDate, endDate, moAccess.getUserId(), false);
        }
    }

    /**
     * Gives the instrument, transactions and holdings shortcuts their parameters from the selected
     * detail row. DETAIL_ID_1 is the instrument, DETAIL_ID_2 the portfolio, and DETAIL_DATE_1 and
     * DETAIL_DATE_2 the range.
     */
    private class InstrumentDataProvider implements InstrDataProvider {
        @Override
        public Date getFromDate() {
            return getSelectedDetailMo().get(TreatmentDetailType.DETAIL_DATE_1);
        }

        @Override
        public Date getToDate() {
            return getSelectedDetailMo().get(TreatmentDetailType.DETAIL_DATE_2);
        }

        @Override
        public Integer getInstrumentId() {
            return getSelectedDetailMo().get(TreatmentDetailType.DETAIL_ID_1);
        }

        @Override
        public Integer getDataProviderId() {
            // Always returns null, because no data provider is tied to a detail row.
            return null;
        }

        @Override
        public Integer getPortfolioId() {
            return getSelectedDetailMo().get(TreatmentDetailType.DETAIL_ID_2);
        }
    }

    /**
     * Gives the share NAV action the selected row's date range and portfolio. getShareId always
     * returns null.
     */
    private class PortfolioNavActionFunctor implements PortfolioNavAction.Functor {

        @Override
        public Date getBeginDate() {
            return getSelectedDetailMo().get(TreatmentDetailType.DETAIL_DATE_1);
        }

        @Override
        public Date getEndDate() {
            return getSelectedDetailMo().get(TreatmentDetailType.DETAIL_DATE_2);
        }

        @Override
        public Integer getShareId() {
            return null;
        }

        @Override
        public Integer getPortfolioId() {
            return getSelectedDetailMo().get(TreatmentDetailType.DETAIL_ID_2);
        }
    }

}
