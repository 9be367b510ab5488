/*
 * Supplies the cell editor for one matrix column but withholds it when the cell pairs a portfolio
 * effect with a benchmark effect. The source effect comes from the last selected matrix line, and
 * the target effect comes from this column's field through the matrix manager. If
 * TEffectOverrideType reports that one is portfolio and the other benchmark, getEditor returns
 * null instead of an editor. Otherwise the default provider's editor is returned.
 */
package com.brabetor.client.fia.effectoverride.utils.provider;

import com.brabetor.client.fia.effectoverride.utils.EffectOverrideMatrixObjectTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.metamodel.typology.internaltypology.TEffectOverrideType;

import java.awt.Component;

public class MatrixCellEditorProvider extends DefaultCellEditorProvider
{
    private final Field field;
    private final EffectOverrideMatrixObjectTypeManager matrixManager;
    private final MoSelectionHandler selectionHandler;


    public MatrixCellEditorProvider(Field field, EffectOverrideMatrixObjectTypeManager matrixManager, MoSelectionHandler selectionHandler)
    {
        super(field);
        this.field = field;
        this.matrixManager = matrixManager;
        this.selectionHandler = selectionHandler;
    }

    @Override
    public Component getEditor(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler handler)
    {
        if (this.isNotEditable())
        {
            return null;
        }
        return super.getEditor(moSet, selectionHandler, handler);
    }

    private boolean isNotEditable()
    {
        // The check uses the selection handler given at construction, not the one passed to
        // getEditor, and requires a selected matrix line: a null result here makes the next line
        // throw.
        ManagedObject matrixLineMo = this.selectionHandler.getLastSelectedMo(matrixManager.getObjectType());
        Integer sourceEffectId = matrixLineMo.get(this.matrixManager.getSourceEffectField());
        Integer targetEffectId = this.matrixManager.getTargetFieldId(this.field);
        return TEffectOverrideType.oneEffectIsPortfolioAndTheOtherIsBenchmark(sourceEffectId, targetEffectId);
    }

}
