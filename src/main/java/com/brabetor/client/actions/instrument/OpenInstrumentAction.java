/*
 * Opens the instrument-details frame for the id that its InstrumentPropertiesProvider returns at
 * click time. Enablement is tied to the instrument-data right: every setEnabled call is combined
 * with isAccessible. An optional selection listener enables the action only when the selected
 * object has a value in a chosen field.
 */
package com.brabetor.client.actions.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.InstrumentDetailsFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

@Deprecated
public class OpenInstrumentAction extends MoOpenFrameAction {

    private final InstrumentPropertiesProvider propertiesProvider;

    public OpenInstrumentAction(MoAccess moAccess, InstrumentPropertiesProvider propertiesProvider) {
        this.propertiesProvider = propertiesProvider;
        putValue(Action.NAME, ATRResource.getString("open.instrument") + "...");
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("IN01"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("open.instrument") + "...");

        // Access is evaluated against the instrument-data right with the user's locale, and the
        // result is handed to the parent.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.INSTRUMENT_DATA));
    }


    public void actionPerformed() {

        ManagedObject frameMo = InstrumentDetailsFrameType.frameMo(propertiesProvider.getInstrId());

        FrameManager.open(frameMo);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // No caller can enable the action for a user without access: setEnabled(true) still leaves
        // it disabled when isAccessible is false.
        super.setEnabled(isEnabled && isAccessible());
    }


    public void setMoFieldListener(MoSelectionHandler moSelectionHandler, Field moField) {

        // The listener only decides enablement; the id that is opened still comes from the
        // provider, not from the selected object.
        moSelectionHandler.addListener(moField.getObjectType(), (MoSingleSelectionListener) mo -> {
            if (mo == null) {
                this.setEnabled(false);
                return;
            }

            Object value = mo.get(moField);
            // The isAccessible check here is applied again inside the overridden setEnabled.
            this.setEnabled(value != null && isAccessible());
        });
    }


    /**
     * Asked for the instrument id only when the action fires; its result goes unchanged to the
     * frame factory.
     */
    public interface InstrumentPropertiesProvider {
        Integer getInstrId();

    }

}
