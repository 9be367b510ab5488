package com.brabetor.gui;

import java.awt.Component;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * The gui standard popup menu provides two simple functions. 
 * It passes on and sets all action performed events and implements
 * a function to enable and disable menu items based on their action command.
 *
 */
public class GUIPopupMenu extends JPopupMenu implements ActionListener {

    /**
     * Enables/disables menu item
     *
     * @param   cmd      action command to enable/disable
     * @param   ok       false to disable, true to enable
     */
    public void setEnabledActionCommand(String cmd, boolean ok) {
        Component[] components = getComponents();
        if (components != null) {
            // getComponents returns only direct children, so items in nested JMenu submenus are
            // not reached. Nested GUIPopupMenu instances are handled further down.
            for (Component c : components) {
                if (c instanceof JMenuItem mi) {
                    String str_action = "";
                    // A null action command is treated as "" so that equals() does not throw. A
                    // null cmd then never matches.
                    if (mi.getActionCommand() != null)
                        str_action = mi.getActionCommand();
                    if (str_action.equals(cmd))
                        mi.setEnabled(ok);
                }
                if (c instanceof JCheckBox) {
                    // Unlike the menu-item branch there is no null guard here. A JCheckBox without
                    // an action command falls back to its text, but a null result would throw.
                    String str_action = ((JCheckBox) c).getActionCommand();
                    if (str_action.equals(cmd)) {
                        c.setEnabled(ok);
                    }
                }
                if (c instanceof GUIPopupMenu) {
                    ((GUIPopupMenu) c).setEnabledActionCommand(cmd, ok);
                }
            }
        }
    }

    /**
     * Performs on an action by passing it to the invoker component if it
     * is an ActionListener.
     *
     * @param   evt       the event to pass
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Events from the items are forwarded only to the invoker, and only when it implements
        // ActionListener. Otherwise they are silently dropped.
        Component c = getInvoker();
        if (c instanceof ActionListener) {
            ((ActionListener) c).actionPerformed(evt);
        }
    }

    /**
     * Convenience method to add a MenuItem to the menu
     *
     * @param   text             Text of MenuItem
     * @param   cmd              Action command of MenuItem
     * @param   enable           enabled flag
     * @param   visible          visible flag
     */
    public JMenuItem addMenuItem(String text, String cmd, boolean enable,
        boolean visible) {
        return addMenuItem(text, cmd, null, enable, visible);
    }

    /**
     * Convenience method to add a MenuItem to the menu
     *
     * @param   text             Text of MenuItem
     * @param   cmd              Action command of MenuItem
     * @param   enable           enabled flag
     */
    public JMenuItem addMenuItem(String text, String cmd, boolean enable) {
        return addMenuItem(text, cmd, null, enable, true);
    }

    /**
     * Convenience method to add a MenuItem to the menu. Function keys get
     * an ALT accelerator, all other keys a CTRL accelerator.
     *
     * @param   text             Text of MenuItem
     * @param   cmd              Action command of MenuItem
     * @param   icon             to use for the menu item
     * @param   key              key code for the accelerator, 0 for none
     */
    JMenuItem addMenuItem(String text, String cmd, Icon icon, int key) {
        JMenuItem mi = addMenuItem(text, cmd, icon, true, true);
        if (key != 0) {
            // F1 to F12 get ALT, so F5 becomes Alt+F5. Any other key such as VK_S becomes Ctrl+S.
            if (key >= KeyEvent.VK_F1 && key <= KeyEvent.VK_F12) {
                mi.setAccelerator(KeyStroke.getKeyStroke(key, Event.ALT_MASK));
            } else {
                mi.setAccelerator(KeyStroke.getKeyStroke(key, Event.CTRL_MASK));
            }
        }
        return mi;
    }

    /**
     * Convenience method to add a MenuItem to the menu
     *
     * @param   text             Text of MenuItem
     * @param   cmd              Action command of MenuItem
     * @param   icon             to use for the menu item
     * @param   enable           enabled flag
     */
    public JMenuItem addMenuItem(String text, String cmd, Icon icon,
        boolean enable) {
        return addMenuItem(text, cmd, icon, enable, true);
    }
    
    /**
     * Convenience method to add a MenuItem to the menu
     *
     * @param   text             Text of MenuItem
     * @param   cmd              Action command of MenuItem
     * @param   icon             to use for the menu item
     * @param   enable           enabled flag
     * @param   visible          visible flag
     */
    public JMenuItem addMenuItem(String text, String cmd, Icon icon,
        boolean enable, boolean visible) {
    	JMenuItem mi;
        mi = new JMenuItem();
        mi.setActionCommand(cmd);
        mi.setText(text);
        mi.setIcon(icon);
        mi.setHorizontalTextPosition(SwingConstants.RIGHT);
        // The menu listens to its own items, which is how clicks reach actionPerformed and then
        // the invoker.
        mi.addActionListener(this);
        mi.setEnabled(enable);
        mi.setVisible(visible);
        add(mi);
        return mi;
    }
}
