/*
 * Provides a Swing edit action for a selection of instruments. The action starts disabled and
 * turns on when a non-empty selection exists, the panel is not read-only and an extra
 * caller-supplied rule holds. When triggered, it opens a dialog where one field and one value are
 * chosen. If the dialog is confirmed, the value is written to every selected instrument in the
 * panel's object set, either directly or through the typogen manager, and the parent is repainted.
 */
package com.brabetor.client.checks.instrument.edition;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.instrument.results.ResultDetailsPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.typogen.AttrInstrumentTypogenManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;

import java.awt.Component;
import java.util.function.BooleanSupplier;

public class InstrumentMassEditAction extends CustomAbstractAction {

    /**
     * Default extra rule used by the four-argument constructor, so that only the selection and the
     * read-only state decide.
     */
    private static final BooleanSupplier ALWAYS_TRUE = () -> true;

    private final Integer currentModelId;
    private final MoPanelContext moPanelContext;
    private final Component parent;
    private final MoSelectionHandler localSelectionHandler;
    private final BooleanSupplier additionalEnableRule;

    public InstrumentMassEditAction(MoSelectionHandler localSelectionHandler, MoPanelContext moPanelContext,
                                    Component parent, Integer currentModelId) {
        this(localSelectionHandler, moPanelContext, parent, currentModelId, ALWAYS_TRUE);
    }


    public InstrumentMassEditAction(MoSelectionHandler localSelectionHandler, MoPanelContext moPanelContext,
                                    Component parent, Integer currentModelId, BooleanSupplier additionalEnableRule) {
        super(ActionInfoBuilder.init()
                .withLabel(ATRResource.getString("button.Edit"))
                .withTooltip(ATRResource.getString("button.Edit"))
                .withHelpDescription(ATRResource.getString("button.Edit"))
                .withIcon(IconsResource.getImageIcon("button-edit"))
                .get());
        this.currentModelId = currentModelId;
        this.moPanelContext = moPanelContext;
        this.parent = parent;
        this.localSelectionHandler = localSelectionHandler;
        this.additionalEnableRule = additionalEnableRule;
        // Stays disabled until the first selection event arrives from the listener registered
        // next.
        setEnabled(false);
        initListeners();
    }

    private void initListeners() {
        localSelectionHandler.addListener(ATTRInstrumentType.INSTANCE, new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                // The extra rule is evaluated only when a selection event arrives; if its answer
                // changes later, the state is not refreshed until the next selection.
                setEnabled(!moPanelContext.isReadOnly() && mo != null && additionalEnableRule.getAsBoolean());
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {
                // A null or empty selection disables the action, as does a read-only panel.
                setEnabled(!moPanelContext.isReadOnly() && mos != null && mos.length > 0 && additionalEnableRule.getAsBoolean());
            }
        });
    }

    @Override
    public void actionPerformed() {
        // The selection is read again when the action is triggered rather than cached from the
        // listener events.
        ManagedObject[] selectedMos = localSelectionHandler.getLastSelectedMos(ATTRInstrumentType.INSTANCE);
        // Name and code columns are also excluded by the dialog itself, in addition to the columns
        // passed here.
        InstrumentMultipleEditionDialog instrumentMultipleEditionPanel = new InstrumentMultipleEditionDialog(selectedMos, parent, moPanelContext, ATTRInstrumentTableType.INSTANCE, currentModelId, ResultDetailsPanel.NON_EDITABLE_COLUMNS);
        instrumentMultipleEditionPanel.setVisible(true);
        // Reading the outcome right after setVisible relies on setVisible blocking until the
        // dialog closes.
        if (!instrumentMultipleEditionPanel.isCancelled()) {
            Field field = instrumentMultipleEditionPanel.getSelectedField();
            Object value = instrumentMultipleEditionPanel.getValue();
            // The chosen field's object type picks the path: instrument fields are set directly on
            // each instrument key, and fields of any other type go through the typogen manager.
            if (field.getObjectType().equals(ATTRInstrumentType.INSTANCE)) {
                massUpdateValueForInstrument(moPanelContext.getMoSet(), selectedMos, value, field);
            } else {
                massUpdateValueForTypogen(moPanelContext.getMoSet(), selectedMos, value, field);
            }
            // The parent is repainted so the edited values show at once.
            parent.repaint();
        }
    }

    private void massUpdateValueForInstrument(MoSet moSet, ManagedObject[] attrInstrumentMos, Object value, Field field) {
        // One update per selected instrument, all with the same field and value; for three
        // selected instruments moSet.update is called three times.
        for (ManagedObject attrInstrumentMo : attrInstrumentMos) {
            Key key = attrInstrumentMo.getKey();
            moSet.update(key, field, value);
        }
    }

    private void massUpdateValueForTypogen(MoSet moSet, ManagedObject[] attrInstrumentMos, Object value, Field field) {
        AttrInstrumentTypogenManager.updateValue(field, value, moSet, attrInstrumentMos);
    }
}
