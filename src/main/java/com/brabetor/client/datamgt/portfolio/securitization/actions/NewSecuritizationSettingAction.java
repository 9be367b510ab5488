/*
 * Creates a new securitization setting through a modal dialog. The dialog asks for a master
 * portfolio, offering only the portfolios copied into localMoset. On confirmation, a setting with
 * placeholder name and code is created in the shared moSet. The parent panel is then told to
 * refresh and select it. The combo box is built anew on each actionPerformed and is read both by
 * the dialog's accept check and by the dismiss listener.
 */
package com.brabetor.client.datamgt.portfolio.securitization.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.datamgt.portfolio.securitization.SecuritizationSettingsPanel;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.event.DialogDismissEvent;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SecuritizationSettingType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class NewSecuritizationSettingAction extends CustomAbstractAction {
	private final MoSelectionHandler selectionHandler;
	private final MoAccess moAccess;
	private final MoSet moSet;
	private final boolean isRightReadOnly;
	private final SecuritizationSettingsPanel parent;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Replaced on every actionPerformed by createSettingPanel; read by
	 * getSelectedMasterPortfolioId and NewSettingDialog.accept.
	 */
	private JMoFilterableCombo masterPortfolioCombobox;
	/**
	 * Filled once by loadData from the constructor; the combo's editor factory reads portfolios
	 * from here, not from moSet.
	 */
	private MoSet localMoset;

	public NewSecuritizationSettingAction(final MoSelectionHandler selectionHandler, final MoAccess moAccess,
			final MoSet dataMoSet, final boolean isRightReadOnly, final SecuritizationSettingsPanel parent) {
		this.selectionHandler = selectionHandler;
		this.moAccess = moAccess;
		moSet = dataMoSet;
		this.isRightReadOnly = isRightReadOnly;
		this.parent = parent;
		descriptionHandler = moAccess.getDescriptionHandler();
		putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
		final String name = ATRResource.getString("fifSettingsName.create");
		putValue(NAME, name);
		putValue(LONG_DESCRIPTION, name);
		putValue(SHORT_DESCRIPTION, name);
		setEnabled(!isRightReadOnly);
		// Runs at construction, so the portfolio choices reflect moSet at that moment unless
		// loadData is called again.
		loadData();
	}

	void loadData() {
		// Copies the portfolios whose PORTFOLIO_TYPE equals 1 into a separate set built with the
		// access locale, which limits what the combo can offer.
		localMoset = MoSetBuilder
				.init(moAccess.getLocale())
				.addAll(
						moSet.getAll(PortfolioType.INSTANCE, new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE,
								Integer.valueOf(1)))).getMoSet();
	}

	@Override
	public void actionPerformed() {
		final JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(localMoset, selectionHandler,
				descriptionHandler, isRightReadOnly);
		final JPanel panel = GUIGridPanelBuilder.init().add(createSettingPanel(jMoEditorFactory)).getFilledPanel();
		panel.setBorder(new TitledBorder(""));

		createDialog(panel);
	}

	private JPanel createSettingPanel(final JMoEditorFactory jMoEditorFactory) {
		masterPortfolioCombobox = PortfolioComboBoxBuilder.init(jMoEditorFactory)
				.withName("settingsMasterPortfolio").get();
		final ManagedObject lastSelectedSettingMo = selectionHandler
				.getLastSelectedMo(SecuritizationSettingType.INSTANCE);
		final ManagedObject lastSelectedPortfolioMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		// Preselection prefers the master portfolio of the last selected setting and falls back to
		// the last selected portfolio; with neither, the combo starts empty.
		if (lastSelectedSettingMo != null) {
			final Integer masterPorfolioId = lastSelectedSettingMo
					.get(SecuritizationSettingType.MASTER_PORTF_ID);
			// The lookup goes through the shared moSet rather than localMoset.
			final ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE,
					masterPorfolioId));
			masterPortfolioCombobox.setSelectedItem(portfolioMo);
		} else if (lastSelectedPortfolioMo != null) {
			masterPortfolioCombobox.setSelectedItem(lastSelectedPortfolioMo);
		}
		return GUIGridPanelBuilder
				.init()
					.add(descriptionHandler.getName(SecuritizationSettingType.MASTER_PORTF_ID),
							masterPortfolioCombobox).newRow().getFilledPanel();
	}

	private void createDialog(final JPanel panel) {
		// getAncestorOfClass returns null when the parent panel is not inside a Frame.
		final NewSettingDialog dialog = new NewSettingDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class,
				parent));
		dialog.addDialogDismissListener((final DialogDismissEvent evt) -> {
			// Cancelling leaves moSet untouched.
			if (evt.isCancelled()) {
				return;
			}

			// The new setting gets a fresh ID from moAccess and fixed placeholder text for both
			// name and code, which the user edits afterwards.
			final Integer settingId = moAccess.getNextId(SecuritizationSettingType.INSTANCE);
			final Key settingKey = KeyBuilder.createSingle(SecuritizationSettingType.INSTANCE, settingId);
			moSet.create(settingKey);
			moSet.update(settingKey, SecuritizationSettingType.EXT_NAME, "New Setting");
			moSet.update(settingKey, SecuritizationSettingType.EXT_CODE, "New Setting");
			moSet.update(settingKey, SecuritizationSettingType.MASTER_PORTF_ID, getSelectedMasterPortfolioId());
			// Refresh runs before selection so the new setting is already in the parent's list
			// when it is selected.
			parent.refreshSettings();
			parent.selectSetting(moSet.findMo(settingKey));
		});

		dialog.getMainContainer().add(panel);
		// The size is fixed at 350 by 100 and resizing is disabled, matching the single combo row.
		dialog.setPreferredSize(new Dimension(350, 100));
		dialog.setResizable(false);
		dialog.pack();
		dialog.centerFrame();
		dialog.setVisible(true);
	}

	private Integer getSelectedMasterPortfolioId() {
		final ManagedObject selectedMasterPortfolioMo = masterPortfolioCombobox.getSelectedItem();
		// Reads the ID of whatever portfolio the combo holds when the dialog is confirmed.
		return selectedMasterPortfolioMo.get(PortfolioType.ID);
	}

	private class NewSettingDialog extends ATRDialog {
		private NewSettingDialog(final Frame frame) {
			super(frame, ATRResource.getString("securitization.settings.create"), true, 1);
		}

		/**
		 * Returns false and shows a warning when no master portfolio has been chosen.
		 */
		protected boolean accept() {
			return !isPortfolioNotValid();
		}

		private boolean isPortfolioNotValid() {
			if (masterPortfolioCombobox.getSelectedItem() == null) {
				MoGuiUtils.showWarning(ATRResource.getString("securitization.settings.mustSupplyAPortfolio"),
						parent);
				return true;
			} else {
				return false;
			}
		}
	}
}
