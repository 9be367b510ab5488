/*
 * Shows a path stored in a string field of the selected managed object, with a "..." button that
 * opens a file chooser and writes the chosen path back into that object. The button is enabled
 * only while an object of the field's type is selected and the read-only check is false. The text
 * editor comes from the editor factory, so typing is handled there; this class only handles the
 * chooser route. One static chooser is shared by every instance, so the selection mode, filter and
 * start directory set through one instance apply to all of them.
 */
package com.brabetor.gui.mo.field;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.AbstractMoComponent;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
 * Field to display a path with navigation opportunities.
 */
public class JMoPathField extends JPanel implements AbstractMoComponent
{
    /**
     * Static and shared by every instance, so each constructor call and each filter setter changes
     * the chooser for all path fields.
     */
    private static final JFileChooser chooser = new JFileChooser();
    private final JButton pathButton;
    private final JTextComponent textField;
    private final StringField field;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;

    public JMoPathField(StringField field, MoSet moSet, MoSelectionHandler selectionHandler,
                        MoDescriptionHandler descriptionHandler, boolean isGraphicalReadOnly,
                        ReadOnlyFunctor readOnlyFunctor)
    {
        setName(MoGuiUtils.getFieldFullName(field));
        this.field = field;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isGraphicalReadOnly);
        editorFactory.setReadOnlyFunctor(readOnlyFunctor);

        // The button is built through the same editor factory as the text editor, so it gets the
        // read-only handling that the factory applies.
        pathButton = editorFactory.getJButton(
                JButtonBuilder.init()
                        .withLabel("...")
                        .withIcon(null)
        );
        pathButton.setName("pathButton");

        // Each new instance resets the shared chooser to directories only and to the system temp
        // directory. A filter setter therefore has to be called after construction to take effect.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setCurrentDirectory(new File(System.getProperty("java.io.tmpdir")));
        pathButton.addActionListener(e -> showDirectoryDialog());
        // Starts disabled, because no object is known to be selected yet; the selection listener
        // below turns it on.
        pathButton.setEnabled(false);
        selectionHandler.addListener(field.getObjectType(), new MoSingleSelectionListener()
        {
            @Override
            public void moSelected(ManagedObject mo)
            {
                // Checked again on every selection. A null selection or a read-only answer from
                // the functor disables the button.
                pathButton.setEnabled(mo != null && !readOnlyFunctor.isReadOnly());
            }
        });

        // The field's maximum length picks the editor. For example, 256 gives a scrolling text
        // area and 255 gives a one-line field.
        if (field.getMaxLength() > 255)
        {
            this.textField = editorFactory.getJMoTextArea(field, moSet, selectionHandler, descriptionHandler, isGraphicalReadOnly);
            setLayout(new GridBagLayout());
            // The scroll pane spans two grid rows and takes all extra space, while the button
            // stays at its preferred size in the top-right cell.
            add(new JScrollPane(textField), new GridBagConstraints(0, 0, 1, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            add(pathButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        }
        else
        {
            this.textField = editorFactory.getJMoTextField(field, moSet, selectionHandler, descriptionHandler, isGraphicalReadOnly);
            setLayout(new BorderLayout());
            add(textField, BorderLayout.CENTER);
            add(pathButton, BorderLayout.EAST);
        }
    }

    public void setFileFilter(FileFilter fileFilter)
    {
        // Switches the shared chooser to files only, so later dialogs from every instance accept
        // files rather than folders.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(fileFilter);
    }

    public void setDirectoryFilter(FileFilter fileFilter)
    {
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setFileFilter(fileFilter);
    }

    public void setFileAndDirectoryFilter(FileFilter fileFilter)
    {
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setFileFilter(fileFilter);
    }

    private void showDirectoryDialog()
    {
        // When the field holds a non-empty path, the dialog opens at that location; otherwise it
        // keeps its last directory.
        String path = textField.getText();

        if (path != null && !"".equals(path))
        {
            File file = new File(path);
            while (file != null && !file.exists() && file.isFile())
            {
                file = file.getParentFile();
            }
            chooser.setCurrentDirectory(file);
        }
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            // The path is written only if an object of the field's type is currently selected; if
            // there is none, an approved choice is dropped.
            ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(field.getObjectType());
            if (lastSelectedMo != null)
            {
                File selectedFile = chooser.getSelectedFile();
                // In directory mode a chosen file is replaced by its parent folder, so the stored
                // value is always a directory path in that mode.
                if ((chooser.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY) && selectedFile.isFile())
                {
                    selectedFile = selectedFile.getParentFile();
                }
                // Writing into the MoSet rather than the text component lets the factory-made
                // editor refresh through its own update handling.
                moSet.update(lastSelectedMo.getKey(), field, selectedFile.getPath());
            }
        }
    }
}
