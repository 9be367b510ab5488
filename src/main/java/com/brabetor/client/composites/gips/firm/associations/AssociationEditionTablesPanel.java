/*
 * Lets the user link GIPS firms to portfolios through association objects that all live in one
 * shared MoSet. The left column lists the portfolios currently loaded in that set, which can be
 * narrowed by a filter dialog or reloaded, above a summary of every firm linked to the one
 * selected portfolio. The middle button creates links, and the right column lists the selected
 * firm's links with remove, edit, audit and characteristics actions. Tables re-run their filters
 * against the last selection held by a shared MoSelectionHandler, so refresh() and the selection
 * listeners drive what is shown. The layout has to exist before the listeners are attached.
 */
package com.brabetor.client.composites.gips.firm.associations;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.composites.gips.firm.associations.actions.CreateAssociationFromPortfolioAction;
import com.brabetor.client.composites.gips.firm.associations.actions.EditAssociationFromFirmAction;
import com.brabetor.client.composites.gips.firm.associations.actions.RemoveAssociationAction;
import com.brabetor.client.composites.gips.firm.associations.listeners.LockingDateAlertSelectionListener;
import com.brabetor.client.composites.gips.firm.characteristics.FirmAuditPanel;
import com.brabetor.client.dialogs.EntityFilteringDialog;
import com.brabetor.client.dialogs.PortfFilteringFunctor;
import com.brabetor.client.utils.icons.PortfolioTypeIconConverter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MultiLineToolTip;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.ColumnMouseListenerAdapter;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Outside code reaches the panel through the package-private refresh and clearAuditCache;
 * everything else is wired up internally by the constructor.
 */
public class AssociationEditionTablesPanel extends JPanel {

    private final MoAccess moAccess;
    private final boolean isReadOnly;

    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    /**
     * Per firm id, whether audit rows exist for that firm's associations. It is filled lazily on
     * firm selection and emptied only by clearAuditCache, so a firm is queried again only after
     * that call.
     */
    private final Map<Integer, Boolean> firmIdsWithAudit = new HashMap<Integer, Boolean>();
    /**
     * Shared data for every table: firms, associations and whichever portfolios are currently
     * loaded. Filtering and refreshPortfolioData replace its portfolios wholesale.
     */
    private final MoSet mainMoSet;
    /**
     * Built lazily by getOrCreatePtfFilteringDialog and dropped by refresh(). While it is null,
     * updateFilterButton shows the off icon and the no-filter tooltip.
     */
    private EntityFilteringDialog entityFilteringDialog;
    private JMoTable availablePtfTable;
    private final NextIdProvider firmAssocNextIdProvider;
    private JButton filterButton;
    private JMoTable selectedPtfTable;
    /**
     * The firm seen by the last refresh() that had a selection. Its key is compared with the new
     * selection to decide whether portfolios must be reloaded.
     */
    private ManagedObject selectedFirmMo;
    private JMoTable summaryTable;
    /**
     * Shared by the create, edit and remove actions and by both locking-date alert listeners, so
     * they all judge locking against the same manager.
     */
    private final DataLockingManager dataLockingManager;

    /**
     * Used only by the summary table, so rows picked there reach its own alert listener and not
     * the toolbar actions and filters that listen on selectionHandler.
     */
    private final MoSelectionHandler summarySelectionHandler;
    private ViewAuditAction viewAuditAction;

    /**
     * @param mainMoSet          moSet contenant les informations GIPS des firmes
     * @param moAccess           l'accès au données MO
     * @param selectionHandler   la gestion de la sélection
     * @param isReadOnly         indique si le panel est affiché en lecture seule
     */
    AssociationEditionTablesPanel(MoSet mainMoSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isReadOnly) {
        this.mainMoSet = mainMoSet;
        this.moAccess = moAccess;
        // Turns on filtering for portfolio access, so queries made through this moAccess can
        // return fewer portfolios than exist. Associations whose portfolio is not loaded are then
        // shown as restricted.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.selectionHandler = selectionHandler;
        this.summarySelectionHandler = new MoSelectionHandler();
        this.isReadOnly = isReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        // Association ids are drawn from this provider when CreateAssociationFromPortfolioAction
        // creates new links.
        firmAssocNextIdProvider = NextIdUtils.getNextIdProvider(10, GipsFirmAssocType.INSTANCE, moAccess);
        // Created once here and passed to every action and alert listener built during layout,
        // which is why it is set before createLayout runs.
        dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(moAccess);

        // The layout must be built before addListeners, because those listeners use summaryTable
        // and viewAuditAction, which are created during layout.
        createLayout();
        addListeners(mainMoSet, moAccess, selectionHandler);
    }

    /**
     * Three-column grid: available portfolios, the add button, then the firm's portfolios. The two
     * outer cells have weight 1 and BOTH fill, so extra width is split between them, while the
     * middle cell keeps its preferred size.
     */
    protected void createLayout() {
        setLayout(new GridBagLayout());
        Insets insets = new Insets(5, 5, 5, 5);
        // The available-portfolios panel is added first so that availablePtfTable exists when
        // createFirmPortfoliosPanel passes it to RemoveAssociationAction. Reordering these adds
        // would hand that action a null table.
        add(createAvailablePortfoliosPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
        add(createButtonPanel(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(createFirmPortfoliosPanel(), new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
    }

    /**
     * Builds the right-hand panel: a toolbar of actions that all read the last selected
     * association from selectionHandler, above the associated-portfolios table. Each edit variant
     * (both dates, begin only, end only) is its own action instance.
     */
    private JPanel createFirmPortfoliosPanel() {
        JToolBar toolBar = new JToolBar();
        RemoveAssociationAction removeAssociationAction = RemoveAssociationAction.initFromFirm(selectionHandler, availablePtfTable,
                mainMoSet, dataLockingManager, moAccess, isReadOnly);
        // setName gives each toolbar button a component name that can be found through
        // Component.getName.
        toolBar.add(removeAssociationAction).setName("deleteButton");

        EditAssociationFromFirmAction editAction = EditAssociationFromFirmAction.initForBeginAndEndDates(selectionHandler, moAccess,
                mainMoSet, dataLockingManager, isReadOnly, this);
        toolBar.add(editAction).setName("editButton");

        EditAssociationFromFirmAction editBeginDateAction = EditAssociationFromFirmAction.initForBeginDate(selectionHandler, moAccess,
                mainMoSet, dataLockingManager, isReadOnly, this);
        toolBar.add(editBeginDateAction).setName("editBeginDateButton");

        EditAssociationFromFirmAction editEndDateAction = EditAssociationFromFirmAction.initForEndDate(selectionHandler, moAccess,
                mainMoSet, dataLockingManager, isReadOnly, this);
        toolBar.add(editEndDateAction).setName("editEndDateButton");

        // Kept in a field because the firm-selection listener in addListeners turns it on or off
        // according to the audit lookup.
        viewAuditAction = new ViewAuditAction(selectionHandler, mainMoSet, moAccess, this);
        toolBar.add(viewAuditAction).setName("viewAuditButton");

        toolBar.addSeparator();

        final Action portfolioCharacteristicsAction = PortfolioCharacteristicsAction.Builder.initialise(moAccess).withFunctor(new PortfolioCharacteristicsAction.PortfolioCharacteristicsFunctor() {
            @Override
            public ManagedObject getPortfolioMo() {
                // Follows the last selected association's PORTFOLIO_ID into mainMoSet. The result
                // can be null when that portfolio is not loaded in the set.
                ManagedObject resultMo = selectionHandler.getLastSelectedMo(GipsFirmAssocType.INSTANCE);
                return MoLinkUtils.findTargetMo(resultMo, GipsFirmAssocType.PORTFOLIO_ID, mainMoSet);
            }
        }).getAction();
        // Starts disabled; only the association-selection listener below enables it.
        portfolioCharacteristicsAction.setEnabled(false);
        JButton portfolioCharacteristicsButton = toolBar.add(portfolioCharacteristicsAction);
        portfolioCharacteristicsButton.setName("viewManagedPortfolioButton");

        selectionHandler.addListener(GipsFirmAssocType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject assocMo) {
                // Id -500 marks an association with no real portfolio; opening portfolio
                // characteristics is disabled for it, and the same id is grayed in the associated
                // table and hidden from the available table.
                boolean enabled = assocMo != null && IntegerUtils.notEquals(assocMo.get(GipsFirmAssocType.PORTFOLIO_ID), -500);
                portfolioCharacteristicsAction.setEnabled(enabled);
            }
        });


        JPanel ptfsPanel = new JPanel(new BorderLayout());
        ptfsPanel.add(toolBar, BorderLayout.NORTH);
        ptfsPanel.add(createAssociatedPortfoliosPanel(portfolioCharacteristicsAction), BorderLayout.CENTER);
        ptfsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("firm.portfolios")));

        return ptfsPanel;
    }

    /**
     * Builds the table of associations that belong to the selected firm. The name and code columns
     * follow each association's PORTFOLIO_ID to the portfolio loaded in mainMoSet, and every cell
     * is drawn by the same bold or gray renderer.
     */
    private JPanel createAssociatedPortfoliosPanel(Action openPtfAction) {
        IconConverter ptfIconConverter = new PortfolioTypeIconConverter(new PortfolioTypeIconConverter.PortfolioTypeFunctor() {
            public Integer getPortfolioType(ManagedObject gipsFirmAssocMo) {
                if (gipsFirmAssocMo == null) {
                    return null;
                }
                // Returns null, meaning no icon, when the association's portfolio is not loaded in
                // the main set, for example when it was filtered out by access rights.
                ManagedObject portfolioMo = mainMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, gipsFirmAssocMo.get(GipsFirmAssocType.PORTFOLIO_ID)));
                if (portfolioMo == null) {
                    return null;
                }
                return portfolioMo.get(PortfolioType.PORTFOLIO_TYPE);
            }
        });

        BoldGrayRenderer boldGrayRenderer = new BoldGrayRenderer() {
            public boolean rowHasToBeGrayed(ManagedObject mo) {
                // Rows for the -500 portfolio id are drawn gray; every other row keeps the default
                // colour, and all rows are bold.
                return mo != null && IntegerUtils.equals(mo.get(GipsFirmAssocType.PORTFOLIO_ID), Integer.valueOf(-500));
            }
        };
        // The name column sorts on the same text that PtfNameStringifier displays, through
        // AssocMoComparableProvider, and setDefaultSorted makes it the initial sort.
        // Double-clicking a begin-date or end-date cell opens the matching one-date edition.
        selectedPtfTable = JMoTableBuilder.init(GipsFirmAssocType.INSTANCE, mainMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isReadOnly)
                .setSelectionMultiple(true)
                .setFilter(getSelectedPortfoliosFilter())
                .addIconColumn("", ptfIconConverter)
                .setCurrentColumnHeaderToolTip(descriptionHandler.getName(PortfolioType.PORTFOLIO_TYPE))
                .addColorColumn(descriptionHandler.getName(PortfolioType.NAME), new PtfNameStringifier(descriptionHandler),
                        new AssocMoComparableProvider(new PtfNameStringifier(descriptionHandler)), boldGrayRenderer, GipsFirmAssocType.PORTFOLIO_ID).setDefaultSorted()
                .addColorColumn(descriptionHandler.getName(PortfolioType.CODE), new PtfCodeStringifier(descriptionHandler), boldGrayRenderer)
                .addColorColumn(GipsFirmAssocType.BEGIN_DATE, boldGrayRenderer)
                .addCurrentColumnMouseListener(new ColumnMouseListenerAdapter() {
                    public void doubleClicked(ManagedObject selectedAssocMo) {
                        // A fresh action is built on each double-click. It is not given
                        // selectedAssocMo and works from selectionHandler, so it acts on the
                        // current selection.
                        EditAssociationFromFirmAction editAssociationAction = EditAssociationFromFirmAction.initForBeginDate(
                                selectionHandler, moAccess, mainMoSet, dataLockingManager, isReadOnly, AssociationEditionTablesPanel.this);
                        editAssociationAction.displayEdition();
                    }
                }).setCurrentColumnAlign(SwingUtilities.RIGHT).addColorColumn(GipsFirmAssocType.END_DATE, boldGrayRenderer)
                .addCurrentColumnMouseListener(new ColumnMouseListenerAdapter() {
                    public void doubleClicked(ManagedObject selectedAssocMo) {
                        EditAssociationFromFirmAction editAssociationAction = EditAssociationFromFirmAction.initForEndDate(
                                selectionHandler, moAccess, mainMoSet, dataLockingManager, isReadOnly, AssociationEditionTablesPanel.this);
                        editAssociationAction.displayEdition();
                    }
                }).setCurrentColumnAlign(SwingUtilities.RIGHT).getTable();

        // Column indexes follow the builder order: 0 icon, 1 name, 2 code, 3 begin date, 4 end
        // date. Adding or reordering columns shifts these indexes.
        TableUtils.resizeIconColumn(selectedPtfTable, 0);
        // Columns 3 and 4 are the begin and end dates; both get a fixed 80-pixel width.
        TableUtils.fixSizeColumn(selectedPtfTable, 3, 80);
        TableUtils.fixSizeColumn(selectedPtfTable, 4, 80);

        selectedPtfTable.setName("selectedPtfTable");

        // Default table entries, then Excel export, then a separator and the open-portfolio
        // action.
        addDefaultPopupMenuAndExcelSupport(selectedPtfTable, openPtfAction);

        JPanel associatedPortfPanel = new JPanel(new BorderLayout());
        associatedPortfPanel.add(new JScrollPane(selectedPtfTable), BorderLayout.CENTER);

        // The listener registered below updates this label from the selected association and
        // dataLockingManager.
        AlertLabel lockingDateAlertLabel = new AlertLabel();
        lockingDateAlertLabel.setName("associationAlertLabel");
        associatedPortfPanel.add(lockingDateAlertLabel, BorderLayout.SOUTH);
        selectionHandler.addListener(GipsFirmAssocType.INSTANCE, new LockingDateAlertSelectionListener(lockingDateAlertLabel, dataLockingManager));

        return associatedPortfPanel;
    }

    /**
     * A single button whose action creates associations. It gets the id provider and the panel
     * itself along with the shared set and selection. The 5-pixel bottom inset spaces it inside
     * the builder's grid.
     */
    private JPanel createButtonPanel() {
        JButton addButton = new JButton(new CreateAssociationFromPortfolioAction(selectionHandler, firmAssocNextIdProvider, mainMoSet,
                descriptionHandler, dataLockingManager, isReadOnly, this));
        addButton.setName("addButton");
        return GUIGridPanelBuilder.init().add(addButton, new Insets(0, 0, 5, 0)).newRow().getPanel();
    }

    /**
     * Returns a vertical split: the filterable available-portfolio list on top and the firm
     * summary below, with the divider placed at 395 pixels. The titled border frames both halves.
     */
    private JSplitPane createAvailablePortfoliosPanel() {
        JToolBar toolBar = new JToolBar();
        toolBar.add(createFilterButton());
        toolBar.add(createLoadAllPortfoliosButton());

        toolBar.addSeparator();

        final Action portfolioCharacteristicsAction = PortfolioCharacteristicsAction.Builder.initialise(moAccess).withFunctor(new PortfolioCharacteristicsAction.PortfolioCharacteristicsFunctor() {
            @Override
            public ManagedObject getPortfolioMo() {
                // Rows in this table are portfolios, so the last selected portfolio is returned as
                // it is, with no link to follow.
                return selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            }
        }).getAction();
        portfolioCharacteristicsAction.setEnabled(false);
        JButton portfolioCharacteristicsButton = toolBar.add(portfolioCharacteristicsAction);
        portfolioCharacteristicsButton.setName("viewAvailablePortfolioButton");

        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject assocMo) {
                // Enabled whenever any portfolio is selected, with no check on its id.
                portfolioCharacteristicsAction.setEnabled(assocMo != null);
            }
        });

        JPanel ptfsPanel = new JPanel(new BorderLayout());
        ptfsPanel.add(toolBar, BorderLayout.NORTH);
        ptfsPanel.add(new JScrollPane(createAvailablePtfTable(portfolioCharacteristicsAction)), BorderLayout.CENTER);
        ptfsPanel.setName("availablePtfPanel");

        JSplitPane splitPane = GUISplitPanelBuilder.initVertical().setTop(ptfsPanel).setBottom(createSummaryPanel()).setDividerLocation(395).getSplitPane();
        splitPane.setName("availablePtfSplit");
        splitPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("available.portfolios")));
        return splitPane;
    }

    /**
     * Builds the bottom-left table, which lists every firm linked to the single selected
     * portfolio. It shares mainMoSet but tracks its own selection through summarySelectionHandler.
     */
    private JPanel createSummaryPanel() {
        summaryTable = JMoTableBuilder.init(GipsFirmAssocType.INSTANCE, mainMoSet, summarySelectionHandler, descriptionHandler, MoStatusProvider.NULL, isReadOnly)
                .setSelectionMultiple(true)
                .setFilter(new MoFilter() {
                    @Override
                    public boolean accept(ManagedObject assocMo) {
                        // Rows show only when exactly one portfolio is selected. Example: with
                        // portfolio 12 alone selected, every association whose PORTFOLIO_ID is 12
                        // appears, whatever its firm. With 12 and 15 both selected, or none, the
                        // table is empty.
                        ManagedObject[] selectedPortfMos = selectionHandler.getLastSelectedMos(PortfolioType.INSTANCE);
                        if (selectedPortfMos != null && selectedPortfMos.length == 1) {
                            ManagedObject selectedPortfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                            return selectedPortfMo != null && Utils.equals(selectedPortfMo.get(PortfolioType.ID), assocMo.get(GipsFirmAssocType.PORTFOLIO_ID));
                        }
                        return false;
                    }
                }).sortOnNextColumn()
                .addColumn(descriptionHandler.getName(GipsFirmAssocType.FIRM_ID), new FirmNameStringifier(descriptionHandler), new AssocMoComparableProvider(new FirmNameStringifier(descriptionHandler)))
                .addColumn(descriptionHandler.getName(GipsFirmType.CODE), new FirmCodeStringifier(descriptionHandler))
                .addColumn(GipsFirmAssocType.BEGIN_DATE).setCurrentColumnAlign(SwingUtilities.RIGHT)
                .addColumn(GipsFirmAssocType.END_DATE).setCurrentColumnAlign(SwingUtilities.RIGHT).getTable();
        // Here the indexes are 0 firm name, 1 firm code, 2 begin date, 3 end date.
        TableUtils.fixSizeColumn(summaryTable, 2, 80);
        TableUtils.fixSizeColumn(summaryTable, 3, 80);
        summaryTable.setName("summaryTable");
        // This popup has only the default entries and Excel export; unlike the two portfolio
        // tables, it has no open-portfolio entry.
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(summaryTable);
        ExcelSupportBuilder.addExcelSupportToJMo(summaryTable, menu, mainMoSet);
        summaryTable.setPopupMenu(menu);

        JScrollPane scrollPane = new JScrollPane(summaryTable);

        JPanel summaryPanel = new JPanel(new BorderLayout());
        summaryPanel.add(scrollPane, BorderLayout.CENTER);

        AlertLabel lockingDateAlertLabel = new AlertLabel();
        lockingDateAlertLabel.setName("summaryAlertLabel");
        summaryPanel.add(lockingDateAlertLabel, BorderLayout.SOUTH);

        summaryPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("firm.portfolio.firms")));
        // Registered on summarySelectionHandler, so this label follows rows picked in the summary
        // table, not in the associated table.
        summarySelectionHandler.addListener(GipsFirmAssocType.INSTANCE, new LockingDateAlertSelectionListener(lockingDateAlertLabel, dataLockingManager));
        return summaryPanel;
    }

    /**
     * Lists the portfolios loaded in mainMoSet, except id -500. Its cells are drawn bold or plain
     * by AlreadyAssociatedRenderer, depending on whether the selected firm is already linked to
     * that portfolio.
     */
    private JMoTable createAvailablePtfTable(Action openPtfAction) {
        RendererParameters alreadyAssociatedRenderer = new AlreadyAssociatedRenderer();
        // Built without a functor, unlike the converter in the associated table.
        IconConverter ptfIconConverter = new PortfolioTypeIconConverter();
        availablePtfTable = JMoTableBuilder.init(PortfolioType.INSTANCE, mainMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isReadOnly)
                .setFilter(new NotFilter(new MoFieldFilter(PortfolioType.ID, -500)))
                .setSelectionMultiple(true)
                .addIconColumn("", ptfIconConverter)
                .setCurrentColumnHeaderToolTip(descriptionHandler.getName(PortfolioType.PORTFOLIO_TYPE))
                .sortOnNextColumn()
                .addColorColumn(PortfolioType.NAME, alreadyAssociatedRenderer)
                .addColorColumn(PortfolioType.CODE, alreadyAssociatedRenderer)
                .addColorColumn(PortfolioType.CURRENCY_ID, alreadyAssociatedRenderer).getTable();
        TableUtils.resizeIconColumn(availablePtfTable, 0);

        availablePtfTable.setName("availablePtfTable");

        addDefaultPopupMenuAndExcelSupport(availablePtfTable, openPtfAction);

        return availablePtfTable;
    }

    /**
     * The filter reads the firm selection each time it is evaluated rather than capturing it, so a
     * firm change shows up once selectedPtfTable is refreshed, as refresh() does.
     */
    private MoFilter getSelectedPortfoliosFilter() {
        return new MoFilter() {
            @Override
            public boolean accept(ManagedObject assocMo) {
                // Shows only associations of the last selected firm; with no firm selected, the
                // table is empty.
                ManagedObject lastSelectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
                return lastSelectedFirmMo != null && Utils.equals(lastSelectedFirmMo.get(GipsFirmType.ID),
                        assocMo.get(GipsFirmAssocType.FIRM_ID));
            }
        };
    }

    /**
     * Shared by both portfolio tables, which get the same menu layout but each its own
     * characteristics action.
     */
    private void addDefaultPopupMenuAndExcelSupport(JMoTable table, Action openPtfAction) {
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        ExcelSupportBuilder.addExcelSupportToJMo(table, menu, mainMoSet);
        menu.addSeparator();
        menu.add(openPtfAction);

        table.setPopupMenu(menu);
    }

    /**
     * A MultiLineToolTip replaces the default tooltip so that the dialog description set by
     * updateFilterButton can span several lines. A click opens the filtering dialog, building it
     * on first use.
     */
    private JButton createFilterButton() {
        filterButton = new JButton(IconsResource.getImageIcon("filter.off")) {
            @Override
            public JToolTip createToolTip() {
                MultiLineToolTip tip = new MultiLineToolTip();
                tip.setComponent(this);
                return tip;
            }
        };
        filterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getOrCreatePtfFilteringDialog().showDialog();
            }
        });
        filterButton.setName("filterButton");
        updateFilterButton();
        return filterButton;
    }

    /**
     * Creates the filtering dialog on first use and reuses it after that. refresh() sets the field
     * back to null, so the next call builds a fresh one.
     */
    private EntityFilteringDialog getOrCreatePtfFilteringDialog() {
        if (entityFilteringDialog != null) {
            return entityFilteringDialog;
        }
        // The dialog filters on the GIPS_USED field, and its query is also limited to portfolios
        // that match at least one of the three PortfolioConstraints joined by or.
        EntityFilteringDialog.Functor dialogFunctor = new PortfFilteringFunctor(new Field[]{PortfolioType.GIPS_USED}) {
            @Override
            public Constraint getAdditionalConstraint() {
                return Constraints.or(PortfolioConstraints.getStandardConstraint(), PortfolioConstraints.getLinkedFundConstraint(),
                        PortfolioConstraints.getAggregatedConstraint());
            }


            @Override
            public void apply(List<ManagedObject> portfMos) {
                MoList alreadyAssociatedPortMos = new MoList();
                ManagedObject lastSelectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
                if (lastSelectedFirmMo != null) {
                    final Integer selectedFirmId = lastSelectedFirmMo.get(GipsFirmType.ID);
                    // The ids come from associations already in mainMoSet, and getAll only finds
                    // portfolios already loaded there. A linked portfolio that is not in the set
                    // is not added back by this step.
                    final Set<Integer> portfIds = mainMoSet.find(GipsFirmAssocType.INSTANCE, GipsFirmAssocType.FIRM_ID, selectedFirmId)
                            .getUniqueValues(GipsFirmAssocType.PORTFOLIO_ID);
                    alreadyAssociatedPortMos.addAll(mainMoSet.getAll(PortfolioType.INSTANCE, new InMoFilter(PortfolioType.ID, portfIds)));
                }
                alreadyAssociatedPortMos.addAll(portfMos);
                // reset replaces all PortfolioType objects in the set; it also fires the reset
                // listener that empties the AlreadyAssociatedPortfCache.
                mainMoSet.reset(new ObjectType[]{PortfolioType.INSTANCE}, alreadyAssociatedPortMos);

                // Now that the dialog exists, the button shows the on or off icon from
                // isFilteringApplied and the dialog's own description as its tooltip.
                updateFilterButton();
            }
        };
        // The dialog is parented to this panel and queries through moAccess, which has portfolio
        // filtering turned on by the constructor.
        entityFilteringDialog = new EntityFilteringDialog(dialogFunctor, this, moAccess);
        return entityFilteringDialog;
    }

    /**
     * Must run after filterButton is assigned; createFilterButton calls it before the dialog
     * exists, which yields the "off" icon and the no-filter tooltip.
     */
    private void updateFilterButton() {
        // The on icon needs both a dialog and an applied filter; a dialog with no filter applied
        // still shows the off icon.
        filterButton.setIcon(IconsResource.getImageIcon((entityFilteringDialog != null && entityFilteringDialog.isFilteringApplied()) ?
                "filter.on" : "filter.off"));
        filterButton.setToolTipText(entityFilteringDialog != null ? entityFilteringDialog.getDescription() :
                GUIResource.getGuiString("filter.nofilter"));
        // Revalidates so that the layout picks up a possible size change after the icon and
        // tooltip are replaced.
        filterButton.revalidate();
    }

    /**
     * Delegates to the filtering dialog's loadAll, building the dialog first if needed, so it
     * shares the dialog's filter state and functor.
     */
    private JButton createLoadAllPortfoliosButton(){
        final JButton loadAllPtfButton = new JButton(IconsResource.getImageIcon("refresh.icon"));
        loadAllPtfButton.setName("loadAllPtfButton");
        loadAllPtfButton.setToolTipText(ATRResource.getString("Portfolio.load.all"));
        loadAllPtfButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getOrCreatePtfFilteringDialog().loadAll();
            }
        });
        return loadAllPtfButton;
    }

    /**
     * Turns an association into its portfolio's code by following PORTFOLIO_ID in the moSet
     * supplied at render time. It then formats the code with the description handler's
     * stringifier. When the portfolio is not loaded, it returns empty text, leaving the name
     * column to carry the restricted label.
     */
    private static class PtfCodeStringifier implements MoStringifier {
        private final MoStringifier moStringifier;

        private PtfCodeStringifier(MoDescriptionHandler descriptionHandler) {
            moStringifier = descriptionHandler.getStringifier(PortfolioType.CODE);
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            ManagedObject ptfMo = MoLinkUtils.findTargetMo(mo, GipsFirmAssocType.PORTFOLIO_ID, moSet);
            if (ptfMo == null) {
                return "";
            }
            return moStringifier.toString(ptfMo, moSet);
        }
    }

    /**
     * Same lookup for the portfolio name. Example: for an association whose portfolio 42 is not
     * loaded, it returns the restricted label followed by " [42]".
     */
    private static class PtfNameStringifier implements MoStringifier {
        private final MoStringifier moStringifier;

        private PtfNameStringifier(MoDescriptionHandler descriptionHandler) {
            moStringifier = descriptionHandler.getStringifier(PortfolioType.NAME);
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            ManagedObject ptfMo = MoLinkUtils.findTargetMo(mo, GipsFirmAssocType.PORTFOLIO_ID, moSet);

            if (ptfMo == null) {
                // When the portfolio is not in the set, the row still shows its raw id next to the
                // "restricted" label instead of a blank name. Name sorting goes through this same
                // text.
                return ATRResource.getString("group.management.restricted") + " [" + mo.get(GipsFirmAssocType.PORTFOLIO_ID) + "]";
            }

            return moStringifier.toString(ptfMo, moSet);
        }
    }

    /**
     * Used by the summary table: follows FIRM_ID from the association to the firm and formats the
     * firm's name.
     */
    private static class FirmNameStringifier implements MoStringifier {
        private final MoStringifier moStringifier;

        private FirmNameStringifier(MoDescriptionHandler descriptionHandler) {
            moStringifier = descriptionHandler.getStringifier(GipsFirmType.NAME);
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            ManagedObject firmMo = MoLinkUtils.findTargetMo(mo, GipsFirmAssocType.FIRM_ID, moSet);
            if (firmMo == null) {
                // Same fallback for firms that are not loaded: the label plus the raw firm id.
                return ATRResource.getString("group.management.restricted") + " [" + mo.get(GipsFirmAssocType.FIRM_ID) + "]";
            }
            return moStringifier.toString(firmMo, moSet);
        }
    }

    /**
     * Follows FIRM_ID and formats the firm code, returning empty text when the firm is not loaded,
     * as the name column then shows the restricted label.
     */
    private static class FirmCodeStringifier implements MoStringifier {
        private final MoStringifier moStringifier;

        private FirmCodeStringifier(MoDescriptionHandler descriptionHandler) {
            moStringifier = descriptionHandler.getStringifier(GipsFirmType.CODE);
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            ManagedObject firmMo = MoLinkUtils.findTargetMo(mo, GipsFirmAssocType.FIRM_ID, moSet);
            if (firmMo == null) {
                return "";
            }
            return moStringifier.toString(firmMo, moSet);
        }
    }

    /**
     * The parameters are the same objects as the fields of the same names, because the constructor
     * passes them straight through. It must run after createLayout, since summaryTable and
     * viewAuditAction are read inside the listeners.
     */
    private void addListeners(MoSet mainMoSet, final MoAccess moAccess, MoSelectionHandler selectionHandler) {
        // The summary filter reads the portfolio selection, so it is reapplied on every portfolio
        // selection change.
        this.selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            public void moSelected(ManagedObject mo) {
                summaryTable.refresh();
            }
        });

        // On firm selection, the audit action's enabled state is set from the cached or freshly
        // queried count for that firm.
        selectionHandler.addListener(GipsFirmType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject firmMo) {
                if (firmMo != null) {
                    Integer firmId = firmMo.get(GipsFirmType.ID);
                    // The audit count is queried once per firm id and then cached; clearAuditCache
                    // forces a new query, for instance after audit rows may have changed.
                    if (!firmIdsWithAudit.containsKey(firmId)) {
                        // 80: entity type id of GIPS firms in the audit tables
                        AggregateQuery.AggregateValue<Integer>[] audits = moAccess.getCount(AuditLinkedType.INSTANCE,
                                Constraints.and(Constraints.equal(AuditLinkedType.PARENT_ID, firmId),
                                        Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.FIRM_PORTF_ASSOC))));
                        // Counts as audited only when the aggregate returns exactly one row with a
                        // positive count; an empty result disables the action.
                        boolean hasAudit = audits.length == 1 && audits[0].getValue() > 0;
                        firmIdsWithAudit.put(firmId, hasAudit);
                    }
                    // After the put above the entry is present, so this reads either the stored
                    // result or one cached by an earlier selection.
                    viewAuditAction.setEnabled(Boolean.TRUE.equals(firmIdsWithAudit.get(firmId)));
                } else {
                    // With no firm selected there is nothing to audit, so the action is disabled.
                    viewAuditAction.setEnabled(false);
                }
            }
        });

        // After any association update, both tables reselect the updated row, and a null object
        // clears both selections. This keeps the locking-date alerts and the toolbar actions in
        // step with the changed data.
        mainMoSet.addUpdateChangeListener(GipsFirmAssocType.INSTANCE, new MoUpdateListener() {
            public void moUpdated(ManagedObject mo, Field field, Object value) {
                if (mo == null) {
                    selectionHandler.clearSelection(GipsFirmAssocType.INSTANCE);
                    summarySelectionHandler.clearSelection(GipsFirmAssocType.INSTANCE);
                } else {
                    selectionHandler.forceSelect(mo);
                    summarySelectionHandler.forceSelect(mo);
                }
            }
        });
    }

    /**
     * Replaces every portfolio in the main set with those associated with the given firm, so the
     * available table shows only that firm's portfolios until a filter or "load all" adds more.
     */
    private void refreshPortfolioData(Integer selectedFirmId) {
        // Portfolio ids come from associations already in mainMoSet; associations are not queried
        // again here.
        final Set<Integer> portfIds = mainMoSet.find(GipsFirmAssocType.INSTANCE, GipsFirmAssocType.FIRM_ID, selectedFirmId)
                .getUniqueValues(GipsFirmAssocType.PORTFOLIO_ID);
        // If the firm has no associations, portfIds is empty and the query is built with an empty
        // IN constraint; what that yields depends on Constraints.in.
        MoList associatedPortfMos = moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(Constraints.in(PortfolioType.ID, portfIds)))
                .select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.CURRENCY_ID).execute();
        // The reset replaces every PortfolioType object, including any added earlier by the filter
        // dialog or load all.
        mainMoSet.reset(new ObjectType[]{PortfolioType.INSTANCE}, associatedPortfMos);
    }

    /**
     * Re-syncs the panel with the firm selection. Example: the first refresh on firm A loads A's
     * portfolios; a second refresh on A reloads nothing; a refresh on firm B loads B's. With no
     * firm selected, selectedFirmMo keeps the previous firm, and only the table refresh and the
     * dialog reset run.
     */
    void refresh() {
        ManagedObject newSelectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
        if (newSelectedFirmMo != null) {
            // Portfolio data is reloaded only when the firm key actually changes; reselecting the
            // same firm keeps whatever portfolios the filter dialog or "load all" put in the set.
            if (selectedFirmMo == null || !selectedFirmMo.getKey().equals(newSelectedFirmMo.getKey())) {
                refreshPortfolioData(newSelectedFirmMo.get(GipsFirmType.ID));
            }
            selectedFirmMo = newSelectedFirmMo;
        }
        selectedPtfTable.refresh();

        // Dropping the dialog discards its filter state, so the button returns to the off icon and
        // the next filter or load-all click builds a new dialog.
        entityFilteringDialog = null;
        updateFilterButton();
    }

    /**
     * Only empties the map; the audit action's enabled state changes at the next firm selection
     * event, which queries again.
     */
    void clearAuditCache() {
        firmIdsWithAudit.clear();
    }

    /**
     * Cell style used by the associated table: every cell is bold, and rows for which
     * rowHasToBeGrayed returns true get a gray foreground. Subclasses override rowHasToBeGrayed;
     * this base version grays nothing. It returns null for the other colours and the border.
     */
    static public class BoldGrayRenderer implements RendererParameters {

        public boolean rowHasToBeGrayed(ManagedObject mo) {
            return false;
        }

        @Override
        public Style getStyle(final ManagedObject mo) {
            // A new Style is built on each call and captures mo, so rowHasToBeGrayed is checked
            // whenever the foreground colour is read.
            return new Style() {

                public Color getForegroundColor(boolean selected) {
                    return rowHasToBeGrayed(mo) ? Color.GRAY : null;
                }

                public Color getBackgroundColor() {
                    return null;
                }

                public int getFontStyle() {
                    return Font.BOLD;
                }

                @Override
                public Color getSelectedBackgroundColor() {
                    return null;
                }

                @Override
                public Border getCellSelectionBorder() {
                    return null;
                }

                @Override
                public boolean isFullyFilled() {
                    return false;
                }
            };
        }
    }

    /**
     * Bolds available portfolios that are already linked to the selected firm. The answer is
     * cached per (firm id, portfolio id) pair so that painting does not scan the set for every
     * cell.
     */
    private class AlreadyAssociatedRenderer implements RendererParameters {

        /**
         * One cache per renderer. The cache registers four listeners on mainMoSet in its
         * constructor, and this panel creates a single renderer, in createAvailablePtfTable.
         */
        private final AlreadyAssociatedPortfCache alreadyAssociatedPortfCache = new AlreadyAssociatedPortfCache(mainMoSet);

        @Override
        public Style getStyle(final ManagedObject portfMo) {
            return new Style() {

                @Override
                public Color getForegroundColor(boolean selected) {
                    return null;
                }

                @Override
                public Color getBackgroundColor() {
                    return null;
                }

                @Override
                public int getFontStyle() {
                    // Only the font changes; bold marks a portfolio already linked to the selected
                    // firm, and the colours stay null.
                    return alreadyAssociated(portfMo) ? Font.BOLD : Font.PLAIN;
                }

                @Override
                public Color getSelectedBackgroundColor() {
                    return null;
                }

                @Override
                public Border getCellSelectionBorder() {
                    return null;
                }

                @Override
                public boolean isFullyFilled() {
                    return false;
                }

            };
        }

        /**
         * The firm is read at paint time, and its id is part of the cache key, so selecting
         * another firm needs no cache flush.
         */
        private boolean alreadyAssociated(ManagedObject portfMo) {
            ManagedObject firmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
            return alreadyAssociatedPortfCache.alreadyAssociated(firmMo, portfMo);

        }

    }

    /**
     * Cache entries are removed on association create, update and delete, and the whole cache is
     * dropped on reset, so cached answers never outlive a change to the associations.
     */
    private class AlreadyAssociatedPortfCache {

        /**
         * Keyed by (firm id, portfolio id). Example: once firm 5 is found linked to portfolio 7,
         * KeyPair(5, 7) maps to true until a change to that pair or a reset removes it.
         */
        private final Map<KeyPair<Integer, Integer>, Boolean> cache = new HashMap<KeyPair<Integer, Integer>, Boolean>();
        /**
         * The same object as the outer panel's mainMoSet, passed in by the field initializer
         * above.
         */
        private final MoSet mainMoSet;

        private AlreadyAssociatedPortfCache(final MoSet mainMoSet) {
            this.mainMoSet = mainMoSet;

            mainMoSet.addCreationChangeListener(GipsFirmAssocType.INSTANCE, new MoCreationListener() {
                @Override
                public void moCreated(ManagedObject assocMo) {
                    clear(assocMo);
                }
            });

            mainMoSet.addDeletionChangeListener(GipsFirmAssocType.INSTANCE, new MoDeletionListener() {
                @Override
                public void moDeleted(Key moKey) {
                    // The deleted object is looked up by key; clear() reads its fields, so it
                    // relies on findMo still returning the object while this listener runs.
                    ManagedObject assocMo = mainMoSet.findMo(moKey);
                    clear(assocMo);
                }
            });

            mainMoSet.addUpdateChangeListener(GipsFirmAssocType.INSTANCE, new MoUpdateListener() {
                @Override
                public void moUpdated(ManagedObject assocMo, Field field, Object value) {
                    clear(assocMo);
                }
            });

            mainMoSet.addResetChangeListener(GipsFirmAssocType.INSTANCE, new MoResetListener() {
                @Override
                public void moSetReset(Collection<ObjectType> modifiedType) {
                    cache.clear();
                }
            });
        }

        /**
         * Removes only the pair touched by the change and repaints the whole panel, so the next
         * paint recomputes that one entry.
         */
        private void clear(ManagedObject assocMo) {
            Integer firmId = assocMo.get(GipsFirmAssocType.FIRM_ID);
            Integer portfId = assocMo.get(GipsFirmAssocType.PORTFOLIO_ID);
            KeyPair<Integer, Integer> key = new KeyPair<Integer, Integer>(firmId, portfId);
            cache.remove(key);

            // Repaints so that bold marks pick up the changed association right away.
            AssociationEditionTablesPanel.this.repaint();
        }

        /**
         * Returns true when mainMoSet holds an association with both this firm id and this
         * portfolio id. The result is computed once per pair and then served from the map.
         */
        boolean alreadyAssociated(ManagedObject firmMo, ManagedObject portfMo) {
            if (firmMo != null && portfMo != null) {
                Integer firmId = firmMo.get(GipsFirmType.ID);
                Integer portfId = portfMo.get(PortfolioType.ID);

                KeyPair<Integer, Integer> key = new KeyPair<Integer, Integer>(firmId, portfId);
                // A miss is computed from the main set and stored; both true and false are cached.
                if (cache.get(key) == null) {
                    boolean alreadyAssociated = mainMoSet.hasObjects(GipsFirmAssocType.INSTANCE,
                            new AndFilter(new MoFieldFilter(GipsFirmAssocType.FIRM_ID, firmId),
                                    new MoFieldFilter(GipsFirmAssocType.PORTFOLIO_ID, portfId)));
                    cache.put(key, alreadyAssociated);
                }

                // Reads back the Boolean stored above; a present entry is returned without
                // scanning the set.
                return cache.get(key);
            }
            // With no firm or no portfolio there is no association to check, so nothing is shown
            // bold.
            return false;
        }
    }

    /**
     * Opens the audit dialog for the last selected firm. It starts disabled, and the
     * firm-selection listener in addListeners enables it only when that firm has audit rows.
     */
    private static class ViewAuditAction extends CustomAbstractAction {
        private final MoSelectionHandler selectionHandler;
        private final MoSet moSet;
        private final MoAccess moAccess;
        private final Component parent;

        private ViewAuditAction(MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess, Component parent) {
            this.selectionHandler = selectionHandler;
            this.moSet = moSet;
            this.moAccess = moAccess;
            this.parent = parent;

            putValue(SMALL_ICON, IconsResource.getImageIcon("audit.blue.16"));
            String text = ATRResource.getStringWithEllipse("view.audit");
            putValue(SHORT_DESCRIPTION, text);
            putValue(LONG_DESCRIPTION, text);
            putValue(NAME, text);

            setEnabled(false);
        }

        @Override
        public void actionPerformed() {
            // The action is enabled only while a firm with audit rows is selected, which is why
            // firmMo is used here without a null check.
            ManagedObject firmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);

            // The busy cursor is switched off in finally, so a failure while building the dialog
            // does not leave the parent stuck busy.
            GUIUtils.busyOn(parent);

            try {
                // The audit panel is built for the selected firm through moAccess, and the dialog
                // is keyed by the firm's key and parented to the panel passed in at construction.
                FirmAuditPanel firmAuditPanel = new FirmAuditPanel(moAccess, firmMo);
                new DefaultAuditDialog(firmMo.getKey(), firmAuditPanel, parent, moSet).setVisible(true);
            } finally {
                GUIUtils.busyOff(parent);
            }
        }
    }

}
