/*
 * Loop task that marks the server/user label with an error icon and shows a red balloon tip
 * holding a session-expired message and the exception text from CheckLoginManager. It then resets
 * that manager. The balloon is built on the first pass and kept in a field, so later passes only
 * make it visible again. Looping ends when the Stopper asks, and the Stopper is told once the loop
 * is over.
 */
package com.brabetor.gui.task;

import com.brabetor.bfw.wservices.CheckLoginManager;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.gui.tip.BalloonTipBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.ModernBalloonStyle;

public class CheckLoginTask extends LoopTask {

 
	private final JLabel labelServerUser;
	private final Stopper stopper;
		
	private BalloonTip balloonTip;
	
	public CheckLoginTask(final JLabel labelServerUser, final Stopper stopper) {
		super();
		
		this.labelServerUser = labelServerUser;
		this.stopper = stopper;
		
		// LoopTask sleeps this many milliseconds between passes of loop().
		setWaitDelay(500);
	}
	
	
	/**
	 * @see LoopTask#loop()
	 */
	@Override
	public boolean loop() {		
		try{
			final Exception exception = CheckLoginManager.getInstance().getException();
			
			final Icon redIcon = IconsResource.getImageIcon("error.icon16");		
			this.labelServerUser.setIcon(redIcon);
			
			// Built only once, so the balloon keeps the exception text from the first pass even if
			// later exceptions differ.
			if(balloonTip == null){								
				final String msg = "<html><b>"+GUIResource.getGuiString("session.expired") +"</b><br>" + exception.toString() + "</html>";
				final JLabel contentComponent = new JLabel(msg);
				contentComponent.setIcon(redIcon);
				
				balloonTip = BalloonTipBuilder.init(labelServerUser)
	        		.withStyle(getBalloonTipStyle())
	        		.withAttachmentLocation(BalloonTip.AttachLocation.CENTER)
	        		.withOrientation(BalloonTip.Orientation.RIGHT_ABOVE)
	        		.withContentComponent(contentComponent)
	        		.buildAndAttachBalloon();
				
			}
			
			this.balloonTip.setVisible(true);
			
			CheckLoginManager.getInstance().reset();
			
		}catch (InterruptedException e) {			
		}		
		
		// An InterruptedException skips the rest of the pass but still reaches this stop check.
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
	
	private BalloonTipStyle getBalloonTipStyle() {    	
		final Color statusColor = ColorUtils.lighter(Color.RED);
        // Same colour with alpha 225 of 255, so the fill is slightly see-through. The border uses
        // this colour darkened twice.
        final Color statusAlphaColor = new Color(statusColor.getRed(), statusColor.getGreen(), statusColor.getBlue(), 225);       
        return new ModernBalloonStyle(5, 5, statusColor, statusAlphaColor, statusColor.darker().darker());
	}
}
