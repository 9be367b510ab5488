/*
 * Provides the cell editor for an instrument external code column. The external code type id comes
 * from the field's EXTERNAL_CODE_TYPE_KEY additional data. getEditor wraps the MoSet, selection
 * handler, local description handler and read-only flag into a MoPanelContext for
 * ExternalCodeCellEditor. updateValue writes the committed text back to the InstrExternalCode
 * object for that instrument and type.
 */
package com.brabetor.client.utils.editor;

import static com.brabetor.metamodel.instrument.ATTRInstrumentType.ID;
import static com.brabetor.metamodel.instrument.InstrExternalCodeType.BEGIN_DATE;
import static com.brabetor.metamodel.instrument.InstrExternalCodeType.EXTERNAL_CODE;
import static com.brabetor.metamodel.instrument.InstrExternalCodeType.EXTERNAL_CODE_TYPE_ID;
import static com.brabetor.metamodel.instrument.InstrExternalCodeType.INSTR_ID;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.tablemodel.data.instruments.ATTRInstrumentTableType;

import java.awt.Component;

public class ExternalCodeCellEditorProvider extends DefaultCellEditorProvider {

    private final Field field;
    private final MoStringifier stringifier;
    private final boolean rightReadOnly;

    public ExternalCodeCellEditorProvider(Field field, MoStringifier stringifier, boolean rightReadOnly) {
        super(field);
        this.field = field;
        this.stringifier = stringifier;
        this.rightReadOnly = rightReadOnly;
    }

    public MoStringifier getValueStringifier(MoDescriptionHandler localMoDescriptionHandler) {
        return stringifier;
    }

    public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler localMoDescriptionHandler) {
        return null;
    }

    public Component getEditor(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler localMoDescriptionHandler) {
        Integer externalCodeId = (Integer) field.getAdditionalData(ATTRInstrumentTableType.EXTERNAL_CODE_TYPE_KEY);

        MoPanelContext panelContext = MoPanelContextBuilder.init()
                .withMoSet(moSet)
                .withMoSelectionHandler(selectionHandler)
                .overrideMoDescriptionHandler(localMoDescriptionHandler)
                .withReadOnly(rightReadOnly)
                .getPanelContext();

        // A new editor per call reloads the current code of the selected instrument; the instance
        // is kept in the inherited editor field.
        editor = new ExternalCodeCellEditor(externalCodeId, panelContext);
        return editor.getEditor();
    }

    /**
     * Uses the same lookup as ExternalCodeCellEditor.getInitialValue, the first object matching
     * instrument id and type id, so the value written goes to the object that was shown. For
     * example, with no existing code for instrument 7 and type 3, a key (7, 3, null begin date) is
     * created. EXTERNAL_CODE is then set on it.
     */
    public void updateValue(MoSet moSet, ManagedObject attrInstrumentMo, Object value) {
        Integer instrumentId = attrInstrumentMo.get(ID);
        Integer externalCodeTypeId = (Integer) field.getAdditionalData(ATTRInstrumentTableType.EXTERNAL_CODE_TYPE_KEY);
        ManagedObject instrExternalCodeMo = moSet.getAll(InstrExternalCodeType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(INSTR_ID, instrumentId),
                        new MoFieldFilter(EXTERNAL_CODE_TYPE_ID, externalCodeTypeId)
                )).getFirstOrNull();

        // Create the external code object when the instrument has none of this type yet
        Key key;
        if (instrExternalCodeMo == null) {
            key = KeyBuilder.init(InstrExternalCodeType.INSTANCE)
                    .set(INSTR_ID, instrumentId)
                    .set(EXTERNAL_CODE_TYPE_ID, externalCodeTypeId)
                    .set(BEGIN_DATE, null)
                    .getKey();
            // Creation must come first so that the update below has an object to write to under
            // this key.
            moSet.create(key);
        } else {
            key = instrExternalCodeMo.getKey();
        }

        // The value is expected to be the String from ExternalCodeCellEditor.getValue.
        moSet.update(key, EXTERNAL_CODE, (String) value);

    }
}
