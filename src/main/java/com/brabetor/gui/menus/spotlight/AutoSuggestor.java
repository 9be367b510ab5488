/*
 * Shows a popup of suggestions under a text field as the user types, taken from one or more
 * IndexEngine sources. Configure it with onField, fromSource, interceptingPopupDisplay and
 * limitingSuggestionSizeTo, then call start; onField must come before start. Each change to the
 * document rebuilds the popup from a SearchResults pass. Entries are grouped under a disabled
 * title for each source, with a disabled "N more" line when the limit cuts results. Picking an
 * item hides the popup and calls the item's engine through runActionOn with the entry stored in
 * the item's client properties. lastSelectedMenu tracks the armed item, so keyboard selection
 * reaches runSuggestion.
 */
package com.brabetor.gui.menus.spotlight;

import com.brabetor.core.util.spotlight.IndexEntry;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AutoSuggestor {
	/**
	 * One fixed row height is used both to sum the popup height and to cap each suggestion item's
	 * maximum height.
	 */
	public static final int MENU_ITEM_HEIGHT = 21;

	/**
	 * Client property keys that link each suggestion item to its engine and its entry. They are
	 * written in fillPopupWith and read back in runSuggestion.
	 */
	public static final String INDEX = "INDEX";

	public static final String INDEXED_ITEM = "INDEXED_ITEM";

	private final ChangeListener detectSelectionOnPopupListener;

	private final ActionListener detectClickOnSuggestion;

	private final List<IndexEngine> indexEngines = new ArrayList<IndexEngine>();

	private final Font fontForInformationalMenuItem;

	private JTextField searchField;

	private JPopupMenu popup;

	/**
	 * The default manager uses plain JPopupMenu visibility; interceptingPopupDisplay replaces it
	 * only with a non-null manager.
	 */
	private PopupManager popupManager = new PopupManagerImpl();

	/**
	 * Counts suggestion rows only, not source titles or the "more" line. At least one suggestion
	 * is always added, even with a limit of zero or less, because the check runs after the
	 * increment.
	 */
	private int suggestionSizeLimit = 20;

	private JMenuItem lastSelectedMenu;

	public AutoSuggestor() {
		Font font = UIManager.getDefaults().getFont("MenuItem.font");
		// Informational rows use a smaller font, for example 12 / 1.2 = 10 points.
		float size = font.getSize() / 1.2f;
		fontForInformationalMenuItem = font.deriveFont(size);

		// Tracks the armed item while the user moves through the popup. An item that loses its
		// armed state clears the field only if it is still the remembered one, so the order of
		// events between two items does not matter.
		detectSelectionOnPopupListener = e -> {
			JMenuItem item = (JMenuItem) e.getSource();
			if (item.isArmed()) {
				lastSelectedMenu = item;
			}
			else if (lastSelectedMenu == item) {
				lastSelectedMenu = null;
			}
		};
		detectClickOnSuggestion = e -> runSuggestion((JMenuItem) e.getSource(), e.getModifiers());
	}

	public static AutoSuggestor initSuggestion() {
		return new AutoSuggestor();
	}

	@SuppressWarnings("serial")
	private static void preventFocusLostFrom(JTextField textField) {
		textField.setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				return false;
			}
		});
	}

	private static void removeFocusRestrictionFrom(JTextField searchField) {
		searchField.setInputVerifier(null);
	}

	public AutoSuggestor onField(JTextField searchField) {
		this.searchField = searchField;
		return this;
	}

	public AutoSuggestor fromSource(IndexEngine indexEngine) {
		indexEngines.add(indexEngine);
		return this;
	}

	public AutoSuggestor interceptingPopupDisplay(PopupManager popupManager) {
		if (popupManager != null) {
			this.popupManager = popupManager;
		}
		return this;
	}

	public AutoSuggestor limitingSuggestionSizeTo(int suggestionSizeLimit) {
		this.suggestionSizeLimit = suggestionSizeLimit;
		return this;
	}

	/**
	 * Call once: calling again creates a second popup and adds every listener again.
	 */
	public AutoSuggestor start() {
		popup = createPopupMenu();
		popup.setBorderPainted(false);

		searchField.addKeyListener(handleSpecificKeyShortcutsListener(popup));

		searchField.getDocument()
			.addDocumentListener(triggerSuggestionListener());

		// Enter in the field fires this action event; the key listener handles Enter with
		// modifiers separately.
		searchField.addActionListener(actionEvent -> runSuggestion(actionEvent.getModifiers()));

		return this;
	}

	public JTextField getSearchField() {
		return searchField;
	}

	private void runSuggestion(int actionModifier) {
		// An armed item wins when the popup is shown. Otherwise a popup with exactly two
		// components, one source title and one suggestion, runs that single suggestion at index 1.
		// Any other layout, such as two suggestions or a title, a suggestion and a "more" line,
		// does nothing.
		if (lastSelectedMenu != null && popupManager.isDisplayed(popup)) {
			runSuggestion(lastSelectedMenu, actionModifier);
		}
		else if ((popupManager.isDisplayed(popup))
			&& (popup.getComponentCount() == 2)) {
			JMenuItem firstSuggestion = (JMenuItem) popup.getSubElements()[1];
			runSuggestion(firstSuggestion, actionModifier);
		}
	}

	private void runSuggestion(JMenuItem menuItem, int actionModifier) {
		popupManager.hidePopup(popup);
		IndexEngine indexEngine = (IndexEngine) menuItem.getClientProperty(INDEX);
		IndexEntry indexEntry = (IndexEntry) menuItem.getClientProperty(INDEXED_ITEM);
		indexEngine.runActionOn(indexEntry, actionModifier);
	}


	/**
	 * All the magic occurs here :
	 * - guess the list of potential menu to show to user based on input query
	 * - size and display the guessed values as a popup over search field
	 * On subsequent call, replace previous suggestions per new one.
	 */
	private void checkForAndShowSuggestions() {
		// Reset first because the items it pointed to are about to be replaced.
		lastSelectedMenu = null;

		String searchPattern = searchField.getText();
		if (searchPattern.isEmpty()) {
			popupManager.hidePopup(popup);
			return;
		}

		SearchResults searchResults = new SearchResults(indexEngines, searchPattern);
		if (searchResults.isEmpty()) {
			popupManager.hidePopup(popup);
			return;
		}

		// Items are removed only after results are confirmed; the early returns just hide the
		// popup and leave the old items in place.
		popup.removeAll();

		int height = fillPopupWith(searchResults);

		// The popup is 4 pixels narrower than the field, and its height is the sum of the row
		// heights.
		popup.setPopupSize(searchField.getWidth() - 4, height);

		// The popup is shown only on its first display; later keystrokes just refill and repack
		// the visible popup.
		if (!popupManager.isDisplayed(popup)) {
			preventFocusLostFrom(searchField);
			popupManager.showPopup(popup, searchField, 0, searchField.getHeight());
			removeFocusRestrictionFrom(searchField);
		}
		popup.pack();
	}


	private int fillPopupWith(SearchResults searchResults) {
		int height = 0;
		int suggestionCount = 0;

		IndexEngine previousResultSource = null;
		while (searchResults.hasNext()) {
			IndexEntry indexEntry = searchResults.next();

			// Sources are compared by identity. For example, with hits in two engines the rows
			// are: title A, A's items, title B, B's items.
			if (previousResultSource != searchResults.getCurrentSource()) {
				previousResultSource = searchResults.getCurrentSource();

				addInformationalItem(new TitledMenuItem(previousResultSource.getSourceName()));
				height += MENU_ITEM_HEIGHT;
			}

			JMenuItem menuItem = new JMenuItem();
			searchResults.getCurrentSource().render(indexEntry, menuItem);
			menuItem.addActionListener(detectClickOnSuggestion);
			menuItem.addChangeListener(detectSelectionOnPopupListener);
			menuItem.putClientProperty(INDEX, searchResults.getCurrentSource());
			menuItem.putClientProperty(INDEXED_ITEM, indexEntry);

			popup.add(menuItem);
			menuItem.setMaximumSize(new Dimension(menuItem.getMaximumSize().width, MENU_ITEM_HEIGHT));
			height += MENU_ITEM_HEIGHT;

			suggestionCount++;
			// The loop stops right after the limit is reached, so the following hasNext shows
			// whether any source still has entries. For example, a limit of 20 with 25 matches
			// gives 20 rows plus "5 more".
			if (suggestionCount >= suggestionSizeLimit) {
				break;
			}
		}

		if (searchResults.hasNext()) {
			addInformationalItem(new JMenuItem(searchResults.getRemainingCount() + " more"));
			height += MENU_ITEM_HEIGHT;
		}

		return height;
	}


	private void addInformationalItem(JMenuItem menuItem) {
		menuItem.setFont(fontForInformationalMenuItem);
		menuItem.setEnabled(false);
		popup.add(menuItem);
	}


	/**
	 * Heavyweight, non opaque popup whose window is made translucent once shown.
	 */
	private JPopupMenu createPopupMenu() {
		return new JPopupMenu() {
			{
				// A heavyweight popup gets its own window, whose opacity is then set when it
				// becomes visible.
				setLightWeightPopupEnabled(false);
				setOpaque(false);
			}
			@Override
			public void setVisible(boolean visible) {
				// Skipping an unchanged state avoids setting the opacity again on repeated show
				// calls.
				if(visible == isVisible())
					return;
				super.setVisible(visible);

				if(visible){
					// Setting opacity can fail, for example where window translucency is not
					// supported; the popup then stays fully opaque.
					try{
						Window w = SwingUtilities.getWindowAncestor(this);
						w.setOpacity(0.8f);
					}catch(Exception exc){
						// ignore
					}
				}
			}
		};
	}


	private DocumentListener triggerSuggestionListener() {
		return new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent unused) {
				checkForAndShowSuggestions();
			}

			@Override
			public void removeUpdate(DocumentEvent unused) {
				checkForAndShowSuggestions();
			}

			@Override
			public void changedUpdate(DocumentEvent unused) {
				checkForAndShowSuggestions();
			}
		};
	}


	private KeyListener handleSpecificKeyShortcutsListener(JPopupMenu popup) {
		return new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				// While the popup is hidden, Down reruns the search to reopen it; all other keys
				// are left to the field.
				if (!popupManager.isDisplayed(popup)) {
					if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						checkForAndShowSuggestions();
					}
					return;
				}

				// Enter with modifiers is run here and consumed, passing the modifiers on to the
				// handler; plain Enter goes through the field's action listener.
				if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiers() != 0) {
					runSuggestion(e.getModifiers());
					e.consume();
				}
				else if (e.getKeyCode() == KeyEvent.VK_UP
					|| e.getKeyCode() == KeyEvent.VK_DOWN) {
					// Arrow keys are forwarded so the popup moves its selection; the arming that
					// follows updates lastSelectedMenu.
					popup.dispatchEvent(e);
				}
			}

			@Override
			public void keyTyped(KeyEvent e) {
				// do nothing
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// do nothing
			}

		};
	}


	/**
	 * Lets callers take over how the popup is shown, hidden and tested for visibility; every popup
	 * operation in this class goes through it.
	 */
	public static interface PopupManager {
		public boolean isDisplayed(JPopupMenu popupMenu);

		public void showPopup(JPopupMenu popupMenu, JComponent component, int x, int y);

		public void hidePopup(JPopupMenu popupMenu);
	}

	static class PopupManagerImpl implements PopupManager {
		@Override
		public boolean isDisplayed(JPopupMenu popupMenu) {
			return popupMenu.isVisible();
		}

		@Override
		public void showPopup(JPopupMenu popupMenu, JComponent component, int x, int y) {
			popupMenu.show(component, x, y);
		}

		@Override
		public void hidePopup(JPopupMenu popupMenu) {
			popupMenu.setVisible(false);
		}
	}

	private static class TitledMenuItem extends JMenuItem {
		TitledMenuItem(String label) {
			super(label);
			setOpaque(false);
		}

		@Override
		protected void paintComponent(Graphics g) {
			FontMetrics fm = g.getFontMetrics();
			int shift = fm.stringWidth(getText());
			Insets ins = getInsets();
			Color color = UIManager.getColor("MenuItem.disabledForeground");
			g.setColor(color);
			int h = getHeight();
			g.drawString(getText(), ins.left + 5, h / 2 + fm.getAscent() / 2 - 1);
			g.drawLine(shift + 10, h / 2, getWidth(), h / 2);
		}
	}
}
