/*
 * Builds the audit log's filter area: a bordered panel with a button in its title that toggles
 * between a name filter (label plus entity combo) and a customized filter built for the current
 * audit entity type. Both sub-panels sit in one grid and only one is visible at a time, driven by
 * filterMode, which the button's listener flips. Callers swap the combo through setEntityComboBox
 * and pass the entity type through setAuditEntityTypeId, which rebuilds the customized filter only
 * while that mode is active. getXml returns the customized filter's output.
 */
package com.brabetor.client.tech.audit;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.ComponentTitledBorder;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.audit.TAuditEntityTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class AuditLogFilterPanel extends JPanel {

	private final MoSelectionHandler selectionHandler;

	private final MoSet moSet;

	private final MoAccess moAccess;

	private JMoFilterableCombo entityComboBox;

	/**
	 * Starts in name mode, matching the initial title, the button icon and the hidden customized
	 * panel set up in createLayout.
	 */
	private AuditLogFilterMode filterMode = AuditLogFilterMode.ENTITY_NAME_FILTER;

	private JPanel entityNameFilterPanel;

	private JPanel customizedFilterPanel;

	/**
	 * Stays null until setAuditEntityTypeId runs in customized mode; while it is null,
	 * createCustomizedFilterPanel leaves the customized panel empty.
	 */
	private Integer auditEntityTypeId;

	/**
	 * Inner customized filter: null before any entity type is known, and reset to null when the
	 * button switches back to name mode.
	 */
	private CustomizedFilterPanel auditLogFilterPanel;

	AuditLogFilterPanel(JMoFilterableCombo entityComboBox, MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess) {
		super(new BorderLayout());
		this.entityComboBox = entityComboBox;
		this.selectionHandler = selectionHandler;

		this.moSet = moSet;
		this.moAccess = moAccess;

		createLayout();
	}

	public void setAuditEntityTypeId(Integer auditEntityTypeId) {
		// Outside customized mode the id is neither stored nor applied; the button listener
		// re-reads the last selected entity type after each toggle, so entering customized mode
		// still picks it up.
		if (this.isCustomizedMode()) {
			this.auditEntityTypeId = auditEntityTypeId;

			// Clearing first means each call leaves exactly one inner filter in the holder panel.
			customizedFilterPanel.removeAll();

			createCustomizedFilterPanel();
			customizedFilterPanel.revalidate();
		}
	}

	public String getXml() {
		// Returns an empty string when no customized filter exists, for example in name mode or
		// before any entity type has been set.
		if (auditLogFilterPanel != null && customizedFilterPanel != null) {
			return auditLogFilterPanel.getXml();
		}

		return "";
	}

	public boolean isCustomizedMode() {
		return filterMode == AuditLogFilterMode.CUSTOMIZED_FILTER;
	}

	public void setEntityComboBox(JMoFilterableCombo entityComboBox) {
		// createEntityNameFilterPanel re-adds the label, combo and glue, so the old children must
		// be removed first or they would be duplicated.
		entityNameFilterPanel.removeAll();
		this.entityComboBox = entityComboBox;

		createEntityNameFilterPanel();
		// Keeps the panel hidden if the swap happens while customized mode is showing.
		entityNameFilterPanel.setVisible(!isCustomizedMode());
		entityNameFilterPanel.revalidate();
	}

	private void createLayout() {
		createEntityNameFilterPanel();
		createCustomizedFilterPanel();

		// The same space prefix is repeated on every title change in the button listener, so the
		// title keeps the same offset after each toggle.
		TitledBorder titleBorder = BorderFactory.createTitledBorder("        " + AuditLogFilterMode.ENTITY_NAME_FILTER.toString());

		GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
				.add(entityNameFilterPanel).newRow()
				.add(customizedFilterPanel);
		// Hidden at start to match the initial ENTITY_NAME_FILTER mode.
		customizedFilterPanel.setVisible(false);

		JButton filterModeButton = createFilterModeButton(titleBorder);
		filterModeButton.setName("filterModeButton");

		JPanel panel = guiGridPanelBuilder.getFilledPanel();
		ComponentTitledBorder componentTitledBorder = new ComponentTitledBorder(filterModeButton, panel, titleBorder);

		panel.setName("auditLogFilterPanel");
		panel.setBorder(componentTitledBorder);
		add(panel, BorderLayout.CENTER);

		Dimension filterDim = new Dimension(500, 170);
		setMinimumSize(filterDim);
		setPreferredSize(filterDim);
	}

	private void createCustomizedFilterPanel() {
		// The holder is created once and reused; later calls only refill it.
		if (customizedFilterPanel == null) {
			customizedFilterPanel = new JPanel(new BorderLayout());
			customizedFilterPanel.setName("customizedFilterPanel");
		}

		if (auditEntityTypeId == null) {
			return;
		}

		auditLogFilterPanel = CustomizedFilterPanel.init(auditEntityTypeId, moAccess, moSet);
		customizedFilterPanel.add(auditLogFilterPanel, BorderLayout.CENTER);
	}

	private void createEntityNameFilterPanel() {
		if (entityNameFilterPanel == null) {
			entityNameFilterPanel = new JPanel(new GridBagLayout());
			entityNameFilterPanel.setName("entityNameFilterPanel");
		}

		// Grid row 0 holds the label in column 0 and the combo in column 1; the glue in column 2
		// takes all the spare weight, so the first two stay packed at the top left.
		entityNameFilterPanel.add(new JLabel(moAccess.getDescriptionHandler().getName(PortfolioType.NAME)),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		entityNameFilterPanel.add(entityComboBox,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		entityNameFilterPanel.add(Box.createGlue(),
				new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	private JButton createFilterModeButton(TitledBorder titleBorder) {
		JButton filterModeButton = new JButton(AuditLogFilterMode.ENTITY_NAME_FILTER.getIcon());
		filterModeButton.setToolTipText(AuditLogFilterMode.ENTITY_NAME_FILTER.toString());
		filterModeButton.setMargin(new Insets(0, 0, 0, 0));
		// Each click flips the mode and updates the title, icon and visible sub-panel together so
		// they stay consistent with filterMode.
		filterModeButton.addActionListener(e -> {
			switch (filterMode) {
				case ENTITY_NAME_FILTER:
					titleBorder.setTitle("        " + AuditLogFilterMode.CUSTOMIZED_FILTER.toString());
					filterModeButton.setIcon(AuditLogFilterMode.CUSTOMIZED_FILTER.getIcon());

					filterMode = AuditLogFilterMode.CUSTOMIZED_FILTER;

					entityNameFilterPanel.setVisible(false);

					customizedFilterPanel.setVisible(true);
					break;
				case CUSTOMIZED_FILTER:
					titleBorder.setTitle("        " + AuditLogFilterMode.ENTITY_NAME_FILTER.toString());
					filterModeButton.setIcon(AuditLogFilterMode.ENTITY_NAME_FILTER.getIcon());

					filterMode = AuditLogFilterMode.ENTITY_NAME_FILTER;
					entityNameFilterPanel.setVisible(true);

					customizedFilterPanel.setVisible(false);
					// Dropping the inner filter makes getXml return an empty string while in name
					// mode.
					auditLogFilterPanel = null;
					break;
				default:
					break;
			}

			// Runs after either toggle; in customized mode it rebuilds the inner filter for the
			// last selected entity type, and in name mode setAuditEntityTypeId ignores it.
			ManagedObject auditEntityTypeMo = selectionHandler.getLastSelectedMo(TAuditEntityTypeType.INSTANCE);
			if (auditEntityTypeMo != null) {
				setAuditEntityTypeId(auditEntityTypeMo.get(TAuditEntityTypeType.ID));
			}
		});
		return filterModeButton;
	}
}
