package com.brabetor.attrib.client.panels.workflow.process.graph.renderer;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.interfaces.workflow.operations.tasklist.ColorTaskStatusVisitor;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.workflow.WFTaskAcceptanceLinkType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * Colour, icon and text of a workflow graph link, all taken from the acceptance status (LEVEL_ID)
 * of the link; -1 stands for a link with no condition.
 */
public class LinkRenderProvider {

	private final MoSet moSet;

	public LinkRenderProvider(MoSet moSet) {
		this.moSet = moSet;
	}

	public Color getLinkColor(ManagedObject linkMo) {
		return visitStatus(linkMo).getColor();
	}

	/**
	 * A picked link is drawn in blue, whatever its status.
	 */
	public Color getSelectionLinkColor(ManagedObject linkMo) {
		return ColorTaskStatusVisitor.BLUE;
	}

	/**
	 * Same icons as the legend of the graph (HelpPanel); a status without icon gives null.
	 */
	public ImageIcon getLinkIcon(ManagedObject linkMo) {
		return visitStatus(linkMo).getIcon();
	}

	public String toString(ManagedObject linkMo) {
		final Integer acceptanceStatusId = linkMo.get(WFTaskAcceptanceLinkType.LEVEL_ID);
		if (acceptanceStatusId == null || Integer.valueOf(-1).equals(acceptanceStatusId)) {
			return ATRResource.getString("workflow.any.acceptance");
		}
		final ManagedObject statusMo = moSet
				.findMo(KeyBuilder.createSingle(TStatusType.INSTANCE, acceptanceStatusId));
		return TypeStringifiers.getStringifier(TStatusType.INSTANCE).toString(statusMo, moSet);
	}

	private LinkStatusTypeVisitor visitStatus(ManagedObject linkMo) {
		final Integer acceptanceStatusId = linkMo.get(WFTaskAcceptanceLinkType.LEVEL_ID);
		final LinkStatusTypeVisitor visitor = new LinkStatusTypeVisitor();
		TStatusType.visit(acceptanceStatusId == null ? -1 : acceptanceStatusId, visitor);
		return visitor;
	}

	/**
	 * Maps an acceptance status to the colour and icon of the link.
	 */
	private static class LinkStatusTypeVisitor implements TStatusType.StatusTypeVisitor {
		private Color color = ColorTaskStatusVisitor.UNDEFINED;
		private ImageIcon icon = null;

		@Override
		public void visitToBeStarted() {
			// nothing to do
		}

		@Override
		public void visitWaiting() {
			// nothing to do
		}

		@Override
		public void visitRunning() {
			// nothing to do
		}

		@Override
		public void visitExecutedSuccessfully() {
			color = ColorTaskStatusVisitor.GREEN;
			icon = IconsResource.getImageIcon("graph.link.success");
		}

		@Override
		public void visitExecutedWithWarning() {
			color = ColorTaskStatusVisitor.ORANGE;
			icon = IconsResource.getImageIcon("graph.link.warn");
		}

		@Override
		public void visitExecutedWithError() {
			color = ColorTaskStatusVisitor.RED;
			icon = IconsResource.getImageIcon("graph.link.error");
		}

		@Override
		public void visitDeleted() {
			// nothing to do
		}

		@Override
		public void visitOthers() {
			color = ColorTaskStatusVisitor.UNDEFINED;
			icon = IconsResource.getImageIcon("graph.link.any");
		}

		Color getColor() {
			return color;
		}

		ImageIcon getIcon() {
			return icon;
		}
	}
}
