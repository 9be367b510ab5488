/*
 * Icon that shows a user task's priority as partly colored stars. The colored stars are clipped to
 * a width that grows with the priority and painted under the empty-stars image.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class StarsIcon extends ImageIcon {

	private static final int WIDTH=68;
	private static final int HEIGHT=16;
	
	private final BufferedImage bufferedImage;
	private final ManagedObject userTaskMo;
	
	
	public StarsIcon(ManagedObject usertaskmo)
	{
		super(IconsResource.getImageIcon("empty.stars").getImage());
        this.userTaskMo = usertaskmo;
        // userTaskMo must be assigned first because getPriority reads it. The image is only as
        // wide as the priority width, so the 68-pixel colored stars drawn into it are cut off at
        // that width.
        bufferedImage = new BufferedImage(getPriority(), HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = bufferedImage.getGraphics();
        graphics.drawImage(IconsResource.getImageIcon("colored.stars").getImage(), 0, 0,
        		WIDTH,
        		HEIGHT, null, null);
	}
	
	@Override
	public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
		g.drawImage(bufferedImage, x, y, c);
		super.paintIcon(c, g, x, y);
	}
	
	/**
	 * A null or negative priority gives 1, a priority above 100 gives 68, and 50 gives 50*67/100+1
	 * = 34 pixels.
	 */
	private int getPriority(){
		Integer priority = userTaskMo.get(UserTaskType.PRIORITY);
		
		if (priority==null){
			return 1;
		}
		if (priority < 0){
			return 1;
		}
		if (priority > 100){
			return WIDTH;
		}
		return priority * 67 / 100 + 1;
	}

	@Override
	public String getDescription() {
		return userTaskMo.get(UserTaskType.PRIORITY) + "";
	}
	
}
