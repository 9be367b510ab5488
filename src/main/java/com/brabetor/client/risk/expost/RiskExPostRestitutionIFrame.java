/*
 * Internal frame that shows ex-post risk results through a RiskExPostRestitutionPanel. Result
 * access is restricted by the unit right before the layout is built. OK and Cancel are hidden and
 * only Close is shown. isModified and commit report that there is nothing to save.
 * initialiseSelection forwards a preset selection to the panel.
 */
package com.brabetor.client.risk.expost;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.util.Date;

@SuppressWarnings("serial")
public class RiskExPostRestitutionIFrame extends ATRInternalFrame {

	private RiskExPostRestitutionPanel restitutionPanel;

	public RiskExPostRestitutionIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		setAsRestrictedResultFrame(TechUnitRightType.ACCESS_TO_ALL_RESULTS);
		createLayout();
		setMinimumSize(new Dimension(700, 500));
		setPreferredSize(new Dimension(900, 630));
		// Packs after both sizes are set, so the preferred size is the one used.
		pack();
	}

	protected boolean isModified() {
		return false;
	}

	protected boolean commit() {
		return true;
	}

	private void createLayout() {
		// The panel gets its own RiskIndicatorLoader built on the frame's moAccess.
		restitutionPanel = new RiskExPostRestitutionPanel(new RiskIndicatorLoader(moAccess), moAccess);

		getBtOk().setVisible(false);
		getBtCancel().setVisible(false);
		getBtClose().setVisible(true);

		getContentPane().add(restitutionPanel);
		setResizable(true);

		setMaximizable(true);
		setIconifiable(true);
		setClosable(true);
		setTitle(ATRResource.getString("RiskExPostRestitution.results"));
		setFrameIcon(IconsResource.getImageIcon("action.restitution-risk-Expost"));
	}

	/**
	 * Valid only after construction, since restitutionPanel is created in createLayout.
	 */
	public void initialiseSelection(final Integer entityId, final Integer entityTypeId, final Integer frequencyId,
			final Date calculDate) {
		restitutionPanel.initialiseSelection(entityId, entityTypeId, frequencyId, calculDate);
	}

}
