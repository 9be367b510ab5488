/*
 * Internal frame for launching the portfolio double-counting run, with a command bar that also
 * carries the panel's purge button. The no-argument constructor, marked for the frame builder,
 * supplies the unit right and screen code. The main constructor builds the panel, rebuilds the
 * command bar and pins the frame size. execute returns the panel's commit result.
 */
package com.brabetor.client.datamgt.portfolio.precalcul;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class LaunchDoubleCountingIFrame extends LaunchInternalFrame {

	private final LaunchDoubleCountingPanel launchDoubleCountingPanel;

	@FrameBuilder
	public LaunchDoubleCountingIFrame() {
		this(TechUnitRightType.LAUNCH_PTF_DOUBLE_COUNTING, ScreenCodesType.IMPORT_PRECALCUL_PORTFOLIO_DOUBLE_COUNTING_RUN);
	}

	public LaunchDoubleCountingIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		super(unitRightMo, screenCodeMo);
		getBtnExecute().setEnabled(true);
		launchDoubleCountingPanel = new LaunchDoubleCountingPanel(moAccess);
		getContentPane().add(launchDoubleCountingPanel, "Center");

		final JPanel pnCommand = getPnCommand();
		// The inherited command bar is emptied and rebuilt. The purge button goes left-aligned in
		// column 0, and execute and close go right-aligned in column 1.
		pnCommand.removeAll();
		final JPanel pnValidateBtn = new JPanel();
		pnValidateBtn.setLayout(new FlowLayout(FlowLayout.RIGHT));
		pnValidateBtn.add(getBtnExecute());
		pnValidateBtn.add(getBtnClose());
		final JPanel pnPurge = new JPanel();
		pnPurge.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnPurge.add(launchDoubleCountingPanel.createPurgeButton());
		pnCommand.setLayout(new GridBagLayout());
		// Horizontal weights of 0.1 and 0.3 give the button group three quarters of any spare
		// width.
		pnCommand.add(pnPurge, new GridBagConstraints(0, 0, 1, 1, 0.1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
				0));
		pnCommand.add(pnValidateBtn, new GridBagConstraints(1, 0, 1, 1, 0.3, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
				0, 0));
		setTitle(ATRResource.getString("menu.integration.doubleCounting"));
		setMaximizable(false);
		setResizable(false);
		// The same 700 by 275 dimension serves as minimum, maximum and preferred size, alongside
		// disabled resizing.
		final Dimension dimension = new Dimension(700, 275);
		setMinimumSize(dimension);
		setMaximumSize(dimension);
		setPreferredSize(dimension);
		pack();
	}

	public boolean execute() {
		return launchDoubleCountingPanel.commit();
	}
}
