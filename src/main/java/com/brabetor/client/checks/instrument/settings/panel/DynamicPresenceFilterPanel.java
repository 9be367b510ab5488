/*
 * Provides the filter panel for dynamic-presence checks, where each field row compares double
 * values. fillDefaultOperations sets the operators offered for each field class.
 * createCategoryObjectTypesMenu turns the menu-item tree into nested menus, and each leaf fills
 * the field combo box and a card panel. recomputeFilter passes the constraints and the sources to
 * InstrumentFilterChangeDelegate. Each field gets one combo item and one card, both keyed by the
 * field name, and display shows the card of the selected item.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.filter.FilterMenuItem;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.gui.mo.filter.fielditem.DynamicPresenceFieldItem;
import com.brabetor.gui.mo.filter.fielditem.FieldItem;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.utils.JComboUtils;

import java.awt.CardLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import static com.brabetor.gui.mo.filter.filteroperation.FilterOperation.*;

public class DynamicPresenceFilterPanel extends MoFilterPanel {


    DynamicPresenceFilterPanel(List<FilterMenuItem> firstLevelMenuItems, XmlFilterChange filterChange, List<JButton> menuButtons, SourceProvider sourceProvider, Set<Field> dateFieldsWithLimitedOperators, MoSet moSet, MoDescriptionHandler descriptionHandler, boolean rightReadOnly) {
        super(firstLevelMenuItems, filterChange, menuButtons, sourceProvider, dateFieldsWithLimitedOperators, moSet, descriptionHandler, rightReadOnly);
    }

    @Override
    protected void fillDefaultOperations() {
        FilterOperation[] numericOperations = {EQUALS, NOT_EQUALS, GREATER, STRICTLY_GREATER
                , LESSER, STRICTLY_LESSER, BETWEEN, IS_NULL, IS_NOT_NULL};
        FilterOperation[] stringOperations = {EQUALS, NOT_EQUALS, LIKE, NOT_LIKE, IS_NULL, IS_NOT_NULL, IN, NOT_IN};
        FilterOperation[] dateOperations = {EQUALS, NOT_EQUALS, GREATER, STRICTLY_GREATER
                , LESSER, STRICTLY_LESSER, BETWEEN, DATE_IS, IS_NULL, IS_NOT_NULL, IN, NOT_IN};
        FilterOperation[] linkOperations = {EQUALS, NOT_EQUALS, IS_NULL, IS_NOT_NULL, IN, NOT_IN};
        FilterOperation[] booleanOperations = {EQUALS, NOT_EQUALS, IS_NULL, IS_NOT_NULL};

        // A new map replaces any earlier one. Lookups use the field's exact runtime class, so a
        // subclass of one of these field classes finds no operator list.
        operationsByFieldClass = new HashMap<>();
        operationsByFieldClass.put(BooleanField.class, booleanOperations);
        operationsByFieldClass.put(StringField.class, stringOperations);
        operationsByFieldClass.put(IntegerField.class, numericOperations);
        operationsByFieldClass.put(DoubleField.class, numericOperations);
        // LongField gets only the link operators: equality, null tests and IN or NOT_IN. It gets
        // no ordering or BETWEEN comparisons.
        operationsByFieldClass.put(LongField.class, linkOperations);
        operationsByFieldClass.put(DateField.class, dateOperations);
    }

    @Override
    protected void recomputeFilter() {
        // A new delegate is created on each call, and it rebuilds the XML filter from the OR
        // constraints container together with the sources.
        new InstrumentFilterChangeDelegate().recomputeFilterWithSources(filterChange, orConstraintsContainer);
    }

    @Override
    protected void createCategoryObjectTypesMenu(JMenu categoryMenu, Collection<FilterMenuItem> filterMenuItems) {
        for (FilterMenuItem filterMenuItem : filterMenuItems) {
            final FilterMenuItem.FieldsInfo fieldsInfo = filterMenuItem.getFieldsInfo();
            // An item with fields info is a leaf that opens its fields. An item without it acts as
            // a folder, and its children are built into a submenu by recursion.
            if (fieldsInfo != null) {
                JMenuItem menuItem = new JMenuItem(filterMenuItem.getName());
                categoryMenu.add(menuItem);

                menuItem.addActionListener(e -> {

                    fieldComboBox.setVisible(true);
                    // The combo and the cards are cleared first, so picking another category does
                    // not keep the previous category's fields.
                    fieldComboBox.removeAllItems();
                    if (contextualPanel != null) {
                        contextualPanel.removeAll();
                    }

                    List<Field> sortedFields = getSortedFields(fieldsInfo);

                    for (Field field : sortedFields) {

                        // Fields in fieldsWithoutDistantValue get neither a combo item nor a card.
                        if (fieldsWithoutDistantValue.contains(field)) {
                            continue;
                        }
                        intialiseComponents(field, fieldsInfo);
                    }
                    // The card matching the first added item is shown before the combo is resized
                    // and the button text is set to the category path.
                    display();
                    JComboUtils.resize(fieldComboBox);
                    showCategoryButton.setText(filterMenuItem.getPath());
                    displayFields();
                });
            } else {
                JMenu popupMenu = new JMenu(filterMenuItem.getName());
                createCategoryObjectTypesMenu(popupMenu, filterMenuItem.getChildren());
                categoryMenu.add(popupMenu);
            }
        }
    }

    private void intialiseComponents(Field field, FilterMenuItem.FieldsInfo fieldsInfo) {
        // Each field that reaches this method must be a DoubleField, or the cast throws
        // ClassCastException. The operator combo therefore gets the numeric operation list.
        DynamicPresenceOperatorAndOperandBuilder componentBuilder =
                new DynamicPresenceOperatorAndOperandBuilder((DoubleField) field)
                        .initTextEditors(doubleEditorByField, doubleFormat)
                        .initBeetweenEndLabel()
                        .initOperandTypeComboBox()
                        .initOperatorComboBox(operationsByFieldClass.get(field.getClass()))
                        .initOperandComboBox(readOnlyFunctor)
                        .initSecondSourceComboBox(sourceProvider)
                        .initOperandCategoryContentPanel()
                        .addOperandComboBoxActionListener()
                        .createOperandShowCategoryComponents(readOnlyFunctor, firstLevelMenuItems, fieldsWithoutDistantValue)
                        .addOperandTypeComboBoxActionListener()
                        .addOperatorComboBoxActionListener();
        // The combo item and the card added next both use field.getName(), and display relies on
        // that name to switch cards.
        this.fieldComboBox.addItem(new DynamicPresenceFieldItem((DoubleField)field, componentBuilder.getEditorManager(), fieldsInfo.getFieldNameProvider(), fieldsInfo.isBenchmarkFromPtfCharac(), componentBuilder.getRatioTextField()));
        this.contextualPanel.add(componentBuilder.buildFilledPanel(), field.getName());
    }


    private void display() {
        FieldItem selectedItem = (FieldItem) this.fieldComboBox.getSelectedItem();
        // An empty combo returns null, so no card is switched. When contextualPanel is set, it
        // must use a CardLayout.
        if (selectedItem != null && this.contextualPanel != null) {
            CardLayout cl = (CardLayout) this.contextualPanel.getLayout();
            cl.show(this.contextualPanel, selectedItem.getField().getName());
        }
    }
}
