/*
 * Swing action that opens the return settings frame for one setting managed object. The Functor is
 * asked for the setting only when the action fires, and that object is passed unchanged to the
 * frame type. The constructor sets the labels and icon and gates access on the return settings
 * right.
 */
package com.brabetor.client.actions.composite;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CompositeReturnSettingsFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class CompositeReturnSettingsAction extends MoOpenFrameAction {

    private final Functor functor;

    public static CompositeReturnSettingsAction create(MoAccess moAccess, Functor functor) {
        return new CompositeReturnSettingsAction(moAccess, functor);
    }

    private CompositeReturnSettingsAction(MoAccess moAccess, Functor functor) {
        this.functor = functor;

        putValue(Action.NAME, ATRResource.getStringWithEllipse("gips.composite.return.settings.view.setting"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("gips.composite.return.settings.view.setting"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("gips.composite.return.settings.view.setting"));
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("gips.composite.return.settings"));

        // The associations action checks the same right, so the two actions get the same access.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_RETURN_SETTINGS));
    }

    @Override
    public void actionPerformed() {
        // Whatever getSettingMo returns, including null, goes to the frame type as it is.
        ManagedObject frameMo = CompositeReturnSettingsFrameType.frameMo(functor.getSettingMo());
        FrameManager.open(frameMo);
    }
    
    public interface Functor {
        ManagedObject getSettingMo();
    }
}
