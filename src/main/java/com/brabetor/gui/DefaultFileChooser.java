/*
 * A text field with an icon button beside it, used to pick a file by typing or through a Swing
 * open dialog. Pressing the button pushes any typed text into the JFileChooser, applies an
 * extension filter built from the constructor arguments, shows the dialog and writes the chosen
 * file's name back into the field. getPath returns the chooser's full path only while the field
 * still shows that file's name; otherwise it returns the typed text. The directory shown when the
 * dialog last closed is kept and reopened next time.
 */
package com.brabetor.gui;

import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class implements standart FileChooser as a JComonent. 
 */
public class DefaultFileChooser extends JPanel
{
    private static final Log log = LogFactory.getLog(DefaultFileChooser.class);
    private ImageIcon fileChooserImage;
    /**
     * Directory the dialog showed when it was last closed, whether approved or cancelled; null
     * until the dialog has been opened once.
     */
    private File currentDirectory;
    private String[] filters;
    private String description;
    /**
     * Created in jbInit and left null if that step throws; the public methods and the button
     * handler check for null before using it.
     */
    private JFileChooser chooser;
    private BorderLayout borderLayout1 = new BorderLayout();
    private GUITextField fileName = new GUITextField();
    private JButton chooseButton = new JButton();

    /**
     * Creates the chooser with the given extension filters and filter description.
     */
    public DefaultFileChooser(String[] filters, String description)
    {
        // filters and description are assigned only after jbInit returns, so if it throws they
        // stay null.
        try
        {
            jbInit();
            this.filters = filters;
            this.description = description;
        }
        catch(Exception e)
        {
            log.error("Error occured while initializing FileChooser", e);
        }

    }

    /**
     * Uses toString, so a null argument throws NullPointerException.
     */
    void setText(Object s)
    {
        fileName.setText(s.toString());
    }

    /**
     * setFileSelectionMode
     *
     * @param mode int
     */
    public void setFileSelectionMode(int mode)
    {
        if(chooser != null)
        {
            chooser.setFileSelectionMode(mode);
        }
    }

    /**
     * setSelectedFile
     *
     * @param file String
     */
    public void setSelectedFile(String file)
    {
        if(chooser != null)
        {
            try
            {
                // In directory-only mode the path becomes the chooser's current directory instead
                // of its selection; files-only and any other mode select the file.
                if(chooser.getFileSelectionMode() == JFileChooser.FILES_ONLY)
                {
                    chooser.setSelectedFile(new File(file));
                }
                else if(chooser.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY)
                {
                    chooser.setCurrentDirectory(new File(file));
                }
                else
                {
                    chooser.setSelectedFile(new File(file));
                }
            }
            catch(Exception ex)
            {
                log.error("Error occured while selecting file in FileChooser", ex);
            }
        }
        // The text field is updated even when there is no chooser or the selection step threw.
        setText(file);
    }

    /**
     * getText
     *
     * @return String
     */
    String getText()
    {
        return fileName.getText();
    }

    /**
     * getPath
     *
     * @return String
     */
    public String getPath()
    {
        // Falls back to the typed text when no chooser exists, nothing has been picked yet, or the
        // text no longer matches the picked file.
        if(chooser == null || !textMatchesSelection())
        {
            return fileName.getText();
        }
        else
        {
            // For example, text "a.txt" with selection dir/a.txt returns "dir/a.txt", not the
            // text.
            return chooser.getSelectedFile().getPath();
        }
    }

    /**
     * Compares only the file name, not the path, with the field text, because the approve branch
     * writes just the name; a null selection never matches.
     */
    private boolean textMatchesSelection()
    {
        File selected = chooser.getSelectedFile();
        return selected != null && selected.getName().equals(fileName.getText());
    }

    void chooseButton_actionPerformed(ActionEvent e)
    {
        if(chooser == null)
        {
            return;
        }
        // The filter is rebuilt on every open and replaces the previously added one.
        ExtensionFileFilter filter = new ExtensionFileFilter(filters, description);
        // Text typed since the last pick is pushed into the chooser first, so the dialog opens on
        // what the user typed.
        if(!textMatchesSelection())
        {
            setSelectedFile(getText());
        }
        // Applied after the typed text, so in directory-only mode the remembered directory
        // replaces the one taken from the text.
        if(currentDirectory != null)
        {
            chooser.setCurrentDirectory(currentDirectory);
        }
        // Resetting first keeps filters from earlier openings from piling up; only the chooser's
        // default filters and this one remain.
        chooser.resetChoosableFileFilters();
        chooser.addChoosableFileFilter(filter);
        // Modal; blocks until the dialog closes, with the panel's container as its parent.
        int returnVal = chooser.showOpenDialog(this.getParent());
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
            boolean displayFullPath = false;
            if(displayFullPath)
            {
                setText(chooser.getSelectedFile().getPath());
            }
            else
            {
                // Writing only the name keeps textMatchesSelection true until the user edits the
                // field.
                setText(chooser.getSelectedFile().getName());
            }
        }
        currentDirectory = chooser.getCurrentDirectory();
    }

    void fileName_actionPerformed(ActionEvent e)
    {

    }

    /**
     * Focus on the panel is handed to the text field.
     */
    void this_focusGained(FocusEvent e)
    {
        fileName.requestFocus();
    }

    /**
     * Text field fills the centre and the button sits to its east.
     */
    private void jbInit()
    {
        this.setLayout(borderLayout1);
        chooseButton.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        chooseButton.setMargin(new Insets(0, 0, 0, 0));
        chooseButton.setVerticalAlignment(SwingConstants.TOP);
        chooseButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                chooseButton_actionPerformed(e);
            }
        });
        fileName.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fileName_actionPerformed(e);
            }
        });
        this.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                this_focusGained(e);
            }
        });
        this.add(fileName, BorderLayout.CENTER);
        this.add(chooseButton, BorderLayout.EAST);
        try
        {

            // Icon lookup and chooser creation share one try, so if the lookup throws the chooser
            // is never created and getPath falls back to the typed text; the button then gets a
            // null icon.
            fileChooserImage = IconsResource.getImageIcon("chooser.icon");
            chooser = new JFileChooser();
        }
        catch(Exception ex)
        {
            log.error("Error occured while initializing FileChooser", ex);
        }

        chooseButton.setIcon(fileChooserImage);

    }

}
