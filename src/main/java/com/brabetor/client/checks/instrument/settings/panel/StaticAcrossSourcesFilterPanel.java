/*
 * Provides a filter panel in which a condition is checked across several data sources picked in a
 * MultiValueEditor rather than a single first-source combo. Each condition is a
 * MultiSourcesFilterConstraintFactory whose first operand is the list of source IDs. Closing the
 * editor writes the current selection into the first operand of every constraint, then refreshes
 * the layout and recomputes the filter. createFieldPanel creates the editor, so it must run before
 * a menu action or addAndConditionToCurrentLine uses it.
 */
package com.brabetor.client.checks.instrument.settings.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.InMoFilter;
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
import com.brabetor.gui.mo.filter.component.panel.ThresholdPanel;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.MultiSourcesFilterConstraintFactory;
import com.brabetor.gui.mo.filter.fielditem.AcrossSourcesFieldItem;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.filter.multivalue.MultiValueEditor;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.metamodel.typology.TDataProviderType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

class StaticAcrossSourcesFilterPanel extends MoFilterPanel {

    /**
     * Shared by the field items built in the category menu and by addAndConditionToCurrentLine,
     * which preselects sources in it.
     */
    private MultiValueEditor multiValueEditor;

    StaticAcrossSourcesFilterPanel(List<FilterMenuItem> firstLevelMenuItems, XmlFilterChange filterChange, List<JButton> menuButtons, SourceProvider sourceProvider, Set<Field> dateFieldsWithLimitedOperators, MoSet localMoSet, MoDescriptionHandler descriptionHandler, boolean rightReadOnly) {
        super(firstLevelMenuItems, filterChange, menuButtons, sourceProvider, dateFieldsWithLimitedOperators, localMoSet, descriptionHandler, rightReadOnly);
    }

    @Override
    protected JPanel createFieldPanel() {
        showCategoryButton = createCategoryButton();
        fieldComboBox = createFieldCombo();
        thresholdPanel = new ThresholdPanel();
        JLabel checkOnlabel = new JLabel(ATRResource.getString("rule.static.across.sources.checkon"));
        // Editor rows use the localMoSet's locale, and the supplier creates each row's combo from
        // sourceProvider.
        multiValueEditor = new MultiValueEditor(localMoSet.getCurrentLocale(), this).withEditorSupplier(sourceProvider::createNullableComboBox);
        JButton button = multiValueEditor.getButton();
        button.setVisible(true);
        multiValueEditor.getLabel().setVisible(true);
        multiValueEditor.addClosingActionListener(e -> {
            // The selected sources overwrite operands[0] of every constraint in every line, so all
            // conditions share one source set. The layout is refreshed before the filter is
            // recomputed.
            orConstraintsContainer.forEach(or -> or.getConstraints().forEach(and -> and.getOperands()[0] = multiValueEditor.getValues()));
            refresh();
            recomputeFilter();   
        });
        final JPanel fieldPanel = new JPanel();
        fieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        // The panel shows, in order: the category button, the field combo, the "check on" label,
        // the editor button and the threshold panel.
        fieldPanel.add(showCategoryButton);
        fieldPanel.add(fieldComboBox);
        fieldPanel.add(checkOnlabel);
        fieldPanel.add(multiValueEditor.getButton());
        fieldPanel.add(thresholdPanel);

        JComboUtils.resize(fieldComboBox);
        fieldPanel.setName("fieldPanel");
        return fieldPanel;
    }


    @Override
    protected void initFirstSourceComboBox() {
        // sources are chosen through the multi value editor
    }

    @Override
    protected JComboBox createFieldCombo() {
        JComboBox newFieldComboBox = new JComboBox<>();
        // The combo starts hidden and becomes visible only once a category menu entry is picked.
        // It is disabled when the panel is read-only.
        newFieldComboBox.setEnabled(!readOnlyFunctor.isReadOnly());
        newFieldComboBox.setVisible(false);
        newFieldComboBox.setName("newFieldComboBox");
        return newFieldComboBox;
    }

    @Override
    protected void createCategoryObjectTypesMenu(final JMenu categoryMenu, final Collection<FilterMenuItem> filterMenuItems) {
        for (FilterMenuItem filterMenuItem : filterMenuItems) {
            FilterMenuItem.FieldsInfo fieldsInfo = filterMenuItem.getFieldsInfo();
            if (fieldsInfo != null) {
                final JMenuItem menuItem = new JMenuItem(filterMenuItem.getName());
                categoryMenu.add(menuItem);

                menuItem.addActionListener(e -> {

                    fieldComboBox.setVisible(true);
                    fieldComboBox.removeAllItems();
                    FieldNameProvider nameProvider = fieldsInfo.getFieldNameProvider();
                    List<Field> sortedFields = fieldsInfo.getIncludedFields();

                    // Sorts case-insensitively by localized name, in the list returned by
                    // getIncludedFields.
                    sortedFields.sort((f1, f2) -> StringUtils.compareIgnoreCase(nameProvider.getLocalizedName(f1, true), nameProvider.getLocalizedName(f2, true)));

                    thresholdPanel.setVisible(fieldsInfo.isRatingClass());

                    for (Field field : sortedFields) {
                        // Fields listed in fieldsWithoutDistantValue are never offered.
                        if (fieldsWithoutDistantValue.contains(field)) {
                            continue;
                        }
                        fieldComboBox.addItem(new AcrossSourcesFieldItem(field, nameProvider, thresholdPanel, multiValueEditor));
                    }
                    JComboUtils.resize(fieldComboBox);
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

    @Override
    public void refresh() {

        // Unlike the one-criterion panel, every AND line is laid out, including empty ones. An
        // empty line still gets an add button and counts in row, so the add-OR button appears only
        // when there are no lines at all.
        conditionsPanel.removeAll();

        final GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
        int row = 0;
        for (final AndConstraintsContainer andConstraintsContainer : orConstraintsContainer) {
            List<ConstraintFactory> fieldConstraints = andConstraintsContainer.getConstraints();
            for (Iterator<ConstraintFactory> iterator = fieldConstraints.iterator(); iterator.hasNext(); ) {
                final ConstraintFactory constraintFactory = iterator.next();
                guiGridPanelBuilder.add(getElementaryConditionPanel(constraintFactory, andConstraintsContainer), new Insets(10, 10, 0, 0));
                if (iterator.hasNext()) {
                    guiGridPanelBuilder.add(new JLabel(GUIResource.getGuiString("filter.and")), new Insets(10, 20, 0, 0));
                    guiGridPanelBuilder.newRow();
                }
            }
            final JButton addConditionButton = createAddConditionButton(row, andConstraintsContainer);
            guiGridPanelBuilder.add(addConditionButton, new Insets(10, 10, 0, 0));
            guiGridPanelBuilder.newRow();
            row++;
            // The add-condition button is hidden once a line has six or more constraints.
            addConditionButton.setVisible(fieldConstraints.size() < 6);
        }
        if (row == 0) {
            guiGridPanelBuilder.add(createAddOrConditionButton());
        }
        conditionsPanel.add(guiGridPanelBuilder.getFilledPanel(), BorderLayout.WEST);
        conditionsPanel.updateUI();

    }
    
    @Override
    public void addAndConditionToCurrentLine(Field field, String sources, OperandsByOperation operandsByOperation, boolean isBenchmarkFromPtfCharac, FilterOperation operation) {
        if (operation == null) {
            return;
        }
        // Sources arrive as a comma-separated string, so "3,7" becomes [3, 7] after
        // IntegerUtils.getInteger converts each part.
        List<Integer> sourceIds = Arrays.stream(sources.split(",")).map(IntegerUtils::getInteger).collect(Collectors.toList());
        // The matching data-provider objects are looked up in localMoSet and preselected in the
        // editor. This happens even when the field is later not found in the menu tree.
        MoList sourceMos = localMoSet.getAll(TDataProviderType.INSTANCE, new InMoFilter(TDataProviderType.ID, sourceIds));
        multiValueEditor.selectValues(sourceMos);
        // Conditions always go into the last AND line, so at least one line must exist.
        final AndConstraintsContainer currentAndConstraintContainer = orConstraintsContainer.get(orConstraintsContainer.size() - 1);
        FilterMenuItem.FieldsInfo fieldsInfo = findCategoryItemFromField(field, firstLevelMenuItems, isBenchmarkFromPtfCharac);
        if (fieldsInfo != null) {
            FieldNameProvider fieldNameProvider = fieldsInfo.getFieldNameProvider();
            Object[] operands = operandsByOperation.getOperand();
            // The values hold the source IDs first and the first incoming operand second.
            Object[] values = { sourceIds, operands[0] };
            // The operation argument is only checked for null; every constraint is built with
            // MULTI_SOURCES.
            MultiSourcesFilterConstraintFactory factory = new MultiSourcesFilterConstraintFactory(field, FilterOperation.MULTI_SOURCES, fieldNameProvider, isBenchmarkFromPtfCharac, localMoSet, values);
            currentAndConstraintContainer.add(factory);
        }
    }
}
