/*
 * Internal frame that hosts the process management panel for workflow process definitions. The
 * no-argument constructor used by the frame builder fixes the workflow-management right and the
 * screen code. Apply and Cancel are shown while OK and Close are hidden. Modification checks and
 * commits are delegated to the panel, and the frame-init hook forwards the workflowMo parameter to
 * it.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class ProcessMainIFrame extends ATRInternalFrame {
	private final ProcessManagementPanel mainProcessPanel;

	@FrameBuilder
	public ProcessMainIFrame() {
		this(TechUnitRightType.WORKFLOW_MANAGEMENT, ScreenCodesType.WORKFLOW_PROCESS_DEFINITION);
	}

	public ProcessMainIFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		// The panel is given the moAccess and read-only flag that the superclass constructor
		// provides.
		mainProcessPanel = new ProcessManagementPanel(moAccess, isRightReadOnly);
		getBtApply().setVisible(true);
		getBtCancel().setVisible(true);
		getBtOk().setVisible(false);
		getBtClose().setVisible(false);

		setFrameIcon(IconsResource.getImageIcon("workflowProcess"));
		setTitle(ATRResource.getString("workflow.main.process"));
		getContentPane().add(mainProcessPanel, BorderLayout.CENTER);
		// The minimum size is 900x600 and the preferred size 1200x630; pack then applies the
		// preferred size because it runs last.
		setMinimumSize(new Dimension(900, 600));
		setPreferredSize(new Dimension(1200, 630));
		setResizable(true);
		pack();
	}

	@Override
	protected boolean isModified() {
		return mainProcessPanel.isModified();
	}

	@Override
	protected boolean commit() {
		return mainProcessPanel.commit();
	}

	@FrameInit
	public void selectInitialMo(@FrameParameter("workflowMo") final ManagedObject workflowMo) {
		mainProcessPanel.selectInitialMo(workflowMo);
	}

}
