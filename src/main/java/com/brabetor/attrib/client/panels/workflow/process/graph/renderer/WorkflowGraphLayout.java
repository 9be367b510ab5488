package com.brabetor.attrib.client.panels.workflow.process.graph.renderer;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.workflow.WFTaskType;

import edu.uci.ics.jung.algorithms.layout.AbstractLayout;
import edu.uci.ics.jung.graph.Graph;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays the tasks of a workflow graph out in rows, top down: a task stands one row below the lowest
 * of its predecessors of smaller position, so tasks started by the same task share a row. Within a
 * row tasks follow their position and are centred; a column is distX wide, a row distY high.
 */
public class WorkflowGraphLayout extends AbstractLayout<ManagedObject, ManagedObject> {

	private final int distX;
	private final int distY;

	public WorkflowGraphLayout(Graph<ManagedObject, ManagedObject> graph, int distX, int distY) {
		super(graph);
		this.distX = distX;
		this.distY = distY;
		// The size follows from the rows; setting it places the tasks.
		final List<List<ManagedObject>> rows = createRows();
		int maxRowSize = 1;
		for (List<ManagedObject> row : rows) {
			maxRowSize = Math.max(maxRowSize, row.size());
		}
		setSize(new Dimension((maxRowSize + 1) * distX, (Math.max(rows.size(), 1) + 1) * distY));
	}

	@Override
	public void initialize() {
		final List<List<ManagedObject>> rows = createRows();
		final double width = getSize().getWidth();
		for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
			final List<ManagedObject> row = rows.get(rowIndex);
			final double rowStart = (width - row.size() * distX) / 2;
			for (int columnIndex = 0; columnIndex < row.size(); columnIndex++) {
				setLocation(row.get(columnIndex), rowStart + columnIndex * distX + distX / 2.0,
						(rowIndex + 1) * distY);
			}
		}
	}

	@Override
	public void reset() {
		initialize();
	}

	private List<List<ManagedObject>> createRows() {
		final List<ManagedObject> taskMos = new ArrayList<ManagedObject>(getGraph().getVertices());
		// Position order makes every predecessor of smaller position placed before its successors,
		// so links going back (to a smaller position) never move a task down.
		taskMos.sort(Comparator.comparing(WorkflowGraphLayout::getPosition));
		final Map<ManagedObject, Integer> rowIndexes = new HashMap<ManagedObject, Integer>();
		final List<List<ManagedObject>> rows = new ArrayList<List<ManagedObject>>();
		for (ManagedObject taskMo : taskMos) {
			int rowIndex = 0;
			for (ManagedObject predecessorMo : getGraph().getPredecessors(taskMo)) {
				if (getPosition(predecessorMo) < getPosition(taskMo)) {
					rowIndex = Math.max(rowIndex, rowIndexes.get(predecessorMo) + 1);
				}
			}
			rowIndexes.put(taskMo, rowIndex);
			while (rows.size() <= rowIndex) {
				rows.add(new ArrayList<ManagedObject>());
			}
			rows.get(rowIndex).add(taskMo);
		}
		return rows;
	}

	private static int getPosition(ManagedObject taskMo) {
		final Integer position = taskMo.get(WFTaskType.TASK_POSITION);
		return position == null ? 0 : position;
	}
}
