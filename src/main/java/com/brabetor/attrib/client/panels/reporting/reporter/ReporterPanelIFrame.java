/*
 * Internal frame that hosts a ReporterPanel with only a Close button, which takes the Cancel
 * button's icon. There is nothing to save, so isModified reports no change and commit succeeds
 * without work. The no-argument constructor, marked for the frame manager, uses the reporter right
 * and the report-viewer screen code. selectEntity, marked as the frame's init call, passes an
 * object type and id from frame parameters to the panel.
 */
package com.brabetor.attrib.client.panels.reporting.reporter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.FixableActionFrame;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ReporterPanelIFrame extends ATRInternalFrame implements FixableActionFrame {

    private final ReporterPanel reporterPanel;

    @SuppressWarnings("unused")
    @FrameBuilder
    public ReporterPanelIFrame() {
        this(TechUnitRightType.REPORTER, ScreenCodesType.REPORTING_REPORT_VIEWER);
    }

    public ReporterPanelIFrame(ManagedObject unitRightMo,ManagedObject codeMo) {
        super(unitRightMo,codeMo);
        getBtApply().setVisible(false);
        getBtOk().setVisible(false);
        getBtClose().setVisible(true);
        getBtCancel().setVisible(false);
        getBtClose().setIcon(getBtCancel().getIcon());
        setTitle(ATRResource.getString("Reporter"));
        setFrameIcon(IconsResource.getImageIcon("reporter"));
        reporterPanel = new ReporterPanel(moAccess, new MoSelectionHandler());
        getContentPane().add(reporterPanel, BorderLayout.CENTER);
        // pack sizes the frame to its content first; the 800 by 600 minimum and the maximal
        // preferred size are set after it, so they do not affect that pack.
        pack();
        setMinimumSize(new Dimension(800, 600));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
    }

    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return true;
    }

    @FrameInit
    public void selectEntity(@FrameParameter("objectType") ObjectType objectType, @FrameParameter("id") Integer id) {
        reporterPanel.selectEntity(objectType, id);
    }

}
