/*
 * A horizontal 0 to 100 priority slider with minor ticks every 5, major ticks every 20, and text
 * labels at 0, 50 and 100. A popup shows the current numeric value while the mouse is pressed or
 * dragging. The slider registers itself as its own mouse listener: press and drag reposition the
 * popup, and release hides it.
 */
package com.brabetor.attrib.client.panels.workflow.tasklist;

import com.brabetor.attrib.client.resources.ATRResource;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;

class PrioritySlider extends JSlider implements MouseMotionListener,
		MouseListener {

	private final JPopupMenu pop = new JPopupMenu();
	private final JLabel label = new JLabel();

	public PrioritySlider(int initialValue, boolean paintLabel) {
		super(JSlider.HORIZONTAL, 0, 100, initialValue);
		setMajorTickSpacing(20);
		setMinorTickSpacing(5);
		setPaintTicks(true);
		setPaintLabels(true);
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(Integer.valueOf(0), new JLabel(ATRResource
				.getString("edit.task.priority.low")));
		labelTable.put(Integer.valueOf(50), new JLabel(ATRResource
				.getString("edit.task.priority.medium")));
		labelTable.put(Integer.valueOf(100), new JLabel(ATRResource
				.getString("edit.task.priority.high")));
		setLabelTable(labelTable);
		// This later call decides whether labels are painted, overriding the earlier
		// setPaintLabels(true).
		setPaintLabels(paintLabel);

		addMouseMotionListener(this);
		addMouseListener(this);

		label.setFont(label.getFont().deriveFont(Font.BOLD));
		pop.add(label);

	}

	void setPop(MouseEvent me) {
		label.setText("" + getValue());
		// The popup is placed 30 pixels left of and 20 pixels below the pointer, in the
		// coordinates of the component that fired the event.
		pop.show(me.getComponent(), me.getX() - 30, me.getY() + 20);
	}

	public void mouseDragged(MouseEvent me) {
		setPop(me);

	}

	public void mouseMoved(MouseEvent me) {
	}

	public void mouseClicked(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) {
		// The popup opens on press with the current value, which the next drag
		// refreshes.
		setPop(me);
	}

	public void mouseReleased(MouseEvent me) {
		pop.setVisible(false);
	}
}
