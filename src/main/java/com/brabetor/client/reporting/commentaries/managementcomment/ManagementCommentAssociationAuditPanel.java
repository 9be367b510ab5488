/*
 * Builds an audit view of management comments, with a category combo box on top and up to three
 * tabs below. The tabs list audit rows for comment associations, for comments and for comment
 * language texts. The combo and all tables share one MoSelectionHandler. Picking a category
 * records it as the last selected CommentCategoryType, and the listener registered in the
 * constructor refreshes each existing table so its CategoryFilter runs again against that choice.
 * A tab and its table are built only when the MoSet holds objects of the matching audit type, so
 * the table fields can stay null.
 */
package com.brabetor.client.reporting.commentaries.managementcomment;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditLgType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.comments.CommentAssocAuditType;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.comments.CommentLgType;
import com.brabetor.metamodel.comments.CommentType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class ManagementCommentAssociationAuditPanel extends JPanel {

	private final MoSet moSet;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Assigned by the create methods during createLayout, and read by the category listener to
	 * refresh.
	 */
	private JMoTable commentAuditTable;
	private JMoTable commentAuditLgTable;
	private JMoTable commentAssocAuditTable;
	
	/**
	 * The layout, and with it the tables, is built before the listener is registered, so the
	 * listener sees the table fields already assigned.
	 */
	public ManagementCommentAssociationAuditPanel(MoSet moSet, MoAccess moAccess) {
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		// A fresh handler owned by this panel: the combo writes the chosen category into it and
		// every CategoryFilter reads from it.
		this.selectionHandler = new MoSelectionHandler();
		createLayout();
		selectionHandler.addListener(CommentCategoryType.INSTANCE, new MoSingleSelectionListener() {
			public void moSelected(ManagedObject mo) {
				// tables only exist for audit types that have data
				if (commentAuditTable != null) {
					commentAuditTable.refresh();
				}
				if (commentAuditLgTable != null) {
					commentAuditLgTable.refresh();
				}
				if (commentAssocAuditTable != null) {
					commentAssocAuditTable.refresh();
				}
			}
		});
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		add(createFilterPanel(), BorderLayout.NORTH);
		add(createTabbedPanelAudit(), BorderLayout.CENTER);
	}

	private JPanel createFilterPanel() {
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		// Lists every CommentCategoryType in the MoSet (MoFilter.ALL). Through
		// SelectionChange.Default, it stores the picked category in selectionHandler, which fires
		// the constructor's listener.
		AbstractMoComboModel model = new MoSelectionComboModel(CommentCategoryType.INSTANCE, moSet, MoFilter.ALL,
				descriptionHandler, new SelectionChange.Default(CommentCategoryType.INSTANCE, selectionHandler), true);
		JMoComboBox categoryCombo = editorFactory.getJMoComboBox(CommentCategoryType.ID, model);
		categoryCombo.setName("categoryCombo");
		categoryCombo.resize();
		categoryCombo.refresh();

		JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		filterPanel.add(new JLabel(ATRResource.getString("Category")));
		filterPanel.add(categoryCombo);
		return filterPanel;
	}

	private JTabbedPane createTabbedPanelAudit() {
		// Tabs are added in a fixed order: associations, then comments, then language texts. The
		// comments tab is tested on AuditType and the language tab on AuditLgType, and with no
		// audit data at all the tabbed pane has no tabs.
		GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();
		if (moSet.hasObjects(CommentAssocAuditType.INSTANCE)) {
			builder.add(descriptionHandler.getName(CommentAssocType.INSTANCE), creatAssocAuditPanel());
		}
		if (moSet.hasObjects(AuditType.INSTANCE)) {
			builder.add(descriptionHandler.getName(CommentType.INSTANCE), createCommentAuditPanel());
		}
		if (moSet.hasObjects(AuditLgType.INSTANCE)) {
			builder.add(descriptionHandler.getName(CommentLgType.INSTANCE), createCommentLgAuditPanel());
		}
		JTabbedPane tabbedPanel = builder.getPanel();
		tabbedPanel.setName("tabbedPane");
		return tabbedPanel;
	}

	/**
	 * Table of AuditType rows; its filter takes the audited comment id from ENTITY_ID, the same
	 * field the first column resolves.
	 */
	private JScrollPane createCommentAuditPanel() {
		CategoryFilter categoryFilter = new CategoryFilter(selectionHandler, moSet) {
			protected Integer getCommentId(ManagedObject auditMo) {
				return auditMo.get(AuditType.ENTITY_ID);
			}
		};

		JMoTableBuilder builder = JMoTableBuilder.init(AuditType.INSTANCE, moSet, selectionHandler, descriptionHandler,
				MoStatusProvider.NULL, true);

		// Shows the comment's EXT_CODE. If the comment is not in the set, the raw id is shown
		// instead; for example, id 42 with no matching comment displays "42".
		builder.addColumn(descriptionHandler.getName(CommentType.INSTANCE), new MoStringifier() {
			public String toString(ManagedObject auditMo, ReadOnlyMoSet readOnlyMoSet) {
				Integer commentId = auditMo.get(AuditType.ENTITY_ID);
				ManagedObject commentMo = readOnlyMoSet.findMo(KeyBuilder.createSingle(CommentType.INSTANCE, commentId));
				if (commentMo == null){
					return commentId.toString();
				}
				return commentMo.get(CommentType.EXT_CODE);
			}
		}).addColumn(AuditType.FIELD_NAME)
				.addColumn(AuditType.OLD_VALUE)
				.addColumn(AuditType.NEW_VALUE)
				.sortOnNextColumn()
				.addColumn(AuditType.MODIF_DATE)
				.addColumn(AuditType.TECH_USER_ID);

		// Optional column, present only when moAccess enables audit comments. It finds the
		// AuditCommentAssocType rows for this audit id with audit type id 6, takes the first row's
		// COMMENT_ID and shows that audit comment's text, or an empty string when there is no link
		// or no comment.
		if (moAccess.isWithAuditComment()) {
			builder.addColumn(ATRResource.getString("columnName.Comment"), new MoStringifier() {
				// Here moSet is the ReadOnlyMoSet parameter, which hides the panel's moSet field.
				public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
					Object auditId = auditMo.get(AuditType.ID);
					MoList auditAssocMos = moSet.getAll(AuditCommentAssocType.INSTANCE, new AndFilter(new MoFilter[] {
							new MoFieldFilter(AuditCommentAssocType.AUDIT_ID, auditId),
							new MoFieldFilter(AuditCommentAssocType.AUDIT_TYPE_ID, Integer.valueOf(6)) }));
					if (auditAssocMos.isNotEmpty()) {
						Integer commentId = auditAssocMos.get(0).get(AuditCommentAssocType.COMMENT_ID);
						ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(AuditCommentType.INSTANCE, commentId));
						if (commentMo != null){
							return commentMo.get(AuditCommentType.COMMENT);
						}
					}
					return "";
				}
			});
		}
		// The filter is attached after all columns are defined; the stored field is what the
		// category listener refreshes.
		commentAuditTable = builder.setFilter(categoryFilter).getTable();
		commentAuditTable.setName("commentAuditTable");
		return new JScrollPane(commentAuditTable);
	}

	/**
	 * Same structure as the comment audit table but for AuditLgType rows, whose audited text is
	 * identified by both comment id and language.
	 */
	private JScrollPane createCommentLgAuditPanel() {
		CategoryFilter categoryFilter = new CategoryFilter(selectionHandler, moSet) {
			protected Integer getCommentId(ManagedObject auditMo) {
				return auditMo.get(AuditLgType.ENTITY_ID);
			}
		};

		JMoTableBuilder builder = JMoTableBuilder.init(AuditLgType.INSTANCE, moSet, selectionHandler, descriptionHandler,
				MoStatusProvider.NULL, true);

		builder.addColumn(descriptionHandler.getName(CommentType.INSTANCE), new MoStringifier() {
			public String toString(ManagedObject auditMo, ReadOnlyMoSet readOnlyMoSet) {
				Integer commentId = auditMo.get(AuditLgType.ENTITY_ID);
				String isoCode = auditMo.get(AuditLgType.LANGUAGE_ISO_CODE);
				// A comment language row has a two-part key of LANGUAGE_ISO_CODE and ID. When no
				// such row exists, the key's own string form is shown instead of SHORT_DEFINITION.
				Key commentLgKey = KeyBuilder.init(CommentLgType.INSTANCE).set(CommentLgType.LANGUAGE_ISO_CODE, isoCode)
						.set(CommentLgType.ID, commentId).getKey();
				ManagedObject commentLgMo = readOnlyMoSet.findMo(commentLgKey);
				if (commentLgMo == null){
					return commentLgKey.toString();
				}
				return commentLgMo.get(CommentLgType.SHORT_DEFINITION);
			}
		}).addColumn(AuditLgType.FIELD_NAME)
				.addColumn(AuditLgType.LANGUAGE_ISO_CODE)
				.addColumn(AuditLgType.OLD_VALUE)
				.addColumn(AuditLgType.NEW_VALUE)
				.sortOnNextColumn()
				.addColumn(AuditLgType.MODIF_DATE)
				.addColumn(AuditLgType.TECH_USER_ID);

		// Same audit-comment lookup as in the comment table, but matching audit type id 7 and the
		// AuditLgType id.
		if (moAccess.isWithAuditComment()) {
			builder.addColumn(ATRResource.getString("columnName.Comment"), new MoStringifier() {
				public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
					Object auditId = auditMo.get(AuditLgType.ID);
					MoList auditAssocMos = moSet.getAll(AuditCommentAssocType.INSTANCE, new AndFilter(new MoFilter[] {
							new MoFieldFilter(AuditCommentAssocType.AUDIT_ID, auditId),
							new MoFieldFilter(AuditCommentAssocType.AUDIT_TYPE_ID, Integer.valueOf(7)) }));
					if (auditAssocMos.isNotEmpty()) {
						Integer commentId = auditAssocMos.get(0).get(AuditCommentAssocType.COMMENT_ID);
						ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(AuditCommentType.INSTANCE, commentId));
						if (commentMo != null){
							return commentMo.get(AuditCommentType.COMMENT);
						}
					}
					return "";
				}
			});
		}

		// Stored for the category listener, like the other two tables.
		commentAuditLgTable = builder.setFilter(categoryFilter).getTable();
		commentAuditLgTable.setName("commentAuditLgTable");
		return new JScrollPane(commentAuditLgTable);
	}

	/**
	 * Association audit table. Its filter reaches the comment in two steps: from the audit row's
	 * COMMENT_ASSOC_ID to the association, then to that association's COMMENT_ID.
	 */
	private JScrollPane creatAssocAuditPanel() {
		CategoryFilter categoryFilter = new CategoryFilter(selectionHandler, moSet) {
			protected Integer getCommentId(ManagedObject commentAuditAssocMo) {
				ManagedObject assocMo = MoLinkUtils.findTargetMo(commentAuditAssocMo, CommentAssocAuditType.COMMENT_ASSOC_ID, moSet);
				return assocMo.get(CommentAssocType.COMMENT_ID);
			}
		};

		JMoTableBuilder builder = JMoTableBuilder.init(CommentAssocAuditType.INSTANCE, moSet, selectionHandler,
				descriptionHandler, MoStatusProvider.NULL, true);

		// Renders the association with the description handler's stringifier for CommentAssocType,
		// falling back to the raw association id when the association is not in the set.
		builder.addColumn(descriptionHandler.getName(CommentAssocAuditType.INSTANCE), new MoStringifier() {
			public String toString(ManagedObject auditMo, ReadOnlyMoSet readOnlyMoSet) {
				Integer assocId = auditMo.get(CommentAssocAuditType.COMMENT_ASSOC_ID);
				ManagedObject commentAssocMo = readOnlyMoSet.findMo(KeyBuilder.createSingle(CommentAssocType.INSTANCE, assocId));
				MoStringifier assocStringifier = descriptionHandler.getStringifier(CommentAssocType.INSTANCE);
				if (commentAssocMo == null){
					return assocId.toString();
				}
				return assocStringifier.toString(commentAssocMo, readOnlyMoSet);
			}
		}).addColumn(CommentAssocAuditType.FIELD_NAME)
				.addColumn(CommentAssocAuditType.OLD_VALUE)
				.addColumn(CommentAssocAuditType.NEW_VALUE)
				.sortOnNextColumn()
				.addColumn(CommentAssocAuditType.MODIF_DATE)
				.addColumn(CommentAssocAuditType.TECH_USER_ID);

		// Same audit-comment lookup again, this time matching audit type id 8 and the
		// CommentAssocAuditType id.
		if (moAccess.isWithAuditComment()) {
			builder.addColumn(ATRResource.getString("columnName.Comment"), new MoStringifier() {
				public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
					Object auditId = auditMo.get(CommentAssocAuditType.ID);
					MoList auditAssocMos = moSet.getAll(AuditCommentAssocType.INSTANCE, new AndFilter(new MoFilter[] {
							new MoFieldFilter(AuditCommentAssocType.AUDIT_ID, auditId),
							new MoFieldFilter(AuditCommentAssocType.AUDIT_TYPE_ID, Integer.valueOf(8)) }));
					if (auditAssocMos.isNotEmpty()) {
						Integer commentId = auditAssocMos.get(0).get(AuditCommentAssocType.COMMENT_ID);
						ManagedObject commentMo = moSet.findMo(KeyBuilder.createSingle(AuditCommentType.INSTANCE, commentId));
						if (commentMo != null){
							return commentMo.get(AuditCommentType.COMMENT);
						}
					}
					return "";
				}
			});
		}

		commentAssocAuditTable = builder.setFilter(categoryFilter).getTable();
		commentAssocAuditTable.setName("commentAssocAuditTable");
		return new JScrollPane(commentAssocAuditTable);
	}

}
