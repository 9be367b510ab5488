/*
 * Frame showing portfolio compositions in one of two modes fixed at construction: GIPS composite
 * compositions or standard portfolio compositions, each with its own unit right, screen code,
 * title and icon. It hosts a PtfCompositionsViewPanel and, as its selection listener, enables an
 * edit button that opens the composition edition frame and, in standard mode only, a button that
 * opens the strategic benchmark weights frame. Modification state and commit are delegated to the
 * panel, which receives both the frame's own unfilteredMoAccess and the inherited moAccess.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.PtfCompositionsViewPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.BmkStrategicWeightsFrameType;
import com.brabetor.client.framemanager.types.CompositionsEditionFrameType;
import com.brabetor.client.framemanager.types.OnApplyFunctor;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.gui.mo.utils.JAccessButton;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;

public class PtfCompositionViewFrame extends ATRInternalFrame implements PtfCompositionsViewPanel.PortfolioSelectionChange {

	private final PtfCompositionsViewPanel ptfCompositionsViewPanel;

	/**
	 * Created disabled and enabled only through editionIsEnabled, which also requires the frame
	 * not to be read-only.
	 */
	private final JButton editButton = new JButton(ATRResource.getStringWithEllipse("button.Edit"));
	/**
	 * Stays null in composite mode because it is built only for standard frames, which is why
	 * strategicWeightIsEditable checks it.
	 */
	private JButton editBmkWeightsButton;
	private final boolean isComposite;
	private final MoAccess unfilteredMoAccess;

	/**
	 * @param isComposite
	 *            true si gérer les compositions de composite gips, false sinon.
	 */
	@FrameBuilder
	public PtfCompositionViewFrame(@FrameParameter("isComposite") boolean isComposite) {
		// super runs before any field is set, so the right and screen code come from static
		// helpers that take the parameter, not this.isComposite.
		super(getUnitRight(isComposite), getScreenCodes(isComposite));

		this.isComposite = isComposite;

		if (this.isComposite) {
			setTitle(ATRResource.getString("gips.composite.composition"));
		} else {
			setTitle(ATRResource.getString("portfolio.composition"));
		}

		// Miniature
		setFrameIcon(IconRepository.getCompositionIcon(this.isComposite));

		// Supprime les boutons inutiles/inactifs
		this.btCancel.setText(this.getBtClose().getText());
		this.getBtOk().setVisible(false);
		this.getBtApply().setVisible(true);

		// Données non filtrées par droit
		this.unfilteredMoAccess = MoAccessFactory.create(ATRInternalFrame.getBOneContext(), this);
		
		// Edition des compositions
		addEditButton();
		
		// Edition des pondérations de bmk pour la stratégique
		if (!isComposite) {
			// Both buttons go to index 0 of pnCommand, so the weights button, added last, ends up
			// leftmost, before the edit button.
			addEditBmkStrategicWeights(this.unfilteredMoAccess);
		}

		// Panel principal de l'écran
		this.ptfCompositionsViewPanel = new PtfCompositionsViewPanel(this.unfilteredMoAccess, this.moAccess, TechWrapper.getInstance(), this, isComposite,
		        this.isRightReadOnly());
		// The panel is built after both buttons exist and gets this frame as listener, so its
		// callbacks can enable them.
		getContentPane().add(this.ptfCompositionsViewPanel, BorderLayout.CENTER);
		
		setMinimumSize(new Dimension(900, 400));
		setPreferredSize(new Dimension(900, 500));

		pack();
	}

	@Override
	public void dispose() {
		// The listeners registered through the frame's own unfilteredMoAccess are removed before
		// the base class disposes the frame.
		this.unfilteredMoAccess.removeRegisteredListeners();
		super.dispose();
	}

	private static ManagedObject getScreenCodes(boolean isComposite) {
		return isComposite ? ScreenCodesType.COMPOSITE_COMPOSITION : ScreenCodesType.PORTFOLIO_COMPOSITION;
	}

	private static ManagedObject getUnitRight(boolean isComposite) {
		return isComposite ? TechUnitRightType.GIPS_COMPOSITE_COMPOSITION : TechUnitRightType.AGGREGATED_PORTFOLIO;
	}

	@FrameInit
	public void initialiseSelection(@FrameParameter("portfId") Integer portfId, @FrameParameter("compoKey") Key compoKey) {
		// Called with the frame parameters, and again after the edition frame applies, with the
		// portfolio id and a null key, so the panel reloads the displayed portfolio.
		this.ptfCompositionsViewPanel.initialiseSelection(portfId, compoKey);
	}

	public static String getFrameName(@FrameParameter("isComposite") boolean composite) {
		// The COMPOSITE or STANDARD suffix gives the two modes distinct names; the Builder's
		// context uses the same name.
		return PtfCompositionViewFrame.class.getName() + (composite ? "COMPOSITE" : "STANDARD");
	}

	@Override
	protected boolean isModified() {
		return this.ptfCompositionsViewPanel.isModified();
	}

	@Override
	protected boolean commit() {
		return this.ptfCompositionsViewPanel.commit();
	}

	/**
	 * Ajoute le bouton d'édition des pondérations stratégiques
	 */
	private void addEditBmkStrategicWeights(final MoAccess unfilteredMoAccess) {
		// Tied to the AGGREGATED_PTF_WEIGHT_DEF right through unfilteredMoAccess and left disabled
		// until strategicWeightIsEditable enables it.
		this.editBmkWeightsButton = new JAccessButton(ATRResource.getStringWithEllipse("button.EditStratWeight"), unfilteredMoAccess, TechUnitRightType.AGGREGATED_PTF_WEIGHT_DEF);
		this.editBmkWeightsButton.setIcon(IconsResource.getImageIcon("strategic.weights"));
		this.editBmkWeightsButton.setEnabled(false);
		this.editBmkWeightsButton.addActionListener(evt -> {
			// The displayed portfolio is read at click time; with none displayed the click does
			// nothing.
			ManagedObject ptfMo = ptfCompositionsViewPanel.getDisplayedPtfMo();
			if (ptfMo == null) {
				return;
			}

			ManagedObject frameMo = BmkStrategicWeightsFrameType.frameMo(ptfMo);

			FrameManager.open(frameMo);
		});

		this.pnCommand.add(this.editBmkWeightsButton, 0); // affichée en début

		// Change la taille du bouton
		double height = this.getBtApply().getPreferredSize().getHeight();
		// Fixed 140-pixel width, with the height copied from the Apply button so the command row
		// stays aligned.
		Dimension dimension = new Dimension(140, (int) height);
		JComponentUtils.resizeComponent(this.editBmkWeightsButton, dimension);
	}

	/**
	 * Ajoute le bouton d'édition de compositions
	 */
	private void addEditButton() {
		this.editButton.setIcon(IconsResource.getImageIcon("button-edit"));
		this.editButton.setEnabled(false);
		this.editButton.addActionListener(evt -> {
		    ManagedObject ptfMo = ptfCompositionsViewPanel.getDisplayedPtfMo();
		    if (ptfMo == null) {
		    	return;
		    }

		    // The selected child key, the read-only flag and the mode are passed to the edition
		    // frame; its apply callback refreshes this view.
		    Key selectedCompoKey = this.ptfCompositionsViewPanel.getSelectedChildPtfKey();
		    
		    OnApplyFunctor onApplyFunctor = () -> initialiseSelection(ptfMo.get(PortfolioType.ID), null);

		    ManagedObject frameMo = CompositionsEditionFrameType.frameMo(ptfMo, selectedCompoKey, this.isRightReadOnly, onApplyFunctor, this.isComposite);

		    FrameManager.open(frameMo);
		});

		this.pnCommand.add(this.editButton, 0); // affichée en début

		// Change la taille du boutton Modifier
		double height = this.getBtApply().getPreferredSize().getHeight();
		Dimension dimension = new Dimension(80, (int) height);
		JComponentUtils.resizeComponent(this.editButton, dimension);
	}

	/**
	 * Permet d'activer le bouton "Modifier"
	 */
	@Override
	public void editionIsEnabled(boolean isEnabled) {
		// Example: a read-only frame keeps the button disabled whatever the panel reports.
		this.editButton.setEnabled(!isRightReadOnly() && isEnabled);
	}
	
	@Override
	public void strategicWeightIsEditable(boolean isEnabled) {
		if (this.editBmkWeightsButton != null) {
			this.editBmkWeightsButton.setEnabled(isEnabled);
		}
	}

	/**
	 * Menu factory for the two modes: createComposite and createStandard fix the mode, and create
	 * builds a new frame, ignoring its right, screen code, context and listener arguments.
	 */
	public static class Builder implements com.brabetor.gui.menus.FrameBuilder {
		private final boolean isComposite;

		public static Builder createComposite() {
			return new Builder(true);
		}

		public static Builder createStandard() {
			return new Builder(false);
		}

		private Builder(boolean isComposite) {
			this.isComposite = isComposite;
		}

		@Override
		public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, com.brabetor.gui.menus.FrameBuilder.Context context, ActionListener actionListener) throws Exception {
			return new PtfCompositionViewFrame(this.isComposite);
		}

		@Override
		public com.brabetor.gui.menus.FrameBuilder.Context getContext() {
			return new SimpleContext(getFrameName(this.isComposite));
		}

		@Override
		public void updatePreviouslyOpened(JInternalFrame frame) {

		}
	}
}
