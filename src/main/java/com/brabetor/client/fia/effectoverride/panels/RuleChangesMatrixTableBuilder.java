/*
 * Builds the effect override matrix table for the matrix object type, with rows filtered against
 * the selected rule through the rule id field. Columns are laid out in a fixed order: a leading
 * weight-sum error icon column, the source effect column, one column per effect field, and a
 * trailing icon column. In preview mode the effect columns only show colored values. Otherwise
 * they are editable, and their headers carry a shared action that dispatches all effects into one.
 * A right-click table menu offers the same dispatch for the clicked column, and the table
 * refreshes whenever the selected effect override rule changes. All building happens in the
 * constructor; createMatrixTable only hands back the result.
 */
package com.brabetor.client.fia.effectoverride.panels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.fia.effectoverride.utils.EffectOverrideMatrixObjectTypeManager;
import com.brabetor.client.fia.effectoverride.utils.EffectOverrideTypeComparator;
import com.brabetor.client.fia.effectoverride.utils.WeightSumErrorManager;
import com.brabetor.client.fia.effectoverride.utils.actions.DispatchAllEffectsInOneAction;
import com.brabetor.client.fia.effectoverride.utils.filter.EffectChangeTableMoFilter;
import com.brabetor.client.fia.effectoverride.utils.provider.AllEffectsInForHeaderTargetFieldProvider;
import com.brabetor.client.fia.effectoverride.utils.provider.AllEffectsInTableTargetFieldProvider;
import com.brabetor.client.fia.effectoverride.utils.provider.EffectColumnMoComparableProvider;
import com.brabetor.client.fia.effectoverride.utils.provider.MatrixCellEditorProvider;
import com.brabetor.client.fia.effectoverride.utils.renderer.NonPtfIntoPtfIconConverter;
import com.brabetor.client.fia.effectoverride.utils.renderer.WhiteBackgroundRendererParameters;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.stringifier.DoubleStringifier;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.functions.rate.EffectOverrideChangeType;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;

import java.awt.Color;

class RuleChangesMatrixTableBuilder
{

    private final JMoTable matrixTable;


    public RuleChangesMatrixTableBuilder(EffectOverrideMatrixObjectTypeManager matrixManager, MoSet moSet,
            MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isRightReadOnly,
            boolean forPreview)
    {

        // These two columns take indices 0 and 1; the resize calls after getTable rely on that
        // position.
        JMoTableBuilder tableBuilder = JMoTableBuilder
                .init(matrixManager.getObjectType(), moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL,
                        isRightReadOnly)
                .addIconColumn("", WeightSumErrorManager.createIconConverter(matrixManager),
                        WeightSumErrorManager.createRendererParameter(matrixManager, null))
                .sortOnNextColumn()
                .addColumn(ATRResource.getString("tag.effect"),
                        matrixManager.getSourceEffectField(),
                        new EffectColumnMoComparableProvider(matrixManager, new EffectOverrideTypeComparator(moSet)),
                        WeightSumErrorManager.createRendererParameter(matrixManager, null)
                );


        MoStringifier effectOverrideTypeMoStringifier = TypeStringifiers.getStringifier(TEffectOverrideType.INSTANCE);

        // One provider and one header action are shared by every effect column. The provider can
        // only be hooked to the header after the table exists, further down.
        AllEffectsInForHeaderTargetFieldProvider allEffectsInForHeaderTargetFieldProvider = new AllEffectsInForHeaderTargetFieldProvider();

        DispatchAllEffectsInOneAction dispatchAllEffectsInOneForHeaderAction = new DispatchAllEffectsInOneAction(
                matrixManager, selectionHandler, allEffectsInForHeaderTargetFieldProvider, moSet);

        // Header text comes from stringifying the override type object linked to the field, and
        // the header color comes from that object's type id.
        for (DoubleField effectField : matrixManager.getEffectFields())
        {
            ManagedObject effectOverrideTypeMo = matrixManager.getEffectOverrideTypeMo(effectField);
            String columnName = effectOverrideTypeMoStringifier.toString(effectOverrideTypeMo, moSet);
            // Preview columns get no cell editor and no header menu action. Editable columns each
            // get their own editor provider bound to their effect field, plus the shared dispatch
            // action.
            if (forPreview)
            {
                tableBuilder.addColorColumn(columnName, effectField, WeightSumErrorManager.createRendererParameter(matrixManager, effectOverrideTypeMo));
            }
            else
            {
                MatrixCellEditorProvider matrixCellEditorProvider = new MatrixCellEditorProvider(effectField, matrixManager, selectionHandler);
                tableBuilder.addEditableColumn(columnName, effectField, matrixCellEditorProvider, WeightSumErrorManager.createRendererParameter(matrixManager, effectOverrideTypeMo));
                tableBuilder.addCurentColumnHeaderPopupMenuAction(dispatchAllEffectsInOneForHeaderAction);
            }
            // Applies to the column just added in this iteration, whichever branch added it.
            tableBuilder.setCurrentColumnHeaderColor(getColorOfColumnHeader(effectOverrideTypeMo));
        }

        // Added after the loop so it is always the last column, which the resize by size() - 1
        // below depends on.
        tableBuilder.addIconColumn("", new NonPtfIntoPtfIconConverter(matrixManager),
                new WhiteBackgroundRendererParameters());

        this.matrixTable = tableBuilder
                .setFilter(new EffectChangeTableMoFilter(matrixManager.getRuleIdField(), selectionHandler))
                .disableSort()
                .setScrollable(true)
                .setVerticalHeader()
                .getTable();

        // Needs the built table, so it cannot move above getTable.
        allEffectsInForHeaderTargetFieldProvider.addListenersToMatrixTableHeader(matrixTable);
        matrixTable.getTableHeader().setReorderingAllowed(false);
        // Index 0 is the error icon column, index 1 the source effect column widened to 180, and
        // the last index the trailing icon column.
        TableUtils.resizeIconColumn(matrixTable, 0);
        TableUtils.resizeColumn(matrixTable, 1, 180);
        TableUtils.resizeIconColumn(matrixTable, matrixTable.getColumns().size() - 1);
        // The effect columns from index 2 are sized to the text of the value 1 formatted as a
        // weight with constant precision, so every column gets the same width.
        DoubleStringifier doubleStringifier = new DoubleStringifier(EffectOverrideChangeType.WEIGHT);
        doubleStringifier.setConstantPrecision(true);
        TableUtils.resizeColumnsUsingTemplate(matrixTable, 2, doubleStringifier.toString(1D));

        // Both calls read the matrixTable field, so they must run after it is assigned.
        addPopupMenu(matrixManager, moSet, selectionHandler);
        registerListener(selectionHandler);
    }


    /**
     * Returns the one table built in the constructor on every call.
     */
    public JMoTable createMatrixTable()
    {
        return matrixTable;
    }


    private void addPopupMenu(EffectOverrideMatrixObjectTypeManager matrixManager, MoSet moSet,
            MoSelectionHandler selectionHandler)
    {
        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(matrixTable);

        AllEffectsInTableTargetFieldProvider allEffectsInTableTargetFieldProvider = new AllEffectsInTableTargetFieldProvider();
        DispatchAllEffectsInOneAction dispatchAllEffectsInOneAction = new DispatchAllEffectsInOneAction(matrixManager,
                selectionHandler, allEffectsInTableTargetFieldProvider, moSet);
        popupMenu.addAction(dispatchAllEffectsInOneAction);

        // Before each display, the single action is adapted to the clicked column. A column with a
        // field becomes the dispatch target and gives the action its label. A click with no
        // column, or on a column without a field, disables the action and shows the no-effects
        // label instead.
        matrixTable.setPopupMenuWithBeforeShowFunctor(popupMenu, (clickedColumn) ->
        {
            if (clickedColumn != null && clickedColumn.getField() != null)
            {
                dispatchAllEffectsInOneAction.setName(ATRResource.getMessage("effectOverrideRule.dispatchAllEffectsIn",
                        clickedColumn.getName()));
                dispatchAllEffectsInOneAction.setEnabled(true);
                allEffectsInTableTargetFieldProvider.setTargetField(clickedColumn.getField());
            }
            else
            {
                dispatchAllEffectsInOneAction
                        .setName(ATRResource.getString("effectOverrideRule.noEffectsToDispatch"));
                dispatchAllEffectsInOneAction.setEnabled(false);
            }
        });

    }


    private void registerListener(MoSelectionHandler selectionHandler)
    {
        selectionHandler.addListener(EffectOverrideRuleType.INSTANCE, (MoSingleSelectionListener) (effectOverrideRuleMo) ->
        {
            if (matrixTable != null)
            {
                matrixTable.refresh();
            }
        });
    }


    /**
     * Red marks portfolio-or-benchmark-only effects and wins even when the type also needs no
     * analytics. Blue marks types that need no analytics, and black covers the rest.
     */
    private Color getColorOfColumnHeader(ManagedObject effectOverrideTypeMo)
    {
        Integer effectTypeId = effectOverrideTypeMo.get(TEffectOverrideType.ID);
        boolean isPortfolioOrBenchmarkEffect = TEffectOverrideType.isPortfolioOrBenchmarkOnlyEffect(effectTypeId);
        boolean analytics = TEffectOverrideType.effectDoesNotRequireAnalytics(effectTypeId);
        Color color = Color.BLACK;
        if (isPortfolioOrBenchmarkEffect)
        {
            color = Color.RED;
        }
        else if (analytics)
        {
            color = Color.BLUE;
        }
        return color;
    }
}
