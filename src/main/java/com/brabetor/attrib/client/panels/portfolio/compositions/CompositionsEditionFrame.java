/*
 * Opens an internal frame that hosts a PtfCompositionsEditionPanel for one portfolio or GIPS
 * composite. It picks the unit right, the screen codes and the title by whether the portfolio is a
 * GIPS composite. The frame creates its own MoAccess, passes it to the panel, and on dispose
 * removes the listeners registered through it. Only the Apply button is shown; it commits the
 * panel and calls the supplied functor, and only when the panel reports changes.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.PtfCompositionsEditionPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.OnApplyFunctor;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *
 * Frame editing the compositions of a portfolio or GIPS composite.
 *
 */

public class CompositionsEditionFrame extends ATRInternalFrame {

	private final MoAccess localMoAccess;
	
	@FrameBuilder
	public CompositionsEditionFrame (
			@FrameParameter("ptfMo") final ManagedObject ptfMo,
			@FrameParameter("compoKey") final Key selectedCompoKey,
			@FrameParameter("isRightReadOnly") final boolean isRightReadOnly,
			@FrameParameter("onApplyFunctor") final OnApplyFunctor onApplyFunctor,
			@FrameParameter("isComposite") final boolean isComposite) {
		// getUnitRight and getScreenCodes are static because Java allows no instance calls before
		// the superclass constructor has run, and the rights and screen codes must be known at
		// that point.
		super(getUnitRight(ptfMo), getScreenCodes(ptfMo));

		// A null ptfMo gives the panel a null portfolio id.
		Integer selectedPortfId = ptfMo == null? null : (Integer)ptfMo.get(PortfolioType.ID);
		boolean isGipsComposite = TPortfolioTypeType.isGipsComposite(ptfMo);
		// This access belongs to the frame, so dispose must release what is registered through it.
		this.localMoAccess = MoAccessFactory.create(ATRInternalFrame.getBOneContext(), this);
		final PtfCompositionsEditionPanel ptfCompositionsEditionPanel = new PtfCompositionsEditionPanel(selectedPortfId, isGipsComposite,
				selectedCompoKey, false, isRightReadOnly, this.localMoAccess, PtfCompositionsEditionPanel.LoadFunctor.EMPTY);
		getContentPane().add(ptfCompositionsEditionPanel, BorderLayout.CENTER);
		
		setMinimumSize(new Dimension(700, 500));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);

		// The OK button is hidden, so Apply is the only way to push the panel's edits.
		this.btOk.setVisible(false);
		this.btApply.setVisible(true);
		this.btApply.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// An unmodified panel is not committed and onApplyFunctor is not called, so
				// callers are notified only after a real commit.
				if (ptfCompositionsEditionPanel.isModified()){
					ptfCompositionsEditionPanel.commit();
					onApplyFunctor.process();
				}
			}
		});
		// The same string serves as title and component name; getTitle is also the @FrameName
		// method computed from the same ptfMo parameter.
		String frameTitle = getTitle(ptfMo);
		setTitle(frameTitle);
		setName(frameTitle);
		setFrameIcon(IconRepository.getCompositionIcon(isComposite));
		pack();
		setResizable(true);
	}

	@Override
	public void dispose() {
		// The listeners go before the frame is torn down, so none stays registered on the access
		// once the frame is gone.
		this.localMoAccess.removeRegisteredListeners();
		super.dispose();
	}
	
	private static ManagedObject getScreenCodes(ManagedObject portfMo) {
		return TPortfolioTypeType.isGipsComposite(portfMo) ? ScreenCodesType.COMPOSITE_COMPOSITION : ScreenCodesType.PORTFOLIO_COMPOSITION;
	}

	private static ManagedObject getUnitRight(ManagedObject portfMo) {
		return TPortfolioTypeType.isGipsComposite(portfMo) ? TechUnitRightType.GIPS_COMPOSITE_COMPOSITION : TechUnitRightType.AGGREGATED_PORTFOLIO;
	}
	
	@FrameName
	public static String getTitle(@FrameParameter("ptfMo") final ManagedObject ptfMo) {
		if (TPortfolioTypeType.isGipsComposite(ptfMo)) {
			// For a null ptfMo the title is the resource label, then " - ", then a single space.
			return ATRResource.getString("gips.composite.compositions.edition") + " - " +  (ptfMo == null ? " " : (String)ptfMo.get(PortfolioType.NAME));
		} else {
			return ATRResource.getString("Portfolio.compositions.edition") +  " - " + (ptfMo == null ? " " : (String)ptfMo.get(PortfolioType.NAME));
		}
	}
	
	/**
	 * At frame level these report no change and no commit; change tracking and committing happen
	 * in the panel, through the Apply listener.
	 */
	protected boolean isModified() {
		return false;
	}
	
	protected boolean commit() {
		return false;
	}
}
