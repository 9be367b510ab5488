package com.brabetor.client.panels.language;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.tech.TechModuleLangType;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p/>
 * This dialog presents all available languages (the rows for which the client decides whether they are available or not)
 * and allows the user to select the one they want to use in the application.
 */
public class LanguageSelectionDialog
{
	private final MoSet moSet;
	private final JPanel parentPanel;
	private final MoFilter techModuleLangMoFilter;
	private JDialog dialog;
	private JOptionPane opt;
	private final MoSelectionHandler selectionHandler;

	private final MoDescriptionHandler descriptionHandler;

	/**
	 * @param techModuleLangMoFilter The filter which selects all accessible available languages
	 * @param moSet                  A MO set which contains all available languages
	 * @param moAccess               The {@link MoAccess} which represents the client
	 * @param parentPanel            The panel over which the language selection dialog is opened
	 */
	public LanguageSelectionDialog(MoFilter techModuleLangMoFilter, MoSet moSet, MoAccess moAccess, JPanel parentPanel)
	{
		this.moSet = moSet;
		this.techModuleLangMoFilter = techModuleLangMoFilter;
		this.parentPanel = parentPanel;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		createLayout();
	}

	/**
	 * Shows the modal dialog and blocks until it closes. Returns null when the user cancels or
	 * closes the window, otherwise the last selected language, which may also be null if nothing
	 * was picked.
	 */
	public ManagedObject display()
	{
		dialog.setVisible(true);
		// The value must be read before dispose; JOptionPane holds the pressed option as an
		// Integer, or another value when the window is closed.
		final Object returnValue = opt.getValue();
		dialog.dispose();

		// Comparing through Utils.equals keeps a null or uninitialized return value from being
		// taken as OK.
		if (!Utils.equals(Integer.valueOf(JOptionPane.OK_OPTION), returnValue))
		{
			return null;
		}
		return selectionHandler.getLastSelectedMo(TechModuleLangType.INSTANCE);
	}

	private void createLayout()
	{
		// The combo box reports its selection to selectionHandler through SelectionChange.Default,
		// which is why display reads the result from the handler and not from the combo box.
		final JMoComboBox languageComboBox = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false)
			.getSelectionComboBox(TechModuleLangType.LANGUAGE_ISO_CODE, techModuleLangMoFilter, false, new SelectionChange.Default(TechModuleLangType.INSTANCE, selectionHandler));

		final JPanel panel = GUIGridPanelBuilder.init()
			.add(descriptionHandler.getName(TechModuleLangType.LANGUAGE_ISO_CODE), languageComboBox)
			.getFilledPanel();
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Available.Languages")));

		opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

		// The dialog is built once in the constructor, so each instance is meant to be shown once,
		// since display disposes it.
		dialog = opt.createDialog(parentPanel, ATRResource.getString("select.lg"));
		dialog.setResizable(false);
		dialog.pack();
	}
}
