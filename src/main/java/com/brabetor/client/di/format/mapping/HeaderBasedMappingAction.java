/*
 * Offers a table-cell action that lets the user pick, from the header columns of the source data,
 * the name a mapping is bound to. The header-column supplier is queried on every hasAction call
 * and again when the dialog is built, so the icon appears only while the supplier returns columns.
 * process builds a dialog around a combo box whose first entry is a placeholder. A dismiss
 * listener writes the chosen column into the mapping's HEADER_BASED_NAME through the shared moSet.
 */
package com.brabetor.client.di.format.mapping;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class HeaderBasedMappingAction implements ActionConverter {

	private final ImageIcon imageIcon;

	private final JPanel parentPanel;
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final Supplier<List<String>> headerColumnsSupplier;

	/**
	 * Resolved once at construction; used both as the combo's first entry and as the marker
	 * meaning no column was chosen.
	 */
	private final String unlistedHeaderName = ATRResource.getString("mapping.unlistedHeaderName");

	/**
	 * Replaced by each createPanel call and read by the dismiss listener, so it refers to the
	 * combo of the most recently opened dialog.
	 */
	private JComboBox<String> headerColumnComboBox;

	private JTextField result;
	private JEditorPane msgsPanel;
	private MoSet tempMoSet;

	HeaderBasedMappingAction(final JPanel parentPanel, final Supplier<List<String>> headerColumnsSupplier,
			MoPanelContext panelContext) {
		this.parentPanel = parentPanel;
		this.moSet = panelContext.getMoSet();
		this.selectionHandler = panelContext.getSelectionHandler();
		this.descriptionHandler = panelContext.getDescriptionHandler();
		this.headerColumnsSupplier = headerColumnsSupplier;

		imageIcon = IconsResource.getImageIcon("check");
	}

	@Override
	public void process(final ManagedObject mappingMo) {
		selectionHandler.getLastSelectedMo(SourceFormatType.INSTANCE);
		tempMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();

		final ATRDialog dialog = new ATRDialog((Frame) SwingUtilities.getRoot(parentPanel),
				ATRResource.getString("mapping.headerBasedMapping"), true);

		// Cancelling leaves the mapping untouched, and so does confirming with the placeholder
		// still selected. Any other selection is written under the mapping's key: picking "Amount"
		// sets HEADER_BASED_NAME to "Amount". A header column whose text equals the placeholder is
		// treated as the placeholder.
		dialog.addDialogDismissListener(evt -> {
			if (evt.isCancelled())
				return;

			String selectedItem = (String) headerColumnComboBox.getSelectedItem();

			if (!unlistedHeaderName.equals(selectedItem)) {
				moSet.update(mappingMo.getKey(), SourceMappingType.HEADER_BASED_NAME, selectedItem);
			}

		});
		dialog.setSize(600, 450);
		dialog.setResizable(false);
		// createPanel runs before the dialog is shown, which assigns headerColumnComboBox before
		// the listener above can read it.
		dialog.getMainContainer().add(createPanel(mappingMo), BorderLayout.CENTER);
		dialog.repaint();
		dialog.pack();

		GUIUtils.centerWindow(dialog);
		dialog.setVisible(true);
	}

	@Override
	public boolean hasAction(final ManagedObject mappingMo) {
		return !headerColumnsSupplier.get().isEmpty();
	}

	@Override
	public boolean isEnabled(final ManagedObject paramMo) {
		return true;
	}

	@Override
	public boolean isVisible(final ManagedObject paramMo) {
		return true;
	}

	@Override
	public String getToolTip(final ManagedObject paramMo) {
		return ATRResource.getString("mapping.headerBasedMapping");
	}

	@Override
	public ImageIcon toIcon(final ManagedObject sourceParameterMo) {
		if (hasAction(sourceParameterMo)) {
			return imageIcon;
		}

		return null;
	}

	@Override
	public MoStringifier getStringifier() {
		return null;
	}

	private Component createPanel(final ManagedObject paramMo) {

		final JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
				false);

		headerColumnComboBox = new JComboBox<String>();
		headerColumnComboBox.setName("headerColumnComboBox");
		headerColumnComboBox.removeAllItems();
		// The placeholder goes first, so it is the default selection; the supplier's columns
		// follow in their list order.
		headerColumnComboBox.addItem(unlistedHeaderName);
		headerColumnsSupplier.get().stream().forEach((headerColumn) -> {
			headerColumnComboBox.addItem(headerColumn);
		});

		final JPanel filledPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(SourceMappingType.HEADER_BASED_NAME), headerColumnComboBox).newRow()
				.getFilledPanel();

		selectionHandler.forceSelect(paramMo);

		return filledPanel;
	}

}
