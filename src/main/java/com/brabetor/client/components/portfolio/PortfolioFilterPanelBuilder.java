/*
 * Builds a filter panel with name and code text fields plus optional alive-only and
 * attribution-only checkboxes, and supplies the matching MoFilter. The filter reads the controls'
 * current state on every accept call, so it follows live edits. withPortfolioTable makes each
 * keystroke or checkbox click refresh the table so it re-applies that filter. Checkboxes must be
 * added before get() and withPortfolioTable, which only see boxes that already exist.
 */
package com.brabetor.client.components.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PortfolioFilterPanelBuilder {

	private final MoAccess moAccess;

	private final JTextField nameTextField;

	private final JTextField codeTextField;

	/**
	 * Null until withIsAliveBox; a null box imposes no constraint.
	 */
	private JCheckBox isAliveBox;

	private JCheckBox attributionPtfBox;

	public static PortfolioFilterPanelBuilder init(MoAccess moAccess) {
		return new PortfolioFilterPanelBuilder(moAccess);
	}

	private PortfolioFilterPanelBuilder(MoAccess moAccess) {
		this.moAccess = moAccess;
		this.nameTextField = new JTextField();
		this.nameTextField.setName("NameFilter");
		this.codeTextField = new JTextField();
		this.codeTextField.setName("CodeFilter");
	}

	public PortfolioFilterPanelBuilder withIsAliveBox() {
		this.isAliveBox = createCheckBox("IsAliveFilter", ATRResource.getString("Portfolio.isAliveOnly"));
		// Unlike the attribution box, this one starts ticked, so only alive portfolios show by
		// default.
		this.isAliveBox.setSelected(true);
		return this;
	}

	public PortfolioFilterPanelBuilder withAttributionPtfBox() {
		this.attributionPtfBox = createCheckBox("AttributionPTFFilter", ATRResource.getString("Portfolio.attributionOnly"));
		return this;
	}

	public JPanel get() {
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init().add(moAccess.getDescriptionHandler().getName(PortfolioType.NAME), this.nameTextField)
				.add(moAccess.getDescriptionHandler().getName(PortfolioType.CODE), this.codeTextField).newRow();

		if (this.isAliveBox != null) {
			builder.add("", this.isAliveBox);
		}
		if (this.attributionPtfBox != null) {
			builder.add("", this.attributionPtfBox);
		}

		JPanel filterPanel = builder.getFilledPanel();

		// Widths are fixed to 200 after layout while the computed heights are kept.
		nameTextField.setPreferredSize(new Dimension(200, this.nameTextField.getPreferredSize().height));
		codeTextField.setPreferredSize(new Dimension(200, this.codeTextField.getPreferredSize().height));
		filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));

		return filterPanel;
	}

	public MoFilter getPortfolioMoFilter() {

		return new MoFilter() {
			@Override
			public boolean accept(ManagedObject mo) {
				// All criteria are combined with AND; for example name text "eq" with the alive
				// box ticked accepts "Global Equity" only if its IS_ALIVE value is true.
				return acceptMo(mo, PortfolioType.NAME, nameTextField) && acceptMo(mo, PortfolioType.CODE, codeTextField)
						&& (isAliveBox == null || acceptMo(mo, PortfolioType.IS_ALIVE, isAliveBox))
						&& (attributionPtfBox == null || acceptMo(mo, PortfolioType.ATTRIB_USED, attributionPtfBox));
			}
		};
	}

	public void withPortfolioTable(final JMoTable portfolioTable) {
		registerTableFilterField(portfolioTable, this.nameTextField);
		registerTableFilterField(portfolioTable, this.codeTextField);
		if (this.isAliveBox != null) {
			this.isAliveBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					portfolioTable.refresh();
				}
			});
		}
		if (this.attributionPtfBox != null) {
			this.attributionPtfBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					portfolioTable.refresh();
				}
			});
		}

	}

	/**
	 * Boxes start unticked, with the same 200 width as the text fields.
	 */
	private static JCheckBox createCheckBox(String checkBoxName, String label) {
		JCheckBox checkBox = new JCheckBox();
		checkBox.setName(checkBoxName);
		checkBox.setSelected(false);
		checkBox.setText(label);
		checkBox.setPreferredSize(new Dimension(200, checkBox.getPreferredSize().height));
		return checkBox;
	}

	private static void registerTableFilterField(final JMoTable table, final JTextField textField) {
		// keyReleased is used so the field text already holds the typed character when the table
		// refreshes.
		textField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				table.refresh();
			}

		});
	}

	/**
	 * Case-insensitive substring match: "eq" matches "Global Equity" because "GLOBAL EQUITY"
	 * contains "EQ". An empty filter accepts everything, while an empty value is rejected once the
	 * filter has text.
	 */
	private static boolean acceptMo(ManagedObject mo, StringField field, JTextField textField) {

		String expectedText = textField.getText();
		if (StringUtils.isEmptyString(expectedText)) {
			return true;
		}

		String value = mo.get(field);
		if (StringUtils.isEmptyString(value)) {
			return false;
		}

		return value.toUpperCase().contains(expectedText.toUpperCase());
	}

	/**
	 * An unticked box filters nothing; a ticked one requires the field to be true, so a null value
	 * is rejected.
	 */
	private static boolean acceptMo(ManagedObject mo, BooleanField field, JCheckBox checkBox) {

		if (checkBox == null) {
			return true;
		}

		boolean expectedBoolean = checkBox.getModel().isSelected();

		if (expectedBoolean) {
			Boolean value = mo.get(field);

			return value != null && value;
		} else {
			return true;
		}
	}

}
