/*
 * Internal frame that shows the batch notification panel, MyProcessControlPanel, for the
 * batch-notification right and screen code chosen by the no-argument @FrameBuilder constructor.
 * The @FrameName method gives the name the frame is registered under. The constructor makes it a
 * close-only window: the cancel button takes the close label, OK is hidden, and the command bar is
 * emptied. isModified and commit both return false, so nothing is ever saved, and the @FrameInit
 * refresh hands off to the panel.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class MyProcessControlFrame extends ATRInternalFrame {

	private final MyProcessControlPanel myProcessControlPanel;

	@FrameBuilder
	public MyProcessControlFrame() {
		this(TechUnitRightType.BATCH_NOTIFICATION, ScreenCodesType.BATCH_NOTIFICATION);
	}

	@FrameName
	public static String getFrameName() {
		return "NOTIFICATION_BATCH";
	}

	public MyProcessControlFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		setName(MyProcessControlFrame.class.getName());
		setTitle(ATRResource.getString("menu.NotificationBatch"));

		// Remplace la cancel par close
		getBtCancel().setText(getBtClose().getText());
		getBtOk().setVisible(false);
		// The command bar is emptied, but the cancel button, relabelled as close, is still handed
		// to the panel below.
		pnCommand.removeAll();

		setFrameIcon(IconsResource.getImageIcon("b-one.appli"));
		myProcessControlPanel = new MyProcessControlPanel(moAccess, getBtCancel());
		getContentPane().add(myProcessControlPanel, BorderLayout.CENTER);
		pack();

		// Set after pack, so the packed size comes from the content while later sizing uses the
		// maximal dimension.
		setMinimumSize(JComponentUtils.MAX_DIMENSION);
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	@Override
	protected boolean isModified() {
		// Always reports no unsaved changes, matching commit, which saves nothing.
		return false;
	}

	@Override
	protected boolean commit() {
		return false;
	}

	@FrameInit
	public void refresh() {
		myProcessControlPanel.refresh();
	}
}
