/*
 * Runnable that copies the equation plug-in's MathML text and rendered image onto a tag button,
 * also printing the text to standard output.
 */
package obnotia.administration.editors.adapters;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import obnotia.math.equationeditor.EquationEditorPluggable;

class TagButtonUpdater implements Runnable {
    //CustomTagAdapter that creted this object
    private final CustomTagAdapter adapter;

    //JButton to be updated
    private final JButton tagbutton;

    TagButtonUpdater(CustomTagAdapter adapter, JButton tagbutton) {
        this.adapter = adapter;
        this. tagbutton = tagbutton;
    }

    /**
     * Casts the adapter's view to the plug-in type, so it needs a loaded plug-in view, not a
     * MissingPluggable.
     */
    public void run() {
        System.out.println("Current content:" +
                           ((EquationEditorPluggable)adapter.dispalyView).getMathMLContent());
        tagbutton.setText(((EquationEditorPluggable)adapter.dispalyView).getMathMLContent());
        tagbutton.setIcon(new ImageIcon(((EquationEditorPluggable)adapter.dispalyView).getImage()));
    }

}
