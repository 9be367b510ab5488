/*
 * A Swing panel that pairs a multi-select tree of source objects, grouped under a hierarchy root
 * and folders, with a table of the destination objects the functor reports as associated, with add
 * and remove buttons between them. Callers create it with init, may set renderers and move-up/down
 * functors, and then call get, which builds the components and attaches listeners. Every add or
 * remove, whether by button, double click, Insert or Delete, calls the functor's addMos or
 * removeMos, reinstalls the source filter and refreshes both views. Each side keeps its own
 * selection handler, and the functor alone decides association.
 */
package com.brabetor.gui.mo.table.dualtree;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

public class TreeSelectionShownInTablePanel extends JPanel implements AbstractMoComponent {
    /**
     * Set as the component name of the source tree in createSourceTree; DEST_TABLE_NAME and the
     * button names are set the same way on their components.
     */
    public static final String SRC_TABLE_NAME = "sourceTree";
    public static final String DEST_TABLE_NAME = "destinationTable";
    public static final String ADD_BUTTON_NAME = "addButtonName";
    public static final String REMOVE_BUTTON_NAME = "removeButtonName";
    /**
     * Used for both the preferred and the minimum size of the whole panel, so the panel never
     * shrinks below 400 by 500.
     */
    private static final int DEFAULT_WIDTH = 400;
    private static final int DEFAULT_HEIGHT = 500;

    /**
     * Loaded once when the class loads and shared by every panel instance.
     */
    private static final ImageIcon ADD_BTN = IconsResource.getImageIcon("dual.add");
    private static final ImageIcon REMOVE_BTN = IconsResource.getImageIcon("dual.remove");

    private final ObjectType sourceObjectType;
    private final ObjectType destinationObjectType;
    private final ObjectType folderObjectType;
    /**
     * Copied from the panel context; passed to the editor factory and table builder, and it also
     * blocks add and remove by double click and by Insert or Delete.
     */
    private final boolean isRightReadOnly;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Receives selections made in the source tree; the add button, Insert and tree double clicks
     * read it through getLastSelectedMos.
     */
    private final MoSelectionHandler sourceSelectionHandler = new MoSelectionHandler();
    /**
     * Receives selections made in the destination table; the remove button, Delete, table double
     * clicks and the up/down buttons read it.
     */
    private final MoSelectionHandler destinationSelectionHandler = new MoSelectionHandler();
    private final HierarchyManager sourceHierarchyManager;
    private final MoPanelContext panelContext;
    private final TreeSelectionShownInTableFunctor functor;

    private JMoTree sourceTree;
    private JMoTable destinationTable;
    private JMoButton addButton;
    private JMoButton removeButton;
    /**
     * The renderers default to ItemRenderer.NULL and are read only in createSourceTree, so a
     * with...Renderer call has effect only before get.
     */
    private JMoTreeBuilder.ItemRenderer rootRenderer = JMoTreeBuilder.ItemRenderer.NULL;
    private JMoTreeBuilder.ItemRenderer folderRenderer = JMoTreeBuilder.ItemRenderer.NULL;
    private JMoTreeBuilder.ItemRenderer leafRenderer = JMoTreeBuilder.ItemRenderer.NULL;

    /**
     * These are set only through withUpAndDownFunctors; when both are non-null, createLayout adds
     * the up/down toolbar and the table's sorting is turned off.
     */
    private MoFunctor moveUpMoFunctor;
    private MoFunctor moveDownMoFunctor;

    private JMoEditorFactory jMoEditorFactory;

    /**
     * Only stores its arguments and the values read from the context; no component exists until
     * get runs createLayout.
     */
    private TreeSelectionShownInTablePanel(final ObjectType sourceObjectType, final ObjectType destinationObjectType, final ObjectType folderObjectType,
                                           final TreeSelectionShownInTableFunctor functor, final HierarchyManager sourceHierarchyManager,
                                           final MoPanelContext panelContext) {
        this.sourceObjectType = sourceObjectType;
        this.destinationObjectType = destinationObjectType;
        this.folderObjectType = folderObjectType;
        this.isRightReadOnly = panelContext.isReadOnly();
        this.moSet = panelContext.getMoSet();
        this.descriptionHandler = panelContext.getDescriptionHandler();
        this.sourceHierarchyManager = sourceHierarchyManager;
        this.panelContext = panelContext;
        this.functor = functor;
    }

    public static TreeSelectionShownInTablePanel init(final ObjectType sourceObjectType, final ObjectType destinationObjectType,
                                                      final ObjectType folderObjectType, final TreeSelectionShownInTableFunctor functor,
                                                      final HierarchyManager sourceHierarchyManager, final MoPanelContext panelContext) {
        return new TreeSelectionShownInTablePanel(sourceObjectType, destinationObjectType, folderObjectType, functor, sourceHierarchyManager, panelContext);
    }

    /**
     * createLayout must run first because addMouseListeners attaches to sourceTree and
     * destinationTable, which it creates.
     */
    public TreeSelectionShownInTablePanel get() {
        createLayout(functor, moSet.getCurrentLocale());
        addListeners();
        addMouseListeners(functor);
        return this;
    }

    public TreeSelectionShownInTablePanel withRootRenderer(final JMoTreeBuilder.ItemRenderer rootRenderer) {
        this.rootRenderer = rootRenderer;
        return this;
    }

    public TreeSelectionShownInTablePanel withFolderRenderer(final JMoTreeBuilder.ItemRenderer folderRenderer) {
        this.folderRenderer = folderRenderer;
        return this;
    }

    public TreeSelectionShownInTablePanel withLeafRenderer(final JMoTreeBuilder.ItemRenderer leafRenderer) {
        this.leafRenderer = leafRenderer;
        return this;
    }

    public TreeSelectionShownInTablePanel withUpAndDownFunctors(final MoFunctor moveUpMoFunctor, final MoFunctor moveDownMoFunctor) {
        this.moveUpMoFunctor = moveUpMoFunctor;
        this.moveDownMoFunctor = moveDownMoFunctor;
        return this;
    }

    public JMoTree getSourceTree() {
        return sourceTree;
    }

    /**
     * Uses sourceTree and destinationTable, which get assigns, so get must have run before this is
     * called.
     */
    @Override
    public void setEnabled(boolean enabled) {
        destinationTable.setEnabled(enabled);
        sourceTree.setEnabled(enabled);
    }

    /**
     * Reloads the tree's hierarchy, has the tree update its UI, and refreshes the table so that it
     * applies its filter to the changed associations.
     */
    public void refreshTrees() {
        sourceTree.refreshHierarchy();
        sourceTree.updateUI();
        destinationTable.refresh();
    }

    /**
     * The layout puts the source panel in grid column 0, row 1, the buttons in column 1 spanning
     * rows 0 and 1, and the destination panel in column 2, row 1. Both list panels have weight 1
     * and the button column has weight 0, so extra width is shared by the two lists.
     */
    private void createLayout(final TreeSelectionShownInTableFunctor functor, final Locale locale) {
        //Mo Editor factory
        jMoEditorFactory = new JMoEditorFactory(moSet, sourceSelectionHandler, descriptionHandler, isRightReadOnly);

        //Panel
        this.setName(sourceObjectType.getName());
        this.setLayout(new GridBagLayout());
        final Dimension defaultSize = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        this.setPreferredSize(defaultSize);
        this.setMinimumSize(defaultSize);

        final Insets insets = new Insets(5, 5, 5, 5);
        // A single key listener instance is attached to both the tree and the table.
        final AddRemoveKeyListener addRemoveKeyListener = new AddRemoveKeyListener(functor);

        //Tree
        createSourceTree(addRemoveKeyListener);

        //Table
        createDestinationTable(addRemoveKeyListener);

        //build Panel
        final JPanel btnBox = createButtonPanel(functor);
        final JPanel sourcePanel = new JPanel(new BorderLayout());
        sourcePanel.setName("sourcePanel");
        // The label combines the localized "available" string with the pluralized type label; see
        // createListLabel for the word order.
        sourcePanel.add(createListLabel(GUIResource.getGuiString("available"), locale), BorderLayout.NORTH);
        final JScrollPane scrollPane = new JScrollPane(sourceTree);
        scrollPane.setPreferredSize(new Dimension(200, 250));
        sourcePanel.add(scrollPane, BorderLayout.CENTER);
        this.add(sourcePanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, insets, 0, 0));
        this.add(btnBox, new GridBagConstraints(1, 0, 1, 2, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, insets, 0, 0));
        final JPanel destinationPanel = new JPanel(new BorderLayout());
        destinationPanel.setName("destinationPanel");

        final JLabel titleLabel = createListLabel(GUIResource.getGuiString("selected"), locale);
        // The toolbar appears only when both move functors are set; otherwise the title label
        // alone fills the north slot.
        if (moveUpMoFunctor != null && moveDownMoFunctor != null) {
            final JToolBar selectedComponentsToolbar = new JToolBar();
            // Returns true when no destination object or only one is selected, and false for
            // several; for example, three selected rows give false.
            final JMoButton.Functor updateFunctor = mo -> {
                ManagedObject[] selectedMos = destinationSelectionHandler.getLastSelectedMos(destinationObjectType);
                return selectedMos == null || selectedMos.length <= 1;
            };
            JMoButton upBtn = jMoEditorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(destinationObjectType)
                    .withSelectionHandler(destinationSelectionHandler)
                    .withActionFunctor(moveUpMoFunctor)
                    .withUpdateFunctor(updateFunctor)
                    .withIcon(IconsResource.getImageIcon("up.icon"))
                    .withName("upButton")
                    .withTooltip(ATRResource.getString("mapping.up")));

            // The down button's name and tooltip are set on the component after the builder runs,
            // not through builder calls as for the up button.
            JMoButton downBtn = jMoEditorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(destinationObjectType)
                    .withSelectionHandler(destinationSelectionHandler)
                    .withActionFunctor(moveDownMoFunctor)
                    .withUpdateFunctor(updateFunctor)
                    .withIcon(IconsResource.getImageIcon("down.icon")));
            downBtn.setName("downButton");
            downBtn.setToolTipText(ATRResource.getString("mapping.down"));

            selectedComponentsToolbar.add(upBtn);
            selectedComponentsToolbar.add(downBtn);
            // The title label and toolbar are stacked in a grid panel so that both fit in the
            // single north slot of the BorderLayout.
            destinationPanel.add(GUIGridPanelBuilder.init()
                    .add(titleLabel).newRow().add(selectedComponentsToolbar).getFilledPanel(), BorderLayout.NORTH);
        } else {
            destinationPanel.add(titleLabel, BorderLayout.NORTH);
        }
        destinationPanel.add(new JScrollPane(destinationTable), BorderLayout.CENTER);
        this.add(destinationPanel, new GridBagConstraints(2, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, insets, 0, 0));
    }

    /**
     * Builds the tree from the source hierarchy with its own panel context, so tree selections go
     * to sourceSelectionHandler. The hierarchy root, the folder type and the source type each get
     * their own renderer.
     */
    private void createSourceTree(final AddRemoveKeyListener addRemoveKeyListener) {
        final JMoTreeBuilder builder = JMoTreeBuilder.init(sourceHierarchyManager, this.getPanelContext(sourceSelectionHandler))
                .setAsMultipleSelection()
                .useObjectTypeRenderer(HierarchyRootType.INSTANCE, rootRenderer)
                .useObjectTypeRenderer(folderObjectType, folderRenderer)
                .useObjectTypeRenderer(sourceObjectType, leafRenderer);
        sourceTree = builder.getTreePanel().getTree();
        sourceTree.setName(SRC_TABLE_NAME);

        // Attaches a popup menu obtained from JMoPopupMenu.getExpandTreePopupMenu for this tree.
        final JMoPopupMenu popupMenu = JMoPopupMenu.getExpandTreePopupMenu(sourceTree);
        sourceTree.setPopupMenu(popupMenu);

        sourceTree.addKeyListener(addRemoveKeyListener);
    }

    /**
     * Only filterSourceTree installs this filter. It accepts a folder at once; for example, an
     * associated non-folder returns false, and an unassociated one returns true unless an
     * additional filter exists and rejects it.
     */
    @NotNull
    private MoFilter getSourceFilter(final TreeSelectionShownInTableFunctor functor) {
        return mo -> {

            if (functor.isFolder(mo))
                return true;

            final boolean isAccepted = !functor.isAssociated(mo);
            // The functor is asked for the additional filter on every call, so a functor can
            // change or drop it between evaluations.
            final MoFilter sourceAdditionalFilter = functor.getSourceAdditionalFilter();

            if (sourceAdditionalFilter != null) {
                return isAccepted && sourceAdditionalFilter.accept(mo);
            }

            return isAccepted;
        };
    }

    /**
     * Copies the access, object set and read-only flag of the panel's context, but uses the given
     * selection handler instead of the context's.
     */
    private MoPanelContext getPanelContext(final MoSelectionHandler sourceSelectionHandler) {
        return MoPanelContextBuilder.init(panelContext.getMoAccess(), panelContext.getMoSet())
                .withMoSelectionHandler(sourceSelectionHandler)
                .withReadOnly(panelContext.isReadOnly())
                .getPanelContext();
    }

    /**
     * Builds a multi-select table of the destination type with a null status provider. The functor
     * adds its columns before the filter is set and the table is built.
     */
    private void createDestinationTable(final AddRemoveKeyListener addRemoveKeyListener) {
        final JMoTableBuilder tableBuilder = JMoTableBuilder.init(destinationObjectType, moSet,
                destinationSelectionHandler,
                descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .setDefaultSorted()
                .setSelectionMultiple(true);

        functor.addColumns(tableBuilder);

        // Sorting is disabled when both move functors are present, so the default sort set above
        // does not stay in force then.
        if (moveUpMoFunctor != null && moveDownMoFunctor != null) {
            tableBuilder.disableSort();
        }

        // This mirrors the source filter: folders always pass and other objects appear only once
        // associated and, if the functor supplies an additional filter, that filter also accepts
        // them. Without additional filters, a given object is on exactly one side.
        destinationTable = tableBuilder.setFilter(mo -> {
            if (functor.isFolder(mo)) {
                return true;
            }
            final MoFilter destinationAdditionalFilter = functor.getDestinationAdditionalFilter();
            if (destinationAdditionalFilter != null) {
                return functor.isAssociated(mo) && destinationAdditionalFilter.accept(mo);
            }
            return functor.isAssociated(mo);
        }).getTable();
        destinationTable.setName(DEST_TABLE_NAME);
        destinationTable.addKeyListener(addRemoveKeyListener);
    }

    /**
     * The add button acts on the source type's selection and the remove button on the destination
     * type's selection. Each skips a null selection, and otherwise changes association through the
     * functor and then filters and refreshes exactly as the mouse and key handlers do.
     */
    private JPanel createButtonPanel(TreeSelectionShownInTableFunctor functor) {
        addButton = jMoEditorFactory.getJMoButton("", sourceObjectType, sourceSelectionHandler,
                mos -> {
                    if (mos != null) {
                        functor.addMos(mos);
                        filterSourceTree();
                        refreshTrees();
                    }
                });
        addButton.setName(ADD_BUTTON_NAME);
        addButton.setToolTipText(GUIResource.getGuiString("dualTable.add.tooltip"));
        addButton.setIcon(ADD_BTN);

        removeButton = jMoEditorFactory.getJMoButton("", destinationObjectType, destinationSelectionHandler,
                mos -> {
                    if (mos != null) {
                        functor.removeMos(mos);
                        filterSourceTree();
                        refreshTrees();
                    }
                });
        removeButton.setName(REMOVE_BUTTON_NAME);
        removeButton.setIcon(REMOVE_BTN);
        removeButton.setToolTipText(GUIResource.getGuiString("dualTable.remove.tooltip"));

        // Two rows and one column with a 5 pixel gap stack the add button above the remove button.
        final JPanel btnBox = new JPanel(new GridLayout(2, 1, 5, 5));
        btnBox.add(addButton);
        btnBox.add(removeButton);
        return btnBox;
    }

    /**
     * Captures the tree's state before installing the filter and restores it afterwards, so the
     * view returns to that state after the model is refiltered. A new filter object is built on
     * each call from the current functor.
     */
    public void filterSourceTree() {
        final JMoTreeState sourceState = sourceTree.getCurrentState();
        sourceTree.getModel().setFilter(getSourceFilter(functor));
        sourceState.restore();
    }

    /**
     * The word order depends only on the locale's language. For message M and list label L, French
     * gives "L M" and every other language gives "M L".
     */
    private JLabel createListLabel(final String message, final Locale locale) {
        final String label = getListLabel();
        if (Locale.FRENCH.getLanguage().equals(locale.getLanguage())) {
            return new JLabel(label + " " + message);
        }
        return new JLabel(message + " " + label);
    }

    /**
     * Prefers the description handler's name and falls back to the object type's name when that is
     * null. A name not ending in "s" gets "(s)" appended, so "Node" becomes "Node(s)", while
     * "Nodes" stays as it is.
     */
    private String getListLabel() {
        String label = this.descriptionHandler.getName(sourceObjectType);
        if (label != null) {
            if (!label.endsWith("s")) {
                label = label + "(s)";
            }
            return label;
        }
        String name = sourceObjectType.getName();
        if (!name.endsWith("s")) {
            name = name + "(s)";
        }
        return name;
    }

    /**
     * Registers one listener per side for that side's object type. Each mosSelected passes every
     * element to moSelected, whose body is empty, so selection changes trigger no action here.
     */
    private void addListeners() {
        sourceSelectionHandler.addListener(sourceObjectType, new MoSelectionListener() {
            @Override
            public void moSelected(final ManagedObject mo) {

            }

            @Override
            public void mosSelected(final ManagedObject[] mos) {
                for (final ManagedObject mo : mos) {
                    moSelected(mo);
                }
            }
        });
        destinationSelectionHandler.addListener(destinationObjectType, new MoSelectionListener() {
            @Override
            public void moSelected(final ManagedObject mo) {

            }

            @Override
            public void mosSelected(final ManagedObject[] mos) {
                for (final ManagedObject mo : mos) {
                    moSelected(mo);
                }
            }
        });
    }

    /**
     * A double click adds the source tree's last selection or removes the table's last selection.
     * It reads the selection handler rather than the clicked row, and it does nothing when the
     * panel is read-only or the selection is null.
     */
    private void addMouseListeners(TreeSelectionShownInTableFunctor functor) {
        sourceTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (e.getClickCount() == 2 && !isRightReadOnly) {
                    ManagedObject[] mos = sourceSelectionHandler.getLastSelectedMos(sourceObjectType);
                    if (mos != null) {
                        functor.addMos(mos);
                        filterSourceTree();
                        refreshTrees();
                    }
                }
            }
        });
        destinationTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (e.getClickCount() == 2 && !isRightReadOnly) {
                    ManagedObject[] mos = destinationSelectionHandler.getLastSelectedMos(destinationObjectType);
                    if (mos != null) {
                        functor.removeMos(mos);
                        filterSourceTree();
                        refreshTrees();
                    }
                }
            }
        });
    }

    /**
     * Caller-supplied rules for the panel. isAssociated drives both filters and isFolder exempts
     * objects from them. The additional filters may be null, and addColumns is called once while
     * the table is built.
     */
    public interface TreeSelectionShownInTableFunctor {
        void addMos(final ManagedObject[] sourceMos);

        /**
         * The panel passes the destination table's selected objects here, despite the parameter's
         * name.
         */
        void removeMos(final ManagedObject[] sourceMos);

        boolean isAssociated(final ManagedObject mo);

        boolean isFolder(final ManagedObject mo);

        MoFilter getSourceAdditionalFilter();

        MoFilter getDestinationAdditionalFilter();

        void addColumns(final JMoTableBuilder tableBuilder);
    }

    /**
     * Reads the outer panel's selection handlers and read-only flag; the functor it holds is the
     * one createLayout received.
     */
    private class AddRemoveKeyListener extends KeyAdapter {
        private final TreeSelectionShownInTableFunctor functor;

        private AddRemoveKeyListener(final TreeSelectionShownInTableFunctor functor) {
            this.functor = functor;
        }

        @Override
        public void keyReleased(final KeyEvent e) {
            // Insert adds the source tree's selection and Delete removes the table's selection.
            // Both checks run on every release, so one listener serves the tree and the table.
            if (KeyEvent.VK_INSERT == e.getKeyCode() && !isRightReadOnly) {
                ManagedObject[] mos = sourceSelectionHandler.getLastSelectedMos(sourceObjectType);
                if (mos != null) {
                    functor.addMos(mos);
                    filterSourceTree();
                    refreshTrees();
                }
            }
            // A key event has one key code, so at most one of the two branches runs per release.
            if (KeyEvent.VK_DELETE == e.getKeyCode() && !isRightReadOnly) {
                ManagedObject[] mos = destinationSelectionHandler.getLastSelectedMos(destinationObjectType);
                if (mos != null) {
                    functor.removeMos(mos);
                    filterSourceTree();
                    refreshTrees();
                }
            }
        }
    }
}
