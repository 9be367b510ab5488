/*
 * Builds and launches GIPS composite results calculations as a treatment sequence. Each calculate
 * call stores its remake flag in a field, then picks a builder depending on whether a composite
 * group is given. With a group, a group-level treatment is the root and each composite is added as
 * a parallel treatment. Without one, only the parallel composite treatments are built. The
 * sequence is written to XML and handed to the process wrapper with this user's id. Because the
 * remake flag is shared state, the builders have to run after it is set within the same call.
 */
package com.brabetor.client.composites.gips.results.compositeresults;

import com.brabetor.client.access.ProcessWrapperImpl;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.EndOfMonthDateProvider;
import com.brabetor.gui.GUIUtils;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequenceXmlWriter;
import com.brabetor.treatments.repository.gips.ComputeCompositeResultsTreatmentType;
import com.brabetor.treatments.repository.gips.LaunchOption;

import java.awt.Component;
import java.util.Date;
import java.util.List;

/**
 * Calculate the complete chain for the specified date.
 *
 */
public class GipsReturnsAndStatsFunctor implements GipsReturnsAndStatisticsFunctor{

	/**
	 * Every treatment built here, for a group or for a composite, is created without children.
	 */
	private static final boolean WITHOUT_CHILDREN = false;
	private boolean remakeCalculation = false;
	private final Component parentComponent;
	private final int userId;

	public GipsReturnsAndStatsFunctor(Component parentComponent, int userId) {
		this.parentComponent = parentComponent;
		this.userId = userId;
	}

	@Override
	public void calculate(Date endDate, boolean remakeCalculation, List<Integer> selectedCompositeIds, Integer selectedGroupId) {
		// Must be stored before a createSequence overload runs, since those overloads read this
		// field instead of taking it as a parameter.
		this.remakeCalculation = remakeCalculation;
		Sequence sequence;
		if(selectedGroupId == null) {
			sequence = createSequence(selectedCompositeIds, endDate);
		} else {
			sequence = createSequence(selectedCompositeIds, selectedGroupId, endDate);
		}
		launchSequence(sequence);
	}

	@Override
	public void calculate(Date beginDate, Date endDate, boolean remakeCalculation, List<Integer> selectedCompositeIds, Integer selectedGroupId) {
		// Same order is needed here: the flag is stored first, then the range builders read it.
		this.remakeCalculation = remakeCalculation;
		Sequence sequence;
		if(selectedGroupId == null) {
			sequence = createSequence(selectedCompositeIds, beginDate, endDate);
		} else {
			sequence = createSequence(selectedCompositeIds, selectedGroupId, beginDate, endDate);
		}
		launchSequence(sequence);
	}

	private void launchSequence(final Sequence sequence) {
		try {
			GUIUtils.busyOn(parentComponent);
			// The sequence goes to the process wrapper as XML, tagged with the user id given to
			// the constructor.
			ProcessWrapperImpl.getInstance().launchTreatments(SequenceXmlWriter.writeXML(sequence), userId);
			GUIUtils.busyOff(parentComponent);
		} catch (Exception ex) {
			// Busy mode is turned off on failure as well, and the exception is shown in a dialog
			// rather than passed to the caller.
			GUIUtils.busyOff(parentComponent);
			ExceptionDialog.showException(ex);
		}
	}

	private Sequence createSequence(
			List<Integer> selectedCompositeIds, Date endDate) {
		ParallelTreatments parallelTreatments =
			SequenceBuilder
				.init("sequence")
				.inParallel();
		return createCompositeTreatments(selectedCompositeIds, endDate, parallelTreatments);
	}

	private Sequence createSequence(List<Integer> selectedCompositeIds, Integer selectedGroupId,
											Date endDate) {
		// The group treatment gets a null first date, which is how the single-date form is
		// expressed, matching createCompositeTreatments.
		ManagedObject rootTreatmentMo =
			ComputeCompositeResultsTreatmentType.createTreatmentMo(
				selectedGroupId, null, endDate, LaunchOption.COMPOSITE_GROUP, remakeCalculation, WITHOUT_CHILDREN);
		ParallelTreatments parallelTreatments =
			SequenceBuilder
				.init("sequence", rootTreatmentMo)
				.inParallel();
		return createCompositeTreatments(selectedCompositeIds, endDate, parallelTreatments);
	}

	private Sequence createCompositeTreatments(
			List<Integer> selectedCompositeIds, Date endDate, ParallelTreatments parallelTreatments) {
		// The single-date form reuses the historical builder with a null first date.
		return createCompositeHistoricalTreatments(selectedCompositeIds, endDate, null, parallelTreatments);
	}

	private Sequence createSequence(
		List<Integer> selectedCompositeIds, Date beginDate, Date endDate) {
		// The first date is derived from the provider instead of being taken directly from
		// beginDate.
		Date firstDate = findFirstDate(beginDate, endDate);
		ParallelTreatments parallelTreatments =
			SequenceBuilder
				.init("sequence")
				.inParallel();
		return createCompositeHistoricalTreatments(selectedCompositeIds, endDate, firstDate, parallelTreatments);
	}

	private Sequence createSequence(
		List<Integer> selectedCompositeIds, Integer selectedGroupId, Date beginDate, Date endDate) {
		// The group root and the per-composite treatments get the same derived first date and the
		// same end date.
		Date firstDate = findFirstDate(beginDate, endDate);
		ManagedObject rootTreatmentMo =
			ComputeCompositeResultsTreatmentType.createTreatmentMo(
				selectedGroupId, firstDate, endDate, LaunchOption.COMPOSITE_GROUP, remakeCalculation, WITHOUT_CHILDREN);
		ParallelTreatments parallelTreatments =
			SequenceBuilder
				.init("sequence", rootTreatmentMo)
				.inParallel();
		return createCompositeHistoricalTreatments(selectedCompositeIds, endDate, firstDate, parallelTreatments);
	}

	private Sequence createCompositeHistoricalTreatments(
		List<Integer> selectedCompositeIds, Date endDate, Date firstDate, ParallelTreatments parallelTreatments) {
		// Adds one COMPOSITE treatment per id in list order to the parallel block; an empty list
		// yields a block with no composite treatments.
		for (Integer compositeId : selectedCompositeIds) {
			ManagedObject mo =
				ComputeCompositeResultsTreatmentType.createTreatmentMo(
					compositeId, firstDate, endDate, LaunchOption.COMPOSITE, remakeCalculation, WITHOUT_CHILDREN);
			parallelTreatments.addTreatment(mo);
		}
		return parallelTreatments.endParallel().get();
	}

	private Date findFirstDate(Date beginDate, Date endDate) {
		Date firstDate = null;
		EndOfMonthDateProvider endOfMonthDateProvider = new EndOfMonthDateProvider(beginDate, endDate);
		// Keeps the last date returned while the provider reports earlier dates, and returns null
		// when hasPrevious is false on the first check.
		while(endOfMonthDateProvider.hasPrevious()){
			firstDate = endOfMonthDateProvider.getDate();
		}
		return firstDate;
	}
}
