/*
 * Loop task that polls a ServerAliveChecker and reflects the result on a label. While the check
 * returns, the label shows the normal server icon. When it throws, the label shows a red icon and
 * a balloon tip saying the connection was lost. The balloon is created on the first failure and
 * kept in a field. It is hidden after each successful check and shown again on each failure.
 * Looping stops when the Stopper asks, and the Stopper is notified after the last pass.
 */
package com.brabetor.gui.task;

import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.tip.BalloonTipBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.ModernBalloonStyle;

public class CheckServerTask extends LoopTask {

	/**
	 * Implementations report an unreachable server by throwing, and loop() ignores the returned
	 * boolean.
	 */
	public interface ServerAliveChecker{
		boolean isServerAlive();
	}
	
	private final ServerAliveChecker serverAliveChecker;
	private final JLabel labelServerUser;
	private final Stopper stopper;
		
	private BalloonTip lostServerBalloonTip;
	
	/**
	 * poolingPeriod is in seconds and must not be null. For example, 30 becomes a 30000 ms pause
	 * between checks, and negative values end up as 0.
	 */
	public CheckServerTask(final ServerAliveChecker serverAliveChecker, final Integer poolingPeriod, final JLabel labelServerUser, final Stopper stopper) {
		super();
		
		this.serverAliveChecker = serverAliveChecker;
		this.labelServerUser = labelServerUser;
		this.stopper = stopper;
		setWaitDelay(poolingPeriod.intValue()*1000);
	}
	
	
	/**
	 * @see LoopTask#loop()
	 */
	@Override
	public boolean loop() {		
		try{
			//this call will throw an exception if the server is down
			this.serverAliveChecker.isServerAlive();
			
			final Icon icon = IconsResource.getImageIcon("server.information.icon");		
			this.labelServerUser.setIcon(icon);
			
			// Stays null until the first failure, so before that there is nothing to hide.
			if(this.lostServerBalloonTip != null){
				this.lostServerBalloonTip.setVisible(false);				
			}
			
		}catch (Exception exception) {			
			
			// Built only on the first failure and reused for every later one.
			if(this.lostServerBalloonTip == null){								
				final String msg = "<html><b>"+GUIResource.getGuiString("server.connection.lost")+"</b></html>"; 
				final ImageIcon exitIcon = IconsResource.getImageIcon("error.icon16");
				
				final JLabel contentComponent = new JLabel(msg);
				contentComponent.setIcon(exitIcon);
				
				this.lostServerBalloonTip = BalloonTipBuilder.init(this.labelServerUser)
					        		  		.withStyle(getBalloonTipStyle())
					        		  		.withAttachmentLocation(BalloonTip.AttachLocation.CENTER)
					        		  		.withOrientation(BalloonTip.Orientation.RIGHT_ABOVE)
					        		  		.withContentComponent(contentComponent)
					        		  		.buildAndAttachBalloon();
				
			}
			
			final Icon redIcon = IconsResource.getImageIcon("server.information.red.icon");
			this.labelServerUser.setIcon(redIcon);
			
			// Shown on every failing pass, which also brings it back after a success hid it.
			this.lostServerBalloonTip.setVisible(true);
			
		}
		
		//return true to continue looping, false to stop
		return !stopper.shouldStop();
	}

	/**
	 * @see LoopTask#finished()
	 */
	@Override
	public void finished() {
		// LoopTask calls this once, after the loop ends.
		stopper.finished();
	}
	
	/**
	 * Light red fill at alpha 225 with a border darkened twice, the same as the session-expired
	 * balloon.
	 */
	private BalloonTipStyle getBalloonTipStyle() {    	
		final Color statusColor = ColorUtils.lighter(Color.RED);
        final Color statusAlphaColor = new Color(statusColor.getRed(), statusColor.getGreen(), statusColor.getBlue(), 225);       
        return new ModernBalloonStyle(5, 5, statusColor, statusAlphaColor, statusColor.darker().darker());
	}
}
