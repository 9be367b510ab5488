/*
 * Internal frame for editing fee associations of one entity kind: portfolio, composite or share.
 * The private constructor visits the association kind to pick the title, icon, screen code and
 * panel, using CompositeFeeAssociationsPanel for composites and FeeAssociationsPanel otherwise.
 * The annotated public constructor then preselects a fee id or a composite id, and initFeeCategory
 * passes a fee category on only for composites. isModified and commit hand off to the panel. The
 * nested Builder opens the frame from a menu with no preselection.
 */
package com.brabetor.client.datamgt.fees.associations;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.fees.associations.entity.CompositeFeeAssociationsPanel;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.client.framemanager.types.FeeEntityTypeVisitor;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

import javax.swing.JInternalFrame;

public class FeeAssociationsFrame extends ATRInternalFrame {

	/**
	 * Set by the private constructor's visitor; its concrete class matches the association kind,
	 * which the casts in the public constructor rely on.
	 */
	private AbstractJMoPanel associationsPanel;
	/**
	 * Does nothing by default and is replaced only in the composite branch, so initFeeCategory has
	 * no effect for portfolio and share frames.
	 */
	private Consumer<ManagedObject> initFeeCategoryConsumer = feeCategoryMo -> {
	};

	@FrameBuilder
	public FeeAssociationsFrame(@FrameParameter("feeEntityAssociation") FeeEntityAssociation feeEntityAssociation, @FrameParameter("feeId") Integer feeId,
			@FrameParameter("compositeId") Integer compositeId) {
		this(feeEntityAssociation);
		// Portfolio and share frames preselect feeId, and composite frames preselect compositeId;
		// the other id is ignored.
		FeeEntityAssociation.visit(feeEntityAssociation, new FeeEntityTypeVisitor() {
			public void visitPortfolio() {
				((FeeAssociationsPanel) associationsPanel).initialiseSelection(feeId);
			}

			public void visitComposite() {
				((CompositeFeeAssociationsPanel) associationsPanel).initialiseSelection(compositeId);
			}

			public void visitShare() {
				((FeeAssociationsPanel) associationsPanel).initialiseSelection(feeId);
			}
		});
	}

	@FrameInit
	public void initFeeCategory(@FrameParameter("feeCategoryMo") ManagedObject feeCategoryMo) {
		initFeeCategoryConsumer.accept(feeCategoryMo);
	}

	private FeeAssociationsFrame(FeeEntityAssociation feeEntityAssociation) {
		// The screen code is worked out by a static helper because it must be ready before the
		// superclass constructor runs.
		super(TechUnitRightType.FEES_ASSOCIATION, getScreenCode(feeEntityAssociation));
		FeeEntityAssociation.visit(feeEntityAssociation, new FeeEntityTypeVisitor() {
			public void visitPortfolio() {
				setTitle(ATRResource.getString("fees.portfolio.associations"));
				setFrameIcon(IconRepository.FEE_ASSOC_PORTF_ICON);
				// moAccess and isRightReadOnly are not declared here and come from the superclass;
				// they must be set by the time super returns.
				associationsPanel = new FeeAssociationsPanel(moAccess, feeEntityAssociation, isRightReadOnly);
			}

			public void visitComposite() {
				setTitle(ATRResource.getString("fees.composite.associations"));
				setFrameIcon(IconRepository.FEE_ASSOC_COMPOSITE_ICON);
				associationsPanel = new CompositeFeeAssociationsPanel(moAccess, isRightReadOnly);
				initFeeCategoryConsumer = feeCategoryMo -> ((CompositeFeeAssociationsPanel) associationsPanel).selectFeeCategory(feeCategoryMo);
			}

			public void visitShare() {
				setTitle(ATRResource.getString("fees.share.associations"));
				setFrameIcon(IconRepository.FEE_ASSOC_SHARE_ICON);
				associationsPanel = new FeeAssociationsPanel(moAccess, feeEntityAssociation, isRightReadOnly);
			}
		});

		// Only Apply is shown, and it borrows the hidden OK button's icon.
		getBtApply().setVisible(true);
		getBtOk().setVisible(false);

		getBtApply().setIcon(getBtOk().getIcon());
		getContentPane().add(associationsPanel, BorderLayout.CENTER);

		// The same 800 by 500 size is used as both preferred and minimum size before pack, so the
		// frame cannot shrink below it.
		Dimension dim = new Dimension(800, 500);
		this.setPreferredSize(dim);
		this.setMinimumSize(dim);
		this.pack();
	}

	@Override
	protected boolean isModified() {
		return associationsPanel.isModified();
	}

	@Override
	protected boolean commit() {
		return associationsPanel.commit();
	}

	private static ScreenCodesType.MoScreenCodeType getScreenCode(FeeEntityAssociation feeEntityAssociation) {
		// A one-element array lets the anonymous visitor hand back a result, since captured locals
		// must be effectively final.
		final ScreenCodesType.MoScreenCodeType[] screenCodeMo = new ScreenCodesType.MoScreenCodeType[1];
		FeeEntityAssociation.visit(feeEntityAssociation, new FeeEntityTypeVisitor() {
			public void visitPortfolio() {
				screenCodeMo[0] = ScreenCodesType.FEES_ASSOCIATION_PORTFOLIO;
			}

			public void visitComposite() {
				screenCodeMo[0] = ScreenCodesType.FEES_ASSOCIATION_COMPOSITE;
			}

			public void visitShare() {
				screenCodeMo[0] = ScreenCodesType.FEES_ASSOCIATION_SHARE;
			}
		});
		return screenCodeMo[0];
	}


	public static class Builder implements com.brabetor.gui.menus.FrameBuilder {
		private final FeeEntityAssociation feeEntityAssociation;

		public Builder(FeeEntityAssociation feeEntityAssociation) {
			this.feeEntityAssociation = feeEntityAssociation;
		}

		public static Builder portfolio() {
			return new Builder(FeeEntityAssociation.PORTFOLIO);
		}

		public static Builder composite() {
			return new Builder(FeeEntityAssociation.COMPOSITE);
		}

		public static Builder share() {
			return new Builder(FeeEntityAssociation.SHARE);
		}

		public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, Context context,
				ActionListener actionListener) throws Exception {
			// The menu arguments are ignored; the frame opens with no fee, composite or category
			// preselected.
			return new FeeAssociationsFrame(feeEntityAssociation);
		}

		public Context getContext() {
			// Adding the association kind to the class name gives each of the three kinds its own
			// context.
			return new SimpleContext(FeeAssociationsFrame.class.getName() + feeEntityAssociation);
		}

		@Override
		public void updatePreviouslyOpened(JInternalFrame frame) {
		}
	}
}
