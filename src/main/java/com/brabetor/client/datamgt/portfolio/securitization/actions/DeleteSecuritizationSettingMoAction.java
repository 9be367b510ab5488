/*
 * Delete button for securitization settings. It stays disabled until a selection event arrives for
 * the setting type. When triggered, it passes the last selected setting to a caller-supplied
 * functor that does the actual work.
 */
package com.brabetor.client.datamgt.portfolio.securitization.actions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.SecuritizationSettingType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class DeleteSecuritizationSettingMoAction extends MoAction {
	private final MoFunctor functor;

	public DeleteSecuritizationSettingMoAction(final MoSelectionHandler selectionHandler,
			final boolean isRightReadOnly, final MoFunctor functor) {
		// A read-only right maps to no access and any other case to full access.
		super(SecuritizationSettingType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
		this.functor = functor;
		putValue(Action.NAME, GUIResource.getGuiString("button.text.delete"));
		putValue(Action.SHORT_DESCRIPTION, GUIResource.getGuiString("button.text.delete"));
		putValue(Action.LONG_DESCRIPTION, GUIResource.getGuiString("button.text.delete"));
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
		setEnabled(false);
		// Any selection event for the setting type enables the action; specificallyEnabled
		// separately reports whether a setting is currently selected.
		selectionHandler.addListener(SecuritizationSettingType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject mo) {
				setEnabled(true);
			}
		});
	}

	protected boolean specificallyEnabled() {
		return selectionHandler.getLastSelectedMo(SecuritizationSettingType.INSTANCE) != null;
	}

	@Override
	public void actionPerformed() {
		// The deletion is left entirely to the functor given at construction.
		functor.accept(selectionHandler.getLastSelectedMo(SecuritizationSettingType.INSTANCE));
	}
}
