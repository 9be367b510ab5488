/*
 * Shows the ex-ante risk matrix for a chosen set of instruments. A criteria area picks either the
 * portfolio's instruments or a user list built in a criteria dialog, and a View button runs the
 * operation through ViewButtonActionListener. That listener calls getMoOperationContext off the
 * event thread, reading portfolio, configuration and date from the UserSelectionProvider and the
 * filter and codes from this panel, then passes the result to stopGlassPaneAndDisplayResult, which
 * rebuilds matrixEntityPanel. viewMatrixWithInstrCodes lets the sector view push a one-shot list
 * of codes and a filter, which the next context build consumes and resets. isModified and commit
 * delegate to the MatrixPanel built by the last display.
 */
package com.brabetor.client.risk.exante.matrix;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.risk.exante.matrix.instrument.selection.RiskExAnteMatrixInstrumentCriteriaDialog;
import com.brabetor.client.risk.exante.matrix.instrument.selection.RiskExAnteMatrixInstrumentCriteriaPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.operations.MoOperationContext;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.risk.operations.exante.GetMatrixOperationContext;
import com.brabetor.interfaces.risk.operations.exante.InstrumentFilter;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ViewByInstrumentPanel extends ViewEntityMatrixPanel {

	/**
	 * Radio button 0; when it is selected, the request carries an empty code list and the
	 * PORTFOLIO_ONLY filter.
	 */
	private JRadioButton portfolioInstrRadioBtn;

	/**
	 * Null until the user list button is first clicked; each click replaces it, and its codes and
	 * filter are read only while the user list radio is chosen.
	 */
	private RiskExAnteMatrixInstrumentCriteriaDialog dialog;

	private JLabel resumeLabel;

	/**
	 * One-shot codes set by viewMatrixWithInstrCodes; getSelectedInstrCodes copies and then clears
	 * them, so later runs fall back to the radio buttons and the dialog.
	 */
	private List<String> instrCodes = Collections.emptyList();

	/**
	 * One-shot filter set by viewMatrixWithInstrCodes; getInstrumentFilter resets it to null after
	 * returning PORTFOLIO_ONLY or REFERENCE_ONLY.
	 */
	private InstrumentFilter instrumentFilter;

	/**
	 * Kept so that viewMatrixWithInstrCodes can start a run with doClick; ViewButtonActionListener
	 * disables it while a run is in progress.
	 */
	private JButton viewButton;

	private JRadioButton userListradioBtn;

	/**
	 * Contructeur.
	 * @param moSet
	 * @param moAccess
	 * @param selectionHandler
	 * @param descriptionHandler
	 * @param isReadOnly
	 * @param userSelectionProvider
	 */
	public ViewByInstrumentPanel(final MoSet moSet, final MoAccess moAccess, final MoSelectionHandler selectionHandler,
			final MoDescriptionHandler descriptionHandler, final boolean isReadOnly,
			final UserSelectionProvider userSelectionProvider) {
		super(moSet, moAccess, selectionHandler, descriptionHandler, isReadOnly, userSelectionProvider);
		createLayout();
	}

	private void createLayout() {
		// Must exist before createInstrumentFilterPanel runs, because that method hands it to the
		// radio button builder.
		this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		setLayout(new BorderLayout());
		add(
				GUIGridPanelBuilder.init().add(createInstrumentFilterPanel(), 6).newRow().add(
						GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel(), 6).newRow()
						.add(matrixEntityPanel, true).getPanel());
	}

	/**
	 * Création de la partie critère des instruments:
	 * @return panel des critères instruments
	 */
	private JPanel createInstrumentFilterPanel() {
		final GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(
				editorFactory);
		guiGridRadioButtonPanelBuilder.enableDisableAllSubComponents().addRadioButton(
				ATRResource.getString("portfolio.Instruments"), GUIGridRadioButtonPanelBuilder.RadioSelection.NULL).newRow()
				.addRadioButton(ATRResource.getString("user.List"), createViewUserInstrListButton(),
						GUIGridRadioButtonPanelBuilder.RadioSelection.NULL);

		// Buttons are indexed in the order they were added: 0 is the portfolio instruments button
		// and 1 is the user list button.
		portfolioInstrRadioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(0);
		userListradioBtn = guiGridRadioButtonPanelBuilder.getRadioButton(1);
		final JPanel panel = guiGridRadioButtonPanelBuilder.getPanel(0);
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Instuments.Criteria")));
		return panel;
	}

	/**
	 * Bouton qui permet d'afficher les listes d'instruments "utilisateurs".
	 * @return panel contenant le bouton et le résumé de la sélection
	 */
	private JPanel createViewUserInstrListButton() {
		final JButton viewUserInstrListBtn = new JButton("...");
		viewUserInstrListBtn.addActionListener(new ViewUserInstrListActionListener());
		viewUserInstrListBtn.setName("viewUserInstrListBtn");
		viewUserInstrListBtn.setToolTipText(ATRResource.getStringWithEllipse("view.instr.criteria.definition"));

		resumeLabel = createResumeLabel();

		final JPanel panel = GUIGridPanelBuilder.init().add(viewUserInstrListBtn).add(resumeLabel).getFilledPanel();
		panel.setName("viewUserInstrListPanel");
		return panel;
	}

	private class ViewUserInstrListActionListener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			// The size passed to the dialog is 2000 unless the first ATTRParamType object in moSet
			// has a value, which is read through IntegerUtils.getInteger with 2000 as the default.
			int matrixSize = 2000;
			final List<ManagedObject> paramMos = moSet.getAll(ATTRParamType.INSTANCE);
			if (!paramMos.isEmpty()) {
				final ManagedObject paramMo = paramMos.get(0);
				matrixSize = IntegerUtils.getInteger(paramMo.get(ATTRParamType.ATTR_VALUE), 2000);
			}
			// A new dialog is built on each click from the current selection, period, step and
			// simulation flag, so getInstrCodes and getInstrumentFilter read the latest one
			// opened.
			dialog = new RiskExAnteMatrixInstrumentCriteriaDialog(userSelectionProvider.getPortfId(), userSelectionProvider.getPortfConfigId(),
					userSelectionProvider.getCalculDate(), periodId, calculationStepId, isSimulation, matrixSize,
					moAccess, resumeLabel, ViewByInstrumentPanel.this);
			dialog.display();
		}
	}

	private JLabel createResumeLabel() {
		final JLabel label = new JLabel("");
		label.setName("resumeLabel");
		return label;
	}

	protected JButton createViewButton() {
		viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
		viewButton.addActionListener(new ViewButtonActionListener(viewButton, moAccess, userSelectionProvider,
				ViewByInstrumentPanel.this));
		viewButton.setToolTipText(ATRResource.getStringWithEllipse("view.matrix"));
		return viewButton;
	}

	@Override
	protected void stopGlassPaneAndDisplayResult(final MoOperationContext context) {
		glassPane.stop();
		// A null context comes from a failed run in ViewButtonActionListener; the old matrix is
		// dropped and an empty panel is shown in its place.
		if (context == null) {
			matrixEntityPanel.removeAll();	// permet de forcer le nettoyage de la matrice
			matrixEntityPanel.add(new JPanel());
			return;
		}
		// The cast holds because getMoOperationContext builds a GetMatrixOperationContext.
		final GetMatrixOperationContext matrixContext = (GetMatrixOperationContext) context;
		final double[][] matrixValues = matrixContext.getMatrixValues();
		final List<ManagedObject> attrInstrMos = matrixContext.getInstrMos();
		final List<ManagedObject> deltaMos = matrixContext.getMatrixModifMos();
		final List<String> attrInstrCodes = matrixContext.getOrderedSelectedCodes();
		final List<ManagedObject> matrixMos = matrixContext.getMatrixDescriptionMos();
		matrixEntityPanel.removeAll();	// permet de forcer le nettoyage de la matrice
		// With no instruments a message is shown under a FlowLayout, and this path leaves the
		// layout changed.
		if (attrInstrMos.isEmpty()) {
			matrixEntityPanel.repaint();
			final JLabel noResultsFoundLabel = new JLabel(ATRResource.getString("noResultsFound"));
			matrixEntityPanel.setLayout(new FlowLayout());
			matrixEntityPanel.add(noResultsFoundLabel);
			matrixEntityPanel.revalidate();
			return;
		}
		createMatrixPanel(matrixValues, attrInstrMos, deltaMos, attrInstrCodes, matrixMos);
	}

	/**
	 * Création de la matrice instruments.
	 * @param matrixValues
	 * @param attrInstrMos
	 * @param deltaMatrixMos
	 * @param attrInstrCodes
	 * @param matrixMos
	 */
	private void createMatrixPanel(final double[][] matrixValues, final List<ManagedObject> attrInstrMos,
			final List<ManagedObject> deltaMatrixMos, final List<String> attrInstrCodes,
			final List<ManagedObject> matrixMos) {
		// The layout is set back to BorderLayout here because the no-results path may have left a
		// FlowLayout.
		matrixEntityPanel.setLayout(new BorderLayout());
		this.matrixPanel = MatrixPanel.initForInstrument(matrixValues, attrInstrMos, attrInstrCodes, deltaMatrixMos,
				matrixMos, userSelectionProvider.getCalculDate(), moAccess, isSimulation, isReadOnly);
		matrixEntityPanel.add(matrixPanel, BorderLayout.CENTER);
		matrixEntityPanel.revalidate();
	}

	/**
	 * Returns an empty list when the portfolio radio is selected or no dialog has been opened;
	 * otherwise returns the dialog's selected codes.
	 */
	private List<String> getInstrCodes() {
		if (portfolioInstrRadioBtn.isSelected()) {
			return Collections.emptyList();
		} else if (dialog != null) {
			return dialog.getSelectedInstrCodes();
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Result order: a pending PORTFOLIO_ONLY or REFERENCE_ONLY, which is consumed; then
	 * PORTFOLIO_ONLY for the portfolio radio; then the dialog's filter; else BOTH. A stored BOTH
	 * is not reset and falls through to the radio check.
	 */
	protected InstrumentFilter getInstrumentFilter() {
		if (InstrumentFilter.PORTFOLIO_ONLY.equals(instrumentFilter)) {
			instrumentFilter = null;
			return InstrumentFilter.PORTFOLIO_ONLY;
		} else if (InstrumentFilter.REFERENCE_ONLY.equals(instrumentFilter)) {
			instrumentFilter = null;
			return InstrumentFilter.REFERENCE_ONLY;
		}
		if (portfolioInstrRadioBtn.isSelected()) {
			return InstrumentFilter.PORTFOLIO_ONLY;
		} else if (dialog != null) {
			return dialog.getInstrumentFilter();
		} else {
			return InstrumentFilter.BOTH;
		}
	}

	@Override
	public MoOperationContext getMoOperationContext() {
		// Java evaluates the arguments left to right, so getInstrumentFilter and
		// getSelectedInstrCodes both consume their one-shot values during the same build.
		return new GetMatrixOperationContext(userSelectionProvider.getPortfId(), userSelectionProvider.getPortfConfigId(), userSelectionProvider
				.getCalculDate(), periodId, calculationStepId, isSimulation, getInstrumentFilter(),
				getSelectedInstrCodes(), new MoOperationErrorCallbackDialog(this));
	}

	/**
	 * Visualisation de la matrice instrument à partir d'une liste de codes.
	 * @param instrCodes
	 * @param instrumentFilter
	 * @param codes
	 */
	public void viewMatrixWithInstrCodes(final List<String> instrCodes, final InstrumentFilter instrumentFilter,
			final KeyPair<String, String> codes) {
		// Called from the sector view's click handler. Once the one-shot filter has been used, the
		// selected user list radio makes getInstrumentFilter fall back to the dialog or to BOTH.
		this.instrumentFilter = instrumentFilter;
		this.instrCodes = instrCodes;
		userListradioBtn.setSelected(true);
		resumeLabel.setText(getResumeUniverse(instrumentFilter) + " " + ATRResource.getString("with") + " "
				+ getResumeClassification(codes));
		// doClick acts like a real click. With no date set, the listener only shows a message, and
		// the stored codes and filter wait for the next run. While a running operation has the
		// button disabled, doClick fires nothing.
		viewButton.doClick();
	}

	private String getResumeClassification(final KeyPair<String, String> codes) {
		// Example: codes (EQ, EQ) give "( EQ )", while codes (EQ, BD) give "( EQ / BD )".
		if (StringUtils.equals(codes.getFirst(), codes.getSecond())) {
			return ATRResource.getString("user.classif") + " " + ATRResource.getString("Classification") + " ( "
					+ codes.getFirst() + " )";
		} else {
			return ATRResource.getString("user.classif") + " " + ATRResource.getString("Classification") + " ( "
					+ codes.getFirst() + " / " + codes.getSecond() + " )";
		}
	}

	private String getResumeUniverse(final InstrumentFilter instrumentFilter) {
		String resume = "";
		// A null or BOTH filter leaves the prefix empty, so the text starts with a space before
		// the universe word.
		if (InstrumentFilter.PORTFOLIO_ONLY.equals(instrumentFilter)) {
			resume = RiskExAnteMatrixInstrumentCriteriaPanel.PORTFOLIO_UNIVERSE;
		} else if (InstrumentFilter.REFERENCE_ONLY.equals(instrumentFilter)) {
			resume = RiskExAnteMatrixInstrumentCriteriaPanel.BENCHMARK_UNIVERSE;
		}
		return resume + " " + ATRResource.getString("risk.matrix.universe");
	}

	private List<String> getSelectedInstrCodes() {
		final List<String> instrumentCodes;
		// An empty one-shot list means nothing was pushed, so the codes come from the radio
		// buttons and the dialog.
		if (instrCodes.isEmpty()) {
			instrumentCodes = getInstrCodes();
		} else {
			// The codes are copied before clearing so the returned list stays intact. The clear
			// acts on the list that was passed to viewMatrixWithInstrCodes and ends the pending
			// state.
			instrumentCodes = new ArrayList<String>(instrCodes);
			instrCodes.clear();
		}
		return instrumentCodes;
	}

	/**
	 * Indique si des modifications ont été faites par l'utilisateur.
	 * @return True s'il y a des valeurs modifiées par l'utilisateur dans la matrice.
	 */
	public boolean isModified() {
		// False until a run has built a MatrixPanel.
		return matrixPanel != null && matrixPanel.isModified();
	}

	/**
	 * Indique si les valeurs modifiées de la matrice ont été sauvegardées avec
	 * succès.
	 * @return True s'il n'y a pas de modifications ou que la sauvegarde est un
	 *         succès, false sinon.
	 */
	public boolean commit() {
		// Returns false while no matrix has been displayed; otherwise returns the MatrixPanel's
		// save result.
		return matrixPanel != null && matrixPanel.commit();
	}
}
