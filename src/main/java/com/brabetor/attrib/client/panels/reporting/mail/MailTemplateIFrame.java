/*
 * Internal frame that hosts the mail template panel and leaves the frame's save logic to it. The
 * frame reports modification and commits through the panel. Its entry point for opening on an
 * entity passes the type and id straight to the panel. The no-argument constructor fixes the unit
 * right and screen code used for mail templates.
 */
package com.brabetor.attrib.client.panels.reporting.mail;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.FixableActionFrame;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class MailTemplateIFrame extends ATRInternalFrame implements FixableActionFrame {

	private final MailTemplatePanel mailTemplatePanel;

	@FrameBuilder
	public MailTemplateIFrame() {
		this(TechUnitRightType.REPORTING_MAIL_TEMPLATE, ScreenCodesType.REPORTING_REPORT_MAIL_TEMPLATE);
	}

	public MailTemplateIFrame(ManagedObject unitRight, ManagedObject moCode) {
		super(unitRight, moCode);

		// Only Apply and Close stay visible. Apply takes the OK icon, Close takes the Cancel icon,
		// and Cancel is removed from the command bar.
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);
		getBtApply().setIcon(getBtOk().getIcon());
		getBtClose().setIcon(getBtCancel().getIcon());
		pnCommand.remove(btCancel);
		getBtClose().setVisible(true);

		setTitle(ATRResource.getString("MailTemplate"));
		setFrameIcon(IconsResource.getImageIcon("courriel"));

		// moAccess and isRightReadOnly are available only after the superclass constructor has
		// run, so the panel is built here. It gets a selection handler of its own.
		mailTemplatePanel = new MailTemplatePanel(moAccess, new MoSelectionHandler(), isRightReadOnly);
		getContentPane().add(mailTemplatePanel, BorderLayout.CENTER);

		// pack sizes the frame from its contents before the minimum and preferred sizes are set.
		pack();
		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	@FrameName
	public static String getFrameName() {
		// A constant name, returned whenever the frame name is asked for.
		return "MAIL_TEMPLATE";
	}

	@Override
	protected boolean isModified() {
		return mailTemplatePanel.isModified();
	}

	@Override
	protected boolean commit() {
		return mailTemplatePanel.commit();
	}

	@FrameInit
	public void selectEntity(@FrameParameter("type") ObjectType type, @FrameParameter("id") Integer id) {
		mailTemplatePanel.selectEntity(type, id);
	}
}
