/*
 * Builds the button that opens a popup menu for switching a filterable combo's stringification
 * key, or returns null when there are fewer than two keys. The factory reads the keys, the current
 * key and each key's display text from the StringifierManager. The button tooltip follows the
 * current key through a functor registered with that manager. The popup is built once, with one
 * item per key, when the opener is attached to the button. Choosing an item updates the manager's
 * stringifier, asks the model to refresh, hides the popup and moves the highlight to that item.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.util.AncestorAdapter;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.AncestorEvent;
import javax.swing.plaf.SeparatorUI;

class JMoFilterableComboSwitchStringificationButtonFactory {

    /**
     * Fixed 20 by 20 size; the button's setSize override also makes it the preferred, minimum and
     * maximum size.
     */
    static final Dimension BUTTON_DIMENSION = new Dimension(20, 20);
    static final String SWITCH_BUTTON_NAME = "switchButton";

    private final JComponent parent;
    private final JMoFilterableCombo.StringifierManager stringifierManager;
    private final JMoFilterableComboModel model;
    private final JMoFilterableComboStringifierProvider.KeyGraphicalParametersProvider displayableValueProvider;

    JMoFilterableComboSwitchStringificationButtonFactory(JComponent parent,
                                                         JMoFilterableCombo.StringifierManager stringifierManager,
                                                         JMoFilterableComboModel model) {
        this.parent = parent;
        this.stringifierManager = stringifierManager;
        this.model = model;
        displayableValueProvider = stringifierManager.getDisplayableValueProvider();
    }

    static JMoFilterableComboSwitchStringificationButtonFactory init(JComponent parent,
                                                                     JMoFilterableCombo.StringifierManager stringifierManager,
                                                                     JMoFilterableComboModel model) {
        return new JMoFilterableComboSwitchStringificationButtonFactory(parent, stringifierManager, model);
    }

    /**
     * Returns null when the manager lists fewer than two keys, so callers must check the result
     * before using it.
     */
    JButton get() {
        JButton switchStringificationButton = null;
        if (stringifierManager.getAllAssociatedLabelKeys().size() > 1) {
            switchStringificationButton = createSwitchStringificationButton();
            createSwitchStringificationMenu(switchStringificationButton);
        }
        return switchStringificationButton;
    }

    private void createSwitchStringificationMenu(JButton button) {
        button.addActionListener(new SwitchStringificationPopUpOpener(parent, button));
    }

    private JButton createSwitchStringificationButton() {
        JButton button = new JButton(IconsResource.getImageIcon("switch")) {
            @Override
            public void setSize(Dimension d) {
                super.setSize(d);
                setPreferredSize(d);
                setMinimumSize(d);
                setMaximumSize(d);
            }
        };
        // The tooltip shows the display text of the current key and is refreshed by the functor
        // each time the manager calls its functors after a switch.
        button.setToolTipText(displayableValueProvider.getDisplayableValue(stringifierManager.getCurrentKey()));
        stringifierManager.addStringificationSwitchFunctor(stringifier ->
                                         button.setToolTipText(displayableValueProvider.getDisplayableValue(stringifierManager.getCurrentKey())));
        button.setSize(BUTTON_DIMENSION);
        button.setFocusPainted(false);
        button.setOpaque(true);
        button.setBackground(Color.WHITE);
        button.setBorderPainted(false);
        button.setName(SWITCH_BUTTON_NAME);
        return button;
    }


    private class SwitchStringificationPopUpOpener implements ActionListener {

        private final JButton button;
        private JPopupMenu jPopupMenu;
        private JMenuItem selectedMenuItem;

        /**
         * The popup must exist before the ancestor listener and the items are added, because both
         * use jPopupMenu; items follow the order of the key list.
         */
        private SwitchStringificationPopUpOpener(final JComponent parent, JButton button) {
            this.button = button;
            createPopup();
            // Each time the editor joins a component hierarchy it becomes the popup's invoker,
            // because the popup is shown with setVisible rather than show.
            parent.addAncestorListener(new AncestorAdapter() {
                @Override
                public void ancestorAdded(AncestorEvent event) {
                    jPopupMenu.setInvoker(parent);
                }
            });

            for (String key : stringifierManager.getAllAssociatedLabelKeys()) {
                createItem(key);
            }
        }

        private void createItem(String key) {
            JMenuItem item = new JMenuItem(displayableValueProvider.getDisplayableValue(key));
            item.setActionCommand(key);
            item.setBackground(Color.WHITE);
            // The item for the key that is current when the menu is built starts highlighted.
            if (key.equals(stringifierManager.getCurrentKey())) {
                selectItem(item);
            }
            // The action command carries the key, so one listener body serves every item.
            item.addActionListener(e -> {
                String associatedLabelKey = e.getActionCommand();
                stringifierManager.updateStringifier(associatedLabelKey);
                ManagedObject selectedMo = model.getSelectedItem();
                // With a selected object, only refreshNextItemsAfterSelectedOne is called; with
                // none, refreshAllItems receives the new key.
                if (selectedMo != null) {
                    model.refreshNextItemsAfterSelectedOne();
                } else {
                    model.refreshAllItems(associatedLabelKey);
                }
                jPopupMenu.setVisible(false);
                // Clears the previous highlight before marking the clicked item, so only one item
                // stays gray.
                unselectItem();
                selectItem(item);
            });
            item.setBorder(BorderFactory.createEmptyBorder());
            jPopupMenu.add(item);
            // With the provider implementation, this puts a line after the CODE item only.
            if (displayableValueProvider.addSeparator(key)) {
                jPopupMenu.add(createSeparator());
            }
        }

        private void unselectItem() {
            if (selectedMenuItem != null) {
                selectedMenuItem.setBackground(Color.WHITE);
                selectedMenuItem.setForeground(Color.BLACK);
            }
        }

        /**
         * A gray background with white text marks the active key; unselectItem restores a white
         * background with black text.
         */
        private void selectItem(JMenuItem item) {
            item.setBackground(Color.GRAY);
            item.setForeground(Color.WHITE);
            selectedMenuItem = item;
        }

        private JSeparator createSeparator() {
            JSeparator separator = new JSeparator();
            separator.setUI(new SeparatorUI() {
                @Override
                public void paint(Graphics g, JComponent c) {
                    g.setColor(Color.BLACK);
                    // Paints a single black line at the top across the popup's full width,
                    // replacing the look-and-feel separator.
                    g.drawLine(0, 0, jPopupMenu.getWidth(), 0);
                }
            });
            return separator;
        }

        private void createPopup() {
            jPopupMenu = new JPopupMenu();
                jPopupMenu.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            jPopupMenu.setBackground(Color.WHITE);
        }


        @Override
        public void actionPerformed(ActionEvent e) {
            // A second click on the button closes an open popup instead of reopening it.
            if (jPopupMenu.isVisible()) {
                jPopupMenu.setVisible(false);
                return;
            }

            Point locationOnScreen = new Point(0, 0);
            // getLocationOnScreen fails on a component that is not showing, so in that case the
            // popup uses the screen origin.
            if (parent.isShowing()) {
                locationOnScreen = button.getLocationOnScreen();
            }

            // Opens just under the button: a button at 300,150 with height 20 puts the popup at
            // 300,170.
            jPopupMenu.setLocation(new Double(locationOnScreen.getX()).intValue() , new Double(locationOnScreen.getY() + button.getHeight()).intValue());
            jPopupMenu.setVisible(true);
        }
    }
}
