/*
 * Hosts a back-end-load editing panel in an internal frame whose rights and screen code come from
 * the caller, or from the fees and sales charges defaults. The frame shows only Apply and Cancel.
 * It hands the inherited data access and read-only flag to the panel. Selection, modification
 * checks and commits are all delegated to that panel, so the frame itself holds no editing state.
 */
package com.brabetor.client.totalreturn.backendload;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;

/*
 * Frame to edit back end loads.
 */
public class BackEndLoadsFrame extends ATRInternalFrame {

    /** The back end load panel. */
    private final BackEndLoadPanel backEndLoadsPanel;

    /** Instantiates a new back end loads frame. */
    @FrameBuilder
    public BackEndLoadsFrame() {
        // The no-argument constructor binds the frame to the fees and sales charges right and
        // screen code.
        this(TechUnitRightType.FEES_SALES_CHARGES, ScreenCodesType.FEES_SALES_CHARGES);
    }

    /**
     * Instantiates a new back end loads frame.
     *
     * @param unitRightMo the unit right mo
     * @param codeMo the code mo
     */
    public BackEndLoadsFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // Editing is applied in place, so Apply and Cancel are offered while OK and Close are
        // hidden.
        getBtApply().setVisible(true);
        getBtCancel().setVisible(true);

        getBtOk().setVisible(false);
        getBtClose().setVisible(false);

        // panel
        backEndLoadsPanel = new BackEndLoadPanel(moAccess, isRightReadOnly);

        setFrameIcon(IconsResource.getImageIcon("total.return.setting.bel"));
        setTitle(ATRResource.getString("menu.backEndLoad"));

        getContentPane().add(backEndLoadsPanel);
        setPreferredSize(new Dimension(600, 400));
    }

    /**
     * Runs with the frame parameter named backEndLoadId and forwards it to the panel, which
     * decides what to select.
     */
    @FrameInit
    public void selectBackEndLoad(@FrameParameter("backEndLoadId") final Integer backEndLoadId) {
        backEndLoadsPanel.selectBackEndLoad(backEndLoadId);
    }

    @Override
    protected boolean isModified() {
        return backEndLoadsPanel.isModified();
    }

    @Override
    protected boolean commit() {
        // Any exception from the panel's commit is shown to the user and turned into false, so the
        // caller sees a failed commit instead of an exception.
        try {
            return backEndLoadsPanel.commit();
        } catch (final Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

}
