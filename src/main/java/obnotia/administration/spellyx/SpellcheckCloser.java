/*
 * Window listener that reacts only to window-closing events, passing each one to the owning
 * Spellcheck's closeDialog method.
 */
package obnotia.administration.spellyx;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SpellcheckCloser extends WindowAdapter {
  
    private final Spellcheck spellcheck;

  
    SpellcheckCloser(Spellcheck spellcheck) {
        this.spellcheck = spellcheck;
    }

  
    public void windowClosing(WindowEvent evt) {
        spellcheck.closeDialog(evt);
    }
}
