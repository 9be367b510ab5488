package com.brabetor.attrib.client.panels.portfolio.gips.dashboard;

import com.brabetor.attrib.client.panels.portfolio.PortfShareUtils;
import com.brabetor.attrib.client.panels.portfolio.characs.CompositeCreationUtils;
import com.brabetor.attrib.client.panels.portfolio.characs.PortfolioCheckerHelper;
import com.brabetor.attrib.client.panels.portfolio.characs.PortfolioCompositeCreationHelper;
import com.brabetor.attrib.client.panels.portfolio.compositions.DisclosureUtils;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.PtfCompositionsEditionPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.components.portfolio.PortfolioPanelMoSetFactory;
import com.brabetor.client.composites.gips.referenceassociation.BenchMoStringifierForReferenceAssoc;
import com.brabetor.client.composites.gips.referenceassociation.ReferenceAssociationUtils;
import com.brabetor.client.composites.gips.referenceassociation.ViewReferenceAssociationType;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.html.StringRichTextUtils;
import com.brabetor.framework.baas.client.TechEntityPanelUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.gips.TReasonTypeType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Pooled Fund Composite Edition panel.
 */
public class PooledFundCompositeCreationPanel extends AbstractJMoPanel {
	
	/** Default reason for the hierarchy composition edge. */
	private static final String DEFAULT_REASON_IN = "Composite for Pooled Fund";
	
	private final ManagedObject firmMo;
	private final ManagedObject underlyingPortfolioMo;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	/** Technical ID of the Pooled Fund PortfolioMo. */
	private final Integer portfolioId;
	private final MoPanelContext moPanelContext;
	private MoSet moSet;
	private MoSetStatusHandler statusProvider;
	private final JMoEditorFactory editorFactory;
	
	private ManagedObject defaultShareMo;
	private ManagedObject portfolioMo;
	private ManagedObject compositeMo;
	
	private JMoComboBox techEntityCombo;
	
	private JLabel entityGroupLabel;
	private JMoComboBox entityGroupComboBox;
	
	private PortfolioCompositeCreationHelper portfolioCompositeCreationHelper;
	private ManagedObject compositionMo;
	private ManagedObject disclosureMo;
	private ManagedObject disclosureLgMo;
	private Date inceptionDate;

	/**
	 * Instantiates a new composite creation panel.
	 * @param pooledFundTypeId the Pooled Fund type ID
	 * @param underlyingPortfolioMo the underlying {@link PortfolioType} ManagedObject
	 * @param firmMo the {@link GipsFirmType} ManagedObject of the Pooled Fund 
	 * @param entityGroupId the initial value of the entity group combo
	 * @param moAccess the access to the server
	 */
	PooledFundCompositeCreationPanel(Integer pooledFundTypeId, ManagedObject underlyingPortfolioMo, ManagedObject firmMo, 
			Integer entityGroupId, MoAccess moAccess) {
		this.firmMo = firmMo;
		this.underlyingPortfolioMo = underlyingPortfolioMo;
		this.moAccess = moAccess;
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();
		// The new pooled fund portfolio ID is reserved before the moset is built, because
		// loadData, the composite, the default share, the disclosure and the hierarchy edge are
		// all keyed on it.
		this.portfolioId = moAccess.getNextId(PortfolioType.INSTANCE, 1);
		// Must run before the editor factory and status handler are created, since both capture
		// the moset that loadData assigns.
		loadData();
		this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		initMoStatusHandler();
		// Must precede createBenchmarkAssociations, which reads the inception date that this call
		// computes and stores.
		createCompositeMo(firmMo.get(GipsFirmType.ID), pooledFundTypeId, entityGroupId);
		createBenchmarkAssociations();
		// The view rows are derived from the reference associations, so this call has to follow
		// createBenchmarkAssociations.
		ReferenceAssociationUtils.createViewReferenceAssociationMos(moSet);
		this.moPanelContext = MoPanelContextBuilder.init(moAccess, moSet)
		.withMoSelectionHandler(selectionHandler)
		.withReadOnly(false)
		.getPanelContext();
		// The layout needs the panel context built just above, because the header's entity panel
		// is created from it.
		createLayout();
		// Runs after the layout so that the technical entity combo exists when
		// disableEntityComboBox is called; the combo stays null if the header was not shown.
		initialiseSelection();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadData() {
		moSet = PortfolioPanelMoSetFactory.initWith(moAccess, portfolioId).buildMoSet();
		// Firm associations are restricted to the firm of the pooled fund, so the composition
		// panel only receives those rows.
		moSet.reset(GipsFirmAssocType.INSTANCE, moAccess.startQuery(GipsFirmAssocType.INSTANCE, 
				Constraints.equal(GipsFirmAssocType.FIRM_ID, firmMo.get(GipsFirmType.ID)))
				.selectAll().execute());
	}
	
	/**
	 * Tells whether the panel contains unsaved changes.
	 * @return <code>true</code> if the moset contains changes
	 */
	public boolean isModified() {
		return moSet.containsChanges();
	}

	/**
	 * Checks and saves the pooled fund composite.
	 * @return <code>true</code> if the commit succeeded
	 */
	public boolean commit() {
		// Refreshes the default share from the current panel values before the checker validates
		// it.
		portfolioCompositeCreationHelper.updateDefaultShare();
		
		// Check if what is defined in the panel is correct
		if (!new PortfolioCheckerHelper(portfolioMo, defaultShareMo, statusProvider, moSet, moAccess)
				.check(portfolioId, this)) {
			// Nothing is saved when the check fails, and the caller receives false.
			return false;
		}
		
		// Create default language, association with reporting sections
		portfolioCompositeCreationHelper.createDefaultAssociations(portfolioId);
		
		// Create or update entity group association
		TechEntityPanelUtils.createEntityGroupAssoc(portfolioId, null, moSet, moAccess, selectionHandler, 60, true);
		
		// Update the technical attributes
		updateTechAttributes();

		// This first apply persists the portfolio and its related objects. The technical
		// instrument and security steps below depend on the share being saved, so they run only if
		// this apply succeeds.
		boolean continueCommit = moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
		if (continueCommit) {
			// If the default share does not have a technical instrument yet, we create
			// it and refresh the default share mo
			Integer technicalInstrumentId = defaultShareMo.get(PortfolioShareClassType.INSTRUMENT_ID);
			if (technicalInstrumentId == null) {
				// The returned share replaces the field, so later reads see the refreshed
				// instrument.
				defaultShareMo = PortfShareUtils.createTechnicalInstrument(defaultShareMo, moSet, moAccess, 
						new PortfShareUtils.EventStrategy(moSet, moAccess, this));
			}
			
			// Create a default technical security which will be used to create transactions.
			// This method selects an already existing one otherwise
			PortfShareUtils.updateTechnicalSecurity(moSet.getMo(defaultShareMo.getKey()), moSet, moAccess, 
					new PortfShareUtils.EventStrategy(moSet, moAccess, this));
			
			// Apply the modifications. If this goes bad, we do not show the next panel
			continueCommit = moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
		}
		
		// Show the portfolio iframe in another tab if the commit succeeded
		if (continueCommit) {
			PortfolioCharacteristicsAction.showPortfolioIFrame(portfolioMo);
		}
		return continueCommit;
	}
	
	/**
	 * Creates the panel layout.
	 */
	protected void createLayout() {
		this.setLayout(new BorderLayout());
		addHeaderPanel();
		this.add(GuiTabbedPanelBuilder.initHorizontal()
				.add(ATRResource.getString("characteristics"), new JScrollPane(createCharacteristicsPanel()))
				.add(ATRResource.getString("Composition"), new JScrollPane(createCompositionPanel()))
				.getPanel(), BorderLayout.CENTER);
	}
	
	/**
	 * Gets the help context of the panel.
	 * @return the help context ID provider
	 */
	HelpContextIDProvider getHelpIDProvider() {
		return new ScreenBasedHelpContext(HelpModule.COMPOSITE.getModuleName(), "CompoForPooledFund", ScreenCodesType.COMPOSITE_DASHBOARD.getCode());
	}
	
	/**
	 * Creates the reference associations linked to the pooled fund composite and loads their benchmarks.
	 */
	private void createBenchmarkAssociations() {
		List<Integer> benchIds = new ArrayList<>();
		// Each association returned by the provider is copied into the moset as a created row,
		// keeping its own key. This makes the rows new changes that will be saved with the
		// composite.
		new PooledFundCompositeBenchmarkAssocProvider(portfolioId, underlyingPortfolioMo.get(PortfolioType.ID), 
				inceptionDate, moAccess)
		.get()
		.forEach(assoc -> {
			benchIds.add(assoc.get(GipsReferenceAssocType.BENCH_ID));
			Key key = assoc.getKey();
			moSet.create(key);
			GipsReferenceAssocType.INSTANCE.getFieldsWithoutKeyFields()
			.forEach(field -> moSet.update(key, field, assoc.get(field)));
		});
		// Only the code and name of the referenced benchmarks are loaded, which is what the
		// reference table stringifier displays. An empty ID list still replaces the benchmark
		// rows.
		moSet.reset(BenchmarkType.INSTANCE, moAccess.startQuery(BenchmarkType.INSTANCE, 
				Constraints.in(BenchmarkType.BENCH_ID, benchIds))
				.select(BenchmarkType.BENCH_CODE)
				.select(BenchmarkType.BENCH_NAME)
				.execute());
	}

	/**
	 * Update the technical attributes of the ManagedObjects in the moset, in particular, the 
	 * creation and last modification date and ids.
	 */
	private void updateTechAttributes() {
		Date date = new Date();
		int userId = moAccess.getUserId();
		Key disclosureMoKey = disclosureMo.getKey();
		moSet.update(disclosureMoKey, DisclosureType.CREATION_DATE, date);
		moSet.update(disclosureMoKey, DisclosureType.MODIF_DATE, date);
		moSet.update(disclosureMoKey, DisclosureType.TECH_USER, userId);
		moSet.update(disclosureMoKey, DisclosureType.TECH_USER_MODIF, userId);
		
		Key disclosureLgMoKey = disclosureLgMo.getKey();
		moSet.update(disclosureLgMoKey, DisclosureLgType.CREATION_DATE, date);
		moSet.update(disclosureLgMoKey, DisclosureLgType.MODIF_DATE, date);
		moSet.update(disclosureLgMoKey, DisclosureLgType.TECH_USER, userId);
		moSet.update(disclosureLgMoKey, DisclosureLgType.TECH_USER_MODIF, userId);
		
		// Every reference association in the moset is stamped here, including those created in
		// createBenchmarkAssociations.
		moSet.getAll(GipsReferenceAssocType.INSTANCE).forEach(mo -> {
			Key key = mo.getKey();
			moSet.update(key, GipsReferenceAssocType.CREATION_DATE, date);
			moSet.update(key, GipsReferenceAssocType.MODIF_DATE, date);
			moSet.update(key, GipsReferenceAssocType.TECH_USER, userId);
			moSet.update(key, GipsReferenceAssocType.TECH_USER_MODIF, userId);
		});
	}

	/**
	 * Creates the composition panel.
	 * @return the ptf composition panel
	 */
	private JPanel createCompositionPanel() {
		// The composition panel builds its own moset from these objects. The unsaved new objects
		// are passed in so it can edit the hierarchy edge before commit.
		PtfCompositionsEditionPanel.LoadFunctor loadFunctor = moSetBuilder -> {
			moSetBuilder.addAll(Arrays.asList(new ManagedObject[] {firmMo, compositeMo, portfolioMo, compositionMo, 
					underlyingPortfolioMo, disclosureMo, disclosureLgMo}));
			moSetBuilder.addAll(moSet.getAll(PortfolioLanguageType.INSTANCE));
			moSetBuilder.addAll(moSet.getAll(GipsFirmAssocType.INSTANCE));
		};
		return new PtfCompositionsEditionPanel(portfolioId, true, compositionMo.getKey(), true, false, moAccess, loadFunctor);
	}

	/**
	 * Creates the characteristics panel.
	 * @return the characteristics panel
	 */
	private JPanel createCharacteristicsPanel() {
		JComponent nameTextBox = editorFactory.getEditor(PortfolioType.NAME, false);
		JComponent codeTextBox = editorFactory.getEditor(PortfolioType.CODE, false);
		
		MoLinkComboModel currencyComboModel = MoLinkComboModelBuilder.init(PortfolioType.CURRENCY_ID, moSet, descriptionHandler, selectionHandler)
				.withMoFilter(MainCurrencyMoFilter.onlyMainCurrencies(moSet))
				.withStringifier(new CurrencyIsoCodeStringifier(), false, false)
				.getMoLinkComboModel();
		JMoComboBox currencyCombo = editorFactory.getJMoComboBox(PortfolioType.CURRENCY_ID, currencyComboModel, moSet, selectionHandler);
		
		JMoTablePanel refAssocTablePanel = JMoTableBuilder.init(ViewReferenceAssociationType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
				.addColumn(descriptionHandler.getName(ViewReferenceAssociationType.BENCH_ID), new BenchMoStringifierForReferenceAssoc(null))
				.addColumn(ViewReferenceAssociationType.BEGIN_DATE)
				.setDefaultSorted()
				.addColumn(ViewReferenceAssociationType.END_DATE)
				.getTablePanel();
		// Columns 1 and 2 are the begin and end date columns, counted from zero after the
		// benchmark column.
		TableUtils.resizeDateColumn(refAssocTablePanel.getTable(), 1);
		TableUtils.resizeDateColumn(refAssocTablePanel.getTable(), 2);
		refAssocTablePanel.getTable().setName("refAssociationTable");
		refAssocTablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getMessage("gips.referenceAssociation.panel.title")));
		JComponentUtils.resizeComponent(refAssocTablePanel, new Dimension(600,150));
		JPanel panel = GUIGridPanelBuilder.init()
				.add(editorFactory.getLabel(PortfolioType.NAME))
				.add(nameTextBox)
				.newRow()
				.add(editorFactory.getLabel(PortfolioType.CODE))
				.add(codeTextBox)
				.newRow()
				.add(descriptionHandler.getName(PortfolioType.CURRENCY_ID), currencyCombo)
				.newRow()
				.addField(editorFactory, GipsCompositeType.START_DATE)
				.newRow(5)
				.add(refAssocTablePanel, 2)
				.getFilledPanel();
		nameTextBox.setPreferredSize(new Dimension(450, 20));
		codeTextBox.setPreferredSize(new Dimension(450, 20));
		return panel;
	}

	/**
	 * Add the header panel containing the technical entity combo box
	 */
	private void addHeaderPanel() {
		if (TechEntityPanelUtils.isTechEntityVisible(moSet, moAccess)) {
			final GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();

			// The cast relies on the factory returning a combo for the technical entity link
			// field.
			techEntityCombo = (JMoComboBox) editorFactory.getEditor(PortfolioType.TECH_ENTITY_ID, false);
			entityGroupLabel = new JLabel(descriptionHandler.getName(EntityGroupType.INSTANCE));
			entityGroupComboBox = TechEntityPanelUtils.createEntityGroupComboBox(editorFactory, selectionHandler);

			builder.add(TechEntityPanelUtils.createEntityPanel(
					moPanelContext, techEntityCombo,
					entityGroupLabel, entityGroupComboBox, TechEntityPanelUtils.NULL_FUNCTOR));

			add(builder.getFilledPanel(), BorderLayout.NORTH);
		}
	}
	
	/**
	 * Inits the MoSet status handler.
	 */
	private void initMoStatusHandler() {
		List<ObjectType> objectTypes = new ArrayList<>();
		objectTypes.add(PortfolioType.INSTANCE);
		objectTypes.add(GipsCompositeType.INSTANCE);
		
		// The extended composite type is optional and is checked only when the model defines one.
		ObjectType extGipsCompositeType = ExtendedModel.getExtendedType(GipsCompositeType.INSTANCE);
		if (extGipsCompositeType != null) {
			objectTypes.add(extGipsCompositeType);
		}
		
		statusProvider = new MoSetStatusHandler(moSet, objectTypes.toArray(new ObjectType[0]), false, descriptionHandler);
	}

	/**
	 * Creates a composite ManagedObject, as well as its underlying pooled fund portfolio, a corresponding default 
	 * impostor share and default disclosures.
	 * @param firmId the {@link GipsFirmType} ID
	 * @param pooledFundTypeId the pooled fund type ID
	 * @param entityGroupId the initial value of the entity group combo
	 */
	private void createCompositeMo(Integer firmId, Integer pooledFundTypeId, Integer entityGroupId) {
		portfolioMo = CompositeCreationUtils.createPooledFund(portfolioId, firmId, entityGroupId, 
				pooledFundTypeId, moSet, moAccess);
		// The name is copied from the underlying portfolio. The code gets the prefix "C_" and is
		// truncated to the field length; for example, code "ABC" becomes "C_ABC".
		moSet.update(portfolioMo.getKey(), PortfolioType.NAME, underlyingPortfolioMo.get(PortfolioType.NAME));
		moSet.update(portfolioMo.getKey(), PortfolioType.CODE, 
				StringUtils.truncate("C_" + underlyingPortfolioMo.get(PortfolioType.CODE), PortfolioType.CODE));
		moSet.update(portfolioMo.getKey(), PortfolioType.CURRENCY_ID, underlyingPortfolioMo.get(PortfolioType.CURRENCY_ID));
		// createPooledFund is expected to have created the composite under the same ID as the
		// portfolio.
		compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioId));

		inceptionDate = new PooledFundCompositeInceptionDateProvider(underlyingPortfolioMo, moAccess).get();
		// The composite start date is the inception date, and the same date is used as the
		// hierarchy edge begin date below.
		moSet.update(compositeMo.getKey(), GipsCompositeType.START_DATE, inceptionDate);

		// Creates a default impostor share for the new composite portfolio.
		defaultShareMo = CompositeCreationUtils.createDefaultShareForComposite(portfolioMo, defaultShareMo, moSet, moAccess);

		// Helper class for the creation of the default objects that are associated to a composite portfolio.
		portfolioCompositeCreationHelper = new PortfolioCompositeCreationHelper(portfolioMo, defaultShareMo, false, 
				moSet, moAccess);
		portfolioCompositeCreationHelper.createDefaultLanguage(portfolioMo);
		// Composite hierarchy disclosure Mo
		Integer disclosureId = moAccess.getNextId(DisclosureType.INSTANCE);
		disclosureMo = DisclosureUtils.createDisclosureMo(disclosureId, TReasonTypeType.MO_REASON_IN, moSet);
		
		// Creates the lingual disclosure Mo
		Key disclosureLgMoKey = DisclosureUtils.createDisclosureLgKey(disclosureId, moAccess.getLocale().getLanguage());
		disclosureLgMo = moSet.create(disclosureLgMoKey);
		moSet.update(disclosureLgMoKey, DisclosureLgType.DISCLOSURE, DEFAULT_REASON_IN);
		moSet.update(disclosureLgMoKey, DisclosureLgType.HTML_DISCLOSURE, StringRichTextUtils.applyHtmlTemplate(DEFAULT_REASON_IN));
		
		// Creates the hierarchy composition Mo
		Key compositionMoKey = KeyBuilder.init(PortfolioHierarchyCompositionType.INSTANCE)
				.set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, portfolioId)
				.set(PortfolioHierarchyCompositionType.CHILD_PTF_ID, underlyingPortfolioMo.get(PortfolioType.ID))
				.set(PortfolioHierarchyCompositionType.BEGIN_DATE, this.inceptionDate)
				.getKey();
		compositionMo = moSet.create(compositionMoKey);
		// Links the edge to the disclosure, so the "in" reason is shown with the default text.
		moSet.update(compositionMoKey, PortfolioHierarchyCompositionType.DISCLOSURE_IN, disclosureId);
	}
	
	/**
	 * Perform the panel's initial selection.
	 */
	private void initialiseSelection() {
		selectionHandler.select(portfolioMo);
		selectionHandler.select(compositeMo);	
		TechEntityPanelUtils.disableEntityComboBox(portfolioMo, techEntityCombo, entityGroupLabel, entityGroupComboBox, 
				moSet, moAccess, PortfolioType.TECH_ENTITY_ID);
	}
}
