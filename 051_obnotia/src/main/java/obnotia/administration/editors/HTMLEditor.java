package obnotia.administration.editors;

import javax.swing.JPanel;

public class HTMLEditor extends JPanel {
    public HTMLEditor(boolean a, boolean b, boolean c, boolean d) {
    }
}
