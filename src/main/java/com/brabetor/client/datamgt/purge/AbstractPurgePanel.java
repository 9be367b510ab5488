/*
 * Base panel for purge screens that validates the user's choices, asks for confirmation and then
 * hands off to the subclass's launchPurge. The purge date range comes from one of two sources:
 * explicit begin and end date combos, or a keep-history mode where the range runs from a fixed
 * early date to today minus a number of days. createPerformanceEndDatePanel builds both choices
 * behind radio buttons and must run before the keep-history choice can take effect. Subclasses
 * supply the title, the entity and other checks, and the purge itself.
 */
package com.brabetor.client.datamgt.purge;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.util.DateRangeValidator;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class AbstractPurgePanel extends AbstractJMoPanel {
	protected final boolean isGipsAlone;
	protected final MoAccess moAccess;
	protected final MoDescriptionHandler descriptionHandler;
	protected final MoSelectionHandler selectionHandler;

	protected final JMoEditorFactory editorFactory;
	protected MoSet moSet;
	/**
	 * Null until initialiseRadioButtons runs, and while null the panel treats keep-history as not
	 * selected.
	 */
	private JRadioButton keepHistoryRadioBtn;
	protected DateComponent beginDateComboBox;
	protected DateComponent endDateComboBox;
	protected GUINumericField guiNumericField;

	protected abstract String getTitle();

	protected abstract boolean checkAllEntitiesAreSelected();

	protected abstract boolean checkOther();

	/**
	 * Checks run in order and stop at the first failure: entity selection, then subclass checks,
	 * then dates, so at most one failing check is reported.
	 */
	private boolean checkDataAreReady() {
		if (!checkAllEntitiesAreSelected()) {
			return false;
		}

		if (!checkOther()) {
			return false;
		}

		return checkDates();
	}

	protected abstract void launchPurge() throws Exception;

	protected AbstractPurgePanel(MoAccess moAccess) {
		this(false, moAccess);
	}

	protected AbstractPurgePanel(boolean isGipsAlone, MoAccess moAccess) {
		this.isGipsAlone = isGipsAlone;
		this.moAccess = moAccess;
		// Portfolio filtering is switched on before loadData runs, so any data loaded there is
		// already filtered.
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		selectionHandler = new MoSelectionHandler();
		descriptionHandler = moAccess.getDescriptionHandler();

		loadData();

		// Built after loadData so the factory receives moSet as loadData left it.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler,
				descriptionHandler, false);
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	public void purge() {

		// Validation runs before the busy state is switched on, so its message dialogs appear with
		// the normal cursor.
		if (!checkDataAreReady()) {
			return;
		}

		try {
			GUIUtils.busyOn(this);

			int answer = JOptionPane.showConfirmDialog(
					SwingUtilities.getRoot(this),
					ATRResource.getString("purge.confirm.dialog"), getTitle(),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Any answer except YES, including closing the dialog, skips the purge silently.
			if (answer == JOptionPane.YES_OPTION) {
				launchPurge();
			}
		} catch (Exception e) {
			ExceptionDialog.showException(e);
		} finally {
			GUIUtils.busyOff(this);
		}
	}

	public Date getEndDate() {
		if (isKeepHistoryRadioBtnSelected()) {
			int days;
			// An empty field counts as zero days, giving today's date; for example 30 gives the
			// date 30 days before now.
			if (StringUtils.isEmptyString(guiNumericField.getText())) {
				days = 0;
			} else {
				// A value that cannot be read as a number throws NumberFormatException, which
				// checkDates turns into a message.
				days = DoubleUtils.getInt(guiNumericField.getValue());
			}
			return DateUtils.removeDaysFromDate(new Date(), days);
		} else {
			return endDateComboBox.getDate();
		}
	}

	public Date getBeginDate() {
		if (isKeepHistoryRadioBtnSelected()) {
			// In keep-history mode the range starts at this fixed early date, so everything up to
			// the computed end date is included.
			return DateUtils.parse("01/01/1970");
		} else {
			return beginDateComboBox.getDate();
		}
	}

	/**
	 * getEndDate is called first and alone inside the try because only it can throw
	 * NumberFormatException from the day count.
	 */
	protected final boolean checkDates() {
		Date endDate;
		try {
			endDate = getEndDate();
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this,
					ATRResource.getString("PurgeIFrame.dialog.keepHitory.msg"),
					getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		// Range and day-count rules are left to the shared validator, which also receives the
		// field and this panel, presumably to show its own messages.
		return DateRangeValidator.checkDatesAndKeepHistory(getBeginDate(),
				endDate, isKeepHistoryRadioBtnSelected(), guiNumericField,
				this, getTitle());

	}

	/**
	 * Radio row 0 is the date-range choice and row 1 the keep-history choice;
	 * initialiseRadioButtons relies on this order.
	 */
	protected JPanel createPerformanceEndDatePanel(boolean withMonthComponents) {
		JPanel datePanel = createDatesPanel(withMonthComponents);
		JPanel keepHistoricPanel = createKeepHistoryPanel();

		GUIGridRadioButtonPanelBuilder radioBtnBuilder = GUIGridRadioButtonPanelBuilder
				.init(editorFactory);
		JPanel performanceEndDate = radioBtnBuilder
				.addRadioButton(ATRResource.getString("purge.between"),
						datePanel, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL).newRow()
				.addRadioButton(ATRResource.getString("purge.keep.history"),
						keepHistoricPanel, GUIGridRadioButtonPanelBuilder.RadioSelection.NULL)
				.enableDisableAllSubComponents().getPanel(0);

		// Must run after the builder has both rows, or getRadioButton(1) has nothing to return.
		initialiseRadioButtons(radioBtnBuilder);

		performanceEndDate.setBorder(BorderFactory
				.createTitledBorder(ATRResource
						.getString("purge.performance.end.date")));
		return performanceEndDate;
	}

	protected JPanel createDatesPanel(boolean withMonthComponents) {
		// Assigns beginDateComboBox and endDateComboBox as a side effect before they are placed in
		// the grid.
		createDatesComboBox(withMonthComponents);
		return GUIGridPanelBuilder.init()
				.add(beginDateComboBox, new Insets(5, 5, 5, 0))
				.add(new JLabel(ATRResource.getString("purge.included")),
						new Insets(5, 5, 5, 5))
				.add(new JLabel(ATRResource.getString("purge.and")))
				.add(endDateComboBox, new Insets(5, 5, 5, 0))
				.add(new JLabel(ATRResource.getString("purge.included")),
						new Insets(5, 5, 5, 5)).getFilledPanel();
	}

	protected void createDatesComboBox(boolean withMonthComponents) {
		if (withMonthComponents) {
			// Month combos when asked, day combos otherwise, both using the locale from moAccess.
			beginDateComboBox = new GUIMonthComboBox(moAccess.getLocale());
			endDateComboBox = new GUIMonthComboBox(moAccess.getLocale());
		} else {
			beginDateComboBox = new GUIDateComboBox(moAccess.getLocale());
			endDateComboBox = new GUIDateComboBox(moAccess.getLocale());
		}
		beginDateComboBox.setName("beginDate");
		endDateComboBox.setName("endDate");
	}

	protected JPanel createKeepHistoryPanel() {
		JLabel nbDaysLabel = new JLabel(ATRResource.getString("purge.nbDays"));
		nbDaysLabel.setName("nbDaysLabel");
		// Label and field start disabled because neither radio button is selected yet.
		nbDaysLabel.setEnabled(false);
		guiNumericField = new GUINumericField(2);
		guiNumericField.getDocument().addDocumentListener(
				new DocumentListener() {
					public void insertUpdate(DocumentEvent e) {
					}

					public void removeUpdate(DocumentEvent e) {
					}

					public void changedUpdate(DocumentEvent e) {
					}
				});
		guiNumericField.setName("guiNumericField");
		guiNumericField.setEnabled(false);
		return GUIGridPanelBuilder.init().add(guiNumericField)
				.add(nbDaysLabel, new Insets(5, 5, 5, 5)).getFilledPanel();
	}

	protected void initialiseRadioButtons(
			GUIGridRadioButtonPanelBuilder radioBtnBuilder) {
		// Names are set so the buttons can be found by name, like the other named components here.
		JRadioButton betweenRadioBtn = radioBtnBuilder.getRadioButton(0);
		betweenRadioBtn.setName("betweenRadioBtn");
		keepHistoryRadioBtn = radioBtnBuilder.getRadioButton(1);
		keepHistoryRadioBtn.setName("keepHistoryRadioBtn");
	}

	private boolean isKeepHistoryRadioBtnSelected() {
		// Null-safe, so panels built without the radio section fall back to the date combos.
		return keepHistoryRadioBtn != null && keepHistoryRadioBtn.isSelected();
	}

}
