/*
 * Singleton that shows balloon tips on status bar components, keeping at most one of the memory,
 * server info and treatment progress tips referenced at a time. Each show method either updates
 * and reshows an existing tip or builds a new one, closes the others through closeBalloonTips and
 * stores it. The lost-connection and lost-session tips are built once and closeBalloonTips never
 * touches them. Every field change runs under the instance lock, including the auto-close
 * callbacks of the timed tips.
 */
package com.brabetor.client.panels.statusbar;

import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.tip.BalloonTipBuilder;
import com.brabetor.gui.tip.Time;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.ModernBalloonStyle;

public class StatusBarTooltips {


	//---------------------
	// Private Attributes
	//---------------------

	private BalloonTip serverUserBalloonTip;
	private BalloonTip memoryUsageBalloonTip;
	private BalloonTip treatmentProgressBalloonTip;
	private BalloonTip serverLostConnectionBalloonTip;
	private BalloonTip lostSessionBalloonTip;


	//----------------------------
	// Construction & Inititalize
	//----------------------------

	private StatusBarTooltips() {}

	/**
	 * Holder idiom: the JVM initializes INSTANCE on the first getInstance call, thread-safely and
	 * without locking.
	 */
	private static class LazyHolder {
		public static final StatusBarTooltips INSTANCE = new StatusBarTooltips();
	}
	public static StatusBarTooltips getInstance() {
		return LazyHolder.INSTANCE;
	}

	public synchronized void showTreatmentProgressBalloonTip(final JLabel parentLabel, JComponent treatmentInformationPanel, boolean forceShow) {

		// A visible tip only gets new contents; a hidden or missing one is rebuilt only when
		// forceShow is set, so routine progress updates do not pop a tip open.
		if(treatmentProgressBalloonTip != null && treatmentProgressBalloonTip.isVisible()) {
			treatmentProgressBalloonTip.setContents(treatmentInformationPanel);
			treatmentProgressBalloonTip.setVisible(true);
			return;
		}

		if(!forceShow) {
			return;
		}

		final BalloonTip balloonTip = BalloonTipBuilder.init(parentLabel)
													.withContentComponent(treatmentInformationPanel)
													.withStyle(getBalloonTipStyle(new Color(255, 255, 215)))
													.withAttachmentLocation(BalloonTip.AttachLocation.CENTER)
													.buildAndAttachBalloon();

		// Kept hidden until closeBalloonTips has hidden the others, so it does not appear
		// alongside them.
		balloonTip.setVisible(false);
		closeBalloonTips();
		treatmentProgressBalloonTip = balloonTip;
		treatmentProgressBalloonTip.setVisible(true);
	}

	public synchronized void showServerInfoBalloonTip(final JLabel parentLabel, JComponent serverInformationPanel) {

		// An existing server tip is reused even if hidden; closeBalloonTips nulls it, so after a
		// close the next call rebuilds it.
		if(serverUserBalloonTip != null) {
			serverUserBalloonTip.setContents(serverInformationPanel);
			serverUserBalloonTip.setVisible(true);
			return;
		}

		final BalloonTip balloonTip = BalloonTipBuilder.init(parentLabel)
													.withStyle(getBalloonTipStyle(new Color(255, 255, 215)))
													.withAttachmentLocation(BalloonTip.AttachLocation.CENTER)
													.withOrientation(BalloonTip.Orientation.RIGHT_ABOVE)
													.withContentComponent(serverInformationPanel)
													.withContentSelection()
													.setTimer(Time.SECONDS_10.time, new BalloonTipBuilder.AutoCloseCallback() {
															public void balloonClosed() {
																// The callback runs outside the show methods, so it
																// takes the same lock before changing the shared
																// fields.
																synchronized (StatusBarTooltips.this) {
																	closeBalloonTips();
																}
															}
														})
													.buildAndAttachBalloon();
		// Closing runs before the new tip is stored, so closeBalloonTips leaves it alone.
		closeBalloonTips();
		serverUserBalloonTip = balloonTip;

		serverUserBalloonTip.setVisible(true);
	}

	public synchronized void showLostServerConnectionBalloonTip(final JLabel parentLabel, JComponent serverConnectionLostLabel) {

		// Kept for the singleton's lifetime: later calls only reshow this tip and ignore the
		// passed component.
		if(serverLostConnectionBalloonTip != null) {
			serverLostConnectionBalloonTip.setVisible(true);
			return;
		}

		Color lighterColor = ColorUtils.lighter(Color.RED);
		serverLostConnectionBalloonTip = BalloonTipBuilder.init(parentLabel)
														.withStyle(getBalloonTipStyle(lighterColor))
														.withAttachmentLocation(BalloonTip.AttachLocation.CENTER)
														.withOrientation(BalloonTip.Orientation.RIGHT_ABOVE)
														.withContentComponent(serverConnectionLostLabel)
														.buildAndAttachBalloon();
	}

	public synchronized void showLostSessionBalloonTip(final JLabel parentLabel, JLabel serverLostConnectionLabel) {
		// Same as the lost-connection tip: built once, then only reshown.
		if(lostSessionBalloonTip != null) {
			lostSessionBalloonTip.setVisible(true);
			return;
		}

		final Color lighterColor = ColorUtils.lighter(Color.RED);

		lostSessionBalloonTip = BalloonTipBuilder.init(parentLabel)
														.withStyle(getBalloonTipStyle(lighterColor))
														.withAttachmentLocation(BalloonTip.AttachLocation.CENTER)
														.withOrientation(BalloonTip.Orientation.RIGHT_ABOVE)
														.withContentComponent(serverLostConnectionLabel)
														.buildAndAttachBalloon();
	}

	public synchronized void showMemoryUsageBalloonTip(JComponent parentLabel, JPanel memoryUsageInformationPanel) {
		// Reuse only swaps contents and reshows; the other two informational tips are already null
		// here.
		if(memoryUsageBalloonTip != null) {
			memoryUsageBalloonTip.setContents(memoryUsageInformationPanel);
			memoryUsageBalloonTip.setVisible(true);
			return ;
		}

		BalloonTip balloonTip = BalloonTipBuilder.init(parentLabel)
														.withStyle(getBalloonTipStyle(new Color(255, 255, 215)))
														.withAttachmentLocation(BalloonTip.AttachLocation.CENTER)
														.withOrientation(BalloonTip.Orientation.LEFT_ABOVE)
														.withContentComponent(memoryUsageInformationPanel)
														.withContentSelection()
														.setTimer(Time.SECONDS_10.time, new BalloonTipBuilder.AutoCloseCallback() {
															public void balloonClosed() {
																synchronized (StatusBarTooltips.this) {
																	closeBalloonTips();
																}
															}
														})
														.buildAndAttachBalloon();
		closeBalloonTips();
		memoryUsageBalloonTip = balloonTip;
		memoryUsageBalloonTip.setVisible(true);
	}


	//---------------
	// Private Methods
	//----------------

	private void closeBalloonTips() {
		// Hides and forgets only the three informational tips; the null makes the next show call
		// build a fresh one.
		if(memoryUsageBalloonTip != null) {
			memoryUsageBalloonTip.setVisible(false);
			memoryUsageBalloonTip = null;
		}

		if (serverUserBalloonTip != null) {
			serverUserBalloonTip.setVisible(false);
			serverUserBalloonTip = null;
		}

		if (treatmentProgressBalloonTip != null) {
			treatmentProgressBalloonTip.setVisible(false);
			treatmentProgressBalloonTip = null;
		}
	}

	private BalloonTipStyle getBalloonTipStyle(Color statusColor) {
		// Fill runs from the opaque color to the same RGB at alpha 225 of 255, e.g. (255,255,215)
		// to (255,255,215,225), with an edge darkened twice and corner arcs of 5.
		final Color statusAlphaColor = new Color(statusColor.getRed(), statusColor.getGreen(), statusColor.getBlue(), 225);
		final int arcSize = 5;
		return new ModernBalloonStyle(arcSize, arcSize, statusColor, statusAlphaColor, statusColor.darker().darker());
	}

}
