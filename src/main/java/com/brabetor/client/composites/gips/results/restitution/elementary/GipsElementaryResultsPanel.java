/*
 * Shows a read-only Swing panel for one chained GIPS composite result: an information grid naming
 * its firm, composite, optional portfolio, currency, reference and return setting, above a table
 * of the elementary result periods that match that result inside a date range. The constructor
 * loads every needed managed object into one moSet, builds the layout over it, and then selects
 * the result's context in a shared MoSelectionHandler. The information labels, the open-frame
 * buttons, the table and the popup action's criteria all read from that handler. Choosing another
 * table model goes through the TableModelChangesListener, which rebuilds only the table inside
 * tablePanel. Renderers and sort keys show zero-performance periods in red, show non-elementary
 * rows in bold and sort them first.
 */
package com.brabetor.client.composites.gips.results.restitution.elementary;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.composite.CompositeReturnSettingsAction;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.actions.portfolio.PortfolioActionUtils;
import com.brabetor.client.composites.gips.results.action.GipsResultsOpenFrameAction;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.BeforeAddingTableModelColumnFunctor;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.DefaultJMoTableCellRenderer;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.fee.TOfficeLgType;
import com.brabetor.metamodel.fee.TOfficeType;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.gips.TGipsReturnTypeType;
import com.brabetor.metamodel.misc.EntityDescriptionLgType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.TFeesMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;
import com.brabetor.tablemodel.restitution.gips.GipsCompositeResultsTableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Date;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class GipsElementaryResultsPanel extends AbstractJMoPanel
{
    /**
     * Source of every query, of the cached reference objects, of the session locale and of the
     * description handler used for column and label names.
     */
    private final MoAccess moAccess;
    /**
     * The chained result this panel describes. Its composite, portfolio, currency, return setting,
     * reference slot, fee and fee version ids drive every query in loadData, and the object itself
     * is also added to moSet.
     */
    private final ManagedObject chainedCompositeResultMo;
    /**
     * Together with endDate, bounds the period. The elementary results query passes them to
     * greaterThan and lesserThan constraints on the theoretical dates, and createBorder writes
     * them into the table's title.
     */
    private final Date beginDate;
    private final Date endDate;
    /**
     * Supplies table model instances to the table builder; modelId picks one of them and is not
     * final, because newModelSelected replaces it.
     */
    private final TableModelInstanceProvider modelInstanceProvider;
    private Integer modelId;
    /**
     * Holds every object the panel shows. loadData assigns it once from a builder and then
     * replaces single types in it through reset calls.
     */
    private MoSet moSet;

    /**
     * Shared selection state: initSelection fills it, the table reports row selection into it, and
     * the labels, frame buttons and popup criteria read from it.
     */
    private final MoSelectionHandler moSelectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Created in createLayout before the first table is built, and passed to every table build so
     * that a model change calls back into this panel.
     */
    private TableModelChangesListener tableModelChangeListener;

    /**
     * Container whose only child is the current table scroll pane; newModelSelected empties it and
     * adds a new one, and its titled border stays the same.
     */
    private JPanel tablePanel;

    /**
     * Private, so instances come only from init; all queries, layout and selection run
     * synchronously during construction.
     */
    private GipsElementaryResultsPanel(MoAccess moAccess, ManagedObject chainedCompositeResultMo,
                                       Date beginDate, Date endDate,
                                       TableModelInstanceProvider modelInstanceProvider, Integer modelId)
    {
        this.chainedCompositeResultMo = chainedCompositeResultMo;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.moAccess = moAccess;
        // Currencies with valuation points are loaded before the data queries run, so currency
        // labels and renderers can resolve them.
        this.moAccess.loadCurrenciesWithValuationPoint();
        this.modelInstanceProvider = modelInstanceProvider;
        this.modelId = modelId;
        
        this.moSelectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        // Order matters: loadData fills moSet, createLayout builds labels and the table over
        // moSet, and initSelection needs both the set and the labels it drives.
        loadData();
        createLayout();

        initSelection();
    }

    /**
     * Static factory that only forwards its arguments to the private constructor, so the panel is
     * fully loaded and laid out when it returns.
     */
    public static GipsElementaryResultsPanel init(MoAccess moAccess, ManagedObject chainedCompositeResultMo, Date beginDate, Date endDate, TableModelInstanceProvider modelInstanceProvider, Integer modelId)
    {
        return new GipsElementaryResultsPanel(moAccess, chainedCompositeResultMo, beginDate, endDate, modelInstanceProvider, modelId);
    }

    /**
     * Selects composite, firm, portfolio and the chained result so the information labels and
     * open-frame buttons show this result's context.
     */
    private void initSelection()
    {
        // The composite is looked up by the result's COMPOSITE_ID; if it is absent from moSet,
        // compositeMo is null and the firm lookup below gets a null source.
        ManagedObject compositeMo = this.moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE,
                chainedCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID)));
        this.moSelectionHandler.select(compositeMo);
        // The firm is found through the composite's FIRM_ID link among the objects already in
        // moSet, which loadData filled with the firm joined to this composite.
        ManagedObject firmMo = MoLinkUtils.findTargetMo(compositeMo, GipsCompositeType.FIRM_ID, moSet);
        // The firm is force-selected rather than selected, unlike the other objects.
        this.moSelectionHandler.forceSelect(firmMo);

        // The portfolio comes from the chained result's PORTFOLIO_ID, matched against the
        // PortfolioType rows that loadData loaded for that id.
        ManagedObject portfolioMo = MoLinkUtils.findTargetMo(this.chainedCompositeResultMo, GipsCompositeResultType.PORTFOLIO_ID, moSet);
        // A result need not have a loaded portfolio, so portfolio selection is skipped when none
        // is found.
        if (portfolioMo != null)
        {
            this.moSelectionHandler.select(portfolioMo);
        }
        // The chained result is selected last, so it is the last selected result read by
        // ElementaryGipsResultCriteria until the user selects a table row.
        this.moSelectionHandler.select(this.chainedCompositeResultMo);
    }

    /**
     * Places the information grid at the top and the table panel in the centre of a BorderLayout.
     */
    @Override
    protected void createLayout()
    {
        setLayout(new BorderLayout());
        add(createInformationPanel(), BorderLayout.NORTH);

        // The listener must exist before createTable runs, because the table builder receives it.
        this.tableModelChangeListener = createTableModelChangeListener();

        add(createElementaryResultsPanel(), BorderLayout.CENTER);
    }

    /**
     * The titled border is set on tablePanel, not on the scroll pane, so it survives when
     * newModelSelected replaces the table.
     */
    private JComponent createElementaryResultsPanel()
    {
        tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(createTable(), BorderLayout.CENTER);
        tablePanel.setName("tablePanel");
        tablePanel.setBorder(createBorder());

        return tablePanel;
    }

    /**
     * Builds the table for the current modelId; it is called again whenever the user picks another
     * table model.
     */
    private JScrollPane createTable()
    {
        // A fresh style source is made for each build; it keeps no state and computes a Style for
        // each row when asked.
        BoldChainedResultParameters rendererParameters = new BoldChainedResultParameters();
        BeforeAddingTableModelColumnFunctor addingFunctor = getAddingFunctor(rendererParameters);
        // The builder gets the listener, the selection handler and moSet, so the rows come from
        // moSet and row selection goes into the shared handler. Excel features are turned on with
        // the decimal separator from ATRFormat, and several rows may be selected at once.
        JMoTable jMoTable = TableModelBuilderFactory.initTable(GipsCompositeResultsTableType.INSTANCE,
                modelInstanceProvider, modelId, this.tableModelChangeListener, this.moSelectionHandler,
                this.moSet, this.moAccess)
                .setBeforeAddingColumnFunctor(addingFunctor)
                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                .enableMultiSelection()
                .getJMoTable();
        // The popup entry is added to each new table, so a rebuilt table gets its own copy of the
        // action.
        addPopupMenu(jMoTable);
        // This renderer covers ManagedObject cells and adds the red zero-performance foreground.
        // The colour columns get the same rule from BoldChainedResultParameters.
        jMoTable.setDefaultRenderer(ManagedObject.class, new DefaultJMoTableCellRenderer(MoStatusProvider.NULL, moSet, true)
        {
            @Override
            protected void updateTableCellRendererComponent(ManagedObject managedObject, Component component,
                                                            boolean isSelected, boolean hasFocus)
            {
                // The base renderer runs first, so the red foreground set afterwards overrides the
                // colour it chose. Boolean.TRUE.equals treats a null IS_ZPERF as not zero
                // performance.
                super.updateTableCellRendererComponent(managedObject, component, isSelected, hasFocus);
                // Zero-performance periods are shown in red
                Boolean aBoolean = managedObject.get(GipsCompositeResultType.IS_ZPERF);
                if (Boolean.TRUE.equals(aBoolean))
                {
                    component.setForeground(Color.RED);
                }

            }
        });
        // This scroll pane is what tablePanel holds as its single centre child.
        return new JScrollPane(jMoTable);
    }

    /**
     * Appends a separator and the GIPS results open-frame action below the entries the table's
     * popup menu already has.
     */
    private void addPopupMenu(JMoTable table)
    {
        JMoPopupMenu popupMenu = table.getPopupMenu();
        popupMenu.addSeparator();

        // The criteria read the current selection when the action runs, not when the menu is
        // built.
        popupMenu.addAction(new GipsResultsOpenFrameAction(moAccess, new ElementaryGipsResultCriteria(moSelectionHandler)));
    }

    /**
     * Bridges the table-model chooser and this panel: it reports the model in use and rebuilds the
     * table when another model is picked.
     */
    private TableModelChangesListener createTableModelChangeListener()
    {
        return new TableModelChangesListener()
        {
            // Delegates to getCurrenModelId, so it always reports the modelId field as it is at
            // call time.
            public Integer getCurrentModelId()
            {
                return GipsElementaryResultsPanel.this.getCurrenModelId();
            }

            // Replaces the table with one built for the new model. updateUI runs in finally so the
            // panel repaints even if building the table throws.
            public void newModelSelected(ObjectType tableType, Integer modelId)
            {
                try
                {
                    // modelId must be stored before createTable runs, because createTable reads
                    // the field to pick the model.
                    GipsElementaryResultsPanel.this.modelId = modelId;
                    // Dropping the old scroll pane discards the old table, its renderer and its
                    // popup; the new table gets fresh ones.
                    tablePanel.removeAll();
                    tablePanel.add(GipsElementaryResultsPanel.this.createTable(), BorderLayout.CENTER);
                }
                finally
                {
                    GipsElementaryResultsPanel.this.updateUI();
                }
            }
        };
    }

    /**
     * Adds the begin and end date columns with bold and red styling. They sort by date with
     * chained rows first, and the table starts sorted.
     */
    private BeforeAddingTableModelColumnFunctor getAddingFunctor(BoldChainedResultParameters rendererParameters)
    {
        // Both date columns share the one rendererParameters object and take their header text and
        // value formatting from the description handler, so they follow the same naming as the
        // rest of the panel.
        return jMoTableBuilder ->
            jMoTableBuilder.addColorColumn(descriptionHandler.getName(GipsCompositeResultType.THEORETICAL_BEGIN_DATE),
                    descriptionHandler.getStringifier(GipsCompositeResultType.THEORETICAL_BEGIN_DATE),
                    new TableDateComparableProvider(GipsCompositeResultType.THEORETICAL_BEGIN_DATE),
                    rendererParameters)
                    .addColorColumn(descriptionHandler.getName(GipsCompositeResultType.THEORETICAL_END_DATE),
                            descriptionHandler.getStringifier(GipsCompositeResultType.THEORETICAL_END_DATE),
                            new TableDateComparableProvider(GipsCompositeResultType.THEORETICAL_END_DATE),
                            rendererParameters)
                    .setDefaultSorted()
                    .setScrollable(true);
    }

    /**
     * The title comes from the msg.restitution.fromTo message with its FROM and TO parameters set
     * to beginDate and endDate.
     */
    private TitledBorder createBorder()
    {
        return BorderFactory.createTitledBorder(
                Message.info("msg.restitution.fromTo").set("FROM", beginDate).set("TO", endDate)
                        .format(MessageParamStringifier.NULL));
    }

    /**
     * Returns whatever modelId holds, including null when the panel was created without a model
     * id.
     */
    private Integer getCurrenModelId()
    {
        return modelId;
    }

    /**
     * Builds a grid of name label, value label and optional open button per row, then fixes the
     * size of the value labels.
     */
    private JPanel createInformationPanel()
    {
        // Every label from this factory is bound to moSet and the shared selection handler, which
        // initSelection fills only after this layout is built.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, false);
        JMoLabel firmNameLabel = editorFactory.getJMoLabel(GipsFirmType.NAME);
        JMoLabel compositeNameLabel = editorFactory.getJMoLabel(GipsCompositeType.ID, true);
        JMoLabel currencyMoLabel = editorFactory.getJMoLabel(GipsCompositeResultType.CURRENCY_ID);
        JMoLabel referenceMoLabel = editorFactory.getJMoLabel(GipsCompositeResultType.REFERENCE_SLOT_ID);
        JMoLabel returnSettingMoLabel = editorFactory.getJMoLabel(GipsCompositeResultType.RETURN_SETTING);
        // The first row holds the firm and the currency, and the second holds the composite and
        // the reference type.
        final GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init()
                .add(new JLabel(descriptionHandler.getName(GipsFirmType.INSTANCE))).add(firmNameLabel).add(createOpenFirmButton())
                .add(new JLabel(descriptionHandler.getName(GipsCompositeResultType.CURRENCY_ID))).add(currencyMoLabel)
                .newRow()
                .add(new JLabel(descriptionHandler.getName(GipsCompositeType.INSTANCE))).add(compositeNameLabel).add(createOpenCompositeButton())
                .add(new JLabel(descriptionHandler.getName(TConfigReferenceTypeType.INSTANCE))).add(referenceMoLabel)
                .newRow();
        // isNotComposite is true when COMPOSITE_ID differs from PORTFOLIO_ID; only then is a
        // portfolio row with its own open button shown.
        if (isNotComposite())
        {
            // This portfolio value label is not among the labels given the fixed size below, so it
            // keeps its own size.
            panelBuilder
                    .add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE))).add(editorFactory.getJMoLabel(GipsCompositeResultType.PORTFOLIO_ID)).add(createOpenPortfolioButton());
        }
        else
        {
            // With no portfolio row, three blanks fill the row so the return setting label lines
            // up with the same columns in both branches.
            panelBuilder
                    .newRow()
                    .insertBlank()
                    .insertBlank()
                    .insertBlank();
        }
        // The return setting row always comes last and ends with a blank cell.
        panelBuilder
                .add(new JLabel(descriptionHandler.getName(GipsCompositeResultType.RETURN_SETTING))).add(returnSettingMoLabel).add(createOpenReturnSettingButton())
                .insertBlank();


        JPanel infoPanel = panelBuilder.getFilledPanel();
        // The five value labels get one fixed size of 250 by 20 so the grid columns stay aligned
        // whatever text they show.
        final Dimension moLabelDimension = new Dimension(250, 20);
        JComponentUtils.resizeComponent(firmNameLabel, moLabelDimension);
        JComponentUtils.resizeComponent(compositeNameLabel, moLabelDimension);
        JComponentUtils.resizeComponent(currencyMoLabel, moLabelDimension);
        JComponentUtils.resizeComponent(referenceMoLabel, moLabelDimension);
        JComponentUtils.resizeComponent(returnSettingMoLabel, moLabelDimension);
        infoPanel.setName("infoPanel");
        // The grid's title comes from the infoType resource string.
        infoPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("infoType")));
        return infoPanel;
    }

    /**
     * Builds the icon button that opens the return setting referenced by the chained result.
     */
    private JButton createOpenReturnSettingButton()
    {
        // The setting is looked up lazily in moSet from the result's RETURN_SETTING when the
        // action runs.
        final MoOpenFrameAction action = CompositeReturnSettingsAction.create(moAccess, () -> moSet.findMo(KeyBuilder.createSingle(CompositeReturnSettingType.INSTANCE,
                chainedCompositeResultMo.get(GipsCompositeResultType.RETURN_SETTING))));
        // The button is tied to the return setting type and the shared selection handler.
        final JMoFrameButton viewSettingBtn = new JMoFrameButton(action, CompositeReturnSettingType.INSTANCE, moSelectionHandler);
        viewSettingBtn.setName("openReturnSettingButton");
        viewSettingBtn.setText("");
        // Button and action are both disabled when the result has no return setting, so the lookup
        // above is never run for a null id.
        viewSettingBtn.setEnabled(chainedCompositeResultMo != null
                && (chainedCompositeResultMo.get(GipsCompositeResultType.RETURN_SETTING) != null));
        action.setEnabled(chainedCompositeResultMo != null
                && (chainedCompositeResultMo.get(GipsCompositeResultType.RETURN_SETTING) != null));

        return viewSettingBtn;
    }

    /**
     * The action is keyed on the result's PORTFOLIO_ID and the button on the result type, both
     * using the shared selection handler. It is only built when isNotComposite is true.
     */
    private JMoFrameButton createOpenPortfolioButton()
    {
        MoOpenFrameAction moOpenFrameAction = PortfolioActionUtils.createOpenPortfolioCharacteristicsFrameAction(GipsCompositeResultType.PORTFOLIO_ID,
                moSelectionHandler, moAccess, moSet, this);
        JMoFrameButton jMoFrameButton = new JMoFrameButton(moOpenFrameAction, GipsCompositeResultType.INSTANCE, moSelectionHandler);
        jMoFrameButton.setName("openPortfolioButton");
        jMoFrameButton.setText("");
        return jMoFrameButton;
    }

    /**
     * Works like the portfolio button but is keyed on COMPOSITE_ID; the action returned by the
     * utility is cast to OpenPortfolioFrameAction.
     */
    private JMoFrameButton createOpenCompositeButton()
    {
        OpenPortfolioFrameAction moOpenFrameAction = (OpenPortfolioFrameAction) PortfolioActionUtils.createOpenCompositeCharacteristicsFrameAction(GipsCompositeResultType.COMPOSITE_ID,
                moSelectionHandler, moAccess, moSet, this);
        JMoFrameButton jMoFrameButton = new JMoFrameButton(moOpenFrameAction, GipsCompositeResultType.INSTANCE, moSelectionHandler);
        jMoFrameButton.setName("openCompositeButton");
        jMoFrameButton.setText("");
        return jMoFrameButton;
    }

    /**
     * The firm action is taken from the repository by object type, with the NULL properties
     * provider and the shared selection state.
     */
    private JMoFrameButton createOpenFirmButton()
    {
        MoOpenFrameAction gipsFirmCharacOpenFrameAction = OpenFrameActionCreatorRepository.getOpenFrameAction(
                GipsFirmType.INSTANCE, moSelectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL
        );
        // The firm action starts disabled and unnamed, so the button shows only its icon.
        gipsFirmCharacOpenFrameAction.setEnabled(false);
        gipsFirmCharacOpenFrameAction.putValue(Action.NAME, "");

        JMoFrameButton jMoFrameButton = new JMoFrameButton(gipsFirmCharacOpenFrameAction, GipsFirmType.INSTANCE, moSelectionHandler);
        jMoFrameButton.setName("openFirmButton");
        return jMoFrameButton;
    }

    /**
     * createInformationPanel uses this check to choose between a portfolio row and a row of
     * blanks.
     */
    private boolean isNotComposite()
    {
        // A result whose PORTFOLIO_ID equals its COMPOSITE_ID belongs to the composite itself, not
        // to a member portfolio. Two nulls also count as equal here.
        return ! Utils.equals(chainedCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID),
                chainedCompositeResultMo.get(GipsCompositeResultType.PORTFOLIO_ID));
    }

    /**
     * Loads everything the panel shows into one moSet: the portfolio, composite, firm, hierarchy,
     * elementary results, settings, fees and reference tables.
     */
    protected void loadData()
    {
        // Both constraints are reused in joined queries below: share classes are filtered through
        // the portfolio, and the firm through the composite.
        Constraint portfolioConstraint = Constraints.equal(PortfolioType.ID, chainedCompositeResultMo.get(GipsCompositeResultType.PORTFOLIO_ID));
        // compositeConstraint limits GipsCompositeType to the result's COMPOSITE_ID. That same id
        // also loads a PortfolioType row for the composite and the hierarchy and hierarchy-detail
        // rows whose parent is the composite.
        Constraint compositeConstraint = Constraints.equal(GipsCompositeType.ID, chainedCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID));
        // The main queries run in one runQueries call. Elementary results must match the chained
        // result's composite, portfolio, currency, return setting and reference slot and fall
        // inside the dates. Return settings bring only id and name. Cached reference types, the
        // fixed initial typology objects and the chained result itself are merged into the same
        // set.
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(new MoQuery[]{
                        moAccess.startQuery(PortfolioType.INSTANCE, portfolioConstraint).selectAll(),
                        moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.and(
                                Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
                                portfolioConstraint)).selectAll(),
                        moAccess.startQuery(PortfolioType.INSTANCE,
                                Constraints.equal(PortfolioType.ID, chainedCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID)))
                                .selectAll(),
                        moAccess.startQuery(GipsCompositeType.INSTANCE,
                                compositeConstraint)
                                .selectAll(),
                        moAccess.startQuery(PortfolioHierarchyCompositionType.INSTANCE,
                                Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID,
                                        chainedCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID)))
                                .selectAll(),
                        moAccess.startQuery(PortfolioHierarchyCompositionDetailsType.INSTANCE,
                                Constraints.equal(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID,
                                        chainedCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID)))
                                .selectAll(),
                        moAccess.startQuery(GipsFirmType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(GipsFirmType.ID, GipsCompositeType.FIRM_ID),
                                        compositeConstraint))
                                .selectAll(),
                        moAccess.startQuery(GipsCompositeResultType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(GipsCompositeResultType.IS_ELEMENTARY, Boolean.TRUE),
                                        Constraints.equal(GipsCompositeResultType.COMPOSITE_ID, chainedCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID)),
                                        Constraints.equal(GipsCompositeResultType.PORTFOLIO_ID, chainedCompositeResultMo.get(GipsCompositeResultType.PORTFOLIO_ID)),
                                        Constraints.equal(GipsCompositeResultType.CURRENCY_ID, chainedCompositeResultMo.get(GipsCompositeResultType.CURRENCY_ID)),
                                        Constraints.equal(GipsCompositeResultType.RETURN_SETTING, chainedCompositeResultMo.get(GipsCompositeResultType.RETURN_SETTING)),
                                        Constraints.equal(GipsCompositeResultType.REFERENCE_SLOT_ID, chainedCompositeResultMo.get(GipsCompositeResultType.REFERENCE_SLOT_ID)),
                                        Constraints.greaterThan(GipsCompositeResultType.THEORETICAL_BEGIN_DATE, beginDate),
                                        Constraints.lesserThan(GipsCompositeResultType.THEORETICAL_END_DATE, endDate)))

                                .selectAll(),
                        moAccess.startQuery(CompositeReturnSettingType.INSTANCE)
                                .select(CompositeReturnSettingType.ID)
                                .select(CompositeReturnSettingType.NAME),
                        moAccess.startQuery(CompositeReturnSettingAssocType.INSTANCE).selectAll(),
                        moAccess.startQuery(TOfficeType.INSTANCE).selectAll(),
                        moAccess.startQuery(TOfficeLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(TFeeCategoryType.INSTANCE).selectAll(),
                }))
                .addAll(moAccess.getFromCache(
                        TValuationPointType.INSTANCE,
                        TCurrencyType.INSTANCE,
                        TCurrencyLgType.INSTANCE,
                        TConfigReferenceTypeType.INSTANCE,
                        TechUserType.INSTANCE))
                .addAll(TGipsReturnTypeType.INSTANCE.getInitialMos())
                .addAll(TFeesMethodologyType.INSTANCE.getInitialMos())
                .addAll(TStatisticsExcessReturnGeometricType.INSTANCE.getInitialMos())
                .addAll(TLogarithmicReturnSerieType.INSTANCE.getInitialMos())
                .add(chainedCompositeResultMo)
                .getMoSet();
        // Benchmarks are loaded in a second step because their filter needs the composite ids of
        // the results already in moSet.
        Set<Integer> uniqueCompositeIds = moSet.getAll(GipsCompositeResultType.INSTANCE).getUniqueValues(GipsCompositeResultType.COMPOSITE_ID);
        // The only results in moSet are the chained one and the elementary ones filtered on its
        // COMPOSITE_ID, so the id set normally holds that single id. Benchmarks are joined to
        // those results through BENCH_ID, and only their name and code are selected.
        moSet.reset(BenchmarkType.INSTANCE, moAccess.runQueries(new MoQuery[]{
                moAccess.startQuery(BenchmarkType.INSTANCE, Constraints.and(
                        Constraints.in(GipsCompositeResultType.COMPOSITE_ID, uniqueCompositeIds),
                        Constraints.equal(BenchmarkType.BENCH_ID, GipsCompositeResultType.BENCH_ID)))
                        .select(BenchmarkType.BENCH_NAME)
                        .select(BenchmarkType.BENCH_CODE)
        }));

        // Fee version, fee and description are each keyed on a single id from the chained result.
        Integer feeVersionId = chainedCompositeResultMo.get(GipsCompositeResultType.FEE_VERSION_ID);
        // Unlike the main load, each of these resets runs its own query straight away through
        // execute.
        moSet.reset(FeeVersionType.INSTANCE,
                moAccess.startQuery(FeeVersionType.INSTANCE,
                        Constraints.equal(FeeVersionType.ID, feeVersionId)).selectAll()
                        .execute());

        Integer feeId = chainedCompositeResultMo.get(GipsCompositeResultType.FEE_ID);
        // The fee is loaded by the chained result's FEE_ID alone, separate from the fee version.
        moSet.reset(FeeType.INSTANCE,
                moAccess.startQuery(FeeType.INSTANCE,
                        Constraints.equal(FeeType.ID, feeId)).selectAll().execute());

        // Only descriptions for the fee version in the session locale's language are loaded.
        moSet.reset(EntityDescriptionLgType.INSTANCE, moAccess.startQuery(EntityDescriptionLgType.INSTANCE,
                Constraints.and(
                        Constraints.equal(EntityDescriptionLgType.ENTITY_TYPE_ID, TEntityTypeType.FEE_VERSION),
                        Constraints.equal(EntityDescriptionLgType.ENTITY_ID, feeVersionId),
                        Constraints.equal(EntityDescriptionLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())))
                .selectAll().execute());
    }

    /**
     * This panel is read-only: it never reports changes and commit does nothing.
     */
    @Override
    public boolean isModified()
    {
        return false;
    }

    /**
     * Returns false, the same as isModified, as a read-only panel needs nothing to be saved.
     */
    @Override
    public boolean commit()
    {
        return false;
    }

    /**
     * Style source for the two date columns: a red foreground for zero-performance rows and a bold
     * font for rows that are not elementary. Background, selected background and selection border
     * are returned as null.
     */
    private class BoldChainedResultParameters implements RendererParameters
    {
        @Override
        public Style getStyle(final ManagedObject mo)
        {
            return new Style()
            {
                @Override
                public Color getForegroundColor(boolean selected)
                {
                    if (isZperfPeriod(mo))
                    {
                        return Color.RED;
                    }
                    return null;
                }

                @Override
                public Color getBackgroundColor()
                {
                    return null;
                }

                @Override
                public int getFontStyle()
                {
                    // Rows that are not elementary, such as the chained result, are shown in bold.
                    if (isNotElementary(mo))
                    {
                        return Font.BOLD;
                    }
                    return Font.PLAIN;
                }

                @Override
                public Color getSelectedBackgroundColor()
                {
                    return null;
                }

                @Override
                public Border getCellSelectionBorder()
                {
                    return null;
                }

                @Override
                public boolean isFullyFilled()
                {
                    return true;
                }
            };
        }
    }

    /**
     * Used for bold styling and for the date sort key, so both agree on which rows count as
     * chained.
     */
    private boolean isNotElementary(ManagedObject mo)
    {
        // A missing IS_ELEMENTARY value counts as not elementary.
        return !Boolean.TRUE.equals(mo.get(GipsCompositeResultType.IS_ELEMENTARY));
    }

    /**
     * Only an explicit TRUE counts; null and FALSE both mean a normal period.
     */
    private boolean isZperfPeriod(ManagedObject mo)
    {
        return Boolean.TRUE.equals(mo.get(GipsCompositeResultType.IS_ZPERF));
    }

    /**
     * Sort key for one date column: MIN_DATE for rows that are not elementary, otherwise the row's
     * value of the given field.
     */
    private class TableDateComparableProvider implements MoComparableProvider
    {
        private final DateField field;

        private TableDateComparableProvider(DateField field)
        {
            this.field = field;
        }

        @Override
        public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler)
        {
            // Chained (non-elementary) results sort before the elementary periods
            if (isNotElementary(mo))
            {
                // MIN_DATE puts non-elementary rows before every real date in an ascending sort,
                // whichever date column is used.
                return DateUtils.MIN_DATE;
            }
            // Elementary rows return their date unchanged, so a null date reaches the sorter as
            // null.
            return (Comparable) mo.get(field);
        }
    }

    /**
     * Builds GIPS result criteria from the latest selection. Every getter returns null when
     * nothing of the needed type is selected.
     */
    private static class ElementaryGipsResultCriteria implements GipsResultsOpenFrameAction.GipsResultCriteria
    {
        /**
         * Only a reference to the handler is kept, so each getter sees the selection as it is when
         * the action asks.
         */
        private final MoSelectionHandler selectionHandler;

        private ElementaryGipsResultCriteria(MoSelectionHandler moSelectionHandler)
        {
            this.selectionHandler = moSelectionHandler;
        }

        @Override
        public Integer getFirmId()
        {
            // Unless something selects another firm later, this is the firm force-selected in
            // initSelection.
            ManagedObject firmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
            if (firmMo == null)
            {
                return null;
            }
            return firmMo.get(GipsFirmType.ID);
        }

        @Override
        public Integer getReturnSettingId()
        {
            // With several rows selected, the last selected result decides; before the user picks
            // any row, that is the chained result from initSelection.
            ManagedObject resultMo = selectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
            if (resultMo == null)
            {
                return null;
            }
            return resultMo.get(GipsCompositeResultType.RETURN_SETTING);
        }

        @Override
        public Integer getReferenceSlotId()
        {
            // Reads the same last selected result as getReturnSettingId, so both values describe
            // one row.
            ManagedObject resultMo = selectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
            if (resultMo == null)
            {
                return null;
            }
            return resultMo.get(GipsCompositeResultType.REFERENCE_SLOT_ID);
        }

        @Override
        public Date getEndDate()
        {
            // The theoretical end date of the selected period serves as the criteria's end date.
            ManagedObject resultMo = selectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
            if (resultMo == null)
            {
                return null;
            }
            return resultMo.get(GipsCompositeResultType.THEORETICAL_END_DATE);
        }

        @Override
        public Integer getCurrencyId()
        {
            // Returns the currency of the last selected result, the same row the other result
            // getters use.
            ManagedObject resultMo = selectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
            if (resultMo == null)
            {
                return null;
            }
            return resultMo.get(GipsCompositeResultType.CURRENCY_ID);
        }
    }

}
