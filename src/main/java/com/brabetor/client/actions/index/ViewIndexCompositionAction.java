package com.brabetor.client.actions.index;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.IndexValorizationFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

public class ViewIndexCompositionAction extends MoOpenFrameAction {
	/**
	 * Supplies the index and period on demand. getInstrId is part of the contract, but
	 * actionPerformed never reads it.
	 */
	public interface Functor {
		/**
		 * @return the Index Id
		 */
		Integer getIndexId();

		/**
		 * @return the Date to use for begin date
		 */
		Date getBeginDate();

		/**
		 * @return the Date to use for end date
		 */
		Date getEndDate();

		/**
		 * @return the Instrument Id (may be {@code null})
		 */
		Integer getInstrId();
	}


	private final Functor functor;


	/**
	 * Creates the action with its label.
	 * 
	 * @param moAccess
	 * @param functor provider of the index id and dates
	 */
	public static ViewIndexCompositionAction create(MoAccess moAccess, Functor functor) {
		// Both factories differ only in whether NAME is set; the tooltips and icon are set either
		// way.
		return new ViewIndexCompositionAction(true, functor, AccessFactory.init(moAccess, moAccess.getLocale()));
	}

	/**
	 * Creates the action without label.
	 * 
	 * @param moAccess
	 * @param functor provider of the index id and dates
	 */
	public static ViewIndexCompositionAction createWithNoLabel(MoAccess moAccess, Functor functor) {
		return new ViewIndexCompositionAction(false, functor, AccessFactory.init(moAccess, moAccess.getLocale()));
	}

	private ViewIndexCompositionAction(boolean withLabel, Functor functor, AccessFactory accessFactory) {
		this.functor = functor;

		// Without NAME the action shows only its icon, with the tooltip still set.
		if (withLabel) {
			this.putValue(NAME, ATRResource.getString("view.index.compo") + "...");
		}
		this.putValue(SHORT_DESCRIPTION, ATRResource.getString("view.index.compo") + "...");
		this.putValue(LONG_DESCRIPTION, ATRResource.getString("view.index.compo") + "...");
		this.putValue(SMALL_ICON, IconsResource.getImageIcon("action.indice-valo"));

		// Needs the INDEX_VALO right, unlike ViewIndexValorisationAction, which opens the same
		// frame type under the INDEX right.
		changeAccess(accessFactory.<TechUnitRightType> accessible(TechUnitRightType.INDEX_VALO));
	}

	public void actionPerformed() {
		Integer indexId = this.functor.getIndexId();
		// No index means nothing to open, so the action silently does nothing.
		if (indexId == null) {
			return;
		}

		ManagedObject frameMo = IndexValorizationFrameType.frameMo(indexId, this.functor.getBeginDate(), this.functor.getEndDate());

		FrameManager.open(frameMo);
	}
}
