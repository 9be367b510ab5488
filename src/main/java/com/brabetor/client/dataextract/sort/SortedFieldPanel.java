/*
 * A Swing panel for choosing which selected fields of a data-extract format are sorted, and in
 * what order, using a dual table. One table lists the candidate fields and the other lists the
 * sorted ones. A field counts as sorted when its ORDER_BY_INDEX is non-negative. Adding a field
 * gives it the next index, removing it sets the index to -1, and all such writes go into the
 * shared MoSet. Toolbar actions and the keypad minus/plus keys reorder the sorted fields through
 * MoveAction, and the read-only flag blocks both.
 */
package com.brabetor.client.dataextract.sort;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dataextract.renderer.ColumnNameIconConverter;
import com.brabetor.client.dataextract.renderer.IsExportedRendererParameters;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel.DefaultDualJMoActionInToolbar;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel.DualTableFunctor;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanelBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel which contains order by fields.
 * 
 */
public class SortedFieldPanel extends JPanel implements DualTableProvider {

    /**
     * Shared data set; the sort state lives in each object's ORDER_BY_INDEX and is written here by
     * both the functor and MoveAction.
     */
    private final MoSet             moSet;
    /**
     * Each panel creates its own selection handler and hands it to the dual table.
     */
    private final MoSelectionHandler moSelectionHandler;
    private final MoDescriptionHandler       descriptionHandler;
    private final boolean           rightReadOnly;
    /**
     * Set in createLayout, which the constructor calls last, so it is non-null once construction
     * completes; getTable returns it.
     */
    private JMoDualTablePanel       jMoDualTablePanel;

    public SortedFieldPanel(MoSet moSet, MoDescriptionHandler descriptionHandler, boolean rightReadOnly) {
        this.moSet = moSet;
        this.moSelectionHandler = new MoSelectionHandler();
        this.descriptionHandler = descriptionHandler;
        this.rightReadOnly = rightReadOnly;
        // Must stay last, because createLayout reads moSet, the handlers and rightReadOnly.
        createLayout();
    }

    public void refreshTable() {
        // Reloads the tables, for example after the MoSet has been changed from outside the panel.
        jMoDualTablePanel.refreshTables();
    }

    /**
     * Creates GUI components and contruct layout
     */
    private void createLayout() {

        setLayout(new BorderLayout());

        // move up/down section
        DefaultDualJMoActionInToolbar moveUpAction = createMoveUp();
        DefaultDualJMoActionInToolbar moveDownAction = createMoveDown();
        // The move actions are built first because they go into the destination toolbar; they
        // receive this panel as their DualTableProvider and only fetch the table through getTable
        // when they run.
        jMoDualTablePanel = JMoDualTablePanelBuilder.init(DEGfxFormatSelectedFieldType.INSTANCE, this.moSelectionHandler, this.descriptionHandler, this.moSet, rightReadOnly)
                .setSingleFunctor(new SelectedSortedFunctor(moSet))
                .addActionInDestinationToolbar(moveUpAction)
                .addActionInDestinationToolbar(moveDownAction)
                .get();
        add(jMoDualTablePanel, BorderLayout.CENTER);
        // Fixes column 0 of the source table and column 2 of the destination table to a width of
        // 45.
        TableUtils.fixSizeColumn(jMoDualTablePanel.getSourceTable(), 0, 45);
        TableUtils.fixSizeColumn(jMoDualTablePanel.getDestinationTable(), 2, 45);

        // A single listener serves both tables, so the keys also move the destination selection
        // while the source table has focus.
        UpDownKeyListener upDownKeyListener = new UpDownKeyListener(moveUpAction, moveDownAction, rightReadOnly);
        jMoDualTablePanel.getDestinationTable().addKeyListener(upDownKeyListener);
        jMoDualTablePanel.getSourceTable().addKeyListener(upDownKeyListener);
    }

    /**
     * Up and down differ only in offset, icon and text key; one resource string serves as the
     * name, the tooltip and the long description.
     */
    private DefaultDualJMoActionInToolbar createMoveUp() {
        final MoveAction action = new MoveAction(-1, rightReadOnly, this, moSet);
        action.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("up.icon"));
        action.putValue(Action.NAME, ATRResource.getString("tableModels.moveUpButton"));
        action.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("tableModels.moveUpButton"));
        action.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("tableModels.moveUpButton"));
        // Disabled in read-only mode, matching the NONE access the action then reports.
        action.setEnabled(!rightReadOnly);
        return createDualTableAction(action);
    }

    private DefaultDualJMoActionInToolbar createMoveDown() {
        final MoveAction action = new MoveAction(1, rightReadOnly, this, moSet);
        action.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("down.icon"));
        action.putValue(Action.NAME, ATRResource.getString("tableModels.moveDownButton"));
        action.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("tableModels.moveDownButton"));
        action.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("tableModels.moveDownButton"));
        action.setEnabled(!rightReadOnly);
        return createDualTableAction(action);
    }

    private DefaultDualJMoActionInToolbar createDualTableAction(MoveAction action) {
        // Wraps the action so the toolbar enables it only while an object is selected and the
        // action's access allows it.
        return new DefaultDualJMoActionInToolbar(action) {

            public void setSelectedMo(ManagedObject mo) {
                setEnabled(mo != null && action.getAccess().isAllowed());
            }

            // MoveAction reads the current selection itself, so there is nothing to prepare before
            // it runs.
            @Override
            public void processBeforeAction(ManagedObject mo) {
                // no Operation
            }
        };
    }

    @Override
    public JMoDualTablePanel getTable() {
        return jMoDualTablePanel;
    }

    /**
     * Tells the dual table which objects to show, which ones count as sorted, and how adding or
     * removing one changes ORDER_BY_INDEX.
     */
    private static class SelectedSortedFunctor implements DualTableFunctor {

        private final MoSet moSet;

        private SelectedSortedFunctor(MoSet moSet) {
            this.moSet = moSet;
        }

        public ObjectType getLeadingObjectType() {
            return DEGfxFormatSelectedFieldType.INSTANCE;
        }

        /**
         * isLeftTable chooses the column set. The left table can be sorted on its ORDER column.
         * The right table has sorting disabled, orders its name column by ORDER_BY_INDEX and adds
         * an editable ascending flag.
         */
        public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
            IsExportedRendererParameters isExportedRendererParameters = new IsExportedRendererParameters();

            if (!isLeftTable) {
                builder.disableSort();
            } else {

                // order
                builder.sortOnNextColumn()
                .addColorColumn(DEGfxFormatSelectedFieldType.ORDER, isExportedRendererParameters)
                .setCurrentColumnAlign(JLabel.CENTER);

            }

            // name
            builder.addColorColumn(DEGfxFormatSelectedFieldType.SECTION_UNIQUE_NAME, isExportedRendererParameters);

            // The provider applies to the current column, the section name just added, so in the
            // right table that column compares by ORDER_BY_INDEX instead of by name.
            if (!isLeftTable) {
                // custom comparator provider
                builder.setCurrentColumnComparableProvider((mo, moSet1, handler) -> mo.get(DEGfxFormatSelectedFieldType.ORDER_BY_INDEX));
            }

            // name
            builder.addIconColumn(ATRResource.getString("name"), new ColumnNameIconConverter(), true, isExportedRendererParameters);

            if (!isLeftTable) {
                // order by asc
                builder.addEditableColumn(DEGfxFormatSelectedFieldType.ORDER_BY_ASC, isExportedRendererParameters);
            }
        }

        /**
         * Formula fields are always shown. A formula variable is hidden when another field's
         * aggregation user formula uses it. Any other field is shown only if it has no aggregated
         * field variable name, and a null object yields false.
         */
        public boolean isDisplayed(ManagedObject mo) {
            // exclude variable for formula fields and
            // formula used for aggregation

            if (mo != null) {
                boolean isVariableForFormula = StringUtils.isNotEmpty(mo.get(DEGfxFormatSelectedFieldType.VARIABLE_NAME));
                if (DEGfxFormatSelectedFieldType.isFormula(mo)) {
                    return true;
                } else if (isVariableForFormula) {
                    return !isFieldUsedAsAggregatedFormulaVariable(mo);
                }
                String aggregatedFieldVariableName = mo.get(DEGfxFormatSelectedFieldType.AGGREGATED_FIELD_VARIABLE_NAME);
                return StringUtils.isEmptyString(aggregatedFieldVariableName);
            }

            return false;
        }

        /**
         * Uses the same non-negative test as MoveAction and getNextOrder, so null and -1 both mean
         * the field is not sorted.
         */
        public boolean isAssociated(ManagedObject mo) {
            final Integer order = mo.get(DEGfxFormatSelectedFieldType.ORDER_BY_INDEX);
            return order != null && order >= 0;
        }

        private boolean isFieldUsedAsAggregatedFormulaVariable(ManagedObject selectedFieldMo) {
            if (selectedFieldMo == null) {
                return false;
            }
            String variableName = selectedFieldMo.get(DEGfxFormatSelectedFieldType.VARIABLE_NAME);
            if (StringUtils.isEmptyString(variableName)) {
                return false;
            }

            // Searches for a different field (its own ID is excluded) that is in
            // AGGREGATION_USER_FORMULA mode and whose aggregated field variable name equals this
            // variable.
            MoList relatedAggegatedFormulaMoList = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE, new AndFilter(new MoFilter[] {
                    new MoFieldFilter(DEGfxFormatSelectedFieldType.AGGREGATED_FIELD_VARIABLE_NAME, variableName),
                    new MoFieldFilter(DEGfxFormatSelectedFieldType.EDITABLE_FORMULA_MODE, "AGGREGATION_USER_FORMULA"),
                    new MoFieldExcludedFilter(DEGfxFormatSelectedFieldType.ID, selectedFieldMo.get(DEGfxFormatSelectedFieldType.ID))}));

            return relatedAggegatedFormulaMoList.isNotEmpty();
        }

        public void addMo(ManagedObject mo) {
            int nextOrder = getNextOrder();
            // Appends the field at the end of the current sort order.
            moSet.update(mo.getKey(), DEGfxFormatSelectedFieldType.ORDER_BY_INDEX, nextOrder);
        }

        public void removeMo(ManagedObject mo) {
            // -1 marks the field as not sorted, so isAssociated returns false and the move actions
            // no longer pick it up.
            moSet.update(mo.getKey(), DEGfxFormatSelectedFieldType.ORDER_BY_INDEX, -1);
        }

        private int getNextOrder() {
            MoList alreadySelectedMos = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE, (mo) -> {
                Integer orderByIndex = mo.get(DEGfxFormatSelectedFieldType.ORDER_BY_INDEX);
                return orderByIndex != null && orderByIndex >= 0;
            });

            // 1 when no field is sorted yet, otherwise one past the highest index
            Set<Integer> indices = alreadySelectedMos.getUniqueValues(DEGfxFormatSelectedFieldType.ORDER_BY_INDEX);
            // For existing indices 0, 3 and 1 this yields 4; gaps are left as they are.
            return indices.isEmpty() ? 1 : Collections.max(indices) + 1;
        }

    }

    /**
     * Maps keypad minus to moving up and keypad plus to moving down, acting on key release.
     */
    private static class UpDownKeyListener extends KeyAdapter {

        private final DefaultDualJMoActionInToolbar moveUpAction;
        private final DefaultDualJMoActionInToolbar moveDownAction;
        private final boolean                       rightReadOnly;

        private UpDownKeyListener(DefaultDualJMoActionInToolbar moveUpAction, DefaultDualJMoActionInToolbar moveDownAction, boolean rightReadOnly) {
            this.moveUpAction = moveUpAction;
            this.moveDownAction = moveDownAction;
            this.rightReadOnly = rightReadOnly;
        }

        @Override
        public void keyReleased(KeyEvent e) {
            int keyCode = e.getKeyCode();

            // The wrapper is called directly rather than through its toolbar button, so read-only
            // mode is checked again here.
            if (KeyEvent.VK_SUBTRACT == keyCode && !rightReadOnly) {
                moveUpAction.actionPerformed();
            }

            if (KeyEvent.VK_ADD == keyCode && !rightReadOnly) {
                moveDownAction.actionPerformed();
            }

        }
    }

}
