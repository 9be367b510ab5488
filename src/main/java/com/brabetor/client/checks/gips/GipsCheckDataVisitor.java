/*
 * Builds the detail view for one GIPS check result type: a JMoTable over the check rows in the
 * shared MoSet, a popup menu with Excel export, and a vertical toolbar whose buttons are the same
 * Action instances as the menu entries. Each visit method, chosen by the check data type, replaces
 * the panel, table and toolbar, and the caller reads them back through getPanel, getTable and
 * getToolBar. Every action starts disabled and is switched by listeners on the one shared
 * selection handler. addSelectionListener clears that handler before registering, so any
 * view-specific listener comes after it. Each action looks up its target from the last selected
 * row only when it runs.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.benchmark.BenchmarkCharacteristicsAction;
import com.brabetor.client.actions.benchmark.BenchmarkValuationAction;
import com.brabetor.client.actions.composite.CompositeIndicatorsHistoricalResultsAction;
import com.brabetor.client.actions.composite.CompositeIndicatorsResultsAction;
import com.brabetor.client.actions.composite.CompositeReferenceAssocAction;
import com.brabetor.client.actions.composite.CompositeReturnSettingsAction;
import com.brabetor.client.actions.composite.GipsPortfolioReturnsResultAction;
import com.brabetor.client.actions.composite.ShowCompositionsForGipsCompositeAction;
import com.brabetor.client.actions.currency.CurrencyRatesAction;
import com.brabetor.client.actions.firm.ViewFirmAssociationAction;
import com.brabetor.client.actions.index.ViewIndexValorisationAction;
import com.brabetor.client.actions.portfolio.PortfolioCompositesAction;
import com.brabetor.client.actions.portfolio.PortfolioNavAction;
import com.brabetor.client.actions.portfolio.PortfolioTransactionsAction;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoEntityStringifier;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.YesNo;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.checks.GipsAdministrationCheckByPeriodType;
import com.brabetor.metamodel.checks.GipsAdministrationCheckType;
import com.brabetor.metamodel.checks.GipsMissingDataCheckType;
import com.brabetor.metamodel.checks.GipsReturnsConsistencyCheckType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyLgStringifier;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

import java.util.Date;

import javax.swing.Action;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the detail table, popup menu and toolbar actions for each type of GIPS check.
 */
class GipsCheckDataVisitor implements TGipsCheckDataTypeType.GipsCheckDataTypeVisitor {

    /**
     * Component names given to toolbar buttons. Each constant is reused by every check view that
     * shows the same kind of button, so one button kind keeps one name whatever check is
     * displayed.
     */
    private final static String VIEW_COMPOSITE_BTN = "detailViewCompositeBtn";
    /**
     * Names the portfolio characteristics button in every view that offers one: the three
     * portfolio missing data views, the composite association view, the firm view, the significant
     * cash flow view and the two constituent dispersion views. In the dispersion views the
     * portfolio comes from SECOND_ENTITY_ID rather than ENTITY_ID or PORTFOLIO_ID, but the button
     * keeps this same name.
     */
    private final static String VIEW_PORTFOLIO_BTN = "detailViewPortfolioBtn";
    /**
     * Used only by the composite association view, for the button that opens the composites of the
     * portfolio that PORTFOLIO_ID links to on the selected row.
     */
    private final static String VIEW_PORTFOLIO_ASSIGNMENT_TO_COMPOSITE_BTN = "detailViewPortfolioAssignmentToCompositeBtn";
    /**
     * Names the portfolio returns button in the three portfolio missing data views, the account
     * size view and the significant cash flow view. In each of them the action reads a portfolio
     * id field and an END_DATE field from the selected row.
     */
    private final static String VIEW_PORTFOLIO_RETURNS_BTN = "detailViewPortfolioReturnsBtn";
    /**
     * Names the reference association button, which is offered in the composite benchmark
     * valuation view and the composite without benchmark view. Both views read a composite id and
     * REFERENCE_SLOT_ID from their rows.
     */
    private final static String VIEW_COMPOSITE_REFERENCE_ASSOC_BTN ="detailViewCompositeReferenceAssocBtn";
    /**
     * Used only in the missing returns and missing market value views, because the navigation
     * action always reads the selection of GipsMissingDataCheckType rows.
     */
    private final static String DETAIL_VIEW_PORTFOLIO_NAV_BTN = "detailViewPortfolioNavBtn";
    /**
     * Names the composite indicators button in all four dispersion views, whose tables hold the
     * GipsReturnsConsistencyCheckType rows that the indicators action reads.
     */
    private final static String VIEW_COMPOSITE_INDICATORS = "detailViewCompositeIndicatorsBtn";
    /**
     * Names the historical indicators button, which appears only in the composite constituents and
     * spread of return dispersion views.
     */
    private final static String VIEW_COMPOSITE_HISTORICAL_INDICATORS = "historicalDetailViewCompositeIndicatorsBtn";
    /**
     * Names the return setting button in the four dispersion views. The action opens whatever
     * RETURN_SETTING links to on the selected row.
     */
    private final static String VIEW_RETURN_SETTING_BTN = "detailViewReturnSettingBtn";
    /**
     * Used only by the composites without portfolio view, for the button that lists what the
     * selected composite contains.
     */
    private final static String VIEW_COMPOSITE_MEMBERSHIPS_BTN = "detailViewCompositeMembershipsBtn";

    /**
     * Shared by every table this visitor builds and by the lookups done in the stringifiers and
     * action functors.
     */
    private final MoSet moSet;
    /**
     * Passed to every action built here, including the firm association action. The visitor itself
     * reads nothing from it.
     */
    private final MoAccess moAccess;
    /**
     * One selection handler serves every view. Each visit replaces its listeners, so only the
     * listeners of the last built view are active.
     */
    private final MoSelectionHandler detailSelectionHandler;
    /**
     * Supplies column titles through getName and cell text through getStringifier, and is also
     * passed into each JMoTableBuilder.init call.
     */
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Panel, table and toolbar are replaced by each visit method. They stay null until the first
     * visit, and visitUnknown leaves whatever the previous visit built.
     */
    private JMoTablePanel detailsTablePanel;
    private JMoTable detailsTable;
    private JToolBar detailsToolBar;


    /**
     * The visitor does not build anything here. A visit method must run before getPanel, getTable
     * or getToolBar return a value.
     */
    GipsCheckDataVisitor(MoSet moSet, MoAccess moAccess, MoDescriptionHandler descriptionHandler) {
        this.moSet = moSet;
        this.moAccess = moAccess;
        // Created here rather than passed in. The selection state and listeners therefore belong
        // to this visitor alone, and every view it builds reuses them.
        this.detailSelectionHandler = new MoSelectionHandler();
        this.descriptionHandler = descriptionHandler;
        this.detailsTable = null;
    }


    /**
     * Missing portfolio return rows. ENTITY_ID holds the portfolio id, and END_DATE supplies the
     * period for the returns and navigation actions.
     */
    public void visitMissingPortfolioReturns() {
        // Columns appear in the order they are added, and each setCurrentColumnFilterable call
        // directly follows the column it concerns. The portfolio code and name columns both
        // resolve ENTITY_ID as a PortfolioType object and differ only in the field stringifier.
        // The share class and the holding source each appear twice: once as the linked object's
        // code through MoLinkStringifier, and once through the description handler's own
        // stringifier for the link field, under that field's display name.
        detailsTablePanel = JMoTableBuilder.init(GipsMissingDataCheckType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.portfolioCode"),
                        new MoEntityStringifier(GipsMissingDataCheckType.ENTITY_ID, PortfolioType.INSTANCE,
                                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(PortfolioType.INSTANCE)))).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.portfolioName"),
                        new MoEntityStringifier(GipsMissingDataCheckType.ENTITY_ID, PortfolioType.INSTANCE,
                                descriptionHandler.getStringifier(TypeStringifiers.getNamingField(PortfolioType.INSTANCE)))).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsMissingDataCheck.shareCode"),
                        new MoLinkStringifier(GipsMissingDataCheckType.PORTF_SHARE_ID,
                                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(PortfolioShareClassType.INSTANCE)))).
                setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsMissingDataCheckType.PORTF_SHARE_ID),
                        descriptionHandler.getStringifier(GipsMissingDataCheckType.PORTF_SHARE_ID)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsMissingDataCheck.sourceCode"),
                        new MoLinkStringifier(GipsMissingDataCheckType.SOURCE_ID,
                                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(TSourceHoldingType.INSTANCE)))).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsMissingDataCheckType.SOURCE_ID),
                        descriptionHandler.getStringifier(GipsMissingDataCheckType.SOURCE_ID)).setCurrentColumnFilterable()
                .addColumn(GipsMissingDataCheckType.END_DATE).setCurrentColumnFilterable()
                .addColumn(GipsMissingDataCheckType.MISSING_PPERF_GROSS).setCurrentColumnFilterable()
                .addColumn(GipsMissingDataCheckType.MISSING_PPERF_NET).setCurrentColumnFilterable()
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        // Kept in its own field so that the popup menu, the selection listeners and getTable all
        // work on the table inside the panel just built.
        detailsTable = detailsTablePanel.getTable();

        // The default table menu gets Excel export first. The separator then divides those generic
        // entries from the check-specific actions added below it, so the actions always sit after
        // the separator.
        JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();

        // A new toolbar on each visit, so buttons from the previously shown check never carry
        // over. Each action below goes into both the popup menu and this toolbar as one Action
        // instance, which is why the listeners only ever touch the actions and never the menu
        // items or buttons.
        detailsToolBar = new JToolBar(JToolBar.VERTICAL);

        // portfolio characteristics
        Action portfolioAction = createPortfolioAction(GipsMissingDataCheckType.INSTANCE, GipsMissingDataCheckType.ENTITY_ID,
                false);
        detailPopupMenu.add(portfolioAction);
        // JToolBar.add returns the button it creates, and the shared constant becomes that
        // button's component name.
        detailsToolBar.add(portfolioAction).setName(VIEW_PORTFOLIO_BTN);

        // portfolio returns results
        Action portfolioReturnsResultAction = createGipsPortfolioReturnsResultAction(GipsMissingDataCheckType.INSTANCE,
                GipsMissingDataCheckType.ENTITY_ID, GipsMissingDataCheckType.END_DATE);
        detailPopupMenu.add(portfolioReturnsResultAction);
        // The returns action gets ENTITY_ID as its portfolio field here. The account size and cash
        // flow views pass PORTFOLIO_ID instead.
        detailsToolBar.add(portfolioReturnsResultAction).setName(VIEW_PORTFOLIO_RETURNS_BTN);

        // portfolio navigation
        Action viewPortfolioNavAction = createNavButton();
        // The navigation action takes no field arguments, because it always reads ENTITY_ID,
        // PORTF_SHARE_ID and END_DATE of GipsMissingDataCheckType rows.
        detailPopupMenu.add(viewPortfolioNavAction);
        detailsToolBar.add(viewPortfolioNavAction).setName(DETAIL_VIEW_PORTFOLIO_NAV_BTN);

        // This replaces every earlier listener on the shared handler, so it must run before any
        // view-specific listener is added.
        addSelectionListener(GipsMissingDataCheckType.INSTANCE, portfolioAction, portfolioReturnsResultAction, viewPortfolioNavAction);

        // Attached last, once every action is in the menu and the selection listener is
        // registered.
        detailsTable.setPopupMenu(detailPopupMenu);
    }




    /**
     * Same layout and actions as the missing returns view, with begin and end market value flags
     * in place of the return flags.
     */
    public void visitMissingPortfolioMarketValues() {
        // Same columns as the missing returns view up to END_DATE, then the begin and end market
        // value flags. The end market value column is added without a setCurrentColumnFilterable
        // call, so it is the only flag column in this table that is not marked filterable.
        detailsTablePanel = JMoTableBuilder.init(GipsMissingDataCheckType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.portfolioCode"),
                        new MoEntityStringifier(GipsMissingDataCheckType.ENTITY_ID, PortfolioType.INSTANCE,
                                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(PortfolioType.INSTANCE)))).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.portfolioName"),
                        new MoEntityStringifier(GipsMissingDataCheckType.ENTITY_ID, PortfolioType.INSTANCE,
                                descriptionHandler.getStringifier(TypeStringifiers.getNamingField(PortfolioType.INSTANCE)))).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsMissingDataCheck.shareCode"),
                        new MoLinkStringifier(GipsMissingDataCheckType.PORTF_SHARE_ID,
                                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(PortfolioShareClassType.INSTANCE)))).
                setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsMissingDataCheckType.PORTF_SHARE_ID),
                        descriptionHandler.getStringifier(GipsMissingDataCheckType.PORTF_SHARE_ID)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsMissingDataCheck.sourceCode"),
                        new MoLinkStringifier(GipsMissingDataCheckType.SOURCE_ID,
                                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(TSourceHoldingType.INSTANCE)))).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsMissingDataCheckType.SOURCE_ID),
                        descriptionHandler.getStringifier(GipsMissingDataCheckType.SOURCE_ID)).setCurrentColumnFilterable()
                .addColumn(GipsMissingDataCheckType.END_DATE).setCurrentColumnFilterable()
                .addColumn(GipsMissingDataCheckType.MISSING_BEGIN_MARKET_VALUE).setCurrentColumnFilterable()
                .addColumn(GipsMissingDataCheckType.MISSING_END_MARKET_VALUE)
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();
        detailsToolBar = new JToolBar(JToolBar.VERTICAL);

        // portfolio characteristics
        Action portfolioAction = createPortfolioAction(GipsMissingDataCheckType.INSTANCE, GipsMissingDataCheckType.ENTITY_ID,
                false);
        detailPopupMenu.add(portfolioAction);
        detailsToolBar.add(portfolioAction).setName(VIEW_PORTFOLIO_BTN);

        // portfolio returns results
        Action portfolioReturnsResultAction = createGipsPortfolioReturnsResultAction(GipsMissingDataCheckType.INSTANCE,
                GipsMissingDataCheckType.ENTITY_ID, GipsMissingDataCheckType.END_DATE);
        detailPopupMenu.add(portfolioReturnsResultAction);
        detailsToolBar.add(portfolioReturnsResultAction).setName(VIEW_PORTFOLIO_RETURNS_BTN);

        // portfolio navigation
        Action viewPortfolioNavAction = createNavButton();
        detailPopupMenu.add(viewPortfolioNavAction);
        detailsToolBar.add(viewPortfolioNavAction).setName(DETAIL_VIEW_PORTFOLIO_NAV_BTN);

        // One listener enables all three actions together on any selection. Nothing in this view
        // needs a second listener, so no further registration follows.
        addSelectionListener(GipsMissingDataCheckType.INSTANCE, portfolioAction, portfolioReturnsResultAction, viewPortfolioNavAction);

        detailsTable.setPopupMenu(detailPopupMenu);
    }

    /**
     * Benchmark columns read CHECKED_ENTITY_ID through CheckedEntityStringifier, so a row without
     * a benchmark shows empty cells.
     */
    public void visitMissingBenchmarkReturns() {

        // Drops the return and market value flag columns and adds benchmark code and name columns
        // before END_DATE. Both benchmark columns read CHECKED_ENTITY_ID through
        // CheckedEntityStringifier and resolve it as a BenchmarkType object.
        detailsTablePanel = JMoTableBuilder.init(GipsMissingDataCheckType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.portfolioCode"),
                        new MoEntityStringifier(GipsMissingDataCheckType.ENTITY_ID, PortfolioType.INSTANCE,
                                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(PortfolioType.INSTANCE)))).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.portfolioName"),
                        new MoEntityStringifier(GipsMissingDataCheckType.ENTITY_ID, PortfolioType.INSTANCE,
                                descriptionHandler.getStringifier(TypeStringifiers.getNamingField(PortfolioType.INSTANCE)))).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsMissingDataCheck.shareCode"),
                        new MoLinkStringifier(GipsMissingDataCheckType.PORTF_SHARE_ID,
                                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(PortfolioShareClassType.INSTANCE)))).
                setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsMissingDataCheckType.PORTF_SHARE_ID),
                        descriptionHandler.getStringifier(GipsMissingDataCheckType.PORTF_SHARE_ID)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsMissingDataCheck.sourceCode"),
                        new MoLinkStringifier(GipsMissingDataCheckType.SOURCE_ID,
                                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(TSourceHoldingType.INSTANCE)))).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsMissingDataCheckType.SOURCE_ID),
                        descriptionHandler.getStringifier(GipsMissingDataCheckType.SOURCE_ID)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsMissingDataCheck.benchmarkCode"),
                        new CheckedEntityStringifier(descriptionHandler.getStringifier(TypeStringifiers.getCodeField(BenchmarkType.INSTANCE)), BenchmarkType.INSTANCE)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsMissingDataCheck.benchmarkName"),
                        new CheckedEntityStringifier(descriptionHandler.getStringifier(TypeStringifiers.getNamingField(BenchmarkType.INSTANCE)), BenchmarkType.INSTANCE)).setCurrentColumnFilterable()
                .addColumn(GipsMissingDataCheckType.END_DATE).setCurrentColumnFilterable()
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();
        detailsToolBar = new JToolBar(JToolBar.VERTICAL);

        // portfolio characteristics
        Action portfolioAction = createPortfolioAction(GipsMissingDataCheckType.INSTANCE, GipsMissingDataCheckType.ENTITY_ID,
                false);
        detailPopupMenu.add(portfolioAction);
        detailsToolBar.add(portfolioAction).setName(VIEW_PORTFOLIO_BTN);

        // portfolio returns results
        Action portfolioReturnsResultAction = createGipsPortfolioReturnsResultAction(GipsMissingDataCheckType.INSTANCE,
                GipsMissingDataCheckType.ENTITY_ID, GipsMissingDataCheckType.END_DATE);
        detailPopupMenu.add(portfolioReturnsResultAction);
        detailsToolBar.add(portfolioReturnsResultAction).setName(VIEW_PORTFOLIO_RETURNS_BTN);

        // Declared final so the anonymous listener below can capture it. Its button name is a
        // literal string rather than one of the constants above.
        final Action benchmarkValuationAction = createBenchmarkValuationAction();
        detailPopupMenu.add(benchmarkValuationAction);
        detailsToolBar.add(benchmarkValuationAction).setName("detailViewBenchmarkValuationBtn");


        // The benchmark valuation action is deliberately left out of this list. Its own listener
        // below decides when it is enabled. Calling addSelectionListener after that listener would
        // remove it.
        addSelectionListener(GipsMissingDataCheckType.INSTANCE, portfolioAction, portfolioReturnsResultAction);

        // Registered after addSelectionListener because that call removes all listeners. Both
        // listeners then fire on each selection.
        detailSelectionHandler.addListener(GipsMissingDataCheckType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject missingDataCheckMo) {
                // Valuation needs a real benchmark. A null CHECKED_ENTITY_ID, or an id not above
                // ALL_BENCHMARKS_ID, keeps the action disabled.
                benchmarkValuationAction.setEnabled(missingDataCheckMo != null
                        && missingDataCheckMo.get(GipsMissingDataCheckType.CHECKED_ENTITY_ID) != null
                        && missingDataCheckMo.get(GipsMissingDataCheckType.CHECKED_ENTITY_ID).intValue() > BenchmarkType.ALL_BENCHMARKS_ID.intValue());
            }
        });

        detailsTable.setPopupMenu(detailPopupMenu);
    }

    /**
     * The composite code column goes through CompositeCodeStringifier, which reads ENTITY_ID as a
     * portfolio key.
     */
    public void visitMissingCompositeBenchmarkValuations() {
        // ENTITY_ID plays two roles in this table. The code column reads it as a PortfolioType key
        // through CompositeCodeStringifier, while the name column resolves it as a
        // GipsCompositeType object with that type's own stringifier. REFERENCE_SLOT_ID is a plain
        // default column, and the table has no portfolio, share or source columns.
        detailsTablePanel = JMoTableBuilder.init(GipsMissingDataCheckType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.compositeCode"),
                        new CompositeCodeStringifier()).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.compositeName"),
                        new MoEntityStringifier(GipsMissingDataCheckType.ENTITY_ID, GipsCompositeType.INSTANCE,
                                descriptionHandler.getStringifier(GipsCompositeType.INSTANCE))).setCurrentColumnFilterable()
                .addColumn(GipsMissingDataCheckType.REFERENCE_SLOT_ID).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsMissingDataCheck.benchmarkCode"),
                        new CheckedEntityStringifier(descriptionHandler.getStringifier(TypeStringifiers.getCodeField(BenchmarkType.INSTANCE)), BenchmarkType.INSTANCE)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsMissingDataCheck.benchmarkName"),
                        new CheckedEntityStringifier(descriptionHandler.getStringifier(TypeStringifiers.getNamingField(BenchmarkType.INSTANCE)), BenchmarkType.INSTANCE)).setCurrentColumnFilterable()
                .addColumn(GipsMissingDataCheckType.END_DATE).setCurrentColumnFilterable()
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();
        detailsToolBar = new JToolBar(JToolBar.VERTICAL);

        // Reads ENTITY_ID as the composite and REFERENCE_SLOT_ID as the slot, both from the
        // selected missing data row. The parameter types make ENTITY_ID an integer field and
        // REFERENCE_SLOT_ID a LinkField at compile time.
        Action compositeReferenceAssocAction = createCompositeReferenceAssocAction(GipsMissingDataCheckType.INSTANCE,
                GipsMissingDataCheckType.ENTITY_ID, GipsMissingDataCheckType.REFERENCE_SLOT_ID);
        detailPopupMenu.add(compositeReferenceAssocAction);
        detailsToolBar.add(compositeReferenceAssocAction).setName(VIEW_COMPOSITE_REFERENCE_ASSOC_BTN);

        // benchmark characteristics
        Action benchmarkCharacteristicsAction = createBenchmarkCharacteristicsAction();
        // The listener registered below enables this action on any selection. Its functor resolves
        // the benchmark from CHECKED_ENTITY_ID only when exactly one row is selected.
        detailPopupMenu.add(benchmarkCharacteristicsAction);
        detailsToolBar.add(benchmarkCharacteristicsAction).setName("detailViewBenchmarkCharacteristicsBtn");

        final Action benchmarkValuationAction = createBenchmarkValuationAction();
        detailPopupMenu.add(benchmarkValuationAction);
        detailsToolBar.add(benchmarkValuationAction).setName("detailViewBenchmarkValuationBtn");

        // Here the benchmark valuation action is enabled by any non-null selection, unlike the
        // missing benchmark returns view.
        addSelectionListener(GipsMissingDataCheckType.INSTANCE, compositeReferenceAssocAction, benchmarkCharacteristicsAction, benchmarkValuationAction);

        detailsTable.setPopupMenu(detailPopupMenu);
    }

    /**
     * ENTITY_ID is a currency here, not a portfolio, so only the currency rates action is offered.
     */
    public void visitMissingFxRates() {
        // Both currency columns resolve ENTITY_ID as a TCurrencyType object:
        // CurrencyStringifier(false) produces the code column and CurrencyLgStringifier the name
        // column. The table has no portfolio, share or source columns, only the currency and
        // END_DATE.
        detailsTablePanel = JMoTableBuilder.init(GipsMissingDataCheckType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.currencyCode"),
                        new MoEntityStringifier(GipsMissingDataCheckType.ENTITY_ID, TCurrencyType.INSTANCE, new CurrencyStringifier(false)))
                                                                                                         .setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.currencyName"),
                        new MoEntityStringifier(GipsMissingDataCheckType.ENTITY_ID, TCurrencyType.INSTANCE, new CurrencyLgStringifier())).
                                                                                                         setCurrentColumnFilterable()
                .addColumn(GipsMissingDataCheckType.END_DATE).setCurrentColumnFilterable()
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();
        detailsToolBar = new JToolBar(JToolBar.VERTICAL);

        // The action resolves ENTITY_ID as a TCurrencyType object, the same lookup that the two
        // currency columns above use.
        Action currencyRatesAction = createCurrencyRatesAction();
        detailPopupMenu.add(currencyRatesAction);
        detailsToolBar.add(currencyRatesAction).setName("detailViewCurrencyRatesBtn");

        // The only action in this view, enabled whenever a row is selected.
        addSelectionListener(GipsMissingDataCheckType.INSTANCE, currencyRatesAction);

        detailsTable.setPopupMenu(detailPopupMenu);
    }

    /**
     * CHECKED_ENTITY_ID holds a composite index. The index columns are empty when it is null.
     */
    public void visitMissingRiskFreeRates() {
        // The currency columns come from ENTITY_ID, as in the FX rates view. The index code and
        // name columns use CheckedEntityStringifier with CompositeIndexType, reading the code and
        // naming fields of that type. END_DATE is the only date column.
        detailsTablePanel =
                JMoTableBuilder.init(GipsMissingDataCheckType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler, MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.currencyCode"),
                        new MoEntityStringifier(GipsMissingDataCheckType.ENTITY_ID, TCurrencyType.INSTANCE, new CurrencyStringifier(false))).
                setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.currencyName"), new MoEntityStringifier(GipsMissingDataCheckType.ENTITY_ID,
                        TCurrencyType.INSTANCE, new CurrencyLgStringifier())).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.indexCode"), new CheckedEntityStringifier(
                        descriptionHandler.getStringifier(TypeStringifiers.getCodeField(CompositeIndexType.INSTANCE)), CompositeIndexType.INSTANCE))
                .
                        setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.indexName"), new CheckedEntityStringifier(
                        descriptionHandler.getStringifier(TypeStringifiers.getNamingField(CompositeIndexType.INSTANCE)), CompositeIndexType.INSTANCE))
                                                                                                          .setCurrentColumnFilterable()
                .addColumn(GipsMissingDataCheckType.END_DATE).setCurrentColumnFilterable()
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();
        detailsToolBar = new JToolBar(JToolBar.VERTICAL);

        // index valuations
        Action indexValuationsAction = createIndexValuationsAction();
        // Added to the menu and toolbar like the other actions, but switched by the custom
        // listener below rather than by addSelectionListener.
        detailPopupMenu.add(indexValuationsAction);
        detailsToolBar.add(indexValuationsAction).setName("detailViewIndexValuationsBtn");

        // drop earlier listeners; the index valuations action is enabled only when a checked entity is set
        detailSelectionHandler.removeAllListeners();
        // Registered under GipsMissingDataCheckType, the type passed to JMoTableBuilder.init for
        // this table. Every listener in this class is registered under its own table's check type
        // in the same way.
        detailSelectionHandler.addListener(GipsMissingDataCheckType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject missingDataCheckMo) {
                // Enabled only when a row is selected and that row carries a checked entity id,
                // since the index id comes from that field.
                indexValuationsAction.setEnabled(missingDataCheckMo != null
                        && (missingDataCheckMo.get(GipsMissingDataCheckType.CHECKED_ENTITY_ID) != null));
            }
        });

        detailsTable.setPopupMenu(detailPopupMenu);
    }

    /**
     * COMPOSITE_ID feeds the composite action with forComposite set to true. PORTFOLIO_ID feeds
     * the returns action.
     */
    public void visitMinMaxAccountSize() {
        // COMPOSITE_ID is shown twice: as a code through the two-hop PortfolioCodeStringifier and
        // through the description handler's stringifier. PORTFOLIO_ID is likewise shown as a
        // linked code and as default text. The thresholds and the end market value are not marked
        // filterable, unlike the two size flags.
        detailsTablePanel = JMoTableBuilder.init(GipsAdministrationCheckType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                                       MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.compositeCode"),
                        new PortfolioCodeStringifier(GipsAdministrationCheckType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsAdministrationCheckType.COMPOSITE_ID),
                        descriptionHandler.getStringifier(GipsAdministrationCheckType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.portfolioCode"),
                        new MoLinkStringifier(GipsAdministrationCheckType.PORTFOLIO_ID,
                                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(PortfolioType.INSTANCE)))).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsAdministrationCheckType.PORTFOLIO_ID),
                        descriptionHandler.getStringifier(GipsAdministrationCheckType.PORTFOLIO_ID)).setCurrentColumnFilterable()
                .addColumn(GipsAdministrationCheckType.END_DATE).setCurrentColumnFilterable()
                .addColumn(GipsAdministrationCheckType.IS_BELOW_MIN_ACCOUNT_SIZE).setCurrentColumnFilterable()
                .addColumn(GipsAdministrationCheckType.IS_ABOVE_MAX_ACCOUNT_SIZE).setCurrentColumnFilterable()
                .addColumn(GipsAdministrationCheckType.MIN_ACCOUNT_SIZE_THRESHOLD)
                .addColumn(GipsAdministrationCheckType.MAX_ACCOUNT_SIZE_THRESHOLD)
                .addColumn(GipsAdministrationCheckType.END_MARKET_VALUE)
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        final JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();

        detailsToolBar = new JToolBar(JToolBar.VERTICAL);
        // composite
        Action compositeAction = createPortfolioAction(GipsAdministrationCheckType.INSTANCE, GipsAdministrationCheckType.COMPOSITE_ID, true);
        // createPortfolioAction resolves COMPOSITE_ID directly as a PortfolioType object. The
        // composite code column instead reaches the portfolio through the composite's
        // GipsCompositeType.ID link.
        detailPopupMenu.add(compositeAction);
        detailsToolBar.add(compositeAction).setName(VIEW_COMPOSITE_BTN);

        // portfolio returns results
        Action portfolioReturnsResultAction = createGipsPortfolioReturnsResultAction(GipsAdministrationCheckType.INSTANCE,
                GipsAdministrationCheckType.PORTFOLIO_ID, GipsAdministrationCheckType.END_DATE);
        detailPopupMenu.add(portfolioReturnsResultAction);
        detailsToolBar.add(portfolioReturnsResultAction).setName(VIEW_PORTFOLIO_RETURNS_BTN);

        // Both actions depend only on a row being selected, so the generic listener is enough.
        addSelectionListener(GipsAdministrationCheckType.INSTANCE, compositeAction, portfolioReturnsResultAction);

        detailsTable.setPopupMenu(detailPopupMenu);
    }

    /**
     * Rows are per period (BEGIN_DATE to END_DATE). The reference association action reads
     * REFERENCE_SLOT_ID from the selected row.
     */
    public void visitCompositeWithoutBenchmark() {
        // Rows are GipsAdministrationCheckByPeriodType. COMPOSITE_ID appears once as a code
        // through PortfolioCodeStringifier and once as a default field column, followed by the
        // slot and the period bounds.
        detailsTablePanel = JMoTableBuilder.init(GipsAdministrationCheckByPeriodType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                                       MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.compositeCode"),
                        new PortfolioCodeStringifier(GipsAdministrationCheckByPeriodType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(GipsAdministrationCheckByPeriodType.COMPOSITE_ID).setCurrentColumnFilterable()
                .addColumn(GipsAdministrationCheckByPeriodType.REFERENCE_SLOT_ID).setCurrentColumnFilterable()
                .addColumn(GipsAdministrationCheckByPeriodType.BEGIN_DATE).setCurrentColumnFilterable()
                .addColumn(GipsAdministrationCheckByPeriodType.END_DATE).setCurrentColumnFilterable()
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        final JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();

        detailsToolBar = new JToolBar(JToolBar.VERTICAL);
        // composite
        Action compositeAction = createPortfolioAction(GipsAdministrationCheckByPeriodType.INSTANCE, GipsAdministrationCheckByPeriodType.COMPOSITE_ID, true);
        detailPopupMenu.add(compositeAction);
        detailsToolBar.add(compositeAction).setName(VIEW_COMPOSITE_BTN);

        Action compositeReferenceAssocAction = createCompositeReferenceAssocAction(
                GipsAdministrationCheckByPeriodType.INSTANCE,
                GipsAdministrationCheckByPeriodType.COMPOSITE_ID,
                GipsAdministrationCheckByPeriodType.REFERENCE_SLOT_ID);
        // The by-period row supplies both the composite and the reference slot. The composite is
        // resolved as a PortfolioType object, as in the composite action above.
        detailPopupMenu.add(compositeReferenceAssocAction);
        detailsToolBar.add(compositeReferenceAssocAction).setName(VIEW_COMPOSITE_REFERENCE_ASSOC_BTN);

        addSelectionListener(GipsAdministrationCheckByPeriodType.INSTANCE, compositeAction, compositeReferenceAssocAction);

        detailsTable.setPopupMenu(detailPopupMenu);
    }

    /**
     * The three boolean flags are displayed as localised Yes or No through getMoStringifier, not
     * as raw values.
     */
    public void visitPortfoliosAssociationsToComposite() {
        // The header and renderer for each flag are fetched before the builder chain, so each
        // addColumn call below pairs a field's display name with its Yes/No stringifier. For
        // example, a row whose FEE_PAYING is true shows the localised YES text in that column, and
        // false shows NO.
        final String mustBeAssignedName = descriptionHandler.getName(GipsAdministrationCheckByPeriodType.MUST_BE_ASSIGNED);
        final MoStringifier mustBeAssignedStringifier = getMoStringifier(GipsAdministrationCheckByPeriodType.MUST_BE_ASSIGNED);
        final String discretionaryName = descriptionHandler.getName(GipsAdministrationCheckByPeriodType.DISCRETIONARY);
        final MoStringifier discretionaryStringifier = getMoStringifier(GipsAdministrationCheckByPeriodType.DISCRETIONARY);
        final String feePayingName = descriptionHandler.getName(GipsAdministrationCheckByPeriodType.FEE_PAYING);
        final MoStringifier feePayingStringifier = getMoStringifier(GipsAdministrationCheckByPeriodType.FEE_PAYING);

        detailsTablePanel = JMoTableBuilder.init(GipsAdministrationCheckByPeriodType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.portfolioCode"),
                        new MoLinkStringifier(GipsAdministrationCheckByPeriodType.PORTFOLIO_ID,
                                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(PortfolioType.INSTANCE)))).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsAdministrationCheckByPeriodType.PORTFOLIO_ID),
                        descriptionHandler.getStringifier(GipsAdministrationCheckByPeriodType.PORTFOLIO_ID)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.compositeCode"),
                        new PortfolioCodeStringifier(GipsAdministrationCheckByPeriodType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsAdministrationCheckByPeriodType.COMPOSITE_ID),
                        descriptionHandler.getStringifier(GipsAdministrationCheckByPeriodType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(mustBeAssignedName, mustBeAssignedStringifier).setCurrentColumnFilterable()
                .addColumn(discretionaryName, discretionaryStringifier).setCurrentColumnFilterable()
                .addColumn(feePayingName, feePayingStringifier).setCurrentColumnFilterable()
                .addColumn(GipsAdministrationCheckByPeriodType.BEGIN_DATE).setCurrentColumnFilterable()
                .addColumn(GipsAdministrationCheckByPeriodType.END_DATE).setCurrentColumnFilterable()
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        final JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();

        detailsToolBar = new JToolBar(JToolBar.VERTICAL);

        // portfolio characteristics
        Action portfolioAction = createPortfolioAction(GipsAdministrationCheckByPeriodType.INSTANCE, GipsAdministrationCheckByPeriodType.PORTFOLIO_ID,
                false);
        detailPopupMenu.add(portfolioAction);
        detailsToolBar.add(portfolioAction).setName(VIEW_PORTFOLIO_BTN);

        // composites
        MoOpenFrameAction portfolioCompositesAction = createPortfolioAssignmentToCompositeAction();
        // PortfolioCompositesAction is a MoOpenFrameAction, so it has moSelected. It starts
        // without a portfolio, and the listener below hands it the portfolio linked from each
        // selected row.
        detailPopupMenu.add(portfolioCompositesAction);
        detailsToolBar.add(portfolioCompositesAction).setName(VIEW_PORTFOLIO_ASSIGNMENT_TO_COMPOSITE_BTN);

        // Must come before the listener below, because it clears all listeners on the handler.
        addSelectionListener(GipsAdministrationCheckByPeriodType.INSTANCE, portfolioAction, portfolioCompositesAction);

        detailSelectionHandler.addListener(GipsAdministrationCheckByPeriodType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                // The composites action works on the linked portfolio, not on the check row
                // itself.
                final ManagedObject portfolioMo = MoLinkUtils.findTargetMo(mo, GipsAdministrationCheckByPeriodType.PORTFOLIO_ID, moSet);
                // This listener only passes the resolved object on. Enabling and disabling are
                // left to the generic listener registered just before it.
                portfolioCompositesAction.moSelected(portfolioMo);
            }
        });

        detailsTable.setPopupMenu(detailPopupMenu);
    }

    /**
     * Builds a Yes/No column for a boolean field. A null row shows No, the same as false.
     */
    @NotNull
    private MoStringifier getMoStringifier(final BooleanField field) {
        // The lambda parameter moSet shadows the field of the same name and is not read. Each call
        // reads the boolean field from the row it is given.
        return (administrationCheckByPeriodMo, moSet) -> {
            final boolean booleanValue =
                    administrationCheckByPeriodMo != null && administrationCheckByPeriodMo.get(field);

            // The text is looked up through ATRResource on each call, using the YES or NO key of
            // YesNo.
            return booleanValue ? ATRResource.getString(YesNo.YES.getKey()) : ATRResource.getString(YesNo.NO.getKey());
        };
    }

    /**
     * The firm association action is created with a null object. It gets its portfolio only when a
     * row is selected.
     */
    public void visitPortfoliosNotAssignedToFirm() {
        // Only the portfolio and the period are shown. The composite fields of the by-period type
        // play no part in this view.
        detailsTablePanel = JMoTableBuilder.init(GipsAdministrationCheckByPeriodType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                                       MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.portfolioCode"),
                        new MoLinkStringifier(GipsAdministrationCheckByPeriodType.PORTFOLIO_ID,
                                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(PortfolioType.INSTANCE)))).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsAdministrationCheckByPeriodType.PORTFOLIO_ID),
                        descriptionHandler.getStringifier(GipsAdministrationCheckByPeriodType.PORTFOLIO_ID)).setCurrentColumnFilterable()
                .addColumn(GipsAdministrationCheckByPeriodType.BEGIN_DATE).setCurrentColumnFilterable()
                .addColumn(GipsAdministrationCheckByPeriodType.END_DATE).setCurrentColumnFilterable()
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        final JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, popupMenu, moSet);
        popupMenu.addSeparator();

        detailsToolBar = new JToolBar(JToolBar.VERTICAL);

        // portfolio characteristics
        Action portfolioAction = createPortfolioAction(GipsAdministrationCheckByPeriodType.INSTANCE, GipsAdministrationCheckByPeriodType.PORTFOLIO_ID,
                false);
        popupMenu.add(portfolioAction);
        detailsToolBar.add(portfolioAction).setName(VIEW_PORTFOLIO_BTN);

        // Built directly with its constructor, with its label read from the gips.firms.belongings
        // resource key.
        MoOpenFrameAction viewFirmAssociationAction = new ViewFirmAssociationAction(moAccess, null, ATRResource.getString("gips.firms.belongings"));
        // Starts disabled, like the other actions, until the listener below sees a selection.
        viewFirmAssociationAction.setEnabled(false);
        popupMenu.add(viewFirmAssociationAction);
        detailsToolBar.add(viewFirmAssociationAction).setName("detailViewPortfolioAssignmentToFirmsBtn");

        // Only the portfolio action is listed here. The firm action has its own listener below,
        // and that listener must be added after this call.
        addSelectionListener(GipsAdministrationCheckByPeriodType.INSTANCE, portfolioAction);

        detailSelectionHandler.addListener(GipsAdministrationCheckByPeriodType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                // moSelected is fed only for a real row. A cleared selection just disables the
                // action.
                if (mo != null) {
                    final ManagedObject portfolioMo = MoLinkUtils.findTargetMo(mo, GipsAdministrationCheckByPeriodType.PORTFOLIO_ID, moSet);
                    viewFirmAssociationAction.moSelected(portfolioMo);
                }
                // Set after moSelected, so the action already holds the portfolio of the new row
                // when it becomes enabled.
                viewFirmAssociationAction.setEnabled(mo != null);
            }
        });

        detailsTable.setPopupMenu(popupMenu);
    }

    /**
     * This table does not call setSelectionMultiple, unlike most other views.
     */
    public void visitPortfoliosWithSignificantCashFlow() {
        // Rows are GipsAdministrationCheckType. There is no BEGIN_DATE field column: the begin
        // date text is computed from END_DATE in the lambda below, and END_DATE gets the explicit
        // endDate title. The market value, performance, cash flow and threshold columns are not
        // marked filterable.
        detailsTablePanel = JMoTableBuilder.init(GipsAdministrationCheckType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.compositeCode"),
                        new PortfolioCodeStringifier(GipsAdministrationCheckType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsAdministrationCheckType.COMPOSITE_ID),
                        descriptionHandler.getStringifier(GipsAdministrationCheckType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.portfolioCode"),
                        new MoLinkStringifier(GipsAdministrationCheckType.PORTFOLIO_ID,
                                descriptionHandler.getStringifier(TypeStringifiers.getCodeField(PortfolioType.INSTANCE)))).
                setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsAdministrationCheckType.PORTFOLIO_ID),
                        descriptionHandler.getStringifier(GipsAdministrationCheckType.PORTFOLIO_ID)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("begin_date"), (MoStringifier) (mo, moSet) -> {
                    // The begin date is derived from END_DATE. For example, an end of 31 March
                    // gives the last day of February, 28 or 29 depending on the year. A null
                    // END_DATE is passed on to DateUtils unchecked.
                    final Date beginDate = DateUtils.getLastDayOfPreviousMonth(mo.get(GipsAdministrationCheckType.END_DATE));
                    return DateUtils.formatLocalised(beginDate);
                }).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("endDate"), GipsAdministrationCheckType.END_DATE).setCurrentColumnFilterable()
                .addColumn(GipsAdministrationCheckType.BEGIN_MARKET_VALUE)
                .addColumn(GipsAdministrationCheckType.END_MARKET_VALUE)
                .addColumn(GipsAdministrationCheckType.PORTF_PERF)
                .addColumn(GipsAdministrationCheckType.CASH_FLOW)
                .addColumn(GipsAdministrationCheckType.THRESHOLD)
                .withNumberRows()
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        final JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();

        detailsToolBar = new JToolBar(JToolBar.VERTICAL);
        // composite
        Action compositeAction = createPortfolioAction(GipsAdministrationCheckType.INSTANCE, GipsAdministrationCheckType.COMPOSITE_ID, true);
        detailPopupMenu.add(compositeAction);
        detailsToolBar.add(compositeAction).setName(VIEW_COMPOSITE_BTN);

        // portfolio characteristics
        Action portfolioAction = createPortfolioAction(GipsAdministrationCheckType.INSTANCE, GipsAdministrationCheckType.PORTFOLIO_ID, false);
        // The same builder serves both buttons. COMPOSITE_ID with forComposite true gives the
        // composite, and PORTFOLIO_ID with false gives the portfolio of the same row.
        detailPopupMenu.add(portfolioAction);
        detailsToolBar.add(portfolioAction).setName(VIEW_PORTFOLIO_BTN);

        Action portfolioReturnsResultAction = createGipsPortfolioReturnsResultAction(GipsAdministrationCheckType.INSTANCE,
                GipsAdministrationCheckType.PORTFOLIO_ID, GipsAdministrationCheckType.END_DATE);
        detailPopupMenu.add(portfolioReturnsResultAction);
        detailsToolBar.add(portfolioReturnsResultAction).setName(VIEW_PORTFOLIO_RETURNS_BTN);

        Action portfolioTransactionsAction = createPortfolioTransactionsAction();
        // The transactions functor always reads GipsAdministrationCheckType rows, the type of this
        // table, and this view is the only one that creates it.
        detailPopupMenu.add(portfolioTransactionsAction);
        detailsToolBar.add(portfolioTransactionsAction).setName("detailViewPortfolioTranactionsBtn");

        // Four actions are switched together, and none of them has its own enabling rule.
        addSelectionListener(GipsAdministrationCheckType.INSTANCE, compositeAction, portfolioAction, portfolioReturnsResultAction,
                portfolioTransactionsAction);

        detailsTable.setPopupMenu(detailPopupMenu);
    }

    /**
     * The begin date column is not filterable here, unlike the end date column.
     */
    public void visitCompositesWithoutPortfolio() {
        // Rows are GipsAdministrationCheckByPeriodType and show only the composite and the period.
        // Like the cash flow view, this table is built without setSelectionMultiple.
        detailsTablePanel = JMoTableBuilder.init(GipsAdministrationCheckByPeriodType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.compositeCode"),
                        new PortfolioCodeStringifier(GipsAdministrationCheckByPeriodType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsAdministrationCheckByPeriodType.COMPOSITE_ID),
                        descriptionHandler.getStringifier(GipsAdministrationCheckByPeriodType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("begin_date"), GipsAdministrationCheckByPeriodType.BEGIN_DATE)
                .addColumn(ATRResource.getString("endDate"), GipsAdministrationCheckByPeriodType.END_DATE).setCurrentColumnFilterable()
                .withNumberRows()
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        final JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();

        detailsToolBar = new JToolBar(JToolBar.VERTICAL);
        // composite
        final Action compositeAction = createPortfolioAction(GipsAdministrationCheckByPeriodType.INSTANCE, GipsAdministrationCheckByPeriodType.COMPOSITE_ID, true);
        detailPopupMenu.add(compositeAction);
        detailsToolBar.add(compositeAction).setName(VIEW_COMPOSITE_BTN);

        // composite memberships
        Action viewCompositeMembershipsAction = createViewCompositeMembershipsAction(GipsAdministrationCheckByPeriodType.INSTANCE, GipsAdministrationCheckByPeriodType.COMPOSITE_ID);
       	// The memberships provider reads COMPOSITE_ID from the selected by-period row and matches
       	// it against PortfolioType.ID instead of following the link.
       	detailPopupMenu.add(viewCompositeMembershipsAction);
       	detailsToolBar.add(viewCompositeMembershipsAction).setName(VIEW_COMPOSITE_MEMBERSHIPS_BTN);

        addSelectionListener(GipsAdministrationCheckByPeriodType.INSTANCE, compositeAction, viewCompositeMembershipsAction);

        detailsTable.setPopupMenu(detailPopupMenu);
    }


    /**
     * The second entity is the benchmark compared with the composite. Its type comes from
     * SECOND_ENTITY_TYPE_ID, so the code and name columns adapt to it.
     */
    public void visitDispersionBetweenCompositeBenchmark() {
        // The slot column is built from a lambda rather than a default field column, so the cell
        // text is produced directly from the Integer value.
        detailsTablePanel = JMoTableBuilder.init(GipsReturnsConsistencyCheckType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.compositeCode"),
                    new PortfolioCodeStringifier(GipsReturnsConsistencyCheckType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsReturnsConsistencyCheckType.COMPOSITE_ID),
                    descriptionHandler.getStringifier(GipsReturnsConsistencyCheckType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsReturnsConsistencyCheckType.REFERENCE_SLOT_ID), (MoStringifier) (mo, moSet) -> {
                    // A missing slot id is shown as an empty cell rather than "null".
                    final Integer referenceSlotId = mo.get(GipsReturnsConsistencyCheckType.REFERENCE_SLOT_ID);
                    // For example, a slot id of 3 gives "3" by string concatenation. Without this
                    // branch, concatenating a null would produce the text null.
                    if (referenceSlotId == null) {
                        return "";
                    }
                    return "" + referenceSlotId;
                }).setCurrentColumnFilterable()

                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionCompositeBenchmark.secondEntityCode"),
                    new GipsReturnsConsistencyCheckType.EntityStringifier(GipsReturnsConsistencyCheckType.SECOND_ENTITY_TYPE_ID, GipsReturnsConsistencyCheckType.SECOND_ENTITY_ID, true)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionCompositeBenchmark.secondEntityName"),
                    new GipsReturnsConsistencyCheckType.EntityStringifier(GipsReturnsConsistencyCheckType.SECOND_ENTITY_TYPE_ID, GipsReturnsConsistencyCheckType.SECOND_ENTITY_ID, false)).setCurrentColumnFilterable()
                .addColumn(GipsReturnsConsistencyCheckType.END_DATE).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsReturnsConsistencyCheckType.PERIOD_ID),
                        descriptionHandler.getStringifier(GipsReturnsConsistencyCheckType.PERIOD_ID)).setCurrentColumnFilterable()
                .addColumn(GipsReturnsConsistencyCheckType.THRESHOLD)
                .addColumn(GipsReturnsConsistencyCheckType.RETURN_SETTING)
                .addColumn(GipsReturnsConsistencyCheckType.RETURN_TYPE_ID).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionCompositeBenchmark.mainEntityReturn"),GipsReturnsConsistencyCheckType.MAIN_ENTITY_RETURN)
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionCompositeBenchmark.secondEntityReturn"),
                    GipsReturnsConsistencyCheckType.SECOND_ENTITY_RETURN)
                .addColumn(GipsReturnsConsistencyCheckType.SPREAD)
                .addColumn(descriptionHandler.getName(GipsReturnsConsistencyCheckType.ISSUE_TYPE),
                        descriptionHandler.getStringifier(GipsReturnsConsistencyCheckType.ISSUE_TYPE)).setCurrentColumnFilterable()
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        final JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();

        detailsToolBar = new JToolBar(JToolBar.VERTICAL);
        // composite
        Action compositeAction = createPortfolioAction(GipsReturnsConsistencyCheckType.INSTANCE, GipsReturnsConsistencyCheckType.COMPOSITE_ID, true);
        detailPopupMenu.add(compositeAction);
        detailsToolBar.add(compositeAction).setName(VIEW_COMPOSITE_BTN);

        // composite return setting
        Action compositeReturnSettingAction = createCompositeReturnSettingsAction();
        detailPopupMenu.add(compositeReturnSettingAction);
        // The return settings and indicators actions always read GipsReturnsConsistencyCheckType
        // rows, which is the type of this table.
        detailsToolBar.add(compositeReturnSettingAction).setName(VIEW_RETURN_SETTING_BTN);

        // composite indicators
        Action compositeIndicatorsAction = createCompositeIndicatorsAction();
        detailPopupMenu.add(compositeIndicatorsAction);
        detailsToolBar.add(compositeIndicatorsAction).setName(VIEW_COMPOSITE_INDICATORS);

        // Three actions, all switched by selection alone.
        addSelectionListener(GipsReturnsConsistencyCheckType.INSTANCE, compositeAction, compositeReturnSettingAction,
                compositeIndicatorsAction);

        detailsTable.setPopupMenu(detailPopupMenu);
    }

    /**
     * The second entity is a portfolio inside the composite. That is why the portfolio action
     * reads SECOND_ENTITY_ID.
     */
    public void visitDispersionBetweenCompositeConstituents() {
        // Differs from the composite versus benchmark view in two ways: its second entity columns
        // are titled as portfolio code and name, and it has no reference slot column.
        detailsTablePanel = JMoTableBuilder.init(GipsReturnsConsistencyCheckType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.compositeCode"),
                    new PortfolioCodeStringifier(GipsReturnsConsistencyCheckType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsReturnsConsistencyCheckType.COMPOSITE_ID),
                    descriptionHandler.getStringifier(GipsReturnsConsistencyCheckType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.portfolioCode"),
                    new GipsReturnsConsistencyCheckType.EntityStringifier(GipsReturnsConsistencyCheckType.SECOND_ENTITY_TYPE_ID, GipsReturnsConsistencyCheckType.SECOND_ENTITY_ID, true)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.portfolioName"),
                    new GipsReturnsConsistencyCheckType.EntityStringifier(GipsReturnsConsistencyCheckType.SECOND_ENTITY_TYPE_ID, GipsReturnsConsistencyCheckType.SECOND_ENTITY_ID, false)).setCurrentColumnFilterable()
                .addColumn(GipsReturnsConsistencyCheckType.END_DATE).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsReturnsConsistencyCheckType.PERIOD_ID),
                        descriptionHandler.getStringifier(GipsReturnsConsistencyCheckType.PERIOD_ID)).setCurrentColumnFilterable()
                .addColumn(GipsReturnsConsistencyCheckType.THRESHOLD)
                .addColumn(GipsReturnsConsistencyCheckType.RETURN_SETTING)
                .addColumn(GipsReturnsConsistencyCheckType.RETURN_TYPE_ID).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionCompositePortfolios.mainEntityReturn"),GipsReturnsConsistencyCheckType.MAIN_ENTITY_RETURN)
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionCompositePortfolios.secondEntityReturn"),
                    GipsReturnsConsistencyCheckType.SECOND_ENTITY_RETURN)
                .addColumn(GipsReturnsConsistencyCheckType.SPREAD)
                .addColumn(descriptionHandler.getName(GipsReturnsConsistencyCheckType.ISSUE_TYPE),
                        descriptionHandler.getStringifier(GipsReturnsConsistencyCheckType.ISSUE_TYPE)).setCurrentColumnFilterable()
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        final JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();

        detailsToolBar = new JToolBar(JToolBar.VERTICAL);
        // composite
        Action compositeAction = createPortfolioAction(GipsReturnsConsistencyCheckType.INSTANCE, GipsReturnsConsistencyCheckType.COMPOSITE_ID, true);
        detailPopupMenu.add(compositeAction);
        detailsToolBar.add(compositeAction).setName(VIEW_COMPOSITE_BTN);

        // composite return setting
        Action compositeReturnSettingAction = createCompositeReturnSettingsAction();
        detailPopupMenu.add(compositeReturnSettingAction);
        detailsToolBar.add(compositeReturnSettingAction).setName(VIEW_RETURN_SETTING_BTN);

        // composite indicators
        Action compositeIndicatorsAction = createCompositeIndicatorsAction();
        detailPopupMenu.add(compositeIndicatorsAction);
        detailsToolBar.add(compositeIndicatorsAction).setName(VIEW_COMPOSITE_INDICATORS);

        // composite historical indicators
        Action compositeHistoricalIndicatorsAction = createCompositeHistoricalIndicatorsAction();
        detailPopupMenu.add(compositeHistoricalIndicatorsAction);
        // Offered only here and in the spread of return view; the benchmark constituents view has
        // no historical button.
        detailsToolBar.add(compositeHistoricalIndicatorsAction).setName(VIEW_COMPOSITE_HISTORICAL_INDICATORS);

        // portfolio
        Action portfolioAction = createPortfolioActionWithSecondEntity(GipsReturnsConsistencyCheckType.INSTANCE, GipsReturnsConsistencyCheckType.SECOND_ENTITY_ID);
        // Here the portfolio button reads SECOND_ENTITY_ID, not a composite field, so the
        // composite and portfolio buttons of one row lead to different objects.
        detailPopupMenu.add(portfolioAction);
        detailsToolBar.add(portfolioAction).setName(VIEW_PORTFOLIO_BTN);

        // Five actions, switched together by selection.
        addSelectionListener(GipsReturnsConsistencyCheckType.INSTANCE, compositeAction, compositeReturnSettingAction,
                compositeIndicatorsAction, compositeHistoricalIndicatorsAction, portfolioAction);

        detailsTable.setPopupMenu(detailPopupMenu);
    }

    /**
     * Both sides are typed entities. The main entity is the benchmark side and the second entity
     * is the portfolio side, and each shows code and name from its own type field.
     */
    public void visitDispersionBetweenBenchmarkConstituents() {
        // Adds main entity code and name columns before the portfolio columns. It is the only
        // dispersion view whose RETURN_SETTING column is marked filterable.
        detailsTablePanel = JMoTableBuilder.init(GipsReturnsConsistencyCheckType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.compositeCode"),
                    new PortfolioCodeStringifier(GipsReturnsConsistencyCheckType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsReturnsConsistencyCheckType.COMPOSITE_ID),
                    descriptionHandler.getStringifier(GipsReturnsConsistencyCheckType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsReturnsConsistencyCheckType.REFERENCE_SLOT_ID), (MoStringifier) (mo, moSet) -> {
                    // A missing slot id is shown as an empty cell rather than "null".
                    final Integer referenceSlotId = mo.get(GipsReturnsConsistencyCheckType.REFERENCE_SLOT_ID);
                    // Same null handling as in the composite versus benchmark view: null becomes
                    // an empty cell, and 12 becomes "12".
                    if (referenceSlotId == null) {
                        return "";
                    }
                    return "" + referenceSlotId;
                }).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionBenchmarkPortfolios.mainEntityCode"),
                        new GipsReturnsConsistencyCheckType.EntityStringifier(GipsReturnsConsistencyCheckType.MAIN_ENTITY_TYPE_ID, GipsReturnsConsistencyCheckType.MAIN_ENTITY_ID, true)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionBenchmarkPortfolios.mainEntityName"),
                        new GipsReturnsConsistencyCheckType.EntityStringifier(GipsReturnsConsistencyCheckType.MAIN_ENTITY_TYPE_ID, GipsReturnsConsistencyCheckType.MAIN_ENTITY_ID, false)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.portfolioCode"),
                    new GipsReturnsConsistencyCheckType.EntityStringifier(GipsReturnsConsistencyCheckType.SECOND_ENTITY_TYPE_ID, GipsReturnsConsistencyCheckType.SECOND_ENTITY_ID, true)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsCheck.portfolioName"),
                    new GipsReturnsConsistencyCheckType.EntityStringifier(GipsReturnsConsistencyCheckType.SECOND_ENTITY_TYPE_ID, GipsReturnsConsistencyCheckType.SECOND_ENTITY_ID, false)).setCurrentColumnFilterable()
                .addColumn(GipsReturnsConsistencyCheckType.END_DATE).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsReturnsConsistencyCheckType.PERIOD_ID),
                        descriptionHandler.getStringifier(GipsReturnsConsistencyCheckType.PERIOD_ID)).setCurrentColumnFilterable()
                .addColumn(GipsReturnsConsistencyCheckType.THRESHOLD)
                .addColumn(GipsReturnsConsistencyCheckType.RETURN_SETTING).setCurrentColumnFilterable()
                .addColumn(GipsReturnsConsistencyCheckType.RETURN_TYPE_ID).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionBenchmarkPortfolios.mainEntityReturn"),GipsReturnsConsistencyCheckType.MAIN_ENTITY_RETURN)
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionBenchmarkPortfolios.secondEntityReturn"),
                    GipsReturnsConsistencyCheckType.SECOND_ENTITY_RETURN)
                .addColumn(GipsReturnsConsistencyCheckType.SPREAD)
                .addColumn(descriptionHandler.getName(GipsReturnsConsistencyCheckType.ISSUE_TYPE),
                        descriptionHandler.getStringifier(GipsReturnsConsistencyCheckType.ISSUE_TYPE)).setCurrentColumnFilterable()
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        final JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();

        detailsToolBar = new JToolBar(JToolBar.VERTICAL);
        // composite
        Action compositeAction = createPortfolioAction(GipsReturnsConsistencyCheckType.INSTANCE, GipsReturnsConsistencyCheckType.COMPOSITE_ID, true);
        detailPopupMenu.add(compositeAction);
        detailsToolBar.add(compositeAction).setName(VIEW_COMPOSITE_BTN);

        // composite return setting
        Action compositeReturnSettingAction = createCompositeReturnSettingsAction();
        detailPopupMenu.add(compositeReturnSettingAction);
        detailsToolBar.add(compositeReturnSettingAction).setName(VIEW_RETURN_SETTING_BTN);

        // composite indicators
        Action compositeIndicatorsAction = createCompositeIndicatorsAction();
        detailPopupMenu.add(compositeIndicatorsAction);
        detailsToolBar.add(compositeIndicatorsAction).setName(VIEW_COMPOSITE_INDICATORS);

        // portfolio
        Action portfolioAction = createPortfolioActionWithSecondEntity(GipsReturnsConsistencyCheckType.INSTANCE, GipsReturnsConsistencyCheckType.SECOND_ENTITY_ID);
        detailPopupMenu.add(portfolioAction);
        detailsToolBar.add(portfolioAction).setName(VIEW_PORTFOLIO_BTN);

        // There is no historical indicators action here, so four actions are switched.
        addSelectionListener(GipsReturnsConsistencyCheckType.INSTANCE, compositeAction, compositeReturnSettingAction,
                compositeIndicatorsAction, portfolioAction);

        detailsTable.setPopupMenu(detailPopupMenu);
    }

    /**
     * Main and second entities are both shown with their type-driven code and name. No portfolio
     * action is offered.
     */
    public void visitDispersionForSpreadOfReturn() {
        // COMPOSITE_ID is shown as a code and as a default field column. Both the main and the
        // second entity then go through EntityStringifier, with true for the code columns and
        // false for the name columns, each reading its own type id field.
        detailsTablePanel = JMoTableBuilder.init(GipsReturnsConsistencyCheckType.INSTANCE, moSet, detailSelectionHandler, descriptionHandler,
                                       MoStatusProvider.NULL, true)
                .addColumn(ATRResource.getString("GipsCheck.compositeCode"),
                        new PortfolioCodeStringifier(GipsReturnsConsistencyCheckType.COMPOSITE_ID)).setCurrentColumnFilterable()
                .addColumn(GipsReturnsConsistencyCheckType.COMPOSITE_ID).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionForSpreadOfReturn.mainEntityCode"),
                        new GipsReturnsConsistencyCheckType.EntityStringifier(GipsReturnsConsistencyCheckType.MAIN_ENTITY_TYPE_ID, GipsReturnsConsistencyCheckType.MAIN_ENTITY_ID, true)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionForSpreadOfReturn.mainEntityName"),
                        new GipsReturnsConsistencyCheckType.EntityStringifier(GipsReturnsConsistencyCheckType.MAIN_ENTITY_TYPE_ID, GipsReturnsConsistencyCheckType.MAIN_ENTITY_ID, false)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionForSpreadOfReturn.secondEntityCode"),
                        new GipsReturnsConsistencyCheckType.EntityStringifier(GipsReturnsConsistencyCheckType.SECOND_ENTITY_TYPE_ID, GipsReturnsConsistencyCheckType.SECOND_ENTITY_ID, true)).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionForSpreadOfReturn.secondEntityName"),
                        new GipsReturnsConsistencyCheckType.EntityStringifier(GipsReturnsConsistencyCheckType.SECOND_ENTITY_TYPE_ID, GipsReturnsConsistencyCheckType.SECOND_ENTITY_ID, false)).setCurrentColumnFilterable()
                .addColumn(GipsReturnsConsistencyCheckType.END_DATE).setCurrentColumnFilterable()
                .addColumn(descriptionHandler.getName(GipsReturnsConsistencyCheckType.PERIOD_ID),
                        descriptionHandler.getStringifier(GipsReturnsConsistencyCheckType.PERIOD_ID)).setCurrentColumnFilterable()
                .addColumn(GipsReturnsConsistencyCheckType.THRESHOLD)
                .addColumn(GipsReturnsConsistencyCheckType.RETURN_SETTING)
                .addColumn(GipsReturnsConsistencyCheckType.RETURN_TYPE_ID).setCurrentColumnFilterable()
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionForSpreadOfReturn.mainEntityReturn"),GipsReturnsConsistencyCheckType.MAIN_ENTITY_RETURN)
                .addColumn(ATRResource.getString("GipsReturnsConsistencyCheck.dispersionForSpreadOfReturn.secondEntityReturn"),
                    GipsReturnsConsistencyCheckType.SECOND_ENTITY_RETURN)
                .addColumn(GipsReturnsConsistencyCheckType.SPREAD)
                .addColumn(descriptionHandler.getName(GipsReturnsConsistencyCheckType.ISSUE_TYPE),
                        descriptionHandler.getStringifier(GipsReturnsConsistencyCheckType.ISSUE_TYPE)).setCurrentColumnFilterable()
                .withNumberRows()
                .setSelectionMultiple(true)
                .getTablePanel(JMoFilterDialog.ParentProvider.NULL);

        detailsTable = detailsTablePanel.getTable();

        final JMoPopupMenu detailPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(detailsTable);
        ExcelSupportBuilder.addExcelSupportToJMo(detailsTable, detailPopupMenu, moSet);
        detailPopupMenu.addSeparator();

        detailsToolBar = new JToolBar(JToolBar.VERTICAL);
         // composite
        Action compositeAction = createPortfolioAction(GipsReturnsConsistencyCheckType.INSTANCE, GipsReturnsConsistencyCheckType.COMPOSITE_ID, true);
        detailPopupMenu.add(compositeAction);
        detailsToolBar.add(compositeAction).setName(VIEW_COMPOSITE_BTN);

        // composite return setting
        Action compositeReturnSettingAction = createCompositeReturnSettingsAction();
        detailPopupMenu.add(compositeReturnSettingAction);
        detailsToolBar.add(compositeReturnSettingAction).setName(VIEW_RETURN_SETTING_BTN);

        // composite indicators
        Action compositeIndicatorsAction = createCompositeIndicatorsAction();
        detailPopupMenu.add(compositeIndicatorsAction);
        detailsToolBar.add(compositeIndicatorsAction).setName(VIEW_COMPOSITE_INDICATORS);

        // composite historical indicators
        Action compositeHistoricalIndicatorsAction = createCompositeHistoricalIndicatorsAction();
        detailPopupMenu.add(compositeHistoricalIndicatorsAction);
        detailsToolBar.add(compositeHistoricalIndicatorsAction).setName(VIEW_COMPOSITE_HISTORICAL_INDICATORS);

        // Four composite-level actions. This view offers no portfolio button.
        addSelectionListener(GipsReturnsConsistencyCheckType.INSTANCE, compositeAction, compositeReturnSettingAction,
                compositeIndicatorsAction, compositeHistoricalIndicatorsAction);

        detailsTable.setPopupMenu(detailPopupMenu);
    }

    /**
     * This builds nothing, so the getters keep returning whatever the previous visit built, or
     * null if there was none.
     */
    public void visitUnknown(Integer checkTypeId) {
        // unknown check types get no detail view
    }

    public JMoTablePanel getPanel() {
        return detailsTablePanel;
    }

    public JMoTable getTable() {
        return detailsTable;
    }

    public JToolBar getToolBar() {
        return detailsToolBar;
    }

    /**
     * Removes every listener on the shared handler, then adds a single listener that enables the
     * given actions while a row is selected and disables them when the selection is empty. Any
     * view-specific listener has to be added after this call.
     */
    private void addSelectionListener(final ObjectType instance, final Action... openFrameActions) {
        // Clearing first stops listeners from an earlier view of the same check type from still
        // switching the actions of a toolbar that is no longer shown.
        detailSelectionHandler.removeAllListeners();
        detailSelectionHandler.addListener(instance, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject checkMo) {
                // For example, with two actions and a selected row, both become enabled. When the
                // selection is cleared and checkMo is null, both are disabled. The varargs array
                // is captured, so the set of actions is fixed at registration.
                for (Action action : openFrameActions) {
                    action.setEnabled(checkMo != null);
                }
            }
        });
    }

    /**
     * The functor reads the row selected at the moment the action runs, not at creation time. With
     * no selection, every value is null.
     */
    private Action createGipsPortfolioReturnsResultAction(final ObjectType objectType, final AbstractField<Integer> portfolioIdField, final DateField endDateField) {
        // Each getter repeats the same lookup on objectType. Every caller passes its own table's
        // check type, so the values describe a row of the visible table.
        GipsPortfolioReturnsResultAction.Functor functor = new GipsPortfolioReturnsResultAction.Functor() {
            @Override
            public Date getBeginDate() {
                // With no selected row, the getter returns null instead of deriving a date.
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(objectType);
                if (missingDataCheck != null) {
                    // The begin date is derived from the row's END_DATE, so the returns frame
                    // opens on the period that ends at END_DATE.
                    return DateUtils.getLastDayOfPreviousMonth(missingDataCheck.get(endDateField), 1);
                }
                else {
                    return null;
                }
            }

            @Override
            public Date getEndDate() {
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(objectType);
                if (missingDataCheck != null) {
                    // The end date is returned unchanged, while getBeginDate above derives its
                    // date from the same field.
                    return missingDataCheck.get(endDateField);
                }
                else {
                    return null;
                }
            }

            @Override
            public Integer getPortfolioId() {
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(objectType);
                if (missingDataCheck != null) {
                    // portfolioIdField is ENTITY_ID in the missing data views and PORTFOLIO_ID in
                    // the administration views.
                    return missingDataCheck.get(portfolioIdField);
                }
                else {
                    return null;
                }
            }
        };

        GipsPortfolioReturnsResultAction action = GipsPortfolioReturnsResultAction.create(moAccess, functor);
        // Starts disabled. The selection listener enables it.
        action.setEnabled(false);

        return action;
    }

    /**
     * Always reads GipsMissingDataCheckType rows. This action is valid only in the missing data
     * views, where the portfolio id is in ENTITY_ID and the share id is in PORTF_SHARE_ID.
     */
    private Action createNavButton() {
        // Every getter uses GipsMissingDataCheckType directly rather than a parameter, unlike the
        // returns action. The four values all come from one selected row and return null when
        // there is none.
        PortfolioNavAction.Functor portfolioNavFunctor = new PortfolioNavAction.Functor() {
            @Override
            public Date getBeginDate() {
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(GipsMissingDataCheckType.INSTANCE);
                if (missingDataCheck != null) {
                    return DateUtils.getLastDayOfPreviousMonth(missingDataCheck.get(GipsMissingDataCheckType.END_DATE), 1);
                }
                else {
                    return null;
                }
            }

            @Override
            public Date getEndDate() {
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(GipsMissingDataCheckType.INSTANCE);
                if (missingDataCheck != null) {
                    return missingDataCheck.get(GipsMissingDataCheckType.END_DATE);
                }
                else {
                    return null;
                }
            }

            @Override
            public Integer getShareId() {
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(GipsMissingDataCheckType.INSTANCE);
                if (missingDataCheck != null) {
                    // The share id comes from PORTF_SHARE_ID, the same link that the share code
                    // column of the missing data tables displays.
                    return missingDataCheck.get(GipsMissingDataCheckType.PORTF_SHARE_ID);
                }
                else {
                    return null;
                }
            }

            @Override
            public Integer getPortfolioId() {
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(GipsMissingDataCheckType.INSTANCE);
                if (missingDataCheck != null) {
                    return missingDataCheck.get(GipsMissingDataCheckType.ENTITY_ID);
                }
                else {
                    return null;
                }
            }
        };
        final PortfolioNavAction viewPortfolioNavAction = PortfolioNavAction.create(moAccess, portfolioNavFunctor);
        // The navigation frame is opened with full access, whatever the default access of the
        // action.
        viewPortfolioNavAction.changeAccess(Access.FULL);
        // Disabled after the access change. The generic selection listener turns it on.
        viewPortfolioNavAction.setEnabled(false);
        return viewPortfolioNavAction;
    }


    /**
     * forComposite true opens the characteristics of a composite, false those of a plain
     * portfolio. In both cases the target is resolved through the link field as a PortfolioType
     * object.
     */
    private Action createPortfolioAction(final ObjectType objectType, final Field portfolioIdField, final boolean forComposite) {
        // The functor is a lambda that runs when the action is triggered. It takes the last
        // selected row of objectType and follows portfolioIdField to a PortfolioType object in
        // moSet.
        final Action viewPortfolioCharacAction = PortfolioCharacteristicsAction.Builder.initialise(moAccess)
                                                                                        .forComposite(forComposite)
                                                                                        .withFunctor(() -> MoLinkUtils.findTargetMo(
                                                                                         detailSelectionHandler.getLastSelectedMo(objectType),
                                                                                                 portfolioIdField,
                                                                                                 PortfolioType.INSTANCE,
                                                                                                 moSet))
                                                                                        .getAction();
        // Starts disabled, as every action built in this class does.
        viewPortfolioCharacAction.setEnabled(false);
        return viewPortfolioCharacAction;
    }


    /**
     * The return settings frame opens on the object that RETURN_SETTING links to on the selected
     * consistency check row.
     */
    private Action createCompositeReturnSettingsAction() {
        // No ObjectType is passed to findTargetMo here, unlike createPortfolioAction; the lookup
        // goes from the RETURN_SETTING link alone.
        final CompositeReturnSettingsAction compositeReturnSettingsAction = CompositeReturnSettingsAction.create(moAccess,
                () ->
                        MoLinkUtils.findTargetMo(
                        detailSelectionHandler.getLastSelectedMo(GipsReturnsConsistencyCheckType.INSTANCE),
                        GipsReturnsConsistencyCheckType.RETURN_SETTING,
                        moSet));
        compositeReturnSettingsAction.setEnabled(false);
        return compositeReturnSettingsAction;
    }

    /**
     * Supplies the composite id and end date of the selected consistency check row, and null for
     * both when nothing is selected. Only the dispersion views build this action, and their tables
     * hold GipsReturnsConsistencyCheckType rows.
     */
    private Action createCompositeIndicatorsAction() {
        CompositeIndicatorsResultsAction.Functor functor = new CompositeIndicatorsResultsAction.Functor() {
            @Override
            public Integer getCompositeId() {
                final ManagedObject checkMo = detailSelectionHandler.getLastSelectedMo(GipsReturnsConsistencyCheckType.INSTANCE);
                if (checkMo != null) {
                    return checkMo.get(GipsReturnsConsistencyCheckType.COMPOSITE_ID);
                }
                else {
                    return null;
                }
            }

            @Override
            public Date getEndDate() {
                final ManagedObject checkMo = detailSelectionHandler.getLastSelectedMo(GipsReturnsConsistencyCheckType.INSTANCE);
                if (checkMo != null) {
                    return checkMo.get(GipsReturnsConsistencyCheckType.END_DATE);
                }
                else {
                    return null;
                }
            }
        };

        final Action compositeIndicatorsResultsAction = CompositeIndicatorsResultsAction.create(moAccess, functor);
        compositeIndicatorsResultsAction.setEnabled(false);

        return compositeIndicatorsResultsAction;
    }

    /**
     * Same composite and end date lookup as the indicators action, plus the return type of the
     * selected row.
     */
    private Action createCompositeHistoricalIndicatorsAction() {
        CompositeIndicatorsHistoricalResultsAction.Functor functor = new CompositeIndicatorsHistoricalResultsAction.Functor() {
            @Override
            public Integer getCompositeId() {
                final ManagedObject checkMo = detailSelectionHandler.getLastSelectedMo(GipsReturnsConsistencyCheckType.INSTANCE);
                if (checkMo != null) {
                    return checkMo.get(GipsReturnsConsistencyCheckType.COMPOSITE_ID);
                }
                else {
                    return null;
                }
            }

            @Override
            public Date getEndDate() {
                final ManagedObject checkMo = detailSelectionHandler.getLastSelectedMo(GipsReturnsConsistencyCheckType.INSTANCE);
                if (checkMo != null) {
                    return checkMo.get(GipsReturnsConsistencyCheckType.END_DATE);
                }
                else {
                    return null;
                }
            }

            @Override
            public Integer getReturnSettingId() {
                final ManagedObject checkMo = detailSelectionHandler.getLastSelectedMo(GipsReturnsConsistencyCheckType.INSTANCE);
                // The value handed over as the return setting id is read from RETURN_TYPE_ID of
                // the selected row.
                return checkMo.get(GipsReturnsConsistencyCheckType.RETURN_TYPE_ID);
            }
        };

        final Action compositeHistoricalIndicatorsResultsAction = CompositeIndicatorsHistoricalResultsAction.create(moAccess, functor);
        compositeHistoricalIndicatorsResultsAction.setEnabled(false);

        return compositeHistoricalIndicatorsResultsAction;
    }

    /**
     * Reads GipsMissingDataCheckType rows only. The benchmark is the object CHECKED_ENTITY_ID
     * links to, resolved as a BenchmarkType.
     */
    private Action createBenchmarkValuationAction() {
        // The benchmark getter passes the selected row straight to findTargetMo, while the two
        // date getters test for a missing row first.
        BenchmarkValuationAction.BenchmarkFrameParameterProvider parametersProvider = new BenchmarkValuationAction.BenchmarkFrameParameterProvider() {

            @Override
            public ManagedObject getBenchmarkMo() {
                return MoLinkUtils.findTargetMo(
                    detailSelectionHandler.getLastSelectedMo(GipsMissingDataCheckType.INSTANCE)
                    , GipsMissingDataCheckType.CHECKED_ENTITY_ID, BenchmarkType.INSTANCE, moSet);
            }

            @Override
            public Date getValuationBeginDate() {
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(GipsMissingDataCheckType.INSTANCE);
                if (missingDataCheck != null) {
                    // Same begin date rule as the returns action: derived from END_DATE so the
                    // valuation window ends at the row's end date.
                    return DateUtils.getLastDayOfPreviousMonth(missingDataCheck.get(GipsMissingDataCheckType.END_DATE), 1);
                }
                else {
                    return null;
                }
            }

            @Override
            public Date getValuationEndDate() {
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(GipsMissingDataCheckType.INSTANCE);
                if (missingDataCheck != null) {
                    return missingDataCheck.get(GipsMissingDataCheckType.END_DATE);
                }
                else {
                    return null;
                }
            }
        };
        BenchmarkValuationAction action = new BenchmarkValuationAction(parametersProvider, moAccess, false);
        action.setEnabled(false);
        return action;
    }

    /**
     * The composite is resolved as a PortfolioType object through compositeIdField. The slot id is
     * read raw from the selected row.
     */
    private Action createCompositeReferenceAssocAction(final ObjectType objectType, final AbstractField<Integer> compositeIdField, final LinkField referenceSlotIdField) {
        // Both getters look up the selected row separately. getCompositeMo follows
        // compositeIdField to a PortfolioType object, and getReferenceSlotId returns the raw
        // integer of the slot link.
        CompositeReferenceAssocAction.Functor functor = new CompositeReferenceAssocAction.Functor() {
            @Override
            public ManagedObject getCompositeMo() {
                return MoLinkUtils.findTargetMo(
                    detailSelectionHandler.getLastSelectedMo(objectType)
                    , compositeIdField, PortfolioType.INSTANCE, moSet);
            }

            @Override
            public Integer getReferenceSlotId() {
                return detailSelectionHandler.getLastSelectedMo(objectType).get(referenceSlotIdField);
            }
        };

        Action action = CompositeReferenceAssocAction.create(moAccess, functor);
        action.setEnabled(false);
        return action;
    }

    private Action createBenchmarkCharacteristicsAction() {
        // Resolves a benchmark only when exactly one row is selected. Zero rows or several rows
        // give null.
        BenchmarkCharacteristicsAction.BenchmarkCharacteristicsFunctor functor = () -> {
            // getLastSelectedMos returns the selected rows as an array. For example, three
            // selected rows give length 3, and the functor then returns null.
            final ManagedObject[] lastSelectedMos = detailSelectionHandler.getLastSelectedMos(GipsMissingDataCheckType.INSTANCE);
            if(lastSelectedMos != null && lastSelectedMos.length == 1) {
                return MoLinkUtils.findTargetMo(lastSelectedMos[0], GipsMissingDataCheckType.CHECKED_ENTITY_ID, BenchmarkType.INSTANCE, moSet);
            }
            return null;
        };
        // The second builder argument is null. Only moAccess and the functor describe what to
        // open.
        Action action = BenchmarkCharacteristicsAction.Builder.initialise(moAccess, null, functor).getAction();
        action.setEnabled(false);
        return action;
    }

    /**
     * Same as createPortfolioAction but without forComposite, for an entity id held in a plain
     * integer field such as SECOND_ENTITY_ID.
     */
    private Action createPortfolioActionWithSecondEntity(final ObjectType objectType, final IntegerField portfolioIdField) {
        // There is no forComposite call here, so the builder's default applies.
        final Action viewPortfolioCharacAction = PortfolioCharacteristicsAction.Builder.initialise(moAccess)
                                                                                        .withFunctor(() -> MoLinkUtils.findTargetMo(
                                                                                         detailSelectionHandler.getLastSelectedMo(objectType),
                                                                                                 portfolioIdField,
                                                                                                 PortfolioType.INSTANCE,
                                                                                                 moSet))
                                                                                        .getAction();
        viewPortfolioCharacAction.setEnabled(false);
        return viewPortfolioCharacAction;
    }


    /**
     * There is no instrument filter. Transactions cover the whole portfolio over a window derived
     * from the row's END_DATE.
     */
    private Action createPortfolioTransactionsAction() {
        final PortfolioTransactionsAction.Functor portfolioTransactionFunctor = new PortfolioTransactionsAction.Functor() {

            @Override
            public Integer getInstrumentId() {
                return null;
            }

            @Override
            public Integer getPortfolioId() {
                // The portfolio and both dates are all read from the last selected
                // GipsAdministrationCheckType row.
                final ManagedObject consistencyCheckMo = detailSelectionHandler.getLastSelectedMo(GipsAdministrationCheckType.INSTANCE);
                return consistencyCheckMo.get(GipsAdministrationCheckType.PORTFOLIO_ID);
            }

            @Override
            public Date getStartDate() {
                final ManagedObject consistencyCheckMo = detailSelectionHandler.getLastSelectedMo(GipsAdministrationCheckType.INSTANCE);
                // For example, an end of 31 March gives 28 February in a non-leap year, and the
                // start is then 27 February.
                final Date endDate = DateUtils.getLastDayOfPreviousMonth(consistencyCheckMo.get(GipsAdministrationCheckType.END_DATE));
                return DateUtils.removeDaysFromDate(endDate, 1);
            }

            @Override
            public Date getEndDate() {
                final ManagedObject consistencyCheckMo = detailSelectionHandler.getLastSelectedMo(GipsAdministrationCheckType.INSTANCE);
                // The window closes on the row's own END_DATE.
                return consistencyCheckMo.get(GipsAdministrationCheckType.END_DATE);
            }

        };

        final PortfolioTransactionsAction viewPortfolioTransactionsAction = PortfolioTransactionsAction.create(moAccess,
                portfolioTransactionFunctor);

        viewPortfolioTransactionsAction.setEnabled(false);
        return viewPortfolioTransactionsAction;
    }

    /**
     * The provider resolves the composite by reading compositeIdField from the selected row and
     * searching moSet for a PortfolioType with that ID.
     */
    private Action createViewCompositeMembershipsAction(final ObjectType objectType, final LinkField compositeIdField) {
        final ShowCompositionsForGipsCompositeAction.CompositionProvider compositionProvider = new ShowCompositionsForGipsCompositeAction.CompositionProvider() {
            @Override
            public ManagedObject getPortfMo() {
                // The composite id is matched against PortfolioType.ID. getFirstOrNull returns
                // null when no portfolio has that id.
                final Integer selectedCompositeId = detailSelectionHandler.getLastSelectedMo(objectType).get(compositeIdField);
                return moSet.find(PortfolioType.INSTANCE, PortfolioType.ID, selectedCompositeId).getFirstOrNull();
            }

            @Override
            public Key getPortfCompoKey() {
                // No composition key is supplied, so only the composite object identifies what to
                // show.
                return null;
            }
        };
           ShowCompositionsForGipsCompositeAction viewCompositeMembershipsAction = new ShowCompositionsForGipsCompositeAction(moAccess, compositionProvider);
           // The label is set explicitly with an ellipsis because this action opens a frame.
           viewCompositeMembershipsAction.putValue(Action.NAME, ATRResource.getStringWithEllipse("view.composition"));
           viewCompositeMembershipsAction.setEnabled(false);

       return viewCompositeMembershipsAction;
    }


    /**
     * Creates the composites action without a target. The composite association view feeds it a
     * portfolio through moSelected on each selection. The menu label and icon are set here rather
     * than by the caller.
     */
    private MoOpenFrameAction createPortfolioAssignmentToCompositeAction() {
        PortfolioCompositesAction portfolioCompositesAction = new PortfolioCompositesAction(moAccess);
        // The menu label reuses the tooltip text of the action.
        portfolioCompositesAction.putValue(Action.NAME, portfolioCompositesAction.getValue(Action.SHORT_DESCRIPTION));
        portfolioCompositesAction.putValue(Action.SMALL_ICON, IconRepository.MEMBERSHIP_COMPOSITE_ICON);
        portfolioCompositesAction.setEnabled(false);
        return portfolioCompositesAction;
    }

    /**
     * From and to dates are both END_DATE, so the rates frame covers that single day.
     */
    private Action createCurrencyRatesAction() {
        // The currency, the from date and the to date all come from the same selected
        // GipsMissingDataCheckType row. The currency lookup does not test for a missing row first.
        CurrencyRatesAction.CurrencyFrameParameterProvider provider = new CurrencyRatesAction.CurrencyFrameParameterProvider() {
            @Override
            public ManagedObject getCurrencyMo() {
                return MoLinkUtils.findTargetMo(
                    detailSelectionHandler.getLastSelectedMo(GipsMissingDataCheckType.INSTANCE)
                    , GipsMissingDataCheckType.ENTITY_ID, TCurrencyType.INSTANCE, moSet);
            }

            @Override
            public Date getFromDate() {
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(GipsMissingDataCheckType.INSTANCE);
                if (missingDataCheck != null) {
                    return missingDataCheck.get(GipsMissingDataCheckType.END_DATE);
                }
                else {
                    return null;
                }
            }

            @Override
            public Date getToDate() {
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(GipsMissingDataCheckType.INSTANCE);
                if (missingDataCheck != null) {
                    return missingDataCheck.get(GipsMissingDataCheckType.END_DATE);
                }
                else {
                    return null;
                }
            }
        };

        CurrencyRatesAction action = new CurrencyRatesAction(provider, moAccess);
        action.setEnabled(false);
        return action;
    }

    /**
     * Begin and end dates are both END_DATE, so valuations are shown for that single day. The
     * index id is CHECKED_ENTITY_ID.
     */
    private Action createIndexValuationsAction() {
        // All three getters return null when no row is selected. The index id is returned as the
        // raw CHECKED_ENTITY_ID integer, not as a resolved object.
        ViewIndexValorisationAction.IndexValorizationParameterProvider provider = new ViewIndexValorisationAction.IndexValorizationParameterProvider() {
            @Override
            public Integer getIndexId() {
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(GipsMissingDataCheckType.INSTANCE);
                if (missingDataCheck != null) {
                    return missingDataCheck.get(GipsMissingDataCheckType.CHECKED_ENTITY_ID);
                }
                else {
                    return null;
                }
            }

            @Override
            public Date getBeginDate() {
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(GipsMissingDataCheckType.INSTANCE);
                if (missingDataCheck != null) {
                    return missingDataCheck.get(GipsMissingDataCheckType.END_DATE);
                }
                else {
                    return null;
                }
            }

            @Override
            public Date getEndDate() {
                final ManagedObject missingDataCheck = detailSelectionHandler.getLastSelectedMo(GipsMissingDataCheckType.INSTANCE);
                if (missingDataCheck != null) {
                    return missingDataCheck.get(GipsMissingDataCheckType.END_DATE);
                }
                else {
                    return null;
                }
            }
        };

        ViewIndexValorisationAction action = ViewIndexValorisationAction.create(provider, moAccess);
        action.setEnabled(false);
        return action;
    }

    /**
     * Shows a field of the object CHECKED_ENTITY_ID points to, resolved as the given type.
     */
    private static class CheckedEntityStringifier extends MoEntityStringifier {
       /**
        * CHECKED_ENTITY_ID is fixed, so callers choose only the target type and the field
        * stringifier, such as the code or naming field of BenchmarkType or CompositeIndexType.
        */
       private CheckedEntityStringifier(MoStringifier targetMoStringifier, ObjectType entityObjectType){
          super(GipsMissingDataCheckType.CHECKED_ENTITY_ID, entityObjectType, targetMoStringifier);
       }

       /**
        * Rows whose checked entity is null or not found show an empty cell.
        */
       @Override
       protected String handleNullTargetMo(ManagedObject sourceMo) {
           // a missing target is shown as an empty cell
           return "";
       }
    }

    /**
     * The check row's ENTITY_ID is used directly as a portfolio key, and the code is read from
     * that portfolio.
     */
    private static class CompositeCodeStringifier implements MoStringifier {

        public CompositeCodeStringifier(){}

        @Override
        public String toString(ManagedObject gipsMissingDataCheckMo, ReadOnlyMoSet moSet) {
            // ENTITY_ID is turned into a single-field PortfolioType key and looked up in the moSet
            // given to this call. In the composite benchmark valuation view, the only view that
            // uses this class, ENTITY_ID is a composite id.
            final Integer compositeId = gipsMissingDataCheckMo.get(GipsMissingDataCheckType.ENTITY_ID);
            final ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, compositeId));
            // A new field stringifier for PortfolioType.CODE is made on each call and applied to
            // whatever findMo returned.
            final MoFieldStringifier codeStringifier = new MoFieldStringifier(PortfolioType.CODE);
            return codeStringifier.toString(portfolioMo, moSet);
        }
    }

    /**
     * Two hops: the check row links to the composite through idField, and the composite links to
     * its portfolio through GipsCompositeType.ID. An empty string is returned if either link is
     * missing. idField must be a LinkField, because it is cast to one.
     */
    private static class PortfolioCodeStringifier implements MoStringifier {

        /**
         * Typed as Field but cast to LinkField on each call, so a field that is not a LinkField
         * throws ClassCastException when the cell is rendered.
         */
        private final Field idField;

        PortfolioCodeStringifier(final Field idField) {
            this.idField = idField;
        }

        @Override
        public String toString(ManagedObject gipsReturnsConsistencyCheckMo, ReadOnlyMoSet moSet) {
            // First hop: from the check row to the composite, through the link in idField.
            final ManagedObject compositeMo = MoLinkUtils.findTargetMo(gipsReturnsConsistencyCheckMo, (LinkField)idField, moSet);
            if (compositeMo == null) {
                return "";
            }

            // Second hop: GipsCompositeType.ID links the composite to its portfolio, whose CODE is
            // the text shown.
            final ManagedObject portfolioMo = MoLinkUtils.findTargetMo(compositeMo, GipsCompositeType.ID, moSet);

            if (portfolioMo == null) {
                return "";
            }

            return portfolioMo.get(PortfolioType.CODE);
        }
    }
}
