package com.brabetor.gui.mo.treecombo;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;

import java.util.Comparator;

import javax.swing.ImageIcon;

/**
 * Builds a {@link JMoCategoryComboBox}: a combo whose objects (those of the type of the link field)
 * are listed under their category (the object the link field leads to).
 */
public class JMoCategoryComboBoxBuilder {

    /**
     * Icon of a category or of an object of the list.
     */
    public interface IconRenderer {
        /**
         * No icon.
         */
        IconRenderer NULL = (mo, isSelected) -> null;

        ImageIcon getIcon(ManagedObject mo, boolean isSelected);
    }

    private final Field field;
    private final ObjectType categoryType;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean isRightReadOnly;
    private final boolean nullAllowed;
    private MoFilter filter = MoFilter.ALL;
    private Comparator<ManagedObject> itemComparator;
    private Comparator<ManagedObject> categoryComparator;
    private MoStringifier itemStringifier;
    private IconRenderer iconRenderer = IconRenderer.NULL;
    private SelectionChange selectionChange = SelectionChange.NULL;

    private JMoCategoryComboBoxBuilder(final Field field, final ObjectType categoryType, final MoSet moSet,
                                       final MoSelectionHandler selectionHandler,
                                       final MoDescriptionHandler descriptionHandler, final boolean isRightReadOnly,
                                       final boolean nullAllowed) {
        this.field = field;
        this.categoryType = categoryType;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.isRightReadOnly = isRightReadOnly;
        this.nullAllowed = nullAllowed;
    }

    /**
     * @param field       link from the listed objects to their category
     * @param nullAllowed whether an empty choice is offered first
     */
    public static JMoCategoryComboBoxBuilder init(final LinkField field, final MoSet moSet,
                                                  final MoSelectionHandler selectionHandler,
                                                  final MoDescriptionHandler descriptionHandler,
                                                  final boolean isRightReadOnly, final boolean nullAllowed) {
        return new JMoCategoryComboBoxBuilder(field, field.getTargetType(), moSet, selectionHandler, descriptionHandler,
                isRightReadOnly, nullAllowed);
    }

    /**
     * The set, the handlers and the read-only right come from the context.
     */
    public static JMoCategoryComboBoxBuilder init(final LinkField field, final boolean nullAllowed,
                                                  final MoPanelContext moPanelContext) {
        return init(field, field.getTargetType(), nullAllowed, moPanelContext);
    }

    /**
     * The categories are the objects of categoryType whose id the link field holds.
     */
    public static JMoCategoryComboBoxBuilder init(final Field field, final ObjectType categoryType,
                                                  final boolean nullAllowed, final MoPanelContext moPanelContext) {
        return new JMoCategoryComboBoxBuilder(field, categoryType, moPanelContext.getMoSet(),
                moPanelContext.getSelectionHandler(), moPanelContext.getDescriptionHandler(),
                moPanelContext.isReadOnly(), nullAllowed);
    }

    /**
     * Only the objects the filter accepts are listed.
     */
    public JMoCategoryComboBoxBuilder withFilter(final MoFilter filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Order of the objects within a category (else their text).
     */
    public JMoCategoryComboBoxBuilder withItemComparator(final Comparator<ManagedObject> itemComparator) {
        this.itemComparator = itemComparator;
        return this;
    }

    /**
     * Order of the categories (else their text).
     */
    public JMoCategoryComboBoxBuilder withCategoryComparator(final Comparator<ManagedObject> categoryComparator) {
        this.categoryComparator = categoryComparator;
        return this;
    }

    /**
     * Text of the objects (else the stringifier of their type).
     */
    public JMoCategoryComboBoxBuilder withItemStringifier(final MoStringifier itemStringifier) {
        this.itemStringifier = itemStringifier;
        return this;
    }

    public JMoCategoryComboBoxBuilder withIconRenderer(final IconRenderer iconRenderer) {
        this.iconRenderer = iconRenderer;
        return this;
    }

    /**
     * Told of each object the user chooses.
     */
    public JMoCategoryComboBoxBuilder withSelectionChange(final SelectionChange selectionChange) {
        this.selectionChange = selectionChange;
        return this;
    }

    public JMoCategoryComboBox get() {
        final ObjectType itemType = field.getObjectType();
        final MoStringifier itemText =
                itemStringifier != null ? itemStringifier : descriptionHandler.getStringifier(itemType);
        final MoStringifier categoryText = descriptionHandler.getStringifier(categoryType);
        final JMoCategoryComboBox comboBox = new JMoCategoryComboBox(field, categoryType, moSet, selectionHandler,
                filter, itemComparator, categoryComparator, itemText, categoryText, iconRenderer, selectionChange,
                nullAllowed);
        comboBox.setEnabled(!isRightReadOnly);
        return comboBox;
    }
}
