/*
 * Opens a key-rates frame built from the provider's date range, instrument id and data-provider
 * id, all read when the action fires. Labels and icon come from the IN14 resources, and the
 * instrument-data right gates enablement through the overridden setEnabled.
 */
package com.brabetor.client.actions.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.KeyRatesFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

@Deprecated
public class OpenKeyRatesAction extends MoOpenFrameAction {

    private final InstrDataProvider propertiesProvider;

    public OpenKeyRatesAction(MoAccess moAccess, InstrDataProvider propertiesProvider) {
        this.propertiesProvider = propertiesProvider;
        putValue(Action.NAME, ATRResource.getString("IN14") + "...");
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("IN14"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("IN14") + "...");

        // Evaluates the instrument-data right for this user and locale and gives the result to the
        // parent.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.INSTRUMENT_DATA));
    }


    public void actionPerformed() {

        // Nothing is cached: each invocation reads all four values from the provider.
        ManagedObject frameMo = KeyRatesFrameType.frameMo(propertiesProvider.getFromDate(), propertiesProvider.getToDate(),
                propertiesProvider.getInstrumentId(), propertiesProvider.getDataProviderId()
        );

        FrameManager.open(frameMo);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // setEnabled(true) has no effect unless the user has access, so callers cannot bypass the
        // rights check.
        super.setEnabled(isEnabled && isAccessible());
    }

}
