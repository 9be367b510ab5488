/*
 * Builds the label JUNG draws on each workflow graph link, refilling one transparent JLabel per
 * call with the link's text and with the status icon and colour from LinkRenderProvider.
 */
package com.brabetor.attrib.client.panels.workflow.process.graph.renderer;

import com.brabetor.core.mo.ManagedObject;

import edu.uci.ics.jung.visualization.renderers.EdgeLabelRenderer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Draws the label of a workflow graph link: the status icon and text given by the
 * {@link LinkRenderProvider}, in the colour of the link.
 */
public class LinkRenderer implements EdgeLabelRenderer {

	private final LinkRenderProvider linkRenderProvider;
	private final JLabel label = new JLabel();
	/**
	 * Only stored and returned; this class never rotates the label.
	 */
	private boolean rotateEdgeLabels = false;

	public LinkRenderer(LinkRenderProvider linkRenderProvider) {
		this.linkRenderProvider = linkRenderProvider;
		label.setOpaque(false);
	}

	@Override
	public <T> Component getEdgeLabelRendererComponent(JComponent vv, Object value, Font font,
			boolean isSelected, T edge) {
		// The edge must be a link ManagedObject or the cast throws; a null value shows as empty
		// text.
		final ManagedObject linkMo = (ManagedObject) edge;
		label.setFont(font);
		label.setText(value == null ? "" : value.toString());
		label.setIcon(linkRenderProvider.getLinkIcon(linkMo));
		label.setForeground(isSelected ? linkRenderProvider.getSelectionLinkColor(linkMo)
				: linkRenderProvider.getLinkColor(linkMo));
		// The label sits in no layout, so its size follows each new text, icon and font.
		label.setSize(label.getPreferredSize());
		return label;
	}

	@Override
	public boolean isRotateEdgeLabels() {
		return rotateEdgeLabels;
	}

	@Override
	public void setRotateEdgeLabels(boolean state) {
		this.rotateEdgeLabels = state;
	}
}
