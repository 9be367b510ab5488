/*
 * Internal frame that holds a RiskAmpereLauncherPanel in its centre, with a command row below: a
 * purge button on the left, and the panel's audit button plus execute and close on the right.
 * Running the frame's execute step hands off to the panel's commit, and the commit result becomes
 * the execute result. The purge button opens a purge frame built from the panel's current date,
 * portfolio and configuration values, and it is enabled only when moAccess grants the purge right.
 */
package com.brabetor.client.risk.ampere.launcher;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RiskAmperePurgeFrameType;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * full panel for a riskAmpere calculation
 * 
 * 
 */
public class RiskAmpereLauncherIFrame extends LaunchInternalFrame {
	/**
	 * Field initializers run after the superclass constructor and before this constructor's body,
	 * so the panel exists by the time the body adds it to the content pane.
	 */
	private final RiskAmpereLauncherPanel riskAmpereLaunchPanel = new RiskAmpereLauncherPanel(moAccess);

	/**
	 * Ctr.
	 * 
	 * @param unitRightMo
	 *            {@link ManagedObject} base of the unitright
	 * @param codeMo
	 *            {@link ManagedObject} (sub-unitright)
	 */
	public RiskAmpereLauncherIFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		getContentPane().add(riskAmpereLaunchPanel, BorderLayout.CENTER);

		setTitle(ATRResource.getString("RiskTreatmentFrame.risk.ampere.run"));

		// The command row is filled before pack so its buttons count toward the packed frame size.
		rebuildCommandPanel();

		setPreferredSize(new Dimension(630, 380));
		setResizable(true);
		setMaximizable(true);
		pack();
	}

	private void rebuildCommandPanel() {
		final JPanel basicActionPanel = new JPanel();
		basicActionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		basicActionPanel.add(riskAmpereLaunchPanel.getAuditButton());
		basicActionPanel.add(getBtnExecute());
		basicActionPanel.add(getBtnClose());

		final JPanel purgePanel = new JPanel();
		purgePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		purgePanel.add(createPurgeButton());

		// Extra width is split by the weightx values 0.1 and 0.3, so the action column gets three
		// times the purge column's share, and only the action column has weighty 1.0, so it alone
		// takes extra height.
		getPnCommand().setLayout(new GridBagLayout());
		getPnCommand().add(purgePanel, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		getPnCommand().add(basicActionPanel, new GridBagConstraints(1, 0, 1, 1, 0.3, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	protected boolean execute() {
		return riskAmpereLaunchPanel.commit();
	}

	private JButton createPurgeButton() {
		final JButton btResultsPurge = new JButton(ATRResource.getString("Purge") + "...");
		btResultsPurge.setIcon(IconsResource.getImageIcon("purge"));
		btResultsPurge.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Date, portfolio and configuration are read when the button is clicked, so the
				// purge frame gets whatever the panel holds at that moment.
				final ManagedObject frameMo = RiskAmperePurgeFrameType.frameMo(riskAmpereLaunchPanel.getCalculDate(), riskAmpereLaunchPanel.getPorfolioId(), riskAmpereLaunchPanel.getPortfConfigId());
				FrameManager.open(frameMo);
			}
		});

		// The right is checked once, when the button is created, so a later change in access does
		// not change the button.
		btResultsPurge.setEnabled(moAccess.isAccessible(TechUnitRightType.PURGE_RISK_AMPERE));
		return btResultsPurge;
	}

}
