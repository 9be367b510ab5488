/*
 * Shows the name and code of one settings-name object in two read-only, fixed-size text fields
 * under a titled border. The owner calls updateNameAndCode each time the selection changes,
 * because the fields start out empty.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

class SettingInfoPanel extends JPanel
{
	private final JTextField settingsNameTextField = new JTextField();
	private final JTextField settingsCodeTextField = new JTextField();

	SettingInfoPanel(MoDescriptionHandler descriptionHandler)
	{
		// The fields are disabled, so they only display values, and only updateNameAndCode changes
		// their text.
		this.settingsNameTextField.setEnabled(false);
		this.settingsCodeTextField.setEnabled(false);

		// setName gives each field a stable name that other code can use to look it up.
		this.settingsNameTextField.setName("settingsNameTextField");
		this.settingsCodeTextField.setName("settingsCodeTextField");

		// Each label comes from the description handler for the same field whose value
		// updateNameAndCode later puts beside it, so every label always matches its value.
		JPanel settingsNameInfoPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(FundInFundSettingsNameType.EXT_NAME), this.settingsNameTextField)
				.add(descriptionHandler.getName(FundInFundSettingsNameType.EXT_CODE), this.settingsCodeTextField)
				.getFilledPanel();

		JComponentUtils.resizeComponent(this.settingsNameTextField, new Dimension(250, 20));
		JComponentUtils.resizeComponent(this.settingsCodeTextField, new Dimension(250, 20));

		settingsNameInfoPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Description")));

		this.setLayout(new BorderLayout());
		this.add(settingsNameInfoPanel, BorderLayout.CENTER);
	}

	public void updateNameAndCode(ManagedObject settingsNameMo)
	{
		// The argument must be non-null, since both of its fields are read here directly.
		this.settingsNameTextField.setText(settingsNameMo.get(FundInFundSettingsNameType.EXT_NAME));
		this.settingsCodeTextField.setText(settingsNameMo.get(FundInFundSettingsNameType.EXT_CODE));
	}
}
