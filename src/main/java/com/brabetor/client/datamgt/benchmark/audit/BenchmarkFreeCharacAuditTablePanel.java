/*
 * Shows the free-characteristic audit rows of a shared MoSet in a table, with a modification-date
 * filter and a refresh button. createLayout builds the filter panel first and the table second.
 * The refresh listener and the row filter read their fields only when they run, so they see
 * auditTable and dateFilterCombo even though these are assigned during the build. The filter keeps
 * rows modified on or after the chosen date. When comments are enabled, an extra column shows
 * comments already loaded into the set.
 */
package com.brabetor.client.datamgt.benchmark.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.gui.DateTimeComponent;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkTypogenAuditType;
import com.brabetor.metamodel.benchmark.BenchmarkTypogenType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

class BenchmarkFreeCharacAuditTablePanel extends JPanel {
	/**
	 * Field descriptors from the typogen type's AuditInfo drive the columns, the date filter and
	 * the comment lookup.
	 */
	private final AuditInfo auditInfo = AuditUtils.getAuditInfo(BenchmarkTypogenType.INSTANCE);
	private final ObjectType auditType = BenchmarkTypogenAuditType.INSTANCE;
	private final MoSelectionHandler selectionHandler = new MoSelectionHandler();

	private final MoSet moSet;
	private final MoAccess moAccess;
	private DateTimeComponent dateFilterCombo;
	private JMoTable auditTable;

	BenchmarkFreeCharacAuditTablePanel(MoSet moSet, MoAccess moAccess) {
		this.moSet = moSet;
		this.moAccess = moAccess;
		createLayout();
	}

	private void createLayout() {
		setLayout(new GridBagLayout());
		add(createAuditFilterPanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		add(createAuditTablePanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	private Component createAuditFilterPanel() {
		this.dateFilterCombo = new DateTimeComponent();
		dateFilterCombo.setName("dateFilterCombo");
		JButton refreshButton = createRefreshButton();

		JPanel filterPanel = new JPanel();
		filterPanel.add(new JLabel(moAccess.getDescriptionHandler().getName(auditInfo.getModifDate())));
		filterPanel.add(dateFilterCombo);
		filterPanel.add(refreshButton);

		JComponentUtils.resizeButton(refreshButton);

		return filterPanel;
	}

	private JButton createRefreshButton() {
		JButton refreshBtn = new JButton(IconsResource.getImageIcon("refresh.icon"));
		refreshBtn.setToolTipText(ATRResource.getString("batch.BatchPanel.btRefresh"));
		// The lambda reads auditTable at click time, since the field is only assigned later in
		// createAuditTablePanel.
		refreshBtn.addActionListener(e -> auditTable.refresh());
		return refreshBtn;
	}

	private JComponent createAuditTablePanel() {
		JMoTableBuilder builder = JMoTableBuilder.init(auditType, moSet, selectionHandler, moAccess.getDescriptionHandler(), MoStatusProvider.NULL, false);

		// The date is read from the combo each time a row is evaluated. For example, with chosen
		// day 10, a row from day 12 gives a negative compareTo and is kept, while a row from day 8
		// gives a positive one and is hidden. With no date chosen, every row is kept.
		MoFilter tableFilter = mo -> {
			Date minDate = dateFilterCombo.getDate();
			if (minDate != null) {
				Date modifDate = mo.get(auditInfo.getModifDate());
				return minDate.compareTo(modifDate) <= 0;
			}
			return true;
		};

		// Added first, so it becomes column 0, which is narrowed after the table is built.
		builder.addColumn(auditInfo.getAuditId());

		builder.addColumn(ATRResource.getString("Name"), auditInfo.getFieldName())
				.addColumn(auditInfo.getOldValue())
				.addColumn(auditInfo.getNewValue())
				.sortOnNextColumn()
				.addColumn(auditInfo.getModifDate())
				.addColumn(auditInfo.getTechUserId())
				.setFilter(tableFilter);

		if (moAccess.isWithAuditComment()) {
			// Finds association rows matching this row's audit id and the typogen audit type id
			// and takes the first one. It returns that comment's text, or an empty string when
			// there is no association, no comment id or no loaded comment.
			builder.addColumn(ATRResource.getString("columnName.Comment"), (MoStringifier) (auditMo, moSet) -> {
				Object auditId = auditMo.get(auditInfo.getAuditId());

				ObjectType auditCommentAssocType = auditInfo.getAuditCommentAssocInfo().getCommentIdField().getObjectType();
				MoList auditAssocMos = moSet.getAll(auditCommentAssocType, new AndFilter(new MoFilter[]{
						new MoFieldFilter(auditInfo.getAuditCommentAssocInfo().getAuditIdField(), auditId),
						new MoFieldFilter(auditInfo.getAuditCommentAssocInfo().getAuditTypeIdField(), auditInfo.getAuditTypeId())}
				));

				if (auditAssocMos.isNotEmpty()) {
					Integer commentId = auditAssocMos.get(0).get(auditInfo.getAuditCommentAssocInfo().getCommentIdField());

					ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(auditInfo.getAuditCommentInfo().getIdField().getObjectType(), commentId));
					if (commentId != null && commentMo != null) {
						return commentMo.get(auditInfo.getAuditCommentInfo().getCommentField());
					}
				}
				return "";
			});
		}

		this.auditTable = builder.getTable();
		// Column 0 is the audit id column, held between 50 and 60 pixels wide.
		TableColumn column = this.auditTable.getColumnModel().getColumn(0);
		column.setMinWidth(50);
		column.setMaxWidth(60);
		this.auditTable.setName(auditType.getName());

		return new JScrollPane(this.auditTable);
	}
}
