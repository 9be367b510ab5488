/*
 * Filter panel for conditional IF/THEN rules. Rules are kept in orConstraintsContainer, one
 * AndConstraintsContainer per row. addAndConditionToCurrentLine appends a
 * ConditionFilterConstraintFactory to the last row, and refresh rebuilds the on-screen grid from
 * the rows. When a menu item is clicked, the menu creates a ConditionPanel for each field and
 * records it in conditionPanelByField; refresh later enables, disables and selects these panels.
 * fillDefaultOperations sets the operations each field class offers, and recomputeFilter hands the
 * rows to InstrumentFilterChangeDelegate.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.filter.AndConstraintsContainer;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.FilterMenuItem;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.gui.mo.filter.component.ExpertFilterComponentFactory;
import com.brabetor.gui.mo.filter.component.panel.ConditionPanel;
import com.brabetor.gui.mo.filter.constraintfactory.ConditionFilterConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.ConditionalRuleFilteringFieldVisitor;
import com.brabetor.gui.mo.filter.filteringfieldvisitor.FilteringFieldVisitor;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class StaticConditionalRuleMoFilterPanel extends MoFilterPanel {
    /**
     * Filled per field in the menu listener; later visits of the same field replace the panel with
     * the newly created one.
     */
    private final Map<Field, ConditionPanel> conditionPanelByField = new HashMap<>();

    StaticConditionalRuleMoFilterPanel(List<FilterMenuItem> firstLevelMenuItems, XmlFilterChange filterChange, List<JButton> menuButtons,
                                       SourceProvider sourceProvider, Set<Field> dateFieldsWithLimitedOperators,
                                       MoSet moSet, MoDescriptionHandler descriptionHandler, boolean rightReadOnly) {
        super(firstLevelMenuItems, filterChange, menuButtons, sourceProvider, dateFieldsWithLimitedOperators, moSet, descriptionHandler, rightReadOnly);
    }

    @Override
    protected void recomputeFilter() {
        new InstrumentFilterChangeDelegate()
                .recomputeFilterWithSources(filterChange, orConstraintsContainer);
    }

    /**
     * Wraps the constraint's display text for an HTML-capable label. Text containing IF becomes
     * bold: "IF a = 1" gives "<html><B>IF a = 1</B></html>". Text containing THEN is wrapped in
     * html tags. Both are case-sensitive substring tests, and the second runs on the possibly
     * wrapped text, so text holding both words is wrapped twice.
     */
    public String getLabelName(ConstraintFactory constraintFactory) {
        String display = constraintFactory.display();
        if (display.contains("IF")) {
            display = "<html><B>" + display + "</B></html>";
        }
        if (display.contains("THEN")) {
            display = "<html>" + display + "</html>";
        }
        return display;
    }

    /**
     * Rebuilds conditionsPanel from orConstraintsContainer. Each non-empty row becomes one grid
     * row of condition panels joined by "and" labels and followed by an add-condition button. When
     * no row remains, a single add-OR-condition button is shown instead. The method also resets,
     * then updates, the enabled and selected state of every stored ConditionPanel.
     */
    public void refresh() {

        // Start from a neutral state, so that with no constraints at all every panel ends up
        // unselected and enabled.
        conditionPanelByField.values().forEach(panel -> {
            panel.setSelected(false);
            panel.setEnabled(true);
        });

        conditionsPanel.removeAll();

        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        // Empty rows are removed from the model itself, not just skipped, so later recomputeFilter
        // calls no longer see them either.
        orConstraintsContainer.removeIf(andConstraintsContainer1 -> andConstraintsContainer1.getConstraints().isEmpty());
        // i counts the rendered rows; it indexes each add-condition button and decides whether the
        // OR button is needed.
        int i = 0;

        for (AndConstraintsContainer andConstraintsContainer : orConstraintsContainer) {

            List<ConstraintFactory> conditionConstraints = andConstraintsContainer.getConstraints();

            if (conditionConstraints.isEmpty())
                continue;

            // Works on a sorted copy, so the row's stored order is unchanged. Every constraint
            // must be a ConditionFilterConstraintFactory, or the casts here and below throw
            // ClassCastException.
            conditionConstraints = sortIfThenConstraints(conditionConstraints);

            Iterator it = conditionConstraints.iterator();

            while (it.hasNext()) {
                // Any constraint in the loop disables every condition panel. Each constraint also
                // sets the selection of all panels to the negation of its own flag, so the last
                // constraint after sorting decides. Example: a row sorted as [selected,
                // unselected] leaves all panels disabled and selected.
                conditionPanelByField.values().forEach(panel -> {
                    panel.setEnabled(false);
                });
                ConditionFilterConstraintFactory constraintFactory = (ConditionFilterConstraintFactory) it.next();
                boolean select = !BooleanUtils.getBooleanValue(constraintFactory.getConditionIsSelected());
                conditionPanelByField.values().forEach(conditionPanel -> conditionPanel.setSelected(select));

                guiGridPanelBuilder.add(getElementaryConditionPanel(constraintFactory, andConstraintsContainer), new Insets(10,10,0,0));

                if (it.hasNext()) {
                    guiGridPanelBuilder.add(new JLabel(GUIResource.getGuiString("filter.and")), new Insets(10, 20, 0, 0));
                    guiGridPanelBuilder.newRow();
                }
            }

            JButton addConditionButton = createAddConditionButton(i, andConstraintsContainer);
            guiGridPanelBuilder.add(addConditionButton, new Insets(10, 10, 0, 0));
            guiGridPanelBuilder.newRow();
            ++i;
            // The button is shown while the row holds one constraint and hidden once it holds two
            // or more.
            addConditionButton.setVisible(conditionConstraints.size() < 2);
        }
        if (i == 0) {
            guiGridPanelBuilder.add(createAddOrConditionButton());
        }

        conditionsPanel.add(guiGridPanelBuilder.getFilledPanel(), BorderLayout.WEST);
        conditionsPanel.updateUI();
        conditionPanelByField.values().forEach(JPanel::updateUI);
    }

    /**
     * Returns a new list in which constraints whose condition is selected come first. Reversing
     * the Boolean comparator puts true before false, and the sort is stable on this ordered
     * stream, so ties keep their order. Example: [unselected A, selected B, unselected C] becomes
     * [B, A, C].
     */
    private List<ConstraintFactory> sortIfThenConstraints(List<ConstraintFactory> constraints) {
        Comparator<ConditionFilterConstraintFactory> conditionFilterConstraintFactoryComparator = (c1, c2) -> Boolean.compare(
                BooleanUtils.getBooleanValue(c1.getConditionIsSelected()),
                BooleanUtils.getBooleanValue(c2.getConditionIsSelected())
        );
        conditionFilterConstraintFactoryComparator = conditionFilterConstraintFactoryComparator.reversed();

        return constraints.stream()
                .map(ConditionFilterConstraintFactory.class::cast)
                .sorted(conditionFilterConstraintFactoryComparator)
                .collect(Collectors.toList());
    }

    /**
     * Appends one condition to the last row of orConstraintsContainer, and ignores a null
     * operation. At least one row must exist, since the last-row lookup runs first and uses index
     * -1 on an empty container. If findCategoryItemFromField returns null, nothing is added.
     * Otherwise the shared sourceProvider's first source is set from the parsed sources string,
     * and then the factory is built with the operands and the selected condition from
     * operandsByOperation.
     */
    public void addAndConditionToCurrentLine(Field field, String sources, OperandsByOperation operandsByOperation, boolean isBenchmarkFromPtfCharac, FilterOperation operation) {

        if(operation == null)
            return;

        final AndConstraintsContainer currentAndConstraintContainer = orConstraintsContainer.get(orConstraintsContainer.size() - 1);

        FilterMenuItem.FieldsInfo fieldsInfo = findCategoryItemFromField(field, firstLevelMenuItems, isBenchmarkFromPtfCharac);
        if (fieldsInfo != null) {
            FieldNameProvider fieldNameProvider = fieldsInfo.getFieldNameProvider();
            sourceProvider.setFirstSource(IntegerUtils.getInteger(sources));

            Object[] operands = operandsByOperation.getOperand();
            String conditionSelected = operandsByOperation.getConditionSelected();

            ConditionFilterConstraintFactory factory = new ConditionFilterConstraintFactory(
                    field, operation, conditionSelected, fieldNameProvider, isBenchmarkFromPtfCharac,
                    localMoSet,
                    sourceProvider, operands);

            currentAndConstraintContainer.add(factory);
        }
    }

    /**
     * Fills categoryMenu recursively. An item with fieldsInfo becomes a clickable JMenuItem, and
     * an item without it becomes a submenu built from its children, so only leaf items carry
     * actions.
     */
    protected void createCategoryObjectTypesMenu(JMenu categoryMenu, Collection<FilterMenuItem> filterMenuItems) {
        // fill the menu with the given filter menu items
        for (final FilterMenuItem filterMenuItem : filterMenuItems) {

            FilterMenuItem.FieldsInfo fieldsInfo = filterMenuItem.getFieldsInfo();
            if (fieldsInfo != null) {
                JMenuItem menuItem = new JMenuItem(filterMenuItem.getName());

                categoryMenu.add(menuItem);

                menuItem.addActionListener(e -> {

                    fieldComboBox.setVisible(true);
                    fieldComboBox.removeAllItems();
                    if (contextualPanel != null) {
                        contextualPanel.removeAll();
                    }

                    final FieldNameProvider nameProvider = fieldsInfo.getFieldNameProvider();
                    final MoComparableProvider comparableProvider = fieldsInfo.getComparableProvider();
                    List<Field> sortedFields = fieldsInfo.getIncludedFields();

                    boolean isBenchmarkFromPtfCharac = fieldsInfo.isBenchmarkFromPtfCharac();
                    // Sorts the list returned by getIncludedFields in place, case-insensitively by
                    // localized name.
                    sortedFields.sort((field1, field2) -> StringUtils
                            .compareIgnoreCase(nameProvider.getLocalizedName(field1, true), nameProvider.getLocalizedName(field2, true)));

                    // One editor factory and one expert component factory are shared by all fields
                    // handled in this click.
                    final JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(localMoSet, new MoSelectionHandler(), descriptionHandler, false);
                    final ExpertFilterComponentFactory expertFilterComponentFactory = new ExpertFilterComponentFactory(sourceProvider, nameProviderByType, allFieldsByType,
                            type);

                    for (Field field : sortedFields) {
                        // These fields are skipped: no visitor runs for them and no ConditionPanel
                        // is stored for them.
                        if (fieldsWithoutDistantValue.contains(field)) {
                            continue;
                        }

                        boolean limitDateOperators = dateFieldsWithLimitedOperators.contains(field);
                        // Each field gets its own new ConditionPanel. The visitor receives it
                        // along with the shared combo box, contextual panel and
                        // operationsByFieldClass.
                        ConditionPanel conditionPanel = createConditionPanel();
                        FilteringFieldVisitor visitor =
                                new ConditionalRuleFilteringFieldVisitor(
                                        fieldComboBox, contextualPanel,
                                        nameProvider, comparableProvider,
                                        isBenchmarkFromPtfCharac,
                                        localMoSet,
                                        type, this, operationsByFieldClass,
                                        doubleFormat, thresholdPanel, doubleEditorByField, limitDateOperators,
                                        conditionPanel, jMoEditorFactory, expertFilterComponentFactory);
                        field.safeVisitField(visitor);

                        // put keeps the latest panel for a field when the item is opened
                        // again.
                        conditionPanelByField.put(field, visitor.getConditionPanel());
                    }

                    // The threshold panel is shown only for panel types without operators, and
                    // only on rating-class items.
                    thresholdPanel.setVisible(!type.isWithOperator() && fieldsInfo.isRatingClass());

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

    /**
     * Replaces operationsByFieldClass with lists per field type. Booleans get equality and null
     * checks only, and strings add LIKE and IN forms. Integer, double and long fields share one
     * numeric array with ordering comparisons. Dates take the numeric set and add BETWEEN, DATE_IS
     * and the IN forms. Links get equality, null and IN checks.
     */
    protected void fillDefaultOperations() {

        final FilterOperation[] booleanOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS,
                FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL};
        final FilterOperation[] stringOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS, FilterOperation.LIKE,
                FilterOperation.NOT_LIKE, FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL, FilterOperation.IN, FilterOperation.NOT_IN};
        final FilterOperation[] numericOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS, FilterOperation.GREATER,
                FilterOperation.STRICTLY_GREATER, FilterOperation.LESSER, FilterOperation.STRICTLY_LESSER, FilterOperation.IS_NULL,
                FilterOperation.IS_NOT_NULL };
        final FilterOperation[] dateOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS, FilterOperation.GREATER,
                FilterOperation.STRICTLY_GREATER, FilterOperation.LESSER, FilterOperation.STRICTLY_LESSER, FilterOperation.BETWEEN,
                FilterOperation.DATE_IS, FilterOperation.IS_NULL, FilterOperation.IS_NOT_NULL, FilterOperation.IN, FilterOperation.NOT_IN};
        final FilterOperation[] linkOperations = {FilterOperation.EQUALS, FilterOperation.NOT_EQUALS, FilterOperation.IS_NULL,
                FilterOperation.IS_NOT_NULL, FilterOperation.IN, FilterOperation.NOT_IN };

        this.operationsByFieldClass = new HashMap<>();
        this.operationsByFieldClass.put(BooleanField.class, booleanOperations);
        this.operationsByFieldClass.put(StringField.class, stringOperations);
        this.operationsByFieldClass.put(IntegerField.class, numericOperations);
        this.operationsByFieldClass.put(DoubleField.class, numericOperations);
        this.operationsByFieldClass.put(LongField.class, numericOperations);
        this.operationsByFieldClass.put(DateField.class, dateOperations);
        this.operationsByFieldClass.put(LinkField.class, linkOperations);
    }
}
