/*
 * Panel where the user picks one portfolio and a performance date range, then launches a batch
 * purge of that portfolio's decomposed performances. The constructor queries portfolios, stores
 * them in moSet and then builds the layout. The portfolio choice is read through the inherited
 * selectionHandler: checkPortfolio validates it, and getPortfolioId reads the last selected
 * portfolio. launchPurge sends that id with the begin and end dates and the user id to the batch
 * wrapper. initialiseSelection lets a caller preset the end date and, optionally, the portfolio.
 */
package com.brabetor.client.datamgt.purge.decomposedperformances;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgePanel;
import com.brabetor.client.datamgt.purge.EntityMessageDialog;
import com.brabetor.client.datamgt.util.EntityValidator;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PortfolioDecomposedPerformancesPurgePanel extends AbstractPurgePanel {

	private JMoFilterableCombo filteredPortfolioComboBox;

	public PortfolioDecomposedPerformancesPurgePanel(MoAccess moAccess) {
		super(false, moAccess);
		loadData();
		createLayout();
	}

	@Override
	protected void loadData() {
		Constraint notGipsConstraint = PortfolioConstraints.getAttribWithoutGipsConstraint();
		// Keeps the entry whose id is ALL_PORTFOLIOS_ID out of moSet.
		Constraint notAllPortfolioConstraint = Constraints.notEqual((Field)PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID);
		// A single query selects all fields of portfolios that satisfy both constraints together
		// (AND).
		List<ManagedObject> mos = moAccess.runQueries(new MoQuery[]{moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(notGipsConstraint, notAllPortfolioConstraint)).selectAll()});
		this.moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(mos).getMoSet();
	}

	protected void createLayout() {
		setLayout(new BorderLayout());
		add(createMainPanel(), BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder(""));
	}

	private JPanel createMainPanel() {
		GUIGridPanelBuilder entityPanelBuilder = GUIGridPanelBuilder.init();
		// The portfolio combo panel spans three grid cells, with insets of 5 top, 0 left, 5 bottom
		// and 5 right.
		entityPanelBuilder.add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE)))
			.add(createPortfolioCombo(), 3, new Insets(5, 0, 5, 5));
		entityPanelBuilder.newRow();
		JPanel entityPanel = entityPanelBuilder.getFilledPanel();
		entityPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("purge.entity")));

		JPanel panelPeriodToBePurged = createPerformanceEndDatePanel(false);
		
		GUIGridPanelBuilder mainPanelBuilder = GUIGridPanelBuilder.init()
				.add(entityPanel).newRow()
				.add(panelPeriodToBePurged).newRow();
		
		JPanel mainPanel = mainPanelBuilder.getFilledPanel();
		mainPanel.setBorder(BorderFactory.createTitledBorder(""));
		return mainPanel;
	}

	private JPanel createPortfolioCombo() {
		// A reference to the inner combo is kept so initialiseSelection can set the selection,
		// while the wrapping panel is what goes into the layout.
		PortfolioPanel portfPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
		this.filteredPortfolioComboBox = portfPanel.getCombo();
		return portfPanel;
	}

	@Override
	protected String getTitle() {
		return ATRResource.getString("purge.portfolio.decomposed.performances.confirm.dialog-title");
	}

	@Override
	protected boolean checkAllEntitiesAreSelected() {
		return checkPortfolio();
	}

	private final boolean checkPortfolio() {
		// Validation checks the selection handler's state rather than the combo itself, which
		// matches getPortfolioId reading the last selected portfolio from that handler.
		return EntityValidator.validate(selectionHandler, new EntityMessageDialog(PortfolioType.INSTANCE, "select.Portfolio", 1),
				this, getTitle());
	}

	@Override
	protected boolean checkOther() {
		return true;
	}
	
	@Override
	protected void launchPurge() throws Exception {
		PurgeBatchWrapper.getInstance().launchPurgePortfolioDecomposedPerformances(
			getPortfolioId(), getBeginDate(), getEndDate(), moAccess.getUserId());
	}

	private int getPortfolioId() {
		ManagedObject portf = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		// If no portfolio is selected, or its ID is null, this throws. It therefore relies on
		// checkPortfolio having passed first.
		return (Integer)portf.get((Field)PortfolioType.ID);
	}

	public void initialiseSelection(Date calculDate, Integer portfolioId) {
		// The end date is set even when portfolioId is null; in that case the portfolio combo
		// keeps its current selection.
		endDateComboBox.setDate(calculDate);
		
		if (portfolioId != null) {
			// The lookup uses moSet, so only portfolios kept by loadData can be found. The
			// all-portfolios id, for example, is never among them.
			ManagedObject portfolioMo = moSet.getMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
			filteredPortfolioComboBox.setSelectedItem(portfolioMo);
		}
		
	}
}
