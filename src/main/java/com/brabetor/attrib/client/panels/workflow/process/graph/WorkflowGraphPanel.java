package com.brabetor.attrib.client.panels.workflow.process.graph;

import com.brabetor.attrib.client.panels.workflow.process.graph.renderer.LinkRenderProvider;
import com.brabetor.attrib.client.panels.workflow.process.graph.renderer.TaskRenderProvider;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.GraphZoomScrollPane;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.DefaultModalGraphMouse;
import edu.uci.ics.jung.visualization.control.GraphMouseListener;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Tab showing the tasks of a process template as a graph, with the legend on the right. The graph
 * is built by {@link #createLayout(WorkflowGraphHandler)} from the objects of the set, so it shows
 * the edits made meanwhile; a double click on a task hands it to the handler.
 */
public class WorkflowGraphPanel extends JPanel {

	private final ManagedObject processTemplateMo;
	private final MoSet moSet;

	public WorkflowGraphPanel(ManagedObject processTemplateMo, MoSet moSet,
			WorkflowGraphHandler workflowGraphHandler) {
		super(new BorderLayout());
		setName("workflowGraphPanel");
		this.processTemplateMo = processTemplateMo;
		this.moSet = moSet;
	}

	public void createLayout(final WorkflowGraphHandler workflowGraphHandler) {
		removeAll();
		final Graph<ManagedObject, ManagedObject> graph = WorkflowGraphFactory.createGraph(moSet,
				processTemplateMo.get(WFProcessTemplateType.ID));
		final WorkflowGraphRendererFactory rendererFactory = new WorkflowGraphRendererFactory(
				new TaskRenderProvider(), new LinkRenderProvider(moSet));
		final VisualizationViewer<ManagedObject, ManagedObject> graphView = rendererFactory
				.createGraphView(graph, processTemplateMo);
		// Picking mode: click picks, drag moves a task, the mouse wheel zooms.
		final DefaultModalGraphMouse<ManagedObject, ManagedObject> graphMouse = new DefaultModalGraphMouse<ManagedObject, ManagedObject>();
		graphMouse.setMode(ModalGraphMouse.Mode.PICKING);
		graphView.setGraphMouse(graphMouse);
		graphView.addGraphMouseListener(new GraphMouseListener<ManagedObject>() {
			@Override
			public void graphClicked(ManagedObject taskMo, MouseEvent me) {
				if (me.getClickCount() == 2) {
					workflowGraphHandler.handleTask(taskMo);
				}
			}

			@Override
			public void graphPressed(ManagedObject taskMo, MouseEvent me) {
				// nothing to do
			}

			@Override
			public void graphReleased(ManagedObject taskMo, MouseEvent me) {
				// nothing to do
			}
		});
		add(new GraphZoomScrollPane(graphView), BorderLayout.CENTER);
		add(new HelpPanel(moSet), BorderLayout.EAST);
		revalidate();
		repaint();
	}
}
