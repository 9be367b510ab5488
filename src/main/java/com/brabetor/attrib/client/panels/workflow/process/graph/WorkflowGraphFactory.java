/*
 * Builds a directed JUNG multigraph of one process template's workflow. The tasks of the
 * template's phases become vertices, and the stored acceptance link objects become edges from the
 * task in their FROM_ID to the task in their TASK_ID. The managed objects themselves serve as
 * vertices and edges. A second pass then adds a link from the previous task to each task with a
 * position above 0 that has no incoming link. That link is built here and only placed in the
 * graph.
 */
package com.brabetor.attrib.client.panels.workflow.process.graph;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFTaskAcceptanceLinkType;
import com.brabetor.metamodel.workflow.WFTaskType;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.SparseMultigraph;
import edu.uci.ics.jung.graph.util.EdgeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

class WorkflowGraphFactory {

	static Graph<ManagedObject, ManagedObject> createGraph(MoSet moSet,
			Integer processTemplateId) {
		// SparseMultigraph accepts parallel edges, so two links between the same pair of tasks
		// both stay in the graph.
		final Graph<ManagedObject, ManagedObject> graph = new SparseMultigraph<ManagedObject, ManagedObject>();
		final MoList phaseMos = moSet.find(WFPhaseType.INSTANCE, WFPhaseType.TEMPLATE_ID,
				processTemplateId);
		final MoList taskMos = moSet.getAll(WFTaskType.INSTANCE,
				new InMoFilter(WFTaskType.PHASE_ID, phaseMos.getUniqueValues(WFPhaseType.ID)));
		// Links are chosen by their target task only, so the filter keeps every link that enters
		// one of this template's tasks.
		final MoList acceptanceLinkMos = moSet.getAll(WFTaskAcceptanceLinkType.INSTANCE,
				new InMoFilter(WFTaskAcceptanceLinkType.TASK_ID, taskMos.getUniqueValues(WFTaskType.ID)));
		// Vertices are added before the edges so that a task with no link still appears in the
		// graph.
		for (ManagedObject taskMo : taskMos) {
			graph.addVertex(taskMo);
		}
		for (ManagedObject acceptanceLinkMo : acceptanceLinkMos) {
			final ManagedObject fromTaskMo = MoLinkUtils.findTargetMo(acceptanceLinkMo,
					WFTaskAcceptanceLinkType.FROM_ID, moSet);
			final ManagedObject toTaskMo = MoLinkUtils.findTargetMo(acceptanceLinkMo,
					WFTaskAcceptanceLinkType.TASK_ID, moSet);
			graph.addEdge(acceptanceLinkMo, fromTaskMo, toTaskMo, EdgeType.DIRECTED);
		}
		// Must run after all stored links are in place, because it decides what to add by checking
		// each task's incoming edges.
		processTaskWithNoAcceptanceLink(moSet, graph);
		return graph;
	}

	/**
	 * Si une tache de position supérieure à 0 n'a pas de liaison en entrée,
	 * on ajoute une liaison sans condition (-1) depuis la tache de position précédente
	 * du même modèle de process.
	 * @param moSet
	 * @param graph
	 */
	private static void processTaskWithNoAcceptanceLink(MoSet moSet, Graph<ManagedObject, ManagedObject> graph) {
		final Collection<ManagedObject> graphVertices = graph.getVertices();
		// Also covers an empty graph, where there is no task that could need a predecessor.
		if (graphVertices.size()<=1) {// Cas des graphes avec une seule Tâche
			return ;
		}
		// Iterates over a copy so that adding edges inside the loop cannot disturb iteration over
		// the graph's own vertex collection.
		for (ManagedObject taskMo : new ArrayList<ManagedObject>(graphVertices)) {
			final Integer taskPosition = taskMo.get(WFTaskType.TASK_POSITION);
			// For example, a task at position 2 with no incoming edge gets an edge from the single
			// task at position 1 in the same template. A task at position 0 is never given one.
			if ((taskPosition > 0) && (graph.getInEdges(taskMo).isEmpty())) {
				final ManagedObject phaseMo = MoLinkUtils.findTargetMo(taskMo, WFTaskType.PHASE_ID, moSet);
				// This search covers tasks of every template in the MoSet. The filter below keeps
				// only candidates whose phase has the same TEMPLATE_ID, so the previous task may
				// sit in a different phase of the same template.
				MoList previousTaskMos = moSet.find(WFTaskType.INSTANCE, WFTaskType.TASK_POSITION, taskPosition-1);
				final MoList filterPreviousTaskMos = previousTaskMos.filter(candidateTaskMo -> {
					ManagedObject previousTaskPhase = MoLinkUtils.findTargetMo(candidateTaskMo, WFTaskType.PHASE_ID, moSet);
					return previousTaskPhase.get(WFPhaseType.TEMPLATE_ID).equals(phaseMo.get(WFPhaseType.TEMPLATE_ID));
				});
				// Zero matches or several matches make the predecessor ambiguous, so the data is
				// rejected with an error that carries the task's NAME.
				if (filterPreviousTaskMos.size()!=1) {
					throw new InvalidDataException(Message.error("msg.workflow.graph.previous.task").set("NAME", (Serializable)taskMo.get(WFTaskType.NAME)));
				}
				final ManagedObject previousTaskMo = filterPreviousTaskMos.getFirstOrNull();
				// The built link has the same FROM_ID, TASK_ID and LEVEL_ID fields as a stored
				// link, so the renderers treat it like any other edge.
				final ManagedObject newAcceptanceLink = ManagedObjectBuilder.init(WFTaskAcceptanceLinkType.INSTANCE)
						.set(WFTaskAcceptanceLinkType.FROM_ID, previousTaskMo.get(WFTaskType.ID))
						.set(WFTaskAcceptanceLinkType.TASK_ID, taskMo.get(WFTaskType.ID))
						// Création d'une liaison 'sans condition'
						.set(WFTaskAcceptanceLinkType.LEVEL_ID, -1).getMo();
				graph.addEdge(newAcceptanceLink, previousTaskMo, taskMo, EdgeType.DIRECTED);
			}
		}
	}
}
