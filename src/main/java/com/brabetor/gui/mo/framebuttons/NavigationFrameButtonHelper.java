/*
 * Factory methods for icon-only frame buttons. Each overload funnels into the six-argument one,
 * which creates the button, clears its text, optionally applies a resource tooltip, names and
 * sizes it, and installs the enable functor.
 */
package com.brabetor.gui.mo.framebuttons;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import javax.swing.Action;

public class NavigationFrameButtonHelper {

	/**
	 * Null key meaning keep the action's existing tooltip and long description.
	 */
	public static final String TOOLTIP_NO_CHANGE = null;

	public static JMoFrameButton createFrameButton(MoOpenFrameAction buttonAction,
												   ObjectType sourceObjectType,
												   MoSelectionHandler localSelectionHandler,
												   JMoButton.Functor updateFunctor) {
		// This overload keeps the tooltip and names the button after the action's NAME value.
		return createFrameButton(buttonAction, TOOLTIP_NO_CHANGE, (String) buttonAction.getValue(Action.NAME), sourceObjectType, localSelectionHandler, updateFunctor);
	}

	public static JMoFrameButton createFrameButton(MoOpenFrameAction buttonAction, String buttonToolTipKey, String buttonName,
												   ObjectType sourceObjectType,
												   MoSelectionHandler localSelectionHandler) {
		// The default functor ignores its argument: it enables only while access is allowed and
		// the handler still has a last selected object for the source type.
		JMoButton.Functor defaultFunctor = mo ->
				buttonAction.getAccess().isAllowed() &&
						localSelectionHandler.getLastSelectedMo(sourceObjectType) != null;

		return createFrameButton(buttonAction, buttonToolTipKey, buttonName, sourceObjectType, localSelectionHandler, defaultFunctor);
	}

	public static JMoFrameButton createFrameButton(MoOpenFrameAction buttonAction, String buttonToolTipKey, String buttonName,
												   ObjectType sourceObjectType,
												   MoSelectionHandler localSelectionHandler,
												   JMoButton.Functor updateFunctor) {
		JMoFrameButton viewEntityButton = new JMoFrameButton(buttonAction,
				sourceObjectType,
				localSelectionHandler);
		viewEntityButton.setText("");
		// The resolved string is also stored as LONG_DESCRIPTION because moSelected resets the
		// tooltip from that value on each accessible selection.
		if (!Utils.equals(buttonToolTipKey, TOOLTIP_NO_CHANGE)) {
			viewEntityButton.setToolTipText(ATRResource.getString(buttonToolTipKey));
			buttonAction.putValue(Action.LONG_DESCRIPTION, ATRResource.getString(buttonToolTipKey));
		}
		viewEntityButton.setName(buttonName);
		viewEntityButton.setSize(14, 14);
		viewEntityButton.setUpdateFunctor(updateFunctor);
		return viewEntityButton;
	}
}
