/*
 * Drives the dynamic universe from an expert filter whose XML is stored on the management object.
 * A preview button, or a getFilteredShareIds call, sends the XML to a server operation that
 * returns matching share ids. accept then admits only shares whose id is in that set. reInitialize
 * must bind the management object before any preview, because the warning message and the saved
 * XML both rely on it.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.panels.filter.ExpertFilterEndFunctor;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.externalperf.filters.xml.XmlExpertFilterParser;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.composites.operations.funduniverseanalysis.FUAExpertFilterOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.resources.IconsResource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import javax.swing.JButton;

public class DynamicUniverseFilterPanel extends ExpertFilterPanel {

	private ManagedObject managementMo;
	private final DynamicUniversePanel dynamicUniversePanel;

	public DynamicUniverseFilterPanel(MoSet moSet, MoAccess moAccess, DynamicUniversePanel dynamicUniversePanel) {
		// The superclass gets RefreshFunctor.NULL. This panel refreshes the dynamic shares table
		// itself, from the preview button and from clearFilters.
		super(moSet, moAccess, RefreshFunctor.NULL);
		this.dynamicUniversePanel = dynamicUniversePanel;
		setName("dynamicUniverseFilterPanel");
	}

	@Override
	public boolean accept(ManagedObject shareMo) {
		// Before any reInitialize or preview the set can be null, and then every share is
		// rejected.
		if (filteredShareIds == null) {
			return false;
		}
		return filteredShareIds.contains(shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
	}

	/**
	 * Runs the server operation again on every call rather than returning the last preview result.
	 */
	public Set<Integer> getFilteredShareIds() {
		updateFilteredShares();
		return filteredShareIds;
	}

	void reInitialize(ManagedObject managementMo) {
		this.managementMo = managementMo;
		// The id set is emptied so shares from the previous universe vanish until the next
		// preview.
		filteredShareIds = Collections.emptySet();
		filterChange.init(managementMo.get(FUAManagementType.DYNAMIC_FILTER_XML));
		setEndFunctor(new ExpertFilterEndFunctor() {

			@Override
			public void run() {
				// When editing ends, the current filter XML is written back to DYNAMIC_FILTER_XML
				// under the management object passed in here.
				moSet.update(managementMo.getKey(), FUAManagementType.DYNAMIC_FILTER_XML, getFilterChange());
			}
		});
	}

	@Override
	protected JButton createApplyButton() {
		// Replaces the inherited apply button with a preview that recomputes the ids and redraws
		// the dynamic shares table.
		JButton applyButton = new JButton(ATRResource.getString("preview"), IconsResource.getImageIcon("preview.icon"));
		applyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateFilteredShares();
				dynamicUniversePanel.refreshDynamicSharesTable();
			}

		});
		applyButton.setName("expertFilterPanel_applyButton");
		return applyButton;
	}

	private void updateFilteredShares() {
		String xmlFilter = filterChange.get();
		// With no usable filter, the result is an empty set and an error message naming the
		// universe, and no operation is run.
		if (!XmlExpertFilterParser.isDefined(xmlFilter)) {
			filteredShareIds = Collections.emptySet();
			MessageParamStringifier paramStringifier = ClientSideMessageParamStringifier.get(moSet, moAccess.getDescriptionHandler(),
					BrabetorObjectTypeProvider.get(), moAccess.getLocale());
			dynamicUniversePanel.setWarningMessage(Message.error("msg.fua.noFilter").set("FUA_NAME", (Serializable) managementMo.get(FUAManagementType.NAME))
					.format(paramStringifier));
			return;
		}
		// The earlier warning is cleared before the operation runs, so a successful preview leaves
		// no stale message.
		dynamicUniversePanel.setWarningMessage(null);
		FUAExpertFilterOperationContext context = new FUAExpertFilterOperationContext(filterChange.get(), new MoOperationErrorCallbackDialog(this));
		// Errors from the operation are reported through a dialog attached to this panel, and the
		// ids are read from the context afterwards.
		moAccess.runOperation(context);
		filteredShareIds = context.getFilteredShareIds();
	}

	@Override
	protected void clearFilters() {
		// The filter panel and the pending change are both reset, and the set is emptied, so the
		// table is redrawn with no shares until the next preview.
		filterPanel.reset();
		filterPanel.refresh();
		filterChange.reset();
		filterChange.end();
		filteredShareIds = Collections.emptySet();
		dynamicUniversePanel.refreshDynamicSharesTable();
	}

}
