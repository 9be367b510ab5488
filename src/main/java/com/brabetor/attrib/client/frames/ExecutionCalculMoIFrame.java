/*
 * Launches an equity (EQA) or fixed-income (FIA) calculation for one CalculType. The type supplies
 * the unit right, screen code, purge right, title and icon. The constructor builds an
 * ExecutionCalculMoPanel wired to the action handler that matches the type. execute checks for
 * missing input and then launches through the panel, while purge opens the matching purge frame
 * using the panel's current portfolio and date, plus the configuration for equity. The nested
 * Builder lets menus create the frame for a fixed type, and its context uses the same name that
 * getFrameName and setName produce.
 */
package com.brabetor.attrib.client.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.eqafia.launch.ActionHandler;
import com.brabetor.client.eqafia.launch.EQAActionHandlerImpl;
import com.brabetor.client.eqafia.launch.ExecutionCalculMoPanel;
import com.brabetor.client.fia.launch.FIAActionHandlerImpl;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.EquityPurgeFrameType;
import com.brabetor.client.framemanager.types.ExecutionCalculFrameType;
import com.brabetor.client.framemanager.types.ExecutionCalculFrameType.CalculType;
import com.brabetor.client.framemanager.types.FIAPurgeFrameType;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.client.panels.launcher.CheckException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.SimpleContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

public class ExecutionCalculMoIFrame extends LaunchInternalFrame {

    private ExecutionCalculMoPanel executionCalculMoPanel = null;
    private final ExecutionCalculFrameType.CalculType type;

    @FrameBuilder
    public ExecutionCalculMoIFrame(@FrameParameter("type") CalculType type) {
        super(type.getUnitRight(), type.getCodeMo(), type.getPurgeUnitRight());
        this.type = type;

        // The name is the class name followed by the type's string form, the same value
        // getFrameName returns, so each calculation type gets its own frame name.
        setName(ExecutionCalculMoIFrame.class.getName() + this.type);
        setTitle(type.getTitle());
        setFrameIcon(type.getIcon());
        // The panel is built here, and dispose, initialiseSelection, execute and purge all go
        // through it.
        executionCalculMoPanel = new ExecutionCalculMoPanel(this.type, moAccess, getActionHandler(type), isRightReadOnly);
        getContentPane().add(executionCalculMoPanel, BorderLayout.CENTER);
        setPreferredSize(new Dimension(600, 480));
        setResizable(true);
        setMaximizable(true);
        pack();

    }

    @Override
    public void dispose() {
        executionCalculMoPanel.dispose();
        super.dispose();
    }

    private ActionHandler getActionHandler(CalculType type) {
        // EQA gets the equity handler and any other type gets the fixed-income handler; both are
        // bound to the current user's id.
        if (type == CalculType.EQA) {
            return new EQAActionHandlerImpl(moAccess.getUserId());
        } else {
            return new FIAActionHandlerImpl(moAccess.getUserId());
        }
    }

    @FrameName
    public static String getFrameName(@FrameParameter("type") CalculType type) {
        return ExecutionCalculMoIFrame.class.getName() + type;
    }

    @FrameInit
    public void initialiseSelection(@FrameParameter("portfId") Integer portfId, @FrameParameter("launchDate") Date launchDate, @FrameParameter("periodId") Integer periodId, @FrameParameter("configId") Integer configId) {
        executionCalculMoPanel.initialiseSelection(portfId, launchDate, periodId, configId);
    }

    protected boolean isModified() {
        return true;
    }

    @Override
    protected boolean execute() {
        try {
            // checkDataMissing throws CheckException when input is missing, so launch never runs
            // on incomplete input; other exceptions are not caught here.
            executionCalculMoPanel.checkDataMissing();
            executionCalculMoPanel.launch();
            return true;
        } catch (CheckException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    @Override
    protected void purge() {
        ManagedObject frameMo = null;
        // Equity purge frames also take the configuration id, while fixed-income purge frames take
        // only the portfolio and date.
        switch (type) {
            case EQA:
                frameMo = EquityPurgeFrameType.frameMo(executionCalculMoPanel.getPortfolioId(), executionCalculMoPanel.getDate(), executionCalculMoPanel.getConfigId());
                break;
            case FIA:
                frameMo = FIAPurgeFrameType.frameMo(executionCalculMoPanel.getPortfolioId(), executionCalculMoPanel.getDate());
                break;
        }
        FrameManager.open(frameMo);
    }

    /**
     * Menu-side factory whose type is set by equity() or fia(); the constructor is private, so
     * those two methods are the only ways to get one.
     */
    public static class Builder implements com.brabetor.gui.menus.FrameBuilder {

        private final CalculType type;

        private Builder(CalculType type) {
            this.type = type;
        }

        public static Builder equity() {
            return new Builder(CalculType.EQA);
        }

        public static Builder fia() {
            return new Builder(CalculType.FIA);
        }

        @Override
        public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, Context context, ActionListener actionListener) throws Exception {
            // The unit right, screen code, context and listener arguments are ignored; the frame
            // is built from the stored type alone.
            return new ExecutionCalculMoIFrame(type);
        }

        @Override
        public Context getContext() {
            // Uses getFrameName so the menu context carries the same name the created frame sets
            // on itself.
            return new SimpleContext(ExecutionCalculMoIFrame.getFrameName(type));
        }

        @Override
        public void updatePreviouslyOpened(JInternalFrame frame) {
        }
    }


}
