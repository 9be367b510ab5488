/*
 * Builds the audit panel for a source format: its name, the folder it belongs to and its stream,
 * followed by an audit table with a date filter on the row above. The folder name is a disabled
 * plain text field filled once from packageMo, while the format name and stream use editors from a
 * JMoEditorFactory built on the context's MO set, selection handler and description handler. The
 * audit table and the date filter come from a single SimpleAuditTablePanelBuilder instance.
 */
package com.brabetor.client.di.format;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.SimpleAuditTablePanelBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.misc.FolderType;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Builder of the audit panel
 */
class DIFormatAuditPanelBuilder {

	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	private final ManagedObject packageMo;
	
	/**
	 * Only the MO set and the two handlers are kept from the context; packageMo supplies nothing
	 * but the folder name.
	 */
	DIFormatAuditPanelBuilder(final ManagedObject packageMo, final MoPanelContext panelContext) {
		this.moSet = panelContext.getMoSet();
		this.selectionHandler = panelContext.getSelectionHandler();
		this.descriptionHandler = panelContext.getDescriptionHandler();
		this.packageMo = packageMo;
	}
	
	/**
	 * Each call creates new components; the folder text is copied from packageMo at this moment,
	 * so a later rename of that MO does not show in the field.
	 */
	JPanel createPanel() {
		final JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		
		final JTextField packageText = new JTextField(packageMo.get(FolderType.NAME));
		packageText.setEnabled(false);
		packageText.setName(MoGuiUtils.getFieldFullName(FolderType.NAME));
		final JComponent formatNameText = factory.getEditor(SourceFormatType.FORMAT_NAME, false, true);
		final JComponent streamTypeTxt = factory.getEditor(SourceFormatType.STREAM, false, true);
		
		// Audit
		final SimpleAuditTablePanelBuilder builder = new SimpleAuditTablePanelBuilder(moSet, descriptionHandler, ATRResource.getString("format.audit.description"));
		// - audit table
		final JScrollPane auditTablePanel = builder.getAuditTablePanel();
		// Taken from the same builder instance as the audit table and placed on its own row just
		// above it.
		final GUIDateComboBox dateFilter = builder.getDateFilter();
		
		final JPanel auditPanel = GUIGridPanelBuilder
				.init()
				.add(factory.getLabel(SourceFormatType.FORMAT_NAME)).add(formatNameText)
				.newRow()
				.add(ATRResource.getString("diformat.folder.field.name"), packageText)
				.newRow()
				.add(factory.getLabel(SourceFormatType.STREAM)).add(streamTypeTxt)
				.newRow()
				.add(ATRResource.getString("audit.since"), dateFilter)
				.newRow()
				.add(auditTablePanel, 3, true)
				.newRow()
				.getPanel();
		
		// Sizes are applied after the grid is built, giving the three header fields the same 350
		// by 20 size so they line up.
		JComponentUtils.resizeComponent(packageText, new Dimension(350, 20));
		JComponentUtils.resizeComponent(formatNameText, new Dimension(350, 20));
		JComponentUtils.resizeComponent(streamTypeTxt, new Dimension(350, 20));
		auditPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("format.audit.panel")));
		return auditPanel;
	}
}
