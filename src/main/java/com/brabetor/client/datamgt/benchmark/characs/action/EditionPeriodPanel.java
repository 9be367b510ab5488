/*
 * Lets the user move the begin date of one benchmark definition period in a modal dialog, then
 * rewrites the shared MoSet so the periods stay chained. init captures the selected period's key
 * and its old begin and end dates, and edit runs showDialog and then editIfOk in that order. A
 * move that stays between the previous period's begin and the selected period's old end only
 * updates two boundaries. A wider move asks for confirmation, deletes every period starting after
 * the new date along with its graphic and description rows, and then re-chains all end dates.
 */
package com.brabetor.client.datamgt.benchmark.characs.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionGraphicType;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.metamodel.misc.BenchmarkDefinitionDescriptionLgType;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class EditionPeriodPanel extends JPanel {

	private final GUIDateComboBox beginDateComboBox = new GUIDateComboBox();

	private final AlertLabel alertLabel = new AlertLabel();

	private final MoSet moSet;

	private final JComponent parent;

	/**
	 * Set only by showDialog once an acceptable date is confirmed; editIfOk does nothing while it
	 * is false.
	 */
	private boolean isOk = false;

	private final Key selectedPeriodMoKey;

	/**
	 * Captured before any update, because the previous period is found by an END_DATE equal to
	 * this old begin date.
	 */
	private final Date oldBeginDate;

	private final Date oldEndDate;

	public static EditionPeriodPanel init(ManagedObject selectedPeriodMo, MoSet moSet, JComponent parent) {
		return new EditionPeriodPanel(selectedPeriodMo, moSet, parent);
	}

	public void edit() {
		showDialog();
		editIfOk();
	}

	private EditionPeriodPanel(ManagedObject selectedPeriodMo, MoSet moSet, JComponent parent) {
		this.moSet = moSet;
		this.parent = parent;
		this.oldBeginDate = selectedPeriodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE);
		this.oldEndDate = selectedPeriodMo.get(BenchmarkDefinitionPeriodType.END_DATE);
		selectedPeriodMoKey = selectedPeriodMo.getKey();
		createLayout();
	}

	/**
	 * Re-shows the same dialog until the user confirms a date that is set and is not already a
	 * begin or end date of any period. Any answer other than OK returns without setting isOk.
	 * Re-entering the unchanged date is also rejected, because the period's own old begin date is
	 * in the set.
	 */
	private void showDialog() {
		final Set<Date> allExistingDates = getAllExistingDates();
		Date newBeginDate = null;

		JOptionPane optionPane = new JOptionPane(this, /** CHECKSTYLE:OFF */JOptionPane.PLAIN_MESSAGE/** CHECKSTYLE:ON */, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = optionPane.createDialog(parent, ATRResource.getString("BenchmarkCompositionPanel.Title.EditPeriod"));
		while (newBeginDate == null) {
			dialog.setVisible(true);
			// OK_CANCEL_OPTION reports OK as 0; Cancel gives another value and closing the window
			// gives null, so both end the edit.
			if (!Integer.valueOf(0).equals(optionPane.getValue())) {
				dialog.dispose();
				return;
			}
			newBeginDate = getBeginDate();
			if (newBeginDate == null) {
				alertLabel.error(ATRResource.getString("configuration.assignment.date.mustBeSet"));
			}
			if (allExistingDates.contains(newBeginDate)) {
				alertLabel.error(ATRResource.getString("date.already.exists"));
				newBeginDate = null;
			}
		}
		dialog.dispose();
		isOk = true;
	}

	private void editIfOk() {
		if (!isOk) {
			return;
		}
		// Simple move, for example with periods Jan1–Apr1, Apr1–Jul1 and Jul1–open: moving Apr1 to
		// Mar1 sets the selected begin to Mar1 and the previous period's end (found by end = Apr1)
		// to Mar1.
		if (!hasPeriodMosToDelete()) {
			moSet.update(selectedPeriodMoKey, BenchmarkDefinitionPeriodType.BEGIN_DATE, getBeginDate());
			ManagedObject previousPeriodMo = moSet.find(BenchmarkDefinitionPeriodType.INSTANCE, BenchmarkDefinitionPeriodType.END_DATE, oldBeginDate)
					.getFirstOrNull();
			if (previousPeriodMo != null) {
				moSet.update(previousPeriodMo.getKey(), BenchmarkDefinitionPeriodType.END_DATE, getBeginDate());
			}
			return;
		}
		// Declining here leaves the MoSet untouched even though the dialog was confirmed.
		int returnValue = JOptionPane.showConfirmDialog(parent,
		        ATRResource.getMessage("MessageDialog.DeletePeriodAfter", DateUtils.format(getBeginDate())),
		        ATRResource.getString("msg.dialog.confirmation.title"), JOptionPane.OK_CANCEL_OPTION);
		if (returnValue != JOptionPane./** CHECKSTYLE:OFF */OK_OPTION/** CHECKSTYLE:ON */) {
			return;
		}
		// Walks a snapshot sorted by begin date. The selected period takes the new begin and an
		// open end, periods starting after the new date are deleted, and a period containing the
		// new date is trimmed to end there. Example: with Jan1, Apr1, Jul1–Oct1 and Oct1–open,
		// moving Apr1 to Aug1 trims Jul1 to end Aug1 and deletes Oct1.
		MoList sortedPeriodMos = moSet.getAll(BenchmarkDefinitionPeriodType.INSTANCE).sort(MoSorter.initWithField(BenchmarkDefinitionPeriodType.BEGIN_DATE));
		for (ManagedObject sortedPeriodMo : sortedPeriodMos) {
			if (sortedPeriodMo.getKey().equals(selectedPeriodMoKey)) {
				moSet.update(selectedPeriodMoKey, BenchmarkDefinitionPeriodType.BEGIN_DATE, getBeginDate());
				moSet.update(selectedPeriodMoKey, BenchmarkDefinitionPeriodType.END_DATE, null);
			} else if (DateUtils.isAfter(sortedPeriodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE), getBeginDate())) {
				// Graphic rows point to their period by id, so they are removed before the period.
				MoList defGraphicMos = moSet.find(BenchmarkDefinitionGraphicType.INSTANCE, BenchmarkDefinitionGraphicType.PERIOD_ID,
				        sortedPeriodMo.get(BenchmarkDefinitionPeriodType.ID));
				for (ManagedObject defGraphicMo : defGraphicMos) {
					moSet.delete(defGraphicMo.getKey());
				}
				// Descriptions are tied to the period by its begin date, not by its id.
				MoList descriptionLgMos = moSet.find(BenchmarkDefinitionDescriptionLgType.INSTANCE, BenchmarkDefinitionDescriptionLgType.BEGIN_DATE,
				        sortedPeriodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE));
				for (ManagedObject descriptionLgMo : descriptionLgMos) {
					moSet.delete(descriptionLgMo.getKey());
				}
				// The period goes last: once deleted it reads null for every field.
				moSet.delete(sortedPeriodMo.getKey());
			} else if (DateUtils.isBetween(getBeginDate(), sortedPeriodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE),
			        sortedPeriodMo.get(BenchmarkDefinitionPeriodType.END_DATE))) {
				moSet.update(sortedPeriodMo.getKey(), BenchmarkDefinitionPeriodType.END_DATE, getBeginDate());
			}
		}
		// Re-read and re-sorted because begin dates changed and periods were deleted. Each
		// period's end becomes the next one's begin, and the last one ends open. In the example
		// this gives Jan1–Jul1, Jul1–Aug1 and Aug1–open.
		sortedPeriodMos = moSet.getAll(BenchmarkDefinitionPeriodType.INSTANCE).sort(MoSorter.initWithField(BenchmarkDefinitionPeriodType.BEGIN_DATE));
		ManagedObject previousSortedPeriodMo = null;
		for (Iterator<ManagedObject> iterator = sortedPeriodMos.iterator(); iterator.hasNext();) {
			ManagedObject sortedPeriodMo = iterator.next();
			// The first period is only remembered; its end is set when the second one is reached.
			if (previousSortedPeriodMo == null) {
				previousSortedPeriodMo = sortedPeriodMo;
			} else {
				moSet.update(previousSortedPeriodMo.getKey(), BenchmarkDefinitionPeriodType.END_DATE,
				        sortedPeriodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE));
				previousSortedPeriodMo = sortedPeriodMo;
				if (!iterator.hasNext()) {
					moSet.update(sortedPeriodMo.getKey(), BenchmarkDefinitionPeriodType.END_DATE, null);
				}
			}
		}
	}

	private void createLayout() {
		setLayout(new BorderLayout());

		beginDateComboBox.setName("beginDateComboBox");

		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init().add(ATRResource.getString("BeginDate"), beginDateComboBox);
		// The dialog opens on the current begin date, so OK without a change hits the
		// duplicate-date error.
		beginDateComboBox.setDate(oldBeginDate);
		add(builder.getFilledPanel(), BorderLayout.CENTER);
		add(alertLabel, BorderLayout.SOUTH);
	}

	private Date getBeginDate() {
		return beginDateComboBox.getDate();
	}

	/**
	 * Collects every begin date and every non-null end date, which are the boundaries a new begin
	 * date may not coincide with.
	 */
	private Set<Date> getAllExistingDates() {
		MoList periodMos = moSet.getAll(BenchmarkDefinitionPeriodType.INSTANCE);
		Set<Date> allDates = new HashSet<Date>();
		for (ManagedObject periodMo : periodMos) {
			allDates.add(periodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE));
			Date endDate = periodMo.get(BenchmarkDefinitionPeriodType.END_DATE);
			if (endDate != null) {
				allDates.add(endDate);
			}
		}
		return allDates;
	}

	/**
	 * A single period never triggers deletion. Otherwise deletion is needed when the new date
	 * leaves the range from the previous period's begin to the old end. For the first period,
	 * which has no previous one, it is needed only when the new date is after the old end.
	 */
	private boolean hasPeriodMosToDelete() {
		if (moSet.getAll(BenchmarkDefinitionPeriodType.INSTANCE).size() == 1) {
			return false;
		}
		ManagedObject previousPeriodMo = moSet.find(BenchmarkDefinitionPeriodType.INSTANCE, BenchmarkDefinitionPeriodType.END_DATE, oldBeginDate)
		        .getFirstOrNull();
		if (previousPeriodMo != null && !DateUtils.isBetween(getBeginDate(), previousPeriodMo.get(BenchmarkDefinitionPeriodType.BEGIN_DATE), oldEndDate)) {
			return true;
		}
		if (oldEndDate != null && DateUtils.isAfter(getBeginDate(), oldEndDate)) {
			return true;
		}
		return false;
	}

}
