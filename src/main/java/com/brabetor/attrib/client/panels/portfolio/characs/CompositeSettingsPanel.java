/*
 * Builds a Swing panel that edits a portfolio's composite settings: GIPS options, fee management,
 * and two reference sections (GIPS and LOM), where a radio pair switches between a benchmark and a
 * portfolio configuration. One JMoEditorFactory, bound to the shared selection handler, creates
 * most of the field editors. A private handler, selectionHandLoc, copies non-null portfolio
 * selections from the shared one and drives the two share combos, whose model writes the composite
 * flags back into the MoSet. Listeners on the shared handler reapply enabled states whenever
 * another portfolio is selected. editorFactory must be assigned before any create method runs, and
 * createLayout must run before the local handler receives its first portfolio.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.GraphicalBenchmark;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TFeePayingType;
import com.brabetor.metamodel.typology.internaltypology.TYesNoType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;

class CompositeSettingsPanel extends JPanel
{
	/**
	 * Prefixes for the component names of each reference section; for example, the GIPS benchmark
	 * combo is named "GIPSbenchmarkCombo".
	 */
	private static final String COMP_NAME_GIPS = "GIPS";
	private static final String COMP_NAME_LOM = "LOM";

	private final MoSelectionHandler selectionHandler;
	private final LabelHyperLinkFunctor hyperLinkFunctor;
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private final ReadOnlyFunctor readOnlyFunctor;
	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Portfolio passed at construction. It decides which radio button each reference section
	 * starts with, and initBenchmark falls back to it when the shared handler has no portfolio
	 * selected.
	 */
	private final ManagedObject refMo;

	/**
	 * Not final because createLayout assigns it; it stays null until then, so no editor can be
	 * built earlier.
	 */
	private JMoEditorFactory editorFactory;
	/**
	 * Local handler that feeds only the share combos. Shares selected by CompositeShareComboModel
	 * go to this handler, not to the shared one.
	 */
	private final MoSelectionHandler selectionHandLoc;

	CompositeSettingsPanel(final MoSelectionHandler selectionHandler, final LabelHyperLinkFunctor hyperLinkFunctor, final MoSet moSet, final MoAccess moAccess,
			final ManagedObject ptfMo, final boolean isRightReadOnly, final ReadOnlyFunctor readOnlyFunctor)
	{
		super();

		this.selectionHandler = selectionHandler;
		this.hyperLinkFunctor = hyperLinkFunctor;
		this.moSet = moSet;
		this.moAccess = moAccess;
		refMo = ptfMo;
		this.isRightReadOnly = isRightReadOnly;
		this.readOnlyFunctor = readOnlyFunctor;
		descriptionHandler = moAccess.getDescriptionHandler();

		// Created before createLayout because createCompositeShareComboBox registers listeners on
		// it.
		selectionHandLoc = new MoSelectionHandler();

		createLayout();
		// Runs after createLayout, so the share-combo listeners are already registered and receive
		// the initial portfolio.
		selectionHandLoc.forceSelect(ptfMo);

		selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener()
			{
				@Override
				public void moSelected(final ManagedObject newMo){
					// A null selection is ignored, so the share combos keep showing the last
					// portfolio.
					if (newMo == null)
					{
						return;
					}
					selectionHandLoc.forceSelect(newMo);
				}
			});
	}

	private void createLayout()
	{
		// Bound to the shared handler, so the field editors follow the portfolio selected
		// elsewhere.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

		editorFactory.setLabelHyperLinkFunctor(hyperLinkFunctor);
		editorFactory.setReadOnlyFunctor(readOnlyFunctor);

		final JPanel gipsPanel = createGipsOptionPanel();

		final JPanel resultPanel = GUIGridPanelBuilder.init().insertSeparator(ATRResource.getString("Portfolio.gips.options")) //$NON-NLS-1$
				.add(gipsPanel).newRow().insertSeparator(ATRResource.getString("composite.setting.tab.fees")) //$NON-NLS-1$
				.add(createGipsFeesManagementPanel()).newRow().insertSeparator(ATRResource.getString("composite.setting.tab.reference")) //$NON-NLS-1$
				.add(createReferencesPanel()).getFilledPanel();

		setLayout(new BorderLayout());
		add(resultPanel, BorderLayout.NORTH);
	}

	private JPanel createReferencesPanel()
	{
		final JPanel referencesPanel = new JPanel(new GridBagLayout());

		// displayConfig is true when the portfolio already has a configuration link, so that
		// section opens in configuration mode; otherwise it opens in benchmark mode.
		final JPanel gipsRefPanel = createReferences(PortfolioType.GIPS_BENCH_ID, PortfolioType.GIPS_PORTF_CONFIG_ID, COMP_NAME_GIPS, //$NON-NLS-1$
				ATRResource.getString("composite.setting.tab.gips"),
				refMo.get(PortfolioType.GIPS_PORTF_CONFIG_ID) != null);
		final JPanel lomRefPanel = createReferences(PortfolioType.LOM_BENCH_ID, PortfolioType.LOM_PORTF_CONFIG_ID, COMP_NAME_LOM, //$NON-NLS-1$
				ATRResource.getString("composite.setting.tab.lom"),
				refMo.get(PortfolioType.LOM_PORTF_CONFIG_ID) != null);

		referencesPanel.add(gipsRefPanel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
				0, 0));
		referencesPanel.add(lomRefPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
				0));
		// Glue in column 2 with weights of 1 takes the spare space, which keeps both reference
		// panels at their preferred width in the top-left corner.
		referencesPanel.add(Box.createGlue(), new GridBagConstraints(2, 0, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
				0));

		return referencesPanel;
	}

	private JPanel createReferences(final LinkField bmkField, final LinkField ptfConfigField, final String compPrefix, final String borderName,
			final boolean displayConfig)
	{
		// Both radios have empty text; each one's label is a separate factory label, placed beside
		// it by createFlowPanel.
		final JRadioButton rbBenchmark = editorFactory.getJRadioButton(""); //$NON-NLS-1$
		rbBenchmark.setName(compPrefix + "benchmarkRadioButton"); //$NON-NLS-1$
		final JRadioButton rbConfiguration = editorFactory.getJRadioButton(""); //$NON-NLS-1$
		rbConfiguration.setName(compPrefix + "portfolioConfigRadioButton"); //$NON-NLS-1$

		final ButtonGroup group = new ButtonGroup();
		group.add(rbBenchmark);
		group.add(rbConfiguration);

		final JLabel lblBenchmark = editorFactory.getLabel(ATRResource.getString("benchmark.label"), bmkField); //$NON-NLS-1$
		lblBenchmark.setName(compPrefix + "benchmarkLabel"); //$NON-NLS-1$
		// GraphicalBenchmark supplies the benchmark combo, the open button and the refresh button;
		// this method only names them and lays them out.
		final GraphicalBenchmark cmpBmk = new GraphicalBenchmark(moSet, descriptionHandler, selectionHandler, moAccess, editorFactory, this, isRightReadOnly, bmkField,
				readOnlyFunctor);
		cmpBmk.getBenchmarkCombobox().setName(compPrefix + "benchmarkCombo"); //$NON-NLS-1$
		final JMoFilterableCombo cmbBenchmarks = cmpBmk.getBenchmarkCombobox();
		final JButton btnOpenBenchmark = cmpBmk.getOpenBenchmarkFrameButton();
		btnOpenBenchmark.setName(compPrefix + "openBenchmarkFrameButton"); //$NON-NLS-1$
		final JMoButton btnLoadBenchmarkList = cmpBmk.getRefreshBmkListButton();
		btnLoadBenchmarkList.setName(compPrefix + "loadBenchmarkButton"); //$NON-NLS-1$

		final JLabel lblConfiguration = editorFactory.getLabel(ATRResource.getString("composite.setting.tab.portfConfig"), ptfConfigField); //$NON-NLS-1$
		lblConfiguration.setName(compPrefix + "portfolioConfigLabel"); //$NON-NLS-1$

		//Filtre sur la comboBox des configurations par rapport à la comboBox benchmark
		final MoFilter configFilter = new MoFilter()
		{
			// Offers a configuration only if some ATTRLinkAttrPtfBenchType record in the MoSet
			// references its ID. The set of linked IDs is rebuilt from all link records on every
			// call, and a null entry is rejected.
			public boolean accept(final ManagedObject mo) {
				return mo != null
						&& moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE).getUniqueValues(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
								.contains(mo.get(TPortfConfigType.ID));
			} };
		final MoLinkComboModel cmbModel = MoLinkComboModelBuilder.init(ptfConfigField, moSet, descriptionHandler, selectionHandler).withMoFilter(configFilter).getMoLinkComboModel();
		final JMoComboBox cmbConfiguration = editorFactory.getJMoComboBox(ptfConfigField, cmbModel, moSet, selectionHandler);

		// One listener serves both radios, because each click re-reads rbBenchmark and sets both
		// sides from that.
		final InitReferenceListener listener = new InitReferenceListener(rbBenchmark, lblBenchmark, cmbBenchmarks, btnLoadBenchmarkList, btnOpenBenchmark, bmkField,
				cmbConfiguration, lblConfiguration);
		rbBenchmark.addActionListener(listener);
		rbConfiguration.addActionListener(listener);

		// switchInitEntity is called directly because setSelected does not fire ActionEvents, so
		// the listener would not run for the initial state.
		if (displayConfig)
		{
			rbConfiguration.setSelected(true);
			listener.switchInitEntity();
		}
		else
		{
			rbBenchmark.setSelected(true);
			listener.switchInitEntity();
		}

		// Registered after the initial switch. On every portfolio selection, null included, it
		// re-enables the configuration combo and the refresh button according to the current radio
		// state.
		test1(rbBenchmark, rbConfiguration, btnLoadBenchmarkList, cmbConfiguration);

		final JPanel refPanel = GUIGridPanelBuilder
				.init()
				.add(createFlowPanel(rbBenchmark, lblBenchmark))
				.add(cmbBenchmarks)
				.add(btnLoadBenchmarkList, new Insets(5, 0, 6, 2))
				.add(btnOpenBenchmark, new Insets(5, 0, 6, 1))
				.newRow()
				.add(createFlowPanel(rbConfiguration, lblConfiguration))
				.add(cmbConfiguration)
				.newRow()
				.insertGlue()
				.resizeAllComboBox()
				.getFilledPanel(borderName);
		// Applied after the panel is built, which fixes the benchmark combo at 270 by 20 pixels
		// once resizeAllComboBox has already run.
		JComponentUtils.resizeComponent(cmbBenchmarks, new Dimension(270, 20));

		return refPanel;
	}

	/**
	 * Reacts only to portfolio selections; radio clicks are handled by InitReferenceListener.
	 */
	private void test1(final JRadioButton rbBenchmark, final JRadioButton rbConfiguration, final JMoButton btnLoadBenchmarkList, final JMoComboBox cmbConfiguration)
	{
		selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener()
			{
				@Override
				public void moSelected(final ManagedObject ptfMo){
					cmbConfiguration.setEnabled(rbConfiguration.isSelected());
					btnLoadBenchmarkList.setEnabled(rbBenchmark.isSelected());
				}
			});
	}

	@NotNull
	private JPanel createFlowPanel(final JRadioButton rbBenchmark, final JLabel label)
	{
		final JPanel configPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		configPanel.add(rbBenchmark);
		configPanel.add(label);
		return configPanel;
	}

	private JPanel createGipsOptionPanel()
	{
		// Editing rights tied to GIPS_APPROVAL_DATE_EDITION; they are passed only to the
		// approval-date editor.
		final Access dateAccess = AccessFactory.init(moAccess, moAccess.getLocale()).full(TechUnitRightType.GIPS_APPROVAL_DATE_EDITION);

		// The casts rely on the factory returning a JMoComboBox for these two fields.
		final JMoComboBox cmbFeePaying = (JMoComboBox) editorFactory.getEditor(PortfolioType.FEE_PAYING_TYPE, false);
		final JMoComboBox cmbBundledFee = (JMoComboBox) editorFactory.getEditor(PortfolioType.BUNDLED_FEE, false);

		// Reacts to a user change. Bundled fee is enabled only when the fee-paying item equals
		// MO_FEE_PAYING; for any other item it is disabled and forced to MO_NO.
		cmbFeePaying.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				if (TFeePayingType.MO_FEE_PAYING.equals(cmbFeePaying.getSelectedItem()))
				{
					cmbBundledFee.setEnabled(true);
				}
				else
				{
					cmbBundledFee.setEnabled(false);
					cmbBundledFee.setSelectedItem(TYesNoType.MO_NO);
				}
			} });

		// Sets the enabled state from the stored value when a portfolio is selected. Unlike the
		// action listener, it does not reset the bundled-fee value.
		selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener()
			{
				@Override
				public void moSelected(final ManagedObject newMo){
					cmbBundledFee.setEnabled(false);
					// For example, a stored FEE_PAYING_TYPE of 1 enables the combo, while 2, null
					// or a null portfolio leaves it disabled.
					if (newMo != null && IntegerUtils.equals(1, newMo.get(PortfolioType.FEE_PAYING_TYPE)))
					{
						cmbBundledFee.setEnabled(true);
					}
				}
			});

		return GUIGridPanelBuilder
				.init()
				.add(new JLabel(descriptionHandler.getName(PortfolioType.GIPS_USED)))
				.add(editorFactory.getJMoCheckBox(PortfolioType.GIPS_USED, ""), new Insets(5, 5, 5, 5)) //$NON-NLS-1$
				.newRow()
				.add(ATRResource.getString("gips.share"), createCompositeShareComboBox(PortfolioShareClassType.IS_GIPS, "gipsShareCombo")) //$NON-NLS-1$
				.add(ATRResource.getString("lom.share"), createCompositeShareComboBox(PortfolioShareClassType.IS_LOM, "lomShareCombo")) //$NON-NLS-1$
				.newRow()
				.addField(editorFactory, PortfolioType.SOURCE_HOLDING_ID)
				.addField(editorFactory, PortfolioType.LOM_SOURCE_HOLDING_ID )
				.newRow()
				.addField(editorFactory, PortfolioType.NAV_PRICE_ASSOC_ID)
				.newRow()
				.addField(editorFactory, PortfolioType.DISCRETIONARY_TYPE)
				.add(editorFactory.getLabel(PortfolioType.FEE_PAYING_TYPE))
				.add(cmbFeePaying)
				.newRow()
				.addField(editorFactory, PortfolioType.RESTRUCTURING_TYPE)
				.add(editorFactory.getLabel(PortfolioType.BUNDLED_FEE))
				.add(cmbBundledFee)
				.newRow()
				.addField(editorFactory, PortfolioType.PORTF_TRACKING_DATE)
				.add(descriptionHandler.getName(PortfolioType.GIPS_APPROVAL_DATE),
						editorFactory.getJMoMonthDateComboBox(PortfolioType.GIPS_APPROVAL_DATE, dateAccess))
				.newRow()
				.add(new JLabel(descriptionHandler.getName(PortfolioType.GIPS_USE_LOADED_AUM)))
				.add(editorFactory.getJMoCheckBox(PortfolioType.GIPS_USE_LOADED_AUM, ""), new Insets(5, 5, 5, 5)) //$NON-NLS-1$
				.insertGlue()
				.getFilledPanel();
	}

	private JPanel createGipsFeesManagementPanel()
	{
		// The label and combo for returns type are anchored NORTHWEST with zero weight; the option
		// panel from CompositeFeesOptionBuilder follows them on the same row.
		final JMoComboBox gipsReturnsTypes = (JMoComboBox) editorFactory.getEditor(PortfolioType.RETURNS_TYPE, false);
		final JPanel optionPanel = new CompositeFeesOptionBuilder(editorFactory, moSet, descriptionHandler, selectionHandler, isRightReadOnly, readOnlyFunctor, moAccess)
				.createGipsFeesOptionPanel();

		// The larger top inset of 10 lines the returns-type label and combo up with the option
		// panel beside them.
		final Insets typeInsets = new Insets(10, 5, 0, 2);

		return GUIGridPanelBuilder.init().add(editorFactory.getLabel(PortfolioType.RETURNS_TYPE), 1, typeInsets, GridBagConstraints.NORTHWEST, 0d).add(gipsReturnsTypes, 1,
				typeInsets, GridBagConstraints.NORTHWEST, 0d).add(optionPanel).getFilledPanel();
	}

	/**
	 * Both the model and the combo use the local handler, so the listed shares follow the
	 * portfolio copied there. The listener resizes the combo for each non-null portfolio, since
	 * its entries change with the portfolio.
	 */
	private JMoComboBox createCompositeShareComboBox(final BooleanField compField, final String name)
	{
		final AbstractMoComboModel shareModel = new CompositeShareComboModel(moSet, descriptionHandler, selectionHandLoc, compField);

		final JMoComboBox cmbShare = editorFactory.getJMoComboBox(compField, shareModel, moSet, selectionHandLoc);
		cmbShare.setName(name);

		selectionHandLoc.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener()
			{
				@Override
				public void moSelected(final ManagedObject newMo){
					if (newMo == null)
					{
						return;
					}
					JComboUtils.resize(cmbShare);
				}
			});

		return cmbShare;
	}

	/**
	 * Lists the share classes of the current portfolio plus an empty entry, and shows as selected
	 * the share whose boolean field compositeShareField is true. Choosing a share in the combo
	 * writes that flag into the MoSet.
	 */
	private static class CompositeShareComboModel extends AbstractMoComboModel
	{
		private final MoSelectionHandler selectionHandler;
		private final BooleanField compositeShareField;
		//Id ptf actuellement affiché
		private final Integer ptfId = null;

		private CompositeShareComboModel(final MoSet moSet, final MoDescriptionHandler descriptionHandler, final MoSelectionHandler selectionHandler,
				final BooleanField compositeShareField)
		{
			super(PortfolioType.INSTANCE, moSet, descriptionHandler.getStringifier(PortfolioShareClassType.INSTANCE), descriptionHandler
					.getTooltipStringifier(PortfolioShareClassType.INSTANCE), selectionHandler, descriptionHandler.getComparableProvider(PortfolioShareClassType.INSTANCE),
					descriptionHandler);

			this.selectionHandler = selectionHandler;
			this.compositeShareField = compositeShareField;
		}

		@Override
		protected void updateDisplayedValue()
		{
			// The portfolio is read from the handler given to the model, which is the local one.
			final ManagedObject newPtf = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);

			//J'ai aucun portefeuille -- je vide et je deselectionne le modèle
			if (newPtf == null)
			{
				// With no portfolio, the model is emptied and nothing is selected, so the combo
				// shows blank.
				clearModelContent();
				setSelectedItem(null);
				return;
			}

			//Le portefeuille a changé
			if (!Utils.equals(ptfId, newPtf.get(PortfolioType.ID)))
			{
				// selectedMo is cleared before reloading, so a share from the previous portfolio
				// is not kept as the selection.
				clearModelContent();
				selectedMo = null;
				addMosToModel(reloadMos());
			}

			//On parcourt les shares pour passer à sélectionné je share qui doit l'être
			for (int i = 0; i < getSize(); i++)
			{
				final ManagedObject current = (ManagedObject) getElementAt(i);
				if (current == null)
				{
					continue;
				}

				if (Boolean.TRUE.equals(current.get(compositeShareField)))
				{
					setSelectedItem(current);
					return;
				}
			}
			setSelectedItem(null);
		}

		@Override
		protected List<ManagedObject> reloadMos()
		{
			// Keeps only the shares whose PORTF_ID equals the portfolio's ID. When sourceMo is
			// null nothing matches, and the list holds only the null entry.
			final MoList result = moSet.getAll(PortfolioShareClassType.INSTANCE, new MoFilter()
				{
					public boolean accept(final ManagedObject mo){
						return (sourceMo != null) ? Utils.equals(sourceMo.get(PortfolioType.ID), mo.get(PortfolioShareClassType.PORTF_ID)) : false;
					}
				});

			// A null entry is appended so the combo offers an empty choice; choosing it reaches
			// selectionChange with no selected share, which clears the flag on every share of the
			// portfolio.
			result.add(null);
			return result;
		}

		@Override
		protected void selectionChange()
		{

			// With no portfolio there is nothing to write.
			if (sourceMo == null)
			{
				return;
			}

			if (selectedMo == null)
			{
				setCompositeFieldToFalseForAllShares();
				return;
			}

			// The chosen share's ID is compared with the currently flagged one, and the MoSet is
			// written only when they differ. For example, if share 12 is flagged and the user
			// picks 12, the compare gives 0 and nothing happens; picking 15 selects it and moves
			// the flag.
			final Integer selectedId = selectedMo.get(PortfolioShareClassType.PORTF_SHARE_ID);

			Integer initId = null;

			final ManagedObject mo = getAndSelectCompositeShare();

			if (mo != null)
			{
				initId = mo.get(PortfolioShareClassType.PORTF_SHARE_ID);
			}

			if (Utils.compare(selectedId, initId) != 0)
			{
				selectionHandler.select(selectedMo);
				updateShares(selectedMo);
			}
		}

		/**
		 * Returns the first share of the portfolio whose composite flag is true and also selects it in the local
		 * handler; with several flagged shares, only the first counts.
		 */
		ManagedObject getAndSelectCompositeShare()
		{
			final List<ManagedObject> dbValue = getFlaggedSharesOfPortfolio();

			ManagedObject result = null;
			if (!dbValue.isEmpty())
			{
				result = dbValue.get(0);
				selectionHandler.select(result);
			}

			return result;
		}

		/**
		 * Clearing every flag before setting the chosen one keeps at most one share of the
		 * portfolio flagged for this field.
		 */
		private void updateShares(final ManagedObject sel)
		{
			setCompositeFieldToFalseForAllShares();

			// The key is built from the share ID alone, and only the field compositeShareField is
			// updated through it.
			final Key key = KeyBuilder.init(PortfolioShareClassType.INSTANCE).set(PortfolioShareClassType.PORTF_SHARE_ID, sel.get(PortfolioShareClassType.PORTF_SHARE_ID))
					.getKey();
			moSet.update(key, compositeShareField, Boolean.TRUE);
		}

		private List<ManagedObject> getFlaggedSharesOfPortfolio()
		{
			return moSet.getAll(PortfolioShareClassType.INSTANCE, new MoFilter()
					{
						public boolean accept(final ManagedObject mo) {
							// The flag is unboxed directly, so a share of the portfolio whose flag
							// value is null would throw here rather than be skipped.
							return Utils.equals(sourceMo.get(PortfolioType.ID), mo.get(PortfolioShareClassType.PORTF_ID))
									&& mo.get(compositeShareField);
						} });
		}

		/**
		 * Only shares that are already flagged are rewritten, so unflagged shares are not updated.
		 */
		private void setCompositeFieldToFalseForAllShares()
		{
			final List<ManagedObject> listMo = getFlaggedSharesOfPortfolio();

			for (final ManagedObject mo : listMo)
			{
				final Key key = KeyBuilder.init(PortfolioShareClassType.INSTANCE).set(PortfolioShareClassType.PORTF_SHARE_ID, mo.get(PortfolioShareClassType.PORTF_SHARE_ID))
						.getKey();
				moSet.update(key, compositeShareField, Boolean.FALSE);
			}
		}

	}

	/**
	 * Holds one reference section's controls. It enables the side matching the selected radio,
	 * disables the other, and clears the selection of the side that is turned off.
	 */
	private class InitReferenceListener implements ActionListener
	{

		private final JRadioButton rbBenchmark;

		private final JLabel lblBenchmark;
		private final JMoFilterableCombo cmbBenchmarks;
		private final JMoButton btnLoadBenchmarkList;
		private final JButton btnOpenBenchmark;
		private final LinkField bmkField;

		private final JMoComboBox cmbConfiguration;
		private final JLabel lblConfiguration;

		private InitReferenceListener(final JRadioButton rbBenchmark, final JLabel lblBenchmark, final JMoFilterableCombo cmbBenchmarks,
				final JMoButton btnLoadBenchmarkList, final JButton btnOpenBenchmark, final LinkField bmkField, final JMoComboBox cmbConfiguration,
				final JLabel lblConfiguration)
		{
			this.rbBenchmark = rbBenchmark;
			this.lblBenchmark = lblBenchmark;
			this.cmbBenchmarks = cmbBenchmarks;
			this.btnLoadBenchmarkList = btnLoadBenchmarkList;
			this.btnOpenBenchmark = btnOpenBenchmark;
			this.bmkField = bmkField;
			this.cmbConfiguration = cmbConfiguration;
			this.lblConfiguration = lblConfiguration;
		}

		public void actionPerformed(final ActionEvent e) {
			switchInitEntity();
		}

		void switchInitEntity()
		{
			// Only rbBenchmark is read; because the ButtonGroup makes the two radios exclusive,
			// configuration mode is simply its opposite.
			final boolean isBenchSelected = rbBenchmark.isSelected();
			initBenchmark(isBenchSelected);
			initPortfolio(!isBenchSelected);
		}

		private void initBenchmark(final boolean state)
		{
			lblBenchmark.setEnabled(state);
			cmbBenchmarks.setEnabled(state);
			btnLoadBenchmarkList.setEnabled(state);
			// The open-benchmark button also needs a benchmark set on the current portfolio.
			final ManagedObject lastPtf = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			// Falls back to refMo when the shared handler has no portfolio, so curPtf is not null
			// as long as refMo is not null.
			final ManagedObject curPtf = lastPtf != null ? lastPtf : refMo;
			// For example, in benchmark mode with no benchmark link on the portfolio, the open
			// button stays disabled while the combo is enabled.
			btnOpenBenchmark.setEnabled(state && curPtf.get(bmkField) != null);
			if (state)
			{
				// In benchmark mode the configuration combo is cleared, so the section does not
				// show a configuration alongside the benchmark.
				cmbConfiguration.clearSelection();
			}
		}

		private void initPortfolio(final boolean state)
		{
			lblConfiguration.setEnabled(state);
			cmbConfiguration.setEnabled(state);
			if (state)
			{
				// In configuration mode the benchmark combo is cleared, mirroring initBenchmark.
				cmbBenchmarks.clearSelection();
			}
		}
	}
}
