/*
 * Hosts a volatility surface panel inside an internal frame that the frame manager can open by
 * name. The no-argument @FrameBuilder constructor supplies the fixed unit right and screen code,
 * and @FrameInit then passes the date, data provider and currency to the panel. The frame never
 * reports changes and its commit always returns false, so closing is the only action left on the
 * command bar.
 */
package com.brabetor.client.fia.volatilityeffect;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

/**
 * IFrame displaying the volatility surface matrices.
 */
public class ViewVolatilitySurfaceIFrame extends ATRInternalFrame {

	private final ViewVolatilitySurfacePanel panel;

	public ViewVolatilitySurfaceIFrame(final ManagedObject unitRightMo, final ManagedObject screenCodeMo) {
		super(unitRightMo, screenCodeMo);

		setTitle(ATRResource.getString("menu.volatility.surface.matrices"));

		// moAccess and isRightReadOnly are inherited fields filled by the super call, so the panel
		// can only be built after it.
		this.panel = new ViewVolatilitySurfacePanel(moAccess, isRightReadOnly);
		getContentPane().add(panel, BorderLayout.CENTER);

		// The command bar is emptied so that only the close button shows, and the close button
		// borrows the cancel button's icon.
		pnCommand.removeAll();
		pnCommand.add(btClose);
		btClose.setVisible(true);
		btClose.setIcon(btCancel.getIcon());
		setFrameIcon(IconsResource.getImageIcon("volatility.surface"));

		setPreferredSize(new Dimension(1024, 400));
		// The component name is the same string the frame manager reads through the @FrameName
		// method.
		setName(getFrameName());

		pack();
	}

	@FrameBuilder
	public ViewVolatilitySurfaceIFrame() {
		this(TechUnitRightType.VIEW_VOLATILITY_SURFACE, ScreenCodesType.VIEW_VOLATILITY_SURFACE);
	}

	@FrameName
	public static String getFrameName() {
		return "VIEW_VOLATILITY_SURFACE";
	}

	@Override
	protected boolean isModified() {
		return false;
	}

	@Override
	protected boolean commit() {
		return false;
	}

	@FrameInit
	public void setDatasAndViewVolatilitySurfaces(
		@FrameParameter("date") final Date date,
		@FrameParameter("dataProviderMo") final ManagedObject dataProviderMo,
		@FrameParameter("currencyMo") final ManagedObject currencyMo) {

		// setData must run before view so the panel shows the surfaces for these parameters.
		panel.setData(date, dataProviderMo, currencyMo);
		panel.view();
	}
}
