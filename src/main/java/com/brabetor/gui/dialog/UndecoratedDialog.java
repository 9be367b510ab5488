/*
 * Modal borderless dialog whose body, title and OK/Cancel behaviour come from a Functor. The
 * constructor asks the functor once for its panel and title, frames the panel with an alert line
 * and buttons under a draggable title bar, and packs. Each showing centres the dialog over the
 * parent component and binds Escape. OK asks functor.ok() for a ReturnDialog and either hides the
 * dialog or shows the returned error, while Cancel and Escape call functor.cancel() and hide.
 */
package com.brabetor.gui.dialog;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class UndecoratedDialog extends JDialog {

    /**
     * Component the dialog is centred over each time it is shown; it also yields the owner frame.
     */
    private final JComponent parent;

    private final Functor functor;
    /**
     * Created before createLayout runs, because createMainPanel places it below the functor's
     * panel.
     */
    private final AlertLabel alertLabel;

    public UndecoratedDialog(JComponent parent, Functor functor) {
        super(JOptionPane.getFrameForComponent(parent));
        alertLabel = new AlertLabel();

        this.parent = parent;
        this.functor = functor;
        setUndecorated(true);
        // Because the dialog is modal, super.setVisible(true) blocks its caller until OK, Cancel
        // or Escape hides it.
        setModal(true);

        JPanel mainWithMovePanel = createLayout();
        getContentPane().add(mainWithMovePanel, BorderLayout.CENTER);

        // Sizes the dialog to its assembled content, and setVisible relies on that size to centre
        // it.
        pack();
    }

    public static ReturnDialog returnError(String message) {
        return new ReturnDialog(ReturnDialog.Status.ERROR, message);
    }

    public static ReturnDialog returnSuccess() {
        return new ReturnDialog(ReturnDialog.Status.OK, "");
    }

    private JPanel createLayout() {
        getContentPane().setLayout(new BorderLayout());
        JPanel mainWithMovePanel = new JPanel(new BorderLayout());
        mainWithMovePanel.add(createTitlePanel(), BorderLayout.NORTH);
        mainWithMovePanel.add(createMainPanel(), BorderLayout.CENTER);

        // Add a border to the main dialog panel
        mainWithMovePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));

        return mainWithMovePanel;
    }

    private JPanel createMainPanel() {
        // An external panel use to add the alert panel
        JPanel externalPanel = new JPanel(new BorderLayout());
        // Called only here, once per dialog, so the functor's panel lives as long as the dialog.
        JPanel dialogPanel = functor.createDialogPanel();
        dialogPanel.setName("dialogPanel");
        externalPanel.add(dialogPanel, BorderLayout.CENTER);
        externalPanel.add(alertLabel, BorderLayout.SOUTH);
        // Main panel
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(externalPanel, BorderLayout.CENTER);
        mainPanel.add(createButtonsPanel(), BorderLayout.SOUTH);

        // Runs after every child is added, so the recursion also reaches the functor's panel and
        // the button row.
        setBackgroundWhite(mainPanel);

        mainPanel.setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, Color.WHITE));
        return mainPanel;
    }

    private JPanel createTitlePanel() {
        MyMouseListener listener = new MyMouseListener(this);

        JPanel movePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        movePanel.add(createTitleLabel());
        movePanel.addMouseListener(listener);
        movePanel.addMouseMotionListener(listener);
        movePanel.setBackground(new Color(225, 240, 255));
        movePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
        return movePanel;
    }

    private JLabel createTitleLabel() {
        JLabel label = new JLabel(functor.getTitle());
        label.setName("titleLabel");
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }

    @Override
    public void setVisible(boolean isVisible) {
        // Clears any error left by an earlier rejected OK, both when showing and when hiding.
        alertLabel.clear();
        if (isVisible) {
            Point componentLocation;
            try {
                // getLocationOnScreen throws when the parent is not showing; the fallback uses its
                // position within its own container.
                componentLocation = parent.getLocationOnScreen();
            } catch (IllegalComponentStateException e) {
                componentLocation = parent.getLocation();
            }
            Dimension componentSize = parent.getSize();
            Dimension dialogSize = getSize();
            // These offsets align the two centres. For example, a parent of 800x600 at (100,50)
            // and a dialog of 300x200 give x 250 and y 200, so the dialog lands at (350,250). A
            // dialog larger than its parent gets negative offsets.
            int x = componentSize.width / 2 - dialogSize.width / 2;
            int y = componentSize.height / 2 - dialogSize.height / 2;

            componentLocation.translate(x, y);
            setLocation(componentLocation);
            // Bound before super.setVisible because, for a modal dialog, that call does not return
            // until the dialog closes.
            registerEscapeKey();
        } else {
            unregisterEscapeKey();
        }
        super.setVisible(isVisible);
    }

    private void setBackgroundWhite(JPanel panel) {
        panel.setBackground(Color.WHITE);
        // Only nested JPanels are recursed into; other components turn white, but their own
        // children keep their backgrounds.
        Component[] components = panel.getComponents();
        for (Component component : components) {
            component.setBackground(Color.WHITE);
            if (component instanceof JPanel) {
                setBackgroundWhite((JPanel) component);
            }
        }
    }

    private JPanel createButtonsPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton okButton = new JButton(ATRResource.getString("button.OK"), IconsResource.getImageIcon("button.ok.icon"));
        okButton.addActionListener((ActionEvent e) -> {
            ReturnDialog returnDialog = functor.ok();
            // On failure the dialog stays open, and pack resizes it so the error line fits.
            if (returnDialog.getStatus() == ReturnDialog.Status.OK) {
                setVisible(false);
            } else {
                String message = returnDialog.getMessage();
                alertLabel.error(message);
                pack();
            }
        });

        JButton cancelButton = new JButton(ATRResource.getString("button.Cancel"), IconsResource.getImageIcon("cancelButton"));
        cancelButton.addActionListener((ActionEvent e) -> {
            // cancel runs before hiding, in the same order as the Escape action.
            functor.cancel();
            setVisible(false);
        });
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        return buttonPanel;
    }

    private void registerEscapeKey() {
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "hideOnEscapeKey");
        getRootPane().getActionMap().put("hideOnEscapeKey", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                functor.cancel();
                setVisible(false);
            }
        });
    }

    private void unregisterEscapeKey() {
        // The Escape key stroke stays in the input map but resolves to no action until the next
        // showing.
        getRootPane().getActionMap().remove("hideOnEscapeKey");
    }

    @Override
    public void dispose() {
        unregisterEscapeKey();
        super.dispose();
    }

    /**
     * Lets the title bar drag the dialog. A press records the offset from the pointer to the
     * dialog's corner, and each drag moves the dialog so that offset is kept.
     */
    private static class MyMouseListener implements MouseListener, MouseMotionListener {

        private final UndecoratedDialog undecoratedDialog;
        private boolean moveStarted = false;

        private int deltaX;

        private int deltaY;

        private MyMouseListener(UndecoratedDialog undecoratedDialog) {
            this.undecoratedDialog = undecoratedDialog;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
            ((JPanel) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            // Start Move
            moveStarted = true;
            Point dialogLocationOnScreen = undecoratedDialog.getLocationOnScreen();
            Point mouseLocationOnScreen = e.getLocationOnScreen();
            // For example, a dialog at (200,100) and a press at (230,110) give a delta of
            // (-30,-10). A drag to (300,150) then places the dialog at (270,140).
            deltaX = dialogLocationOnScreen.x - mouseLocationOnScreen.x;
            deltaY = dialogLocationOnScreen.y - mouseLocationOnScreen.y;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            ((JPanel) e.getSource()).setCursor(Cursor.getDefaultCursor());
            moveStarted = false;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Drags are ignored unless a press on the title bar started a move.
            if (moveStarted) {
                Point mouseLocationOnScreen = e.getLocationOnScreen();
                mouseLocationOnScreen.translate(deltaX, deltaY);

                // Move the dialog
                undecoratedDialog.setLocation(mouseLocationOnScreen);
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
        }

    }

    /**
     * Result of Functor.ok(); it can only be built through returnSuccess or returnError, while its
     * private getters stay reachable from the enclosing dialog.
     */
    public static class ReturnDialog {

        private final Status status;
        private final String message;

        private ReturnDialog(Status status, String message) {
            this.status = status;
            this.message = message;
        }

        private Status getStatus() {
            return status;
        }

        private String getMessage() {
            return message;
        }

        private enum Status {
            OK,
            ERROR
        }
    }

    /**
     * Supplies the dialog's behaviour: createDialogPanel and getTitle are called while the
     * constructor builds the layout, ok on each OK press, and cancel on Cancel or Escape.
     */
    public interface Functor {

        ReturnDialog ok();

        void cancel();

        JPanel createDialogPanel();

        String getTitle();

    }
}
