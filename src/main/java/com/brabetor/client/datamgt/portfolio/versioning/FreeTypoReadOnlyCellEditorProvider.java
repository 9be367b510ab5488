/*
 * Gives a free-typology column of a delta table a combo of typology values in place of the default
 * editor, and writes the chosen value id into the selected delta in localMoSet. A cell refused by
 * the inherited checkDeltaMo gets no editor. Cells are shown through a stringifier that uses
 * FreeTypoVersionUtils to look up the typology value by the cell's integer id and the
 * versionnable's typogen type id. The selection handler finds the delta row twice: once when the
 * combo is built and again when a value is picked.
 */
package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.Component;

/**
 * Cell editor provider for free typology fields of delta tables : edits the value with a combo of typology values.
 */
class FreeTypoReadOnlyCellEditorProvider extends DefaultReadOnlyCellEditorProvider {

    private final MoStringifier freeTypoStringifier;
    private final PortfolioVersionnableInfo portfolioVersionnableInfo;
    private final MoSelectionHandler selectionHandler;
    private final JMoEditorFactory editorFactory;

    FreeTypoReadOnlyCellEditorProvider(final Field editableField, final PortfolioFieldVersionsPanel.DeltaContainer deltaContainer,
                                       final PortfolioVersionnableInfo portfolioVersionnableInfo, final JMoEditorFactory editorFactory,
                                       final MoSet localMoSet, final MoSelectionHandler selectionHandler) {
        // The parent gets MoFilter.ALL, and the combo below is also built with MoFilter.ALL.
        super(editableField, MoFilter.ALL, deltaContainer, localMoSet);
        this.portfolioVersionnableInfo = portfolioVersionnableInfo;
        this.selectionHandler = selectionHandler;
        // One stringifier is built and shared by all cells. It reads editableField and
        // portfolioVersionnableInfo from this instance each time a cell is rendered.
        this.freeTypoStringifier = createFreeTypoStringifier();
        this.editorFactory = editorFactory;
    }

    @Override
    public Component getEditor(final MoSet moSet, final MoSelectionHandler isolatedSelectionHandler,
                               final MoDescriptionHandler descriptionHandler) {
        // These cells return null and stay read only: end-date columns, the comment on the current
        // delta, and the begin date of a delta that has none.
        if (!checkDeltaMo(isolatedSelectionHandler)) {
            return null;
        }
        // Unlike the parent, this ignores moSet and descriptionHandler. The combo takes its state
        // from selectionHandler and localMoSet.
        return createTypoValueCombo();
    }

    public MoStringifier getValueStringifier(final MoDescriptionHandler descriptionHandler) {
        return freeTypoStringifier;
    }

    public void updateValue(final MoSet moSet, final ManagedObject selectedDeltaMo, final Object value) {
    }

    private MoStringifier createFreeTypoStringifier() {
        return new MoStringifier() {
            @Override
            public String toString(final ManagedObject deltaMo, final ReadOnlyMoSet moSet) {
                // The cell holds an Integer typology value id. A delta with value 7 and typogen
                // type 3 shows the label of the value keyed (id 7, typogen type 3).
                return FreeTypoVersionUtils.getStringifiedTypoGenValue(moSet,
                        (Integer) deltaMo.get(editableField), portfolioVersionnableInfo.getTypoGenTypeId());

            }
        };
    }

    private JMoComboBox createTypoValueCombo() {
        final SelectionChange selectionFunctor = new SelectionChange() {
            @Override
            public void selected(final ManagedObject typoValueMo) {
                // A null selection, meaning the combo was cleared, stores null in the delta's
                // field.
                Integer typogenValueId = null;
                if (typoValueMo != null) {
                    typogenValueId = typoValueMo.get(TTypogenValueType.ID);

                }

                // The delta is looked up again when the user picks a value, so the update goes to
                // whichever delta is selected at that moment.
                final ManagedObject selectedDeltaMo = selectionHandler.getLastSelectedMo(editableField.getObjectType());
                localMoSet.update(selectedDeltaMo.getKey(), editableField, typogenValueId);
            }
        };

        final ManagedObject selectedDeltaMo = selectionHandler.getLastSelectedMo(editableField.getObjectType());
        // This id is read before the combo exists, so the combo can be preselected with it.
        final Integer typoValueId = (Integer) selectedDeltaMo.get(editableField);

        final JMoComboBox typoValueCombo = editorFactory.getSelectionComboBox(TTypogenValueType.EXT_NAME, MoFilter.ALL,
                true, selectionFunctor);
        typoValueCombo.resize();
        // The combo is preselected only after it is built and resized.
        initialiseTypoGenValueCombo(typoValueCombo, typoValueId);
        return typoValueCombo;
    }

    /**
     * @param typoValueCombo the combo to initialize
     * @param typovalueId    the Typo value for which we want select a value
     */
    private void initialiseTypoGenValueCombo(final JMoComboBox typoValueCombo, final Object typovalueId) {

        // The key joins the versionnable's typogen type id with the cell's value id. It is
        // searched in localMoSet, not in the moSet passed to getEditor.
        final Key key = KeyBuilder.init(TTypogenValueType.INSTANCE)
                .set(TTypogenValueType.TYPOGEN_TYPE_ID, this.portfolioVersionnableInfo.getTypoGenTypeId())
                .set(TTypogenValueType.ID, (Integer) typovalueId).getKey();

        final ManagedObject typogenValueMo = this.localMoSet.findMo(key);
        if (typogenValueMo != null) {
            // If a value is found, it becomes the current item. If not, index -1 leaves the combo
            // with no selection.
            typoValueCombo.getModel().setSelectedItem(typogenValueMo);
        } else {
            // set value to null !
            typoValueCombo.setSelectedIndex(-1);
        }
    }
}
