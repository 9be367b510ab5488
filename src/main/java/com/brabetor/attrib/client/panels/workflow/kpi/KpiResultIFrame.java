/*
 * Internal frame that shows a KpiResultPanel with a close button and no OK button. Its isModified
 * and commit defer to that panel. The no-argument constructor is marked @FrameBuilder and always
 * uses the KPI workflow right and the process-KPI screen code. initialiseSelection is marked
 * @FrameInit and passes the named frame parameters taskId and processExecId to the panel. It
 * relies on the panel that the constructor has already created.
 */
package com.brabetor.attrib.client.panels.workflow.kpi;

import com.brabetor.attrib.client.resources.ATRResource;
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
import java.awt.Dimension;

public class KpiResultIFrame extends ATRInternalFrame {

    private final KpiResultPanel kpiResultPanel;

    @FrameBuilder
    public KpiResultIFrame() {
        // A fixed right and screen code, so frames built through @FrameBuilder always open on the
        // KPI workflow screen.
        this(TechUnitRightType.KPI_WORKFLOW, ScreenCodesType.WORKFLOW_PROCESS_KPI);
    }

    public KpiResultIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {

        super(unitRightMo, codeMo);

        // The cancel button takes the close button's text; with OK hidden, it is the only dismiss
        // action from the base buttons.
        btCancel.setText(getBtClose().getText());

        btOk.setVisible(false);

        setTitle(ATRResource.getString("workflow.kpi"));
        setFrameIcon(IconsResource.getImageIcon("charts"));

        kpiResultPanel = new KpiResultPanel(moAccess);

        getContentPane().add(kpiResultPanel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(900, 400));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        pack();
    }

    @Override
    protected boolean isModified() {
        return kpiResultPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return kpiResultPanel.commit();
    }

    /**
     * Both parameters are boxed Integers, so either can arrive null; the panel alone decides what
     * an empty task or execution means.
     */
    @FrameInit
    public void initialiseSelection(@FrameParameter("taskId") Integer taskId, @FrameParameter("processExecId") Integer processExecId) {
        kpiResultPanel.initialiseSelection(taskId, processExecId);
    }
}
