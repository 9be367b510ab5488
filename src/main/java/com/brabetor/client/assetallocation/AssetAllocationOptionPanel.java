/*
 * Wraps one checkbox in a titled "Options" grid panel. The checkbox is built by the shared editor
 * factory and labelled from the resource bundle. Callers read its state through isOverrideChecked
 * when they launch a run.
 */
package com.brabetor.client.assetallocation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class AssetAllocationOptionPanel extends JPanel {

	private JCheckBox isOverrideCheckbox;


	public AssetAllocationOptionPanel(JMoEditorFactory editorFactory) {
		super(new BorderLayout());
		add(createOptionPanel(editorFactory), BorderLayout.CENTER);
	}


	public boolean isOverrideChecked() {
		return isOverrideCheckbox.isSelected();
	}


	public JCheckBox getIsOverrideCheckbox() {
		return isOverrideCheckbox;
	}


	private JPanel createOptionPanel(JMoEditorFactory editorFactory) {
		// The field is assigned here, inside the constructor's call chain, so both getters return
		// the built checkbox once construction has finished.
		isOverrideCheckbox = getOverrideResults(editorFactory);
		isOverrideCheckbox.setEnabled(true);
		JPanel filledPanel = GUIGridPanelBuilder.init()
				.add(isOverrideCheckbox, 2).getFilledPanel();
		filledPanel.setBorder(BorderFactory.createTitledBorder("Options"));
		return filledPanel;
	}

	private JCheckBox getOverrideResults(JMoEditorFactory editorFactory) {
		JCheckBox overridePreviousResults = editorFactory.getJCheckBox(ATRResource.getString("RemakeCalculations"));
		overridePreviousResults.setName("overridePreviousResults");
		return overridePreviousResults;
	}

}
