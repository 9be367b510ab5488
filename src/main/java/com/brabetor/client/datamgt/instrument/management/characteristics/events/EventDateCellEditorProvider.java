/*
 * Supplies the editor for the EVENT_DATE column of an event summary table. It takes the parent's
 * editor and, when that editor is a date combo box, attaches a validator and an Enter-key handler.
 * The validator rejects dates earlier than the model's first integration date. It also rejects
 * dates already used by another line with the same typogen type and source. Accepted values are
 * passed to the model through updateValue.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics.events;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.combo.JMoDateComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

public class EventDateCellEditorProvider extends DefaultCellEditorProvider {

    private final EventSummaryModel eventSummaryModel;

    EventDateCellEditorProvider(EventSummaryModel eventSummaryModel) {
        super((Field)EventSummaryType.EVENT_DATE, false);

        this.eventSummaryModel = eventSummaryModel;
    }

    @Override
    public Component getEditor(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler moDescriptionHandler) {
        Component typogenEventDateEditor = super.getEditor(moSet, selectionHandler, moDescriptionHandler);

        // The row is captured once, when the editor is built, so the validator below always checks
        // against this row, not a later selection.
        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(EventSummaryType.INSTANCE);
        if(typogenEventDateEditor instanceof JMoDateComboBox) {
            JMoDateComboBox eventDateEditor = (JMoDateComboBox)typogenEventDateEditor;
            // Returning false rejects the new value. For example, if the first integration date is
            // 10 March and the new value is 9 March, after() is true and the edit is refused. A
            // value equal to that date passes, because after() is strict.
            eventDateEditor.setValidator((oldValue, newValue) -> {
                // la date ne peut pas preceder la premiere date d'integration
                if(eventSummaryModel.getFirstIntegrationDate().after(newValue)) {
                    return false;
                }

                return !targetKeyAlreadyExist(lastSelectedMo, newValue);

            });


            // Pressing Enter ends the edit at once; keyReleased does nothing.
            eventDateEditor.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                        endEdit();
                    }
                }

                @Override
                public void keyReleased(KeyEvent e) {

                }
            });
        }
        // If the parent returns anything other than a date combo box, it is returned unchanged,
        // with no validator or key handling.
        return typogenEventDateEditor;
    }

    public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
        // The value is cast to Date, so a non-Date value throws here.
        eventSummaryModel.updateSummaryTypeDate(currentMo, (Date)value);
    }

    private boolean targetKeyAlreadyExist(ManagedObject currentMo, Date value) {
        // Looks up a line by the current row's typogen type and source plus the proposed date.
        ManagedObject managedObject = eventSummaryModel.findLine(
                currentMo.get(EventSummaryType.TYPOGEN_TYPE_ID),
                currentMo.get(EventSummaryType.SOURCE_ID),
                value);

        // A null result and the NULL sentinel both mean no matching line exists.
        if(managedObject == null || ManagedObject.NULL.equals(managedObject)) {
            return false;
        }

        // Comparing IDs lets a row keep its own date. If findLine returns the row being edited,
        // the IDs match and the date is not counted as a duplicate.
        return !managedObject.get(EventSummaryType.ID).equals(currentMo.get(EventSummaryType.ID));
    }
}
