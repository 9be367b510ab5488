/*
 * Adds a new release to a portfolio configuration that is still open-ended. The action is enabled
 * only while the selected aggregated configuration row has no END_DATE. When run, it finds the
 * link rows with the same ATPTF_ID and PORTF_CONFIG_ID, takes the one with the latest BEGIN_DATE,
 * and shows CreateConfigurationReleasePanel in an OK/Cancel dialog. After OK and an accepted
 * entry, it ends that latest link on the new begin date and stores the new link in the shared
 * MoSet. It then replaces the selected aggregated row with one keyed by the new begin date.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class CreateConfigurationReleaseAction extends MoAction {

	private final MoDescriptionHandler descriptionHandler;
	private final Component parent;
	private final MoSet moSet;

	public CreateConfigurationReleaseAction(MoSet moSet, MoSelectionHandler selectionHandler,
			MoDescriptionHandler descriptionHandler, Component parent, boolean isRightReadOnly) {
		// The action is typed to the link object type; a read-only right maps to Access.NONE,
		// otherwise to Access.FULL.
		super(ATTRLinkAttrPtfBenchType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);

		this.descriptionHandler = descriptionHandler;
		this.parent = parent;
		this.moSet = moSet;

		putValue(Action.NAME, ATRResource.getString("configuration.assignment.newConfigRelease"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("configuration.assignment.descNewConfigRelease"));
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));

		// Enablement follows the selection: a null selection or a row that already has an END_DATE
		// disables the action, so only an open-ended configuration can get a new release;
		// specificallyEnabled applies the same test.
		selectionHandler.addListener(AggregatedConfigurationType.INSTANCE, new MoSingleSelectionListener() {

			@Override
			public void moSelected(ManagedObject mo) {
				if (mo == null) {
					setEnabled(false);
				} else {
					setEnabled(mo.get(AggregatedConfigurationType.END_DATE) == null);
				}
			}
		});

		// Starts disabled until the first selection event arrives.
		setEnabled(false);
	}

	@Override
	public void actionPerformed() {
		ManagedObject aggregatedConfigMo = selectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE);
		// Collects the link rows of the selected configuration, matched on both ATPTF_ID and
		// PORTF_CONFIG_ID.
		List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(
				new MoFieldFilter[] { new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, aggregatedConfigMo
						.get(AggregatedConfigurationType.ATPTF_ID)), new MoFieldFilter(
						ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, aggregatedConfigMo
								.get(AggregatedConfigurationType.PORTF_CONFIG_ID)) }));

		// After sorting by BEGIN_DATE, the last element is the latest release; the code expects
		// the filter to match at least one row.
		Collections.sort(configMos, new MoFieldComparator(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
		final ManagedObject lastConfigMo = configMos.get(configMos.size() - 1);
		Date lastBeginDate = lastConfigMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE);

		// The panel gets the latest begin date to check the new date against, and the action name
		// to use as its border title.
		final CreateConfigurationReleasePanel createNewConfigPanel = new CreateConfigurationReleasePanel(moSet,
				descriptionHandler, (String) getValue(Action.NAME), lastBeginDate, aggregatedConfigMo);

		JOptionPane opt = new JOptionPane(createNewConfigPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = opt.createDialog(parent, ATRResource.getString("configuration.assignment.newConfigRelease"));
		opt.selectInitialValue();
		dialog.setVisible(true);

		// JOptionPane stores the chosen option as its value, so only OK_OPTION (0) continues;
		// Cancel or closing the window leaves everything unchanged.
		if (!Integer.valueOf(0).equals(opt.getValue())) {
			return;
		}

		ManagedObject createdMo = createNewConfigPanel.getCreatedMo();
		// A null result means the panel rejected the begin date and has already shown a message.
		if (createdMo == null) {
			return;
		}

		// The previous latest release is closed with END_DATE equal to the new BEGIN_DATE, so the
		// two periods meet: a link that starts on day A ends on day B when the new one starts on
		// day B. Then the new link is stored, then the aggregated row is replaced.
		moSet.update(lastConfigMo.getKey(), ATTRLinkAttrPtfBenchType.END_DATE, createdMo
				.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
		insertMoInMoSet(createdMo);
		updateAggregatedConfig(aggregatedConfigMo, createdMo);
	}

	/**
	 * Builds the key of the replacement aggregated row from the new release's ATPTF_ID,
	 * PORTF_CONFIG_ID and BEGIN_DATE, and creates that row only if the set does not have it yet.
	 */
	private void updateAggregatedConfig(ManagedObject aggregatedConfigMo, ManagedObject createdMo) {
		Key aggregatedKey = KeyBuilder.init(AggregatedConfigurationType.INSTANCE)
				.set(AggregatedConfigurationType.ATPTF_ID, createdMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID))
				.set(AggregatedConfigurationType.PORTF_CONFIG_ID,
						createdMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID))
				.set(AggregatedConfigurationType.BEGIN_DATE, createdMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE))
				.getKey();

		if (moSet.findMo(aggregatedKey) == null) {
			moSet.create(aggregatedKey);
		}

		List<Field> fieldsWithoutKeyFields = AggregatedConfigurationType.INSTANCE.getFieldsWithoutKeyFields();
		for (Field field : fieldsWithoutKeyFields) {
			// The copy runs before the three overrides below; reversing the order would overwrite
			// them with the old row's values.
			moSet.update(aggregatedKey, field, aggregatedConfigMo.get(field));
		}

		moSet.update(aggregatedKey, AggregatedConfigurationType.IS_RELEASED, Boolean.TRUE);
		// getCreatedMo sets no END_DATE, so this takes whatever END_DATE the new link object
		// carries.
		moSet.update(aggregatedKey, AggregatedConfigurationType.END_DATE, createdMo
				.get(ATTRLinkAttrPtfBenchType.END_DATE));
		moSet.update(aggregatedKey, AggregatedConfigurationType.BENCH_ID, createdMo
				.get(ATTRLinkAttrPtfBenchType.BENCH_ID));

		// The old row is removed last, after all of its values have been read.
		moSet.delete(aggregatedConfigMo.getKey());
	}

	/**
	 * Creates the row under createdMo's key only if it is missing, then writes each non-key field,
	 * so an existing row with that key is overwritten field by field.
	 */
	private void insertMoInMoSet(ManagedObject createdMo) {
		ManagedObject configMo = moSet.findMo(createdMo.getKey());
		if (configMo == null) {
			moSet.create(createdMo.getKey());
		}

		for (Field f : createdMo.getObjectType().getFieldsWithoutKeyFields()) {
			moSet.update(createdMo.getKey(), f, createdMo.get(f));
		}
	}

	@Override
	protected boolean specificallyEnabled() {
		ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(AggregatedConfigurationType.INSTANCE);
		return lastSelectedMo != null && lastSelectedMo.get(AggregatedConfigurationType.END_DATE) == null;
	}

}
