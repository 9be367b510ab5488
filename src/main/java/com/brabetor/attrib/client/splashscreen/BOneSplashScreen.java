/*
 * Shows startup progress in a fixed-size undecorated dialog owned by the splash frame, with an
 * animated header on top and a card panel that switches between a progress view (message log plus
 * percentage bar) and a login form. start records the time, resets the bar and centers the dialog.
 * setMessage and setProgressValue report loading, and showLoginPanel and showProgressPanel swap
 * cards and pause or restart the animation. stop fills the bar, logs the elapsed time and closes
 * the owner frame. stop needs a prior start, since the chronometer is assigned only there.
 */
package com.brabetor.attrib.client.splashscreen;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.application.BOneType;
import com.brabetor.client.tech.login.BOneHeaderPanel;
import com.brabetor.client.tech.login.BoneLoginPanel;
import com.brabetor.core.util.Chronometer;
import com.brabetor.framework.baas.PasswordStrength;
import com.brabetor.gui.GUITextArea;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BOneSplashScreen extends JDialog {

    private static final Log log = LogFactory.getLog(BOneSplashScreen.class);


    private final ProgressPanel progressPanel;
    private final BOneHeaderPanel bOneHeaderPanel;
    private final BoneLoginPanel boneLoginPanel;
    private final JPanel cardPanel;
    private final CardLayout cardLayout;

    /**
     * Assigned in start and read in stop.
     */
    private Chronometer chronometer;

    private static final String PROGRESS = "PROGRESS";
    private static final String LOGIN = "LOGIN";


    public BOneSplashScreen(BOneType boneType) {
        // The owner is null if BOneSplashFrame.init has not run; JDialog accepts a null owner.
        super(BOneSplashFrame.getFrame(), ATRResource.getString("appli.Title"));
        setUndecorated(true);
        bOneHeaderPanel = new BOneHeaderPanel(boneType, true);
        progressPanel = new ProgressPanel();
        boneLoginPanel = new BoneLoginPanel();

        // Pane
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBackground(Color.WHITE);
        mainPanel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        mainPanel.add(bOneHeaderPanel, BorderLayout.NORTH);

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        cardPanel.add(progressPanel, PROGRESS);
        cardPanel.add(boneLoginPanel, LOGIN);
        cardLayout.show(cardPanel, PROGRESS);

        mainPanel.add(cardPanel, BorderLayout.CENTER);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().setBackground(Color.WHITE);
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Equal minimum, maximum and preferred sizes keep the dialog at 300x400 through the pack
        // call in start.
        Dimension size = new Dimension(300, 400);
        setSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        setPreferredSize(size);
        // The dialog is visible as soon as it is constructed, before start is called.
        setVisible(true);
    }


    public void showProgressPanel() {
        cardLayout.show(cardPanel, PROGRESS);
        bOneHeaderPanel.startAnimation();
    }


    /**
     * A null passwordStrength leaves password changes disabled, and the client id field is only
     * ever shown here, never hidden.
     */
    public void showLoginPanel(BoneLoginPanel.OkCancelButtonsFunctor okCancelButtonsFunctor, PasswordStrength passwordStrength, boolean shouldProvideClientIdInLoginForm) {
        cardLayout.show(cardPanel, LOGIN);
        boneLoginPanel.setOkCancelButtonsFunctor(okCancelButtonsFunctor);

        if (passwordStrength != null) {
            boneLoginPanel.allowPasswordChanges(passwordStrength);
        }
        if (shouldProvideClientIdInLoginForm) {
            boneLoginPanel.showClientIdField();
        }
        bOneHeaderPanel.pauseAnimation();
    }


    public void waitLogin() {
        // Returns at once. Only the exact property value "true" submits the form automatically;
        // any other value does nothing here.
        boolean isDevMode = "true".equals(System.getProperty("dev.version"));
        if (isDevMode) {
            // Si mode DEV : valider le formulaire pour se connecter directement
            boneLoginPanel.validateForm();
        }
    }


    /**
     * Messages accumulate in the text area and are also logged at info level; each call shows the
     * dialog again.
     */
    public void setMessage(String message) {
        progressPanel.setMessage(message);
        setVisible(true);
        log.info(message);
    }

    /**
     * JProgressBar clamps the value to its 0 to 100 range, so 150 shows 100%.
     */
    public void setProgressValue(int value) {
        progressPanel.setProgressValue(value);
        setVisible(true);
    }


    public void start() {
        chronometer = Chronometer.init();

        // Debut de l'animation
        bOneHeaderPanel.startAnimation();

        // Barre de progression a zero
        setProgressValue(0);

        pack();
        Dimension ecran = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = getSize();
        // Centers the dialog on screen: a 1920x1080 screen and a 300x400 dialog give location
        // (810, 340).
        setLocation(ecran.width / 2 - size.width / 2, ecran.height / 2 - size.height / 2);
        setVisible(true);

        // Positionner le SplashScreen au premier plan
        EventQueue.invokeLater(() -> {
            toFront();
            requestFocus();
        });
    }

    public void stop() {
        // stop de l'animation
        bOneHeaderPanel.stopAnimation();
        // Barre de progression a 100%
        setProgressValue(100);
        setVisible(false);
        log.info("B-ONE Started in: " + chronometer.getDeltaInSecond());

        // Disposing the owner frame also disposes this dialog, which it owns.
        BOneSplashFrame.close();
    }


    private static class ProgressPanel extends JPanel {
        /**
         * The range is 0 to 100, so the value is the percentage painted on the bar.
         */
        private final JProgressBar progressBar = new JProgressBar(0, 100);
        private final GUITextArea messageTextArea = new GUITextArea();


        private ProgressPanel() {
            super(new BorderLayout());

            // Barre de progression avec le pourcentage
            progressBar.setStringPainted(true);

            // Zone de texte de message
            messageTextArea.setEditable(false);

            add(createMessageScrollPane(), BorderLayout.CENTER);
            add(progressBar, BorderLayout.SOUTH);
        }


        public void setProgressValue(int value) {
            progressBar.setValue(value);
        }


        public void setMessage(String message) {
            messageTextArea.append(message + "\n");
            // Moving the caret to the end keeps the newest line scrolled into view.
            messageTextArea.setCaretPosition(messageTextArea.getText().length());
        }


        private JScrollPane createMessageScrollPane() {
            JScrollPane spTa = new JScrollPane();
            spTa.getViewport().add(messageTextArea, null);
            return spTa;
        }
    }
}
