/*
 * A word-wrapping text area of 4 rows and 30 columns whose document limits input to a set number
 * of characters, 255 by default, with a cut, copy and paste mouse listener attached.
 */
package com.brabetor.gui;

import javax.swing.JTextArea;

public class GUITextArea extends JTextArea {

    public GUITextArea() {
        this(255);
    }

    public GUITextArea(int maxCharacters) {
        super(4, 30); // avoid automatic size computation
        LimitedPlainDocument limitedPlainDocument = new LimitedPlainDocument();
        limitedPlainDocument.setMaxCharacters(maxCharacters);
        setDocument(limitedPlainDocument);
        setLineWrap(true);
        setWrapStyleWord(true);
        addMouseListener(new CutCopyPasteListener(this));
    }
}
