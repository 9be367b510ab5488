/*
 * A toolbar-style action with an icon and no text that opens the excluded securities frame through
 * FrameManager. Its enabled state combines the normal Swing flag with a check of the instrument
 * data right, which runs on every call.
 */
package com.brabetor.client.checks.excludedsecurities;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ExcludedSecuritiesFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.utils.AccessProvider;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ViewExcludedSecuritiesAction extends AbstractAction {

    private final AccessProvider accessProvider;

    public ViewExcludedSecuritiesAction(final MoAccess moAccess) {
        super("", IconRepository.INSTRUMENT_ICON);
        // Rights are checked each time isEnabled is called rather than once in the constructor.
        accessProvider = new AccessProvider() {
            @Override
            public Access getAccess() {
                return AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.INSTRUMENT_DATA);
            }
        };
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The frame is opened from its frame descriptor object, not constructed directly.
        ManagedObject frameMo = ExcludedSecuritiesFrameType.frameMo();
        FrameManager.open(frameMo);
    }

    @Override
    public boolean isEnabled() {
        // If the Swing flag is false the result is false. If it is true, the result is whether
        // instrument data access is allowed, so a user without that right sees the action
        // disabled.
        return super.isEnabled() ? accessProvider.getAccess().isAllowed() : super.isEnabled();
    }

}
