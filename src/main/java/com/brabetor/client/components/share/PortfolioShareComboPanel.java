/*
 * Builds a two-row Swing panel where the user picks a portfolio and then a share. Each row can be
 * followed by a button that opens characteristics. The portfolio combo is given
 * portfolioShareSelectionHandler. A listener on that handler refreshes the share combo. The share
 * combo's filter reads the same handler's last selected portfolio, so the share list narrows to
 * that portfolio. The share button reads the separate entity selectionHandler instead, and its
 * action resolves a portfolio from the combo or from the last selected share.
 */
package com.brabetor.client.components.share;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.share.PortfolioSharesAction;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class PortfolioShareComboPanel extends JPanel {

	/**
	 * Shows shares accepted by shareFilter, not carrying id -500, and matching the selected
	 * portfolio; built by createShareCombo.
	 */
	private final JMoFilterableCombo shareComboBox;
	/**
	 * Shows portfolios accepted by portfFilter with an ID above ALL_PORTFOLIOS_ID; its selections
	 * go to portfolioShareSelectionHandler.
	 */
	private final JMoFilterableCombo portfolioWithShareComboBox;

	/** Share or Portfolio selection handler. */
	private final MoSelectionHandler portfolioShareSelectionHandler;

	/**
	 * Used twice: directly on the portfolio combo, and in MatchingSelectedPortfolioMoFilter on
	 * each share's owning portfolio, so a share whose portfolio is rejected is hidden as well.
	 */
	private final MoFilter portfFilter;
	private final MoFilter shareFilter;
	/**
	 * Width cap handed to both combos; the builder replaces a null with
	 * JComboUtils.NO_MAXIMUM_WIDTH before it gets here.
	 */
	private final Integer comboMaximumWidth;
	private final JMoEditorFactory editorFactory;
	/** The entity selection handler. */
	private final MoSelectionHandler selectionHandler;

	/**
	 * Passed to both characteristics actions.
	 */
	private final MoAccess moAccess;
	/**
	 * Used to resolve a share's portfolio from its PORTF_ID, both in the share filter and in the
	 * share button's functor.
	 */
	private final MoSet moSet;


	public PortfolioShareComboPanel(final MoSet moSet,
	                                final MoAccess moAccess,
	                                final MoSelectionHandler selectionHandler,
	                                final MoSelectionHandler portfolioShareSelectionHandler,
	                                final JMoEditorFactory editorFactory,
	                                final MoFilter portfFilter,
	                                final MoFilter shareFilter,
	                                final Integer comboMaximumWidth,
	                                final String shareComboName,
	                                final String portfComboName,
	                                final boolean withShortcuts) {
		super(new BorderLayout());
		this.portfFilter = portfFilter;
		this.shareFilter = shareFilter;
		this.comboMaximumWidth = comboMaximumWidth;
		this.editorFactory = editorFactory;
		this.selectionHandler = selectionHandler;
		this.portfolioShareSelectionHandler = portfolioShareSelectionHandler;
		this.moAccess = moAccess;
		this.moSet = moSet;

		// The combos are created only after every field is assigned, because the create methods
		// and the share filter read those fields.
		shareComboBox = createShareCombo(shareComboName);
		portfolioWithShareComboBox = createPortfolioCombo(portfComboName);

		// Only portfolio selections reach this listener. The share combo is refreshed so its
		// filter reruns against the newly selected portfolio; without this the share list would
		// keep the previous portfolio's shares.
		portfolioShareSelectionHandler.addListener(PortfolioType.INSTANCE,
		                                           new MoSingleSelectionListener() {
			                                           @Override
			                                           public void moSelected(final ManagedObject portfolioMo) {
				                                           // refresh
				                                           shareComboBox.refresh();
			                                           }
		                                           });

		// Both button factory methods run even when withShortcuts is false, because Java evaluates
		// the arguments before addWithCondition decides whether to add them.
		final JPanel selectionPanel = GUIGridPanelBuilder.init()
		                                                 .add(ATRResource.getString("portfolio"),
		                                                      portfolioWithShareComboBox)
		                                                 .addWithCondition(withShortcuts, createViewPortfolioCharacteristicsForShareButton(),
		                                                                   new Insets(5, 5, 5, 5))
		                                                 .newRow()
		                                                 .add(ATRResource.getString("portfShare"), shareComboBox)
		                                                 .addWithCondition(withShortcuts, createViewPortfolioShareCharacteristicsButton(),
		                                                                   new Insets(5, 5, 5, 5))
		                                                 .getFilledPanel();
		selectionPanel.setName("shareSelectionPanel");

		// A component in BorderLayout.WEST keeps its preferred width, so the grid is not stretched
		// across a wider parent.
		add(selectionPanel, BorderLayout.WEST);
	}

	public JMoFilterableCombo getShareComboBox() {
		return shareComboBox;
	}

	public JMoFilterableCombo getPortfolioWithShareComboBox() {
		return portfolioWithShareComboBox;
	}

	/**
	 * Each combo is resized right after its own refresh, so its size is computed from the reloaded
	 * items.
	 */
	public void refresh() {
		portfolioWithShareComboBox.refresh();
		portfolioWithShareComboBox.resize();
		shareComboBox.refresh();
		shareComboBox.resize();
	}

	/**
	 * Only the two combos follow the flag; the shortcut buttons are left in whatever state they
	 * already have.
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		portfolioWithShareComboBox.setEnabled(enabled);
		shareComboBox.setEnabled(enabled);
	}

	/**
	 * The AndFilter requires all three conditions at once. A share is listed only if it passes the
	 * caller's shareFilter, its PORTF_SHARE_ID is not -500, and its portfolio passes
	 * MatchingSelectedPortfolioMoFilter.
	 */
	private JMoFilterableCombo createShareCombo(final String shareComboName) {
		return editorFactory.getFilterableComboBox
				(
						JMoFilterableComboBuilder
								.initWith(PortfolioShareClassType.PORTF_SHARE_ID)
								.withStringificationSwitch(EntityStringificationSwitchListener.forShare())
								.withMaximumWidth(comboMaximumWidth)
								.withMoFilter(new AndFilter(shareFilter, new NotFilter(new MoFieldFilter(PortfolioShareClassType.PORTF_SHARE_ID,
								                                                                         -500)),
								                            new MatchingSelectedPortfolioMoFilter()
								                 )
								)
								.withName(shareComboName)
								);
	}

	public void clearSelection() {
		portfolioWithShareComboBox.clearSelection();
		shareComboBox.clearSelection();
	}

	/**
	 * StrictlyGreaterThanFilter drops ALL_PORTFOLIOS_ID itself and every lower ID. The selection
	 * handler wired here is the one the share combo's listener and filter read.
	 */
	private JMoFilterableCombo createPortfolioCombo
			(final String portfComboName) {
		return PortfolioComboBoxBuilder
				.init(editorFactory)
				.withMoFilter(new AndFilter
				                  (
						                  portfFilter,
						                  new StrictlyGreaterThanFilter(PortfolioType.ID,
						                                                PortfolioType.ALL_PORTFOLIOS_ID)
				                  )
				)
				.withSelectionHandler(portfolioShareSelectionHandler)
				.withName(portfComboName)
				.withMaximumWidth(comboMaximumWidth)
				.get();
	}

	/**
	 * The button is bound to PortfolioType and portfolioShareSelectionHandler, the handler the
	 * portfolio combo reports to. It starts disabled.
	 */
	private JMoFrameButton createViewPortfolioCharacteristicsForShareButton() {
		/*
		 * create "view selected portfolio characteristics" action
		 */
		final PortfolioCharacteristicsAction portfolioCharacAction = PortfolioCharacteristicsAction.Builder
				                                                             .initialise(moAccess)
				                                                             .withNoLabel()
				                                                             .getAction();

		final JMoFrameButton viewPortfolioForShareBtn = new JMoFrameButton
				(
						portfolioCharacAction,
						PortfolioType.INSTANCE,
						portfolioShareSelectionHandler
				);

		viewPortfolioForShareBtn.setName("viewPortfolioForShareBtn");
		viewPortfolioForShareBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		viewPortfolioForShareBtn.setEnabled(false);

		return viewPortfolioForShareBtn;
	}

	private JMoFrameButton createViewPortfolioShareCharacteristicsButton() {
		// Supplies the portfolio and share id to PortfolioSharesAction at the time it runs, not
		// when the button is built.
		final PortfolioSharesAction.PortfolioSharesFunctor functor
				= new PortfolioSharesAction.PortfolioSharesFunctor() {

			@Override
			public ManagedObject getPortfolioMo() {
				// The portfolio combo's choice wins. Only when it is empty does the code fall back
				// to the last share in selectionHandler. Example: with no combo selection and a
				// last share whose PORTF_ID is 12, it returns the moSet entry keyed by portfolio
				// 12. With neither available it returns null.
				ManagedObject selectedPortfolioMo = portfolioWithShareComboBox.getSelectedItem();
				if (selectedPortfolioMo == null) {
					final ManagedObject shareMo
							= selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);
					if (shareMo != null) {
						final Integer portfolioId
								= shareMo.get(PortfolioShareClassType.PORTF_ID);
						selectedPortfolioMo
								= moSet.getMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
					}
				}
				return selectedPortfolioMo;
			}

			@Override
			public Integer getPortfShareId() {
				// Reads only selectionHandler, never the share combo, and returns null when no
				// share has been selected.
				final ManagedObject shareMo
						= selectionHandler.getLastSelectedMo(PortfolioShareClassType.INSTANCE);

				if (shareMo == null) {
					return null;
				}

				return shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
			}
		};

		// Unlike the portfolio button, this one is bound to the entity selectionHandler and the
		// share type.
		final JMoFrameButton viewShareBtn = new JMoFrameButton
				(
						new PortfolioSharesAction(moAccess, functor, true),
						PortfolioShareClassType.INSTANCE,
						selectionHandler
				);

		viewShareBtn.setName("viewShareBtn");
		// Uses setPreferredSize, like the portfolio button.
		viewShareBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		viewShareBtn.setEnabled(false);
		return viewShareBtn;
	}

	/**
	 * Accepts shares whose portfolio passes the portfolio filter and, when a portfolio
	 * is selected, belongs to that portfolio.
	 */
	private class MatchingSelectedPortfolioMoFilter implements MoFilter {
		@Override
		public boolean accept(final ManagedObject shareMo) {

			// Looks up the share's owning portfolio through the PORTF_ID link in moSet, so
			// portfFilter judges the owner rather than the share.
			final ManagedObject portfMoOfShare = MoLinkUtils.findTargetMo(shareMo,
			                                                              PortfolioShareClassType.PORTF_ID,
			                                                              moSet);
			if (!portfFilter.accept(portfMoOfShare)) {
				return false;
			}

			// The selected portfolio is read each time the filter runs, which is why the share
			// combo is refreshed on every portfolio selection.
			final ManagedObject portfMo
					= portfolioShareSelectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);

			// With no portfolio selected, every share whose portfolio passed portfFilter is
			// listed.
			if (portfMo == null) {
				return true;
			}

			// Example: with portfolio 7 selected, a share with PORTF_ID 7 is accepted and one with
			// PORTF_ID 8 is rejected.
			final Integer portfId = portfMo.get(PortfolioType.ID);
			return portfId.equals(shareMo.get(PortfolioShareClassType.PORTF_ID));
		}
	}
}
