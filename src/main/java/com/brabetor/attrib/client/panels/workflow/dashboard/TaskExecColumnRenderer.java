/*
 * Supplies per-row cell styles for a dashboard column whose cells hold a task execution status id.
 * The renderer keeps the column's status field, an aggregation flag field, the object set, the
 * date source and the business-day calendar, and passes them to a new style object for each line.
 * That style picks the background from the status, the linked task execution and its process
 * execution date. It uses bold text for aggregated lines and darkens the background for selected
 * cells.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.attrib.client.panels.workflow.tasklist.utils.TaskExecStatusColorVisitor;
import com.brabetor.client.utils.colors.TaskColors;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.BusinessDaysUtils;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.ColorUtils;
import com.brabetor.interfaces.workflow.utils.LineObjectType;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.utils.WorkflowUtils;

import java.awt.Color;
import java.util.Date;

import javax.swing.border.Border;

class TaskExecColumnRenderer implements RendererParameters {

	private final LinkField cellField;

	private final BooleanField aggregationField;

	private final ReadOnlyMoSet moSet;

	private final CurrentDateProvider dateProvider;

	private final BusinessDaysUtils.CalendarDays calendarDays;

	TaskExecColumnRenderer(LinkField cellField, BooleanField aggregationField, ReadOnlyMoSet moSet, CurrentDateProvider dateProvider, BusinessDaysUtils.CalendarDays calendarDays) {
		this.cellField = cellField;
		this.aggregationField = aggregationField;
		this.moSet = moSet;
		this.dateProvider = dateProvider;
		this.calendarDays = calendarDays;
	}

	@Override
	public Style getStyle(ManagedObject lineMo) {
		// A new style is built on every call, so the colour reflects the line's values and the
		// current date at the moment the cell is painted.
		return new WFTaskExecStyle(lineMo, cellField, aggregationField, moSet, dateProvider, calendarDays);
	}

	private static class WFTaskExecStyle implements Style {

		private final ManagedObject lineMo;

		private final LinkField cellField;

		private final BooleanField aggregationField;

		private final ReadOnlyMoSet moSet;

		private final CurrentDateProvider dateProvider;

		private final BusinessDaysUtils.CalendarDays calendarDays;

		private WFTaskExecStyle(ManagedObject lineMo, LinkField cellField, BooleanField aggregationField, ReadOnlyMoSet moSet, CurrentDateProvider dateProvider, BusinessDaysUtils.CalendarDays calendarDays) {
			this.lineMo = lineMo;
			this.cellField = cellField;
			this.aggregationField = aggregationField;
			this.moSet = moSet;
			this.dateProvider = dateProvider;
			this.calendarDays = calendarDays;
		}

		@Override
		public Color getForegroundColor(boolean selected) {
			return null;
		}

		@Override
		public Color getBackgroundColor() {
			// The column field holds the status id. A missing status means the line has no
			// execution for this column, so it is painted light gray before any linked object is
			// looked up.
			Integer statusId = lineMo.get(cellField);
			if (statusId == null) {
				return Color.LIGHT_GRAY;
			}
			// This lookup yields null when the column has no task-execution link field. The
			// filtered check below tests for that, but the not-started check runs first and
			// receives the value unchanged.
			ManagedObject taskExecMo = getTaskExecMo(lineMo, moSet);
			Date processExecutionDate = DashboardUtils.getProcessExecutionDate(taskExecMo, moSet);
			// The "should not be started yet" rule takes precedence over every other colour. It is
			// judged against dateProvider's current date and the business-day calendar, so the
			// same row can change colour from one day to the next.
			if (WorkflowUtils.shouldNotBeStarted(taskExecMo, processExecutionDate, dateProvider.get(), calendarDays)) {
				return TaskColors.CUSTOMISED_PURPLE;
			}

			if (taskExecMo != null) {
				// Filtered executions bypass the status palette. Status 1 shows gray, and any
				// other status, for example 6, shows green lightened by 0.3.
				Boolean hasBeenFiltered = taskExecMo.get(WFTaskExecType.HAS_BEEN_FILTERED);
				if (Boolean.TRUE.equals(hasBeenFiltered)) {
					// status 1: task not started yet
					if (statusId.equals(1)) {
						return Color.GRAY;
					}
					return ColorUtils.lighter(TaskColors.CUSTOMISED_GREEN, 0.3);

				}
			}

			// In all remaining cases the colour comes from dispatching the status id to the status
			// colour visitor.
			TaskExecStatusColorVisitor visitor = new TaskExecStatusColorVisitor();
			TTaskExecStatusType.visitType(statusId, visitor);
			return visitor.getColor();
		}

		@Override
		public int getFontStyle() {
			// A null flag counts as false, so the line gets plain text.
			if (Boolean.TRUE.equals(lineMo.get(aggregationField))) {
				return java.awt.Font.BOLD;
			} else {
				return java.awt.Font.PLAIN;
			}
		}

		@Override
		public Color getSelectedBackgroundColor() {
			// The selected colour is derived from the unselected one, so it follows the same
			// precedence rules, only darker.
			return getBackgroundColor().darker();
		}

		@Override
		public Border getCellSelectionBorder() {
			return null;
		}

		@Override
		public boolean isFullyFilled() {
			return false;
		}

		private ManagedObject getTaskExecMo(ManagedObject selectedLineMo, ReadOnlyMoSet moSet) {
			// The task-execution link is resolved from the column's own status field. Columns
			// without such a link produce null here.
			LongLinkField taskExecField = LineObjectType.getTaskExecField(cellField);
			if (taskExecField == null) {
				return null;
			}

			return MoLinkUtils.findTargetMo(selectedLineMo, taskExecField, moSet);
		}

	}

}
