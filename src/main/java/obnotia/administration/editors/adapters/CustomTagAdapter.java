/*
 * Adapts an HTML custom tag to an inline equation view inside the HTML editor.
 * setVisualRepresentationComponent loads the equation plug-in class by name, builds a view from
 * it, seeds it with the tag string and places it in the given container. When the adapter is
 * enabled it also adds a small expand button. If anything fails, a MissingPluggable showing the
 * same string takes the view's place. While a view exists, the tag string is read from and written
 * to that view rather than the local field, and a click on the expand button opens a reused dialog
 * whose result goes to the view and to HTMLEditor.statementsDecoding.
 */
package obnotia.administration.editors.adapters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTML;

import obnotia.administration.editors.EquationEditorDialog;
import obnotia.administration.editors.HTMLEditor;
import obnotia.common.MissingPluggable;
import obnotia.common.PluggableComponent;

/**
 * CustomTagAdapter is an Adapter class employed for creating visual
 * representations of custom tags inside HTMLEditor instances.<p>
 * An instance of this class loads the equation editor plug-in and initializes
 * it with the same content value at which the tag, that the adapter works for,
 * was created.<br>
 * If the plug-in cannot be loaded, a MissingPluggable object is used instead.
 */

public class CustomTagAdapter extends GenericTagAdapter implements ActionListener,
MouseListener {
    /**
     * Plug-in class, loaded by name on first use and shared by every adapter so later adapters
     * skip the lookup.
     */
    static Class equationEditorClass = null;

    //window icon to be used when editing custom tags externally 
    static ImageIcon externalWindowIcon = null;

    //the component associated with this adapter used for rendering tag
    Component dispalyView;

    //HTMLEditor instance in whose context this class adapts
    HTMLEditor htmlEditor;
    
    //custom dialgo, reused when editing current custom tag
    EquationEditorDialog customTagDialog;

    //custom tag string
    String tagString;

    public CustomTagAdapter() {
        super();
    }

    //sets string to serve as a value for the custom tag linked to this adapter
    public void setCustomTagString(String tagString) {
        // The field is set even when a view exists, so a view built later by
        // setVisualRepresentationComponent is seeded with this value.
        this.tagString = tagString;
        if (dispalyView != null) {
            ((PluggableComponent)dispalyView).setContent(tagString);
        }
    }

    //returns a custom tag string to edit as a string in custom editor
    public String getCustomTagString() {
        // Live content of the view wins over the field, so edits made inline in the plug-in are
        // returned; the field only answers before a view is built.
        if (dispalyView != null) {
            return (String)((PluggableComponent)dispalyView).getContent();
        } else {
            return tagString;
        }
    }

    //returns a custom tag string to serve the custom tag value
    public String getGeneratedOutput() {
        // Same source as getCustomTagString; both yield the plug-in's current content once a view
        // exists.
        if (dispalyView != null) {
            return (String)((PluggableComponent)dispalyView).getContent();
        } else {
            return tagString;
        }
    }

    /**
     * Button actions are ignored; editing starts from the mouse clicks handled in mouseClicked.
     */
    public void actionPerformed(ActionEvent e) {
        return;
    }
    
    
    public Component getVisualRepresentationComponent() {
        return visualRepresentationComponent;
    }


    public void setReusedVisualRepresentationComponent(Component
                                                       visualRepresentationComponent) {
        // A JButton container means a plain placeholder: it gets this adapter as listener and a
        // fixed message instead of an equation view.
        if (visualRepresentationComponent instanceof JButton) {
            JButton tagbutton = (JButton)visualRepresentationComponent;
            tagbutton.addActionListener(this);
            tagbutton.addMouseListener(this);
            tagbutton.setText("Unable to load Obnotia EquationEditor");
        } else {
            // Reuses the dispalyView built earlier rather than loading the plug-in again; a null
            // view makes the calls below throw and lands in the catch.
            try {
                ((Container)visualRepresentationComponent).add(dispalyView, BorderLayout.CENTER);
                dispalyView.setEnabled(enabled);
                if (enabled) {
                    // Icon and button failures are swallowed here so the equation view stays in
                    // place, just without the expand button.
                    try {
                        // The icon is loaded once and shared.
                        if (externalWindowIcon == null) {
                            externalWindowIcon =
                                    new ImageIcon(
                                            getClass().getResource("/obnotia/administration/editors/icons/expand-window.gif"));
                                            }
                        JButton extButton = new JButton(externalWindowIcon);
                        extButton.setBorder(null);
                        extButton.setContentAreaFilled(false);
                        extButton.setFocusPainted(false);
                        extButton.setToolTipText("Edit equation externally");
                        ((Container)visualRepresentationComponent).add(extButton,
                                BorderLayout.EAST);
                        // Clicks on this button reach mouseClicked, which opens the external
                        // editor dialog.
                        extButton.addMouseListener(this);
                    } catch (Throwable thr) {}
                }

            } catch (Throwable thr) { //extension not found
                // Any failure above replaces the view with a MissingPluggable carrying the tag
                // string.
                dispalyView = new MissingPluggable("Plug-in not found");
                ((PluggableComponent)dispalyView).setContent(tagString);
            }
        }
        // Stored last, so getVisualRepresentationComponent and the window lookup in mouseClicked
        // see this container.
        this.visualRepresentationComponent = visualRepresentationComponent;

    }
    
    public void setVisualRepresentationComponent(Component
                                                 visualRepresentationComponent) {
        if (visualRepresentationComponent instanceof JButton) {
            JButton tagbutton = (JButton)visualRepresentationComponent;
            tagbutton.addActionListener(this);
            tagbutton.addMouseListener(this);
            tagbutton.setText("Unable to load Obnotia EquationEditor");
        } else {
            try {
                // The lookup runs only while the cache is empty; a failed lookup throws before the
                // assignment, leaving it null so the next adapter retries.
                if (equationEditorClass == null) {
                    equationEditorClass =
                            Class.forName("obnotia.math.equationeditor.EquationEditorPluggable");
                }
                // Each adapter gets its own plug-in instance; menu, toolbar and source pane are
                // hidden so only the equation shows inside the document.
                dispalyView = (Component)equationEditorClass.newInstance();

                ((PluggableComponent)dispalyView).setMainMenuVisible(false);
                ((PluggableComponent)dispalyView).setToolbarVisible(false);
                ((PluggableComponent)dispalyView).setSourceVisible(false);
                ((PluggableComponent)dispalyView).setContent(tagString);
                ((Container)visualRepresentationComponent).add(dispalyView, BorderLayout.CENTER);
                // The view follows the enabled flag from GenericTagAdapter, and the expand button
                // is only added when enabled.
                dispalyView.setEnabled(enabled);
                if (enabled) {
                    try {
                        if (externalWindowIcon == null) {
                            externalWindowIcon =
                                    new ImageIcon(
                                            getClass().getResource("/obnotia/administration/editors/icons/expand-window.gif"));
                                            }
                        JButton extButton = new JButton(externalWindowIcon);
                        extButton.setBorder(null);
                        extButton.setContentAreaFilled(false);
                        extButton.setFocusPainted(false);
                        extButton.setToolTipText("Edit equation externally");
                        ((Container)visualRepresentationComponent).add(extButton,
                                BorderLayout.EAST);
                        extButton.addMouseListener(this);
                    } catch (Throwable thr) {}
                }

            } catch (Throwable thr) { //extension not found
                // Any Throwable, including a missing class, puts a MissingPluggable in the center
                // of the container that still holds the tag string.
                dispalyView = new MissingPluggable("Plug-in not found");
                ((PluggableComponent)dispalyView).setContent(tagString);
                ((Container)visualRepresentationComponent).add(dispalyView, BorderLayout.CENTER);
            }

        }
        this.visualRepresentationComponent = visualRepresentationComponent;
    }

    public void mouseClicked(MouseEvent e) {
        // Read-only tags ignore clicks, so neither the dialog nor the stored content changes.
        if (isReadOnly()) {
            return;
        }
        // The dialog is built once per adapter and reused; its owner is the window holding the
        // tag, cast to Frame or otherwise to Dialog.
        if (customTagDialog == null) {
            if (SwingUtilities.windowForComponent(getVisualRepresentationComponent()) instanceof Frame) {
                customTagDialog =
                        new EquationEditorDialog((Frame)SwingUtilities.windowForComponent(getVisualRepresentationComponent()),
                        true);
            } else {
                customTagDialog =
                        new EquationEditorDialog((Dialog)SwingUtilities.windowForComponent(getVisualRepresentationComponent()),
                        true);

            }
        }
        // The dialog is seeded with the current content and read back once setVisible returns; a
        // null result leaves the view and the map unchanged.
        customTagDialog.setMathMLContent(getCustomTagString());
        customTagDialog.setVisible(true);
        String newContent = customTagDialog.getMathMLContent();
        if (newContent != null) {
            setCustomTagString(newContent);
            // The decoding map is keyed by the element's VALUE attribute, so that entry now maps
            // to the edited content.
            HTMLEditor.statementsDecoding.put(getElement().getAttributes().
                    getAttribute(HTML.Attribute.VALUE), newContent);
        }
    }

    /**
     * Only clicks matter to this adapter; the other mouse events are no-ops.
     */
    public void mouseEntered(MouseEvent e) {
        return;
    }

    public void mouseExited(MouseEvent e) {
        return;
    }

    public void mousePressed(MouseEvent e) {
        return;
    }

    public void mouseReleased(MouseEvent e) {
        return;
    }
    
    /**
     * A tag string equal to "pbr" is read-only by itself; other tags defer to the document's
     * readonly sections checked in GenericTagAdapter.
     */
    public boolean isReadOnly() {
        if (getCustomTagString().equals("pbr")) {
            return true;
        }
        else {
            return super.isReadOnly();
        }
    }
    
    public void setHTMLEditor(HTMLEditor htmlEditor) {
        this.htmlEditor = htmlEditor;
    }
}
