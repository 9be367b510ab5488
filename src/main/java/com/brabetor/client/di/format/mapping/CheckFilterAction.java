/*
 * Supplies a table-cell action for a source mapping. It shows a check icon when the mapping has a
 * filter formula and, when triggered, opens a dialog holding an editor for that FILTER attribute.
 * hasAction drives both toIcon and whether the action applies. createPanel builds the editor over
 * the shared moSet and selection handler and ties it to the clicked mapping.
 */
package com.brabetor.client.di.format.mapping;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class CheckFilterAction implements ActionConverter {

	private final ImageIcon imageIcon;

	private final JPanel parentPanel;
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	CheckFilterAction(final JPanel parentPanel, final MoSet moSet, final MoSelectionHandler selectionHandler,
			final MoDescriptionHandler descriptionHandler) {
		this.parentPanel = parentPanel;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;

		// Loaded once per instance and reused for every cell that qualifies.
		imageIcon = IconsResource.getImageIcon("check");
	}

	@Override
	public void process(final ManagedObject mappingMo) {
		// The dialog's owner is the root window of parentPanel cast to Frame, so the panel must
		// sit inside a Frame-rooted hierarchy when this runs.
		final ATRDialog dialog = new ATRDialog((Frame) SwingUtilities.getRoot(parentPanel),
				ATRResource.getString("check.filter"), true, 2);

		dialog.setSize(310, 100);
		dialog.setResizable(false);
		// The editor panel is added before pack() so packing sizes the dialog around it; the
		// window is centred and only then shown.
		dialog.getMainContainer().add(createPanel(mappingMo), BorderLayout.CENTER);
		dialog.repaint();
		dialog.pack();

		GUIUtils.centerWindow(dialog);
		dialog.setVisible(true);
	}

	@Override
	public boolean hasAction(final ManagedObject mappingMo) {
		// Transposition mappings never get the action, whatever their filter; for the rest a null
		// or empty FILTER string also yields false, so only a non-empty filter shows the icon.
		if (SourceMappingType.isTranspositionMapping(mappingMo)) {
			return false;
		}

		final String formula = mappingMo.get(SourceMappingType.FILTER);

		return !StringUtils.isEmptyString(formula);
	}

	@Override
	public boolean isEnabled(final ManagedObject mo) {
		return true;
	}

	@Override
	public boolean isVisible(final ManagedObject mo) {
		return true;
	}

	@Override
	public String getToolTip(final ManagedObject mo) {
		return ATRResource.getString("check.filter");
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

	private Component createPanel(final ManagedObject mappingMo) {

		final JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
				false);
		final JComponent editor = jMoEditorFactory.getEditor(SourceMappingType.FILTER);

		final JPanel filledPanel = GUIGridPanelBuilder.init().add(editor).resizeAllComponents().getFilledPanel();
		editor.setMinimumSize(new Dimension(500, 100));
		editor.setPreferredSize(new Dimension(500, 100));
		editor.setName("filter");
		// The editor was created over this same selection handler, so forcing the selection points
		// it at the mapping being checked.
		selectionHandler.forceSelect(mappingMo);

		return filledPanel;
	}

}
