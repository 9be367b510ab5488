package com.brabetor.client.composites.fundUniverseAnalysis.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.bfw.wservices.FileInfo;
import com.brabetor.bfw.wservices.ServerDocumentInfo;
import com.brabetor.client.composites.fundUniverseAnalysis.launch.FundUniverseAnalysisCalculationPanel;
import com.brabetor.client.composites.fundUniverseAnalysis.launch.FundUniverseAnalysisResultsPanel;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnLauncherPanel;
import com.brabetor.client.totalreturn.externalperf.results.funduniversanalysis.FundUniverseAnalysisCalculationMessagesPanel;
import com.brabetor.client.upload.FileUploadUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.interfaces.composites.operations.funduniverseanalysis.FUALaunchOperationContext;
import com.brabetor.interfaces.reporting.utils.ReportingParamManager;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.fua.FUAResultsType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.typology.internaltypology.TFUAModeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Cet iframe présente la saisie pour le lancement d'un calcul FUA et la page de
 * résultat.
 */
public class FundUniverseAnalysisCalculationIFrame extends LaunchInternalFrame {

	// Constants -------------------------------------------------------------------------------
	/**
	 * La taille préférée de l'iframe
	 */
	private static final Dimension PREFERRED_SIZE = new Dimension(800, 600);
	/**
	 * Identifiant de la panel des paramètres du calcul
	 */
	private static final String PARAMETERS_PANEL = "PARAMETERS_PANEL";
	/**
	 * Identifiant du panel de la barre de progression pour le calcul de FUA
	 */
	private static final String PARAMETERS_GLASS_PANE = "PARARMETERS_GLASS_PANE";
	/**
	 * L'indice du panel du lancement du calcul dans le calculationTabbedPane
	 */
	private static final int LAUNCH_PANEL_INDEX = 0;
	// The main panel
	/**
	 * La panel permettant de saisir les paramètres du calcul FUA
	 */
	private final FundUniverseAnalysisCalculationPanel parametersPanel;
	/**
	 * Le panel  affiché comme glass pane lors duLancement du calcul FUA
	 */
	private final InfiniteProgressPanel parametersGlassPanePanel;
	/**
	 * La JTabbedPane contenant le panel pour la saisie des paramètres du calcul
	 * et les panels pour la consultation des messages du calcul et la consultation des résultats du calcul
	 */
	private final JTabbedPane calculationTabbedPane;
	/**
	 * Le JPanel du lancement du calcul FUA ,il le layout cardLayout contient deux panels l'un contenant
	 * les paramètres du calcul et l'autre contenant un glass pane
	 */
	private final JPanel launchPanel;
	/**
	 * Le cardLayout permettant de basculer entre les différents panels le
	 * launchPanel
	 */
	private final CardLayout launchPanelCardLayout;

	/**
	 * Set to false when a launch starts and to true once the result tabs are added, under the
	 * frame's monitor. Waiters on the frame are woken by notifyAll.
	 */
	@SuppressWarnings("JavaDoc")
	boolean tableShown = false;

	/**
	 * Le service permettant de gérer l'upload du fichier à uploader
	 */
	private FileService fileService = new FileServiceImpl();

	public FundUniverseAnalysisCalculationIFrame(ManagedObject unitRight, ManagedObject codeMo) {
		super(unitRight, codeMo);

		setTitle(ATRResource.getString("fund.universe.analysis.calculation"));
		parametersPanel = new FundUniverseAnalysisCalculationPanel(moAccess, new FundUniverseAnalysisCalculationHandler(), isRightReadOnly);
		parametersGlassPanePanel = new InfiniteProgressPanel();

		launchPanelCardLayout = new CardLayout();
		launchPanel = new JPanel(launchPanelCardLayout);

		//Ajouter les panels dans le launchPanel
		launchPanel.add(PARAMETERS_PANEL, parametersPanel);
		launchPanel.add(PARAMETERS_GLASS_PANE, parametersGlassPanePanel);
		launchPanelCardLayout.show(launchPanel, PARAMETERS_PANEL);

		calculationTabbedPane = GuiTabbedPanelBuilder.initHorizontal().add(ATRResource.getString("fund.universe.analysis.calculation.launch.panel"), launchPanel).getPanel();
		// The Execute button is shown only while the launch tab is selected.
		calculationTabbedPane.addChangeListener(new ChangeListener() {

			public void stateChanged(final ChangeEvent changeEvent) {
				JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();

				if (sourceTabbedPane.getSelectedIndex() != LAUNCH_PANEL_INDEX) {
					getBtnExecute().setVisible(false);
				} else {
					getBtnExecute().setVisible(true);
				}
			}
		});

		getContentPane().add(calculationTabbedPane, BorderLayout.CENTER);

		setFrameIcon(IconsResource.getImageIcon("action.running.fua"));
		setPreferredSize(PREFERRED_SIZE);
		setMinimumSize(PREFERRED_SIZE);
		setMaximizable(true);
		setResizable(true);
		pack();
	}

	/**
	 * Setter du service FileService
	 * @param fileService
	 */
	public void setFileService(final FileService fileService) {
		this.fileService = fileService;
	}

	/**
	 * Drops every tab after the launch tab before launching. Removal always happens at the same
	 * index because the tabs shift left on each removal, so 3 tabs means two removals at index 1.
	 */
	@Override
	protected boolean execute() {
		int tabCount = calculationTabbedPane.getTabCount();

		//Nettoyer le calculationTabbedPane des panels créés lors du dernier calcul
		for (int i = LAUNCH_PANEL_INDEX + 1; i < tabCount; i++) {
			calculationTabbedPane.removeTabAt(LAUNCH_PANEL_INDEX + 1);
		}
		try {
			parametersPanel.launch();
		} catch (TotalReturnLauncherPanel.CheckException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Missing input", JOptionPane.WARNING_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Upload and delete behind an interface so the service can be replaced through the setter. The
	 * default wraps checked upload failures in RuntimeException.
	 */
	interface FileService {
		ServerDocumentInfo upload(String fileToUploadPath);
		void delete(String fileToDeletePath);
	}
	class FileServiceImpl implements FileService {

		public ServerDocumentInfo upload(final String fileToUploadPath) {
			try {
				return FileUploadUtils.upload(new FileInfo(new File(fileToUploadPath), getTargetTempReportDirectory()));
			} catch (BsmApplicationException ex) {
				throw new RuntimeException(ex);
			}
		}

		public void delete(final String fileToDeletePath) {
			try {
				FileUploadUtils.delete(new File(getTargetTempReportDirectory(), new File(fileToDeletePath).getName()).getPath());
			} catch (BsmApplicationException ex) {
				throw new RuntimeException(ex);
			}
		}
		
		/**
		 * The target is the reporting temporary storage directory, read from the ATTR parameter
		 * holding the storage path.
		 */
		private String getTargetTempReportDirectory() {
			ReportingParamManager paramManager = new ReportingParamManager(moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_REPORTING_TMP_STORAGE_PATH.get(ATTRParamType.ATTR_NAME))).
				select(ATTRParamType.ATTR_VALUE).execute());

			return paramManager.getTempDirectory().getAbsolutePath();
		}
	}

	private class FundUniverseAnalysisCalculationHandler implements FundUniverseAnalysisCalculationPanel.ActionHandler {

		/**
		 * @param fuaMo le managedObject des paramètres de FUA
		 * @param classificationId l'identifiant de la classification choisie
		 * @param pathChanged indique si le chemin sur disque du fichier de
		 *            l'external universe a changé
		 * @param periodIds le tableau des périodes de publication
		 * @param startDate date de début de calcul
		 * @param endDate date de fin de calcul
		 * @param currencyIds le tableau des identifiants des devises
		 */
		public void launchFundUniverseAnalysis(final ManagedObject fuaMo, final Integer classificationId, final boolean pathChanged, 
				final int[] periodIds, final Date startDate, final Date endDate, final int[] currencyIds) {

			synchronized (FundUniverseAnalysisCalculationIFrame.this) {
				tableShown = false;
			}

			Integer typeId = fuaMo.get(FUAManagementType.CALCULATIONS_TYPE_ID);
			Integer weightingMethodId = fuaMo.get(FUAManagementType.WEIGHTING_METHODOLOGY_ID);
			Integer seriesId = fuaMo.get(FUAManagementType.SERIE_ID);
			Integer excessReturnsId = fuaMo.get(FUAManagementType.EXCESS_RETURNS_ID);
			Integer returnSeriesId = fuaMo.get(FUAManagementType.RETURN_SERIES_ID);
			Integer feesManagementId = fuaMo.get(FUAManagementType.FEES_MANAGEMENT_ID);
			Integer annualisationUnder1YdId = fuaMo.get(FUAManagementType.ANNUALISATION_UNDER_1Y);
			boolean withBackfill = Boolean.TRUE.equals(fuaMo.get(FUAManagementType.WITH_BACKFILL));

			final Integer fuaId = fuaMo.get(FUAManagementType.ID);
			String path = fuaMo.get(FUAManagementType.PATH);
			ServerDocumentInfo serverDocumentInfo = null;
			final boolean outsourcedFua = TFUAModeType.isOutsourcedFuaManagement(fuaMo);

			// A file is uploaded only for outsourced mode, when the path changed and the local
			// file exists. In that case the context gets the server path instead of the local one.
			// Otherwise the original path is passed on as is.
			if (outsourcedFua && pathChanged) {
				File file = new File(path);
				if (file.exists()) {
					serverDocumentInfo = fileService.upload(path);
					path = serverDocumentInfo.getFullPath();
				}
			}

			final FUALaunchOperationContext context = new FUALaunchOperationContext(fuaId, classificationId, path, periodIds, startDate, endDate, currencyIds, typeId,
					weightingMethodId, feesManagementId, seriesId, excessReturnsId, returnSeriesId, annualisationUnder1YdId, withBackfill, outsourcedFua);
			// Shows the progress card before starting the worker thread. The worker switches back
			// to the parameters card when it finishes.
			launchPanelCardLayout.show(launchPanel, PARAMETERS_GLASS_PANE);
			final ServerDocumentInfo finalServerDocumentInfo = serverDocumentInfo;
			// The operation runs off the calling thread. The tab and card changes below are
			// made on the event dispatch thread.
			new Thread(new Runnable() {

				public void run() {
					parametersGlassPanePanel.start();
					moAccess.runOperation(context);
					parametersGlassPanePanel.stop();

					final List<Message> messages = context.getMessages();
					final MoSet resultsMoSet = context.getResultsMoSet();

					// The uploaded server copy is deleted after the operation whether it succeeded
					// or not. If the operation throws, the code below, including this delete, does
					// not run.
					if (finalServerDocumentInfo != null) {
						fileService.delete(finalServerDocumentInfo.getFullPath());
					}

					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							// A results tab is added only when the result set contains at least one FUA
							// result. The messages tab is always added.
							if (resultsMoSet != null && !resultsMoSet.getAll(FUAResultsType.INSTANCE).isEmpty()) {
								FundUniverseAnalysisResultsPanel fundUniverseAnalysisResultsPanel = new FundUniverseAnalysisResultsPanel(resultsMoSet, context.getFuaArguments().isOutsourcedFua(), context
										.getFuaArguments().getWeightingMethodId(), moAccess);
								calculationTabbedPane.addTab(ATRResource.getString("totalReturnAndStatistics.simulation.result.panel"), fundUniverseAnalysisResultsPanel);
							}

							FundUniverseAnalysisCalculationMessagesPanel fuaCalculationMessagesPanel = new FundUniverseAnalysisCalculationMessagesPanel(messages, moAccess);
							calculationTabbedPane.addTab(ATRResource.getString("totalReturnAndStatistics.simulation.message.panel"), fuaCalculationMessagesPanel);

							// Selects the first tab after the launch tab, which is the results tab if
							// present, else the messages tab.
							if (calculationTabbedPane.getTabCount() > 1) {
								calculationTabbedPane.setSelectedIndex(LAUNCH_PANEL_INDEX + 1);
							}
							launchPanelCardLayout.show(launchPanel, PARAMETERS_PANEL);

							synchronized (FundUniverseAnalysisCalculationIFrame.this) {
								tableShown = true;
								FundUniverseAnalysisCalculationIFrame.this.notifyAll();
							}
						}
					});
				}
			}).start();

		}
	}
}
