/*
 * Gathers the arguments for PortfolioShareComboPanel. init takes the required collaborators, the
 * with methods override optional settings, and get passes everything to the panel constructor.
 * Unless overridden, both filters accept everything, the combos get default names and the shortcut
 * buttons are shown. Each setter returns this builder so calls chain. Each get builds a new panel
 * from the current settings, while all such panels share the same handlers, moSet and factory.
 */
package com.brabetor.client.components.share;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComboUtils;

import java.awt.Component;

public class PortfolioShareComboPanelBuilder {
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final Component parent;
	/** Share or Portfolio selection handler. */
	private final MoSelectionHandler portfolioShareSelectionHandler;

	private final JMoEditorFactory editorFactory;

	/** The entity selection handler. */
	private final MoSelectionHandler selectionHandler;

	private final Integer comboMaximumWidth;

	/**
	 * portfFilter also screens shares through their owning portfolio, so narrowing it hides those
	 * portfolios' shares as well as the portfolios.
	 */
	private MoFilter portfFilter = MoFilter.ALL;
	private MoFilter shareFilter = MoFilter.ALL;

	/**
	 * Default names handed to the two combos through withName.
	 */
	private String portfComboName = "portfolioWithShareComboBox";
	private String shareComboName = "shareComboBox";
	private boolean withShortcuts = true;

	/**
	 * The parameter order here differs from the private constructor's, where parent comes third
	 * and the two handlers come after the factory; keep the mapping in line when editing either.
	 */
	public static PortfolioShareComboPanelBuilder init(final MoSet moSet,
	                                                   final MoAccess moAccess,
	                                                   final MoSelectionHandler selectionHandler,
	                                                   final MoSelectionHandler portfolioShareSelectionHandler,
	                                                   final JMoEditorFactory editorFactory,
	                                                   final Integer portfolioComboMaximumWidth,
	                                                   final Component parent) {

		return new PortfolioShareComboPanelBuilder(moSet,
		                                           moAccess,
		                                           parent,
		                                           editorFactory,
		                                           selectionHandler,
		                                           portfolioShareSelectionHandler,
		                                           portfolioComboMaximumWidth);
	}

	private PortfolioShareComboPanelBuilder(final MoSet moSet,
	                                        final MoAccess moAccess,
	                                        final Component parent,
	                                        final JMoEditorFactory editorFactory,
	                                        final MoSelectionHandler selectionHandler,
	                                        final MoSelectionHandler portfolioShareSelectionHandler,
	                                        final Integer comboMaximumWidth) {
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.parent = parent;
		this.editorFactory = editorFactory;
		this.selectionHandler = selectionHandler;
		// A null width becomes JComboUtils.NO_MAXIMUM_WIDTH, so the panel never receives null for
		// this value.
		this.comboMaximumWidth = comboMaximumWidth != null ? comboMaximumWidth : JComboUtils.NO_MAXIMUM_WIDTH;
		this.portfolioShareSelectionHandler = portfolioShareSelectionHandler;
	}

	public PortfolioShareComboPanelBuilder withShareComboName(final String shareComboName) {
		this.shareComboName = shareComboName;
		return this;
	}

	public PortfolioShareComboPanelBuilder withPortfolioComboName(final String portfComboName) {
		this.portfComboName = portfComboName;
		return this;
	}

	public PortfolioShareComboPanelBuilder withPortfolioFilter(final MoFilter portfFilter) {
		this.portfFilter = portfFilter;
		return this;
	}

	public PortfolioShareComboPanelBuilder withShareFilter(final MoFilter shareFilter) {
		this.shareFilter = shareFilter;
		return this;
	}

	/**
	 * Passes the settings as they stand at this call; setters called afterwards do not affect a
	 * panel already built.
	 */
	public PortfolioShareComboPanel get() {
		return new PortfolioShareComboPanel
				(
						moSet,
						moAccess,
						selectionHandler,
						portfolioShareSelectionHandler,
						editorFactory,
						portfFilter,
						shareFilter,
						comboMaximumWidth,
						shareComboName,
						portfComboName,
						withShortcuts
				);
	}

	/**
	 * There is no setter that turns shortcuts back on. Once called, both characteristics buttons
	 * are left out of the layout.
	 */
	public PortfolioShareComboPanelBuilder withoutShortcuts() {
		this.withShortcuts = false;
		return this;
	}
}
