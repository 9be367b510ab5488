/*
 * Toolbar action that raises the displayed precision by calling incrementPrecision on the manager
 * it is given each time it fires. Its icon and both descriptions come from the more.precision
 * resource key.
 */
package com.brabetor.client.utils.precision;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.resources.IconsResource;

public class MorePrecisionAction extends CustomAbstractAction {
    /**
     * The manager is supplied by the caller rather than created here, so the change reaches
     * whichever manager the caller shares.
     */
    private final PrecisionFromPropertiesManager precisionFromPropertiesManager;

    public MorePrecisionAction(PrecisionFromPropertiesManager precisionFromPropertiesManager) {
        this.precisionFromPropertiesManager = precisionFromPropertiesManager;
        this.putValue(SMALL_ICON, IconsResource.getImageIcon("more.precision"));
        this.putValue(LONG_DESCRIPTION, ATRResource.getString("more.precision"));
        this.putValue(SHORT_DESCRIPTION, ATRResource.getString("more.precision"));
    }

    @Override
    public void actionPerformed() {
        this.precisionFromPropertiesManager.incrementPrecision();
    }
}
