/*
 * Builds a Swing panel with two multi-select tables of managed objects of one type, with add and
 * remove buttons between them. The left table lists objects the supplied AddRemoveInterceptor does
 * not yet associate, and the right table lists those it does. Membership is never stored: each
 * table's MoFilter asks the interceptor's isUnique, isDisplayed and isAssociated every time it
 * runs. Every add or remove, whether from a button, a double-click, INSERT or DELETE, calls addMos
 * or removeMos and then refreshTables, which moves objects between the tables. Each table has its
 * own MoSelectionHandler, which drives the buttons, the optional popup menus and the toolbar
 * actions, while an Information object supplies labels, toolbar content, filter flags, popups and
 * button update functors.
 */
package com.brabetor.gui.mo.table.dualtable;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class JMoDualTablePanel extends JPanel implements AbstractMoComponent {
    
    /**
     * Component names given to the two tables and the two buttons through setName, so they can be
     * looked up by name in the component tree.
     */
    public static final String SRC_TABLE_NAME = "sourceTable";
    public static final String DEST_TABLE_NAME = "destinationTable";
    public static final String ADD_BUTTON_NAME = "addButtonName";
    public static final String REMOVE_BUTTON_NAME = "removeButtonName";

    /**
     * Used as both the preferred and the minimum size of the whole panel in createLayout, so
     * layouts that honour the minimum keep it at least 400 by 500.
     */
    private static final int DEFAULT_WIDTH = 400;
    private static final int DEFAULT_HEIGHT = 500;

    /**
     * Loaded once for the class and shared by the add and remove buttons of every panel instance.
     */
    private static final ImageIcon ADD_BTN = IconsResource.getImageIcon("dual.add");
    private static final ImageIcon REMOVE_BTN = IconsResource.getImageIcon("dual.remove");

    // whether the tables are read-only
    private final boolean isRightReadOnly;
    private final ObjectType objectType;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Each table has its own handler: the add button, the INSERT key and a source double-click
     * read the left one, while the remove button, the DELETE key and a destination double-click
     * read the right one.
     */
    private final MoSelectionHandler sourceSelectionHandler = new MoSelectionHandler();
    private final MoSelectionHandler destinationSelectionHandler = new MoSelectionHandler();
    /**
     * Read during construction for layout and popups, and again later inside listeners for toolbar
     * actions and the remove update functor.
     */
    private final Information information;
    // GUI components
    private JMoTable sourceTable;
    private JMoTable destinationTable;
    private JMoButton addButton;
    private JMoButton removeButton;
    private DualJMoPopupMenu sourcePopupMenu;
    private DualJMoPopupMenu destinationPopupMenu;
    /**
     * Null when Information turns filtering off for that table, which is why the parent listener
     * and createToolBar check for null.
     */
    private TableFilterAction sourceFilterAction;
    private TableFilterAction destinationFilterAction;
    /**
     * A resource key rather than display text; createLayout resolves it through GUIResource for
     * the right-hand label.
     */
    private final String selectedLabel;


    /**
     * createSourceTable and createDestinationTable combine getOptimizedFilter, isUnique,
     * isDisplayed, isAssociated and the per-table additional filters into each table's MoFilter.
     */
    public interface DualTableFunctor {
        /**
         * Returns leading object type.
         *
         * @return parent type
         */
        ObjectType getLeadingObjectType();

        /**
         * Adds column to table builder. If isLeftTable set to true, add column only for left table.
         *
         * @param builder
         * @param isLeftTable
         */
        void addColumns(JMoTableBuilder builder, boolean isLeftTable);

        /**
         * A displayed object that is associated goes to the right table, and a unique object that
         * is associated is kept out of the left table.
         */
        boolean isAssociated(ManagedObject target);

        /**
         * These are the single-object forms; within this panel, only the array forms addMos and
         * removeMos of AddRemoveInterceptor are ever called.
         */
        void addMo(ManagedObject target);

        void removeMo(ManagedObject target);

        /**
         * if not unique, source table can contain multi time the same individual
         *
         * @return true if mo must appear only once on left panel
         */
        default boolean isUnique(ManagedObject mo) {
            return true;
        }

        /**
         * @param mo to test
         * @return true if the mo may be shown in the tables
         */
        default boolean isDisplayed(ManagedObject mo) {
            return true;
        }

        /**
         * @return filter to apply on source and destination table
         */
        default MoFilter getOptimizedFilter() {
            // Returning ALL lets both table filters skip this check entirely.
            return MoFilter.ALL;
        }

        /**
         * Specific filter on source table.
         *
         * @return Filter to apply on source table only
         */
        default MoFilter getSourceAdditionalFilter() {
            return MoFilter.ALL;
        }

        /**
         * Specific filter on destination table.
         *
         * @return Filter to apply on destination table only
         */
        default MoFilter getDestinationAdditionalFilter() {
            return MoFilter.ALL;
        }

        /**
         * @return an optional array of additional buttons to grow the dual table panel
         */
        default JButton[] getAdditionalButtons() {
            // An empty array leaves the button column with exactly two rows.
            return new JButton[0];
        }
    }


    /**
     * Worked through the table filters, NULL returns isUnique false, so the source test is true
     * for every object, and with a null additional filter the left table accepts everything.
     * Because isDisplayed is false, the right table stays empty. Its null leading type means no
     * parent listener is registered.
     */
    public interface AddRemoveInterceptor extends DualTableFunctor {

        /**
         * Does nothing by default.
         */
        AddRemoveInterceptor NULL = new AddRemoveInterceptor() {
            @Override
            public void addMos(ManagedObject[] targets) {
                // nothing to do
            }

            @Override
            public void removeMos(ManagedObject[] targets) {
                // nothing to do
            }

            @Override
            public ObjectType getLeadingObjectType() {
                return null;
            }

            @Override
            public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
                // nothing to do
            }

            @Override
            public boolean isAssociated(ManagedObject target) {
                return false;
            }

            @Override
            public void addMo(ManagedObject target) {
                // nothing to do
            }

            @Override
            public void removeMo(ManagedObject target) {
                // nothing to do
            }

            @Override
            public boolean isUnique(ManagedObject mo) {
                return false;
            }

            @Override
            public boolean isDisplayed(ManagedObject mo) {
                return false;
            }

            @Override
            public MoFilter getSourceAdditionalFilter() {
                return null;
            }

            @Override
            public MoFilter getDestinationAdditionalFilter() {
                return null;
            }
        };

        /**
         * Adds all the specified MOs
         *
         * @param targets
         */
        void addMos(ManagedObject[] targets);

        /**
         * Remove all the specified MOs
         *
         * @param targets
         */
        void removeMos(ManagedObject[] targets);
    }


    /**
     * The parent listener is registered first, then createLayout builds the tables, buttons and
     * toolbars. Only after that are the selection, mouse and popup listeners attached, because
     * they dereference the tables created by createLayout.
     */
    JMoDualTablePanel(final ObjectType type, final AddRemoveInterceptor addRemoveFunctor,
                      final MoSelectionHandler selectionHandler,
                      final MoDescriptionHandler descriptionHandler, final MoSet moSet,
                      final boolean isRightReadOnly, final Information information, final String selectedLabel) {
        // init
        this.isRightReadOnly = isRightReadOnly;
        this.objectType = type;
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.information = information;
        // selected label
        this.selectedLabel = selectedLabel;
        // parent control
        final ObjectType parentType = addRemoveFunctor.getLeadingObjectType();
        // Without a leading type, parent selection neither toggles the filter actions nor
        // refreshes the tables.
        if (parentType != null) {
            selectionHandler.addListener(parentType, new MoSelectionListener() {
                @Override
                public void moSelected(final ManagedObject newParent) {
                    // Filter buttons are enabled only while a single parent is selected; the null
                    // checks cover sides where Information turns filtering off.
                    if (sourceFilterAction != null) {
                        sourceFilterAction.setEnabled(newParent != null);
                    }
                    if (destinationFilterAction != null) {
                        destinationFilterAction.setEnabled(newParent != null);
                    }
                    refreshTables();
                }

                @Override
                public void mosSelected(final ManagedObject[] newParents) {
                    // A multi-selection of parents counts as no single parent: both filter actions
                    // are disabled, and the tables still refresh.
                    this.moSelected(null);
                }
            });
        }
        // create the layout
        createLayout(addRemoveFunctor, moSet.getCurrentLocale());
        // add listeners
        addListeners();
        // Double-click add and remove handlers, registered after createLayout because they attach
        // to the tables it created.
        addMouseListeners(addRemoveFunctor);
        // popups
        if (information.getDestinationPopupMenu() != null) {
            // Popup menus are optional; each setter adds a mouse listener to its table, so it must
            // run after createLayout.
            setDestinationPopupMenu(information.getDestinationPopupMenu());
        }
        if (information.getSourcePopupMenu() != null) {
            setSourcePopupMenu(information.getSourcePopupMenu());
        }
    }

    // getters/setters

    public JMoTable getSourceTable() {
        return this.sourceTable;
    }

    public JMoTable getDestinationTable() {
        return this.destinationTable;
    }

    public JMoButton getAddButton() {
        return this.addButton;
    }

    public JMoButton getRemoveButton() {
        return this.removeButton;
    }

    // overide

    @Override
    public void setEnabled(final boolean enabled) {
        // Only the two tables are toggled; the buttons and toolbars are not touched here.
        this.destinationTable.setEnabled(enabled);
        this.sourceTable.setEnabled(enabled);
    }

    // public methods

    /**
     * Refresh the tables.
     */
    public void refreshTables() {
        // Re-running both table filters is what moves objects across after an add or remove, since
        // membership is recomputed from isAssociated.
        this.sourceTable.refresh();
        this.destinationTable.refresh();
    }

    public MoSelectionHandler getSourceSelectionHandler() {
        return sourceSelectionHandler;
    }

    public MoSelectionHandler getDestinationSelectionHandler() {
        return destinationSelectionHandler;
    }

    // private methods

    /**
     * Creates the layout of the panel.
     */
    private void createLayout(final AddRemoveInterceptor addRemoveFunctor, final Locale locale) {
        // general settings
        this.setName(this.objectType.getName());
        // Grid layout: column 0 holds the available label over the source panel, and column 2
        // holds the selected label over the destination panel. Column 1 holds the button box
        // spanning both rows with zero weight, so it keeps its natural size. Only row 1 takes
        // vertical weight.
        this.setLayout(new GridBagLayout());
        final Dimension defaultSize = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        this.setPreferredSize(defaultSize);
        this.setMinimumSize(defaultSize);
        // Shared 5-pixel padding around every cell of the grid.
        final Insets insets = new Insets(5, 5, 5, 5);

        // keyListener
        AddRemoveKeyListener addRemoveKeyListener = new AddRemoveKeyListener(addRemoveFunctor);

        // create the two tables
        createSourceTable(addRemoveFunctor, addRemoveKeyListener);
        // Both tables must exist before the filter actions and toolbars below, which take the
        // table and its columns.
        createDestinationTable(addRemoveFunctor, addRemoveKeyListener);

        // add buttons
        final JPanel btnBox = this.createButtonPanel(addRemoveFunctor);

        // layout left label
        this.add(this.createListLabel(GUIResource.getGuiString("available"), locale),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, insets, 0, 0));
        // layout source
        final JPanel sourcePanel = new JPanel(new BorderLayout());
        sourcePanel.setName("sourcePanel");
        // The filter action is created before its toolbar, because createToolBar counts it as an
        // item that makes the toolbar visible.
        sourceFilterAction = createFilterAction(information.useFilterForSourceTable(), information.getSourceParentProvider(), sourceTable);
        final JToolBar sourceToolBar = createToolBar(information.getSourceActions(), information.getSourceComponents(), sourceFilterAction);
        sourcePanel.add(sourceToolBar, "North");
        // The table sits in a scroll pane at the centre, with the toolbar above it in the north
        // slot.
        sourcePanel.add(new JScrollPane(this.sourceTable), "Center");
        // add source table
        this.add(sourcePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
        // layout mid: add and remove button
        this.add(btnBox, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
        // layout right label
        this.add(this.createListLabel(GUIResource.getGuiString(selectedLabel), locale),
                new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, insets, 0, 0));
        // layout destination
        final JPanel destinationPanel = new JPanel(new BorderLayout());
        destinationPanel.setName("destinationPanel");
        // Same construction as the source side, using the destination filter flag, parent
        // provider, actions and components.
        destinationFilterAction = createFilterAction(information.useFilterForDestinationTable(), information.getDestinationParentProvider(), destinationTable);
        final JToolBar destinationToolBar = createToolBar(information.getDestinationActions(), information.getDestinationComponents(), destinationFilterAction);
        destinationPanel.add(destinationToolBar, "North");
        destinationPanel.add(new JScrollPane(this.destinationTable), "Center");
        // add destination table.
        this.add(destinationPanel, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));

    }

    // toolbar

    private JToolBar createToolBar(List<DualJMoActionInToolbar> sourceActions, List<Component> sourceComponents, TableFilterAction sourceFilterAction) {
        // Starts hidden, and every item added makes it visible, so a side with no filter action,
        // actions or components shows no empty toolbar strip.
        JToolBar sourceToolBar = new JToolBar();
        sourceToolBar.setVisible(false); // by default ;-)

        if (sourceFilterAction != null) {
            sourceToolBar.setVisible(true);
            sourceToolBar.add(sourceFilterAction);
        }

        for (DualJMoActionInToolbar action : sourceActions) {
            sourceToolBar.setVisible(true);
            JButton button = sourceToolBar.add(action);
            // The button takes the action's NAME as its component name, so it can be found by
            // name.
            button.setName((String) action.getValue(AbstractAction.NAME));
        }

        for (Component component : sourceComponents) {
            sourceToolBar.setVisible(true);
            sourceToolBar.add(component);
        }

        return sourceToolBar;
    }

    /**
     * Returns null when filtering is off; createToolBar and the parent listener both treat null as
     * no filter action.
     */
    private TableFilterAction createFilterAction(boolean useFilterAction, JMoFilterDialog.ParentProvider parentProvider, JMoTable table) {
        if (useFilterAction) {
            return new TableFilterAction(table, getFilteredColumns(table), descriptionHandler, parentProvider);
        } else {
            return null;
        }
    }

    /**
     * Keeps only columns whose getField is non-null; for example, of three columns where one has
     * no field, two are passed to the filter action.
     */
    private List<Column> getFilteredColumns(JMoTable table) {
        List<Column> result = new ArrayList<>();
        List<Column> columns = table.getColumns();

        for (Column column : columns) {
            if (column.getField() != null) {
                result.add(column);
            }
        }

        return result;
    }

    // table

    private static class TableFilterAction extends JMoTablePanel.FilterAction implements DualJMoActionInToolbar {

        /**
         * Passes the NULL stringifier provider from TableModels to the base filter action.
         */
        private TableFilterAction(JMoTable table, List<Column> filteredColumns, MoDescriptionHandler descriptionHandler, JMoFilterDialog.ParentProvider parentProvider) {
            super(table, filteredColumns, descriptionHandler, parentProvider, TableModels.FieldStringifierProvider.NULL);
        }

        /**
         * Row selection has no effect on this action; its enabled state is driven only by the
         * parent selection listener set up in the constructor.
         */
        @Override
        public void setSelectedMo(ManagedObject mo) {
            // nothing to do
        }
    }

    private void createSourceTable(final AddRemoveInterceptor addRemoveFunctor, AddRemoveKeyListener addRemoveKeyListener) {
        // Both tables are built alike from the same type, set, description handler and read-only
        // flag; only the selection handler, the columns and the filter differ.
        JMoTableBuilder builder = JMoTableBuilder.init(this.objectType, this.moSet, this.sourceSelectionHandler, this.descriptionHandler, MoStatusProvider.NULL, this.isRightReadOnly)
                .setSelectionMultiple(true);

        // Passing true asks the functor for the left table's columns.
        addRemoveFunctor.addColumns(builder, true);

        this.sourceTable = builder
                .setFilter(new MoFilter() {
                    @Override
                    public boolean accept(final ManagedObject mo) {
                        // manage optimized filter
                        MoFilter optimizedFilter = addRemoveFunctor.getOptimizedFilter();
                        // The optimized filter is consulted only when it is neither null nor ALL,
                        // and a rejection there ends the check before any membership method runs.
                        if (optimizedFilter != null && !MoFilter.ALL.equals(optimizedFilter)) {
                            if (!optimizedFilter.accept(mo)) {
                                return false;
                            }
                        }
                        // Non-unique objects always qualify for the left table, so they stay
                        // available after being added. A unique object qualifies only while it is
                        // displayed and not associated. For example, unique, displayed and
                        // associated gives false || (true && false) = false, so the object appears
                        // only on the right.
                        boolean source = !addRemoveFunctor.isUnique(mo)
                                || (addRemoveFunctor.isDisplayed(mo) && !addRemoveFunctor.isAssociated(mo));
                        // additional source only filter
                        MoFilter additionalFilter = addRemoveFunctor.getSourceAdditionalFilter();
                        // A null additional filter adds no restriction; a non-null one, ALL
                        // included, is applied after the membership test.
                        if (additionalFilter != null) {
                            return source && additionalFilter.accept(mo);
                        } else {
                            return source;
                        }
                    }
                }).getTable();
        this.sourceTable.setName(SRC_TABLE_NAME);
        // keyboard shortcuts
        this.sourceTable.addKeyListener(addRemoveKeyListener);
    }

    private void createDestinationTable(final AddRemoveInterceptor addRemoveFunctor, AddRemoveKeyListener addRemoveKeyListener) {
        JMoTableBuilder builder = JMoTableBuilder.init(this.objectType, this.moSet, this.destinationSelectionHandler, this.descriptionHandler, MoStatusProvider.NULL, this.isRightReadOnly)
                .setSelectionMultiple(true);

        addRemoveFunctor.addColumns(builder, false);

        // and filter
        this.destinationTable =
                builder.setFilter(new MoFilter() {
                    @Override
                    public boolean accept(final ManagedObject mo) {
                        // manage optimized filter
                        MoFilter optimizedFilter = addRemoveFunctor.getOptimizedFilter();
                        if (optimizedFilter != null && !MoFilter.ALL.equals(optimizedFilter)) {
                            if (!optimizedFilter.accept(mo)) {
                                return false;
                            }
                        }
                        // Here isUnique plays no part: the right table holds the displayed,
                        // associated objects, so an associated non-unique object can appear in
                        // both tables.
                        boolean destination = addRemoveFunctor.isDisplayed(mo) && addRemoveFunctor.isAssociated(mo);

                        // additional destination only filter
                        MoFilter additionalFilter = addRemoveFunctor.getDestinationAdditionalFilter();
                        if (additionalFilter != null) {
                            return destination && additionalFilter.accept(mo);
                        } else {
                            return destination;
                        }
                    }
                }).getTable();
        this.destinationTable.setName(DEST_TABLE_NAME);
        // keyboard shortcuts
        this.destinationTable.addKeyListener(addRemoveKeyListener);
    }

    /**
     * Creates the button panel.
     */
    private JPanel createButtonPanel(final AddRemoveInterceptor addRemoveFunctor) {
        // add remove button
        JMoEditorFactory factory = new JMoEditorFactory(this.moSet, this.sourceSelectionHandler, this.descriptionHandler, this.isRightReadOnly);

        // Add button
        this.addButton =
                factory.getJMoButton("", this.objectType, this.sourceSelectionHandler,
                        new JMoButton.ButtonAction() {
                            // Receives the objects selected in the left table; null means there is
                            // nothing to act on, and the tables are not refreshed.
                            @Override
                            public void performAction(final ManagedObject[] mos) {
                                if (mos != null) {
                                    addRemoveFunctor.addMos(mos);
                                    refreshTables();
                                }
                            }
                        });
        this.addButton.setName(ADD_BUTTON_NAME);
        this.addButton.setToolTipText(com.brabetor.gui.GUIResource.getGuiString("dualTable.add.tooltip"));
        this.addButton.setIcon(ADD_BTN);
        // The update functors from Information are handed to the buttons. The remove functor's
        // shouldEnabled is also the rule removeAllowedMos applies to double-click and DELETE
        // removals.
        this.addButton.setUpdateFunctor(information.getAddButtonUpdateFunctor());

        // Remove button
        this.removeButton =
                factory.getJMoButton("", this.objectType, this.destinationSelectionHandler,
                        new JMoButton.ButtonAction() {
                            @Override
                            public void performAction(final ManagedObject[] mos) {
                                if (mos != null) {
                                    // Unlike the double-click and DELETE paths, this passes the
                                    // whole selection to removeMos without the per-object
                                    // shouldEnabled check.
                                    addRemoveFunctor.removeMos(mos);
                                    refreshTables();
                                }
                            }
                        });
        this.removeButton.setName(REMOVE_BUTTON_NAME);
        this.removeButton.setIcon(REMOVE_BTN);
        this.removeButton.setToolTipText(GUIResource
                .getGuiString("dualTable.remove.tooltip"));
        this.removeButton.setUpdateFunctor(information.getRemoveButtonUpdateFunctor());
        // add buttons to panel
        JButton[] additionalButtons = addRemoveFunctor.getAdditionalButtons();

        // One row per button, for add, remove and any extras; for example, two extra buttons give
        // a four-row grid with 5-pixel gaps.
        final JPanel btnBox = new JPanel(new GridLayout(2 + additionalButtons.length, 1, 5, 5));
        btnBox.add(this.addButton);
        btnBox.add(this.removeButton);

        for (JButton additionalButton : additionalButtons) {
            btnBox.add(additionalButton);
        }

        return btnBox;
    }

    /**
     * Creates the list label.
     */
    private JLabel createListLabel(final String label, final Locale locale) {
        // For a French locale the list label goes first; for example, list label L and text T give
        // "L T" in French and "T L" in other languages.
        String lbl = information.getListLabel();
        if (Locale.FRENCH.getLanguage().equals(locale.getLanguage())) {
            return new JLabel(lbl + " " + label);
        }
        return new JLabel(label + " " + lbl);
    }

    /**
     * Set the popupMenu for the affected table ("destinationTable")
     */
    private void setDestinationPopupMenu(final DualJMoPopupMenu popupMenu) {
        // The menu is kept in a field and read at click time, so the listener always shows the
        // current menu.
        this.destinationPopupMenu = popupMenu;
        this.destinationTable.addMouseListener(new MouseAdapter() {
            // Opens only on a popup trigger or a right-button press, and only while the
            // destination handler has a last selected object, so there is no menu over an empty
            // selection.
            @Override
            public void mousePressed(final MouseEvent e) {
                // forward the click to the popup menu.
                if ((e.isPopupTrigger() || (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
                        && JMoDualTablePanel.this.destinationPopupMenu != null
                        && JMoDualTablePanel.this.destinationSelectionHandler
                        .getLastSelectedMo(JMoDualTablePanel.this.objectType) != null) {
                    // Hidden before show, so a menu that is already open is shown again at the new
                    // click point.
                    JMoDualTablePanel.this.destinationPopupMenu.setVisible(false);
                    JMoDualTablePanel.this.destinationPopupMenu.show((JComponent) e.getSource(),
                            e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * Set the popupMenu for the affected table ("sourceTable")
     */
    private void setSourcePopupMenu(final DualJMoPopupMenu popupMenu) {
        // Same rule as the destination popup, using the source menu and the source selection
        // handler.
        this.sourcePopupMenu = popupMenu;
        this.sourceTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                // forward the click to the popup menu.
                if ((e.isPopupTrigger() || (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
                        && JMoDualTablePanel.this.sourcePopupMenu != null
                        && JMoDualTablePanel.this.sourceSelectionHandler
                        .getLastSelectedMo(JMoDualTablePanel.this.objectType) != null) {
                    JMoDualTablePanel.this.sourcePopupMenu.setVisible(false);
                    JMoDualTablePanel.this.sourcePopupMenu.show((JComponent) e.getSource(),
                            e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * Adds the selection listeners that update the popup menus and toolbar actions.
     */
    private void addListeners() {
        // source
        this.sourceSelectionHandler.addListener(this.objectType, new MoSelectionListener() {
            // Keeps the popup and the source toolbar actions pointed at the selected object; a
            // null object disables DefaultDualJMoActionInToolbar actions.
            @Override
            public void moSelected(final ManagedObject mo) {
                // if we have a specific popup menu, we update it
                if (JMoDualTablePanel.this.sourcePopupMenu != null) {
                    JMoDualTablePanel.this.sourcePopupMenu.setSelectedMo(mo);
                }
                for (DualJMoActionInToolbar action : JMoDualTablePanel.this.information.getSourceActions()) {
                    action.setSelectedMo(mo);
                }
            }

            @Override
            public void mosSelected(final ManagedObject[] mos) {
                // Objects are passed one by one, so the popup and actions end up holding the last
                // one, and an empty array changes nothing.
                for (ManagedObject mo : mos) {
                    this.moSelected(mo);
                }
            }
        });
        // destination
        this.destinationSelectionHandler.addListener(this.objectType, new MoSelectionListener() {
            // Same as the source side, but driving the destination popup and the destination
            // toolbar actions.
            @Override
            public void moSelected(final ManagedObject mo) {
                // if we have a specific popup menu, we update it
                if (JMoDualTablePanel.this.destinationPopupMenu != null) {
                    JMoDualTablePanel.this.destinationPopupMenu.setSelectedMo(mo);
                }
                for (DualJMoActionInToolbar action : JMoDualTablePanel.this.information.getDestinationActions()) {
                    action.setSelectedMo(mo);
                }
            }

            @Override
            public void mosSelected(final ManagedObject[] mos) {
                for (ManagedObject mo : mos) {
                    this.moSelected(mo);
                }
            }
        });
    }

    /**
     * Adds mouse listener to allow add or remove MO by double-clicking.
     */
    private void addMouseListeners(final AddRemoveInterceptor addRemoveFunctor) {
        this.sourceTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // Ignored on read-only panels; a click count of 2 matches the second click of a
                // double-click.
                if (e.getClickCount() == 2 && !JMoDualTablePanel.this.isRightReadOnly) {
                    final ManagedObject[] mos =
                            JMoDualTablePanel.this.sourceSelectionHandler
                                    .getLastSelectedMos(JMoDualTablePanel.this.objectType);
                    // A null selection means nothing to add and skips the refresh.
                    if (mos != null) {
                        // add the mos
                        addRemoveFunctor.addMos(mos);
                        JMoDualTablePanel.this.refreshTables();
                    }
                }
            }
        });

        this.destinationTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (e.getClickCount() == 2 && !JMoDualTablePanel.this.isRightReadOnly) {
                    final ManagedObject[] mos =
                            JMoDualTablePanel.this.destinationSelectionHandler
                                    .getLastSelectedMos(JMoDualTablePanel.this.objectType);
                    // Removal by double-click goes through removeAllowedMos, so objects the remove
                    // functor refuses stay associated.
                    if (mos != null) {
                        // performed only if event is relevant
                        removeAllowedMos(mos, addRemoveFunctor);
                        JMoDualTablePanel.this.refreshTables();
                    }
                }
            }
        });
    }

    /**
     * Only the selected MOs that pass the check are removed, in a single removeMos call. When the
     * update functor is null, every selected MO passes.
     */
    private void removeAllowedMos(final ManagedObject[] mos, final AddRemoveInterceptor addRemoveFunctor) {
        // shouldEnabled is called once per object. For example, if one of three selected objects
        // is refused, removeMos receives the other two; if all are refused, removeMos is not
        // called, though callers still refresh.
        final List<ManagedObject> allowed = new ArrayList<>();
        for (ManagedObject mo : mos) {
            if (this.information.getRemoveButtonUpdateFunctor() == null
                    || this.information.getRemoveButtonUpdateFunctor().shouldEnabled(mo)) {
                allowed.add(mo);
            }
        }
        if (!allowed.isEmpty()) {
            // remove the mos
            addRemoveFunctor.removeMos(allowed.toArray(new ManagedObject[0]));
        }
    }

    /**
     * Keyboard shortcuts
     * <ul>
     * <li>INSERT add item
     * <li>DELETE remove item
     * </ul>
     */
    private class AddRemoveKeyListener extends KeyAdapter {

        private final AddRemoveInterceptor addRemoveFunctor;

        private AddRemoveKeyListener(final AddRemoveInterceptor addRemoveFunctor) {
            this.addRemoveFunctor = addRemoveFunctor;
        }


        @Override
        public void keyReleased(KeyEvent e) {
            // Both keys act on key release and are ignored when the panel is read-only.
            if (KeyEvent.VK_INSERT == e.getKeyCode() && !JMoDualTablePanel.this.isRightReadOnly) {
                final ManagedObject[] mos =
                        JMoDualTablePanel.this.sourceSelectionHandler
                                .getLastSelectedMos(JMoDualTablePanel.this.objectType);
                if (mos != null) {
                    // add the mos
                    this.addRemoveFunctor.addMos(mos);
                    JMoDualTablePanel.this.refreshTables();
                }
            }
            // DELETE reads the right table's selection even when the key event comes from the left
            // table.
            if (KeyEvent.VK_DELETE == e.getKeyCode() && !JMoDualTablePanel.this.isRightReadOnly) {
                final ManagedObject[] mos =
                        JMoDualTablePanel.this.destinationSelectionHandler
                                .getLastSelectedMos(JMoDualTablePanel.this.objectType);
                if (mos != null) {
                    // performed only if event is relevant; same rule as the double-click path
                    removeAllowedMos(mos, this.addRemoveFunctor);
                    JMoDualTablePanel.this.refreshTables();
                }
            }
        }
    }

    // inner classes

    public static abstract class DefaultDualJMoActionInToolbar extends CustomAbstractAction implements DualJMoActionInToolbar {

        /**
         * The wrapped action does the actual work; this wrapper adds enabling driven by the
         * current selection.
         */
        private final CustomAbstractAction action;

        protected DefaultDualJMoActionInToolbar(CustomAbstractAction action) {
            this.action = action;

            // Copies the icon, tooltip and name so the toolbar button matches the wrapped action;
            // createToolBar also uses NAME as the button's component name.
            this.putValue(AbstractAction.SMALL_ICON, action.getValue(AbstractAction.SMALL_ICON));
            this.putValue(AbstractAction.SHORT_DESCRIPTION, action.getValue(AbstractAction.SHORT_DESCRIPTION));
            this.putValue(AbstractAction.NAME, action.getValue(AbstractAction.NAME));

            // Stays disabled until setSelectedMo delivers a non-null selection.
            this.setEnabled(false);
        }

        @Override
        public void actionPerformed() {
            this.action.actionPerformed();
        }

        @Override
        public void setSelectedMo(ManagedObject mo) {
            // Enabled only when an object is selected and the wrapped action's access allows it.
            // processBeforeAction runs afterwards in every case, so subclasses also receive null.
            this.setEnabled(mo != null && this.action.getAccess().isAllowed());
            this.processBeforeAction(mo);
        }

        /**
         * Hook for subclasses, called on every selection change with the newly selected object or
         * null.
         */
        public abstract void processBeforeAction(ManagedObject mo);
    }
}
