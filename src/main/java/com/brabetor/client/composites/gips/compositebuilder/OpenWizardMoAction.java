/*
 * Opens one GIPS hierarchy wizard as an internal frame, started from a selected firm, composite or
 * administrative composite. A Builder fixes the launch type and optional callbacks to run before
 * opening and after closing. The action is enabled only while the selection holds the object its
 * type needs. On each run it reuses an existing wizard frame if one is found by name; otherwise it
 * builds a new frame, which reads the firm id from the selection and presets the wizard's scope
 * for the launch type.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class OpenWizardMoAction extends MoAction {

	/**
	 * Used for the rights check in the constructor and handed to each wizard frame it creates.
	 */
	private final MoAccess moAccess;
	private final Type type;
	private final ActionFunctor beforeOpenFunctor;
	private final ActionFunctor afterCloseFunctor;

	/**
	 * Launch kind: FIRM takes the firm id from the selected firm, while the other two take it from
	 * the selected composite's firm id.
	 */
	private enum Type {
		FIRM, COMPOSITE, ADMINISTRATIVE_COMPOSITE
	}

	/**
	 * Hook run around the wizard's lifetime; NULL does nothing and is the Builder's default for
	 * both hooks.
	 */
	public interface ActionFunctor {
		void run();

		ActionFunctor NULL = () -> {
		};
	}

	/**
	 * Each static init method fixes the launch type; both hooks are optional and keep the no-op
	 * default unless set before get().
	 */
	public static class Builder {
		private final MoAccess moAccess;
		private final MoSelectionHandler selectionHandler;
		private final Type type;
		private ActionFunctor beforeOpenFunctor = ActionFunctor.NULL;
		private ActionFunctor afterCloseFunctor = ActionFunctor.NULL;

		public static Builder initForFirm(MoAccess moAccess, MoSelectionHandler selectionHandler) {
			return new Builder(Type.FIRM, moAccess, selectionHandler);
		}

		public static Builder initForComposite(MoPanelContext panelContext) {
			return new Builder(Type.COMPOSITE, panelContext.getMoAccess(), panelContext.getSelectionHandler());
		}

		/**
		 * Builder for the wizard opened on an administrative composite; the wizard is then
		 * launched on the whole firm.
		 */
		public static Builder initForAdministrativeComposite(MoAccess moAccess,
				MoSelectionHandler selectionHandler) {
			return new Builder(Type.ADMINISTRATIVE_COMPOSITE, moAccess, selectionHandler);
		}

		public Builder withBeforeOpenFunctor(ActionFunctor beforeOpenFunctor) {
			this.beforeOpenFunctor = beforeOpenFunctor;
			return this;
		}

		public Builder withAfterCloseFunctor(ActionFunctor afterCloseFunctor) {
			this.afterCloseFunctor = afterCloseFunctor;
			return this;
		}

		public OpenWizardMoAction get() {
			return new OpenWizardMoAction(type, beforeOpenFunctor, afterCloseFunctor, moAccess,
					selectionHandler);
		}

		private Builder(Type type, MoAccess moAccess, MoSelectionHandler selectionHandler) {
			this.moAccess = moAccess;
			this.selectionHandler = selectionHandler;
			this.type = type;
		}
	}

	/**
	 * The superclass starts with Access.NONE, and the real access is applied just below from the
	 * user's composite-composition right.
	 */
	private OpenWizardMoAction(Type type, ActionFunctor beforeOpenFunctor,
			ActionFunctor afterCloseFunctor, MoAccess moAccess, MoSelectionHandler selectionHandler) {
		super(GipsCompositeType.INSTANCE, selectionHandler, Access.NONE);
		this.moAccess = moAccess;
		this.type = type;

		this.beforeOpenFunctor = beforeOpenFunctor;
		this.afterCloseFunctor = afterCloseFunctor;

		// The action's access follows the GIPS_COMPOSITE_COMPOSITION right as resolved for this
		// user access and locale.
		AccessFactory accessFactory = AccessFactory.init(moAccess, moAccess.getLocale());
		Access access = accessFactory.accessible(TechUnitRightType.GIPS_COMPOSITE_COMPOSITION);
		changeAccess(access);

		putValue(Action.NAME, ATRResource.getString("gips.hierarchy.wizard") + "...");
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("gips.hierarchy.wizard"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("gips.hierarchy.wizard"));
		putValue(Action.LONG_DESCRIPTION, ATRResource.getString("gips.hierarchy.wizard"));
	}

	/**
	 * FIRM needs a selected firm, and both composite types need a selected composite, because the
	 * frame constructor reads the firm id from that object with no null check.
	 */
	protected boolean specificallyEnabled() {
		if (type == Type.FIRM) {
			return (selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE) != null);
		}
		return (selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE) != null);
	}

	/**
	 * Only one wizard frame is kept open: the frame sets its name to its class name, which is the
	 * same string used for this lookup.
	 */
	public void actionPerformed() {

		GipsWizardFrame wizardFrame = (GipsWizardFrame) FrameManager
				.findFrame(GipsWizardFrame.class.getName());

		// The before-open hook runs only when a new frame is built, so a reused frame keeps the
		// type and selection it was first opened with.
		if (wizardFrame == null) {
			beforeOpenFunctor.run();
			wizardFrame = new GipsWizardFrame(type, moAccess, selectionHandler);
			// internalFrameClosed fires after dispose(), which both the Close button and the
			// panel's dispose functor call, so the after-close hook runs once per frame.
			wizardFrame.addInternalFrameListener(new InternalFrameAdapter() {
				@Override
				public void internalFrameClosed(InternalFrameEvent e) {
					afterCloseFunctor.run();
				}
			});
			FrameManager.open(wizardFrame);
		}

		// Runs for both a new and a reused frame, so a second click brings the open wizard to the
		// front.
		JComponentUtils.showFrame(wizardFrame);
	}

	/**
	 * Resizable, closable, maximizable and iconifiable, in the order of the JInternalFrame
	 * constructor flags.
	 */
	private static class GipsWizardFrame extends JInternalFrame {

		private GipsWizardFrame(Type type, MoAccess moAccess, MoSelectionHandler selectionHandler) {
			super(ATRResource.getString("gips.hierarchy.wizard"), true, true, true, true);
			setFrameIcon(IconsResource.getImageIcon("gips.hierarchy.wizard"));
			setName(GipsWizardFrame.class.getName());

			// Lets the wizard panel close its own frame.
			GipsWizardPanel.DisposeFunctor disposeFunctor = () -> dispose();

			final Integer firmId;
			// FIRM reads the selected firm's own ID; COMPOSITE and ADMINISTRATIVE_COMPOSITE read
			// FIRM_ID from the selected composite.
			if (type == Type.FIRM) {
				firmId = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE)
						.get(GipsFirmType.ID);
			}
			else {
				firmId = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE)
						.get(GipsCompositeType.FIRM_ID);
			}

			// Each frame gets its own data locking manager.
			GipsWizardPanel wizardPanel = new GipsWizardPanel(firmId, moAccess,
					EntityDataLockingManager.createEntityDataLockingManager(moAccess), disposeFunctor);

			// COMPOSITE preselects the chosen composite; ADMINISTRATIVE_COMPOSITE makes the panel
			// run on the whole firm; FIRM keeps the panel's defaults.
			if (type == Type.COMPOSITE) {
				wizardPanel.selectOneComposite(selectionHandler
						.getLastSelectedMo(GipsCompositeType.INSTANCE).getKey());
			}
			else if (type == Type.ADMINISTRATIVE_COMPOSITE) {
				wizardPanel.selectFirm();
			}

			JButton btClose = new JButton(ATRResource.getString("button.Close"));
			btClose.setIcon(IconsResource.getImageIcon("cancelButton"));
			btClose.addActionListener(e -> dispose());

			getContentPane().add(wizardPanel, BorderLayout.CENTER);
			getContentPane().add(GUIGridPanelBuilder.init().add(btClose).getPanel(),
					BorderLayout.SOUTH);

			// The preferred size is the maximum dimension, so pack() opens the frame as large as
			// allowed, while the panel's dimensions set the smallest size.
			setMinimumSize(GipsWizardPanel.DIMENSIONS);
			setPreferredSize(JComponentUtils.MAX_DIMENSION);
			pack();
		}
	}
}
