/*
 * Builds a horizontal split pane: the left side holds a filterable, multi-select table of typology
 * descriptions, and the right side shows a values panel for the description most recently loaded.
 * Table rows must pass the toggle-button filter (TyposDescrMoFilter) combined with a name search
 * filter. Each toggle or search edit first updates that filter's state and then refreshes the
 * table. Loading a description, for example by dragging rows, builds a CategoryDescription and a
 * TypoValuesPanel. refreshAndRestoreTypoValuesSelection reselects values from the shared clipboard
 * when the clipboard's copied object type matches the loaded one.
 */
package com.brabetor.client.classification.mo.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelClipboard;
import com.brabetor.client.classification.mo.actions.copypaste.CopyMoAction;
import com.brabetor.client.classification.mo.model.FavoriteTypologyDescriptionType;
import com.brabetor.client.classification.mo.renderers.TypoDescrRendererParameters;
import com.brabetor.client.classification.mo.renderers.TypoDescrTooltipMoStringifier;
import com.brabetor.client.classification.mo.renderers.TypologyDescriptionIconConverter;
import com.brabetor.client.classification.mo.renderers.UsedTypoDescrTooltipStringifier;
import com.brabetor.client.classification.mo.utils.ActionUtils;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.segmentation.CategoryDescription;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.ClassificationStaticDefinition;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionStringifier;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

class CategorySelectionPanel extends JPanel {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    /**
     * Passed to the table builder, the copy action's access lookup and every TypoValuesPanel
     * created here.
     */
    private final boolean isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Shared with the copy action and the values panel; its copied object type and contents drive
     * the selection restore in refreshAndRestoreTypoValuesSelection.
     */
    private final PanelClipboard panelClipboard;

    /**
     * Right side of the split pane; it is emptied and refilled on every loadTypoValues call.
     */
    private JPanel rightTypoValuesPanel;
    private JMoTable typoDescrTable;
    /**
     * Set by refreshTypoValuesPanel and reset to null by clearTypoValuesPanel; null means the
     * right side shows the empty placeholder and getSelectedObjectType returns null.
     */
    private CategoryDescription categoryDescription;

    /**
     * The favorite button is exclusive: selecting it deselects the five category buttons, and
     * selecting any of those deselects it.
     */
    private JToggleButton favoriteFilterBtn;
    private TyposDescrMoFilter typosFilter;
    private JToggleButton freeTypoFilterBtn;
    private JToggleButton dynamicTypoFilterBtn;
    private JToggleButton sharedTypoFilterBtn;
    private JToggleButton typologiesFilterBtn;
    private JToggleButton extTypologiesFilterBtn;
    /**
     * Last values panel created; it is not cleared with the right side, but it is only used for
     * restoring while categoryDescription is non-null, which implies it was built for that
     * description.
     */
    private TypoValuesPanel typoValuesPanel;

    CategorySelectionPanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly, PanelClipboard panelClipboard) {
        super(new BorderLayout());
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.isRightReadOnly = isRightReadOnly;
        this.panelClipboard = panelClipboard;
        // createLayout must run first because it creates sharedTypoFilterBtn, which the selection
        // listener changes.
        createLayout();
        addListener();
    }

    private void addListener() {
        selectionHandler.addListener(TSegmentTypeType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                // An empty selection leaves the shared button's visibility as it was.
                if (mo == null) {
                    return;
                }
                Integer segmentTypeId = mo.get(TSegmentTypeType.ID);
                // The shared-category button is shown only for the instrument classification
                // segment type; any other id, including null, hides it.
                sharedTypoFilterBtn.setVisible(TSegmentTypeType.MO_INSTRUMENT_CLASSIFICATION.getId().equals(segmentTypeId));
            }
        });
    }

    private void createLayout() {
        rightTypoValuesPanel = new JPanel(new BorderLayout());
        rightTypoValuesPanel.setName("typoValuesPanel");

        // The left side gets 40% of any extra width on resize, and the divider starts 350 pixels
        // from the left edge.
        JSplitPane typoSplitPane = GUISplitPanelBuilder.initHorizontal().setLeft(createTypoDescPanel()).setRight(rightTypoValuesPanel)
                .setResizeWeight(0.4).setDividerLocation(350).getSplitPane();

        add(typoSplitPane, BorderLayout.CENTER);
    }

    /**
     * Always clears first, so the previous values panel and description are dropped; a null
     * argument leaves the right side empty.
     */
    void loadTypoValues(ManagedObject typoDescMo) {
        clearTypoValuesPanel();
        if (typoDescMo != null) {
            refreshTypoValuesPanel(typoDescMo);
        }
        updateUI();
    }

    /**
     * revalidate makes the now-empty container lay out again; resetting categoryDescription makes
     * getSelectedObjectType return null until the next load.
     */
    void clearTypoValuesPanel() {
        rightTypoValuesPanel.removeAll();
        rightTypoValuesPanel.revalidate();
        categoryDescription = null;
    }

    void refreshAndRestoreTypoValuesSelection() {
        // The object type is read before refreshPanel so the restore decision reflects the
        // description currently loaded.
        ObjectType selectedObjectType = getSelectedObjectType();
        List<ManagedObject> lastSelectedMos = Collections.emptyList();
        // attention - selection of typovalues can be refreshed only when same
        // typodef is reloaded (selectedObjectType)
        if (selectedObjectType != null && selectedObjectType.equals(panelClipboard.getCopiedObjectType())) {
            lastSelectedMos = panelClipboard.getClipBoardContents();
        }
        refreshPanel();
        if (!lastSelectedMos.isEmpty()) {
            // Passing a zero-length array lets toArray allocate a ManagedObject array of the right
            // size.
            ManagedObject[] typoValueMos = lastSelectedMos.toArray(new ManagedObject[0]);
            typoValuesPanel.selectTypoValues(typoValueMos);
        }
    }

    /**
     * Only the left table is refreshed; the right values panel stays as it is.
     */
    void refreshPanel() {
        typoDescrTable.refresh();
        typoDescrTable.updateUI();
    }

    private JPanel createTypoDescPanel() {
        // The filter is created before the table because the builder receives tableFilter, which
        // wraps it.
        typosFilter = new TyposDescrMoFilter();
        TypologyDescriptionStringifier typologyDescriptionStringifier = new TypologyDescriptionStringifier();
        MoTableNameRowFilter searchTextBasedMoFilter = MoTableNameRowFilter.initWithStringifier(moSet, typologyDescriptionStringifier);
        // Combines the toggle-button filter with the name search filter that createToolBar updates
        // from the search field.
        AndFilter tableFilter = new AndFilter(typosFilter, searchTextBasedMoFilter);
        JMoTableBuilder moTableBuilder = JMoTableBuilder
                .init(TypologyDescriptionType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addIconColumn("", new IconConverter() {

                    @Override
                    public ImageIcon toIcon(ManagedObject typoDescriptionMo) {
                        // Column 0 shows the used icon when the description id belongs to the
                        // selected classification, and an empty icon otherwise so the column keeps
                        // its width.
                        Integer typoDescrId = typoDescriptionMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
                        if (UsedTypoDescrTooltipStringifier.isInSelectedClassification(typoDescrId, selectionHandler, moSet)) {
                            return ClassificationIcons.USED_TYPO_DESCR;
                        } else {
                            return ClassificationIcons.EMPTY_ICON;
                        }
                    }

                    @Override
                    public MoStringifier getStringifier() {
                        // Gives the icon column the description handler's stringifier for the
                        // table-name field.
                        return descriptionHandler.getStringifier(TypologyDescriptionType.TYPOLOGY_TABLE_NAME);
                    }
                }).setCurrentColumnToolTip(new UsedTypoDescrTooltipStringifier(selectionHandler, moSet)).
                        setCurrentColumnHeaderToolTip(ATRResource.getString("typo.used.column"))
                .addIconColumn("", new TypologyDescriptionIconConverter(descriptionHandler, moSet))
                .setCurrentColumnToolTip(new TypoDescrTooltipMoStringifier(moSet)).sortOnNextColumn()
                .addColorColumn(ATRResource.getString("typologies.label"), typologyDescriptionStringifier,
                                new TypoDescrRendererParameters(moSet))
                .setSelectionMultiple(true).setAsDraggable(new DragAction() {

                    @Override
                    public boolean rejectDrag(List<ManagedObject> mosToTransfer) {
                        // Any set of rows may be dragged.
                        return false;
                    }

                    @Override
                    public void onDragGesture(List<ManagedObject> mosToTransfer) {
                        // Each loadTypoValues call clears the right side first, so when several
                        // rows are dragged only the last one stays loaded.
                        for (ManagedObject typoDescMo : mosToTransfer) {
                            loadTypoValues(typoDescMo);
                        }
                    }

                }).setFilter(tableFilter);
        typoDescrTable = moTableBuilder.getTable();

        typoDescrTable.setName("typoDescriptionTable");
        // Indexes 0 and 1 are the two icon columns, in the order they were added above.
        TableUtils.resizeIconColumn(typoDescrTable, 0);
        TableUtils.resizeIconColumn(typoDescrTable, 1);

        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(typoDescrTable);
        // The copy action is reachable both from the popup menu and by keyboard shortcut on the
        // table.
        addCopyMoAction(popupMenu, typoDescrTable);
        typoDescrTable.setPopupMenu(popupMenu);

        JPanel typoDescrPanel = new JPanel(new BorderLayout());
        typoDescrPanel.add(createToolBar(searchTextBasedMoFilter), BorderLayout.NORTH);
        typoDescrPanel.add(new JScrollPane(typoDescrTable), BorderLayout.CENTER);

        return typoDescrPanel;
    }

    private JToolBar createToolBar(MoTableNameRowFilter searchTextBasedMoFilter) {
        SearchTextField searchTextField = new SearchTextField();
        // The contains text is updated before refresh so the table is filtered with the new text.
        searchTextField.setRefreshFunctor(() -> {
            searchTextBasedMoFilter.updateContainsFilter(searchTextField.getText());
            typoDescrTable.refresh();
        });

        searchTextField.setName("filterCategoriesTextField");
        searchTextField.setHintText(ATRResource.getString("name") + "...");
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // Each create method assigns its button field, so all six buttons exist once the toolbar
        // is built and before any listener can fire.
        toolBar.add(createTypologiesFilterButton());
        toolBar.add(createFreeTypoFilterButton());
        toolBar.add(createDynamicTypoFilterButton());
        toolBar.add(createSharedTypoFilterButton());
        toolBar.add(createExtTypologiesFilterButton());
        toolBar.addSeparator();
        toolBar.add(createFavoriteButton());
        toolBar.addSeparator();
        toolBar.add(searchTextField);
        return toolBar;
    }

    private void addCopyMoAction(JMoPopupMenu popupMenu, JMoTable typoDescrTable) {
        CopyMoAction copyMoAction = new CopyMoAction(TypologyDescriptionType.INSTANCE, selectionHandler,
                ClassificationMoUtils.getAccess(isRightReadOnly), panelClipboard);
        ActionUtils.registerKeyboardAction(copyMoAction, typoDescrTable);
        popupMenu.addAction(copyMoAction);
    }

    private JToggleButton createFavoriteButton() {
        favoriteFilterBtn = new JToggleButton(ClassificationIcons.ICON_FAVORITE_TYPO);
        favoriteFilterBtn.setToolTipText(ATRResource.getString("classification.onlyLoadedTypoDesc"));
        favoriteFilterBtn.setName("favoriteButton");
        // On selection, deselecting each category button fires its own listener, which clears that
        // flag in typosFilter and refreshes; their disableFavoriteBtn calls do nothing because
        // they receive false.
        return createFilterToggleButton(favoriteFilterBtn, isSelected -> {
            if (isSelected) {
                freeTypoFilterBtn.setSelected(false);
                dynamicTypoFilterBtn.setSelected(false);
                sharedTypoFilterBtn.setSelected(false);
                typologiesFilterBtn.setSelected(false);
                extTypologiesFilterBtn.setSelected(false);
            }
            typosFilter.setFavoritesTypology(isSelected);
            typoDescrTable.refresh();
        });
    }

    private JToggleButton createFreeTypoFilterButton() {
        freeTypoFilterBtn = new JToggleButton(ClassificationIcons.FREE_TYPOLOGY_ICON);
        freeTypoFilterBtn.setToolTipText(ATRResource.getString("classification.filter.freeTypo"));
        freeTypoFilterBtn.setName("filterFreeTypoBtn");
        // Selected before the listener is attached, so no event fires here, and the matching
        // filter flag already defaults to true.
        freeTypoFilterBtn.setSelected(true);
        return createFilterToggleButton(freeTypoFilterBtn, isSelected -> {
            // Selecting this button deselects the favorite button, whose listener then clears the
            // favorites flag and refreshes the table.
            disableFavoriteBtn(isSelected);
            typosFilter.setFreeTypology(isSelected);
            typoDescrTable.refresh();
        });
    }

    private JToggleButton createDynamicTypoFilterButton() {
        dynamicTypoFilterBtn = new JToggleButton(ClassificationIcons.FREE_INDICATOR_ICON);
        dynamicTypoFilterBtn.setToolTipText(ATRResource.getString("classification.filter.dynamicTypo"));
        dynamicTypoFilterBtn.setName("filterDynamicTypoBtn");
        dynamicTypoFilterBtn.setSelected(true);
        return createFilterToggleButton(dynamicTypoFilterBtn, isSelected -> {
            disableFavoriteBtn(isSelected);
            typosFilter.setDynamicTypology(isSelected);
            typoDescrTable.refresh();
        });
    }

    /**
     * Acts only on selection; deselecting a category button leaves the favorite button unchanged.
     */
    private void disableFavoriteBtn(boolean isSelected) {
        if (isSelected) {
            favoriteFilterBtn.setSelected(false);
        }
    }

    private JToggleButton createSharedTypoFilterButton() {
        sharedTypoFilterBtn = new JToggleButton(ClassificationIcons.SHARED_CATEGORY_ICON);
        sharedTypoFilterBtn.setToolTipText(ATRResource.getString("classification.filter.sharedCategory"));
        sharedTypoFilterBtn.setName("filterSharedTypoBtn");
        sharedTypoFilterBtn.setSelected(true);
        return createFilterToggleButton(sharedTypoFilterBtn, isSelected -> {
            disableFavoriteBtn(isSelected);
            typosFilter.setSharedTypology(isSelected);
            typoDescrTable.refresh();
        });
    }

    private JToggleButton createTypologiesFilterButton() {
        typologiesFilterBtn = new JToggleButton(ClassificationIcons.TYPOLOGY_ICON);
        typologiesFilterBtn.setToolTipText(ATRResource.getString("classification.filter.typos"));
        typologiesFilterBtn.setName("filterTyposBtn");
        typologiesFilterBtn.setSelected(true);
        return createFilterToggleButton(typologiesFilterBtn, isSelected -> {
            disableFavoriteBtn(isSelected);
            typosFilter.setTypology(isSelected);
            typoDescrTable.refresh();
        });
    }

    private JToggleButton createExtTypologiesFilterButton() {
        extTypologiesFilterBtn = new JToggleButton(ClassificationIcons.TYPOLOGY_EXTENDED_ICON);
        extTypologiesFilterBtn.setToolTipText(ATRResource.getString("classification.filter.ext.typos"));
        extTypologiesFilterBtn.setName("filterExtTyposBtn");
        extTypologiesFilterBtn.setSelected(true);
        return createFilterToggleButton(extTypologiesFilterBtn, isSelected -> {
            disableFavoriteBtn(isSelected);
            typosFilter.setExtTypology(isSelected);
            typoDescrTable.refresh();
        });
    }

    /**
     * The listener receives true for a SELECTED state change and false for DESELECTED.
     */
    private JToggleButton createFilterToggleButton(JToggleButton toggleBtn, FilterListenerFunctor listenerFunctor) {
        toggleBtn.addItemListener(e -> {
            listenerFunctor.run(ItemEvent.SELECTED == e.getStateChange());
        });
        return toggleBtn;
    }

    /**
     * Without a loaded description, an empty GridBagLayout panel fills the right side instead.
     */
    private JPanel createTypoValuesWithFilterPanel() {
        if (categoryDescription != null) {
            typoValuesPanel = new TypoValuesPanel(categoryDescription, descriptionHandler, moSet, panelClipboard, isRightReadOnly);
            return typoValuesPanel;
        } else {
            return new JPanel(new GridBagLayout());
        }
    }

    private void refreshTypoValuesPanel(ManagedObject selectedTypoDescMo) {
        // The description is built before the values panel because createTypoValuesWithFilterPanel
        // reads categoryDescription; the table is then refreshed for the loaded row's key.
        categoryDescription = CategoryDescription.initialise(selectedTypoDescMo, moSet, moAccess);
        rightTypoValuesPanel.add(createTypoValuesWithFilterPanel(), BorderLayout.CENTER);
        typoDescrTable.refresh(selectedTypoDescMo.getKey());
    }

    /**
     * Returns null when nothing is loaded.
     */
    private ObjectType getSelectedObjectType() {
        if (categoryDescription == null) {
            return null;
        }
        return categoryDescription.getObjectType();
    }

    /**
     * Callback receiving the new selected state of a filter toggle button.
     */
    private interface FilterListenerFunctor {
        void run(boolean isSelected);
    }

    /**
     * Decides which typology descriptions the table shows, based on the toggle flags set by the
     * toolbar buttons.
     */
    private class TyposDescrMoFilter implements MoFilter {

        private final ClassificationDefinition classificationDefinition;
        /**
         * The defaults match the buttons' initial states: the five category flags are on and
         * favorites is off.
         */
        boolean isExtTypology = true;
        boolean isTypology = true;
        boolean isFreeTypology = true;
        boolean isDynamicTypology = true;
        boolean isSharedTypology = true;
        boolean isFavoritesTypology = false;

        private TyposDescrMoFilter() {
            // The classification definition is built once, from moSet, when the filter is
            // constructed.
            classificationDefinition = ClassificationDefinition.create(moSet);
        }

        void setExtTypology(boolean isExtTypology) {
            this.isExtTypology = isExtTypology;
        }

        void setTypology(boolean isTypology) {
            this.isTypology = isTypology;
        }

        void setFreeTypology(boolean isFreeTypology) {
            this.isFreeTypology = isFreeTypology;
        }

        void setDynamicTypology(boolean isDynamicTypology) { this.isDynamicTypology = isDynamicTypology; }

        void setSharedTypology(boolean isSharedTypology) {
            this.isSharedTypology = isSharedTypology;
        }

        void setFavoritesTypology(boolean isFavoritesTypology) {
            this.isFavoritesTypology = isFavoritesTypology;
        }

        @Override
        public boolean accept(ManagedObject typoDescrMo) {
            if (typoDescrMo == null) {
                return false;
            }
            Integer typoDescId = typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
            boolean inSelectedClassification = UsedTypoDescrTooltipStringifier.isInSelectedClassification(typoDescId, selectionHandler, moSet);
            if (inSelectedClassification) {
                return true;
            }
            // show only favorites
            if (isFavoritesTypology) {
                return isFavoritesTypology(typoDescId, moSet);
            }
            // extended typologies
            if (isExtTypology && classificationDefinition.isExtendedCategory(typoDescId)) {
                return true;
            }
            // A null typogen type id fails both the free and the dynamic tests.
            Integer typogenTypeId = typoDescrMo.get(TypologyDescriptionType.TYPOGEN_TYPE_ID);
            if (isFreeTypology && isFreeTypology(typoDescId, typogenTypeId)) {
                return true;
            }

            if (isDynamicTypology && isDynamicTypology(typoDescId, typogenTypeId)) { return true; }

            if (isSharedTypology && classificationDefinition.isSharedCategory(typoDescId)) {
                return true;
            } else if (isTypology) {
                return isTypology(typoDescId);
            } else {
                return false;
            }
        }

        /**
         * A plain typology is registered in the static definition and is neither shared nor
         * extended.
         */
        private boolean isTypology(Integer typoDescrId) {
            return ClassificationStaticDefinition.isTypologyDescriptionRegistered(typoDescrId) && !classificationDefinition.isSharedCategory(typoDescrId) &&
                    !classificationDefinition.isExtendedCategory(typoDescrId);
        }

        /**
         * Unregistered descriptions with a typogen type count as free unless they are free
         * indicators, which the dynamic test takes instead.
         */
        private boolean isFreeTypology(Integer typoDescId, Integer typogenTypeId) {
            return (typogenTypeId != null) && !ClassificationStaticDefinition.isTypologyDescriptionRegistered(typoDescId) && !classificationDefinition.isFreeIndicator(typoDescId);
        }

        /**
         * The exact complement of isFreeTypology on the free-indicator test, so an unregistered
         * description with a typogen type matches exactly one of the two.
         */
        private boolean isDynamicTypology(Integer typoDescId, Integer typogenTypeId) {
            return (typogenTypeId != null) && !ClassificationStaticDefinition.isTypologyDescriptionRegistered(typoDescId) && classificationDefinition.isFreeIndicator(typoDescId);
        }

        private boolean isFavoritesTypology(Integer typoDescrId, MoSet moSet) {
            // A description is a favorite when moSet holds any favorite object whose description
            // id equals this one.
            return moSet.hasObjects(FavoriteTypologyDescriptionType.INSTANCE, FavoriteTypologyDescriptionType.TYPO_DESCR_ID, typoDescrId);
        }

    }
}
