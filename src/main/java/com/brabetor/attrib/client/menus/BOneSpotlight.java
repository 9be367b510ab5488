/*
 * Places a search field in the menu bar and lets F4 focus it from anywhere in the window.
 * startSuggestionMechanism attaches an AutoSuggestor to that field with two sources. One holds the
 * menu entries from the builder's MenuIndexer, the other the initial screen-code objects keyed by
 * their code. Choosing a menu result runs its action, or with Ctrl opens its menu path and moves
 * the pointer onto the item. A screen-code result goes through executeFromCodeMo. Long menu labels
 * are shortened for display, and the full text goes into a tooltip.
 */
package com.brabetor.attrib.client.menus;

import com.brabetor.client.access.Cache;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.spotlight.IndexEntry;
import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.spotlight.AutoSuggestor;
import com.brabetor.gui.menus.spotlight.IndexEngine;
import com.brabetor.gui.menus.spotlight.IndexEntryImpl;
import com.brabetor.gui.menus.spotlight.MenuIndexer;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.misc.ScreenCodesType;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

public class BOneSpotlight {
    /**
     * Labels longer than this get a tooltip and are shortened around their last "/".
     */
    public static final int MAX_TEXT_LENGTH=50;
    private final MenuBarBuilder menuBarBuilder;

    private final SearchTextField searchTextField;

    BOneSpotlight(MenuBarBuilder menuBarBuilder) {
        this.searchTextField =new SearchTextField();

        this.menuBarBuilder = menuBarBuilder;
        this.searchTextField.setHintText(menuBarBuilder.getString("menus.spotlight.search-hint"));
    }

    public void installSpotlightInMenuBar() {
        searchTextField.setColumns(30);

        // WHEN_IN_FOCUSED_WINDOW makes F4 work while any component of the window has focus.
        // selectAll then lets new typing replace the last query.
        KeyStroke keyF4 = KeyStroke.getKeyStroke("F4");
        AbstractAction command = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                searchTextField.selectAll();
                searchTextField.requestFocus();
            }
        };
        searchTextField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyF4, "activate-spotlight-search");
        searchTextField.getActionMap().put("activate-spotlight-search", command);

        JPanel panel=new JPanel();
        panel.setLayout(new BorderLayout());
        // EAST keeps the field at its preferred width at the right edge of the panel.
        panel.add(searchTextField,BorderLayout.EAST);

        menuBarBuilder.add(panel);
    }

    public AutoSuggestor startSuggestionMechanism(Cache cache, MoAccess moAccess) {
        cache.addListener(new Cache.CacheListener() {

            @Override
            public void instrumentCacheHasChanged() {
            }

            @Override
            public void cacheHasBeenReset() {
                // nothing to do here
            }
        });

        // Menu results and screen-code results form two titled sources. Their indexes are built
        // once, here, from what the builder and ScreenCodesType hold at this moment.
        return AutoSuggestor.initSuggestion().onField(searchTextField) .fromSource(
                createIndexForMenu().setSourceName(menuBarBuilder.getString("menus.spotlight.menu.title"))
        ) .fromSource(
                createIndexForScreenCode().setSourceName(menuBarBuilder.getString("menus.spotlight.screen-code.title"))
        ) .start();
    }

    private IndexEngine createIndexForMenu() {
        final IndexEngine<MenuIndexer.Item> indexForMenu = new IndexEngine();
        indexForMenu.setActionHandler(new MenuActionHandler());
        indexForMenu.setRenderer(new MenuActionRenderer());

        MenuIndexer menuIndexer = menuBarBuilder.getMenuIndexer();
        // Entries are copied into the engine one by one, so menu items indexed later are not
        // included.
        List<IndexEntry<MenuIndexer.Item>> indexEntries = menuIndexer.get();
        for(IndexEntry<MenuIndexer.Item> i : indexEntries) {
            indexForMenu.add(i);
        }
        return indexForMenu;
    }

    private IndexEngine createIndexForScreenCode() {
        IndexEngine<ManagedObject> indexForScreenCode = new IndexEngine<>();
        // Ignores the modifier: a screen-code result is always run through the builder, with or
        // without Ctrl.
        indexForScreenCode.setActionHandler((item, actionModifier) -> menuBarBuilder.executeFromCodeMo(item.getItem()));
        MoList screendCodes = ScreenCodesType.INSTANCE.getInitialMos();
        for (ManagedObject screenCode : screendCodes) {
            // The screen code's CODE value is the text searched; the object itself is what the
            // handler receives.
            indexForScreenCode.add(new IndexEntryImpl<>(screenCode.get(ScreenCodesType.CODE), screenCode));
        }
        return indexForScreenCode;
    }

    private static void installTooltipIfNeeded(JMenuItem gui, String label) {
        // Only labels over the limit get a tooltip; shorter ones are shown in full and need none.
        if (label.length() > MAX_TEXT_LENGTH) {
            gui.setToolTipText(label);
        }
    }

    private static class MenuActionRenderer implements IndexEngine.ActionRenderer<MenuIndexer.Item> {

        @Override
        public void render(IndexEntry<MenuIndexer.Item> item, JMenuItem gui) {
            String label = item.getIndexKey();
            displayAndLimitLabelSize(gui, label);
            // Icon and enabled state are copied from the menu action, so a disabled menu entry
            // also looks disabled among the results.
            gui.setIcon((Icon) item.getItem().getAction().getValue(Action.SMALL_ICON));
            gui.setEnabled(item.getItem().getAction().isEnabled());
        }

        /**
         * Keeps the segment after the last "/" whole and cuts the front. Example: a 70-character
         * label with its last "/" at index 60 has a 60-character first part and a 10-character
         * second part. The target is 50-10=40, the cut is 60-40+5=25, and 35 characters are kept.
         * With the 5-character "[...]" marker the visible text is 35+5+10=50. A long label with no
         * "/" is shown in full.
         */
        private void displayAndLimitLabelSize(JMenuItem gui, String label) {
            // install tooltip on full label
            installTooltipIfNeeded(gui, label);

            // Search the last "/" character due to that the last part has no issues
            int lastSeparatorIndex = label.lastIndexOf("/");

            // --> Too long label + last separator found which can be replaced?
            if (lastSeparatorIndex != -1 && label.length() > MAX_TEXT_LENGTH) {
                // 0 to last separator index
                String firstPart=label.substring(0, lastSeparatorIndex);
                // last separator to end of label
                String secondPart=label.substring(lastSeparatorIndex, label.length());

                // calculate maximum length for first part
                int targetSizeForFirstPart = MAX_TEXT_LENGTH-secondPart.length();
                // how many between the first and second part are more than allowed?
                int numberOfCharToBeRemoved = firstPart.length() - targetSizeForFirstPart + 5;
                // keep at least 5 characters of the first part
                int keptPrefixLength=firstPart.length()-numberOfCharToBeRemoved;
                // Example: a 48-character second part and a 60-character first part give
                // 60-(60-2+5) = -3, raised here to 5. The visible text can then be longer than 50.
                if (keptPrefixLength<5) {
                    keptPrefixLength=Math.min(5, firstPart.length());
                }
                // put in the placeholder
                firstPart=firstPart.substring(0, keptPrefixLength) +
                        "<span style='font-size:smaller; color:rgb(80,80,80);'>[...]</span>";

                // and finalize a the cut text with HTML (otherwise only [...] is displayed)
                gui.setText("<html>"+firstPart+secondPart);
            } else {
                // no cut needed
                gui.setText(label);
            }
        }

    }

    /**
     * Not static because it uses the enclosing menuBarBuilder.
     */
    private class MenuActionHandler implements IndexEngine.ActionHandler<MenuIndexer.Item> {
        @Override
        public void run(IndexEntry<MenuIndexer.Item> item, int actionModifier) {
            // Ctrl only shows where the entry sits in the menus; without Ctrl the entry is run.
            if ((actionModifier & ActionEvent.CTRL_MASK) != 0) {
                selectItemInMenu(item);
            } else {
                Action action = item.getItem().getAction();
                // An action that carries a screen code under "CODE" is run the same way as a
                // screen-code result. Any other action is fired directly with its own command key.
                ManagedObject screenCode = (ManagedObject) action.getValue("CODE");
                if (screenCode != null) {
                    menuBarBuilder.executeFromCodeMo(screenCode);
                } else {
                    action.actionPerformed(new ActionEvent(this,
                            ActionEvent.ACTION_PERFORMED,
                            (String) action.getValue(Action.ACTION_COMMAND_KEY)));
                }
            }
        }

        /**
         * Clicks each menu along the path in order to open nested submenus. It then finds the item
         * in the last popup whose action equals the result's action. With an empty path nothing
         * beyond the clicks happens.
         */
        private void selectItemInMenu(IndexEntry<MenuIndexer.Item> item) {
            JMenu[] path = item.getItem().getPath();
            for (JMenu menu : path) {
                menu.doClick();
            }
            JMenu lastMenu = path.length > 0 ? path[path.length - 1] : null;
            if (lastMenu != null) {
                MenuElement[] menuComponents = lastMenu.getPopupMenu().getSubElements();
                for (MenuElement menuComponent : menuComponents) {
                    if (menuComponent instanceof JMenuItem) {
                        JMenuItem menuItem = (JMenuItem) menuComponent;
                        if (Objects.equals(menuItem.getAction(), item.getItem().getAction())) {
                            try {
                                Point p = menuItem.getLocationOnScreen();
                                Robot r = new Robot();
                                // Moves the pointer to the centre of the item: left edge plus half
                                // the width, top plus half the height.
                                r.mouseMove(p.x + menuItem.getWidth() / 2, p.y + menuItem.getHeight() / 2);
                            } catch (AWTException ignore) {
                                // If a Robot cannot be created, the failure is printed and the
                                // menus stay open without the pointer being moved.
                                System.err.println("Unable to select " + menuItem.getText() + " - " + ignore.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }
}
