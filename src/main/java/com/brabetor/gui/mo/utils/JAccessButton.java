package com.brabetor.gui.mo.utils;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.metamodel.tech.TechUnitRightType;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;

/**
 * Button that stays disabled while the user has no access to what it opens, whatever its callers
 * ask; its tooltip then tells why, in the colours of a refused access.
 */
public class JAccessButton extends JButton implements AccessProvider {

    private final AccessProvider accessProvider;

    /**
     * For subclasses that give the access by overriding {@link #getAccess()}.
     */
    public JAccessButton(final String text, final Icon icon) {
        super(text, icon);
        this.accessProvider = null;
    }

    public JAccessButton(final String text, final AccessProvider accessProvider) {
        super(text);
        this.accessProvider = accessProvider;
    }

    /**
     * The access is the one of the user of moAccess to the unit right.
     */
    public JAccessButton(final String text, final MoAccess moAccess, final TechUnitRightType.MoTechUnitRight unitRight) {
        this(text, () -> AccessFactory.init(moAccess, moAccess.getLocale()).accessible(unitRight));
    }

    /**
     * The access given at construction; subclasses built without one override this method. Null
     * means no restriction.
     */
    @Override
    public Access getAccess() {
        return accessProvider == null ? null : accessProvider.getAccess();
    }

    @Override
    public JToolTip createToolTip() {
        final JToolTip toolTip = super.createToolTip();
        final Access access = getAccess();
        if (access != null) {
            TooltipsUtils.updateColors(toolTip, access);
        }
        return toolTip;
    }

    @Override
    public void setToolTipText(final String text) {
        final Access access = getAccess();
        // When the access is refused, the refusal replaces any text.
        if (access == null || access.isAllowed()) {
            super.setToolTipText(text);
        } else {
            super.setToolTipText(access.getFailedMessageAsString());
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        final Access access = getAccess();
        if (access == null) {
            super.setEnabled(enabled);
            return;
        }
        if (!access.isAllowed()) {
            setToolTipText(access.getFailedMessageAsString());
        }
        // A refused button stays disabled even when its callers enable it.
        super.setEnabled(enabled && access.isAllowed());
    }
}
