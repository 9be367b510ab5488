package com.brabetor.gui.mo.treecombo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.SwingConstants;

/**
 * Combo listing objects under their category: the field shows the chosen object, the arrow opens
 * the list where each category (not choosable) is followed by its objects. Choosing an object
 * selects it in the selection handler and tells the selection change; a listed object selected
 * elsewhere in the handler (a panel forcing its first choice) is shown and told to the selection
 * change as well.
 */
public class JMoCategoryComboBox extends JPanel implements MoSingleSelectionListener {

    private static final int ITEM_INDENT = 16;
    private static final int VISIBLE_ROWS = 15;

    private final Field field;
    private final ObjectType categoryType;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoFilter filter;
    private final Comparator<ManagedObject> itemComparator;
    private final Comparator<ManagedObject> categoryComparator;
    private final MoStringifier itemStringifier;
    private final MoStringifier categoryStringifier;
    private final JMoCategoryComboBoxBuilder.IconRenderer iconRenderer;
    private final SelectionChange selectionChange;
    private final boolean nullAllowed;

    private final JTextField textField = new JTextField();
    private final JButton arrowButton = new BasicArrowButton(SwingConstants.SOUTH);
    private final DefaultListModel<ManagedObject> listModel = new DefaultListModel<>();
    private final JList<ManagedObject> list = new JList<>(listModel);
    private final JPopupMenu popup = new JPopupMenu();
    /**
     * Set while the list is changed by the code, so that the change is not taken for a choice.
     */
    private boolean updating;
    /**
     * Set while a choice of the list goes to the selection handler, which tells it back to this combo.
     */
    private boolean choosing;
    private ManagedObject selectedMo;

    JMoCategoryComboBox(final Field field, final ObjectType categoryType, final MoSet moSet,
                        final MoSelectionHandler selectionHandler, final MoFilter filter,
                        final Comparator<ManagedObject> itemComparator,
                        final Comparator<ManagedObject> categoryComparator, final MoStringifier itemStringifier,
                        final MoStringifier categoryStringifier,
                        final JMoCategoryComboBoxBuilder.IconRenderer iconRenderer,
                        final SelectionChange selectionChange, final boolean nullAllowed) {
        super(new BorderLayout());
        this.field = field;
        this.categoryType = categoryType;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.filter = filter;
        this.itemComparator = itemComparator;
        this.categoryComparator = categoryComparator;
        this.itemStringifier = itemStringifier;
        this.categoryStringifier = categoryStringifier;
        this.iconRenderer = iconRenderer;
        this.selectionChange = selectionChange;
        this.nullAllowed = nullAllowed;

        textField.setEditable(false);
        add(textField, BorderLayout.CENTER);
        add(arrowButton, BorderLayout.EAST);
        setBorder(BorderFactory.createEmptyBorder());

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new Renderer());
        list.setVisibleRowCount(VISIBLE_ROWS);
        list.addListSelectionListener(e -> {
            if (!updating && !e.getValueIsAdjusting()) {
                choose(list.getSelectedValue(), list.getSelectedIndex());
            }
        });
        popup.setLayout(new BorderLayout());
        popup.add(new JScrollPane(list), BorderLayout.CENTER);

        arrowButton.addActionListener(e -> setPopupVisible(!popup.isVisible()));
        textField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                if (isEnabled()) {
                    setPopupVisible(!popup.isVisible());
                }
            }
        });

        if (selectionHandler != null) {
            selectionHandler.addListener(field.getObjectType(), this);
        }
        refresh();
    }

    /**
     * The list of the categories and objects, whose selected value is the chosen object.
     */
    public JList getList() {
        return list;
    }

    /**
     * Shows the object selected elsewhere as chosen and tells the selection change of it. An object
     * that is not listed, or none, empties the field and is not told.
     */
    @Override
    public void moSelected(final ManagedObject mo) {
        showChosen(mo);
        if (selectedMo != null && !choosing) {
            selectionChange.selected(selectedMo);
        }
    }

    /**
     * Shows the object as chosen, without telling anyone.
     */
    private void showChosen(final ManagedObject mo) {
        selectedMo = mo != null && listModel.contains(mo) && !isCategory(mo) ? mo : null;
        updating = true;
        try {
            if (selectedMo == null) {
                list.clearSelection();
            } else {
                list.setSelectedValue(selectedMo, true);
            }
        } finally {
            updating = false;
        }
        showSelected();
    }

    /**
     * Empties the field and the selection of the list.
     */
    public void clearSelection() {
        showChosen(null);
    }

    /**
     * Reads the objects and their categories again from the set; the chosen object stays chosen when
     * it is still listed.
     */
    public void refresh() {
        final ManagedObject previous = selectedMo;
        updating = true;
        try {
            listModel.clear();
            if (nullAllowed) {
                listModel.addElement(null);
            }
            for (Map.Entry<ManagedObject, List<ManagedObject>> entry : getItemsByCategory().entrySet()) {
                listModel.addElement(entry.getKey());
                entry.getValue().forEach(listModel::addElement);
            }
        } finally {
            updating = false;
        }
        showChosen(previous);
    }

    private Map<ManagedObject, List<ManagedObject>> getItemsByCategory() {
        final Map<ManagedObject, List<ManagedObject>> itemsByCategory = new LinkedHashMap<>();
        final List<ManagedObject> categories = new ArrayList<>(moSet.getAll(categoryType));
        categories.sort(categoryComparator != null ? categoryComparator
                : Comparator.comparing(mo -> categoryStringifier.toString(mo, moSet)));
        for (ManagedObject category : categories) {
            itemsByCategory.put(category, new ArrayList<>());
        }
        for (ManagedObject item : moSet.getAll(field.getObjectType(), filter)) {
            final Object categoryId = item.get(field);
            for (ManagedObject category : categories) {
                if (Objects.equals(categoryId, category.get(categoryType.getIdField()))) {
                    itemsByCategory.get(category).add(item);
                    break;
                }
            }
        }
        final Comparator<ManagedObject> itemOrder = itemComparator != null ? itemComparator
                : Comparator.comparing(mo -> itemStringifier.toString(mo, moSet));
        // Categories without objects are not shown.
        itemsByCategory.values().removeIf(List::isEmpty);
        itemsByCategory.values().forEach(items -> items.sort(itemOrder));
        return itemsByCategory;
    }

    private boolean isCategory(final ManagedObject mo) {
        return mo != null && categoryType.equals(mo.getObjectType()) && !categoryType.equals(field.getObjectType());
    }

    /**
     * A row picked in the list: an object (or the empty choice) is chosen; a category is not, and
     * the previous choice is shown again.
     */
    private void choose(final ManagedObject mo, final int index) {
        if (index < 0) {
            return;
        }
        if (isCategory(mo)) {
            showChosen(selectedMo);
            return;
        }
        selectedMo = mo;
        showSelected();
        popup.setVisible(false);
        if (selectionHandler != null) {
            choosing = true;
            try {
                if (mo == null) {
                    selectionHandler.clearSelection(field.getObjectType());
                } else {
                    selectionHandler.select(mo);
                }
            } finally {
                choosing = false;
            }
        }
        selectionChange.selected(mo);
    }

    private void showSelected() {
        textField.setText(selectedMo == null ? "" : itemStringifier.toString(selectedMo, moSet));
        textField.setToolTipText(textField.getText().isEmpty() ? null : textField.getText());
    }

    public void setPopupVisible(final boolean visible) {
        if (visible && isEnabled() && isShowing()) {
            popup.setPreferredSize(new Dimension(Math.max(getWidth(), popup.getPreferredSize().width),
                    popup.getPreferredSize().height));
            popup.show(this, 0, getHeight());
        } else {
            popup.setVisible(false);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
        arrowButton.setEnabled(enabled);
        if (!enabled) {
            popup.setVisible(false);
        }
    }

    /**
     * Sizes the combo to its widest text, with the arrow.
     */
    public void resize() {
        final FontMetrics metrics = textField.getFontMetrics(textField.getFont());
        int maxWidth = 80;
        for (int i = 0; i < listModel.size(); i++) {
            final ManagedObject mo = listModel.get(i);
            if (mo != null) {
                final String text = isCategory(mo) ? categoryStringifier.toString(mo, moSet)
                        : itemStringifier.toString(mo, moSet);
                maxWidth = Math.max(maxWidth, metrics.stringWidth(text) + (isCategory(mo) ? 0 : ITEM_INDENT));
            }
        }
        final Dimension size = new Dimension(maxWidth + 30, 20);
        setMinimumSize(size);
        setPreferredSize(new Dimension(size));
    }

    /**
     * Gives the text field that size, the arrow coming beside it.
     */
    public void resizeText(final Dimension dimension) {
        JComponentUtils.resizeComponent(textField, dimension);
        revalidate();
    }

    /**
     * Categories in bold, objects indented under them, each with its icon.
     */
    private class Renderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(final JList<?> jList, final Object value, final int index,
                                                      final boolean isSelected, final boolean cellHasFocus) {
            final ManagedObject mo = (ManagedObject) value;
            final boolean category = isCategory(mo);
            String text = " ";
            if (mo != null) {
                text = category ? categoryStringifier.toString(mo, moSet) : itemStringifier.toString(mo, moSet);
            }
            final JLabel label = (JLabel) super.getListCellRendererComponent(jList, text, index,
                    isSelected && !category, cellHasFocus && !category);
            label.setIcon(mo == null ? null : iconRenderer.getIcon(mo, isSelected));
            label.setFont(category ? label.getFont().deriveFont(Font.BOLD) : label.getFont().deriveFont(Font.PLAIN));
            label.setBorder(BorderFactory.createEmptyBorder(0, category || mo == null ? 2 : ITEM_INDENT, 0, 2));
            return label;
        }
    }
}
