/*
 * Deletes the selected aggregated configuration rows together with every link row of the same
 * configuration. A yes/no confirmation comes first, and its wording depends on whether one row or
 * several are selected. Each row is then handled on its own: the link rows that share its ATPTF_ID
 * and PORTF_CONFIG_ID are collected, and then the aggregated row and those links are deleted from
 * the shared MoSet.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class DeleteConfigurationAction extends MoAction {

	private final MoSet moSet;
	private final MessageParamStringifier messageStringifier;

	private final JComponent parent;

	public DeleteConfigurationAction(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler,
			boolean isRightReadOnly, JComponent parent) {
		// Unlike the create action, this one is typed to the aggregated configuration type.
		super(AggregatedConfigurationType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
		this.parent = parent;
		putValue(Action.NAME, ATRResource.getString("configuration.assignment.deleteConfig"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("configuration.assignment.deleteConfig"));
		putValue(Action.LONG_DESCRIPTION, ATRResource.getString("configuration.assignment.descDeleteConfig"));
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));

		this.moSet = moSet;

		// The listener enables the action on any non-null selection, while specificallyEnabled is
		// stricter and also requires a non-empty array.
		selectionHandler.addListener(AggregatedConfigurationType.INSTANCE, new MoSelectionListener() {

			@Override
			public void moSelected(ManagedObject mo) {
				setEnabled(mo != null);
			}

			@Override
			public void mosSelected(ManagedObject[] mos) {
				setEnabled(mos != null);
			}
		});

		// Built once, so confirmation messages are formatted with the set's descriptions and the
		// locale from moAccess.
		messageStringifier = ClientSideMessageParamStringifier.get(moSet, moAccess.getDescriptionHandler(),
				BrabetorObjectTypeProvider.get(), moAccess.getLocale());
	}

	@Override
	public void actionPerformed() {
		ManagedObject[] aggregatedConfigMos = selectionHandler
				.getLastSelectedMos(AggregatedConfigurationType.INSTANCE);
		if (aggregatedConfigMos == null) {
			return;
		}

		Message message;
		// Exactly one selected row gets the singular wording; two or more get the plural one.
		if (aggregatedConfigMos.length == 1) {
			message = Message.warning("msg.deleteOneConfig.confirmation");
		} else {
			message = Message.warning("msg.deleteSomeConfig.confirmation");
		}

		int ret = JOptionPane.showConfirmDialog(parent, message.format(messageStringifier), ATRResource
				.getString("Dialog.deletion"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Only an explicit Yes continues; No or closing the dialog deletes nothing.
		if (JOptionPane.YES_OPTION != ret) {
			return;
		}

		for (ManagedObject aggregatedConfigMo : aggregatedConfigMos) {
			deleteConfig(aggregatedConfigMo);
		}
	}

	/**
	 * Matches on ATPTF_ID and PORTF_CONFIG_ID only, not on dates, so the links of every release of
	 * that configuration are removed.
	 */
	private void deleteConfig(ManagedObject aggregatedConfigMo) {
		List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(
				new MoFilter[] { new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, aggregatedConfigMo
						.get(AggregatedConfigurationType.ATPTF_ID)),
						new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, aggregatedConfigMo
								.get(AggregatedConfigurationType.PORTF_CONFIG_ID)) }));

		// The links are fetched before anything is deleted, because the filter values are read
		// from the aggregated row.
		moSet.delete(aggregatedConfigMo.getKey());
		for (ManagedObject configReleaseMo : configMos) {
			moSet.delete(configReleaseMo.getKey());
		}
	}

	@Override
	protected boolean specificallyEnabled() {
		ManagedObject[] lastSelectedMos = selectionHandler
				.getLastSelectedMos(AggregatedConfigurationType.INSTANCE);

		// Null and an empty array are treated alike: either one disables the action.
		return !(lastSelectedMos == null || lastSelectedMos.length == 0);
	}
}
