/*
 * Builds a list of removable variable filter rows for audit details. Each row pairs a combo of
 * variable names with a text value, and the plus button appends a row. reset fills the name list
 * from the audit variable names in the shared MoSet, removing duplicates and sorting them, and
 * drops every row; rows copy the name list when they are created. getMoFilter ANDs one exact-match
 * filter per row, or accepts everything when there are no rows. Every change rebuilds the whole
 * grid.
 */
package com.brabetor.attrib.client.panels.reporting.replay;

import com.brabetor.attrib.client.panels.reporting.generation.StandardVariablePanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.audit.RepAuditVariableNameType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VariableFilterPanel extends JPanel {
	private List<VariableFilter> moreFilters;
	private JButton moreFilterButton;
	private final MoSet moSet;
	private static final Dimension BTN_SIZE = new Dimension(19, 19);
	/**
	 * Raw list that holds Strings while getVariablesNames runs and Variable objects afterwards;
	 * VariableFilter reads it as Variable.
	 */
	private List variableNames = new ArrayList();

	public VariableFilterPanel(final MoSet moSet) {
		this.moSet = moSet;
		createLayout();
	}

	private void createLayout() {
		setLayout(new BorderLayout());
		moreFilters = new ArrayList<>();
		moreFilterButton = new JButton(IconsResource.getImageIcon("filter.plus"));	//$NON-NLS-1$
		moreFilterButton.setPreferredSize(BTN_SIZE);
		moreFilterButton.setName("moreFilter");//$NON-NLS-1$
		// The list is empty at construction, so the plus button starts disabled until reset loads
		// names.
		moreFilterButton.setEnabled(!variableNames.isEmpty());
		moreFilterButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// The index only names the row's components.
				final VariableFilter filter = new VariableFilter(moreFilters.size());
				moreFilters.add(filter);
				createFilterPanel();
			}
		});
		createFilterPanel();
	}

	private void createFilterPanel() {
		 final GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
		 final Iterator<VariableFilter> iterator = moreFilters.iterator();
		 while (iterator.hasNext()) {
			 final VariableFilter filter = iterator.next();
			 filter.add(builder);
			 // A new row is started between filters but not after the last one, so the plus button
			 // sits on the last filter's row. With two filters, the layout is filter 0, a new row,
			 // then filter 1 followed by the plus button.
			 if (iterator.hasNext()) {
				 builder.newRow();
			 }
		 }
		 builder.add(moreFilterButton).insertGlue();
		 // Old content is removed before the rebuilt grid is added, so only one grid is ever
		 // shown.
		 removeAll();
		 add(builder.getFilledPanel());
		 repaint();
		 revalidate();
	}

	public void reset(final ManagedObject generationMo) {
		if (generationMo != null) {
			getVariablesNames(generationMo);
		} else {
			variableNames.clear();
		}
		moreFilterButton.setEnabled(!variableNames.isEmpty());
		// Existing rows are dropped because their combos hold the previous generation's names.
		moreFilters.clear();
		createFilterPanel();
	}

	private void getVariablesNames(final ManagedObject generationMo) {
		// Reads every RepAuditVariableNameType row in the set, which the selection listener has
		// just reloaded for this generation.
		variableNames = MoUtils.getValues(moSet.getAll(RepAuditVariableNameType.INSTANCE),
									   RepAuditVariableNameType.VARIABLE_NAME);
		 // Passing through the HashSet removes duplicate names before sorting. For example, names
		 // B, A, B become A, B.
		 variableNames = new ArrayList<>(new HashSet(variableNames));
		 Collections.sort(variableNames);
		 final List<Variable> result = new ArrayList<>();
		 for (final Iterator iterator = variableNames.iterator(); iterator.hasNext();) {
			 final String name = (String) iterator.next();
			 // Each row shows a label from StandardVariablePanel, while the raw name is kept for
			 // the field lookup.
			 final String label = StandardVariablePanel.getColumnLabel(name, moSet, generationMo);
			 result.add(new Variable(label, name));
		 }
		 variableNames = result;
	}

	public MoFilter getMoFilter(final ObjectType variableObjectType) {
		// No rows means no restriction.
		if (moreFilters.isEmpty()) {
			return MoFilter.ALL;
		}
		final List<MoFilter> filters = new ArrayList<>();
		for (final VariableFilter variableFilter : moreFilters) {
			filters.add(variableFilter.getMoFilter(variableObjectType));
		}
		return new AndFilter(filters.toArray(new MoFilter[filters.size()]));
	}

	private final class VariableFilter {
		private final JButton lessFilterButton;
		private final JComboBox variableCombo;
		private final JTextField value;

		private VariableFilter(final int index) {
			// The combo model is a copy of the names at creation time; a later reset does not
			// update it.
			variableCombo = new JComboBox<>(
					variableNames.toArray(new Variable[variableNames.size()]));
			variableCombo.setName("combo" + index);		//$NON-NLS-1$
			lessFilterButton = new JButton(IconsResource.getImageIcon("filter.less"));	//$NON-NLS-1$
			lessFilterButton.setPreferredSize(BTN_SIZE);
			lessFilterButton.setName("lessFilter" + index);//$NON-NLS-1$
			value = new JTextField();
			value.setName("value" + index);//$NON-NLS-1$
			lessFilterButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					// The row removes itself by identity, since VariableFilter does not override
					// equals.
					moreFilters.remove(VariableFilter.this);
					createFilterPanel();
				}
			});
		}

		public void add(final GUIGridPanelBuilder builder) {
			builder.add(lessFilterButton)
			.add(variableCombo)
			.add(value);
		}

		public MoFilter getMoFilter(final ObjectType variableObjectType) {
			// The text and the chosen variable are read once, when the filter is built, not on
			// each accept call.
			final String value = this.value.getText();
			final String varName =  ((Variable) variableCombo.getSelectedItem()).name;
			// The variable name is used directly as a field name of the given object type and is
			// read as a StringField.
			final StringField field = (StringField) variableObjectType.getField(varName);
			return new MoFilter() {
				@Override
				public boolean accept(final ManagedObject auditDetail) {
					// Finds the variable row keyed by the audit detail's ID in the given type,
					// then keeps the detail only if that row's field equals the typed text
					// exactly.
					final ManagedObject varMo = moSet.getMo(KeyBuilder.createSingle(variableObjectType, auditDetail.get(RepAuditDetailsType.ID)));
					final String staticName = varMo.get(field);
					return StringUtils.equals(staticName, value);
				}
			};
		}
	}

	/**
	 * toString returns the label, so the combo shows labels while name stays available for
	 * lookups.
	 */
	private class Variable {
		final String label;
		final String name;

		private Variable(final String label, final String name) {
			this.label = label;
			this.name = name;
		}
		@Override
		public String toString() {
			return label;
		}
	}

}
