/*
 * Opens the instrument-details frame for the instrument in the most recently stored managed
 * object, reading its id through a configurable field. The object arrives either through
 * moSelected or through the listener installed by setEnabledListener. That listener also controls
 * enablement: the action is on only for a single non-null selection whose id field is set, and off
 * for any multi-selection.
 */
package com.brabetor.client.actions.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.InstrumentDetailsFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import javax.swing.Action;

public class InstrumentShortcut extends MoOpenFrameWithScreenCodeAction {

    private final Field<Integer> idField;
    /**
     * Stays null until a selection is stored, and actionPerformed reads it without a null check,
     * so a selection must arrive before the action fires.
     */
    private ManagedObject instrumentMo;

    /**
     * @param moAccess - to check if user has access to specific frame type
     */
    public InstrumentShortcut(MoAccess moAccess) {
        // Defaults to the ID field of the instrument type and the standard labels. The raw Field
        // cast lets that field be used as a Field<Integer>.
        this(moAccess, (Field) ATTRInstrumentType.ID, false);
    }

    /**
     * @param moAccess - to check if user has access to specific frame type
     */
    public InstrumentShortcut(MoAccess moAccess, Field<Integer> idField, boolean useLongName) {
        super(moAccess, ScreenCodeConfig.IN01);
        // With useLongName, the name, the tooltip and the long description all become the
        // IN01.long resource text followed by "..."; otherwise this constructor leaves them
        // untouched.
        if (useLongName) {
            String longName = ATRResource.getString("IN01.long");
            putValue(Action.NAME, longName + "...");
            putValue(Action.SHORT_DESCRIPTION, longName + "...");
            putValue(Action.LONG_DESCRIPTION, longName + "...");
        }
        this.idField = idField;
    }

    @Override
    public void actionPerformed() {
        ManagedObject frameMo = InstrumentDetailsFrameType.frameMo(instrumentMo.get(idField));
        FrameManager.open(frameMo);
    }

    @Override
    public void moSelected(ManagedObject instrumentMo) {
        this.instrumentMo = instrumentMo;
    }

    public void setEnabledListener(MoSelectionHandler selectionHandler) {
        // Listens only for the object type that owns idField.
        selectionHandler.addListener(idField.getObjectType(), new MoSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                setEnabled(mo != null && mo.get(idField) != null);
                // A null selection disables the action but keeps the previously stored object.
                if (mo != null) {
                    instrumentMo = mo;
                }
            }

            @Override
            public void mosSelected(ManagedObject[] mos) {
                // Any multi-selection disables the action and leaves the stored object unchanged.
                setEnabled(false);
            }
        });
        // Starts disabled until the first single selection with a set id arrives.
        setEnabled(false);
    }
}
