/*
 * Base for actions that open a frame, whose label, icon and enabled state come from a
 * ScreenCodeConfig entry.
 */
package com.brabetor.client.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public abstract class MoOpenFrameWithScreenCodeAction extends MoOpenFrameAction {
    protected MoOpenFrameWithScreenCodeAction(
            MoAccess moAccess, ScreenCodeConfig screenCodeConfig) {
        // The constant's name, for example IN01, is the resource key for the label and both
        // descriptions, each suffixed with an ellipsis, and also the icon key.
        final String name = screenCodeConfig.name();
        putValue(Action.NAME, ATRResource.getString(name) + "...");
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon(name));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString(name) + "...");
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString(name) + "...");

        // Access is derived from the entry's unit right through an access object built from the
        // given MoAccess and its locale.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(screenCodeConfig.getUnitRightType()));
    }
}
