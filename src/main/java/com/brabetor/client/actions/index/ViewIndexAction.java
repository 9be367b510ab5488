/*
 * Opens an index's screen through a reflective helper, gated by the INDEX right. The index comes
 * either from a Functor, queried again on every isEnabled and actionPerformed call, or, when no
 * functor is given, from the last moSelected value. The action is enabled only when the base
 * rights check passes and an index is present.
 */
package com.brabetor.client.actions.index;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

/**
 * Action d'ouverture de l'écran d'un indice.
 * <p>
 * L'indice est fourni par le {@link Functor} s'il existe, sinon par {@link #moSelected(ManagedObject)}.
 */
public class ViewIndexAction extends MoOpenFrameAction {
	/**
	 * Lets callers supply the index lazily; returning null disables the action.
	 */
	public interface Functor {
		/**
		 * @return the Index MO and null if not exists
		 */
		ManagedObject getIndexMo();
	}

	private ManagedObject indexMo;

	private final MoAccess moAccess;

	private final Component parent;

	private final Functor functor;

	public ViewIndexAction(MoAccess moAccess, Component parent, Functor functor) {
		this.moAccess = moAccess;
		this.parent = parent;
		this.functor = functor;

		this.putValue(NAME, ATRResource.getString("frame.consultation.Indice"));
		this.putValue(SMALL_ICON, IconsResource.getImageIcon("action.indice-caract"));
		this.putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.index"));
		this.putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.index"));

		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).<TechUnitRightType> accessible(TechUnitRightType.INDEX));
	}

	/**
	 * Has a side effect: with a functor present, each call overwrites indexMo, so a value set
	 * through moSelected is replaced.
	 */
	public boolean isEnabled() {
		if (this.functor != null) {
			indexMo = this.functor.getIndexMo();
		}
		return super.isEnabled() && indexMo != null;
	}

	public void actionPerformed() {
		// Busy state is set before the functor is queried, so the parent shows busy during that
		// lookup as well as while the screen opens.
		GUIUtils.busyOn(parent);
		if (this.functor != null) {
			indexMo = this.functor.getIndexMo();
		}
		try {
			ViewIndexByIntrospection.showByIntrospection(indexMo, parent, moAccess);
		} finally {
			GUIUtils.busyOff(parent);
		}
	}

	/**
	 * Only lasts while no functor is set; otherwise the next isEnabled or actionPerformed call
	 * replaces it.
	 */
	public void moSelected(ManagedObject indexMo) {
		this.indexMo = indexMo;
	}

}
