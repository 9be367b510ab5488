/*
 * Configures a JUNG VisualizationViewer to display a workflow graph. Tasks are placed by
 * WorkflowGraphLayout in an 800x600 view and all drawn as the same fixed rectangle, with a centred
 * label from the TaskRenderProvider. Links are drawn as straight lines whose line colour, arrow
 * colour and label come from the LinkRenderProvider. createGraphView sets graphView first, and the
 * init methods and every transformer then read that field.
 */
package com.brabetor.attrib.client.panels.workflow.process.graph;

import com.brabetor.attrib.client.panels.workflow.process.graph.renderer.LinkRenderProvider;
import com.brabetor.attrib.client.panels.workflow.process.graph.renderer.LinkRenderer;
import com.brabetor.attrib.client.panels.workflow.process.graph.renderer.TaskRenderProvider;
import com.brabetor.attrib.client.panels.workflow.process.graph.renderer.WorkflowGraphLayout;
import com.brabetor.core.mo.ManagedObject;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.decorators.EdgeShape;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;

import org.apache.commons.collections15.Transformer;

public class  WorkflowGraphRendererFactory {

	public static final int TASK_LABEL_DEFAULT_WIDTH=200;
	public static final int TASK_LABEL_DEFAULT_HEIGHT=30;

	/**
	 * A single shape is shared by all tasks. It is 198 by 28 and centred on the vertex position: x
	 * runs from -99 to 99 and y from -14 to 14, one pixel inside the 200 by 30 label size on each
	 * side.
	 */
	private final static Shape taskShape = new Rectangle(-TASK_LABEL_DEFAULT_WIDTH/2+1, -TASK_LABEL_DEFAULT_HEIGHT/2+1, TASK_LABEL_DEFAULT_WIDTH-2, TASK_LABEL_DEFAULT_HEIGHT-2);

	/**
	 * Holds the viewer from the latest createGraphView call. It is null until that call.
	 */
	private VisualizationViewer<ManagedObject,ManagedObject> graphView;
	private final TaskRenderProvider taskRenderProvider;
	private final LinkRenderProvider linkRenderProvider;

	public WorkflowGraphRendererFactory(TaskRenderProvider taskRenderProvider, LinkRenderProvider linkRenderProvider) {
		this.taskRenderProvider = taskRenderProvider;
		this.linkRenderProvider = linkRenderProvider;
	}

	public VisualizationViewer <ManagedObject,ManagedObject> createGraphView(Graph<ManagedObject, ManagedObject>graph
	, ManagedObject processTemplateMo
	) {
		final Layout<ManagedObject, ManagedObject> layout = new WorkflowGraphLayout(graph, TASK_LABEL_DEFAULT_WIDTH, 75);
		Dimension graphViewDimension = new Dimension(800, 600);
		// The viewer must exist before initTaskRender and initLinkRender run, because both write
		// into its render context.
		graphView = new VisualizationViewer<ManagedObject, ManagedObject>(layout, graphViewDimension);
		initTaskRender(processTemplateMo);
		initLinkRender();
		return graphView;
	}

	private void initTaskRender(ManagedObject processTemplateMo) {
		// The task label renderer gets the process template and the viewer, so the provider can
		// draw labels for this view.
		graphView.getRenderContext().setVertexLabelRenderer(taskRenderProvider.getTaskRenderer(processTemplateMo, graphView));
		// The label is centred so that it lands inside the rectangle shape centred on the same
		// point.
		graphView.getRenderer().getVertexLabelRenderer().setPosition(Renderer.VertexLabel.Position.CNTR);
		graphView.getRenderContext().setVertexShapeTransformer(new Transformer<ManagedObject, Shape>() {
			@Override
			public Shape transform(ManagedObject taskMo) {
				return taskShape;
			}
		});
	}

	private void initLinkRender () {
		graphView.getRenderContext().setEdgeShapeTransformer(new EdgeShape.Line<ManagedObject, ManagedObject>());
		// The arrow outline, the edge line and the arrow fill all use the same rule: a picked link
		// takes the selection colour and any other link takes its normal colour. Changing only one
		// of the three would draw a link's line and arrow in different colours.
		graphView.getRenderContext().setArrowDrawPaintTransformer(new Transformer<ManagedObject, Paint>() {
			@Override
			public Paint transform(ManagedObject linkMo) {
				// The pick state is read each time the link is painted, so a change of selection
				// shows at the next repaint.
				if (graphView.getPickedEdgeState().isPicked(linkMo)) {
					return linkRenderProvider.getSelectionLinkColor(linkMo);
				} else {
					return linkRenderProvider.getLinkColor(linkMo);
				}
			}
		});
		graphView.getRenderContext().setEdgeDrawPaintTransformer(new Transformer<ManagedObject, Paint>() {
			@Override
			public Paint transform(	ManagedObject linkMo) {
				if (graphView.getPickedEdgeState().isPicked(linkMo)) {
					return linkRenderProvider.getSelectionLinkColor(linkMo);
				} else {
					return linkRenderProvider.getLinkColor(linkMo);
				}
			}
		});
		graphView.getRenderContext().setArrowFillPaintTransformer(new Transformer<ManagedObject, Paint>() {
			@Override
			public Paint transform(	ManagedObject linkMo) {
				if (graphView.getPickedEdgeState().isPicked(linkMo)) {
					return linkRenderProvider.getSelectionLinkColor(linkMo);
				} else {
					return linkRenderProvider.getLinkColor(linkMo);
				}
			}
		});

		// The edge label text comes from the provider's toString for the link object, and
		// LinkRenderer, built with the same provider, draws it.
		graphView.getRenderContext().setEdgeLabelTransformer(new Transformer<ManagedObject, String>() {
			@Override
			public String transform(ManagedObject linkMo) {
				return linkRenderProvider.toString(linkMo);
			}
		});
		graphView.getRenderContext().setEdgeLabelRenderer(new LinkRenderer(linkRenderProvider));
	}
}
