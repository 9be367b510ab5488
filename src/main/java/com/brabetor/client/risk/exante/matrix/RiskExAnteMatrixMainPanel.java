package com.brabetor.client.risk.exante.matrix;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.KeyPair;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteResultType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class RiskExAnteMatrixMainPanel extends AbstractJMoPanel implements UserSelectionProvider {

	/**
	 * Action déclenchée par un clic dans la matrice par secteur.
	 */
	interface MatrixClickFunctor {

		public static final MatrixClickFunctor NULL = new MatrixClickFunctor() {

			public void process(final List<String> instrCodes, final KeyPair<String, String> codes) {
				// Do nothing
			}
		};

		void process(List<String> instrCodes, KeyPair<String, String> codes);
	}

	private static final String BY_INSTR_TITLE = ATRResource.getString("risk.matrix.by.securities");

	private static final String BY_SECTOR_TITLE = ATRResource.getString("risk.matrix.by.sector");

	private final MoAccess moAccess;

	private MoSet moSet;

	private final MoDescriptionHandler descriptionHandler;

	private final MoSelectionHandler selectionHandler;

	private final boolean isReadOnly;

	private final MatrixClickFunctor matrixClickFunctor;

	private JMoEditorFactory editorFactory;

	private GUIDateComboBox calculDateCombo;

	private JMoComboBox configCombo;

	private JMoFilterableCombo portfCombo;

	private ViewByInstrumentPanel viewByInstrumentPanel;

	private ViewBySectorPanel viewBySectorPanel;

	private JTabbedPane tabbedPane;

	/**
	 * Panneau pour les calculs ex-ante.
	 * @param moAcces accès aux MOs.
	 * @param isReadOnly mode lecture seule.
	 */
	public RiskExAnteMatrixMainPanel(final MoAccess moAcces, final boolean isReadOnly) {
		moAccess = moAcces;
		// Filtering is switched on for portfolios before loadData runs its portfolio query.
		moAccess.useFiltering(PortfolioType.INSTANCE);
		descriptionHandler = moAcces.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();
		this.isReadOnly = isReadOnly;
		// loadData must run before createLayout, because the editor factory, the combos and both
		// tab panels are all built on moSet; built earlier they would see a null set.
		loadData();
		// The functor reads tabbedPane, viewByInstrumentPanel and viewBySectorPanel only when
		// called, so it can be made before createLayout assigns them; it must exist before
		// createMatrixBySectorPanel passes it on.
		matrixClickFunctor = new MatrixClickFunctor() {
			public void process(final List<String> instrCodes, final KeyPair<String, String> sectorCodes) {
				// Switching to the instrument tab first lets the user see the matrix that the
				// following call loads.
				tabbedPane.setSelectedComponent(viewByInstrumentPanel);
				// The filter is read from the sector panel at click time, so the instrument view
				// opens on the same instrument universe as the clicked sector.
				viewByInstrumentPanel.viewMatrixWithInstrCodes(instrCodes, viewBySectorPanel.getInstrumentFilter(),
						sectorCodes);
			}
		};
		createLayout();
	}

	/**
	 * Création du layout.
	 */
	protected void createLayout() {
		setLayout(new BorderLayout());
		// The factory has to exist before createFilterPanel, since the portfolio and configuration
		// combos are made from it.
		this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

		add(createFilterPanel(), BorderLayout.NORTH);

		// The instrument tab is added first, so it is the first tab shown.
		tabbedPane = GuiTabbedPanelBuilder.initHorizontal()
				.add(BY_INSTR_TITLE, createMatrixByInstrumentPanel())
				.add(BY_SECTOR_TITLE, createMatrixBySectorPanel())
				.getPanel();

		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * Création de la matrice par secteur.
	 * @return la matrice par secteur.
	 */
	private JPanel createMatrixBySectorPanel() {
		viewBySectorPanel = new ViewBySectorPanel(moSet, moAccess, selectionHandler, descriptionHandler, isReadOnly,
				matrixClickFunctor, this);
		viewBySectorPanel.setName("viewBySectorPanel");
		return viewBySectorPanel;
	}

	/**
	 * Création de la matrice par instrument.
	 * @return la matrice par instrument.
	 */
	private JPanel createMatrixByInstrumentPanel() {
		viewByInstrumentPanel = new ViewByInstrumentPanel(moSet, moAccess, selectionHandler, descriptionHandler,
				isReadOnly, this);
		viewByInstrumentPanel.setName("viewByInstrumentPanel");
		return viewByInstrumentPanel;
	}

	private JPanel createFilterPanel() {
		final JPanel filterPanel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("portfolio"), createPortfolioCombo())
				.add(ATRResource.getString("configuration"), createConfigCombo())
				.add(ATRResource.getString("risk.calculDate"), createDateCombo())
				.getFilledPanel();
		filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("criteria")));
		// Runs after getFilledPanel because portfCombo is assigned only while the grid is being
		// filled.
		JComponentUtils.resizeComponent(portfCombo, new Dimension(250, 20));
		return filterPanel;
	}

	public Date getCalculDate() {
		return calculDateCombo.getDate();
	}

	/**
	 * Returns null when no portfolio is selected; callers pass this value on as it is.
	 */
	public Integer getPortfId() {
		final ManagedObject portfMo = portfCombo.getSelectedItem();
		if (portfMo == null) {
			return null;
		}
		return portfMo.get(PortfolioType.ID);
	}

	private JComponent createDateCombo() {
		calculDateCombo = new GUIDateComboBox();
		calculDateCombo.setName("calculDateCombo");
		return calculDateCombo;
	}

	private JComboBox createConfigCombo() {
		configCombo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, MoFilter.ALL, false, new SelectionChange.Default(TPortfConfigType.INSTANCE, selectionHandler));
		return configCombo;
	}

	private JMoFilterableCombo createPortfolioCombo() {
		portfCombo = PortfolioComboBoxBuilder.init(this.editorFactory)
				.withSelectionHandler(selectionHandler)
				.get();
		return portfCombo;
	}

	@Override
	protected void loadData() {
		// One set holds the cached configurations with their language rows, the standard
		// portfolios (code and name only) and the matrix size parameter row; ViewByInstrumentPanel
		// reads that parameter as the first ATTRParamType entry.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE))
				.addAll(moAccess.runQueries(
						moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribStandardConstraint())
								.select(PortfolioType.CODE).select(PortfolioType.NAME),
						moAccess.startQuery(ATTRParamType.INSTANCE,
								Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_MATRIX_SIZE.getParamName()))
								.selectAll()))
				.getMoSet();
	}

	/**
	 * Indique si des modifications ont été faites par l'utilisateur.
	 * @return True s'il y a des valeurs modifiées par l'utilisateur dans la matrice.
	 */
	public boolean isModified() {
		// Only the instrument tab is asked; the sector tab takes no part in modification or
		// saving.
		return viewByInstrumentPanel.isModified();
	}

	/**
	 * Indique si les valeurs modifiées de la matrice ont été sauvegardées avec
	 * succès.
	 * @return True s'il n'y a pas de modifications ou que la sauvegarde est un
	 *         succès, false sinon.
	 */
	public boolean commit() {
		return viewByInstrumentPanel.commit();
	}

	/**
	 * Initilalisation des sélections à partir d'un panneau des résultats.
	 * @param resultMo Mo contenant les paramètres de sélection.
	 * @param isSimulation Simulation
	 * @param periodId Id de la période
	 * @param calculationStepId Id de l'operation
	 */
	public void initialiseSelectionFromResultPanel(final ManagedObject resultMo, final boolean isSimulation,
			final Integer periodId, final Integer calculationStepId) {
		// With a null result the current selections and both tabs are left unchanged.
		if (resultMo == null) {
			return;
		}

		final Integer portfId = resultMo.get(RiskExAnteResultType.PORTF_ID);
		final Integer configId = resultMo.get(RiskExAnteResultType.PORTF_CONFIG_ID);
		final Date calculDate = resultMo.get(RiskExAnteResultType.CALCUL_DATE);

		// If the id is not found in moSet, findMo's result is passed straight to the combo.
		portfCombo.setSelectedItem(this.moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId)));
		configCombo.setSelectedItem(this.moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId)));
		calculDateCombo.setDate(calculDate);
		initialiseTab(isSimulation, periodId, calculationStepId);
	}

	/**
	 * Initilalisation des sélections à partir d'un panneau de saisie des matrices.
	 * @param portfMo Mo contenant les paramètres de sélection.
	 * @param configMo Mo contenant les paramètres de sélection.
	 * @param matrixDate Mo contenant les paramètres de sélection.
	 * @param isSimulation Simulation
	 * @param periodId Id de la période
	 * @param calculationStepId Id de l'operation
	 */
	public void initialiseSelectionFromMatrixManagementPanel(final ManagedObject portfMo,
			final ManagedObject configMo, final Date matrixDate, final Boolean isSimulation, final Integer periodId,
			final Integer calculationStepId) {
		// Each null argument leaves the matching criterion as it was, while the tabs are always
		// reinitialised; a null isSimulation counts as false.
		if (portfMo != null) {
			portfCombo.setSelectedItem(portfMo);
		}
		if (configMo != null) {
			configCombo.setSelectedItem(configMo);
		}
		if (matrixDate != null) {
			calculDateCombo.setDate(matrixDate);
		}
		initialiseTab(Boolean.TRUE.equals(isSimulation), periodId, calculationStepId);
	}

	/**
	 * Initilalisation des sélections pour les 2 onglets.
	 * @param isSimulation Simulation
	 * @param periodId Id de la période
	 * @param calculationStepId Id de l'operation
	 */
	private void initialiseTab(final boolean isSimulation, final Integer periodId, final Integer calculationStepId) {
		viewByInstrumentPanel.initialiseSelection(isSimulation, periodId, calculationStepId);
		viewBySectorPanel.initialiseSelection(isSimulation, periodId, calculationStepId);
	}

	public Integer getPortfConfigId() {
		// Cast needed because the selected item comes back untyped from the combo box; returns
		// null when nothing is selected.
		final ManagedObject configMo = (ManagedObject) configCombo.getSelectedItem();
		if (configMo == null) {
			return null;
		}

		return configMo.get(TPortfConfigType.ID);
	}

	MatrixClickFunctor getMatrixClickFunctor() {
		return matrixClickFunctor;
	}

}
