/*
 * Builds a Swing form for creating a portfolio in a shared MoSet. The constructor seeds the
 * portfolio with defaults when it is created, and each commit adds a default share class, a
 * default benchmark-configuration link, an entity-group association and a technical instrument.
 * The editors are bound through one MoSelectionHandler, and every later step reads the portfolio
 * back as that handler's last selected portfolio. commit applies changes twice: first for the
 * portfolio, share and configuration, then for the technical instrument built from the saved
 * share. defaultShareMo, defaultConfigMo and technicalInstrId persist across commits, so a
 * repeated commit reuses or replaces these records instead of always making new ones.
 */
package com.brabetor.attrib.client.panels.portfolio;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.framework.baas.client.TechEntityPanelUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoLinkComboModel;
import com.brabetor.gui.mo.model.MoLinkComboModelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserDataType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TJuridicalFormTypeType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PortfolioCreationMainCharacteristicsPanel extends JPanel {

	/**
	 * Callback that receives the ID of the tech entity picked in the entity combo. NULL ignores it
	 * and suits callers that don't need to react.
	 */
	public interface RefreshIdFunctor {
		RefreshIdFunctor NULL = selectedTechEntityId -> {
			// do Nothing
		};

		void refresh(Integer techEntityId);
	}

	/**
	 * Shared by every editor and by the panel context. The portfolio last selected through it is
	 * the record that commit and its helpers modify.
	 */
	private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final MoPanelContext moPanelContext;
	private final RefreshIdFunctor refreshIdFunctor;
	/**
	 * Tech entity the portfolio pointed to when it was created, which is the current user's
	 * entity. commit passes it to the entity-group association.
	 */
	private final ManagedObject initialTechEntityMo;

	/**
	 * These three stay null unless createLayout finds the tech entity visible, because only that
	 * branch assigns them.
	 */
	private JLabel entityGroupLabel;
	private JMoComboBox entityGroupComboBox;
	private JMoComboBox techEntityCombo;

	/**
	 * Null until the first commit that gets past its first applyChanges. After that, commits
	 * update the instrument instead of creating another one.
	 */
	private Integer technicalInstrId;
	/**
	 * Created on the first commit and refilled on every later one, so the portfolio keeps a single
	 * default share.
	 */
	private ManagedObject defaultShareMo;
	/**
	 * Default configuration link. It is replaced when its begin date no longer matches the
	 * portfolio creation date.
	 */
	private ManagedObject defaultConfigMo;

	public PortfolioCreationMainCharacteristicsPanel(Integer portfolioId, Integer portfolioTypeId, Integer entityGroupId,
			MoSet moSet, MoAccess moAccess, RefreshIdFunctor refreshIdFunctor) {

		this.moSet = moSet;
		this.moAccess = moAccess;
		this.refreshIdFunctor = refreshIdFunctor;

		// The context reuses this panel's selection handler and the access layer's description
		// handler, so labels and selection match the editors.
		this.moPanelContext = MoPanelContextBuilder.init(moAccess, moSet)
				.withMoSelectionHandler(this.selectionHandler).overrideMoDescriptionHandler(this.moAccess.getDescriptionHandler())
				.getPanelContext();

		// The editors are built before the portfolio exists. forceSelect then hands the new
		// portfolio to all of them through the selection handler.
		createLayout();

		ManagedObject portfolioMo = createPortfolioMo(entityGroupId, portfolioId, portfolioTypeId);

		// Read before any user edit, so it reflects the user's own entity set by
		// createPortfolioMo.
		this.initialTechEntityMo = MoLinkUtils.findTargetMo(portfolioMo, PortfolioType.TECH_ENTITY_ID, moSet);

		this.selectionHandler.forceSelect(portfolioMo);

		setName("portfolioCreationMainCharacteristicsPanel");

	}

	public boolean isModified() {
		return this.moSet.containsChanges();
	}

	/**
	 * Returns the portfolio plus every share class in the set whose PORTF_ID equals the portfolio
	 * ID. The caller can then check them together before commit.
	 */
	public MoList getMosToCheck() {
		ManagedObject portfolioMo = this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		MoList mosToCheck = new MoList();
		mosToCheck.add(portfolioMo);
		mosToCheck.addAll(this.moSet.find(PortfolioShareClassType.INSTANCE, PortfolioShareClassType.PORTF_ID,
				portfolioMo.get(PortfolioType.ID)));
		return mosToCheck;
	}

	/**
	 * Share and configuration are rebuilt from the portfolio's current currency, name and creation
	 * date before saving. If the first applyChanges fails, it returns false before the instrument
	 * is touched. Otherwise the result of the second applyChanges is returned.
	 */
	public boolean commit() {
		ManagedObject portfolioMo = this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		createDefaultShare(portfolioMo);
		createDefaultConfig(portfolioMo);
		TechEntityPanelUtils.createEntityGroupAssoc(portfolioMo.get(PortfolioType.ID), this.initialTechEntityMo,
				this.moSet, this.moAccess, this.selectionHandler, 1, false);
		// Locks the entity choice once the portfolio is about to be saved.
		updateEntityAndEntityGroupComboBoxes();
		boolean applyChanges = this.moAccess.applyChanges(this.moSet, AuditCommentFunctor.DEFAULT);
		if (!applyChanges) {
			return false;
		}

		// The instrument is created from defaultShareMo after the first save, and only its
		// INSTRUMENT_ID is kept. If the second save then fails, the next commit takes the update
		// branch.
		if (this.technicalInstrId == null) {
			this.technicalInstrId = PortfShareUtils
					.createTechnicalInstrument(this.defaultShareMo, this.moSet, this.moAccess,
							new PortfShareUtils.EventStrategy(moSet, moAccess, this))
					.get(PortfolioShareClassType.INSTRUMENT_ID);
		} else {
			updateTechnicalInstrument();
		}

		return this.moAccess.applyChanges(this.moSet, AuditCommentFunctor.DEFAULT);
	}

	private void createLayout() {
		setLayout(new BorderLayout());

		MoDescriptionHandler descriptionHandler = this.moPanelContext.getDescriptionHandler();
		final JMoEditorFactory editorFactory = new JMoEditorFactory(this.moSet, this.selectionHandler, descriptionHandler, false);

		JComponent nameTextBox = editorFactory.getEditor(PortfolioType.NAME, false);

		// The currency list shows only main currencies, and each one is displayed by its ISO code.
		MoLinkComboModel currencyComboModel = MoLinkComboModelBuilder
				.init(PortfolioType.CURRENCY_ID, this.moSet, descriptionHandler, this.selectionHandler)
				.withMoFilter(MainCurrencyMoFilter.onlyMainCurrencies(this.moSet))
				.withStringifier(new CurrencyIsoCodeStringifier(), false, false).getMoLinkComboModel();

		JMoComboBox currencyCombo = editorFactory.getJMoComboBox(PortfolioType.CURRENCY_ID, currencyComboModel, this.moSet,
				this.selectionHandler);

		// Row order: name (spanning three columns), code, currency with country, frequency, then
		// calendar and creation date below.
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init().add(editorFactory.getLabel(PortfolioType.NAME))
				.add(nameTextBox, 3).newRow().addField(editorFactory, PortfolioType.CODE).newRow()
				.add(descriptionHandler.getName(PortfolioType.CURRENCY_ID), currencyCombo)
				.addField(editorFactory, PortfolioType.COUNTRY_ID).newRow().addField(editorFactory, PortfolioType.FREQUENCY_ID);

		// The calendar editor sits next to a button that opens the selected calendar, with glue
		// pushing both to the left.
		JPanel calendarPanel = GUIGridPanelBuilder.init()
				.add(editorFactory.getEditor(PortfolioType.CALENDAR_ID), new Insets(0, 0, 0, 0))
				.add(PortfolioUtils.createViewCalendarButton(selectionHandler, "viewCalendarBtn",
						(AbstractField) PortfolioType.CALENDAR_ID))
				.insertGlue().getFilledPanel();

		builder.add(descriptionHandler.getName(PortfolioType.CALENDAR_ID), calendarPanel).newRow()
				.addField(editorFactory, PortfolioType.PORTF_CREATION_DATE);

		JPanel ptfPanel = builder.getFilledPanel();
		ptfPanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(PortfolioType.INSTANCE)));
		nameTextBox.setPreferredSize(new Dimension(450, 20));

		// An empty placeholder that stays in the layout when tech entities are hidden.
		JPanel entityPanel = new JPanel();

		if (TechEntityPanelUtils.isTechEntityVisible(this.moSet, this.moAccess)) {
			this.techEntityCombo = (JMoComboBox) editorFactory.getEditor(PortfolioType.TECH_ENTITY_ID, false);
			this.entityGroupLabel = new JLabel(descriptionHandler.getName(EntityGroupType.INSTANCE));

			this.entityGroupComboBox = TechEntityPanelUtils.createEntityGroupComboBox(editorFactory, this.selectionHandler);

			entityPanel = TechEntityPanelUtils.createEntityPanel(this.moPanelContext, this.techEntityCombo,
					this.entityGroupLabel, this.entityGroupComboBox,
					selectedTechEntityMo -> this.refreshIdFunctor.refresh(selectedTechEntityMo.get(TechEntityType.ID)));
		}

		JPanel panel = GUIGridPanelBuilder.init().add(entityPanel).newRow().add(ptfPanel).getFilledPanel();
		ptfPanel.setName("portfolioOrGeneralPanel");
		add(panel, BorderLayout.CENTER);

	}

	/**
	 * The combo and label arguments are null when tech entities are hidden.
	 */
	private void updateEntityAndEntityGroupComboBoxes() {
		final ManagedObject portfolioMo = this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		TechEntityPanelUtils.disableEntityComboBox(portfolioMo, this.techEntityCombo, this.entityGroupLabel,
				this.entityGroupComboBox, this.moSet, this.moAccess, PortfolioType.TECH_ENTITY_ID);
	}

	/**
	 * The portfolio key uses the caller's portfolioId. Fixed defaults are a mandate juridical
	 * form, NAV valuation type 1 and GIPS off, and the tech entity is taken from the logged-in
	 * user.
	 */
	private ManagedObject createPortfolioMo(Integer entityGroupId, Integer portfolioId, Integer portfolioTypeId) {
		Key ptfKey = KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId);
		ManagedObject portfolioMo = this.moSet.create(ptfKey);
		this.moSet.update(ptfKey, PortfolioType.PORTFOLIO_TYPE, portfolioTypeId);
		this.moSet.update(ptfKey, PortfolioType.JURIDICAL_FORM_TYPE_ID, TJuridicalFormTypeType.MO_MANDATE.getId());
		this.moSet.update(ptfKey, PortfolioType.SHARE_NAV_VALUATION_TYPE_ID, 1);
		this.moSet.update(ptfKey, PortfolioType.GIPS_USED, false);

		ManagedObject userMo = this.moSet
				.getMo(KeyBuilder.createSingle(TechUserType.INSTANCE, this.moAccess.getUserId()));
		Integer userEntityId = userMo.get(TechUserType.TECH_USER_ENTITY_ID);
		this.moSet.update(ptfKey, PortfolioType.TECH_ENTITY_ID, userEntityId);

		ManagedObject entityMo = this.moSet
				.findMo(KeyBuilder.createSingle(TechEntityType.INSTANCE, userEntityId));

		// Authorisation rows and the group association are created only when the user's entity is
		// in the set.
		if (entityMo != null) {

			Integer securityFlag = entityMo.get(TechEntityType.SECURITY_FLAG);

			// With portfolio-based authorisation, a user-data row links the current user to this
			// portfolio ID with data type 1.
			if (TechEntityType.PORTFOLIO_BASED_AUTHORISATION.equals(securityFlag)) {
				Key assocKey = KeyBuilder.init(TechUserDataType.INSTANCE).set(TechUserDataType.DATA_ID, portfolioId)
						.set(TechUserDataType.DATA_TYPE_ID, 1)
						.set(TechUserDataType.TECH_USER_ID, userMo.get(TechUserType.ID)).getKey();
				this.moSet.create(assocKey);

			}

			TechEntityPanelUtils.createEntityGroupAssoc(entityGroupId, portfolioId, 1, securityFlag, this.moSet);
		}
		// Stamped with the current time. createDefaultConfig later uses this value as the link's
		// BEGIN_DATE.
		this.moSet.update(ptfKey, PortfolioType.PORTF_CREATION_DATE, new Date());

		createDefaultLanguage(portfolioMo);

		return portfolioMo;
	}

	/**
	 * The link key holds the portfolio ID, begin date and config 1, so a changed creation date
	 * needs a new row. Example: created today, then the date is edited to an earlier day before a
	 * second commit. The link keyed by today is deleted and one keyed by the earlier day is
	 * created. Calc setting -1, the portfolio currency and the default flag are rewritten on every
	 * call.
	 */
	private void createDefaultConfig(ManagedObject portfolioMo) {
		final Key linkPtfBenchKey = KeyBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE)
				.set(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioMo.get(PortfolioType.ID))
				.set(ATTRLinkAttrPtfBenchType.BEGIN_DATE, portfolioMo.get(PortfolioType.PORTF_CREATION_DATE))
				.set(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, 1).getKey();

		if (this.defaultConfigMo == null) {
			this.defaultConfigMo = this.moSet.create(linkPtfBenchKey);
		} else if (!DateUtils.equals(this.defaultConfigMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE),
				portfolioMo.get(PortfolioType.PORTF_CREATION_DATE))) {
			this.moSet.delete(this.defaultConfigMo.getKey());
			this.defaultConfigMo = this.moSet.create(linkPtfBenchKey);
		}
		this.moSet.update(linkPtfBenchKey, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID, -1);
		this.moSet.update(linkPtfBenchKey, ATTRLinkAttrPtfBenchType.CURRENCY_ID,
				portfolioMo.get(PortfolioType.CURRENCY_ID));
		this.moSet.update(linkPtfBenchKey, ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE);
	}

	private void createDefaultLanguage(ManagedObject portfolioMo) {
		// Gets a fresh ID from the access layer. The language row stores the language part of the
		// user's locale and is flagged as default.
		Integer portfolioLanguageId = this.moAccess.getNextId(PortfolioLanguageType.INSTANCE, 1);
		Key portfolioLanguageKey = KeyBuilder.init(PortfolioLanguageType.INSTANCE)
				.set(PortfolioLanguageType.ID, portfolioLanguageId).getKey();
		this.moSet.create(portfolioLanguageKey);
		this.moSet.update(portfolioLanguageKey, PortfolioLanguageType.PORTF_ID, portfolioMo.get(PortfolioType.ID));
		this.moSet.update(portfolioLanguageKey, PortfolioLanguageType.LANGUAGE_ISO_CODE, this.moAccess.getLocale().getLanguage());
		this.moSet.update(portfolioLanguageKey, PortfolioLanguageType.IS_DEFAULT, true);
	}

	/**
	 * The share ID is drawn once. Every later call rewrites the share's fields, so portfolio edits
	 * made between commits carry over to the share.
	 */
	private void createDefaultShare(ManagedObject portfolioMo) {
		if (this.defaultShareMo == null) {
			Integer defaultShareID = this.moAccess.getNextId(PortfolioShareClassType.INSTANCE, 1);
			Key shareKey = KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, defaultShareID);
			this.defaultShareMo = this.moSet.create(shareKey);
		}

		Key shareKey = this.defaultShareMo.getKey();
		this.moSet.update(shareKey, PortfolioShareClassType.PORTF_ID, portfolioMo.get(PortfolioType.ID));
		this.moSet.update(shareKey, PortfolioShareClassType.SHARE_CLASS_ID, TShareClassType.UNDEFINED);
		this.moSet.update(shareKey, PortfolioShareClassType.SHARE_TYPE_ID, TSharesTypeType.MO_C.getId());
		this.moSet.update(shareKey, PortfolioShareClassType.CURRENCY_ID, portfolioMo.get(PortfolioType.CURRENCY_ID));
		this.moSet.update(shareKey, PortfolioShareClassType.IS_DEFAULT, Boolean.TRUE);
		this.moSet.update(shareKey, PortfolioShareClassType.IS_GIPS, Boolean.TRUE);
		// The code is the text form of the share's own PORTF_SHARE_ID.
		this.moSet.update(shareKey, PortfolioShareClassType.PSH_CODE,
				"" + this.defaultShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
		// The share creation date comes from the portfolio's AGREEMENT_DATE, not from its creation
		// date.
		this.moSet.update(shareKey, PortfolioShareClassType.PSH_CREATION_DATE,
				portfolioMo.get(PortfolioType.AGREEMENT_DATE));

		String defaultShareName = getDefaultShareName(portfolioMo, TSharesTypeType.MO_C.getId());
		this.moSet.update(shareKey, PortfolioShareClassType.NAME, defaultShareName);
	}

	/**
	 * Returns "" when the portfolio name is empty. Otherwise it builds "name
	 * [classCode,typeCode]", and a lookup missing from the set leaves its part blank. Example:
	 * name "Alpha", class code "U", type code "C" gives "Alpha [U,C]". If the share type is not in
	 * the set, it gives "Alpha [U,]".
	 */
	private String getDefaultShareName(ManagedObject portfolioMo, Integer shareTypeId) {

		String shareName = portfolioMo.get(PortfolioType.NAME);
		if (StringUtils.isEmptyString(shareName)) {
			return "";
		}
		shareName = shareName + " [";

		ManagedObject shareClassMo = this.moSet
				.findMo(KeyBuilder.createSingle(TShareClassType.INSTANCE, TShareClassType.UNDEFINED));
		if (shareClassMo != null) {
			shareName = shareName + shareClassMo.get(TShareClassType.EXT_CODE);
		}
		shareName = shareName + ",";

		ManagedObject shareTypeMo = this.moSet.findMo(KeyBuilder.createSingle(TSharesTypeType.INSTANCE, shareTypeId));
		if (shareTypeMo != null) {
			shareName = shareName + shareTypeMo.get(TSharesTypeType.EXT_CODE);
		}
		shareName = shareName + "]";
		return shareName;
	}

	/**
	 * Copies the share's name, code, ISIN and currency onto three records keyed by the instrument
	 * ID: the instrument, its reference record and attribution release 1. Names and codes are cut
	 * to fit each target field. commit reaches this only after technicalInstrId is set, and any
	 * other caller gets the exception.
	 */
	private void updateTechnicalInstrument() {
		if (this.defaultShareMo != null && this.technicalInstrId != null) {

			String shareName = this.defaultShareMo.get(PortfolioShareClassType.NAME);
			String shareCode = this.defaultShareMo.get(PortfolioShareClassType.PSH_CODE);

			Integer currencyId = this.defaultShareMo.get(PortfolioShareClassType.CURRENCY_ID);
			String isinCode = this.defaultShareMo.get(PortfolioShareClassType.PSH_ISIN_CODE);

			Key technicalInstrKey = KeyBuilder.createSingle(InstrumentType.INSTANCE, this.technicalInstrId);
			this.moSet.update(technicalInstrKey, InstrumentType.NAME, StringUtils.truncate(shareName, InstrumentType.NAME));
			this.moSet.update(technicalInstrKey, InstrumentType.INTERNAL_CODE,
					StringUtils.truncate(shareCode, InstrumentType.INTERNAL_CODE));
			this.moSet.update(technicalInstrKey, InstrumentType.INSTR_ISIN_CODE, isinCode);
			this.moSet.update(technicalInstrKey, InstrumentType.CURRENCY_ID, currencyId);

			Key instrRefKey = KeyBuilder.createSingle(ATTRInstrRefType.INSTANCE, this.technicalInstrId);
			this.moSet.update(instrRefKey, ATTRInstrRefType.NAME, StringUtils.truncate(shareName, ATTRInstrRefType.NAME));
			this.moSet.update(instrRefKey, ATTRInstrRefType.CODE, StringUtils.truncate(shareCode, ATTRInstrRefType.CODE));

			Key attrInstrKey = KeyBuilder.init(ATTRInstrumentType.INSTANCE)
					.set(ATTRInstrumentType.ID, this.technicalInstrId).set(ATTRInstrumentType.RELEASE_NUMBER, 1).getKey();
			this.moSet.update(attrInstrKey, ATTRInstrumentType.NAME,
					StringUtils.truncate(shareName, ATTRInstrumentType.NAME));
			this.moSet.update(attrInstrKey, ATTRInstrumentType.CODE,
					StringUtils.truncate(shareCode, ATTRInstrumentType.CODE));
			this.moSet.update(attrInstrKey, ATTRInstrumentType.CURRENCY_ID, currencyId);
		} else {
			throw new InvalidCodeException("you can update the technical instrument only if you created it before");
		}
	}

}
