/*
 * Swing action base whose subclasses implement a no-argument actionPerformed; the final event
 * handler records the event's modifiers and then calls it. An ActionInfo, when given, fills the
 * name, tooltip, help text and icons, and typed getters read back the standard Action values.
 */
package com.brabetor.gui.action;

import com.brabetor.core.rights.Access;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 *
 * Overload the default AbstractAction to support help description
 *
 */
public abstract class CustomAbstractAction extends AbstractAction {
    
	/**
	 * Modifiers of the most recent action event; 0 until the first event is handled.
	 */
	private int modifiers = 0;

	/**
	 * Leaves all action values unset, so the getters below return null until a subclass stores
	 * them.
	 */
	protected CustomAbstractAction() {
        //default constructor
    }

    protected CustomAbstractAction(final ActionInfo actionInfo) {
        super();

        // The same icon is stored for both the large and the small icon keys.
        putValue(AbstractAction.LARGE_ICON_KEY, actionInfo.getIcon());
        putValue(AbstractAction.SMALL_ICON, actionInfo.getIcon());
        putValue(AbstractAction.NAME, actionInfo.getLabel());
        putValue(AbstractAction.SHORT_DESCRIPTION, actionInfo.getTooltip());
        putValue(AbstractAction.LONG_DESCRIPTION, actionInfo.getHelpDescription());
    }
    
    public String getActionCommand() {
		// Each getter casts the stored value, so a value of another type put under the same key
		// fails with a ClassCastException.
		return (String) getValue(AbstractAction.ACTION_COMMAND_KEY);
    }

    public String getShortDescription() {
		return (String) getValue(AbstractAction.SHORT_DESCRIPTION);
    }

    public String getLongDescription() {
		return (String) getValue(AbstractAction.LONG_DESCRIPTION);
    }

    public KeyStroke getAcceleratorKey() {
        return (KeyStroke) getValue(AbstractAction.ACCELERATOR_KEY);
    }

    public Integer getMnemonicKey() {
        return (Integer) getValue(AbstractAction.MNEMONIC_KEY);
    }

	public int getModifiers() {
		return modifiers;
	}

	/**
     * The true action is surcharged
     */
    public abstract void actionPerformed();

    //
    //
    // AbstractAction
    //
    //

    /**
     * Final so with surcharge
     * @param e action event
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
		// Stored before delegating, so the subclass's actionPerformed can read the current event's
		// modifiers through getModifiers.
		this.modifiers = e.getModifiers();
        actionPerformed();
    }

	/**
	 * Grants full access by default; subclasses can override this to return another Access.
	 */
	public Access getAccess() {
        // default access
        return Access.FULL;
    }
    
}
