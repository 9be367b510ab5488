/*
 * Swing panel for viewing and editing the stored returns of one composite index over a date range.
 * The search criteria feed searchResults, which queries the IndexReturnService, groups the results
 * by date into IndexPerfsRow rows keyed by frequency id, and keeps clones of them as the baseline.
 * initModifiedIndexPerfsList compares the table's current objects with that baseline to build
 * update, delete and create lists, which saveModifications sends to the service. Switching index
 * or closing first calls saveModificationOnDemand, which asks the user before saving pending
 * edits.
 */
package com.brabetor.client.datamgt.index.returns;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.WSDataMgtProxyFactory;
import com.brabetor.client.datamgt.index.ComponentFactory;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIComboBox;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.Validatable;
import com.brabetor.gui.model.TableSorter;
import com.brabetor.gui.table.TablePanel;
import com.brabetor.interfaces.datamgt.ws.IndexReturnService;
import com.brabetor.model.drim.CompositeIndex;
import com.brabetor.model.drim.IndexPerformances;
import com.brabetor.model.drim.IndexPerformancesPK;
import com.brabetor.model.drim.typology.TIndexClass;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IndexReturnsPanel extends JPanel implements Validatable {

	private static final Log LOG = LogFactory
			.getLog(IndexReturnsPanel.class);

	/**
	 * The buttons are built at field initialisation so the listeners in initComponents can attach
	 * to them; saveButton is later disabled when rightReadOnly is set.
	 */
	private final JButton saveButton = new JButton(GUIResource
			.getGuiString("button.text.update")),

	closeButton = new JButton(GUIResource.getGuiString("button.text.close")),
			displayButton = new JButton(
					ATRResource
							.getString("label.text.index.search_criteria_display"));

	private final IndexReturnService indexReturnService = WSDataMgtProxyFactory
			.getIndexReturnService();

	private GUIComboBox indexCombo;

	private GUIComboBox typeClassCombo;

	private GUIDateComboBox fromDateField, toDateField;

	private JCheckBox activeReturnsCheckBox;

	private IndexReturnsTable indexReturnsTable;

	private TablePanel tablePanel;

	/**
	 * Clones of the last search results, used as the baseline for diffing; null before the first
	 * search, and empty after a search with no index or a failed one.
	 */
	private Collection<IndexPerformances> initialIndexPerfs;
	/**
	 * The next three lists are rebuilt only by initModifiedIndexPerfsList; the delete list stays
	 * null until a baseline exists.
	 */
	private Collection<IndexPerformances> indexPerfsToUpdateList;
	private Collection<IndexPerformances> indexPerfsToDeleteList;
	private Collection<IndexPerformances> indexPerfsToCreateList;

	private final ComponentFactory componentFactory;

	private final boolean rightReadOnly;

	private final MoAccess moAccess;

	public IndexReturnsPanel(MoAccess moAccess,
			ComponentFactory componentFactory, boolean rightReadOnly) {
		super();
		this.componentFactory = componentFactory;
		this.rightReadOnly = rightReadOnly;
		this.moAccess = moAccess;
		createLayout();
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		// The search criteria panel must be built first because it calls initComponents, which
		// creates tablePanel; with any other order buildIndexReturnsTablePanel would return null.
		add(buildSearchCriteriaPanel(), BorderLayout.NORTH);
		add(buildIndexReturnsTablePanel(), BorderLayout.CENTER);
		add(buildButtonsPanel(), BorderLayout.SOUTH);

		setPreferredSize(new Dimension(800, 600));
		setSize(getPreferredSize());
	}

	private void initComponents() {
		// The class combo is disabled for the user but still changes programmatically in
		// setSelectedCompositeIndex, and its listener then swaps the index combo's model to that
		// class's indexes.
		typeClassCombo = componentFactory.createTypeClassComboBox();
		typeClassCombo.setEnabled(false);
		typeClassCombo.addActionListener(event -> {
			TIndexClass indexClass = (TIndexClass) ((JComboBox<?>) event.getSource())
					.getSelectedItem();
			// A throwaway combo is created only to reuse its model, so the existing indexCombo
			// keeps its listener.
			ComboBoxModel model = ComponentFactory
					.createIndexComboBox(indexClass).getModel();
			indexCombo.setModel(model);
		});

		indexCombo = ComponentFactory
				.createIndexComboBox((TIndexClass) typeClassCombo
						.getSelectedItem());

		fromDateField = ComponentFactory.createDateComboBox();
		toDateField = ComponentFactory.createDateComboBox();

		// refresh index returns table on demand when the index changes
		indexCombo.addActionListener(event -> {

			// An invalid date range shows a warning and skips both the save prompt and the reload.
			if (isValidate()) {
				saveModificationOnDemand();
				searchResults();
			}
		});

		// refresh index returns table on demand when the search criteria btn is
		// pushed
		displayButton.addActionListener(event -> {
			// refresh index returns table on demand when a valid search
			// criteria btn is pushed

			if (isValidate())
				searchResults();
		});

		// Pending edits are offered for saving before the frame closes; the cast requires the root
		// pane's parent to be a JInternalFrame.
		closeButton.addActionListener(event -> {
			saveModificationOnDemand();
			Container container = getRootPane().getParent();
			container.setVisible(false);
			((JInternalFrame) container).dispose();
		});

		// The save runs without a confirmation, and the reload afterwards makes the baseline match
		// what was just stored.
		saveButton.addActionListener(event -> {
			saveModifications();
			searchResults();
		});
		saveButton.setEnabled(!rightReadOnly);

		// Search criteria check box
		activeReturnsCheckBox = new JCheckBox();

		// Index returns table
		indexReturnsTable = new IndexReturnsTable(rightReadOnly, moAccess);
		tablePanel = new TablePanel(indexReturnsTable);
		tablePanel.getDeleteButton().setVisible(false);
		tablePanel.getEditButton().setVisible(false);
		tablePanel.setReadOnly(rightReadOnly);
	}

	/**
	 * Saves on demand modifications made on index Returns Table
	 *
	 * @return true if modifications are detected and saved, else false
	 */
	boolean saveModificationOnDemand() {
		initModifiedIndexPerfsList();
		// Because && binds tighter than ||, this is true when any of the three lists is non-empty:
		// updated rows, deletions or creations.
		boolean tableUpdated = !indexReturnsTable.getUpdatedIndexReturnsList()
				.isEmpty() || indexPerfsToDeleteList != null
				&& !indexPerfsToDeleteList.isEmpty() || indexPerfsToCreateList != null
				&& !indexPerfsToCreateList.isEmpty();

		// A NaN return marks a cleared cell that saveModifications will delete, so it counts as a
		// change even when no other list has entries.
		for (IndexPerformances indexPerfs : indexPerfsToUpdateList) {
			if (Double.isNaN(indexPerfs.getReturnOverThePeriod().doubleValue())) {
				// these objects must be deleted
				// we consider the tableUpdated flag true
				tableUpdated = true;
				break;
			}
		}

		boolean saved = false;
		if (tableUpdated) {
			int answer = JOptionPane.showConfirmDialog(SwingUtilities
							.getRoot(IndexReturnsPanel.this),
					ATRResource.getString("answer.message.doYouWantToSaveModif"),
					ATRResource.getString("answer.message.title"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			// On NO the edits remain in the table and false is returned; the baseline is not
			// reset.
			if (answer == JOptionPane.YES_OPTION) {
				saveModifications();
				saved = true;
			}
		}
		return saved;
	}

	/**
	 * Search and display index results in the index table
	 */
	private void searchResults() {

		CompositeIndex index = (CompositeIndex) indexCombo.getSelectedItem();
		// Time is stripped so that the search compares whole days.
		final Date fromDate = DateUtils.removeTimeFromDate(fromDateField.getDate());
		final Date toDate = DateUtils.removeTimeFromDate(toDateField.getDate());
		final boolean activeReturnsOnly = activeReturnsCheckBox.isSelected();

		// The service receives TRUE only when the box is checked and null otherwise, never FALSE.
		Boolean activeReturns = null;

		if (activeReturnsOnly) {
			activeReturns = Boolean.TRUE;
		}

		// With no index selected, the table and baseline are emptied and the service is not
		// called.
		if (index == null) {
			initialIndexPerfs = new ArrayList<>();
			indexReturnsTable.getIndexReturnsTableModel().removeAllRows();
			return;
		}

		try {
			List<IndexPerformances> indexPerfsList = indexReturnService
					.searchIndexPerformances(index.getId(), fromDate, toDate,
							activeReturns);

			Hashtable<Date, IndexPerfsRow> indexPerfsByDate = new Hashtable<>();
			initialIndexPerfs = new ArrayList<>();

			for (IndexPerformances indexPerfs : indexPerfsList) {
				// The clones, not the live objects shown in the table, form the baseline used
				// later to detect changes.
				initialIndexPerfs.add((IndexPerformances) indexPerfs.clone());

				// Rows are grouped by date: three results dated the same day with frequency ids 1,
				// 2 and 3 become one row holding three entries; a repeated date and frequency pair
				// overwrites the earlier entry.
				if (indexPerfsByDate.containsKey(indexPerfs.getPk().getPerfDate())) {
					IndexPerfsRow indexPerfsRow = indexPerfsByDate.get(indexPerfs.getPk()
							.getPerfDate());
					indexPerfsRow.getIndexPerformancesTable().put(indexPerfs.getPk().getFrequencyId(),
							indexPerfs);
					indexPerfsByDate.put(indexPerfs.getPk().getPerfDate(), indexPerfsRow);

				} else {
					IndexPerfsRow indexPerfsRow = new IndexPerfsRow();
					indexPerfsRow.setIndexId(index.getId());
					indexPerfsRow.setDate(indexPerfs.getPk().getPerfDate());
					indexPerfsRow.getIndexPerformancesTable().put(indexPerfs.getPk().getFrequencyId(),
							indexPerfs);
					indexPerfsByDate.put(indexPerfs.getPk().getPerfDate(), indexPerfsRow);
				}
			}

			indexReturnsTable.setCompositeIndex(index);
			// Edits recorded for the previous data no longer apply once new rows are loaded.
			indexReturnsTable.getUpdatedIndexReturnsList().clear();
			indexReturnsTable.getIndexReturnsTableModel().setObjects(
					indexPerfsByDate.values());

			// We sort the index returns table by ascending date

			TableSorter sorter = (TableSorter) indexReturnsTable.getModel();
			// The rows come from a Hashtable in no set order, so they are sorted ascending on
			// column 0.
			sorter.sortByColumn(0, true);

			initModifiedIndexPerfsList();

		} catch (Exception ex) {
			// On failure every list is reset to empty, so a later save has nothing stale to send,
			// and then the error is shown.
			LOG.error(ex);
			initialIndexPerfs = new ArrayList<>();
			indexReturnsTable.getUpdatedIndexReturnsList().clear();
			indexReturnsTable.getIndexReturnsTableModel().removeAllRows();
			initModifiedIndexPerfsList();
			ExceptionDialog.showException(ex);
		}
	}

	private JComponent buildIndexReturnsTablePanel() {
		return tablePanel;
	}

	private JComponent buildButtonsPanel() {
		JPanel buttonsPane = new JPanel();
		buttonsPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonsPane.add(saveButton);
		buttonsPane.add(closeButton);
		return buttonsPane;
	}

	private JComponent buildSearchCriteriaPanel() {
		initComponents();

		// Seven columns: label, gap, field, wider gap, label, gap, field, giving two label and
		// field pairs per row; the empty row spec lets the builder add rows as it goes.
		FormLayout layout = new FormLayout(
				"right:90dlu, 3dlu, 120dlu, 7dlu, right:90dlu, 3dlu, 120dlu", "");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);

		builder.setDefaultDialogBorder();

		// First row
		builder.append(ATRResource.getString("label.text.index"), indexCombo);
		builder.append(ATRResource.getString("label.text.index.class"),
				typeClassCombo);
		builder.nextLine();

		// Second row
		builder.append(ATRResource.getString("label.text.index.fromDate"),
				fromDateField);
		builder.append(ATRResource.getString("label.text.index.toDate"),
				toDateField);

		// Third row
		builder.nextLine();
		builder.append(ATRResource.getString("label.text.index.active_returns"),
				activeReturnsCheckBox);

		// Last row
		builder.nextLine();
		builder.append(displayButton);

		return builder.getPanel();
	}

	/**
	 * Sets the selected index in the search combo. It also loads the
	 * perofrmance table for this index.
	 * 
	 * @param index
	 *            the selected index object
	 */
	public void setSelectedCompositeIndex(CompositeIndex index) {
		// The class is selected first so its listener loads that class's indexes into indexCombo
		// before the loop below searches it; a null class id leaves the class combo unchanged.
		if (index.getIndexClassId() != null) {
			for (int i = 0; i < typeClassCombo.getItemCount(); i++) {
				if (index.getIndexClassId().equals(((TIndexClass) typeClassCombo.getItemAt(i)).getId())) {
					typeClassCombo.setSelectedIndex(i);
					break;
				}
			}
		}

		// If no item equals the given index, the selection is left as it was and the search runs
		// for whichever index is selected.
		for (int i = 0; i < indexCombo.getItemCount(); i++) {
			if (indexCombo.getItemAt(i).equals(index)) {
				indexCombo.setSelectedIndex(i);
				break;
			}
		}
		// Unlike a change made through the index combo, this call reloads without offering to save
		// pending edits.
		searchResults();
	}

	/**
	 * Checks the contents of the various fields.
	 * 
	 * @return TRUE if valid else FALSE
	 */
	@Override
	public boolean isValidate() {

		// test if from Date is before to Date
		if (fromDateField.getDate() != null
				&& toDateField.getDate() != null
				&& fromDateField.getDate().after(toDateField.getDate())) {
			JOptionPane.showMessageDialog(this, ATRResource
					.getString("dialog.msg.fromDate_ge_toDate"), ATRResource
					.getString("dialog.title.input_date_error"),
					JOptionPane.WARNING_MESSAGE);
			toDateField.requestFocus();
			return false;
		}
		return true;
	}

	public IndexReturnsTable getIndexReturnsTable() {
		return indexReturnsTable;
	}

	/**
	 * Initialises modified index performances lists<br/>
	 * 
	 */
	private void initModifiedIndexPerfsList() {
		// The model holds IndexPerfsRow objects, so each one is cast before its per-frequency
		// entries are read.
		Collection indexPerfsRows = indexReturnsTable
				.getIndexReturnsTableModel().getObjects();

		Collection<IndexPerformances> indexPerformances = new ArrayList<>();

		// index performances by primary key
		Map<IndexPerformancesPK, IndexPerformances> map = new HashMap<>();
		for (Object o : indexPerfsRows) {
			IndexPerfsRow indexPerfsRow = (IndexPerfsRow) o;

			for (IndexPerformances indexPerfs : indexPerfsRow
					.getIndexPerformancesTable().values()) {
				indexPerformances.add(indexPerfs);

				map.put(indexPerfs.getPk(), indexPerfs);
			}
		}

		// Example: baseline {A, B} and table {A', C} with A' equal to A under IndexPerformances
		// equality give update [A'], delete [B] and create [C].
		Collection<IndexPerformances> inter = new ArrayList<>();
		if (initialIndexPerfs != null)
			inter = CollectionUtils.intersection(indexPerformances,
					initialIndexPerfs);

		indexPerfsToUpdateList = new ArrayList<>();
		for (IndexPerformances indexPerfs : inter) {
			IndexPerformances indexPerfsToUpdate = map.get(indexPerfs.getPk());
			if (indexPerfsToUpdate != null)
				indexPerfsToUpdateList.add(indexPerfsToUpdate);
		}

		// Without a baseline the delete list keeps its previous value, which is null before any
		// search.
		if (initialIndexPerfs != null && indexPerfsToUpdateList != null) {
			indexPerfsToDeleteList = CollectionUtils.subtract(
					initialIndexPerfs, indexPerfsToUpdateList);
		}
		if (indexPerfsToUpdateList != null) {
			indexPerfsToCreateList = CollectionUtils.subtract(
					indexPerformances, indexPerfsToUpdateList);
		}
	}

	/**
	 * Initialise and saves modified index performances lists<br/>
	 * Modifications may be:<br/>
	 * - update of an index Performances<br/>
	 * - delete of an index Performances<br/>
	 * - creation of an index Performances<br/>
	 */
	private void saveModifications() {

		initModifiedIndexPerfsList();

		// Every operation is attempted even after a failure; only the last exception is kept and
		// shown once at the end.
		ApplicationException failure = null;
		for (IndexPerformances indexPerfs : indexPerfsToUpdateList) {

			// An updated entry whose return is NaN is deleted rather than updated.
			if (Double.isNaN(indexPerfs.getReturnOverThePeriod().doubleValue())) {
				// the return over the period is NaN,
				// so the object is not useful and must be deleted
				try {
					indexReturnService.deleteIndexPerformances(indexPerfs);
				} catch (ApplicationException ex) {
					LOG.error(ex);
					failure = ex;
				}
			} else {
				try {
					indexReturnService.updateIndexPerformances(indexPerfs);
				} catch (ApplicationException ex) {
					LOG.error(ex);
					failure = ex;
				}
			}
		}
		// no delete list exists until a search has been done
		if (indexPerfsToDeleteList != null) {
			for (IndexPerformances indexPerfs : indexPerfsToDeleteList) {
				try {
					indexReturnService.deleteIndexPerformances(indexPerfs);
				} catch (ApplicationException ex) {
					LOG.error(ex);
					failure = ex;
				}
			}
		}
		for (IndexPerformances indexPerfs : indexPerfsToCreateList) {
			// New entries with an incomplete primary key are skipped without any message.
			if (indexPerfs.getPk().getPerfDate() != null
					&& indexPerfs.getPk().getFrequencyId() != null
					&& indexPerfs.getPk().getIndexId() != null) {
				try {
					indexReturnService.createIndexPerformances(indexPerfs);
				} catch (ApplicationException ex) {
					LOG.error(ex);
					failure = ex;
				}
			}
		}
		if (failure != null) {
			ExceptionDialog.showException(failure);
		}

	}

}
