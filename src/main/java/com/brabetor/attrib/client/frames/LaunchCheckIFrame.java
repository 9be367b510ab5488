package com.brabetor.attrib.client.frames;

import com.brabetor.attrib.client.panels.check.LaunchCheckMoPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.LaunchCheckFrameType;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.gui.GUIUtils;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.repository.checks.ControlPhase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The class launches the check of attribution plan.
 * 
 */
@SuppressWarnings("serial")
public class LaunchCheckIFrame extends LaunchInternalFrame
{
	/** The check panel. */
	private final LaunchCheckMoPanel checkPanel;

	/**
	 * The constructor.
	 * 
	 * @param paramProvider
	 *            the paramProvider
	 */
	@FrameBuilder
	public LaunchCheckIFrame(@FrameParameter("paramProvider") final LaunchCheckFrameType.CheckFrameParamProvider paramProvider)
	{
		// The unit right and code come from the provider, so the provider must not be null.
		super(paramProvider.getUnitRight(), paramProvider.getCode());

		final ControlPhase controlPhase = paramProvider.getControlPhase();

		// Read-only if either the portfolio check right or the index check right is read-only, so
		// one restricted right is enough to block the launch.
		isRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.LAUNCH_PTF_CHECK)
				|| moAccess.isRightReadOnly(TechUnitRightType.LAUNCH_INDEX_CHECK);

		// The panel needs the moAccess set up by the superclass, so it can only be built after the
		// super call.
		checkPanel = new LaunchCheckMoPanel(controlPhase, paramProvider.getGraphicalInformation(), moAccess);

		// The default command buttons are removed and re-added inside a right-aligned sub-panel,
		// so that panel is the only child of the command panel.
		getPnCommand().removeAll();
		final JPanel pnValidateBtn = new JPanel();
		pnValidateBtn.setLayout(new FlowLayout(FlowLayout.RIGHT));

		pnValidateBtn.add(getBtnExecute());
		pnValidateBtn.add(getBtnClose());

		getPnCommand().setLayout(new GridBagLayout());
		// A single cell filling both directions, so the right-aligned flow layout keeps the
		// buttons at the east edge when the frame is resized.
		getPnCommand().add(pnValidateBtn,
				new GridBagConstraints(0, 0, 1, 1, 0.3, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Panel principale
		setTitle(ATRResource.getString(paramProvider.getTitleKey()));
		getContentPane().add(checkPanel, BorderLayout.CENTER);
		setFrameIcon(IconsResource.getImageIcon("run.check"));

		// The minimum size is set before pack so that pack never shrinks the frame below 600 by
		// 280.
		setMinimumSize(new Dimension(600, 280));

		pack();
		setResizable(true);
		setMaximizable(true);
	}

	/**
	 * Execute the check.
	 * 
	 * @return true, if successful
	 * @see com.brabetor.client.frames.LaunchInternalFrame#execute()
	 */
	@Override
	protected boolean execute()
	{
		// The return value of commit is passed on unchanged as the result of the check launch.
		return checkPanel.commit();
	}

	/**
	 * Initialseselection.
	 * 
	 * @param phase
	 *            the phase
	 * @param entityTypeId
	 *            the entity type id
	 * @param entityId
	 *            the entity id
	 */
	@FrameInit
	public void initialseSelection(
			@FrameParameter("phase") final ControlPhase phase,
			@FrameParameter("entityTypeId") final Integer entityTypeId,
			@FrameParameter("entityId") final Integer entityId)
	{
		// Positionner les widgets / init les parametres
		checkPanel.initialseSelection(phase, entityTypeId, entityId);
	}

	/**
	 * Gets the frame title.
	 * 
	 * @param paramProvider
	 *            the param provider
	 * @return the frame title
	 */
	static public String getFrameTitle(@FrameParameter("paramProvider") final LaunchCheckFrameType.CheckFrameParamProvider paramProvider)
	{
		// Returns the resource key itself, not the translated text that the constructor uses as
		// the title.
		return paramProvider.getTitleKey();
	}

	/**
	 * Return the coressponding key help.
	 * 
	 * @param entityTypeId
	 *            the entity type id
	 * @param controlPhase
	 *            the control phase
	 * @return the key help
	 */
	private String getKeyHelp(final Integer entityTypeId, final ControlPhase controlPhase)
	{
		// Each phase maps to a help key by entity type; only portfolio (1) and index (4) have
		// keys, and results reconciliation has a key for portfolio only.
		if (ControlPhase.DATA_AVAILABILITY == controlPhase)
		{
			if (isPortfolio(entityTypeId))
			{
				return "checks.missing.data.ptf";
			}
			else if (isIndex(entityTypeId))
			{
				return "checks.missing.data.index";
			}
		}

		if (ControlPhase.DATA_CONSISTENCY == controlPhase)
		{
			if (isPortfolio(entityTypeId))
			{
				return "checks.data.consistency.ptf";
			}
			else if (isIndex(entityTypeId))
			{
				return "checks.data.consistency.index";
			}
		}

		if (ControlPhase.RESULTS_RECONCILIATION == controlPhase)
		{
			if (isPortfolio(entityTypeId))
			{
				return "checks.results.reconciliation.ptf";
			}
		}

		// Fallback for a null phase, a null id or any other combination, such as results
		// reconciliation for an index.
		return "main.bone";
	}

	/**
	 * Display.
	 * 
	 * @param comp
	 *            the comp
	 */
	private void display(final JComponent comp)
	{
		// The cast requires the root of this frame to be a Frame; a different root type raises a
		// ClassCastException.
		final JDialog dial = new JDialog((Frame) SwingUtilities.getRoot(this), ATRResource.getString("Help"), false);

		dial.getContentPane().add(comp, BorderLayout.CENTER);
		dial.pack();
		// The fixed 800 by 600 size replaces the size computed by pack.
		dial.setSize(800, 600);

		GUIUtils.centerWindow(dial);
		dial.setVisible(true);
	}

	/**
	 * Checks if is index.
	 * 
	 * @param entityTypeId
	 *            the entity type id
	 * @return true, if is index
	 */
	private static boolean isIndex(final Integer entityTypeId)
	{
		// equals on the boxed constant returns false for a null id instead of throwing.
		return Integer.valueOf(TEntityTypeType.INDEX).equals(entityTypeId);
	}

	/**
	 * Checks if is portfolio.
	 * 
	 * @param entityTypeId
	 *            the entity type id
	 * @return true, if is portfolio
	 */
	private static boolean isPortfolio(final Integer entityTypeId)
	{
		return Integer.valueOf(TEntityTypeType.PORTFOLIO).equals(entityTypeId);
	}

}
