/*
 * Hosts a ReportingMainPanel for report generation inside an internal frame. The frame manager
 * builds it through the no-argument @FrameBuilder constructor, which supplies the
 * report-management right and screen code, and can then call selectEntity with "type" and "id"
 * parameters to pass a selection to the panel. Apply and OK are hidden, Cancel is removed and
 * Close is shown. isModified always returns false and commit always returns true, so the frame
 * itself saves nothing.
 */
package com.brabetor.attrib.client.panels.reporting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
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

public class ReportGeneratorMainIFrame extends ATRInternalFrame implements FixableActionFrame {

	private final ReportingMainPanel mainPanel;

	@FrameBuilder
	public ReportGeneratorMainIFrame() {
		this(TechUnitRightType.REPORT_MANAGEMENT, ScreenCodesType.REPORTING_REPORT_GENERATOR_MANAGEMENT);
	}

	public ReportGeneratorMainIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		getBtApply().setVisible(false);
		getBtOk().setVisible(false);
		// Apply takes OK's icon and Close takes Cancel's icon before Cancel is removed from the
		// command panel.
		getBtApply().setIcon(getBtOk().getIcon());
		getBtClose().setIcon(getBtCancel().getIcon());
		// Suppression bouton cancel, sera remplacé par bouton close implémenter dans classe parente
		pnCommand.remove(btCancel);
		getBtClose().setVisible(true);
		setTitle(ATRResource.getString("ReportGeneratorMain"));
		setFrameIcon(IconsResource.getImageIcon("generation"));

		// Each frame has its own selection handler, shared only with its main panel.
		MoSelectionHandler selectionHandler = new MoSelectionHandler();
		mainPanel = new ReportingMainPanel(moAccess, selectionHandler);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		pack();
		// The minimum size is set after pack, so it does not change the packed size; the preferred
		// size is MAX_DIMENSION.
		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);

	}

	@FrameName
	public static String getFrameName() {
		return "REPORT_GENERATOR";
	}

	protected boolean isModified() {
		return false;
	}

	protected boolean commit() {
		return true;
	}

	@Override
	public void dispose() {
		// The panel is disposed before the frame's own disposal.
		mainPanel.dispose();
		super.dispose();
	}

	@FrameInit
	public void selectEntity(@FrameParameter("type") ObjectType objectType, @FrameParameter("id") Integer id) {
		mainPanel.selectEntity(objectType, id);
	}

}
