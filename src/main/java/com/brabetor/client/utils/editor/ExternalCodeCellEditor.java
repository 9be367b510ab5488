/*
 * Provides a text field editor for one external code of the last selected instrument. On
 * construction it reads the existing code of the given external code type from the panel context's
 * MoSet and shows it. The field is disabled when the context is read-only. getValue returns the
 * typed text, which the provider later writes back.
 */
package com.brabetor.client.utils.editor;

import static com.brabetor.metamodel.instrument.ATTRInstrumentType.ID;
import static com.brabetor.metamodel.instrument.InstrExternalCodeType.EXTERNAL_CODE;
import static com.brabetor.metamodel.instrument.InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID;
import static com.brabetor.metamodel.instrument.InstrExternalCodeType.INSTR_ID;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.mo.table.editor.MoCellEditor;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;

import javax.swing.JComponent;

public class ExternalCodeCellEditor implements MoCellEditor {

    private JComponent component;

    private final Integer externalCodeId;
    private final MoPanelContext moPanelContext;

    /**
     * Package-private; ExternalCodeCellEditorProvider builds it with the external code type id
     * from its column field.
     */
    ExternalCodeCellEditor(Integer externalCodeId, MoPanelContext moPanelContext) {
        this.externalCodeId = externalCodeId;
        this.moPanelContext = moPanelContext;
        this.component = createEditor();
    }

    private JComponent createEditor() {
        component = new GUITextField();
        ((GUITextField) component).setText(getInitialValue());
        component.setEnabled(!moPanelContext.isReadOnly());
        return component;
    }

    @Override
    public JComponent getEditor() {
        return component;
    }

    public JComponent getCurrentEditor() {
        return null;
    }

    public Object getValue() {
        if (component == null)
            return null;

        return ((GUITextField) component).getText();
    }

    public void editionStopped() {
    }

    /**
     * Requires a selected instrument, since the result of getLastSelectedMo is dereferenced
     * directly. It takes the first InstrExternalCode object matching that instrument's id and this
     * type id. It returns null when there is none.
     */
    private String getInitialValue() {
        ManagedObject instrExternalCodeMo = moPanelContext.getMoSet().getAll(InstrExternalCodeType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(INSTR_ID, moPanelContext.getSelectionHandler().getLastSelectedMo(ATTRInstrumentType.INSTANCE).get(ID)),
                        new MoFieldFilter(EXTERNAL_CODE_TYPE_ID, externalCodeId)
                )).getFirstOrNull();

        if (instrExternalCodeMo != null) {
            return instrExternalCodeMo.get(EXTERNAL_CODE);
        }
        return null;
    }
}
