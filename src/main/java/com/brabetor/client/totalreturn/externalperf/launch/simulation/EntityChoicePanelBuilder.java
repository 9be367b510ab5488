/*
 * Builds the entity-choice part of a total return simulation launcher. It wraps an
 * EntitiesChoicePanelBuilder, which supplies the entity-type combo box and the selection panel,
 * and adds a card panel holding a "default share or all shares" choice. The constructor builds all
 * components, then registers a listener that swaps that card on every selection-mode change. At
 * launch, the EntityParamRetriever reads the current mode and visits it to learn which object type
 * to read from the shared selection handler. It then returns the type id and the selected object's
 * id, or raises a CheckException when nothing of that type is selected.
 */
package com.brabetor.client.totalreturn.externalperf.launch.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnLauncherPanel;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EntityChoicePanelBuilder {

	/**
	 * Card names for defaultSharePanel: this card is an empty JPanel, and DEFAULT_SHARE_COMBO is
	 * the panel holding the share combo box.
	 */
	private static final String NO_DEFAULT_SHARE_COMBO = "NO_DEFAULT_SHARE_COMBO";

	private static final String DEFAULT_SHARE_COMBO = "DEFAULT_SHARE_COMBO";

	/**
	 * The one handler shared by the editor factory, the entities builder and EntityIdRetriever, so
	 * the objects the user picks in the panels are the ones read back when building the entity
	 * container.
	 */
	private final MoSelectionHandler selectionHandler;

	private final MoAccess moAccess;

	private final MoSet moSet;

	private final Component parent;

	private EntityParamRetriever entityParamRetriever;

	private CardLayout defaultSharePanelLayout;

	private JPanel defaultSharePanel;

	private EntitySelectionModeRetriever entitySelectionModeRetriever;

	private EntitiesChoicePanelBuilder entitiesChoicePanelBuilder;

	private JComboBox portfolioDefaultShareComboBox;

	private final EntitySelectionMode[] entitySelectionModes;

	/**
	 * Static factory; the returned builder is already fully laid out and wired, so its getters can
	 * be called at once.
	 */
	public static EntityChoicePanelBuilder init(EntitySelectionMode[] entitySelectionModes, MoAccess moAccess, MoSet moSet, Component parent) {
		return new EntityChoicePanelBuilder(entitySelectionModes, moAccess, moSet, parent);
	}

	private EntityChoicePanelBuilder(EntitySelectionMode[] entitySelectionModes, MoAccess moAccess, MoSet moSet, Component parent) {
		this.entitySelectionModes = entitySelectionModes;
		this.selectionHandler = new MoSelectionHandler();
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.parent = parent;
		// createLayout must run before addListeners, because the listener is registered on
		// entitiesChoicePanelBuilder, which only exists after createLayout.
		createLayout();
		addListeners();
	}

	private void createLayout() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
		// Only portfolios whose type code is 0, 1 or 3 are offered
		entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder.init(entitySelectionModes, editorFactory, selectionHandler, moAccess, parent,
																		  moSet)
															   .withPortfolioFilter(new InMoFilter((Field) PortfolioType.PORTFOLIO_TYPE,
																   new Object[]{0, 1, 3}))
															   .withoutBorder();
		defaultSharePanelLayout = new CardLayout();
		defaultSharePanel = new JPanel(defaultSharePanelLayout);
		defaultSharePanel.add(NO_DEFAULT_SHARE_COMBO, new JPanel());
		defaultSharePanel.add(DEFAULT_SHARE_COMBO, createPortfolioDefaultSharePanel());
		// The share card is shown at first whatever the initial mode is; afterwards only the
		// listener from addListeners switches it.
		defaultSharePanelLayout.show(defaultSharePanel, DEFAULT_SHARE_COMBO);
		entityParamRetriever = new DefaultEntityParamRetriever();
		// Taken from the entities builder, so getCurrentEntitySelectionMode always reflects that
		// builder's type combo box.
		entitySelectionModeRetriever = entitiesChoicePanelBuilder.getEntitySelectionModeRetriever();
	}

	public MoSelectionHandler getSelectionHandler() {
		return selectionHandler;
	}

	private JPanel createPortfolioDefaultSharePanel() {
		// Items are the enum constants, displayed through their toString label; onDefaultShareOnly
		// casts the selected item back to the enum.
		portfolioDefaultShareComboBox = new JComboBox<>(PortfolioDefaultShareSelectionMode.values());
		portfolioDefaultShareComboBox.setName("portfolioDefaultShareComboBox");
		return GUIGridPanelBuilder.init()
								  .add(new JLabel(ATRResource.getString("totalReturnAndStatistics.simulation.shares.to.compute")))
								  .add(portfolioDefaultShareComboBox)
								  .getFilledPanel();
	}

	/**
	 * Choice of shares to compute for a portfolio; isDefaultShare is true only for DEFAULT_SHARE.
	 */
	public enum PortfolioDefaultShareSelectionMode {
		DEFAULT_SHARE(true, ATRResource.getString("totalReturnAndStatistics.simulation.default.share")),
		ALL_SHARES(false, ATRResource.getString("totalReturnAndStatistics.simulation.all.shares"));

		private final boolean value;

		private final String label;

		PortfolioDefaultShareSelectionMode(boolean value, String label) {
			this.value = value;
			this.label = label;
		}

		public boolean isDefaultShare() {
			return value;
		}

		public String getLabel() {
			return label;
		}

		@Override
		public String toString() {
			return getLabel();
		}
	}

	private void addListeners() {
		// Keeps the share choice visible only for PORTFOLIO, the only mode where
		// onDefaultShareOnly reads the combo box.
		addListenerOnEntitySelection((entitySelectionMode) -> {
			if (EntitySelectionMode.PORTFOLIO == entitySelectionMode) {
				defaultSharePanelLayout.show(defaultSharePanel, DEFAULT_SHARE_COMBO);
			} else {
				defaultSharePanelLayout.show(defaultSharePanel, NO_DEFAULT_SHARE_COMBO);
			}
		});
	}

	private EntitySelectionMode getCurrentEntitySelectionMode() {
		return entitySelectionModeRetriever.getCurrentSelectionMode();
	}

	public JPanel getEntitySelectionPanel() {
		return entitiesChoicePanelBuilder.getEntitySelectionPanel();
	}

	/**
	 * Pairs a "type" label, sized by createLabel, with the entities builder's mode combo box in
	 * one grid row.
	 */
	public JPanel getEntityTypeSelectionPanel() {
		return GUIGridPanelBuilder.init()
								  .add(createLabel(ATRResource.getString("type")))
								  .add(entitiesChoicePanelBuilder.getEntitySelectionComboBox())
								  .getFilledPanel();
	}

	JPanel getDefaultSharePanel() {
		return defaultSharePanel;
	}

	public EntityParamRetriever getEntityParamRetriever() {
		return entityParamRetriever;
	}

	public EntitySelectionModeRetriever getEntitySelectionModeRetriever() {
		return entitySelectionModeRetriever;
	}

	/**
	 * Delegates to the entities builder, so listeners added here fire on the same mode changes as
	 * the one from addListeners.
	 */
	public void addListenerOnEntitySelection(final EntitiesChoicePanel.EntitySelectionModeChangeListener entitySelectionModeChangeListener) {
		entitiesChoicePanelBuilder.addListenerOnEntitySelection(entitySelectionModeChangeListener);
	}

	/**
	 * What the launcher reads from this builder once the user starts a simulation.
	 */
	public interface EntityParamRetriever {

		EntitySelectionModeUtils.EntityContainer getEntityContainer() throws TotalReturnLauncherPanel.CheckException;

		/**
		 * Nullable: a value only in PORTFOLIO mode, null for every other mode.
		 */
		Boolean onDefaultShareOnly();
	}

	private class DefaultEntityParamRetriever implements EntityParamRetriever {

		/**
		 * One visitor reused for every call; its entityId field holds the result of the most
		 * recent visit, which getEntityId reads right after visiting.
		 */
		EntityIdRetriever entityIdRetriever = new EntityIdRetriever();

		private int getEntityTypeId() {
			return getCurrentEntitySelectionMode().getEntityTypeId();
		}

		/**
		 * A CheckException passes through unchanged so the caller can show its selection message;
		 * any other exception is wrapped in an InvalidCodeException.
		 */
		private Integer getEntityId() throws TotalReturnLauncherPanel.CheckException {
			try {
				EntitySelectionModeUtils.visit(getCurrentEntitySelectionMode(), entityIdRetriever);
			} catch (TotalReturnLauncherPanel.CheckException e) {
				throw e;
			} catch (Exception e) {
				throw new InvalidCodeException(e);
			}
			return entityIdRetriever.entityId;
		}

		@Override
		public EntitySelectionModeUtils.EntityContainer getEntityContainer() throws TotalReturnLauncherPanel.CheckException {
			// The type id comes from the mode alone, the id from the visitor; a missing selection
			// raises a CheckException before the container is built.
			return new EntitySelectionModeUtils.EntityContainer(getEntityTypeId(), getEntityId());
		}

		@Override
		public Boolean onDefaultShareOnly() {
			// For example, PORTFOLIO mode with ALL_SHARES selected gives false, with DEFAULT_SHARE
			// gives true, and SHARE mode gives null without reading the combo box.
			return (EntitySelectionMode.PORTFOLIO == getCurrentEntitySelectionMode()) ? ((PortfolioDefaultShareSelectionMode)portfolioDefaultShareComboBox.getSelectedItem()).isDefaultShare() : null;
		}
	}

	/**
	 * Maps each selection mode to the object type whose last selection supplies the id. Portfolio,
	 * portfolio lot, share, index, benchmark, firm and composite are handled; every other mode
	 * throws InvalidCodeException.
	 */
	private class EntityIdRetriever implements EntitySelectionModeUtils.EntitySelectionModeVisitor {

		Integer entityId;

		@Override
		public void visitAllPortfolios() throws Exception {
			throw new InvalidCodeException("Not reachable");
		}

		@Override
		public void visitPortfolio() throws Exception {
			// Reads the last selected PortfolioType object; the portfolio-type filter set in
			// createLayout limits which portfolios can be chosen.
			entityId = getEntityId(PortfolioType.INSTANCE, EntitySelectionMode.PORTFOLIO);
		}

		@Override
		public void visitPortfolioLot() throws Exception {
			entityId = getEntityId(PortfolioLotType.INSTANCE, EntitySelectionMode.PORTFOLIO_LOT);
		}

		@Override
		public void visitShare() throws Exception {
			entityId = getEntityId(PortfolioShareClassType.INSTANCE, EntitySelectionMode.SHARE);
		}

		@Override
		public void visitSettingGroup() throws Exception {
			throw new InvalidCodeException("Not reachable");
		}

		@Override
		public void visitIndex() throws Exception {
			entityId = getEntityId(CompositeIndexType.INSTANCE, EntitySelectionMode.INDEX);
		}

		@Override
		public void visitIndexLot() throws Exception {
			throw new InvalidCodeException("Not reachable");
		}

		@Override
		public void visitBenchmark() throws Exception {
			entityId = getEntityId(BenchmarkType.INSTANCE, EntitySelectionMode.BENCHMARK);
		}

		@Override
		public void visitBenchmarkLot() throws Exception {
			throw new InvalidCodeException("Not reachable");
		}

		@Override
		public void visitFirm() throws Exception {
			entityId = getEntityId(GipsFirmType.INSTANCE, EntitySelectionMode.FIRM);
		}

		@Override
		public void visitComposite() throws Exception {
			entityId = getEntityId(GipsCompositeType.INSTANCE, EntitySelectionMode.COMPOSITE);
		}

		@Override
		public void visitCompositeLot() throws Exception {
			throw new InvalidCodeException("Not reachable");
		}

		@Override
		public void visitXPerf() {
			throw new InvalidCodeException("Not reachable");
		}

		@Override
		public void visitThirdParty() throws Exception {
			throw new InvalidCodeException("Not reachable");
		}

		@Override
		public void visitEmpty() throws Exception {
			throw new InvalidCodeException("Not reachable");
		}

		/**
		 * Takes the last object of objectType picked through the shared handler and reads the id
		 * field that EntitySelectionModeUtils assigns to the mode. When nothing is selected it
		 * throws a CheckException carrying the mode's no-selection message.
		 */
		private Integer getEntityId(ObjectType objectType, EntitySelectionMode entitySelectionMode) {
			ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(objectType);
			if (lastSelectedMo == null) {
				throw new TotalReturnLauncherPanel.CheckException(EntitySelectionModeUtils.getErrorMessageIfNoSelection(entitySelectionMode));
			}
			return lastSelectedMo.get(EntitySelectionModeUtils.getIdField(entitySelectionMode));
		}
	}

	/**
	 * The label is passed to resizeLabel together with the "portfolio" resource string, so every
	 * label built here is sized against that same text.
	 */
	private static JLabel createLabel(String labelText) {
		JLabel label = new JLabel(labelText);
		JComponentUtils.resizeLabel(label, ATRResource.getString("portfolio"));
		return label;
	}
}
