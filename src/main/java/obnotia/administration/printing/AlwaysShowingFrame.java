package obnotia.administration.printing;

import javax.swing.JFrame;

// a frame that always reports itself as visible and showing
class AlwaysShowingFrame extends JFrame {

    private final PrintingSystem printingSystem;

    AlwaysShowingFrame(PrintingSystem printingSystem) {
        this.printingSystem = printingSystem;
    }

    /**
     * Reporting itself always visible lets components treat this frame as on screen even though it
     * is never shown.
     */
    public boolean isVisible() {
        return true;
    }

    public boolean isShowing() {
        return true;
    }
}
