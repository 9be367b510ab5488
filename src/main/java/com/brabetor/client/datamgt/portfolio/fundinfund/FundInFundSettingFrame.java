/*
 * Hosts a FundInFundSettingsPanel in an internal frame. The frame is built either by the frame
 * manager with a panel context, or directly from a unit-right and screen-code pair with the NULL
 * context. Both public constructors lead to the private one, which sets up the title, icon,
 * buttons and size and creates the panel. Modification checks and commits are passed to the panel,
 * so the frame holds no edit state of its own.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.FundInFundSettingsPanelContext;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class FundInFundSettingFrame extends ATRInternalFrame {

	private final FundInFundSettingsPanel fundInFundSettingsPanel;

	@FrameBuilder
	public FundInFundSettingFrame(@FrameParameter("context") FundInFundSettingsPanelContext context) {
		// The frame-manager path always uses the fund-in-fund settings right and screen code, and
		// only the context varies.
		this(TechUnitRightType.FUND_IN_FUND_SETTINGS, ScreenCodesType.FUND_IN_FUND, context);
	}

	public FundInFundSettingFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		this(unitRightMo, screenCodeMo, FundInFundSettingsPanelContext.NULL);
	}

	private FundInFundSettingFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo,
			FundInFundSettingsPanelContext context) {
		super(unitRightMo, screenCodeMo);

		setName(FundInFundSettingFrame.class.getName());
		setTitle(ATRResource.getString("fundInFund.settings"));
		setFrameIcon(IconsResource.getImageIcon("configuration.action"));

		// The cancel button takes the close button's label, OK is hidden and Apply is shown.
		btCancel.setText(getBtClose().getText());

		getBtOk().setVisible(false);
		getBtApply().setVisible(true);

		// The panel needs the inherited moAccess and read-only right, so it is built after super.
		// It must exist before the help provider is set below.
		fundInFundSettingsPanel = new FundInFundSettingsPanel(moAccess, isRightReadOnly(), context);
		getContentPane().add(fundInFundSettingsPanel, BorderLayout.CENTER);

		// pack runs after both sizes are set, so the preferred size is the one applied.
		setMinimumSize(new Dimension(850, 500));
		setPreferredSize(new Dimension(1000, 630));
		pack();

		setHelpIDProvider(fundInFundSettingsPanel.getHelpIDProvider());
	}

	@Override
	protected boolean isModified() {
		return fundInFundSettingsPanel.isModified();
	}

	@Override
	protected boolean commit() {
		return fundInFundSettingsPanel.commit();
	}

}
