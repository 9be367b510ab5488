/*
 * Button bound to a frame-opening action that re-evaluates its enabled state whenever the
 * selection handler reports a change for its object type. Each selection is passed to the action
 * first, then rights are refreshed, then access and an optional functor decide enabling. The
 * tooltip shows either the action's long description or the access failure message. The button
 * starts disabled until a selection arrives.
 */
package com.brabetor.gui.mo.framebuttons;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.TooltipsUtils;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;

/**
 * GUI active button to use moActions.
 */
public class JMoFrameButton extends JButton implements MoSelectionListener {

	private JMoButton.Functor updateFunctor;
	private final MoOpenFrameAction action;

	public JMoFrameButton(MoOpenFrameAction action, ObjectType objectType, MoSelectionHandler selectionHandler) {
		this.action = action;
		setAction(action);
		selectionHandler.addListener(objectType, this);
		setEnabled(false);
	}

	@Override
	public void moSelected(ManagedObject mo) {
		action.moSelected(mo);
		if (mo == null) {
			setEnabled(false);
		} else {
			setIcon((Icon) action.getValue(Action.SMALL_ICON));
			action.updateRights();
			boolean isAccessible = action.isAccessible();
			// When access is denied, the failure message replaces the tooltip so the user sees why
			// the button is off.
			if (!isAccessible) {
				setEnabled(false);
				setToolTipText(action.getAccess().getFailedMessageAsString());
			} else {
				setToolTipText((String) action.getValue(Action.LONG_DESCRIPTION));
				if (updateFunctor != null) {
					setEnabled(updateFunctor.shouldEnabled(mo));
				} else {
					setEnabled(action.isEnabled());
				}
			}
		}
	}

	@Override
	public void mosSelected(ManagedObject[] mos) {
		action.mosSelected(mos);
		action.updateRights();
		boolean isAccessible = action.isAccessible();
		if (updateFunctor != null) {
			// Every selected object must pass the functor; an empty array passes.
			boolean allAccepted = true;
			for (ManagedObject mo : mos) {
				if (!updateFunctor.shouldEnabled(mo)) {
					allAccepted = false;
				}
			}
			setEnabled(isAccessible && allAccepted && action.isEnabled());
		} else {
			setEnabled(isAccessible && action.isEnabled());
		}
	}

	@Override
	public JToolTip createToolTip() {
		JToolTip toolTip = super.createToolTip();
		TooltipsUtils.updateColors(toolTip, action.getAccess());
		return toolTip;
	}

	public void setUpdateFunctor(JMoButton.Functor updateFunctor) {
		this.updateFunctor = updateFunctor;
	}

	public boolean shouldEnable(ManagedObject mo){
		if (updateFunctor != null) {
			return updateFunctor.shouldEnabled(mo);
		} else {
			return true;
		}
	}
}
