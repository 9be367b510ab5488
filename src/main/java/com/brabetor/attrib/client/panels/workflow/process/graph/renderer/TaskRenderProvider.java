/*
 * Supplies the vertex label renderer of the workflow graph: getTaskRenderer binds a
 * SequenceRenderer for the process template to the graph view, and each render call refills one
 * shared label with the task's name, icon, font and border. The box keeps the default task size
 * whatever the text.
 */
package com.brabetor.attrib.client.panels.workflow.process.graph.renderer;

import com.brabetor.attrib.client.panels.workflow.WorkflowUtils;
import com.brabetor.attrib.client.panels.workflow.process.graph.WorkflowGraphRendererFactory;
import com.brabetor.attrib.client.panels.workflow.process.utils.SequenceRenderer;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.interfaces.workflow.operations.tasklist.ColorTaskStatusVisitor;
import com.brabetor.metamodel.workflow.WFTaskType;

import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.renderers.VertexLabelRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Gives the label drawn on each task of the workflow graph: the task name with the same icon and
 * font as in the sequence tree of the process template, on a box of the task shape's size.
 */
public class TaskRenderProvider {

	/**
	 * Border of a task that is not picked; picked tasks get the blue selection colour, twice as
	 * thick.
	 */
	private static final Color TASK_BORDER_COLOR = Color.GRAY;
	private static final Color SELECTED_TASK_BORDER_COLOR = ColorTaskStatusVisitor.BLUE;

	public VertexLabelRenderer getTaskRenderer(final ManagedObject processTemplateMo,
			final VisualizationViewer<ManagedObject, ManagedObject> graphView) {
		return new TaskRenderer(new SequenceRenderer(processTemplateMo), graphView);
	}

	private static class TaskRenderer implements VertexLabelRenderer {
		private final SequenceRenderer sequenceRenderer;
		private final VisualizationViewer<ManagedObject, ManagedObject> graphView;
		/**
		 * One label serves every task, so each returned component must be drawn before the next
		 * call changes it.
		 */
		private final JLabel label = new JLabel();

		TaskRenderer(SequenceRenderer sequenceRenderer,
				VisualizationViewer<ManagedObject, ManagedObject> graphView) {
			this.sequenceRenderer = sequenceRenderer;
			this.graphView = graphView;
			// Opaque so the sand background fills the whole box.
			label.setOpaque(true);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setBackground(WorkflowUtils.SAND);
			// The size is set once here; a long name does not widen the box.
			final Dimension size = new Dimension(WorkflowGraphRendererFactory.TASK_LABEL_DEFAULT_WIDTH,
					WorkflowGraphRendererFactory.TASK_LABEL_DEFAULT_HEIGHT);
			label.setPreferredSize(size);
			label.setSize(size);
		}

		@Override
		public <T> Component getVertexLabelRendererComponent(JComponent vv, Object value, Font font,
				boolean isSelected, T vertex) {
			final ManagedObject taskMo = (ManagedObject) vertex;
			// The picked state comes from the graph view, not from the isSelected argument, and
			// drives icon, font and border alike.
			final boolean picked = graphView.getPickedVertexState().isPicked(taskMo);
			final String taskName = taskMo.get(WFTaskType.NAME);
			label.setText(taskName);
			label.setIcon(sequenceRenderer.getIcon(taskMo, picked, false, true));
			final Font taskFont = sequenceRenderer.getFont(font, taskMo, picked, false, true);
			// When the sequence renderer gives no font, the viewer's font is kept.
			label.setFont(taskFont == null ? font : taskFont);
			label.setBorder(BorderFactory.createLineBorder(
					picked ? SELECTED_TASK_BORDER_COLOR : TASK_BORDER_COLOR, picked ? 2 : 1));
			return label;
		}
	}
}
