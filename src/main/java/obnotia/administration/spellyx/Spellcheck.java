/*
 * A modal Swing dialog checks the spelling of one or several JTextComponents word by word, against
 * a dictionary held in a static Properties table and a per-user custom word list kept in a
 * properties file in the home directory. The dictionary table is keyed by upper-case first letter,
 * and each value is a list of words separated by semicolons. A caller loads a dictionary, either
 * the built-in resource or an external URL, sets the target component or components, and then
 * calls startSpellChecking. That method puts the caret at the start, and moveToNextWord scans
 * forward from the field pos until it selects an unknown word and fills the suggestions list.
 * Ignore, Ignore all, Change and Add to Dictionary act on that word and call moveToNextWord again,
 * while Change all runs replaceAll and findNextWord over the whole component. Before a word is
 * reported, it is reduced to base forms, using affix rules when the dictionary has an SFX entry
 * and fixed suffix stripping otherwise.
 */
package obnotia.administration.spellyx;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;

/**
 * Modality matters here: startSpellChecking calls setVisible(true) and waits there until Close, or
 * the end of the text, hides the dialog.
 */
public class Spellcheck extends JDialog {

    /**
     * Builds the dialog as modal, then centres it over the parent with x = parent x + parent width
     * / 2 - dialog width / 2. For example, a parent at x 100 that is 800 wide, with a 470-wide
     * dialog, gives 100 + 400 - 235 = 265; y is found the same way.
     */
    public Spellcheck(Frame parent, boolean modal) {
        super(parent, true);
        initComponents();
        // Every list method in this class casts the model to DefaultListModel, so this replacement
        // must come before any search fills the suggestions.
        suggestionsList.setModel(new DefaultListModel());
        if (getParent() != null)
            setLocation((int) (getParent().getBounds().getX() + getParent().getBounds().getWidth() / 2 - getBounds().getWidth() / 2), (int) (getParent().getBounds().getY() + getParent().getBounds().getHeight() / 2 - getBounds().getHeight() / 2));
    }

    /**
     * Same setup as the Frame constructor, but for a dialog owner; the centring uses the owner's
     * bounds and the size that pack gave this dialog.
     */
    public Spellcheck(Dialog parent, boolean modal) {
        super(parent, true);
        initComponents();
        suggestionsList.setModel(new DefaultListModel());
        if (getParent() != null)
            setLocation((int) (getParent().getBounds().getX() + getParent().getBounds().getWidth() / 2 - getBounds().getWidth() / 2), (int) (getParent().getBounds().getY() + getParent().getBounds().getHeight() / 2 - getBounds().getHeight() / 2));
    }

    /**
     * Creates the widgets, wires each listener to its handler method and places everything at
     * fixed pixel bounds, which only hold because the layout is null.
     */
    private void initComponents() {
        changeToTextField = new JTextField();
        foundStringTextField = new JTextField();
        suggestionsLabel = new JLabel();
        suggestionsScrollPane = new JScrollPane();
        suggestionsList = new JList();
        notInDictionaryLabel = new JLabel();
        changeToLabel = new JLabel();
        ignoreButton = new JButton();
        ignoreAllButton = new JButton();
        changeButton = new JButton();
        changeAllButton = new JButton();
        closeButton = new JButton();
        buttonsSeparator = new JSeparator();
        addToDictButton = new JButton();

        getContentPane().setLayout(null);

        setTitle("SpellChecker");
        setResizable(false);
        addWindowListener(new SpellcheckCloser(this));
        changeToTextField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        // Change and Change all follow this field: they are enabled only while it holds text,
        // whether that text was typed or copied from a suggestion.
        changeToTextField.addCaretListener(new javax.swing.event.CaretListener() {
            public void caretUpdate(CaretEvent evt) {
                changeToTextFieldCaretUpdate(evt);
            }
        });

        getContentPane().add(changeToTextField);
        changeToTextField.setBounds(100, 47, 350, 25);

        foundStringTextField.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        getContentPane().add(foundStringTextField);
        foundStringTextField.setBounds(100, 17, 350, 25);

        suggestionsLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        suggestionsLabel.setText("Suggestions:");
        getContentPane().add(suggestionsLabel);
        suggestionsLabel.setBounds(10, 80, 70, 15);

        // Picking a suggestion copies it into the Change to field, which is where Change and
        // Change all read their replacement text.
        suggestionsList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                suggestionsListValueChanged(evt);
            }
        });

        suggestionsScrollPane.setViewportView(suggestionsList);

        getContentPane().add(suggestionsScrollPane);
        suggestionsScrollPane.setBounds(100, 80, 150, 170);

        notInDictionaryLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        notInDictionaryLabel.setText("Not in dictionary:");
        getContentPane().add(notInDictionaryLabel);
        notInDictionaryLabel.setBounds(10, 20, 80, 15);

        changeToLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        changeToLabel.setText("Change to:");
        getContentPane().add(changeToLabel);
        changeToLabel.setBounds(10, 50, 60, 15);

        ignoreButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        ignoreButton.setText("Ignore");
        ignoreButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ignoreButtonActionPerformed(evt);
            }
        });

        getContentPane().add(ignoreButton);
        ignoreButton.setBounds(260, 80, 90, 26);

        ignoreAllButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        ignoreAllButton.setText("Ignore all");
        ignoreAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ignoreAllButtonActionPerformed(evt);
            }
        });

        getContentPane().add(ignoreAllButton);
        ignoreAllButton.setBounds(360, 80, 90, 26);

        changeButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        changeButton.setText("Change");
        // Both change buttons start disabled, because there is no replacement text until a
        // suggestion is picked or one is typed.
        changeButton.setEnabled(false);
        changeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                changeButtonActionPerformed(evt);
            }
        });

        getContentPane().add(changeButton);
        changeButton.setBounds(260, 120, 90, 26);

        changeAllButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        changeAllButton.setText("Change all");
        changeAllButton.setEnabled(false);
        changeAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                changeAllButtonActionPerformed(evt);
            }
        });

        getContentPane().add(changeAllButton);
        changeAllButton.setBounds(360, 120, 90, 26);

        closeButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        getContentPane().add(closeButton);
        closeButton.setBounds(360, 280, 90, 26);

        getContentPane().add(buttonsSeparator);
        buttonsSeparator.setBounds(10, 270, 440, 2);

        addToDictButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));
        addToDictButton.setText("Add to Dictionary");
        addToDictButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addToDictButtonActionPerformed(evt);
            }
        });

        getContentPane().add(addToDictButton);
        addToDictButton.setBounds(290, 160, 120, 26);

        // pack sizes the dialog before the constructors centre it; setVisible later forces the
        // size to 470 by 350.
        pack();
    }

    /**
     * Adds the current word, lower-cased, to the custom list, in which every word is closed by
     * semicolons. For example, an empty list plus "foo" gives ";foo;", and adding "bar" then gives
     * ";foo;bar;". This bounding lets lookups search for ";word;" and match only whole entries.
     */
    private void addToDictButtonActionPerformed(ActionEvent evt) {
        try {
            if (customDictionaryValues != null) {
                if (customDictionaryValues.equals(""))
                    customDictionaryValues = ";" + selectedText.toLowerCase() + ";";
                else
                    customDictionaryValues = customDictionaryValues + selectedText.toLowerCase() + ";";
            } else
                customDictionaryValues = ";" + selectedText.toLowerCase() + ";";
            // The whole properties set is written back to the user file, replacing its contents;
            // any write error is swallowed, so the word then lasts only for this session.
            customDictionary.put("custom_words", customDictionaryValues);
            customDictionary.store(new FileOutputStream(customDictFile), null);
        } catch (Exception exc) { }
        SilentSpell.customDictionaryValues = customDictionaryValues;
        // pos is left unchanged: moveToNextWord rescans the same word, now finds ";word;" in the
        // custom list, and steps past it.
        moveToNextWord();
    }

    /**
     * Runs on every caret move in the Change to field and keeps the change buttons disabled while
     * the field is empty.
     */
    private void changeToTextFieldCaretUpdate(CaretEvent evt) {
        if (changeToTextField.getText().equals("")) {
            changeButton.setEnabled(false);
            changeAllButton.setEnabled(false);
        } else {
            changeButton.setEnabled(true);
            changeAllButton.setEnabled(true);
        }
    }

    private void suggestionsListValueChanged(ListSelectionEvent evt) {
        changeToTextField.setText((String) suggestionsList.getSelectedValue());
    }

    /**
     * Hiding the dialog returns control from the blocking setVisible(true) in startSpellChecking.
     * closed tells that loop to stop checking the remaining components, and finished marks the
     * current run as over.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
        finished = true;
        closed = true;
    }

    /**
     * Replaces every occurrence of the reported word in the whole component, starting from offset
     * 0 whatever the current scan position is. The search key is currentWordFound, the base form
     * chosen by moveToNextWord, compared ignoring case.
     */
    private void changeAllButtonActionPerformed(ActionEvent evt) {
        textComponent.setCaretPosition(0);
        replaceAllSearchedWord = currentWordFound;
        // replaceAll is called until findNextWord sets outOfRange on reaching the end of the text;
        // resetting the flag first lets a second Change all run.
        outOfRange = false;
        while (outOfRange != true) replaceAll();
    }

    private void changeButtonActionPerformed(ActionEvent evt) {
        // Runs under the component's AWT tree lock, so reading the selection, replacing it and
        // restyling it happen as one step against other code that holds that lock.
        synchronized (textComponent.getTreeLock()) {
            Document currDoc = textComponent.getDocument();
            if (currDoc instanceof DefaultStyledDocument) {
                DefaultStyledDocument doc = (DefaultStyledDocument) currDoc;
                // For styled documents, the attributes of the first selected character are
                // captured before replaceSelection, because the inserted text may not keep them.
                int start = textComponent.getSelectionStart();
                Element e = doc.getCharacterElement(start);
                AttributeSet attribs = e.getAttributes();
                textComponent.replaceSelection(changeToTextField.getText());
                Element e2 = ((DefaultStyledDocument) textComponent.getDocument()).getCharacterElement(start);
                // Attributes are put back only when there is more than one, over the span from
                // start to the end of the character run now at start; bold text, for example,
                // keeps its bold.
                if (attribs.getAttributeCount() > 1)
                    doc.setCharacterAttributes(start, e2.getEndOffset() - start, attribs, true);
            } else
                textComponent.replaceSelection(changeToTextField.getText());
            // pos moves past the replacement text, so the scan resumes right after it instead of
            // reading the new word again.
            pos = pos + changeToTextField.getText().length();
            moveToNextWord();
        }
    }

    /**
     * The word is stored as moveToNextWord left it, stripped and lower-cased. moveToNextWord
     * checks both the raw word and the processed word against this list, so later occurrences are
     * skipped until startSpellChecking clears it.
     */
    private void ignoreAllButtonActionPerformed(ActionEvent evt) {
        if ((selectedText != null) && (!ignoredWords.contains(selectedText)))
            ignoredWords.addElement(selectedText);
        pos = pos + selectedText.length();
        moveToNextWord();
    }

    private void ignoreButtonActionPerformed(ActionEvent evt) {
        // Ignore skips only this occurrence: pos moves past the word and the scan continues
        // without remembering it.
        pos = pos + selectedText.length();
        moveToNextWord();
    }

    /**
     * Document offset where the next scan in moveToNextWord begins; -1 means start at the caret.
     * Each handler moves it forward before calling moveToNextWord again.
     */
    int pos = -1;
    /**
     * The current word as moveToNextWord last processed it: cut after an apostrophe or a hyphen,
     * trimmed and lower-cased.
     */
    String selectedText;
    /**
     * Affix rules built from the dictionary's SFX entry on the first call to normalizeWord, and
     * kept from then on.
     */
    SpellingRules affixRules;

    /**
     * Scans forward from pos one word at a time. It stops either when it selects an unknown word
     * and fills the suggestions, or when it reaches the end of the text and sets finished. Any
     * exception is printed and ends the scan.
     */
    public void moveToNextWord() {
        // The text component takes the focus so that the selection made below is visible in it.
        textComponent.grabFocus();
        int index = -1;
        try {
            // index stays -1 until a misspelled word is selected. Every other branch either moves
            // pos forward and loops, or ends the run with finished = true, hiding the dialog when
            // several components are checked so that the next one starts.
            while (index == -1) {
                // With pos at -1 the scan starts at the caret, which startSpellChecking has put at
                // offset 0.
                if (pos == -1) pos = textComponent.getCaretPosition();
                // Beyond the document's end position there is nothing left to check. In a
                // multi-component run the dialog is hidden here, so that the waiting loop in
                // startSpellChecking moves on to the next component.
                if (pos >= textComponent.getDocument().getEndPosition().getOffset()) {
                    JOptionPane.showMessageDialog(null, "Spelling Check reached the end of the document", "Spelling Check", JOptionPane.INFORMATION_MESSAGE);
                    finished = true;
                    if (textComponentArray != null) setVisible(false);
                    return;
                }
                // Utilities gives the bounds of the word around pos; the text between those bounds
                // can be whitespace or punctuation as well as a word.
                int start = Utilities.getWordStart(textComponent, pos);
                int end = Utilities.getWordEnd(textComponent, pos);
                selectedText = textComponent.getText(start, end - start);
                if (selectedText == null) return;
                System.out.println("Searching position: " + pos + "doc end:" + textComponent.getDocument().getEndPosition().getOffset() + "word:" + selectedText);
                // Words on the Ignore all list are skipped here as they appear in the text, before
                // any stripping or lower-casing.
                if (ignoredWords.contains(selectedText)) {
                    pos = pos + selectedText.length();
                    continue;
                }
                // Keeps only the part after the first apostrophe, unless that apostrophe is the
                // last character. For example, "l'amour" becomes "amour", while "dogs'" stays as
                // it is.
                if ((selectedText.indexOf("'") != -1) && (selectedText.indexOf("'") < selectedText.length() - 1))
                    selectedText = selectedText.substring(selectedText.indexOf("'") + 1);
                // Both branches keep what follows the first hyphen when the word is longer than
                // one character: "-foo" gives "foo" and "well-known" gives "known", while a lone
                // "-" stays.
                if (selectedText.indexOf("-") != -1) {
                    if ((selectedText.indexOf("-") == 0) && (selectedText.length() > 1)) {
                        selectedText = selectedText.substring(selectedText.indexOf("-") + 1);
                    } else {
                        if (selectedText.length() > 1) selectedText = selectedText.substring(selectedText.indexOf("-") + 1);
                    }
                }
                // The last word boundary equals the document length, so blank text ending there
                // means only trailing whitespace is left.
                if ((end == textComponent.getDocument().getLength()) && (selectedText.trim().equals(""))) {
                    JOptionPane.showMessageDialog(null, "Spelling Check reached the end of the document", "Spelling Check", JOptionPane.INFORMATION_MESSAGE);
                    finished = true;
                    if (textComponentArray != null) setVisible(false);
                    return;
                }
                if (start == textComponent.getDocument().getLength()) {
                    JOptionPane.showMessageDialog(null, "Spelling Check reached the end of the document", "Spelling Check", JOptionPane.INFORMATION_MESSAGE);
                    finished = true;
                    if (textComponentArray != null) setVisible(false);
                    return;
                }
                if (textComponent.getDocument().getLength() < textComponent.getCaretPosition()) continue;
                // Blank text is stepped over by its own length, with a second end check because
                // that step may land at the end.
                if (selectedText.trim().equals("")) {
                    pos = pos + selectedText.length();
                    if (pos >= textComponent.getDocument().getEndPosition().getOffset()) {
                        JOptionPane.showMessageDialog(null, "Spelling Check reached the end of the document", "Spelling Check", JOptionPane.INFORMATION_MESSAGE);
                        finished = true;
                        if (textComponentArray != null) setVisible(false);
                        return;
                    }
                    continue;
                }
                if (selectedText.length() < 1) {
                    pos = pos + selectedText.length();
                    continue;
                }
                while ((selectedText.endsWith(" ") == true) || (selectedText.startsWith(" ") == true))
                    selectedText = selectedText.trim();
                // The first character picks the word list, using its upper-case form as the
                // dictionary key. A word whose first character has no list, for example a digit
                // when the dictionary has no key for it, is passed over.
                String letter = selectedText.substring(0, 1);
                String currentLetterWordList = dictionary.getProperty(letter.toUpperCase());
                if (currentLetterWordList == null) {
                    pos = pos + selectedText.length();
                    continue;
                }
                // Words of one character are never reported; they fall through to the outer else
                // below and are skipped.
                selectedText = selectedText.toLowerCase().trim();
                if ((selectedText != null) && (selectedText.length() > 1)) {
                    // Lookups put semicolons around the word so that only whole entries match:
                    // ";cat;" is found in ";car;cat;", but ";ca;" is not. To go further, the word
                    // must be missing from the letter list, the ignored list and the custom list.
                    if (currentLetterWordList.indexOf(";" + selectedText + ";") == -1 &&
                        !ignoredWords.contains(selectedText) &&
                        (customDictionaryValues.indexOf(";" + selectedText + ";") == -1)) {
                        // try the base forms of the word before reporting it as misspelled
                        String suggestedConversions[] = normalizeWord(selectedText);
                        // A base form counts as known if it is in the same letter list, while the
                        // ignored and custom checks here test the full word. If no base form
                        // matches, currentWordFound keeps the last one tried and suggestions are
                        // built from it; for example, "cats" is tested as "cat".
                        boolean found = false;
                        if (suggestedConversions.length > 0) {
                            for (int i = 0; i < suggestedConversions.length; i++) {
                                currentWordFound = suggestedConversions[i];
                                if (currentLetterWordList.indexOf(";" + currentWordFound + ";") != -1 ||
                                    ignoredWords.contains(selectedText) || customDictionaryValues.indexOf(";" + selectedText + ";") != -1) {
                                    found = true;
                                    break;
                                }
                            }
                        } else
                            currentWordFound = selectedText;
                        // A match, or a base form of at most one character, lets the word pass
                        // unreported and moves pos past it.
                        if (found || (currentWordFound == null) || (currentWordFound.length() <= 1)) {
                            pos = pos + selectedText.length();
                            continue;
                        }
                        // Suggestions come from the base form, but the text field shows the
                        // processed word, and the selection covers the word's full bounds in the
                        // text.
                        findSimilarWords(currentWordFound, currentLetterWordList);
                        foundStringTextField.setText(selectedText);
                        textComponent.select(Math.min(start, end), Math.max(start, end));
                        index = 1;
                    } else {
                        pos = pos + selectedText.length();
                    }
                } else {
                    pos = pos + selectedText.length();
                }
            }
            return;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Returns the base forms to test. These are the affix-rule conversions when the dictionary has
     * an SFX entry, and otherwise a single entry from the built-in suffix stripper. An empty
     * result makes moveToNextWord report the word, with suggestions built from the word itself.
     */
    public String[] normalizeWord(String selectedText) {
        if (dictionary.getProperty("SFX") != null) {
            if (affixRules == null) affixRules = new SpellingRules(dictionary.getProperty("SFX"));
            return affixRules.getConvertedEntries(selectedText);
        } else
            return new String[]{normalizeWord_(selectedText)};
    }

    // Strips common English suffixes to get a probable base form of the word
    public String normalizeWord_(String selectedText) {
        // The first matching rule wins, so order matters: "churches" meets the "ches" rule before
        // the plain "s" rule and gives "church" rather than "churche". If no rule matches, the
        // word comes back unchanged; "class" is an example, since its "ss" ending blocks the
        // plural rule.
        String normalizedWord = selectedText;
        // Some single rules traced through the chain: "boxes" gives "box", "carried" gives
        // "carry", "happier" gives "happy", "sitting" gives "sit", "bigger" gives "big" and
        // "jumped" gives "jump".
        if ((selectedText.endsWith("ches")) && (selectedText.length() > 4))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("es"));
        else if ((selectedText.endsWith("'s")) && (selectedText.length() > 2))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("'s"));
        else if ((selectedText.endsWith("'d")) && (selectedText.length() > 2))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("'d"));
        else if ((selectedText.endsWith("'ve")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("'ve"));
        else if ((selectedText.endsWith("ies")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ies"));
        else if ((selectedText.endsWith("xes")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("es"));
        else if ((selectedText.endsWith("sses")) && (selectedText.length() > 4))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("es"));
        else if ((!selectedText.endsWith("ss")) && (selectedText.endsWith("s")) && (selectedText.length() > 2))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("s"));
        else if ((selectedText.endsWith("ied")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ied")) + "y";
        else if ((selectedText.endsWith("uted")) && (selectedText.length() > 4))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ed"));
        else if ((selectedText.endsWith("ated")) && (selectedText.length() > 4))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ed"));
        else if ((selectedText.endsWith("ced")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ed"));
        else if ((selectedText.endsWith("bled")) && (selectedText.length() > 4))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ed"));
        else if ((selectedText.endsWith("uted")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ed"));
        else if ((!selectedText.endsWith("ssed")) && (selectedText.endsWith("sed")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ed"));
        else if ((selectedText.endsWith("ued")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ed"));
        else if ((selectedText.endsWith("rred")) && (selectedText.length() > 4))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("red"));
        else if ((selectedText.endsWith("mmed")) && (selectedText.length() > 4))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("med"));
        else if ((selectedText.endsWith("red")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ed"));
        else if ((selectedText.endsWith("ned")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ed"));
        else if ((selectedText.endsWith("ked")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ed"));
        else if ((selectedText.endsWith("ed")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ed"));
        else if (((selectedText.endsWith("eeting")) || (selectedText.endsWith("eating"))) && (selectedText.length() > 6))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ing"));
        else if (((!selectedText.endsWith("eaking")) && (selectedText.endsWith("aking"))) ||
                (selectedText.endsWith("iring") || selectedText.endsWith("uring") || selectedText.endsWith("eting") ||
                        selectedText.endsWith("pling") || selectedText.endsWith("izing") || selectedText.endsWith("ibing") ||
                        selectedText.endsWith("osing") || selectedText.endsWith("using") || selectedText.endsWith("ving") ||
                        selectedText.endsWith("iting") || selectedText.endsWith("uting") || selectedText.endsWith("ating") ||
                        selectedText.endsWith("dling") || selectedText.endsWith("aging")) && (selectedText.length() > 5))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ing"));
        else if (selectedText.endsWith("tting"))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ting"));
        else if (selectedText.endsWith("rring"))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ring"));
        else if (selectedText.endsWith("ing"))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ing"));
        else if ((selectedText.endsWith("ier")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ier")) + "y";
        else if ((selectedText.endsWith("gger")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("ger"));
        else if ((selectedText.endsWith("er")) && (selectedText.length() > 2))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("er"));
        else if ((selectedText.endsWith("iest")) && (selectedText.length() > 4))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("iest")) + "y";
        else if ((selectedText.endsWith("gest")) && (selectedText.length() > 4))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("gest"));
        else if ((selectedText.endsWith("est")) && (selectedText.length() > 3))
            normalizedWord = selectedText.substring(0, selectedText.lastIndexOf("est"));
        // The result is only a candidate for moveToNextWord to look up in the letter list; it need
        // not be a real word.
        return normalizedWord;
    }

    /**
     * Older single-step check that selects the word at the caret and hands it to
     * prepareSpellCheck, or calls moveToNextWord when the word is blank. It returns early when the
     * word ends one character before the end of the text.
     */
    public void moveToNextWord_old() {
        int modifiers = 0;
        try {
            int start = Utilities.getWordStart(textComponent, textComponent.getCaretPosition());
            int end = Utilities.getWordEnd(textComponent, textComponent.getCaretPosition());
            if (start != end) {
                if (textComponent.getDocument().getLength() - end == 1) {
                    return;
                }
                textComponent.select(Math.min(start, end), Math.max(start, end));
            }
            String selectedText = textComponent.getSelectedText();
            if (selectedText == null) return;
            if ((end == textComponent.getDocument().getLength()) && (selectedText.trim().equals(""))) return;
            if (start == textComponent.getDocument().getLength()) return;
            if (textComponent.getDocument().getLength() < textComponent.getCaretPosition()) return;
            if (selectedText.trim().equals("")) moveToNextWord();
            else prepareSpellCheck(selectedText);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Hides the dialog and then releases its window resources.
     */
    final void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Empties the suggestions list and both text fields before a new run.
     */
    void clearValues() {
        DefaultListModel listModel = (DefaultListModel) suggestionsList.getModel();
        listModel.clear();
        foundStringTextField.setText("");
        changeToTextField.setText("");
    }

    /**
     * With several components, each one is checked in turn, and ignoredWords and pos are reset for
     * each. The dialog opens modal after the first word, a component with no misspelled word is
     * passed over, and Close stops the whole run. With one component, the dialog is disposed when
     * no misspelled word is found.
     */
    public void startSpellChecking() {
        // Both flags start false; moveToNextWord sets finished at the end of a text, and the Close
        // button sets closed.
        clearValues();
        finished = false;
        closed = false;
        if (textComponentArray != null) {
            for (int i = 0; i < textComponentArray.length; i++) {
                if (i == textComponentArray.length - 1) {
                }
                // Switching components first collapses the selection in the previous one, so no
                // old highlight is left behind.
                setTargetTextComponent(textComponentArray[i]);
                textComponent.grabFocus();
                // A caret at 0 together with pos at -1 makes moveToNextWord start from the
                // beginning of this component.
                textComponent.setCaretPosition(0);
                ignoredWords.removeAllElements();
                pos = -1;
                finished = false;
                moveToNextWord();
                // setVisible(true) blocks on this modal dialog until a button or the end of the
                // text hides it. If moveToNextWord found nothing, the dialog is not shown and the
                // loop moves on.
                if (!finished) setVisible(true);
                // Close ends the whole run and leaves the later components unchecked.
                if (closed) return;
            }
        } else {
            textComponent.grabFocus();
            textComponent.setCaretPosition(0);
            ignoredWords.removeAllElements();
            pos = -1;
            moveToNextWord();
            // With a single component the dialog stays open across Ignore and Change clicks, and
            // it is disposed at once when there is nothing to report.
            if (!finished)
                setVisible(true);
            else
                dispose();
        }
    }

    /**
     * Checks one word against the list for its first letter and against the custom list, filling
     * the suggestions when the word is unknown and moving on otherwise. Lookups here use a plain
     * substring search of the list, without the semicolon bounds that moveToNextWord uses.
     */
    public void prepareSpellCheck(String selectedText) {
        if (selectedText.length() < 1) return;
        while ((selectedText.endsWith(" ") == true) || (selectedText.startsWith(" ") == true)) selectedText = selectedText.trim();
        String letter = selectedText.substring(0, 1);
        String currentLetterWordList = dictionary.getProperty(letter.toUpperCase());
        if (currentLetterWordList == null) return;
        selectedText = selectedText.toLowerCase();
        if (currentLetterWordList.indexOf(selectedText) == -1 && !ignoredWords.contains(selectedText)) {
            if (customDictionaryValues.indexOf(selectedText) != -1) {
                moveToNextWord();
            }
            currentWordFound = selectedText;
            findSimilarWords(selectedText, currentLetterWordList);
            foundStringTextField.setText(selectedText);
        } else {
            moveToNextWord();
        }
    }

    /**
     * Rebuilds the suggestions list in two passes: first prefix matches from the word's own letter
     * list, then letter-overlap matches from every list in the dictionary. If neither pass accepts
     * a word, a "(No suggestions)" placeholder is added.
     */
    public void findSimilarWords(String searchedWord, String currentLetterWordList) {
        DefaultListModel listModel = (DefaultListModel) suggestionsList.getModel();
        listModel.clear();
        boolean foundSimilarWords = false;
        foundSimilarWords = findStartingWords(searchedWord, currentLetterWordList, listModel, foundSimilarWords);
        Enumeration allLetters = dictionary.keys();
        // lastScore is reset once here and then carries across all the findOtherWords calls below.
        // As a result, a later list only inserts words that score at least as high as the last
        // word inserted.
        lastScore = 0;
        new Vector();
        // Every key is visited, so a word that starts with a different letter can still be
        // suggested.
        while (allLetters.hasMoreElements()) {
            String letter = (String) allLetters.nextElement();
            String letterWordList = dictionary.getProperty(letter.toUpperCase());
            searchedWord = searchedWord.toLowerCase();
            boolean found = findOtherWords(searchedWord, letterWordList, listModel, false);
            if (foundSimilarWords == false) foundSimilarWords = found;
        }
        if (foundSimilarWords == false) {
            listModel.addElement("(No suggestions)");
        }
    }

    /**
     * Adds dictionary words that start with the searched word or one of its shorter prefixes,
     * trying the longest prefix first, and keeps only words within one character of the searched
     * length. For "helo" (length 4) the prefixes are "helo", "hel", "he" and "h", and "hello"
     * qualifies under "hel" because 5 is below 6 and above 2. Returns true once any word has been
     * added, or else the flag that was passed in.
     */
    public boolean findStartingWords(String searchedWord, String currentLetterWordList, DefaultListModel listModel, boolean foundSimilarWords) {
        if (currentLetterWordList == null) return false;
        int startSubstringIndex = 0;
        int wordLength = searchedWord.length();
        if (wordLength >= 2) startSubstringIndex = 0;
        for (int i = wordLength; i > startSubstringIndex; i--) {
            int newWordIndex = 0;
            int wordEndIndex = 0;
            String newSubstring = searchedWord.substring(0, i);
            StringTokenizer st = new StringTokenizer(currentLetterWordList, ";");
            while (st.hasMoreTokens()) {
                String nextToken = st.nextToken();
                if (nextToken.startsWith(newSubstring) &&
                        !listModel.contains(nextToken) && nextToken.length() < wordLength + 2 &&
                        nextToken.length() > wordLength - 2) {
                    listModel.addElement(nextToken);
                    if (foundSimilarWords == false)
                        foundSimilarWords = true;
                }
                // Reaching ten suggestions ends the scan of the list for the current prefix.
                if (listModel.size() >= 10) break;
            }
        }
        return foundSimilarWords;
    }

    int lastScore = 0;
    Hashtable scoresWordsTable = new Hashtable();

    /**
     * Adds words whose letters closely overlap the searched word, testing each prefix from the
     * full word down. A candidate passes the first length filter if it is up to two characters
     * away, but it is accepted only if both its score and its length are within one of the
     * searched length.
     */
    public boolean findOtherWords(String searchedWord, String currentLetterWordList, DefaultListModel listModel, boolean foundSimilarWords) {
        if (currentLetterWordList == null) return false;
        // New matches are inserted at the list size on entry, so each accepted word lands ahead of
        // the words this call added earlier, but after the words that were already listed.
        int staringSize = listModel.size();
        int startSubstringIndex = 0;
        int wordLength = searchedWord.length();
        if (wordLength >= 2) startSubstringIndex = 0;
        // Holds the letters already counted for the current candidate, and is cleared for each
        // token.
        Vector checkedLetters = new Vector();
        for (int i = wordLength; i > startSubstringIndex; i--) {
            int newWordIndex = 0;
            int wordEndIndex = 0;
            String newSubstring = searchedWord.substring(0, i);
            StringTokenizer st = new StringTokenizer(currentLetterWordList, ";");
            while (st.hasMoreTokens()) {
                String nextToken = st.nextToken();
                if (nextToken.length() <= wordLength + 2 &&
                        nextToken.length() >= wordLength - 2 &&
                        !listModel.contains(nextToken)) {
                    int j = 0;
                    char[] tokenChars = nextToken.toCharArray();
                    char[] newSubstringChars = newSubstring.toCharArray();
                    // score counts the letters the candidate shares with the searched prefix
                    int score = 0;
                    checkedLetters.removeAllElements();
                    // A candidate character scores at the first equal prefix character where the
                    // letter is new or the candidate index k is greater than j, and scores at most
                    // once. For example, "hole" against "helo" matches h, o, l and e, for a score
                    // of 4.
                    for (int k = 0; k < tokenChars.length; k++) {
                        for (j = 0; j < newSubstringChars.length; j++) {
                            if (tokenChars[k] == newSubstringChars[j]) {
                                if (!checkedLetters.contains(tokenChars[k] + "") || k > j) {
                                    checkedLetters.addElement(tokenChars[k] + "");
                                    score++;
                                    break;
                                }
                            }
                        }
                    }
                    // With "helo" the accepted window is a score of 3 to 5 and a candidate length
                    // of 3 to 5, so "hole" (score 4, length 4) passes.
                    if ((score >= searchedWord.length() - 1) && (score <= searchedWord.length() + 1) &&
                            (tokenChars.length >= searchedWord.length() - 1) &&
                            (tokenChars.length <= searchedWord.length() + 1)) {
                        // The word is inserted only if it scores at least lastScore, which then
                        // rises to that score. foundSimilarWords is set either way, so the method
                        // can return true without having added anything.
                        if (lastScore <= score) {
                            listModel.insertElementAt(nextToken, staringSize);
                            lastScore = score;
                        }
                        if (foundSimilarWords == false)
                            foundSimilarWords = true;
                    }
                }
            }
        }
        return foundSimilarWords;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Shows the dialog on its own under a new, unshown JFrame, with no target component and no
        // dictionary set.
        Spellcheck spellCheck = new Spellcheck(new JFrame(), true);
        spellCheck.setSize(470, 360);
        spellCheck.show();
    }

    private JSeparator buttonsSeparator;
    private JScrollPane suggestionsScrollPane;
    private JList suggestionsList;
    private JLabel changeToLabel;
    private JButton addToDictButton;
    private JButton ignoreButton;
    private JButton changeAllButton;
    private JTextField foundStringTextField;
    private JButton closeButton;
    private JLabel notInDictionaryLabel;
    private JLabel suggestionsLabel;
    private JButton changeButton;
    private JTextField changeToTextField;
    private JButton ignoreAllButton;

    /**
     * finished means the current text has no more words to check, and closed means the user
     * pressed Close; startSpellChecking reads both after each moveToNextWord call and each modal
     * wait.
     */
    boolean finished = false;
    boolean closed = false;
    /**
     * Properties view of the user's custom dictionary file; only its custom_words entry is read
     * and written.
     */
    Properties customDictionary = new Properties();
    String currentVerifiedString;

    /**
     * The component being checked now; during a multi-component run it is set to each array
     * element in turn.
     */
    JTextComponent textComponent;
    /**
     * When this array is set, startSpellChecking checks these components in order and hides the
     * dialog between them, instead of using textComponent alone.
     */
    JTextComponent textComponentArray[];
    String currentLanguage;
    /**
     * Shared by every instance: each key is an upper-case first letter mapped to a list of words
     * separated by semicolons, with an optional SFX entry holding affix rules. Any load replaces
     * it for all dialogs.
     */
    static Properties dictionary;

    /**
     * Every show resets the size to 470 by 350 and focuses the checked component, so a target must
     * be set before the dialog is shown.
     */
    public void setVisible(boolean b) {
        if (b) {
            this.setSize(470, 350);
            textComponent.grabFocus();
        }
        super.setVisible(b);
    }

    public void setVerifiedText(String currentString) {
        currentVerifiedString = currentString;
    }

    public void setTargetTextComponents(JTextComponent textComponent[]) {
        textComponentArray = textComponent;
    }

    /**
     * Before switching, the old component's selection end is moved to its start, which removes the
     * highlight of the last reported word.
     */
    public void setTargetTextComponent(JTextComponent textComponent) {
        if (this.textComponent != null) this.textComponent.setSelectionEnd(this.textComponent.getSelectionStart());
        this.textComponent = textComponent;
    }

    /**
     * Loads the built-in resource dictionaries/<language>.dict, reading it through a zlib inflater
     * as properties. The resource is read only while the static dictionary is null, so switching
     * language requires clearing it first, as loadExternalDictionary does. The custom list is
     * loaded after each successful call.
     */
    public void loadDictionary(String language) {
        if (currentLanguage != null && currentLanguage.equals(language)) return;
        if (dictionary == null) {
            InputStream is = getClass().getResourceAsStream("dictionaries/" + language + ".dict");
            dictionary = new Properties();
            InflaterInputStream zipStream = new InflaterInputStream(is);
            try {
                dictionary.load(zipStream);
                zipStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        loadCustomDictionary();
    }

    /**
     * Reads a zlib-compressed dictionary from a URL. With an encoding set, each line is parsed by
     * hand: "SFX=" lines give the affix rules, and any other line gives its first character as the
     * key and the text from its third character on as the word list. For example, "A=;ant;ape;"
     * gives key "A" with ";ant;ape;". Without an encoding, Properties.load reads the stream.
     */
    public void loadCompressedExternalDictionary(String dictionaryURL) throws Exception {
        try {
            URL url = new URL(dictionaryURL);
            URLConnection conn = url.openConnection();
            dictionary = new Properties();
            InflaterInputStream zipStream = new InflaterInputStream(conn.getInputStream());
            if (externalDictionaryEncoding != null) {
                String line = null;
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(zipStream, externalDictionaryEncoding));
                char ch;
                while ((line = bufReader.readLine()) != null) {
                    if (line.startsWith("SFX=")) {
                        dictionary.setProperty("SFX", line.substring(4));
                        continue;
                    }
                    if (line.length() > 0) {
                        ch = line.charAt(0);
                        dictionary.setProperty(ch + "", line.substring(2));
                    }
                }
            } else
                dictionary.load(zipStream);
            loadCustomDictionary();
        } catch (Exception ex) {
            try {
                InflaterInputStream zipStream = new InflaterInputStream(getClass().getClassLoader().getResourceAsStream(dictionaryURL));
                dictionary = new Properties();
                dictionary.load(zipStream);
                loadCustomDictionary();
            } catch (Throwable thr) {
                InflaterInputStream zipStream = new InflaterInputStream(getClass().getResourceAsStream(dictionaryURL));
                dictionary = new Properties();
                dictionary.load(zipStream);
                loadCustomDictionary();
            }
        }
    }

    /**
     * Tries the compressed format first and falls back to the plain format on any failure. When
     * appendExternalDictionary is set, the external words are then merged into the built-in
     * English dictionary.
     */
    public void loadExternalDictionary(String dictionaryURL) {
        try {
            loadCompressedExternalDictionary(dictionaryURL);
        } catch (Throwable ex) {
            loadPlainExternalDictionary(dictionaryURL);
        }
        if (dictionary != null && appendExternalDictionary) {
            // The external table is copied and the static field cleared, so that loadDictionary
            // reads the built-in English resource again.
            Properties externalDictionary = (Properties) dictionary.clone();
            dictionary = null;
            loadDictionary("english");
            if (dictionary != null) {
                // Only keys of the built-in dictionary are visited, so external keys it lacks are
                // not carried over. For each key, the external list under the same key, or under
                // its lower-case form, is joined on with a semicolon; for example, "x" and "y"
                // become "x;y".
                Enumeration allLettersEnum = dictionary.keys();
                while (allLettersEnum.hasMoreElements()) {
                    String nextLetter = (String) allLettersEnum.nextElement();
                    String wordsForLetter = (String) dictionary.get(nextLetter);
                    String additionalWordsForLetter = (String) externalDictionary.get(nextLetter);
                    if (additionalWordsForLetter == null)
                        additionalWordsForLetter = (String) externalDictionary.get(nextLetter.toLowerCase());
                    if (additionalWordsForLetter != null) {
                        wordsForLetter = wordsForLetter + ";" + additionalWordsForLetter;
                        dictionary.put(nextLetter, wordsForLetter);
                    }
                }
            }
        }
    }

    /**
     * When true, loadExternalDictionary adds the external words to the built-in English lists
     * instead of replacing them.
     */
    public boolean appendExternalDictionary = false;

    /**
     * Charset for external dictionaries; when it is non-null, the loaders parse lines themselves
     * instead of using Properties.load.
     */
    String externalDictionaryEncoding;

    public void setExternalDictionaryEncoding(String externalDictionaryEncoding) {
        this.externalDictionaryEncoding = externalDictionaryEncoding;
    }

    /**
     * Uncompressed counterpart of loadCompressedExternalDictionary, with the same line format and
     * fallbacks. If all three sources fail, an error dialog reports the message of the URL
     * failure.
     */
    public void loadPlainExternalDictionary(String dictionaryURL) {
        try {
            URL url = new URL(dictionaryURL);
            URLConnection conn = url.openConnection();
            dictionary = new Properties();
            if (externalDictionaryEncoding != null) {
                String line = null;
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), externalDictionaryEncoding));
                char ch;
                while ((line = bufReader.readLine()) != null) {
                    if (line.startsWith("SFX=")) {
                        dictionary.setProperty("SFX", line.substring(4));
                        continue;
                    }
                    if (line.length() > 0) {
                        ch = line.charAt(0);
                        dictionary.setProperty(ch + "", line.substring(2));
                    }
                }
            } else
                dictionary.load(conn.getInputStream());
            loadCustomDictionary();
        } catch (Exception ex) {
            InputStream is;
            try {
                is = getClass().getClassLoader().getResourceAsStream(dictionaryURL);
                dictionary = new Properties();
                dictionary.load(is);
                loadCustomDictionary();
            } catch (Throwable thr2) {
                try {
                    is = getClass().getResourceAsStream(dictionaryURL);
                    dictionary = new Properties();
                    dictionary.load(is);
                    loadCustomDictionary();
                } catch (Throwable thr) {
                    JOptionPane.showMessageDialog(null, "Unable to load external dictionary - " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Reads custom_words from spellyxcustom.dict in the user's home directory, creating an empty
     * file when it is missing. A missing entry becomes the empty string, so later indexOf lookups
     * have a string to search. On any error the list is emptied and Add to Dictionary is disabled;
     * nothing is done when user.home is unset.
     */
    public void loadCustomDictionary() {
        try {
            FileInputStream fis;
            String userHome = System.getProperty("user.home");
            if (userHome != null) {
                customDictFile = new File(userHome, "spellyxcustom.dict");
                if (customDictFile.exists()) {
                    fis = new FileInputStream(customDictFile);
                    customDictionary.load(fis);
                    customDictionaryValues = customDictionary.getProperty("custom_words");
                } else
                    customDictFile.createNewFile();
                if (customDictionaryValues == null) customDictionaryValues = "";
            }
        } catch (Exception e) {
            customDictionaryValues = "";
            e.printStackTrace();
            addToDictButton.setEnabled(false);
        }
    }

    /**
     * Replaces one occurrence of replaceAllSearchedWord and then selects the next one. With no
     * selection it first searches from the caret, and an outOfRange result from that search means
     * nothing is left to replace.
     */
    public void replaceAll() {

        if ((textComponent.getSelectedText() == null) || (textComponent.getSelectedText().equals(""))) {
            pos = -1;
            findNext();
        }
        if (outOfRange) return;
        // Styled documents keep the first character's attributes across the replacement, in the
        // same way as the Change button.
        if (textComponent.getDocument() instanceof DefaultStyledDocument) {
            DefaultStyledDocument doc = (DefaultStyledDocument) textComponent.getDocument();
            int start = textComponent.getSelectionStart();
            Element e = doc.getCharacterElement(start);
            AttributeSet attribs = e.getAttributes();
            textComponent.replaceSelection(changeToTextField.getText());
            Element e2 = ((DefaultStyledDocument) textComponent.getDocument()).getCharacterElement(start);
            if (attribs.getAttributeCount() > 1)
                doc.setCharacterAttributes(start, e2.getEndOffset() - start, attribs, true);
        } else
            textComponent.replaceSelection(changeToTextField.getText());
        // The search after the replacement starts from the caret, which replaceSelection leaves
        // after the inserted text, so the new text is not searched again. Setting the field pos to
        // -1 also makes a later moveToNextWord start from the caret.
        pos = -1;
        findNext();
    }

    /**
     * Focuses the component first, so the selection made by findNextWord is shown.
     */
    public void findNext() {
        if (textComponent != null) textComponent.grabFocus();
        findNextWord();
    }

    /**
     * Walks forward from the caret word by word until it selects a word equal, ignoring case, to
     * replaceAllSearchedWord. If it reaches the end first, it shows a message box and sets
     * outOfRange. Its pos is local and starts from the caret on each call, unlike the field that
     * moveToNextWord uses.
     */
    public void findNextWord() {
        int index = -1, pos = -1;
        try {
            while (index == -1) {
                // outOfRange is cleared on each step and set again only on the paths that reach
                // the end.
                outOfRange = false;
                if (pos == -1) pos = textComponent.getCaretPosition();
                if (pos >= textComponent.getDocument().getEndPosition().getOffset()) {
                    JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                    outOfRange = true;
                    return;
                }
                int start = Utilities.getWordStart(textComponent, pos);
                int end = Utilities.getWordEnd(textComponent, pos);
                String selectedText = textComponent.getText(start, end - start);
                if (selectedText == null) return;
                if ((end == textComponent.getDocument().getLength()) && (selectedText.trim().equals(""))) {
                    JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                    outOfRange = true;
                    return;
                }
                if (start == textComponent.getDocument().getLength()) {
                    JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                    outOfRange = true;
                    return;
                }
                if (textComponent.getDocument().getLength() < textComponent.getCaretPosition()) continue;
                if (selectedText.trim().equals("")) {
                    pos += selectedText.length();
                    if (pos >= textComponent.getDocument().getEndPosition().getOffset()) {
                        JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                        outOfRange = true;
                        return;
                    }
                } else if (!selectedText.equalsIgnoreCase(replaceAllSearchedWord)) {
                    pos += selectedText.length();
                    if (pos >= textComponent.getDocument().getEndPosition().getOffset()) {
                        JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                        outOfRange = true;
                        return;
                    }
                } else {
                    // A match is selected and the position moved past it; if that step already
                    // reaches the end, outOfRange is set as well.
                    textComponent.select(Math.min(start, end), Math.max(start, end));
                    pos += selectedText.length();
                    index = 1;
                    if (pos >= textComponent.getDocument().getEndPosition().getOffset()) {
                        JOptionPane.showMessageDialog(null, "Search reached the end of the document", "Search", JOptionPane.INFORMATION_MESSAGE);
                        outOfRange = true;
                        return;
                    }
                }
            }
            return;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Set by findNextWord when the search reaches the end of the text; the Change all loop stops
     * on it.
     */
    boolean outOfRange = false;
    /**
     * The user's custom dictionary file, resolved by loadCustomDictionary and rewritten by Add to
     * Dictionary.
     */
    File customDictFile;
    /**
     * Words chosen with Ignore all; the list is emptied at the start of each component's check.
     */
    Vector ignoredWords = new Vector();
    /**
     * Base form of the last reported word; suggestions are built from it and Change all searches
     * for it.
     */
    String currentWordFound = null;
    /**
     * The word that Change all searches for, compared ignoring case.
     */
    String replaceAllSearchedWord = null;
    /**
     * Custom word list with every word closed by semicolons, static and public so that every
     * instance shares it; the empty string means there are no custom words.
     */
    public static String customDictionaryValues;
}
