/*
 * Provides a filter panel whose fields offer only the group-by operation, with each condition
 * stored as an AcrossOneCriteriaFilterConstraintFactory. Conditions arrive through
 * addAndConditionToCurrentLine or the category menu, and the inherited OR/AND constraint
 * containers hold them. refresh lays each AND line out with its group-by constraints first and
 * disables the group-by panel while any group-by constraint exists. createFieldPanelBuilder
 * creates that panel, so it must run before refresh or a menu action reads it.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.filter.AndConstraintsContainer;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.FilterMenuItem;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.gui.mo.filter.component.panel.GroupByPanel;
import com.brabetor.gui.mo.filter.constraintfactory.AcrossOneCriteriaFilterConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.fielditem.AcrossOneCriteriaFieldItem;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.utils.JComboUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Specific StaticAcrossOneCriteriaFilterPanel.
 * actually just allow groupBy on columns
 */
public class StaticAcrossOneCriteriaFilterPanel extends MoFilterPanel {

    /**
     * group by panel, only displayed for the multi criterion panel types
     */
    private GroupByPanel groupByPanel;

    /**
     * Passes every argument to MoFilterPanel unchanged and adds no state of its own.
     */
    StaticAcrossOneCriteriaFilterPanel(final List<FilterMenuItem> firstLevelMenuItems, final XmlFilterChange filterChange, final List<JButton> menuButtons, final SourceProvider sourceProvider, final Set<Field> dateFieldsWithLimitedOperators, final MoSet localMoSet, final MoDescriptionHandler descriptionHandler, final boolean rightReadOnly) {
        super(firstLevelMenuItems, filterChange, menuButtons, sourceProvider, dateFieldsWithLimitedOperators, localMoSet, descriptionHandler, rightReadOnly);
    }

    @Override
    protected void fillDefaultOperations() {
        // One array is shared by all six field classes, so each of them offers GROUP_BY as its
        // only operation.
        final FilterOperation[] groupByOperations = { FilterOperation.GROUP_BY };
        // A new map replaces whatever the superclass held, so field classes not listed here have
        // no operations.
        operationsByFieldClass = new HashMap<>();
        operationsByFieldClass.put(StringField.class, groupByOperations);
        operationsByFieldClass.put(IntegerField.class, groupByOperations);
        operationsByFieldClass.put(DoubleField.class, groupByOperations);
        operationsByFieldClass.put(DateField.class, groupByOperations);
        operationsByFieldClass.put(LinkField.class, groupByOperations);
        operationsByFieldClass.put(BooleanField.class, groupByOperations);
    }

    @Override
    protected void recomputeFilter() {
        // Recomputes the filter through InstrumentFilterChangeDelegate, which receives the whole
        // OR container list along with the sources.
        new InstrumentFilterChangeDelegate().recomputeFilterWithSources(filterChange, orConstraintsContainer);
    }

    @Override
    public String getLabelName(final ConstraintFactory constraintFactory) {
        String display = constraintFactory.display();
        // The check looks for "G=true", where G is the localized group-by word. The removal also
        // takes off the space before it, so "Country G=true" becomes "Country".
        if (display.contains(ATRResource.getString("stringifier.groupBy") + "=true")) {
            // replace treats its first argument as literal text, so the localized group-by
            // string is matched exactly as written.
            display = display.replace(" " + ATRResource.getString("stringifier.groupBy") + "=true", "").trim();
            // The HTML wrapper makes a Swing label show the group-by prefix and the field in bold.
            display = "<html><B>" + ATRResource.getString("stringifier.groupBy.filter") + " " + display + "</B></html>";
        }
        return display;
    }

    @Override
    public void addAndConditionToCurrentLine(final Field field, final String sources, final OperandsByOperation operandsByOperation, final boolean isBenchmarkFromPtfCharac, final FilterOperation operation) {
        // A condition without an operation is dropped silently.
        if (operation == null) {
            return;
        }
        // Conditions always go into the last AND line, so at least one line must exist; on an
        // empty list, get(-1) throws.
        final AndConstraintsContainer currentAndConstraintContainer = orConstraintsContainer.get(orConstraintsContainer.size() - 1);
        FilterMenuItem.FieldsInfo fieldsInfo = findCategoryItemFromField(field, firstLevelMenuItems, isBenchmarkFromPtfCharac);
        // Fields that are not found in the menu tree add no constraint.
        if (fieldsInfo != null) {
            FieldNameProvider fieldNameProvider = fieldsInfo.getFieldNameProvider();
            // The sources string is turned into an integer and set as the first source on the
            // shared sourceProvider before the factory is built.
            sourceProvider.setFirstSource(IntegerUtils.getInteger(sources));
            String threshold = operandsByOperation.getThreshold();
            // The first operand is what refresh and sortedGroupByConstraints read as the group-by
            // flag, either Boolean.TRUE or the string "true". The threshold is taken from the
            // operation's operands.
            Object[] operands = { operandsByOperation.getOperand()[0], threshold };
            AcrossOneCriteriaFilterConstraintFactory factory =
                    new AcrossOneCriteriaFilterConstraintFactory(field, operation, fieldNameProvider, isBenchmarkFromPtfCharac, localMoSet, sourceProvider, operands);
            currentAndConstraintContainer.add(factory);
        }
    }

    @Override
    public void refresh() {
        // Each refresh re-enables and unchecks the group-by panel, so it ends up disabled only if
        // a current constraint still carries a true flag.
        if (groupByPanel != null) {
            groupByPanel.setEnabled(true);
            groupByPanel.setSelected(false);
        }
        // The conditions area is rebuilt from scratch on every refresh.
        conditionsPanel.removeAll();
        final GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        int row = 0;
        for (final AndConstraintsContainer andConstraintsContainer : orConstraintsContainer) {
            List<ConstraintFactory> groupByconstraints = andConstraintsContainer.getConstraints();
            // An empty AND line is skipped entirely: it gets no add button and does not count in
            // row.
            if (groupByconstraints.isEmpty()) {
                continue;
            }
            final Iterator<ConstraintFactory> iterator;
            // After sorting, the list holds only constraints whose flag is true or false; any
            // other value is left out of both the layout and the count.
            groupByconstraints = sortedGroupByConstraints(groupByconstraints);
            for (iterator = groupByconstraints.iterator(); iterator.hasNext(); ) {
                final ConstraintFactory constraintFactory = iterator.next();
                guiGridPanelBuilder.add(getElementaryConditionPanel(constraintFactory, andConstraintsContainer), new Insets(10, 10, 0, 0));
                // The flag is accepted as a Boolean or as its string form, because operands may
                // come either way.
                if (Boolean.TRUE.toString().equals(constraintFactory.getOperands()[0]) || Boolean.TRUE.equals(constraintFactory.getOperands()[0])) {
                    groupByPanel.setEnabled(false);
                }
                // The "and" label and the row break go only between constraints, never after the
                // last one.
                if (iterator.hasNext()) {
                    guiGridPanelBuilder.add(new JLabel(GUIResource.getGuiString("filter.and")), new Insets(10, 20, 0, 0));
                    guiGridPanelBuilder.newRow();
                }
            }
            final JButton addConditionButton = createAddConditionButton(row, andConstraintsContainer);
            guiGridPanelBuilder.add(addConditionButton, new Insets(10, 10, 0, 0));
            guiGridPanelBuilder.newRow();
            row++;
            // The add-condition button is hidden once the sorted line has six or more constraints.
            addConditionButton.setVisible(groupByconstraints.size() < 6);
        }
        // If no line has any constraints, only the add-OR button is shown.
        if (row == 0) {
            guiGridPanelBuilder.add(createAddOrConditionButton());
        }
        conditionsPanel.add(guiGridPanelBuilder.getFilledPanel(), BorderLayout.WEST);
        // updateUI repaints the rebuilt conditions area.
        conditionsPanel.updateUI();
    }

    /**
     * Take the groupByConstraints always at first place
     */
    private List<ConstraintFactory> sortedGroupByConstraints(List<ConstraintFactory> groupByconstraints) {
        // The two filtered lists keep their original order, so the result is the true-flag
        // constraints followed by the false-flag ones. For example, [A(false), B("true"), C(null)]
        // gives [B, A], and C is dropped.
        List<ConstraintFactory> groupByConstraints =
                groupByconstraints.stream().filter(e -> (Boolean.TRUE.toString().equals(e.getOperands()[0]) || Boolean.TRUE.equals(e.getOperands()[0]))).collect(Collectors.toList());
        List<ConstraintFactory> notGroupByConstraints =
                groupByconstraints.stream().filter(e -> (Boolean.FALSE.toString().equals(e.getOperands()[0]) || Boolean.FALSE.equals(e.getOperands()[0]))).collect(Collectors.toList());
        groupByConstraints.addAll(notGroupByConstraints);
        return groupByConstraints;
    }

    @Override
    protected GUIGridPanelBuilder createFieldPanelBuilder() {
        final GUIGridPanelBuilder fieldPanelBuilder = super.createFieldPanelBuilder();
        // Each call replaces groupByPanel with a new panel, and that new panel is the one refresh
        // and the menu actions use.
        groupByPanel = new GroupByPanel();
        fieldPanelBuilder.add(groupByPanel);
        return fieldPanelBuilder;
    }

    @Override
    protected void createCategoryObjectTypesMenu(final JMenu categoryMenu, final Collection<FilterMenuItem> filterMenuItems) {
        // Items that carry FieldsInfo become clickable menu entries, and all other items become
        // submenus built by recursion over their children.
        for (FilterMenuItem filterMenuItem : filterMenuItems) {
            final FilterMenuItem.FieldsInfo fieldsInfo = filterMenuItem.getFieldsInfo();
            if (fieldsInfo != null) {
                final JMenuItem menuItem = new JMenuItem(filterMenuItem.getName());
                categoryMenu.add(menuItem);
                menuItem.addActionListener(e -> {
                    fieldComboBox.setVisible(true);
                    fieldComboBox.removeAllItems();
                    final FieldNameProvider nameProvider = fieldsInfo.getFieldNameProvider();
                    final List<Field> sortedFields = fieldsInfo.getIncludedFields();
                    // Fields are sorted case-insensitively by localized name, in the list returned
                    // by getIncludedFields.
                    sortedFields.sort((f1, f2) -> StringUtils.compareIgnoreCase(nameProvider.getLocalizedName(f1, true), nameProvider.getLocalizedName(f2, true)));
                    // The threshold panel is shown only for rating-class categories.
                    thresholdPanel.setVisible(fieldsInfo.isRatingClass());
                    for (final Field field : sortedFields) {
                        // Fields listed in fieldsWithoutDistantValue are never offered.
                        if (fieldsWithoutDistantValue.contains(field)) {
                            continue;
                        }
                        fieldComboBox.addItem(new AcrossOneCriteriaFieldItem(field, nameProvider, thresholdPanel, groupByPanel.getCheckBoxField()));
                    }
                    if (groupByPanel != null) {
                        // The group-by panel is visible only for the two multi-criterion panel
                        // types.
                        groupByPanel.setVisible(type == Type.MULTI_CRITERION_WITHOUT_OPERATOR || type == Type.MULTI_CRITERION_WITH_CHARAC);
                    }
                    JComboUtils.resize(fieldComboBox);
                    // After a pick, the category button shows the selected item's full path.
                    showCategoryButton.setText(filterMenuItem.getPath());
                    displayFields();
                });
            }
            else {
                final JMenu popupMenu = new JMenu(filterMenuItem.getName());
                createCategoryObjectTypesMenu(popupMenu, filterMenuItem.getChildren());
                categoryMenu.add(popupMenu);
            }
        }
    }
}
