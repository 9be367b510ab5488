/*
 * Shows quotation audit records from the shared MoSet in a table, with a date combo above it that
 * hides records changed before the chosen date and a refresh button. The constructor stores the
 * access objects and then builds the filter row before the table, so the combo exists when the
 * table filter is made. When audit comments are enabled, an extra column looks up each record's
 * comment through comment association objects.
 */
package com.brabetor.client.datamgt.index.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.index.AttrAuditQuotationType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

public class IndexQuoteAuditPanel extends JPanel {
	private GUIDateComboBox dateFilterCombo;
	private final MoAccess moAccess;
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Set only in createTablePanel; the refresh listener reads this field when clicked, after
	 * construction has finished.
	 */
	private JMoTable table;

	public IndexQuoteAuditPanel(MoAccess moAccess, MoSet moSet) {
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();
		// Must come after the field assignments, because the panel builders read moSet,
		// descriptionHandler and selectionHandler.
		createLayout();
	}

	private void createLayout() {
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("AuditTable.label")));
		// The filter row at grid row 0 has zero weight and keeps its preferred size, while the
		// table at row 1 has weight 1.0 both ways and fills all extra space.
		this.add(createFilterPanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(createTablePanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	private Component createFilterPanel() {
		GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
		Locale locale = moSet.getCurrentLocale();
		dateFilterCombo = new GUIDateComboBox(locale);
		dateFilterCombo.setName("dateFilterCombo");
		// The label is the described name of MODIF_DATE, the same field the table filter compares
		// against.
		guiGridPanelBuilder.add(descriptionHandler.getName(AttrAuditQuotationType.MODIF_DATE), dateFilterCombo);
		guiGridPanelBuilder.add(createRefreshButton());
		return guiGridPanelBuilder.getPanel();
	}

	private JButton createRefreshButton() {
		JButton refreshBtn = new JButton(IconsResource.getImageIcon("refresh.icon"));
		refreshBtn.setName("refreshBtn");
		refreshBtn.setToolTipText(ATRResource.getString("batch.BatchPanel.btRefresh"));
		refreshBtn.addActionListener(e -> table.refresh());
		return refreshBtn;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private JComponent createTablePanel() {

		JMoTableBuilder builder = JMoTableBuilder.init(AttrAuditQuotationType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false);

		// Reads the combo's date each time it runs, so the current choice applies. No date keeps
		// every row; otherwise a row stays only when its MODIF_DATE is at or after it. Example:
		// with 10 Jan chosen, a row changed 9 Jan gives compareTo > 0 and is hidden, one changed
		// at the same instant gives 0 and stays.
		final MoFilter tableFilter = auditMo -> {
			Date minDate = dateFilterCombo.getDate();
			if (minDate == null) {
				return true;
			}
			Date modifDate = auditMo.get(AttrAuditQuotationType.MODIF_DATE);
			return (minDate.compareTo(modifDate) <= 0);
		};

		// Columns take indexes in the order added, so ID is column 0, which the width limits below
		// depend on; sortOnNextColumn sits just before MODIF_DATE so that column is the one marked
		// for sorting.
		builder.addColumn(AttrAuditQuotationType.ID).addColumn(AttrAuditQuotationType.IDXQ_DATE)
				.addColumn(AttrAuditQuotationType.FIELD_NAME)
				.addColumn(AttrAuditQuotationType.OLD_VALUE).addColumn(AttrAuditQuotationType.NEW_VALUE)
				.sortOnNextColumn().addColumn(AttrAuditQuotationType.MODIF_DATE)
				.addColumn(AttrAuditQuotationType.TECH_GUID).setFilter(tableFilter);

		if (moAccess.isWithAuditComment()) {
			builder.addColumn(ATRResource.getString("columnName.Comment"),
					(MoStringifier) (auditMo, moSet) -> {
						// The lambda's moSet parameter shadows the field; lookups use whichever
						// set the builder passes in.
						Object auditId = auditMo.get(AttrAuditQuotationType.ID);
						// audit type id 1: quotation audit
						MoList auditAssocMos = moSet.getAll(AuditCommentAssocType.INSTANCE,
								new AndFilter(
									new MoFieldFilter(AuditCommentAssocType.AUDIT_ID, auditId),
										new MoFieldFilter(AuditCommentAssocType.AUDIT_TYPE_ID,
										Integer.valueOf(1))));
						// Only the first matching association is used, even if several link
						// comments to this audit record.
						if (auditAssocMos.isNotEmpty()) {
							Integer commentId = auditAssocMos.get(0).get(AuditCommentAssocType.COMMENT_ID);
							ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(AuditCommentType.INSTANCE, commentId));
							if (commentId != null && commentMo != null) {
								return commentMo.get(AuditCommentType.COMMENT);
							}
						}
						// Rows with no association, or whose comment object is not in the set,
						// show an empty cell.
						return "";
					});
		}
		table = builder.getTable();
		table.setName("indexQuoteAuditTable");
		// Column 0 is the ID column, held between 50 and 60 pixels wide.
		final TableColumn column = table.getColumnModel().getColumn(0);
		column.setMinWidth(50);
		column.setMaxWidth(60);
		return new JScrollPane(table);
	}
}
