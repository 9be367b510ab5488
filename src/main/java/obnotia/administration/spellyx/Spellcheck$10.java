/*
 * Action listener bound to one Spellcheck; each action event is passed, together with that
 * Spellcheck, to Spellcheck.access$900.
 */
package obnotia.administration.spellyx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Spellcheck$10 implements ActionListener {
  
    private final Spellcheck spellcheck;

  
    Spellcheck$10(Spellcheck spellcheck) {
        this.spellcheck = spellcheck;
    }

  
    public void actionPerformed(ActionEvent evt) {
        Spellcheck.access$900(spellcheck, evt);
    }
}
