/*
 * Shows every managed object of one object type as a checkbox row in a Swing combo box, below two
 * fixed command rows that check or uncheck everything. The model builds its rows from the MoSet,
 * sorted, and reads each row's checked state from a MoContainer. A click reaches the action
 * listener, which flips the row, writes the change to the container, sends the checked objects to
 * the MoSelectionHandler, then rebuilds the rows so they are read back from the container. Rows 0
 * and 1 are the command rows in every build, which is why the loops over objects start at index 2.
 * When closed, the combo shows a summary: empty, the single object's text, a count, or an "all"
 * label.
 */
package com.brabetor.gui.mo.combo;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoInternalComparator;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.IconProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionUpdater;
import com.brabetor.gui.mo.utils.JMoComboUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class JMoMultiSelectionComboBox extends JComboBox implements SelectionUpdater, AbstractMoComponent {
    private static final Color WHITE = Color.white;
    /**
     * Background for odd-indexed rows; even-indexed rows use WHITE.
     */
    private static final Color SABLE = new Color(246, 237, 194);

    private final ObjectType objectType;
    private final MoSet moSet;
    private final MoSelectionHandler moSelectionHandler;
    private final MoStringifier moStringifier;
    private final IconProvider iconProvider;
    /**
     * Holds the checked state. If null, rows are built unchecked and toggles are not written
     * anywhere, since getItems and updateMo both test for null.
     */
    private final JMoMultiSelectionComboBoxBuilder.MoContainer moContainer;
    private final ActionListener actionListener;

    public JMoMultiSelectionComboBox(final ObjectType objectType,
                                     final JMoMultiSelectionComboBoxBuilder.MoContainer moContainer,
                                     final MoSet moSet,
                                     final MoSelectionHandler moSelectionHandler,
                                     final MoStringifier moStringifier,
                                     final MoDescriptionHandler descriptionHandler,
                                     final MoComparableProvider comparableProvider,
                                     final IconProvider iconProvider,
                                     final ActionListener customActionListener) {
        // The model is built by a static factory because the super call must come before any field
        // is assigned.
        super(createModel(objectType, moContainer, moSet, descriptionHandler, comparableProvider, moSelectionHandler));
        this.objectType = objectType;
        this.moContainer = moContainer;
        this.moSet = moSet;
        this.moSelectionHandler = moSelectionHandler;
        this.moStringifier = moStringifier;
        this.iconProvider = iconProvider;

        setName(MoGuiUtils.getFieldFullName(objectType));

        // Tells the combo UI that this combo is not a table cell editor.
        putClientProperty("JComboBox.isTableCellEditor", Boolean.FALSE);
        setRenderer(new MultipleSelectionRenderer());
        // Not editable, so the closed combo draws its label through the renderer at index -1
        // rather than through a text editor.
        setEditable(false);
        // Example: clicking an unchecked object row sets selected to true, adds the object to the
        // container, passes every checked object to forceSelect, then rebuilds the rows. Clicking
        // a command row runs selectAll or clearSelection instead, which also notify the handler.
        this.actionListener = e -> {
            final JComboBox cb = (JComboBox) e.getSource();
            final CheckValue store = (CheckValue) cb.getSelectedItem();

            if (store != null) {
                if (Type.SELECT_ALL == store.type) {
                    selectAll();
                } else if (Type.UNSELECT_ALL == store.type) {
                    clearSelection();
                } else {
                    store.selected = !store.selected;
                    store.updateMo(this.moContainer);
                    updateSelectionHandler(this.moSelectionHandler, this.objectType);
                }
                // The rebuild creates new CheckValue objects whose checked state comes from the
                // container, so the flipped flag only lasts if updateMo stored it.
                refreshWithoutClearSelection();
            }

            // Runs on every action event, even when no row is selected.
            customActionListener.actionPerformed(e);
        };
        addActionListener(this.actionListener);
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    private static MultipleSelectionModel createModel(final ObjectType objectType,
                                                      final JMoMultiSelectionComboBoxBuilder.MoContainer moContainer,
                                                      final MoSet moSet, final MoDescriptionHandler descriptionHandler,
                                                      final MoComparableProvider comparableProvider,
                                                      final MoSelectionHandler moSelectionHandler) {
        return new MultipleSelectionModel(objectType, moContainer, moSet, descriptionHandler, comparableProvider, moSelectionHandler);
    }

    @Override
    protected void processFocusEvent(FocusEvent e){
        super.processFocusEvent(e);
    }

    /**
     * Both show and hide requests are dropped.
     */
    @Override
    public void setPopupVisible(final boolean isPopupVisible) {
        // popup visibility changes are ignored
    }

    /**
     * Example: with three checked rows, forceSelect receives those three objects in row order;
     * with none checked, the handler's selection for the type is cleared instead.
     */
    private void updateSelectionHandler(final MoSelectionHandler moSelectionHandler, final ObjectType ot) {
        final CheckValue[] selectedItems = getSelectedItems();
        if (selectedItems.length == 1) {
            // Goes straight to the model, which only stores the value and fires no event, so the
            // action listener does not run again.
            getModel().setSelectedItem(selectedItems[0]);
        }
        if (selectedItems.length != 0) {
            final MoList moList = new MoList();
            for (CheckValue selectedItem : selectedItems) {
                moList.add(selectedItem.mo);
            }
            moSelectionHandler.forceSelect(moList.toArray(new ManagedObject[moList.size()]));
        } else {
            // In case no value is selected, we send a clearSelection order.
            moSelectionHandler.clearSelection(ot);
        }
    }

    /**
     * Clears first, so afterwards only the given indices are checked. Indices 0 and 1 are command
     * rows and are skipped. An index at or past getSize() throws from the array access in
     * getElementAt.
     */
    @Override
    public void setSelectedIndices(final int[] indices) {
        clearSelection();
        for (final int indice : indices) {
            if (indice >= 2) {
                final CheckValue elementAt = (CheckValue) getModel().getElementAt(indice);
                elementAt.selected = true;
            }
        }
        updateSelectionHandler(moSelectionHandler, objectType);
    }

    /**
     * Unchecks every object row and removes each from the container. The handler is then told to
     * clear, because no rows remain checked.
     */
    @Override
    public void clearSelection() {
        for (int i = 0; i < getModel().getSize(); i++) {
            if (i >= 2) {
                final CheckValue elementAt = (CheckValue) getModel().getElementAt(i);
                elementAt.selected = false;
                elementAt.updateMo(moContainer);
            }
        }
        updateSelectionHandler(moSelectionHandler, objectType);
    }

    /**
     * Starts at 0, so the two command rows are marked too. updateMo returns early for them because
     * they hold no object, and getSelectedItems skips them.
     */
    public void selectAll() {
        for (int i = 0; i < getModel().getSize(); i++) {
            final CheckValue elementAt = (CheckValue) getModel().getElementAt(i);
            elementAt.selected = true;
            elementAt.updateMo(moContainer);
        }
        updateSelectionHandler(moSelectionHandler, objectType);
    }

    /**
     * Example: a content width of 150 gives max(158, 80) = 158, then 158 / 20 = 7, plus 1 = 8, and
     * 8 * 20 = 160, capped by maxSize. An exact multiple such as 152 gives 160 / 20 + 1 = 9, which
     * is 180. The height is fixed at 20.
     */
    public void resize(final int maxSize) {
        final int dimension = adjustSize();
        final int minWidth = 80;
        final int roundedWidth = ((Math.max(dimension + (2 * 4), minWidth)) / 20) + 1;
        final int width = Math.min(roundedWidth * 20, maxSize);
        final Dimension computedSize = new Dimension(width, 20);
        setMinimumSize(computedSize);
        setPreferredSize(computedSize);
    }

    public void refreshWithoutClearSelection() {
        ((MultipleSelectionModel) getModel()).refreshWithoutClearSelection();
    }

    public void refresh() {
        ((MultipleSelectionModel) getModel()).refresh();
    }

    /**
     * Subtracts the two command rows. With no objects, the size is 2 and 0 == 0, so the result is
     * true.
     */
    public boolean areAllItemsSelected() {
        return getSelectedItems().length == getModel().getSize() - 2;
    }

    /**
     * Objects come out in row order, which is the sorted order that getItems uses.
     */
    public MoList getSelectedMos() {
        final MoList selectedMos = new MoList();
        for (final CheckValue item : getSelectedItems()) {
            if (item.mo != null) {
                selectedMos.add(item.mo);
            }
        }
        return selectedMos;
    }

    /**
     * Selects the row holding this object as a click does: the action listener toggles its check
     * state, writes it to the container and notifies the selection handler. Does nothing if no row
     * holds this object.
     */
    public void setSelectedMo(final ManagedObject mo) {
        final MultipleSelectionModel model = (MultipleSelectionModel) getModel();
        for (final CheckValue item : model.items) {
            // Matches with equals, and only the first matching row is used.
            if (item.mo != null && Objects.equals(item.mo, mo)) {
                setSelectedItem(item);
                break;
            }
        }
    }

    /**
     * Returns the wider of two widths: the widest row text from the stringifier, and the width of
     * a text field holding the multiple-selection label plus a short sample.
     */
    private int adjustSize() {
        final MultipleSelectionModel model = (MultipleSelectionModel) getModel();
        final Dimension dimension = JMoComboUtils.computeMaxDimension(model, new Stringifier() {
            @Override
            public String toString(final Object object) {
                final CheckValue value = (CheckValue) object;
                return moStringifier.toString(value.mo, moSet);
            }

            public String getNonLocalizedPattern() {
                return null;
            }
        });
        final JTextField textField = new JTextField();
        textField.setText(GUIResource.getGuiString("combo.multipleSelection") + " MMM ");
        final Dimension tmp = textField.getPreferredSize();
        return DoubleUtils.getInt(Math.max(dimension.getWidth(), tmp.getWidth()));
    }

    /**
     * Checked object rows in model order, skipping rows 0 and 1.
     */
    private CheckValue[] getSelectedItems() {
        final List<CheckValue> selected = new ArrayList<>();
        final ComboBoxModel model = getModel();
        for (int i = 0; i < model.getSize(); i++) {
            if (i >= 2) {
                final CheckValue elementAt = (CheckValue) model.getElementAt(i);
                if (elementAt.selected) {
                    selected.add(elementAt);
                }
            }
        }
        return selected.toArray(new CheckValue[selected.size()]);
    }

    /**
     * One row of the list. mo is null only for the two command rows. selected can change and is
     * flipped by the listener and the bulk methods. Every refresh replaces all instances, so
     * references to rows do not survive a rebuild.
     */
    static final class CheckValue {
        private final ManagedObject mo;
        private final Type type;
        private boolean selected;

        private CheckValue(final ManagedObject mo, final boolean selected) {
            this.mo = mo;
            this.selected = selected;
            this.type = Type.MO;
        }

        private CheckValue(final Type type) {
            this.mo = null;
            this.selected = false;
            this.type = type;
        }

        /**
         * Copies selected into the container by adding or removing the object. Does nothing when
         * there is no container or when the row is a command row.
         */
        void updateMo(final JMoMultiSelectionComboBoxBuilder.MoContainer moContainer) {
            if (moContainer == null) {
                return;
            }
            if (mo == null) {
                return;
            }
            if (selected) {
                moContainer.add(mo);
            } else {
                moContainer.remove(mo);
            }
        }
    }

    private enum Type {
        SELECT_ALL, UNSELECT_ALL, MO
    }

    /**
     * The rows are kept apart from lastSelectedValue. After a rebuild, lastSelectedValue can still
     * point to a row from the earlier array.
     */
    public static class MultipleSelectionModel extends AbstractListModel implements ComboBoxModel {
        private final ObjectType objectType;
        private final JMoMultiSelectionComboBoxBuilder.MoContainer moContainer;
        private final MoSet moSet;
        private final MoDescriptionHandler descriptionHandler;
        private final MoComparableProvider comparableProvider;
        private final MoSelectionHandler moSelectionHandler;
        private CheckValue[] items;
        private CheckValue lastSelectedValue;

        private MultipleSelectionModel(final ObjectType type,
                                       final JMoMultiSelectionComboBoxBuilder.MoContainer moContainer, final MoSet moSet,
                                       final MoDescriptionHandler descriptionHandler,
                                       final MoComparableProvider comparableProvider,
                                       final MoSelectionHandler moSelectionHandler) {
            this.objectType = type;
            this.moContainer = moContainer;
            this.moSet = moSet;
            this.descriptionHandler = descriptionHandler;
            this.comparableProvider = comparableProvider;
            this.moSelectionHandler = moSelectionHandler;
            items = getItems(objectType, moContainer, moSet, comparableProvider, descriptionHandler);

            // Any reset of this type in the MoSet rebuilds the rows and also clears the handler's
            // selection for the type.
            moSet.addResetChangeListener(objectType, modifiedType -> refresh());
        }

        /**
         * Always returns 2 + n rows, where n is the number of objects of the type. A null
         * container leaves selected as null, and Boolean.TRUE.equals turns that into false.
         */
        private CheckValue[] getItems(final ObjectType objectType,
                                      final JMoMultiSelectionComboBoxBuilder.MoContainer moContainer, final ReadOnlyMoSet moSet, final MoComparableProvider comparableProvider,
                                      final MoDescriptionHandler descriptionHandler) {
            MoList all = moSet.getAll(objectType);
            final MoComparator comparator = new MoComparator(new MoInternalComparator(comparableProvider, descriptionHandler, moSet, true));
            all = all.sort(MoSorter.<ManagedObject>initWithComparator(comparator));
            final List<CheckValue> valueList = new ArrayList<>();
            valueList.add(new CheckValue(Type.SELECT_ALL));
            valueList.add(new CheckValue(Type.UNSELECT_ALL));
            for (final ManagedObject managedObject : all) {
                Boolean selected = null;
                if (moContainer != null) {
                    selected = moContainer.contains(managedObject);
                }
                valueList.add(new CheckValue(managedObject, Boolean.TRUE.equals(selected)));
            }
            return valueList.toArray(new CheckValue[valueList.size()]);
        }

        @Override
        public int getSize() {
            return items.length;
        }

        @Override
        public Object getElementAt(final int i) {
            // Returns null for index -1 instead of reading the array.
            if (i == -1) {
                return null;
            }
            return items[i];
        }

        @Override
        public Object getSelectedItem() {
            return lastSelectedValue;
        }

        @Override
        public void setSelectedItem(final Object anItem) {
            lastSelectedValue = (CheckValue) anItem;
        }

        private void refreshWithoutClearSelection() {
            items = getItems(objectType, moContainer, moSet, comparableProvider, descriptionHandler);
            // Notifies list listeners that the whole range changed, so the open list and the
            // closed label redraw from the new rows.
            fireContentsChanged(this, 0, getSize());
        }

        /**
         * Clears the handler's selection, but the rebuilt rows keep whatever checked state the
         * container holds.
         */
        private void refresh() {
            refreshWithoutClearSelection();
            moSelectionHandler.clearSelection(objectType);
        }
    }

    /**
     * An inner class, so it reads the combo's stringifier, icon provider, MoSet and checked rows
     * directly.
     */
    private class MultipleSelectionRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(final JList list, final Object o, final int index,
                                                     final boolean isSelected, final boolean cellHasFocus) {
            if (index == -1) {// this is for combo's label when popup isn't visible
                return getRendererForTextField(list, isSelected, cellHasFocus);
            }
            final CheckValue value = (CheckValue) o;
            if (value.type == Type.SELECT_ALL) {
                return getInternalRenderer(list, index, isSelected, cellHasFocus, GUIResource.getGuiString("combo.multipleSelection.select.all"));
            }
            if (value.type == Type.UNSELECT_ALL) {
                return getInternalRenderer(list, index, isSelected, cellHasFocus, GUIResource.getGuiString("combo.multipleSelection.unselect.all"));
            }
            // getInternalRenderer returns this renderer itself, so setIcon below changes
            // moCellRenderer.
            final String text = moStringifier.toString(value.mo, moSet);
            final JComponent moCellRenderer = getInternalRenderer(list, index, isSelected, cellHasFocus, text);
            final Icon icon = iconProvider.getIcon(value.mo);
            if (icon != null) {
                setIcon(icon);
            }

            // Each call builds a new checkbox and panel. The checkbox takes the row's checked flag
            // and the same alternating background as the row.
            final JCheckBox checkBox = new JCheckBox();
            checkBox.setSelected(value.selected);
            checkBox.setBackground(index % 2 == 0 ? WHITE : SABLE);

            final JPanel jPanel = new JPanel(new BorderLayout());
            jPanel.add(checkBox, BorderLayout.WEST);
            jPanel.add(moCellRenderer, BorderLayout.CENTER);
            return jPanel;
        }

        /**
         * Example with five objects: five checked shows the "all" label, three shows the label
         * followed by "(3)", none shows empty text, and one shows that object's text. With no
         * objects, a count of 0 equals a size of 2 minus 2, so the "all" label wins.
         */
        private Component getRendererForTextField(final JList list, final boolean isSelected, final boolean cellHasFocus) {
            final CheckValue[] selectedItems = getSelectedItems();
            final int countSelected = selectedItems.length;
            if (countSelected == getModel().getSize() - 2) {
                return getInternalRenderer(list, -1, isSelected, cellHasFocus, GUIResource.getGuiString("combo.multipleSelection.all"));
            } else if (countSelected > 1) {
                return getInternalRenderer(list, -1, isSelected, cellHasFocus, GUIResource.getGuiString("combo.multipleSelection") + "(" + countSelected + ")");
            } else if (countSelected == 0) {
                return getInternalRenderer(list, -1, isSelected, cellHasFocus, "");
            } else {
                return getInternalRenderer(list, -1, isSelected, cellHasFocus, moStringifier.toString(selectedItems[0].mo, moSet));
            }
        }

        /**
         * In Java, -1 % 2 is -1, not 0, so the closed label at index -1 gets SABLE, while rows 0,
         * 2 and 4 get WHITE. Selection colors then override the background. The focus border falls
         * back to the plain focus border key when the selected-focus key is absent.
         */
        private JComponent getInternalRenderer(final JList list, final int index, final boolean isSelected, final boolean cellHasFocus, final String text) {
            final JComponent moCellRenderer = (JComponent) super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            moCellRenderer.setBackground(index % 2 == 0 ? WHITE : SABLE);
            if (isSelected) {
                moCellRenderer.setForeground(list.getSelectionForeground());
                moCellRenderer.setBackground(list.getSelectionBackground());
                if (cellHasFocus) {
                    final Border selectedBorder = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
                    final Border border = UIManager.getBorder("List.focusCellHighlightBorder");
                    setBorder(selectedBorder != null ? selectedBorder : border);
                }
            }
            return moCellRenderer;
        }
    }
}
