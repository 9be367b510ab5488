/*
 * Edits calculation option settings in an internal frame whose button bar keeps only Apply and
 * Close. The frame manager can build it through the no-argument constructor and then call
 * initialiseSelection to pick a setting and a tab. Edits are tracked and saved by the panel, and
 * commit failures are shown in an error dialog and reported as false.
 */
package com.brabetor.attrib.client.frames.portfolio;

import com.brabetor.attrib.client.panels.portfolio.calcsetting.CalculationSettingPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class CalculationSettingIFrame extends ATRInternalFrame
{

	private final CalculationSettingPanel panel;

	@FrameBuilder
	public CalculationSettingIFrame()
	{
		// Defaults to the calculation options access right and screen code.
		this(TechUnitRightType.CALCULATION_OPTIONS, ScreenCodesType.CALCULATION_OPTION);
	}

	public CalculationSettingIFrame(ManagedObject unitRightMo, ManagedObject codeMo)
	{
		super(unitRightMo, codeMo);
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		// Cancel is removed from the command panel, not just hidden, so Close is the way out.
		pnCommand.remove(btCancel);
		getBtClose().setVisible(true);

		setTitle(ATRResource.getString("CalculOptions"));
		panel = new CalculationSettingPanel(moAccess, isRightReadOnly);
		this.setFrameIcon(IconsResource.getImageIcon("item.parametrage_options"));
		getContentPane().add(panel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(1000, 600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
		pack();
	}

	@Override
	protected boolean isModified()
	{
		return panel.isModified();
	}

	@Override
	protected boolean commit()
	{
		try
		{
			return panel.commit();
		}
		catch (Exception ex)
		{
			ExceptionDialog.showException(ex);
			return false;
		}
	}

	@FrameInit
	public void initialiseSelection(@FrameParameter("settingId") Integer calcSettingId, @FrameParameter("tab") Integer tabIndex)
	{
		panel.initialiseSelection(calcSettingId);
		// A missing tab parameter falls back to index 0, the first tab, so selectTab always gets a
		// value.
		if (tabIndex == null)
			tabIndex = 0;
		panel.selectTab(tabIndex);
	}

}
