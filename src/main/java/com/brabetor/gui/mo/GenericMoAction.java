/*
 * A MoAction whose work is a caller-supplied Functor that runs only while an object of the
 * action's type is selected. The two constructors differ only in whether a display name is set.
 * The second sets just a tooltip and an icon, which suits icon-only buttons. The functor takes no
 * argument, so it has to read the selection itself.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import javax.swing.Action;
import javax.swing.Icon;

public class GenericMoAction extends MoAction {

	private final Functor functor;

	public GenericMoAction(ObjectType objectType, MoSelectionHandler selectionHandler,
						   String label, String tooltip, Icon icon, Access access, Functor functor) {
		super(objectType, selectionHandler, access);
		this.functor = functor;
		putValue(Action.NAME, label);
		putValue(Action.SHORT_DESCRIPTION, tooltip);
		putValue(Action.SMALL_ICON, icon);
	}

	public GenericMoAction(ObjectType objectType, MoSelectionHandler selectionHandler,
						   String tooltip, Icon icon, Access access, Functor functor) {
		super(objectType, selectionHandler, access);
		this.functor = functor;
		putValue(Action.SHORT_DESCRIPTION, tooltip);
		putValue(Action.SMALL_ICON, icon);
	}

	@Override
	public void actionPerformed() {
		ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(objectType);

		// With no selected object of this type, the click is ignored.
		if (lastSelectedMo == null) {
			return;
		}

		functor.process();
	}

	/**
	 * Name and both descriptions get the same text, whereas updateTooltip leaves the name
	 * unchanged.
	 */
	public void updateLabel(String label) {
		putValue(Action.NAME, label);
		putValue(Action.SHORT_DESCRIPTION, label);
		putValue(Action.LONG_DESCRIPTION, label);
	}

	public void updateTooltip(String label) {
		putValue(Action.SHORT_DESCRIPTION, label);
		putValue(Action.LONG_DESCRIPTION, label);
	}

	@Override
	protected boolean specificallyEnabled() {
		return true;
	}

	public interface Functor {
		void process();
	}
}
