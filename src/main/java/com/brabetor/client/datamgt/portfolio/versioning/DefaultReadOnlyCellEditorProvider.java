package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;

import java.awt.Component;

/**
 * This class aim to disable versioned cells in delta columns
 */
class DefaultReadOnlyCellEditorProvider extends DefaultCellEditorProvider {

    final Field editableField;
    private final PortfolioFieldVersionsPanel.DeltaContainer deltaContainer;
    final MoSet localMoSet;

    DefaultReadOnlyCellEditorProvider(final Field editableField, final MoFilter valuesFilter,
                                      final PortfolioFieldVersionsPanel.DeltaContainer deltaContainer,
                                      final MoSet localMoSet) {
        super(editableField, valuesFilter);
        this.editableField = editableField;
        this.deltaContainer = deltaContainer;
        this.localMoSet = localMoSet;
    }

    @Override
    public Component getEditor(final MoSet moSet, final MoSelectionHandler isolatedSelectionHandler,
                               final MoDescriptionHandler descriptionHandler) {
        // A null editor leaves the cell read-only; the default editor is built only when every
        // delta rule allows editing.
        if (!checkDeltaMo(isolatedSelectionHandler)) {
            return null;
        }
        return super.getEditor(moSet, isolatedSelectionHandler, descriptionHandler);
    }

    /**
     * Method to disable some cells in portfolio delta tables
     *
     * @param isolatedSelectionHandler selection handler.
     * @return boolean indicating validation of filter
     */
    boolean checkDeltaMo(final MoSelectionHandler isolatedSelectionHandler) {
        // The delta row is the last selected object of the edited field's own type; the checks
        // below call methods on it, so a selection must exist.
        final ManagedObject deltaMo = isolatedSelectionHandler.getLastSelectedMo(editableField.getObjectType());

        // end date columns are always disabled !
        if (deltaContainer.getEndDateField().equals(editableField)) {
            return false;
        }

        // On the current delta (last) : DeltaDateComments are disabled !
        if (deltaContainer.isCurrentDeltaMo(deltaMo.getKey())
                && deltaContainer.getCommentField().equals(editableField)) {
            return false;
        }

        // A delta without begin date (first row) : its begin date is ALWAYS disabled !
        if (deltaMo.get(deltaContainer.getBeginDateField()) == null
                && deltaContainer.getBeginDateField().equals(editableField)) {
            return false;
        }
        // Every other field of every delta stays editable.
        return true;
    }
}
