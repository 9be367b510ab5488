package com.brabetor.attrib.client.frames;

import com.brabetor.attrib.client.panels.calcul.restitutionsimulation.SimulationPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIInternalFrame;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base frame whose center area is a card layout that switches between a progress panel and a
 * parameters panel.
 */
@SuppressWarnings("serial")
public abstract class LaunchInternalWithWatingPanelFrame extends GUIInternalFrame
{
	protected static final String PARAMETERS_PANEL = "PARAMETERS_PANEL";
	/**
	 * The card name is only a lookup key; it must stay equal between add and show, not match the
	 * constant name.
	 */
	protected static final String PARAMETERS_GLASS_PANE = "PARARMETERS_GLASS_PANE";
	// The simulation panel
	protected SimulationPanel simulationPanel = null;

	// The main card layout panel
	protected JPanel launchPanel;

	// The card layout launchPanel
	protected CardLayout launchPanelCardLayout;

	private JButton btnExecute;
	private JButton btnClose;

	private JPanel pnCommand;

	// The parameters glass pane
	private final InfiniteProgressPanel parametersGlassPanePanel;

	/**
	 * Instantiates a new launch internal with waiting panel frame.
	 * 
	 * @param unitRightMo
	 *            the unit right mo
	 * @param codeMo
	 *            the code mo
	 * @param parametersGlassPanePanel
	 *            the progress panel shown while waiting
	 */
	protected LaunchInternalWithWatingPanelFrame(final ManagedObject unitRightMo, final ManagedObject codeMo, final InfiniteProgressPanel parametersGlassPanePanel)
	{
		super("IFrame", codeMo, unitRightMo);

		// moAccess has to exist before createLayout and before subclasses read it.
		setMoAccess(unitRightMo, MoAccessFactory.create(ATRInternalFrame.getBOneContext(), this));
		this.parametersGlassPanePanel = parametersGlassPanePanel;

		createLayout();
		addListeners();
		// isRightReadOnly is read before any subclass constructor body runs, so only a value set
		// by this point takes effect here.
		setReadOnly(isRightReadOnly);
	}

	/**
	 * Gets the btn execute.
	 * 
	 * @return the btnExecute
	 */
	public JButton getBtnExecute()
	{
		return btnExecute;
	}

	/**
	 * Gets the mo access.
	 * 
	 * @return the moAccess
	 */
	public MoAccess getMoAccess()
	{
		return moAccess;
	}

	/**
	 * Show simulation panel.
	 */
	public void showSimulationPanel()
	{
		// Before addToLaunchPanel has run there is no card with this name, and the call changes
		// nothing.
		launchPanelCardLayout.show(launchPanel, PARAMETERS_PANEL);
	}

	/**
	 * Show glass pane.
	 */
	public void showGlassPane()
	{
		launchPanelCardLayout.show(launchPanel, PARAMETERS_GLASS_PANE);
	}

	/**
	 * Gets the parameters glass pane.
	 * 
	 * @return the parametersGlassPane
	 */
	public InfiniteProgressPanel getParametersGlassPanePanel()
	{
		return parametersGlassPanePanel;
	}

	/**
	 * Gets the simulation panel.
	 * 
	 * @return the simulationPanel
	 */
	public SimulationPanel getSimulationPanel()
	{
		return simulationPanel;
	}

	abstract protected boolean execute();

	/**
	 * Gets the pn command.
	 * 
	 * @return the pnCommand
	 */
	protected JPanel getPnCommand()
	{
		return pnCommand;
	}

	/**
	 * Gets the btn close.
	 * 
	 * @return the btnClose
	 */
	protected JButton getBtnClose()
	{
		return btnClose;
	}

	protected void setReadOnly(final boolean isReadOnly)
	{
		// In read-only mode Execute is hidden; Close stays shown to close the frame.
		btnExecute.setVisible(!isReadOnly);
		btnClose.setVisible(true);
	}

	/**
	 * Creates the layout.
	 */
	private void createLayout()
	{

		// The parameters
		launchPanelCardLayout = new CardLayout();
		launchPanel = new JPanel(launchPanelCardLayout);

		launchPanel.add(PARAMETERS_GLASS_PANE, getParametersGlassPanePanel());

		// Commands
		btnExecute = new JButton(ATRResource.getString("button.Execute"), IconsResource.getImageIcon("execute-icon-btn"));
		btnClose = new JButton(ATRResource.getString("button.Close"), IconsResource.getImageIcon("cancelButton"));

		// Panel des commandes
		pnCommand = new JPanel();
		// Commands sit at the south edge, below the center content.
		getContentPane().add(pnCommand, BorderLayout.SOUTH);
		pnCommand.setLayout(new FlowLayout(FlowLayout.RIGHT));
		pnCommand.add(btnExecute, null);
		pnCommand.add(btnClose, null);
	}

	/**
	 * Adds the to launch panel.
	 * 
	 * @param simulationPanel
	 *            the simulation panel
	 */
	protected void addToLaunchPanel(final JPanel simulationPanel)
	{
		launchPanel.add(PARAMETERS_PANEL, simulationPanel);
		launchPanelCardLayout.show(launchPanel, PARAMETERS_PANEL);
	}

	/**
	 * Adds the listeners.
	 */
	private void addListeners()
	{
		btnClose.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				dispose();
			}
		});

		btnExecute.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// The boolean result is ignored; the frame stays open whatever execute returns.
				execute();
			}
		});
	}

}
