package com.brabetor.framework.baas.client.table;

import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.resources.IconsResource;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;

/**
 * Filter menu of radio buttons that pass their action command to a functor.
 */
class FilterMenu extends JMenu {
	/**
	 * Receives the action command of each radio item added through this menu.
	 */
	private final Functor functor;
    interface Functor {
        /** called with the action command of the selected item. */
        void process(String actionCommandKey);
    }

    /** Creates a new instance of FilterMenu.
     *
     * functor
     *            functor to call when a item is selected.
     */
    FilterMenu(Functor functor) {
    	this.functor = functor;
        setText( GUIResource.getGuiString("action.filter.name"));
        setIcon(IconsResource.getImageIcon("filter.icon"));
        setToolTipText( GUIResource.getGuiString("action.filter.shortDescription"));
    }

    /**
     * The caller must put the item in a ButtonGroup for the choices to exclude each other; checked
     * only sets the starting state and does not call the functor.
     */
    JRadioButtonMenuItem addRadioButton(String text, String actionCommand, boolean checked) {
        RadioAction radioAction = new RadioAction(text, actionCommand,functor);
        JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem();
        menuItem.setAction(radioAction);
        menuItem.setHorizontalTextPosition(SwingConstants.RIGHT);
        menuItem.setSelected(checked);
        add(menuItem);
        return menuItem;
    }

    /** Action behind a filter radio button. */
    private static class RadioAction extends CustomAbstractAction {
    	private final Functor functor;
        /** Creates a new instance of RadioAction. */
        RadioAction( String text, String actionCommand, Functor functor) {
        	this.functor=functor;
            putValue(NAME, text);
            putValue(LONG_DESCRIPTION,text);
            putValue(SHORT_DESCRIPTION,text);
            putValue(ACTION_COMMAND_KEY, actionCommand);
            putValue(ACCELERATOR_KEY, null);
            putValue(MNEMONIC_KEY, KeyEvent.VK_UNDEFINED);
            this.setEnabled(true);


        }

        /** functor to perform the action. */
        @Override
		public void actionPerformed() {
            // Passes on the command set at construction, e.g. FILTER_ALL_ENTITIES, which
            // EntityTable.process switches on.
            functor.process (getActionCommand());
        }
    }
}
