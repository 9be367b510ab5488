/*
 * Builds the Swing panel that edits one benchmark's composition. It puts a table of definition
 * periods on the left, a table of constituents for the selected period on the right, and a
 * description panel below a vertical split. The shared MoSelectionHandler ties the parts together:
 * selecting a period re-filters the constituent table and recomputes the weighting total, and
 * selecting a constituent enables edit actions and shows or hides the entity shortcut buttons.
 * Creation, update and deletion of constituent objects in the MoSet refresh the total and the
 * table. The constructor must build the layout before registering listeners and selecting the
 * first period, because both steps use the tables that the layout creates.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.entities.EntityTypeProvider;
import com.brabetor.client.actions.entities.OpenEntityActionBuilder;
import com.brabetor.client.actions.entities.OpenEntityValuationAction;
import com.brabetor.client.datamgt.benchmark.characs.action.BenchmarkConstituentPanel;
import com.brabetor.client.datamgt.benchmark.characs.action.CreationPeriodPanel;
import com.brabetor.client.datamgt.benchmark.characs.action.DeleteBenchmarkDefinitionAction;
import com.brabetor.client.datamgt.benchmark.characs.action.DeleteBenchmarkPeriodAction;
import com.brabetor.client.datamgt.benchmark.characs.action.EditionPeriodPanel;
import com.brabetor.client.datamgt.benchmark.characs.description.BenchmarkDefinitionDescriptionLgPanel;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionGraphicType;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.icons.EntityTypeIconConverter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.aggregator.DoubleAggregator;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.ColumnMouseListenerAdapter;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.textfield.GUIDecimalFormattedField;
import com.brabetor.gui.textfield.GUIFormattedField;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**Panel displaying the benchmark definition.<br/>
 * This panel is divided into two parts:
 * <ul>
 * <li>On the left, with the period start and end dates of a benchmark.
 * </li>
 * <li>On the right, with the benchmark definition, called benchmark
 * constituents.</li>
 * </ul>
 * The total of the constituent weightings is shown in red when it differs from 100%.
 */
class BenchmarkCompositionPanel extends JPanel {
    /**
     * Shared with every child panel, action and dialog. The last selected period and constituent
     * are read from here each time rather than stored in this panel.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * Store holding the benchmark's periods and constituents. It is queried for the weighting
     * total and listened to for constituent changes.
     */
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final ManagedObject benchMo;
    /**
     * Not used here directly; it is handed to the period creation panel and the constituent
     * creation dialog.
     */
    private final BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider;
    /**
     * When true, the add-period button is disabled, the edit and new-constituent actions never
     * become enabled, and double-clicks on either table do nothing.
     */
    private final boolean isRightReadonly;
    private final MoAccess moAccess;

    /**
     * Created in the constructor before createLayout, because the composition table panel places
     * this field in its bottom row.
     */
    private final TotalIndexWeightTextField totalIndexWeightTextField;
    /**
     * Assigned in createCompositionTablePanel and null until createLayout has run, so anything
     * that refreshes it must be registered after the layout is built.
     */
    private JMoTable definitionTable;
    private JMoTable periodTable;
    /**
     * Created at the start of createLayout so that createCompositionTablePanel can ask it for the
     * first-rebalanced-date editor. It gets the same read-only flag as the tables.
     */
    private JMoEditorFactory editorFactory;

    /**
     * @param selectionHandler The {@link MoSelectionHandler}
     * @param moSet The ManagedObject set containing the required data
     * @param benchMo The benchmark managed object to display
     * @param benchmarkGraphicDataIdProvider A {@link BenchmarkGraphicDataIdProvider}
     */
    BenchmarkCompositionPanel(
        final MoSelectionHandler selectionHandler,
        final MoSet moSet,
        final ManagedObject benchMo,
        final BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider,
        final boolean isRightReadonly,
        final MoAccess moAccess
    ) {
        super( new BorderLayout() );
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        // The description handler comes from moAccess, so moAccess must not be null even though it
        // is assigned to its field only afterwards.
        descriptionHandler = moAccess.getDescriptionHandler();
        this.benchMo = benchMo;
        this.benchmarkGraphicDataIdProvider = benchmarkGraphicDataIdProvider;
        this.isRightReadonly = isRightReadonly;
        this.moAccess = moAccess;

        totalIndexWeightTextField = new TotalIndexWeightTextField();
        totalIndexWeightTextField.setName( "totalIndexWeightTextField" );
        // Order matters. createLayout assigns periodTable and definitionTable, and
        // registerListeners installs callbacks that refresh definitionTable. The first period row
        // is selected last so that the constituent table, which shows nothing without a selected
        // period, starts with a period to filter on.
        createLayout();
        registerListeners();
        TableUtils.selectFirstLine( periodTable );
    }

    private void createLayout() {
        // The period table and the constituent table share the top half side by side, the
        // description panel sits in the bottom half, and the divider starts 200 pixels from the
        // top.
        setBorder( BorderFactory.createTitledBorder( ATRResource.getString( "benchmark.composition" ) ) );
        editorFactory = new JMoEditorFactory( moSet, selectionHandler, descriptionHandler, isRightReadonly );

        final JPanel panel = new JPanel( new BorderLayout() );
        panel.add( createPeriodTablePanel(), BorderLayout.WEST );
        panel.add( createCompositionTablePanel(), BorderLayout.CENTER );
        final JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
            .setTop( panel )
            .setBottom( createPeriodDescriptionPanel() )
            .setDividerLocation( 200 )
            .getSplitPane();
        add( splitPane, BorderLayout.CENTER );
    }

    private void registerListeners() {
        // A new period selection changes what DefinitionTableMoFilter accepts, so refreshing the
        // table shows only that period's constituents, and the total is recomputed for the same
        // period. A null selection returns early and leaves the table and the total as they were.
        selectionHandler.addListener(
            BenchmarkDefinitionPeriodType.INSTANCE,
            (MoSingleSelectionListener) benchDefinitionPeriodMo -> {
                if( benchDefinitionPeriodMo == null ) {
                    return;
                }

                definitionTable.refresh();
                totalIndexWeightTextField.refresh();
            }
        );

        // Creation, update and post-deletion of any constituent object in the MoSet all lead to
        // refresh(). This covers the dialogs and the delete action, which change the store without
        // calling this panel directly.
        moSet.addCreationChangeListener(
            BenchmarkDefinitionGraphicType.INSTANCE,
            mo -> refresh()
        );
        moSet.addUpdateChangeListener(
            BenchmarkDefinitionGraphicType.INSTANCE,
            ( mo, field, value ) -> refresh()
        );
        moSet.addPostDeletionChangeListener(
            BenchmarkDefinitionGraphicType.INSTANCE,
            moKey -> refresh()
        );
    }

    /**
     * Recomputes the total and then redraws the table. The same method is passed as a
     * RefreshFunctor to the constituent dialogs and the column double-click listeners.
     */
    private void refresh() {
        totalIndexWeightTextField.refresh();
        definitionTable.refresh();
    }

    private JPanel createPeriodTablePanel() {
        // Two columns, begin date then end date, at indices 0 and 1, which the two resize calls
        // below rely on.
        periodTable = JMoTableBuilder.init( BenchmarkDefinitionPeriodType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadonly )
            .sortOnNextColumn()
            .addColumn( BenchmarkDefinitionPeriodType.BEGIN_DATE )
            .addColumn( BenchmarkDefinitionPeriodType.END_DATE )
            .disableSort()
            .getTable();
        periodTable.setName( "periodTable" );
        // With column reordering off, the begin and end dates always stay at indices 0 and 1.
        periodTable.getTableHeader().setReorderingAllowed( false );
        TableUtils.resizeDateColumn( periodTable, 0 );
        TableUtils.resizeDateColumn( periodTable, 1 );

        final JPanel periodTablePanel = new JPanel( new BorderLayout() );
        periodTablePanel.add( createTableToolbar(), BorderLayout.NORTH );
        final JScrollPane scrollPanel = new JScrollPane( periodTable );
        periodTablePanel.add( scrollPanel, BorderLayout.CENTER );
        // The 200-pixel preferred width sets how wide the WEST region of the top panel is.
        scrollPanel.setPreferredSize( new Dimension( 200, 100 ) );
        return periodTablePanel;
    }

    private JPanel createPeriodDescriptionPanel() {
        // The description panel is keyed on this benchmark's BENCH_ID and shares the store,
        // access, selection handler and read-only flag with the rest of the panel.
        return new BenchmarkDefinitionDescriptionLgPanel (
            benchMo.get( BenchmarkType.BENCH_ID ),
            moSet,
            moAccess,
            selectionHandler,
            isRightReadonly
        );
    }

    /**
     * Toolbar order is create, delete, edit. This method disables only the create button for
     * read-only users. The delete action receives the flag itself, and the edit action manages its
     * own enabled state from the period selection.
     */
    private JToolBar createTableToolbar() {
        final JToolBar toolBar = new JToolBar();

        final JButton addButton = toolBar.add( new NewBenchmarkPeriodAction() );
        addButton.setName( "createPeriodButton" );
        addButton.setEnabled( !isRightReadonly );

        final JButton deleteButton =  toolBar.add(
            new DeleteBenchmarkPeriodAction(
                benchMo.get( BenchmarkType.BENCH_ID ),
                selectionHandler,
                moSet,
                isRightReadonly
            )
        );
        deleteButton.setName( "deletePeriodButton" );

        final EditBenchmarkPeriodAction editBenchmarkPeriodAction = new EditBenchmarkPeriodAction();
        final JButton editButton = toolBar.add( editBenchmarkPeriodAction );
        editButton.setName( "editPeriodButton" );
        // A double-click on a period row opens the same edition panel as the edit button, on the
        // last selected period. It is ignored in read-only mode, and single clicks do nothing
        // here.
        periodTable.addMouseListener(
            new MouseAdapter() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                    if( e.getClickCount() == 2 ) {
                        if( isRightReadonly ) {
                            return;
                        }
                        EditionPeriodPanel.init(
                            selectionHandler.getLastSelectedMo( BenchmarkDefinitionPeriodType.INSTANCE ),
                            moSet,
                            BenchmarkCompositionPanel.this
                        ).edit();
                    }
                }
            }
        );
        return toolBar;
    }

    private JComponent createCompositionTablePanel() {
        // One method reference shared by every constituent action and column listener, so all
        // dialogs refresh the total and the table the same way when they close their work.
        final RefreshFunctor refreshFunctor = this::refresh;

        // Thirteen columns, whose order fixes the indices used by the resize calls below: 0 icon,
        // 1 entity name, 2 entity code, 3 weighting, 4 day offset, 5 local currency, 6 currency
        // days offset, 7 share source, 8 share return type, 9 load-internal-perf check box, 10 its
        // end date, 11 hurdle rate percentage, 12 hurdle rate type. Every column except the entity
        // code gets its own DefinitionTableColumnMouseListener, and the setFilter call limits the
        // rows to the selected period.
        definitionTable = JMoTableBuilder.init(
                BenchmarkDefinitionGraphicType.INSTANCE,
                moSet,
                selectionHandler,
                descriptionHandler,
                MoStatusProvider.NULL,
                isRightReadonly )
            .addIconColumn(
                "",
                new EntityTypeIconConverter(
                    BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID,
                    descriptionHandler
                )
            )
                .addCurrentColumnMouseListener(
                    new DefinitionTableColumnMouseListener(
                        BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID,
                        refreshFunctor
                    )
                )
            .addColumn( ATRResource.getString( "entityName" ), BenchmarkDefinitionGraphicType.ENTITY_ID )
                .addCurrentColumnMouseListener(
                    new DefinitionTableColumnMouseListener(
                        BenchmarkDefinitionGraphicType.ENTITY_ID,
                        refreshFunctor
                    )
                )
                .setCurrentColumnAlign( SwingConstants.LEFT )
                .setDefaultSorted()
            .addColumn( ATRResource.getString( "entityCode" ), new EntityCodeMoStringifier() )
            .addColumn( BenchmarkDefinitionGraphicType.CONSTITUENT_WEIGHTING )
                .addCurrentColumnMouseListener(
                    new DefinitionTableColumnMouseListener (
                        BenchmarkDefinitionGraphicType.CONSTITUENT_WEIGHTING,
                        refreshFunctor
                    )
                )
            .addColumn( BenchmarkDefinitionGraphicType.DAY_OFFSET )
                .addCurrentColumnMouseListener(
                    new DefinitionTableColumnMouseListener (
                        BenchmarkDefinitionGraphicType.DAY_OFFSET,
                        refreshFunctor
                    )
                )
            .addColumn( BenchmarkDefinitionGraphicType.LOCAL_CURRENCY )
                .addCurrentColumnMouseListener(
                    new DefinitionTableColumnMouseListener (
                        BenchmarkDefinitionGraphicType.LOCAL_CURRENCY,
                        refreshFunctor
                    )
                )
            .addColumn( BenchmarkDefinitionGraphicType.CUR_DAYS_OFFSET )
                .addCurrentColumnMouseListener (
                    new DefinitionTableColumnMouseListener (
                        BenchmarkDefinitionGraphicType.CUR_DAYS_OFFSET,
                        refreshFunctor
                    )
                )
            .addColumn( BenchmarkDefinitionGraphicType.SHARE_SOURCE_ID )
                .addCurrentColumnMouseListener(
                    new DefinitionTableColumnMouseListener (
                        BenchmarkDefinitionGraphicType.SHARE_SOURCE_ID,
                        refreshFunctor
                    )
                )
            .addColumn( BenchmarkDefinitionGraphicType.SHARE_RETURN_TYPE_ID )
                .addCurrentColumnMouseListener(
                    new DefinitionTableColumnMouseListener (
                        BenchmarkDefinitionGraphicType.SHARE_RETURN_TYPE_ID,
                        refreshFunctor
                    )
                )
            .addContainmentColumn (
                descriptionHandler.getName( BenchmarkDefinitionGraphicType.LOAD_INTERNAL_PERF ),
                new MoContainer () {
                    // The check box is shown only for constituents whose entity type is not
                    // TEntityTypeType.INDEX, so index rows leave this cell empty.
                    @Override
                    public boolean isDisplayed( final ManagedObject mo ) {
                        return !IntegerUtils.equals( TEntityTypeType.INDEX, mo.get( BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID ) );
                    }
                    @Override
                    public boolean isEnabled(final ManagedObject mo) {
                        // The cell can never be toggled in the table. A double-click on this
                        // column opens the constituent editor on LOAD_INTERNAL_PERF instead.
                        return false;
                    }
                    @Override
                    public boolean contains( final ManagedObject mo ) {
                        // Ticked when the constituent's LOAD_INTERNAL_PERF value reads as true
                        // through BooleanUtils.getBoolean.
                        return BooleanUtils.getBoolean ( mo.get( BenchmarkDefinitionGraphicType.LOAD_INTERNAL_PERF ) );
                    }
                    @Override
                    public void add(final ManagedObject mo) {
                        // The column never changes membership, so adding and removing are
                        // unsupported and throw if called.
                        throw new UnsupportedOperationException();
                    }
                    @Override
                    public void remove(final ManagedObject mo) {
                        throw new UnsupportedOperationException();
                    }
                    @Override
                    public List<ManagedObject> getMos() {
                        // There is no backing list of contained objects; membership is decided per
                        // row by contains.
                        return Collections.emptyList();
                    }
                }
            )
                .addCurrentColumnMouseListener(
                    new DefinitionTableColumnMouseListener (
                        BenchmarkDefinitionGraphicType.LOAD_INTERNAL_PERF,
                        refreshFunctor
                    )
                )
            .addColumn( BenchmarkDefinitionGraphicType.LOAD_INTERNAL_PERF_END_DATE )
                .addCurrentColumnMouseListener(
                    new DefinitionTableColumnMouseListener (
                        BenchmarkDefinitionGraphicType.LOAD_INTERNAL_PERF_END_DATE,
                        refreshFunctor
                    )
                )
            .addColumn( BenchmarkDefinitionGraphicType.HURDLE_RATE_PERCENTAGE )
                .addCurrentColumnMouseListener(
                    new DefinitionTableColumnMouseListener (
                        BenchmarkDefinitionGraphicType.HURDLE_RATE_PERCENTAGE,
                        refreshFunctor
                    )
                )
            .addColumn( BenchmarkDefinitionGraphicType.HURDLE_RATE_TYPE_ID )
                .addCurrentColumnMouseListener(
                    new DefinitionTableColumnMouseListener (
                        BenchmarkDefinitionGraphicType.HURDLE_RATE_TYPE_ID,
                        refreshFunctor
                    )
                )
            .setFilter( new DefinitionTableMoFilter() )
            .setScrollable( true )
            .getTable();
        definitionTable.setName( "compositionTable" );

        // The icon column is sized to its icon and the name column is resizable from 220. Code,
        // weighting, day offset, currency and currency days offset are fixed at 130, 70, 70, 50
        // and 80. The remaining columns stay resizable at 130, with 80 for the load-internal-perf
        // end date.
        TableUtils.resizeIconColumn( definitionTable, 0 );
        TableUtils.resizeColumn( definitionTable, 1, 220 );
        TableUtils.fixSizeColumn( definitionTable, 2, 130 );
        TableUtils.fixSizeColumn( definitionTable, 3, 70 );
        TableUtils.fixSizeColumn( definitionTable, 4, 70 );
        TableUtils.fixSizeColumn( definitionTable, 5, 50 );
        TableUtils.fixSizeColumn( definitionTable, 6, 80 );
        TableUtils.resizeColumn( definitionTable, 7, 130 );
        TableUtils.resizeColumn( definitionTable, 8, 130 );
        TableUtils.resizeColumn( definitionTable, 9, 130 );
        TableUtils.resizeColumn( definitionTable, 10, 80 );
        TableUtils.resizeColumn( definitionTable, 11, 130 );
        TableUtils.resizeColumn( definitionTable, 12, 130 );

        // The bottom row holds a label and an editor for the selected period's
        // FIRST_REBALANCED_DATE, then the weighting total anchored to the right.
        final JPanel rebalancingDateAndTotalPanel = GUIGridPanelBuilder.init()
            .add( new JLabel( ATRResource.getString( "FirstBalancementDateOfPeriod" ) ) )
            .add( editorFactory.getEditor( BenchmarkDefinitionPeriodType.FIRST_REBALANCED_DATE ) )
            .add(GUIGridPanelBuilder.initAnchorRight().add(totalIndexWeightTextField).getFilledPanel())
            .getPanel();

        final JPanel panel = new JPanel( new BorderLayout() );
        // Built after definitionTable is assigned, because this method attaches its popup menu to
        // that table.
        panel.add( createDefinitionTableToolbarAndPopupMenu(refreshFunctor), BorderLayout.NORTH );
        panel.add( new JScrollPane( definitionTable ), BorderLayout.CENTER );
        panel.add( rebalancingDateAndTotalPanel, BorderLayout.SOUTH );
        return panel;
    }

    /**
     * Builds the constituent toolbar and the table's context menu from the same action instances,
     * so delete, edit and the open actions behave alike in both places.
     */
    private JToolBar createDefinitionTableToolbarAndPopupMenu(final RefreshFunctor refreshFunctor) {
        final JToolBar toolBar = new JToolBar();

        final NewConstituentAction newBenchmarkDefinitionAction = new NewConstituentAction(refreshFunctor);
        final EditConstituentAction editBenchmarkDefinitionAction = new EditConstituentAction(refreshFunctor);

        final DeleteBenchmarkDefinitionAction deleteBenchmarkDefinitionAction = new DeleteBenchmarkDefinitionAction(
            selectionHandler,
            moSet,
            isRightReadonly
        );

        // Opens the entity referenced by the selected constituent, reading its type from
        // ENTITY_TYPE_ID and its identifier from ENTITY_ID.
        final OpenEntityActionBuilder.OpenEntityAction openEntityAction = OpenEntityActionBuilder.init(
            BenchmarkCompositionPanel.this,
            moSet,
            selectionHandler,
            BenchmarkDefinitionGraphicType.INSTANCE,
            moAccess )
            .withEntityTypeField( BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID )
            .withEntityIdField( BenchmarkDefinitionGraphicType.ENTITY_ID )
            .get();

        final OpenEntityValuationAction openEntityValuationAction = new OpenEntityValuationAction(
            moSet,
            selectionHandler,
            BenchmarkDefinitionGraphicType.INSTANCE,
            BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID,
            BenchmarkDefinitionGraphicType.ENTITY_ID,
            moAccess,
            OpenEntityValuationAction.ValuationDateProvider.NULL );

        // The new, edit and delete buttons come first, then a separator, then the open-entity and
        // valuation shortcuts.
        toolBar.add( newBenchmarkDefinitionAction  ).setName( "createCompositionButton" );
        toolBar.add( editBenchmarkDefinitionAction ).setName( "editCompositionButton" );
        toolBar.add( deleteBenchmarkDefinitionAction ).setName( "deleteCompositionButton" );

        toolBar.addSeparator();

        // Hidden until a constituent is selected, then shown for any selected constituent whatever
        // its entity type. It is hidden again when the selection becomes null.
        final JButton openEntityButton = toolBar.add( openEntityAction );
        openEntityButton.setName( "openEntityButton" );
        openEntityButton.setVisible(false);
        selectionHandler.addListener (
            BenchmarkDefinitionGraphicType.INSTANCE,
            (MoSingleSelectionListener) resultMo -> openEntityButton.setVisible(resultMo != null)
        );

        final JButton openEntityValuationButton = toolBar.add( openEntityValuationAction );
        // Unlike the open-entity button, this one is shown only when the selected constituent's
        // entity type matches the valuation action's entity type.
        initEntityShortcutButton( openEntityValuationButton, "openEntityValuationButton", openEntityValuationAction );

        // The menu starts from the table defaults and adds Excel support, then delete and edit,
        // then the two open items. Those two items show or hide by entity type through
        // initEntityShortcutButton.
        final JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu( definitionTable );

        ExcelSupportBuilder.addExcelSupportToJMo(definitionTable, popupMenu, moSet);
        popupMenu.addSeparator();

        popupMenu.addAction( deleteBenchmarkDefinitionAction );
        popupMenu.addAction( editBenchmarkDefinitionAction );
        popupMenu.addSeparator();
        final JMenuItem openEntityMenuItem = popupMenu.addAction( openEntityAction );
        initEntityShortcutButton( openEntityMenuItem, "openEntityMenuItem", openEntityAction );

        final JMenuItem openEntityValuationMenuItem = popupMenu.addAction( openEntityValuationAction );
        initEntityShortcutButton( openEntityValuationMenuItem, "openEntityValuationMenuItem", openEntityValuationAction );
        definitionTable.setPopupMenu( popupMenu );

        return toolBar;
    }

    /**
     * Names the button, starts it hidden but enabled, and registers a constituent-selection
     * listener. The listener shows the button only when the selected row's entity-type field,
     * named by the provider, equals provider.getEntityType(); otherwise it hides it. For example,
     * a provider type of BENCHMARK with an INDEX row selected hides the button. Each call adds one
     * more listener, so the three calls here install three.
     */
    private void initEntityShortcutButton(
        final AbstractButton button,
        final String buttonName,
        final EntityTypeProvider entityProvider
    ) {
        button.setName( buttonName );
        button.setVisible(false);
        button.setEnabled( true );

        selectionHandler.addListener(
            BenchmarkDefinitionGraphicType.INSTANCE,
            (MoSingleSelectionListener) resultMo -> {
                if(
                    resultMo != null &&
                    IntegerUtils.equals(
                        entityProvider.getEntityType(),
                        resultMo.get( entityProvider.getEntityTypeField() )
                    )
                ) {
                    button.setVisible( true );
                    // Repaints the whole composition panel so that the newly visible button or
                    // menu item is drawn.
                    repaint();
                    return;
                }
                button.setVisible( false );
            }
        );
    }

    /**
     * Accepts a constituent only when its PERIOD_ID equals the ID of the last selected period, and
     * rejects every row while no period is selected. The selection is read on each evaluation, so
     * a table refresh after a selection change re-filters the rows.
     */
    private class DefinitionTableMoFilter implements MoFilter {
        @Override
        public boolean accept( final ManagedObject benchDefinitionGraphicMo ) {
            final ManagedObject benchDefPeriodMo =
                selectionHandler.getLastSelectedMo( BenchmarkDefinitionPeriodType.INSTANCE );
            if( benchDefPeriodMo == null ) {
                return false;
            }
            return Utils.equals(
                benchDefPeriodMo.get( BenchmarkDefinitionPeriodType.ID ),
                benchDefinitionGraphicMo.get ( BenchmarkDefinitionGraphicType.PERIOD_ID )
            );
        }
    }

    /**
     * Read-only percent field showing the sum of CONSTITUENT_WEIGHTING over the selected period's
     * constituents.
     */
    private class TotalIndexWeightTextField extends GUIDecimalFormattedField {
        private TotalIndexWeightTextField() {
            super( GUIFormattedField.Style.PERCENT );
            setEditable( false );
            setBackground( getBackground() );
        }

        /**
         * With no period selected, shows 0 in black. Otherwise it finds the period's constituents
         * by PERIOD_ID in the whole MoSet, independently of the table filter, and sums their
         * weightings. For example, 0.6 and 0.4 give 1.0, shown in black, while 0.6 and 0.3 give
         * 0.9, shown in red.
         */
        void refresh() {
            final ManagedObject benchDefinitionPeriodMo =
                selectionHandler.getLastSelectedMo( BenchmarkDefinitionPeriodType.INSTANCE );
            if( benchDefinitionPeriodMo == null ) {
                setDoubleValue( 0d );
                setForeground( Color.BLACK );
            }
            else {
                final MoList benchDefGraphicMos = moSet.find(
                    BenchmarkDefinitionGraphicType.INSTANCE,
                    BenchmarkDefinitionGraphicType.PERIOD_ID,
                    benchDefinitionPeriodMo.get( BenchmarkDefinitionPeriodType.ID )
                );

                final DoubleAggregator aggregator = new DoubleAggregator();
                for( final ManagedObject benchDefGraphicMo : benchDefGraphicMos ) {
                    aggregator.add(
                        benchDefGraphicMo.get( BenchmarkDefinitionGraphicType.CONSTITUENT_WEIGHTING )
                    );
                }

                // DoubleUtils.getDouble turns the aggregator's result into the primitive value
                // that the field displays.
                final double total = DoubleUtils.getDouble( aggregator.getValue() );
                setDoubleValue( total );

                if( isTotalValid() ) {
					setForeground( Color.BLACK );
				} else {
					setForeground( Color.RED );
				}
            }
        }

        private boolean isTotalValid() {
            // Compares the value held by the field, not the local total, with 1 within 0.00001.
            // For example, 0.999995 counts as complete, while 0.9999 (off by 0.0001) does not.
            return DoubleUtils.equals( getDoubleValue(), 1d, 0.00001d );
        }
    }

    /**
     * The action itself is always enabled; for read-only users only its toolbar button is
     * disabled, in createTableToolbar.
     */
    private class NewBenchmarkPeriodAction extends CustomAbstractAction {
        NewBenchmarkPeriodAction() {
            putValue( Action.SMALL_ICON, IconsResource.getImageIcon( "button-new" ) );
            putValue( Action.LONG_DESCRIPTION, ATRResource.getString( "button.New" ) );
            putValue( Action.SHORT_DESCRIPTION, ATRResource.getString( "button.New" ) );
        }

        @Override
        public void actionPerformed() {
            // The creation panel receives the benchmark, the id provider, the store and the
            // selection handler, and is parented on this panel.
            CreationPeriodPanel.init (
                benchMo,
                benchmarkGraphicDataIdProvider,
                moSet,
                selectionHandler,
                BenchmarkCompositionPanel.this
            ).create();
        }
    }

    /**
     * Starts disabled and becomes enabled only while a period is selected and the panel is
     * writable. Its listener is registered during createLayout, so it is already in place when the
     * constructor selects the first period.
     */
    private class EditBenchmarkPeriodAction extends CustomAbstractAction {
        EditBenchmarkPeriodAction() {
            putValue( Action.SMALL_ICON, IconsResource.getImageIcon( "button-edit" ) );
            putValue( Action.LONG_DESCRIPTION, ATRResource.getString( "button.Edit" ) );
            putValue( Action.SHORT_DESCRIPTION, ATRResource.getString( "button.Edit" ) );
            selectionHandler.addListener(
                BenchmarkDefinitionPeriodType.INSTANCE,
                (MoSingleSelectionListener) mo -> setEnabled( mo != null && !isRightReadonly )
            );
            setEnabled( false );
        }

        @Override
        public void actionPerformed() {
            EditionPeriodPanel.init (
                selectionHandler.getLastSelectedMo( BenchmarkDefinitionPeriodType.INSTANCE ),
                moSet,
                BenchmarkCompositionPanel.this
            ).edit();
        }
    }

    /**
     * Enabled only while a period is selected and the panel is writable. actionPerformed relies on
     * this, since it reads the selected period's ID without a null check.
     */
    private class NewConstituentAction extends CustomAbstractAction {
        private final RefreshFunctor refreshFunctor;

        private NewConstituentAction(final RefreshFunctor refreshFunctor) {
            this.refreshFunctor = refreshFunctor;
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.New"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.New"));
            putValue(Action.NAME, ATRResource.getString("button.New"));
            selectionHandler.addListener(
                BenchmarkDefinitionPeriodType.INSTANCE,
                (MoSingleSelectionListener) mo -> setEnabled(mo != null && !isRightReadonly)
            );
            setEnabled( false );
        }

        @Override
        public void actionPerformed() {
            final ManagedObject benchmarkDefinitionPeriodMo = selectionHandler.getLastSelectedMo(
                BenchmarkDefinitionPeriodType.INSTANCE
            );
            // The dialog creates a constituent for the selected period of this benchmark, then
            // calls refreshFunctor to update the total and the table.
            BenchmarkConstituentPanel.initForCreation(
                benchmarkGraphicDataIdProvider,
                benchmarkDefinitionPeriodMo.get( BenchmarkDefinitionPeriodType.ID ),
                benchMo.get( BenchmarkType.BENCH_ID ),
                moSet,
                moAccess
            ).showDialog(BenchmarkCompositionPanel.this, refreshFunctor);
        }
    }

    /**
     * Enabled by constituent selection rather than period selection, only while a constituent is
     * selected and the panel is writable.
     */
    private class EditConstituentAction extends CustomAbstractAction {
        private final RefreshFunctor refreshFunctor;

        private EditConstituentAction(final RefreshFunctor refreshFunctor) {
            this.refreshFunctor = refreshFunctor;
            putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.Edit"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Edit"));
            putValue(Action.NAME, ATRResource.getString("button.Edit"));
            selectionHandler.addListener(
                BenchmarkDefinitionGraphicType.INSTANCE,
                (MoSingleSelectionListener) mo -> setEnabled( mo != null && !isRightReadonly )
            );
            setEnabled( false );
        }

        @Override
        public void actionPerformed() {
            final ManagedObject graphicBenchmarkDefinitionMo = selectionHandler.getLastSelectedMo(
                BenchmarkDefinitionGraphicType.INSTANCE
            );
            BenchmarkConstituentPanel.initForEdition(
                graphicBenchmarkDefinitionMo,
                benchMo.get( BenchmarkType.BENCH_ID ),
                moSet,
                moAccess
            ).showDialog(BenchmarkCompositionPanel.this, refreshFunctor);
        }
    }

    /**
     * One instance per column, each bound to that column's field. A double-click opens the
     * constituent editor with that field passed as the third showDialog argument. Nothing happens
     * in read-only mode.
     */
    private class DefinitionTableColumnMouseListener extends ColumnMouseListenerAdapter {
        private final Field field;
        private final RefreshFunctor refreshFunctor;

        private DefinitionTableColumnMouseListener(final Field field, final RefreshFunctor refreshFunctor) {
            this.field = field;
            this.refreshFunctor = refreshFunctor;
        }

        @Override
        public void doubleClicked(final ManagedObject graphicBenchmarkDefinitionMo) {
            if( !isRightReadonly ) {
                BenchmarkConstituentPanel.initForEdition(
                    graphicBenchmarkDefinitionMo,
                    benchMo.get( BenchmarkType.BENCH_ID ),
                    moSet,
                    moAccess
                ).showDialog (
                    BenchmarkCompositionPanel.this,
                    refreshFunctor,
                    field
                );
            }
        }
    }

    /**
     * Produces the entity code column text. A null row gives "". For benchmark, composite index
     * and portfolio share class types, the row's entity id is looked up in the given read-only set
     * and that object's code is returned. When the lookup fails, the text is the
     * "group.management.restricted" resource followed by the id in brackets, so id 42 gives
     * "<resource text> [42]". Any other type gives "".
     */
    private static class EntityCodeMoStringifier implements MoStringifier {
        @Override
        public String toString(
            final ManagedObject benchmarkDefinitionMo,
            final ReadOnlyMoSet moSet
        ) {
            if( benchmarkDefinitionMo == null ) {
                return "";
            }

            final Integer entityType = benchmarkDefinitionMo.get( BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID );
            final Integer entityId = benchmarkDefinitionMo.get( BenchmarkDefinitionGraphicType.ENTITY_ID );

            // entity types: benchmark, composite index and portfolio share class
            switch( entityType ) {
                case TEntityTypeType.BENCHMARK:
                    final ManagedObject benchmarkMo = moSet.findMo( KeyBuilder.createSingle( BenchmarkType.INSTANCE, entityId ) );
                    if( benchmarkMo == null ) {
                        return ATRResource.getString( "group.management.restricted" ) + " [" + entityId + "]";
                    }
                    return benchmarkMo.get( BenchmarkType.BENCH_CODE );
                case TEntityTypeType.INDEX:
                    final ManagedObject indexMo = moSet.findMo( KeyBuilder.createSingle( CompositeIndexType.INSTANCE, entityId ) );
                    if( indexMo == null ) {
                        return ATRResource.getString( "group.management.restricted" ) + " [" + entityId + "]";
                    }
                    return indexMo.get( CompositeIndexType.INDEX_CODE );
                case TEntityTypeType.PORTF_SHARE:
                    final ManagedObject shareMo = moSet.findMo( KeyBuilder.createSingle( PortfolioShareClassType.INSTANCE, entityId ) );
                    if( shareMo == null ) {
                        return ATRResource.getString( "group.management.restricted" ) + " [" + entityId + "]";
                    }
                    return shareMo.get( PortfolioShareClassType.PSH_CODE );
                default:
                    return "";
            }
        }
    }
}
