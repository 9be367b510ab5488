/*
 * Builds a Swing legend panel for the workflow graph. It shows one row per acceptance status id
 * from TStatusType, each with a display text and an icon, and then a section that lists the graph
 * commands. Row text is looked up in the MoSet passed to the constructor, so that set must contain
 * the status objects for those ids. Icons are picked by a visitor that sets one only for success,
 * warning, error and "others"; for the other visits the label has no icon.
 */
package com.brabetor.attrib.client.panels.workflow.process.graph;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HelpPanel extends JPanel {

	private final MoSet moSet;

	public HelpPanel(MoSet moSet) {
		super(new BorderLayout());
		setName("helpPanel");
		// Assigned before the loop because getStatusLabel reads this field while the status rows
		// are being built.
		this.moSet = moSet;
		final Set<Integer> acceptanceStatusIds = TStatusType.getAcceptanceStatusIds();
		GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init()
				.insertSeparator(ATRResource.getString("workflow.graph.link.status"), 10);
		for (Integer acceptanceStatusId : acceptanceStatusIds) {
			panelBuilder.add(createTaskStatusLabel(acceptanceStatusId)).newRow();
		}
		panelBuilder.newRow(10);
		final JPanel panel = panelBuilder
				.insertSeparator(ATRResource.getString("workflow.graph.commands"), 10)
				.add(new JLabel(ATRResource.getString("workflow.graph.commands.zoom"))).newRow()
				.getPanel();
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Builds one legend row from a status id: the text comes from getStatusLabel and the icon from
	 * getStatusIcon, which may be null.
	 */
	private JLabel createTaskStatusLabel(Integer acceptanceStatusId) {
		final JLabel statusLabel = new JLabel(getStatusLabel(acceptanceStatusId));
		statusLabel.setIcon(getStatusIcon(acceptanceStatusId));
		return statusLabel;
	}

	private String getStatusLabel(Integer acceptanceStatusId) {
		// Comparing through equals avoids unboxing the id. The id -1 takes a fixed resource text,
		// and every other id is looked up as a TStatusType object and turned into text by that
		// type's stringifier.
		if (Integer.valueOf(-1).equals(acceptanceStatusId)) {
			return ATRResource.getString("workflow.any.acceptance");
		} else {
			ManagedObject statusMo = moSet
					.findMo(KeyBuilder.createSingle(TStatusType.INSTANCE, acceptanceStatusId));
			return TypeStringifiers.getStringifier(TStatusType.INSTANCE).toString(statusMo,
					moSet);
		}
	}

	/**
	 * Uses a fresh visitor on each call because the visitor stores its icon in a field, so no icon
	 * from an earlier id can carry over. The result stays null when the dispatched visit sets
	 * nothing.
	 */
	private ImageIcon getStatusIcon(Integer acceptanceStatusId) {
		final IconStatusTypeVisitor visitor = new IconStatusTypeVisitor();
		TStatusType.visit(acceptanceStatusId, visitor);
		return visitor.getIcon();
	}

	/**
	 * Collects the legend icon for one status. The field starts at null and is only written by the
	 * visits that assign an icon.
	 */
	private static class IconStatusTypeVisitor implements TStatusType.StatusTypeVisitor {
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
			icon = IconsResource.getImageIcon("graph.link.success");
		}

		@Override
		public void visitExecutedWithWarning() {
			icon = IconsResource.getImageIcon("graph.link.warn");
		}

		@Override
		public void visitExecutedWithError() {
			icon = IconsResource.getImageIcon("graph.link.error");
		}

		@Override
		public void visitDeleted() {
			// nothing to do
		}

		@Override
		public void visitOthers() {
			icon = IconsResource.getImageIcon("graph.link.any");
		}

		public ImageIcon getIcon() {
			return icon;
		}
	}
}
