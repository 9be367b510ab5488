/*
 * Swing action that opens the return settings associations frame from either side of the link, a
 * composite or a setting. Each of the two factories takes the matching abstract functor. Each
 * functor turns its managed object into the frame descriptor for its own frame type, so
 * actionPerformed only opens what the functor builds. The private Functor interface hides that
 * choice from the action, and callers pick the side by subclassing CompositeFunctor or
 * SettingFunctor.
 */
package com.brabetor.client.actions.composite;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CompositeReturnSettingsAssociationsOnCompositeFrameType;
import com.brabetor.client.framemanager.types.CompositeReturnSettingsAssociationsOnSettingFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class CompositeReturnSettingsAssociationsAction extends MoOpenFrameAction {

    private final Functor functor;

    /**
     * Only the composite-side functor is accepted, so the type of the argument fixes the frame
     * type.
     */
    public static CompositeReturnSettingsAssociationsAction createOnComposite(MoAccess moAccess, CompositeFunctor functor) {
        return new CompositeReturnSettingsAssociationsAction(moAccess, functor);
    }

    /**
     * Only the setting-side functor is accepted, which selects the on-setting frame type.
     */
    public static CompositeReturnSettingsAssociationsAction createOnSetting(MoAccess moAccess, SettingFunctor functor) {
        return new CompositeReturnSettingsAssociationsAction(moAccess, functor);
    }

    private CompositeReturnSettingsAssociationsAction(MoAccess moAccess, Functor functor) {
        putValue(Action.NAME, ATRResource.getStringWithEllipse("gips.composite.return.setting.association"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("gips.composite.return.setting.association"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("gips.composite.return.setting.association"));
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("gips.composite.return.settings.associations"));

        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_RETURN_SETTINGS));

        // The field is final, so it is assigned exactly once, here, after the labels and access
        // are set.
        this.functor = functor;
    }

    @Override
    public void actionPerformed() {
        FrameManager.open(functor.getFrameMo());
    }

    /**
     * Being private, it cannot be implemented outside this class; the two abstract classes below
     * are its only implementations in this file.
     */
    private interface Functor {
        ManagedObject getFrameMo();
    }

    public abstract static class CompositeFunctor implements Functor {
        
        /**
         * Called on every firing, so the composite returned at click time is the one whose
         * associations open.
         */
        protected abstract ManagedObject getCompositeMo();

        @Override
        public ManagedObject getFrameMo(){
            return CompositeReturnSettingsAssociationsOnCompositeFrameType.frameMo(getCompositeMo());
        }
    }

    /**
     * The qualified name refers to the same private Functor that CompositeFunctor implements.
     */
    public abstract static class SettingFunctor implements CompositeReturnSettingsAssociationsAction.Functor {
        
        /**
         * Called on every firing; its result is passed unchecked to the on-setting frame type.
         */
        protected abstract ManagedObject getSettingMo();

        @Override
        public ManagedObject getFrameMo() {
            return CompositeReturnSettingsAssociationsOnSettingFrameType.frameMo(getSettingMo());
        }
    }
}
