/*
 * Swing form for viewing and editing a TechEntity, with rows for name, code, description and
 * authorisation, plus an enabled/disabled radio pair. setEntityData fills the inputs from an
 * entity but keeps only its id. getEntityData later builds a fresh TechEntity from the current
 * input values plus that id. setEditable switches every input on or off together, and update mode
 * locks the authorisation choice.
 */
package com.brabetor.framework.baas.client.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.GUITextArea;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.LabelledItemPanel;
import com.brabetor.model.tech.TechEntity;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class EntityPanel extends LabelledItemPanel {

	private final GUITextField tfName = new GUITextField();

	private final GUITextField tfCode = new GUITextField();

	private final JRadioButton rbEntityEnable = new JRadioButton();

	private final JRadioButton rbEntityDisable = new JRadioButton();

	private final ButtonGroup groupEntityActivation = new ButtonGroup();

	/**
	 * Not final because createLayout assigns it, so it stays null until createLayout has run.
	 */
	private JComboBox authorisationComboBox;
	
	private final GUITextArea taDescription = new GUITextArea();

	/**
	 * Holds only the id of the loaded entity; it stays null until setEntityData, so a form used
	 * for creation yields an entity without an id.
	 */
	private TechEntity entity;

	public EntityPanel() {
		createLayout();
		// Must follow createLayout, which assigns the combo box; in the other order this call
		// would throw a NullPointerException.
		authorisationComboBox.setEnabled(true);
	}

	private void createLayout() {

		tfName.setMaxCharacters(40);
		tfCode.setMaxCharacters(20);

		setPreferredSize(new Dimension(480, 280));

		// A new form starts as enabled; the button group below keeps the two radio buttons
		// mutually exclusive.
		rbEntityEnable.setSelected(true);

		groupEntityActivation.add(rbEntityDisable);
		groupEntityActivation.add(rbEntityEnable);

		tfName.setMaxCharacters(40);
		tfCode.setMaxCharacters(20);

		addItem(ATRResource.getString("label.text.entity.name") + " :",
				tfName);
		addItem(ATRResource.getString("label.text.code") + " :", tfCode);
		addItem(ATRResource.getString("label.text.description") + " :",
				new JScrollPane(taDescription,
						JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
						JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));

		authorisationComboBox = createAuthorisationComboBox();
		addItem(ATRResource.getString("authorisation"), authorisationComboBox);

		final JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(rbEntityEnable);
		p.add(new JLabel(ATRResource.getString("label.text.enabled"),
				AASIcons.ENABLE_ICON_16, SwingConstants.LEADING));
		p.add(rbEntityDisable);
		p.add(new JLabel(ATRResource.getString("label.text.disabled"),
				AASIcons.DISABLE_ICON_16, SwingConstants.LEADING));
		addItem(null, p);

	}
	
	/**
	 * Crée une combo box avec les Autorisation states
	 * @return l'ihm du combobox
	 */
	private JComboBox  createAuthorisationComboBox() {
		return new JComboBox<>(AuthorisationState.getAuthorisationStates());
	}

	public TechEntity getEntityData() {
		final TechEntity techEntity = new TechEntity();

		if (entity != null) {
			techEntity.setId(entity.getId());
		}
		techEntity.setName(tfName.getText());
		techEntity.setCode(tfCode.getText());
		techEntity.setType(1);
		// 1 = enabled, 2 = disabled
		techEntity.setAliveFlag(rbEntityEnable.isSelected() ? 1
				: 2);
		// Relies on the combo box having a selected item; with none, the cast gives null and
		// getAuthorisationId throws.
		techEntity.setSecurityFlag(((AuthorisationState)authorisationComboBox.getSelectedItem()).getAuthorisationId());
		techEntity.setDescription(taDescription.getText());
		return techEntity;
	}

	public void setEntityData(final TechEntity techEntity,
			final boolean isUpdateMode) {

		entity = new TechEntity();

		entity.setId(techEntity.getId());
		tfName.setText(techEntity.getName());
		tfCode.setText(techEntity.getCode());
		taDescription.setText(techEntity.getDescription());

		final Integer aliveFlagInt = techEntity.getAliveFlag();
		// A missing flag counts as enabled: null or 1 gives true, any other value, such as 2,
		// gives false and selects the disable button.
		final boolean aliveFlag = (null == aliveFlagInt) || (aliveFlagInt == 1);
		rbEntityEnable.setSelected(aliveFlag);
		rbEntityDisable.setSelected(!aliveFlag);
		
		final Integer authorisationId = techEntity.getSecurityFlag();
		authorisationComboBox.setSelectedItem(AuthorisationState.getAuthorisationStateFromAuthorisationId(authorisationId));
		// The authorisation can be chosen when creating an entity, but is fixed once an existing
		// one is being updated.
		authorisationComboBox.setEnabled(!isUpdateMode);
	}

	public void setEditable(boolean flag) {
		tfName.setEnabled(flag);
		tfCode.setEnabled(flag);
		taDescription.setEnabled(flag);
		authorisationComboBox.setEnabled(flag);
		rbEntityDisable.setEnabled(flag);
		rbEntityEnable.setEnabled(flag);

	}

	/**
	 * Returns the live field itself, so callers can read or change its text and state directly.
	 */
	public GUITextField getTfCode() {
		return tfCode;
	}

	public GUITextField getTfName() {
		return tfName;
	}

}
