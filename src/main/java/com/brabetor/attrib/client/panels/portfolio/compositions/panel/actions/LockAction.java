/*
 * Marks the selected composition node as locked in the MoSet. A selection listener keeps the
 * action enabled only for a non-null node that has a portfolio id, whose portfolio is not a GIPS
 * composite, and whose IS_LOCKED is not TRUE.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioCompoNodeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

public class LockAction extends CustomAbstractAction {

	private final MoSelectionHandler selectionHandler;
	private final MoSet moSet;

	public LockAction(MoSelectionHandler selectionHandler, MoSet moSet) {
		this.selectionHandler = selectionHandler;
		this.moSet = moSet;
		putValue(NAME, ATRResource.getString("gips.action.locked"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("gips.action.locked"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("gips.action.locked"));
        putValue(SMALL_ICON, IconsResource.getImageIcon("closed"));

		selectionHandler.addListener(PortfolioCompoNodeType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				if (mo == null) {
					setEnabled(false);
				} else {
					Integer portfId = mo.get(PortfolioCompoNodeType.PORTF_ID);
					if (portfId == null) {
						setEnabled(false);
					} else {
						// Looks up the node's portfolio in the same MoSet by its PortfolioType
						// key; composite portfolios are never lockable here.
						ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
						if (TPortfolioTypeType.isGipsComposite(portfMo)) {
							setEnabled(false);
						} else {
							Boolean isLocked = mo.get(PortfolioCompoNodeType.IS_LOCKED);
							// A null IS_LOCKED counts as unlocked, so the action is enabled in
							// that case.
							setEnabled(!Boolean.TRUE.equals(isLocked));
						}
					}
				}
			}
		});
		// Starts disabled until a selection event enables it.
		setEnabled(false);
	}

	public void actionPerformed() {
		ManagedObject ptfCompoNodeMo = selectionHandler.getLastSelectedMo(PortfolioCompoNodeType.INSTANCE);
		// Without a selected node there is nothing to lock.
		if(ptfCompoNodeMo == null) {
			return;
		}
		moSet.update(ptfCompoNodeMo.getKey(), PortfolioCompoNodeType.IS_LOCKED, Boolean.TRUE);
		// The node is re-selected only after IS_LOCKED is set, so any selection handling this
		// triggers sees the update.
		selectionHandler.forceSelect(ptfCompoNodeMo);
	}

}
