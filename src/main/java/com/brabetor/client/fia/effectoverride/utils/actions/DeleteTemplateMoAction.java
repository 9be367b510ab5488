/*
 * Deletes effect override templates through a caller-supplied MoFunctor, which receives the last
 * selected template when the action runs. The action starts disabled and is switched on by the
 * first template selection.
 */
package com.brabetor.client.fia.effectoverride.utils.actions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.rate.EffectOverrideTemplateType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class DeleteTemplateMoAction extends MoAction {
	
	private final MoFunctor functor;

	public DeleteTemplateMoAction(MoSelectionHandler selectionHandler, boolean isRightReadOnly,
			MoFunctor functor) {
		super(EffectOverrideTemplateType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
		this.functor=functor;
		putValue(Action.NAME, GUIResource.getGuiString("button.text.delete"));
		putValue(Action.SHORT_DESCRIPTION, GUIResource.getGuiString("button.text.delete"));
		putValue(Action.LONG_DESCRIPTION, GUIResource.getGuiString("button.text.delete"));
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
		
		// Disabled until the listener below fires. The listener only ever enables, so after that,
		// specificallyEnabled's null check is the remaining guard on the selection.
		setEnabled(false);
		selectionHandler.addListener(EffectOverrideTemplateType.INSTANCE, new MoSingleSelectionListener() {
			
			@Override
			public void moSelected(ManagedObject templateMo) {
				setEnabled(true);
			}
		});
	}

	@Override
	protected boolean specificallyEnabled() {
		// True only while the selection handler holds a last selected template.
		return selectionHandler.getLastSelectedMo(EffectOverrideTemplateType.INSTANCE)!=null;
	}
	

	@Override
	public void actionPerformed() {
		functor.accept(selectionHandler.getLastSelectedMo(EffectOverrideTemplateType.INSTANCE));
	}

}
