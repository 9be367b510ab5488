/*
 * Type-ahead search, used as a key listener on a JList or as a JComboBox key selection manager.
 * Typed letters and digits are lowercased and appended to one shared string, which restarts after
 * a pause of more than 2000 ms. Each keystroke scans the model from index 0. It picks the first
 * item whose lowercased text is not below the typed string, or the last item. In a sorted model
 * this lands on the first prefix match.
 */
package com.brabetor.gui.event;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * KeyListener for searchable list or combobox
 * Note that this can be used as a keylistener for a jlist
 * or as a keyselection manager for a combobox
 *
 */
public class ListSearchListener extends KeyAdapter implements JComboBox.KeySelectionManager {

    private JList searchableList = null;
    private JComboBox searchableComboBox = null;

    private static final int TIME_DELTA=2000;
    private String accumulatedString = "";
    private long timeOfLastKeyInput = 0;

    public ListSearchListener(JComboBox searchableComboBox) {
        this.searchableComboBox=searchableComboBox;
    }

    public ListSearchListener (JList searchableList) {
        this.searchableList=searchableList;
    }

    public void keyTyped(KeyEvent e) {
        int i;
        char typedCharacter = e.getKeyChar();
        if (!Character.isLetterOrDigit(typedCharacter)) return;
        // Strict less-than: a key arriving more than 2000 ms after the previous one discards the
        // earlier text.
        if (timeOfLastKeyInput + TIME_DELTA < System.currentTimeMillis())
            accumulatedString = "";
        // The timestamp is refreshed on every accepted key, so steady typing keeps extending one
        // string.
        timeOfLastKeyInput = System.currentTimeMillis();
        accumulatedString += Character.toLowerCase(typedCharacter);
        String currentString;
        i = 0;
        // An empty model has nothing to search.
        if (searchableList.getModel().getSize() == 0) return;
        currentString =
                searchableList.getModel().getElementAt(i).toString ().toLowerCase();
        // Example: items apple, banana, cherry. Typing b stops at banana (index 1), since banana
        // is not below b. Typing c within 2 s gives bc, and banana < bc, so cherry (index 2) is
        // chosen.
        while ((searchableList.getModel().getSize() > i+1) &&
                (currentString.compareTo(accumulatedString) < 0)) {
            i++;
            currentString =
                    searchableList.getModel().getElementAt(i).toString ().toLowerCase();
        }
        // If every item sorts below the text, the loop ends on the last index, which is then
        // selected and scrolled into view.
        searchableList.setSelectedIndex(i);
        searchableList.ensureIndexIsVisible(i);
    }

    public int selectionForKey(char aKey, ComboBoxModel aModel) {
        // Returning -1 tells the combo box that this key selects nothing.
        if (!Character.isLetterOrDigit(aKey)) return -1;
        if (timeOfLastKeyInput + TIME_DELTA < System.currentTimeMillis())
            accumulatedString = "";
        timeOfLastKeyInput = System.currentTimeMillis();
        accumulatedString += Character.toLowerCase(aKey);
        String thisString;
        int i = 0;
        // An empty combo box model has no match.
        if (searchableComboBox.getModel().getSize() == 0) return -1;
        thisString =
                searchableComboBox.getModel().getElementAt(i).toString ().toLowerCase();
        // Same scan as keyTyped, over the combo box's own model.
        while ((searchableComboBox.getModel().getSize() > i+1) &&
                (thisString.compareTo(accumulatedString) < 0)) {
            i++;
            thisString =
                    searchableComboBox.getModel().getElementAt(i).toString ().toLowerCase();
        }
        searchableComboBox.setSelectedIndex(i);
        searchableComboBox.requestFocus();
        // The chosen index is both applied to the combo box and returned to its caller.
        return i;
    }
}
