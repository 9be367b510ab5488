/*
 * Shows an ex-ante risk matrix aggregated by a chosen typology, letting the user pick an
 * instrument universe (portfolio or benchmark) and a typology description before requesting the
 * matrix. The constructor first loads typology descriptions into the shared moSet and drops shared
 * categories. It then builds the filter panels, the View button and the result area over that
 * moSet. The View button stays disabled until a typology is chosen. getMoOperationContext packs
 * the current selections into a dynamic-classification request, and stopGlassPaneAndDisplayResult
 * replaces the progress indicator with a blank panel, a no-results label or the matrix itself.
 */
package com.brabetor.client.risk.exante.matrix;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.risk.exante.matrix.instrument.selection.RiskExAnteMatrixInstrumentCriteriaPanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.operations.MoOperationContext;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.interfaces.risk.operations.exante.GetAggregatedMatrixOperationContext;
import com.brabetor.interfaces.risk.operations.exante.InstrumentFilter;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ViewBySectorPanel extends ViewEntityMatrixPanel {

	/**
	 * Offers the two universe constants; its selection decides the InstrumentFilter sent with the
	 * request.
	 */
	private JComboBox universeComboBox;

	/**
	 * Lists typology descriptions; its selected item supplies the typology id and drives the View
	 * button's enabled state.
	 */
	private JMoComboBox typologyComboBox;

	/**
	 * Handed on unchanged to each MatrixPanel built by createMatrixPanel.
	 */
	private final RiskExAnteMatrixMainPanel.MatrixClickFunctor matrixClickFunctor;

	/**
	 * Null until createViewButton runs, which is why the typology selection callback checks it
	 * before use.
	 */
	private JButton viewButton;

	protected ViewBySectorPanel(final MoSet moSet, final MoAccess moAccess, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isReadOnly,
			RiskExAnteMatrixMainPanel.MatrixClickFunctor matrixClickFunctor, UserSelectionProvider userSelectionProvider) {
		super(moSet, moAccess, selectionHandler, descriptionHandler, isReadOnly, userSelectionProvider);
		this.matrixClickFunctor = matrixClickFunctor;
		// Must run before createLayout: the editor factory and typology combo are created over
		// moSet, so moSet must already hold only the filtered descriptions.
		loadTypologyDescriptions();
		createLayout();
	}
	
	private void loadTypologyDescriptions() {
		// Fetches each typology description with at least one of the two instrument column names
		// set; descriptions with both null are left out of the combo entirely.
		List<ManagedObject> typoDescMos = moAccess.runQueries(new MoQuery[] { moAccess.startQuery(TypologyDescriptionType.INSTANCE, Constraints.or(
				Constraints.isNotNull(TypologyDescriptionType.ATTR_INSTRUMENT_COLUMN_NAME),
				Constraints.isNotNull(TypologyDescriptionType.INSTRUMENT_COLUMN_NAME))).selectAll() });
		// the classification definition is built from the typology descriptions held in the moSet
		moSet.reset(new ObjectType[] { TypologyDescriptionType.INSTANCE }, typoDescMos);

		// Built while moSet still holds the full query result, before shared categories are
		// removed.
		final ClassificationDefinition classificationDefinition = ClassificationDefinition.create(moSet);
		// Keeps non-null descriptions whose id the classification does not mark as shared; for
		// example, of three loaded descriptions with one shared category, two remain.
		List<ManagedObject> filteredTypoDescrMos = MoUtils.filter(typoDescMos, new MoFilter() {
			@Override
			public boolean accept(ManagedObject mo) {
				return mo != null && !classificationDefinition.isSharedCategory(mo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID));
			}
		});

		// Replaces the full list in moSet with the filtered one, so shared categories are no
		// longer present for the widgets built afterwards.
		moSet.reset(new ObjectType[] { TypologyDescriptionType.INSTANCE }, filteredTypoDescrMos);
	}

	private void createLayout() {
		// Assigned before the filter panel is built because createTypologyPanel asks this factory
		// for the typology combo.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		setLayout(new BorderLayout());
		// Rows in order: universe and typology filters, the right-aligned View button, then
		// matrixEntityPanel, where progress and results are shown.
		add(GUIGridPanelBuilder.init()
							   .add(createFilterPanel(), 6).newRow()
				               .add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel(), 6).newRow() //$NON-NLS-1$
				               .add(matrixEntityPanel, true)
				               .getPanel());		
	}

	private JPanel createFilterPanel() {
		return GUIGridPanelBuilder.init()
								  .add(createInstrumentPanel())
					              .newRow()
					              .add(createTypologyPanel())
					              .getFilledPanel();
	}

	private JPanel createTypologyPanel() {
		// The callback enables View only while a description is selected; the null check covers
		// selection events fired before createViewButton has run, since the filter panel is built
		// first.
		typologyComboBox = editorFactory.getSelectionComboBox(TypologyDescriptionType.TYPOLOGY_TABLE_NAME, MoFilter.ALL, false, new SelectionChange() {
			@Override
			public void selected(ManagedObject typoDescrMo) {
				if (viewButton != null) {
					viewButton.setEnabled(typoDescrMo != null);
				}
			}
		});
		typologyComboBox.setName("typologyComboBox"); //$NON-NLS-1$
		JPanel typoPanel = GUIGridPanelBuilder.init()
											  .add(typologyComboBox)
											  .getFilledPanel();
		typoPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("typologies.label")));
		return typoPanel;
	}
	
	private JPanel createInstrumentPanel() {
		String[] items = {RiskExAnteMatrixInstrumentCriteriaPanel.PORTFOLIO_UNIVERSE,
							  RiskExAnteMatrixInstrumentCriteriaPanel.BENCHMARK_UNIVERSE};
		universeComboBox = new JComboBox(items);
		universeComboBox.setName("universeComboBox"); //$NON-NLS-1$
		JPanel instrPanel = GUIGridPanelBuilder.init()
				                               .add(universeComboBox)
					                           .getFilledPanel();
		instrPanel.setName("instrumentPanel");
		// Portfolio is preselected, so getInstrumentFilter returns PORTFOLIO_ONLY until the user
		// changes it.
		universeComboBox.setSelectedItem(RiskExAnteMatrixInstrumentCriteriaPanel.PORTFOLIO_UNIVERSE);
		instrPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("instr.universe")));
		return instrPanel;
	}

    protected JButton createViewButton() {
    	viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
       	viewButton.addActionListener(new ViewButtonActionListener(viewButton, moAccess,
           	userSelectionProvider, this));
       	viewButton.setToolTipText(ATRResource.getStringWithEllipse("view.matrix"));
       	// Starts disabled because no typology is selected yet; the typology combo callback turns
       	// it on.
       	viewButton.setEnabled(false);
       	return viewButton;
    }

	@SuppressWarnings({ "unused", "unchecked" })
	@Override
	protected void stopGlassPaneAndDisplayResult(MoOperationContext context) {
		// The progress indicator is stopped first on every path, including a null context.
		glassPane.stop();
		// A null context leaves an empty placeholder where the progress indicator was.
		if (context == null) {
			matrixEntityPanel.removeAll();
			matrixEntityPanel.add(new JPanel());
			return;
		}
		// The cast holds for contexts built by getMoOperationContext, which returns a
		// GetAggregatedMatrixOperationContext.
		GetAggregatedMatrixOperationContext matrixContext = (GetAggregatedMatrixOperationContext)context;
		List<ManagedObject> classifiedInstruments = matrixContext.getClassifiedInstruments();
		double[][] matrixValues = matrixContext.getMatrix();
		List<String> orderedUdGroupCodes = matrixContext.getOrderedCodes();
		matrixEntityPanel.removeAll();
		// No group codes means nothing was classified, so a centred message label is shown instead
		// of a matrix.
		if (orderedUdGroupCodes.isEmpty()) {
			matrixEntityPanel.repaint();
			final JLabel noResultsFoundLabel = new JLabel(ATRResource.getString("noResultsFound"));
			matrixEntityPanel.setLayout(new FlowLayout());
			matrixEntityPanel.add(noResultsFoundLabel);
			matrixEntityPanel.revalidate();
			return;
		}
		createMatrixPanel(matrixValues, classifiedInstruments, orderedUdGroupCodes);
	}

	/**
	 * @return instrument filter used to select instruments inscribed in the matrix
	 */
	protected InstrumentFilter getInstrumentFilter() {
		// The combo offers only these two constants; any other selected value, such as no
		// selection, maps to BOTH.
		if (isPortfolioUniverseSelected()) {
			return InstrumentFilter.PORTFOLIO_ONLY;
		} else if (isBenchmarkUniverseSelected()) {
			return InstrumentFilter.REFERENCE_ONLY;
		} else {
			return InstrumentFilter.BOTH;
		}
	}

	@Override
	protected MoOperationContext getMoOperationContext() {
		// Combines portfolio, configuration and date from the user selection provider with period,
		// step and simulation flag from initialiseSelection, plus the universe filter, typology id
		// and locale; errors go to a dialog owned by this panel.
		return GetAggregatedMatrixOperationContext.initForDynamicClassification(
				userSelectionProvider.getPortfId(), userSelectionProvider.getPortfConfigId(), userSelectionProvider.getCalculDate(),
				periodId, calculationStepId, isSimulation, getInstrumentFilter(), getTypoDescrId(), moAccess.getLocale(), new MoOperationErrorCallbackDialog(this));
	}

	@SuppressWarnings("unchecked")
	private void createMatrixPanel(double[][] matrixValues, List<ManagedObject> classifiedInstruments, List<String> orderedUdGroupCodes) {
		// BorderLayout is set again because the no-results path may have left FlowLayout in place.
		matrixEntityPanel.setLayout(new BorderLayout());
		// The new panel is also stored in the inherited matrixPanel field, replacing any previous
		// one.
		matrixPanel = MatrixPanel.initForUdGroup(matrixValues, classifiedInstruments, orderedUdGroupCodes, moAccess, matrixClickFunctor, true);
		matrixEntityPanel.add(matrixPanel, BorderLayout.CENTER);
		matrixEntityPanel.revalidate();	
	}
	
	private Integer getTypoDescrId() {
		// Relies on a typology being selected, which is the only state in which the View button is
		// enabled.
		ManagedObject typoDescrMo = (ManagedObject)typologyComboBox.getSelectedItem();
		return typoDescrMo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID);
	}

	private boolean isPortfolioUniverseSelected() {
		// Calling equals on the constant yields false, not an exception, when nothing is selected.
		return RiskExAnteMatrixInstrumentCriteriaPanel.PORTFOLIO_UNIVERSE.equals(universeComboBox.getSelectedItem());
	}
	
	private boolean isBenchmarkUniverseSelected() {
		return RiskExAnteMatrixInstrumentCriteriaPanel.BENCHMARK_UNIVERSE.equals(universeComboBox.getSelectedItem());
	}

}
