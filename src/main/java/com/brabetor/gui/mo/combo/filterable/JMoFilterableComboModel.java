/*
 * Keeps allItems, a snapshot of one object type from a MoSet that is sorted or unsorted and may
 * carry a null placeholder, and filteredItems, the rows the combo shows. filterItems and
 * refreshNextItemsAfterSelectedOne rebuild filteredItems through a fixed-size window over
 * allItems. Each rebuild applies the constant itemsFilter, sorts by the comparator of the current
 * stringifier key, appends a NEXT row when the window asks for it, and fires contentsChanged with
 * a JMoFilterableComboEventSource as the event source so listeners can tell why. Listeners on the
 * MoSet for creation, update, deletion and reset re-snapshot allItems and restore the selection.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoComparator;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.gui.mo.combo.filterable.filtereditems.FixedSizeFilteredItems;
import com.brabetor.gui.mo.combo.filterable.filtereditems.FixedSizedFilteredItemsFactory;
import com.brabetor.gui.mo.model.SelectionChange;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * <p>
 * Combo box model of a {@link JMoFilterableCombo}: it keeps the items of an object type of a {@link MoSet}
 * and exposes a filtered, size-limited window of them.
 * </p>
 */
@SuppressWarnings("serial")
public class JMoFilterableComboModel extends AbstractListModel<ManagedObject> implements ComboBoxModel<ManagedObject> {

    /**
     * Initial window size, increment added by changeFilterSize, and the count shown in the "see
     * next" label.
     */
    private static final int STEP = 100;

    /**
     * Passed as the first argument to FixedSizedFilteredItemsFactory.create on every rebuild.
     */
    private static final int THRESHOLD = 500;

    private final ObjectType objectType;

    private final MoSet moSet;

    /**
     * Fixed at construction and ANDed with the caller's filter on every rebuild, so no filter can
     * show an item it rejects.
     */
    private final MoFilter itemsFilter;

    private final RenderOptimization renderOptimization;

    private final boolean allowNull;

    private String defaultStringifierKey;

    /**
     * Starts as itemsFilter, is replaced by each clearSelectionWithFilter call and by updateModel,
     * and is reused by refreshAllItems(String) and changeFilterSize.
     */
    private MoFilter lastFilter;

    private final Map<String, MoComparator> moComparatorByKey;

    /**
     * A MoList in moSet order when sorting is off, or a TreeSet ordered by the current comparator
     * when it is on.
     */
    private Collection<ManagedObject> allItems;

    /**
     * Created on the first rebuild. getSize and getElementAt read it directly, which is why the
     * constructor calls refreshItems.
     */
    private MoList filteredItems;

    /**
     * May point to an item that is not in filteredItems; getSelectedItem hides it in that case.
     */
    private ManagedObject selectedItem;

    private final SelectionChange selectionChange;

    /**
     * Render modes can be injected manually in case frameworks to stablish a sort order and a custom size of elements in the combobox
     */
    public static enum RenderOptimization {

        /**
         * Sort the elements in the combobox using the comparator established taking into account the current stringifier and use automatic size
         */
        DO_SORT_AND_RESIZE(true, -1),
        /**
         * Turn off any kind of sorting and allow a dynamic size for the combobox
         */
        DONT_SORT_BUT_DO_RESIZE(false, -1),
        /**
         * Turn off any kind of sorting and apply a custom fixed size to the combobox
         */
        DONT_SORT_AND_APPLY_MAX_SIZE(false, 340);

        boolean sort = false;

        int customSize = -1;

        RenderOptimization(final boolean sort, final int customSize) {
            this.sort = sort;
            this.customSize = customSize;
        }

        /**
         * @return true if elements in the list should be sorted and false otherwise
         */
        public boolean isSortable() {
            return sort;
        }

        /**
         * @return true if the size of the combobox should be automatically calculated depending on elements and false if it should be fixed
         */
        public boolean isAutoResizeMode() {
            return customSize < 0;
        }

        /**
         * @return the fixed size of the combobox
         */
        public int getCustomSize() {
            return customSize;
        }

    }

    /**
     * Grows by STEP on each changeFilterSize, giving 100, 200, 300 and so on, until
     * resetFilterSize sets it back to STEP.
     */
    private int filterSize = STEP;

    JMoFilterableComboModel(final ObjectType objectType, final MoSet moSet,
                            final MoFilter itemsFilter,
                            final String defaultStringifierKey,
                            final Map<String, MoComparator> moComparatorByKey,
                            final RenderOptimization renderOptimization,
                            final boolean allowNull,
                            final SelectionChange selectionChange) {
        this.objectType = objectType;
        this.moSet = moSet;
        this.itemsFilter = itemsFilter;
        this.lastFilter = itemsFilter;
        this.defaultStringifierKey = defaultStringifierKey;
        this.moComparatorByKey = moComparatorByKey;
        this.renderOptimization = renderOptimization;
        this.allowNull = allowNull;
        // allItems must be built before refreshItems, because filterItems windows over it.
        this.allItems = sortAllItems();

        this.selectionChange = selectionChange;
        refreshItems(MoFilter.ALL);
        registerChangeListenersOnMoSet();
    }

    public RenderOptimization getRenderOptimization() {
        return renderOptimization;
    }

    /**
     * The unsorted branch puts the null placeholder at index 0. In the sorted branch the TreeSet
     * decides its position, and, like any TreeSet, it keeps only one of the objects the comparator
     * rates as equal.
     */
    private Collection<ManagedObject> sortAllItems() {
        if (!renderOptimization.isSortable()) {
            final MoList moList = moSet.getAll(objectType);
            if (allowNull) {
                moList.add(0, new FilterableComboNullManagedObject(objectType));
            }
            return moList;
        } else {
            final Set<ManagedObject> treeSet = new TreeSet<>(moComparatorByKey.get(defaultStringifierKey));
            moSet.apply(objectType, treeSet::add);
            if (allowNull) {
                treeSet.add(new FilterableComboNullManagedObject(objectType));
            }
            return treeSet;
        }
    }

    @Override
    public ManagedObject getSelectedItem() {
        if (selectedItem == null) {
            return null;
        }

        if (filteredItems.contains(selectedItem)) {
            return selectedItem;
        }
        return null;
    }

    /**
     * Swing's setter. A null value goes through the sourced overload with SELECTED_FROM_MODEL. Any
     * other value is stored directly and the window is rebuilt around it, skipping the sourced
     * overload's checks. Either way selectionChange then reports the result.
     */
    @Override
    public void setSelectedItem(final Object selectedMo) {
        if (selectedMo == null) {
            setSelectedItem(null, JMoFilterableComboEventSource.SELECTED_FROM_MODEL);
        } else {
            selectedItem = (ManagedObject) selectedMo;
            refreshNextItemsAfterSelectedOne();
        }
        selectionChange();
    }

    @Override
    public int getSize() {
        return filteredItems.size();
    }

    @Override
    public ManagedObject getElementAt(final int index) {
        return filteredItems.get(index);
    }

    /**
     * Switching the stringifier key re-snapshots allItems with the new comparator and reapplies
     * lastFilter with a REFRESH source.
     */
    public void refreshAllItems(final String stringifierKey) {
        this.defaultStringifierKey = stringifierKey;
        refreshAllItems(lastFilter, JMoFilterableComboEventSource.REFRESH);
    }

    MoSet getMoSet() {
        return moSet;
    }

    boolean contains(final ManagedObject selectedMo) {
        return allItems.contains(selectedMo);
    }

    void selectFirstItem() {
        setSelectedItem(getElementAt(0), JMoFilterableComboEventSource.SELECTED_FROM_MODEL);
    }

    /**
     * A null value clears the selection and notifies. An unchanged value does nothing. A value
     * that is already visible and comes from the model or the handler is selected in place.
     * Anything else narrows filteredItems to that single object and is selected only if it
     * survives the itemsFilter.
     */
    void setSelectedItem(final ManagedObject selectedMo, final JMoFilterableComboEventSource source) {
        if (selectedMo == null) {
            selectedItem = null;
            fireContentsChanged(source, -1, -1);
        } else if (isSameThanCurrentSelected(selectedMo)) {
            return;
        } else {
            int i = filteredItems.indexOf(selectedMo);
            if (source == JMoFilterableComboEventSource.SELECTED_FROM_MODEL
                    || source == JMoFilterableComboEventSource.SELECTED_FROM_SELECTION_HANDLER) {
                if (i >= 0) {
                    selectedItem = selectedMo;
                    // Fired as SELECTED_FROM_MODEL even when the caller passed
                    // SELECTED_FROM_SELECTION_HANDLER.
                    fireContentsChanged(JMoFilterableComboEventSource.SELECTED_FROM_MODEL, -1, -1);
                    return;
                }
            }

            // Also records this equality filter as lastFilter and clears the selection first,
            // which is why selectedItem is set again below.
            refreshFilteredItems((mo) -> {
                return MoUtils.equals(mo, selectedMo);
            });
            i = filteredItems.indexOf(selectedMo);
            if (i < 0) {
                selectedItem = null;
            } else {
                selectedItem = selectedMo;
                fireContentsChanged(source, -1, -1);
            }
        }
    }

    void clearSelection() {
        clearSelection(JMoFilterableComboEventSource.SELECTED_FROM_MODEL);
    }

    void clearSelection(final JMoFilterableComboEventSource source) {
        clearSelectionWithFilter(MoFilter.ALL, source);
    }

    void refreshItems(final MoFilter filter) {
        filterItems(filter, JMoFilterableComboEventSource.REFRESH);
    }

    /**
     * Enlarges the window, then rebuilds it around the selection, or with lastFilter when nothing
     * is selected.
     */
    void changeFilterSize() {
        increaseFilterSize();
        if (selectedItem != null) {
            refreshNextItemsAfterSelectedOne();
        } else {
            filterItems(lastFilter, JMoFilterableComboEventSource.SELECTED_FROM_SELECTION_HANDLER);
        }
    }

    void refreshFilteredItems(final MoFilter filter) {
        clearSelectionWithFilter(filter, JMoFilterableComboEventSource.REFRESH_FILTER);
    }

    Collection<ManagedObject> getAllItems() {
        return allItems;
    }

    /**
     * Builds a new list on each call, holding the snapshot items the items filter accepts, in
     * snapshot order.
     */
    MoList getAllItemsWithUserFilter() {
        final MoList allItemsWithUserFilter = new MoList();
        for (final ManagedObject item : allItems) {
            if (itemsFilter.accept(item)) {
                allItemsWithUserFilter.add(item);
            }
        }
        return allItemsWithUserFilter;
    }

    /**
     * The null placeholder is reported to selectionChange as null, so listeners never see it.
     */
    protected void selectionChange() {
        if (selectionChange != null) {
            if (selectedItem instanceof FilterableComboNullManagedObject) {
                selectionChange.selected(null);
            } else {
                selectionChange.selected(selectedItem);
            }
        }
    }

    private void registerChangeListenersOnMoSet() {
        // A created object causes a re-snapshot, a narrowing to that object, and its selection
        // through the Swing setter.
        moSet.addCreationChangeListener(objectType, (createdMo) -> {
            refreshAllItems(itemsFilter, JMoFilterableComboEventSource.CREATE);
            refreshItems(new EqualMoFilter(createdMo));
            setSelectedItem(createdMo);
        });
        // After any update the snapshot is rebuilt. If the updated object is the selected one, the
        // list is narrowed to it and contents are re-fired so the text box shows its new form.
        moSet.addUpdateChangeListener(objectType, (updatedMo, field, value) -> {
            refreshAllItems(itemsFilter, JMoFilterableComboEventSource.UPDATE);
            refreshItems(MoFilter.ALL);
            if (MoUtils.equals(updatedMo, selectedItem)) {
                refreshItems(new EqualMoFilter(updatedMo));
                fireContentsChanged(JMoFilterableComboEventSource.SELECTED_FROM_MODEL, -1, -1);
            }
        });
        // Deleting the selected object clears the selection; deleting any other object keeps the
        // list narrowed to the current selection.
        moSet.addPostDeletionChangeListener(objectType, (moKey) -> {
            refreshAllItems(itemsFilter, JMoFilterableComboEventSource.DELETE);
            if (selectedItem != null && moKey.equals(selectedItem.getKey())) {
                clearSelection();
            } else if (selectedItem != null) {
                refreshItems(new EqualMoFilter(selectedItem));
            }
        });
        moSet.addResetChangeListener(objectType, (modifiedType) -> {
            updateModel();
        });
    }
    
    /**
     * Used on a MoSet reset: forgets lastFilter, clears the selection, and re-snapshots with no
     * caller filter.
     */
    public void updateModel() {
        this.lastFilter = MoFilter.ALL;
        clearSelection(JMoFilterableComboEventSource.RESET);
        refreshAllItems(MoFilter.ALL, JMoFilterableComboEventSource.RESET);
    }
    
    private void refreshAllItems(final MoFilter itemsFilter, final JMoFilterableComboEventSource eventSource) {
        allItems = sortAllItems();
        filterItems(itemsFilter, eventSource);
    }

    /**
     * lastFilter is recorded before clearing, so later refreshes reuse this filter.
     */
    private void clearSelectionWithFilter(final MoFilter filter, final JMoFilterableComboEventSource source) {
        lastFilter = filter;
        clearSeletionOnly(source);
        filterItems(filter, source);
    }

    private void clearSeletionOnly(final JMoFilterableComboEventSource source) {
        setSelectedItem(null, source);
    }

    /**
     * The window's values are sorted before NEXT is appended, so NEXT always stays last. The
     * selection is dropped when no rows remain or when the combined filter rejects it. With an
     * empty list the fired range is 0 to -1.
     */
    private void filterItems(MoFilter providedFilter, final JMoFilterableComboEventSource eventSource) {

        final MoFilter filter = new AndFilter(new MoFilter[]{itemsFilter, providedFilter});

        if (filteredItems == null) {
            filteredItems = new NullNotAllowedArrayList();
        }

        filteredItems.clear();

        // The null anchor means the window starts from the beginning of allItems rather than
        // around a selected item.
        final FixedSizeFilteredItems selectionWindow = FixedSizedFilteredItemsFactory.create(THRESHOLD, filterSize,
                allItems,
                null);
        selectionWindow.addAllMathingFilter(filter);

        filteredItems.addAll(selectionWindow.getValues());
        filteredItems.sort(moComparatorByKey.get(defaultStringifierKey));

        /* añade la entrada que permite ver los elementos siguientes */
        if (selectionWindow.needToAddNextItem()) {
            filteredItems.add(NextPreviousObjectType.NEXT);
        }

        if (filteredItems.isEmpty() || selectedItem != null && !filter.accept(selectedItem)) {
            /* se limpia la selección cuando no queda ningún elemento o el seleccionado no cumple el filtro */
            selectedItem = null;
        }

        /* fireContentsChanged avise que se refresque el popup */
        fireContentsChanged(eventSource, 0, filteredItems.size() - 1);
    }

    /**
     * Refreshes the visible items around the selected one, applying only the items filter.
     */
    public void refreshNextItemsAfterSelectedOne() {

        // Without a selection this behaves like refreshItems(MoFilter.ALL).
        if (selectedItem == null) {
            refreshItems(MoFilter.ALL);
            return;
        }

        if (filteredItems == null) {
            filteredItems = new NullNotAllowedArrayList();
        }

        filteredItems.clear();

        final FixedSizeFilteredItems fixedSizeFilteredItems = FixedSizedFilteredItemsFactory.create(THRESHOLD,
                filterSize, allItems,
                selectedItem);
        // Only itemsFilter applies here, so text typed earlier does not restrict the list.
        fixedSizeFilteredItems.addAllMathingFilter(itemsFilter);

        filteredItems.addAll(fixedSizeFilteredItems.getValues());
        filteredItems.sort(moComparatorByKey.get(defaultStringifierKey));

        /* añade la entrada que permite ver los elementos siguientes */
        if (fixedSizeFilteredItems.needToAddNextItem()) {
            filteredItems.add(NextPreviousObjectType.NEXT);
        }

        if (filteredItems.isEmpty()) {
            /* se limpia la selección cuando no queda ningún elemento */
            selectedItem = null;
        }

        /* fireContentsChanged avisa al JPopup que hay que refrescarse */
        fireContentsChanged(JMoFilterableComboEventSource.REFRESH, 0, filteredItems.size() - 1);
    }

    /**
     * Two nulls count as the same; otherwise equality is decided by MoUtils.equals.
     */
    private boolean isSameThanCurrentSelected(final ManagedObject selectedMo) {
        if (selectedMo == null && selectedItem == null) {
            return true;
        } else {
            if (selectedItem == null || selectedMo == null) {
                return false;
            } else {
                return MoUtils.equals(selectedMo, selectedItem);
            }
        }
    }

    private void increaseFilterSize() {
        filterSize += STEP;
    }

    public void resetFilterSize() {
        filterSize = STEP;
    }

    /**
     * Label for the NEXT row, built from the "combo.see.next" message with STEP as its argument.
     */
    public String getNextItems() {
        return ATRResource.getMessage("combo.see.next", STEP) + "...";
    }

    private static class EqualMoFilter implements MoFilter {

        private final ManagedObject createdMo;

        private EqualMoFilter(final ManagedObject createdMo) {
            this.createdMo = createdMo;
        }

        @Override
        public boolean accept(final ManagedObject mo) {
            return MoUtils.equals(createdMo, mo);
        }

    }

    /**
     * Its add rejects null by returning false without adding.
     */
    static class NullNotAllowedArrayList extends MoList {

        @Override
        public boolean add(final ManagedObject e) {
            if (e == null) {
                return false;
            }
            return super.add(e);
        }

    }

}
