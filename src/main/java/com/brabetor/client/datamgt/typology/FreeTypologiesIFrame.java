/*
 * Internal frame that hosts a FreeTypologiesPanel and passes the frame's modified check, commit
 * and help id on to that panel. Its button bar shows only Apply, which wears the OK icon. The
 * no-argument constructor, marked for the frame manager, fixes the unit right and the screen code.
 * selectIndicatortypeMo lets a caller preselect a typogen type through the "typogenTypeMo" frame
 * parameter.
 */
package com.brabetor.client.datamgt.typology;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.typology.typogenvalues.FreeTypologiesPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class FreeTypologiesIFrame extends ATRInternalFrame {
    private final FreeTypologiesPanel freeTypologiesPanel;

    @FrameBuilder
    public FreeTypologiesIFrame() {
        this(TechUnitRightType.GENERIC_TYPOLOGIES, ScreenCodesType.FREE_TYPO_MANAGEMENT);
    }

    public FreeTypologiesIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // show apply button
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        // Hiding OK does not remove its icon, so Apply can still take it.
        getBtApply().setIcon(getBtOk().getIcon());

        setTitle(ATRResource.getString("menus.typogenValues"));
        setFrameIcon(IconsResource.getImageIcon("user-defined-typologies-manager")); //$NON-NLS-1$

        freeTypologiesPanel = new FreeTypologiesPanel(moAccess, isRightReadOnly, getBOneContext().getCache());
        getContentPane().add(freeTypologiesPanel, BorderLayout.CENTER);

        // pack runs after the panel is added; the size settings that follow set the maximum
        // dimension as both the minimum and the preferred size.
        pack();
        setHelpIDProvider(freeTypologiesPanel.getHelpIDProvider());
        setMinimumSize(JComponentUtils.MAX_DIMENSION);
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    @Override
    protected boolean isModified() {
        return freeTypologiesPanel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            return freeTypologiesPanel.commit();
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

    @FrameInit
    public void selectIndicatortypeMo(@FrameParameter("typogenTypeMo") ManagedObject typogenTypeMo) {
        freeTypologiesPanel.selecTypogenTypeMo(typogenTypeMo);
    }
}
