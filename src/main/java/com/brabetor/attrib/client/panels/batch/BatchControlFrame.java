/*
 * Internal frame that hosts a BatchControlPanel for watching batch treatments. The OK button is
 * hidden and the cancel button is relabelled with the close button's text. The no-argument
 * constructor, marked @FrameBuilder, supplies the batch-control right and screen code. The
 * @FrameInit refresh method loads treatments into the panel. The panel's auto-refresh loop is
 * stopped both when the frame is closed and when it is disposed. The frame has nothing to save,
 * since isModified and commit both return false.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

@SuppressWarnings("serial")
public class BatchControlFrame extends ATRInternalFrame {

    private final BatchControlPanel batchControlPanel;

    @FrameBuilder
    public BatchControlFrame() {
        this(TechUnitRightType.BATCH_CONTROL, ScreenCodesType.BATCH_CONTROL);
    }

    /**
     * Takes the right and screen-code objects that the ATRInternalFrame superclass uses. The
     * moAccess and isRightReadOnly values passed on to the panel below come from that superclass,
     * so super must run first.
     */
    public BatchControlFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        setName(BatchControlFrame.class.getName());

        setTitle(ATRResource.getString("menu.ControlBatch"));
        // The cancel button takes the close button's label, so the only visible button reads as a
        // close action.
        getBtCancel().setText(getBtClose().getText());
        getBtOk().setVisible(false);
        setFrameIcon(IconsResource.getImageIcon("b-one.appli"));

        // The panel loads its data and starts its refresh thread in its own constructor, so this
        // line already triggers queries.
        batchControlPanel = new BatchControlPanel(moAccess, isRightReadOnly);
        // Closing the frame clears the panel's running flag, so its background loop ends instead
        // of outliving the window.
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                batchControlPanel.disableAutoRefreshTreatment();
            }
        });

        getBtOk().setVisible(false);
        getContentPane().add(batchControlPanel, BorderLayout.CENTER);
        pack();
        setMinimumSize(JComponentUtils.MAX_DIMENSION);
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    @Override
    public void dispose() {
        // The flag is cleared again here in case dispose runs without a close event; writing false
        // twice does no harm.
        batchControlPanel.disableAutoRefreshTreatment();       
        super.dispose();
    }

    @FrameInit
    public void refresh() {
        batchControlPanel.loadTreatments();
    }

    protected boolean isModified() {
       return false;
    }

    protected boolean commit() {
        return false;
    }

}
