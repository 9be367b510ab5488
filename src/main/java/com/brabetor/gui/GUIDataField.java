package com.brabetor.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Text field that validates its input when focus is lost or an action is fired.
 */
public class GUIDataField extends javax.swing.JTextField implements FormatConstants
{
    /**
     * invalid
     */
    protected boolean invalid = false;
    /**
     * inputRequired
     */
    private final boolean inputRequired = false;

    /**
     * GUIDataField
     */
    public GUIDataField()
    {
        this(0);
    }

    /**
     * GUIDataField
     *
     * @param width int
     */
    public GUIDataField(int width)
    {
        super(width);
        
        this.initListener();
        this.initSize();
    }

    /**
     * setText
     *
     * @param text String
     */
    public final synchronized void setText(String text)
    {
        String oldText = this.getText();
        super.setText(text);
        // Caret goes to the start so the beginning of long values is visible.
        super.setCaretPosition(0);
        // Fires a text change from setText calls only, not from typing.
        firePropertyChange("text", oldText, text);
    }

    /**
     * isInputRequired
     *
     * @return boolean
     */
    public boolean isInputRequired()
    {
        return(false);
    }

    /**
     * initSize
     */
    void initSize()
    {
        this.setMinimumSize(new Dimension(80, 20));
        this.setPreferredSize(new Dimension(80, 20));
    }

    /**
     * validateInput
     *
     * @return boolean
     */
    public final boolean validateInput()
    {
        String s = this.getText().trim();

        // Blank or whitespace-only input counts as valid unless input is required, which it never
        // is here.
        if(s.isEmpty())
        {
            return(!this.isInputRequired());
        }

        return(checkInput());
    }

    /**
     * checkInput
     *
     * @return boolean
     */
    protected boolean checkInput()
    {
        return true;
    }

    /**
     * paintInvalid
     *
     * @param invalid boolean
     */
    void paintInvalid(boolean invalid)
    {
        this.setForeground(invalid ? Color.red : Color.black);
    }

    /**
     * Act on invalid input
     *
     * @param invalid boolean
     */
    protected void actionOnInvalid(boolean invalid)
    {
        this.paintInvalid(invalid);
    }

    /**
     * Init listener for datafield
     */
    private void initListener()
    {
        this.addMouseListener(new CutCopyPasteListener(this));

        this.addKeyListener(new KeyAdapter()
        {

            /**
             * keyTyped
             *
             * @param evt KeyEvent
             */
            public void keyTyped(KeyEvent evt)
            {
                // Any keystroke clears the invalid marking so the user gets neutral feedback while
                // correcting.
                if(GUIDataField.this.invalid)
                {
                    GUIDataField.this.invalid = false;
                    GUIDataField.this.actionOnInvalid(GUIDataField.this.invalid);
                }
            }
        });

        this.addFocusListener(new FocusAdapter()
        {

            /**
             * focusLost
             *
             * @param evt FocusEvent
             */
            public void focusLost(FocusEvent evt)
            {
                // Validation runs both on focus loss and on Enter; its result is not acted on
                // here.
                GUIDataField.this.validateInput();
            }
        });

        this.addActionListener(evt -> GUIDataField.this.validateInput());
    }


}
