/*
 * Collects the inputs for an internal-returns calculation and launches it as a treatment sequence.
 * loadData reads the allowed portfolios, portfolio lots and lot compositions into one MoSet.
 * createLayout builds the entity selector, a begin/end date pair and a remake checkbox on top of
 * that set. On commit, the panel checks the dates and the selection. It then builds one treatment
 * MO for either a portfolio or a portfolio group and serializes it as a sequence in XML. That XML
 * is handed to ProcessWrapperImpl with the current user id. The shared selectionHandler and the
 * entityTypeId field tie the form to the commit steps.
 */
package com.brabetor.client.internalperf;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.ProcessWrapperImpl;
import com.brabetor.client.components.entities.EntitySelectionPanel;
import com.brabetor.client.components.entities.OptionsUtils;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.dates.DateChecker;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequenceXmlWriter;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.internalperf.PortfolioInternalReturnsTreatmentType;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class LaunchPortfolioInternalReturnsPanel extends AbstractJMoPanel
{

	/**
	 * Not final because loadData assigns it after construction. The editor factory and the entity
	 * selection panel both read this set.
	 */
	private MoSet						moSet;
	private final MoAccess				moAccess;
	private final boolean				isRightReadOnly;

	private final MoDescriptionHandler	descriptionHandler;
	private final MoSelectionHandler	selectionHandler;

	private GUIDateComboBox				beginDateComboBox;
	private GUIDateComboBox				endDateComboBox;

	/**
	 * Only EntityTypeSelectionListener changes this. It stays null until the entity panel reports
	 * a type, and the selection checks compare it with 1 or 13.
	 */
	private Integer						entityTypeId;

	private JCheckBox					remakeCalculationChk;

	public LaunchPortfolioInternalReturnsPanel(MoAccess moAccess, ManagedObject unitRightMo)
	{
		super();
		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.isRightReadOnly = moAccess.isRightReadOnly(unitRightMo);
		this.selectionHandler = new MoSelectionHandler();

		// The order matters here. loadData uses moAccess, so the fields above must be set first.
		// createLayout reads moSet's locale and passes moSet on, so loadData must run before it.
		loadData();
		createLayout();
	}

	@Override
	protected void loadData()
	{
		Constraint notGipsConstraint = PortfolioConstraints.getAttribWithoutGipsConstraint();
		Constraint notAllPortfolioConstraint = Constraints.notEqual(
				PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID);
		
		// All three queries run in one runQueries call and their results are merged into a single
		// set. Portfolios are kept only if they match the PortfolioConstraints constraint and are
		// not the ALL_PORTFOLIOS_ID entry.
		List<ManagedObject> mos = moAccess.runQueries(new MoQuery[] {
				moAccess.startQuery(PortfolioType.INSTANCE, Constraints
						.and(notGipsConstraint,notAllPortfolioConstraint))
						.selectAll(),
				moAccess.startQuery(PortfolioLotType.INSTANCE)
						.selectAll(),
				moAccess.startQuery(PortfolioLotCompoType.INSTANCE)
						.selectAll()
		});
		
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(mos).getMoSet();
	}

	@Override
	protected void createLayout()
	{
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler,
				descriptionHandler, isRightReadOnly);

		beginDateComboBox = new GUIDateComboBox(moSet.getCurrentLocale());
		beginDateComboBox.setName("beginDateComboBox");
		endDateComboBox = new GUIDateComboBox(moSet.getCurrentLocale());
		endDateComboBox.setName("endDateComboBox");

		final EntitySelectionPanel entitySelectionPanel = EntitySelectionPanel
				.init(OptionsUtils.Options.PTF, selectionHandler, editorFactory, moSet, moAccess)
				.withPortfolioGroup()
				.withPortfolio()
				.withEntityTypeSelectionFunctor(new EntityTypeSelectionListener())
				.get();
		// Makes the portfolio option the preselected choice in the entity panel.
		entitySelectionPanel.getPortfolioRadioButton().setSelected(true);

		GUIGridPanelBuilder portfolioPanelBuilder = createPortfolioPanelBuilder(entitySelectionPanel);

		GUIGridPanelBuilder datePanelBuilder = GUIGridPanelBuilder.init();
		datePanelBuilder.add(ATRResource.getString("begin_date"), beginDateComboBox);
		datePanelBuilder.add(ATRResource.getString("endDate"), endDateComboBox);

		GUIGridPanelBuilder optionsPanelBuilder = createOptionsPanelBuilder();

		GUIGridPanelBuilder allParametersBuilder = GUIGridPanelBuilder.init();
		// Stacks three titled sections, each with a spacing of 10: the entity choice, then the
		// dates, then the options.
		allParametersBuilder
				.insertSeparator(ATRResource.getString("Portfolio"), 10).add(
						portfolioPanelBuilder.getFilledPanel()).newRow()
				.insertSeparator(ATRResource.getString("dates"), 10).add(
						datePanelBuilder.getFilledPanel()).newRow()
				.insertSeparator(ATRResource.getString("Portfolio.options"), 10).add(
						optionsPanelBuilder.getFilledPanel());

		this.setLayout(new BorderLayout());
		// In NORTH the form keeps its preferred height instead of stretching to fill the panel.
		this.add(allParametersBuilder.getFilledPanel(), BorderLayout.NORTH);
	}

	private GUIGridPanelBuilder createPortfolioPanelBuilder(
			final EntitySelectionPanel entitySelectionPanel)
	{
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
		builder.add(entitySelectionPanel, 2);
		builder.newRow();
		return builder;
	}

	private GUIGridPanelBuilder createOptionsPanelBuilder()
	{
		remakeCalculationChk = new JCheckBox(ATRResource.getString("RemakeCalculations"));
		remakeCalculationChk.setName("overwriteExistingCalculationChk");

		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
		builder.add(remakeCalculationChk);
		return builder;
	}

	@Override
	public boolean isModified()
	{
		return false;
	}

	@Override
	public boolean commit()
	{
		// Returns true only when validation passes and the launch call returns without throwing.
		// Any exception is shown in a dialog and gives false.
		if (checkDataReady())
		{
			try
			{
				final String sequenceXML = createAndLaunchSequence();
				ProcessWrapperImpl.getInstance().launchTreatments(sequenceXML,
						moAccess.getUserId());
				return true;
			}
			catch (Exception e)
			{
				ExceptionDialog.showException(e);
				return false;
			}
		}
		return false;
	}

	private boolean checkDataReady()
	{
		// The dates are checked first, so a bad range stops commit before the selection is looked
		// at.
		if (!checkDates())
		{
			return false;
		}
		Integer selectedEntityId = getSelectedEntityId();
		// If entityTypeId is null or is neither 1 nor 13, the id is null but neither message
		// applies. In that case false is returned with no dialog shown.
		if (selectedEntityId == null)
		{
			if (isPortfolioSelected())
			{
				JOptionPane.showMessageDialog(this, ATRResource
						.getString("Message.UnselectedPtf"));
			}
			if (isPortfolioGroupSelected())
			{
				JOptionPane.showMessageDialog(this, ATRResource
						.getString("Message.UnselectedPtfLot"));
			}
			return false;
		}
		return true;
	}

	private Integer getSelectedEntityId()
	{
		// The entity type decides which MO type's last selection supplies the id: portfolios use
		// PortfolioType.ID and groups use PortfolioLotType.ID.
		if (isPortfolioSelected())
		{
			return getSelectedPortfId();
		}
		else if (isPortfolioGroupSelected())
		{
			return getSelectedPortfGroupId();
		}
		else
		{
			return null;
		}
	}

	private Integer getSelectedPortfId()
	{
		final ManagedObject lastSelectedPortfolioMo = selectionHandler
				.getLastSelectedMo(PortfolioType.INSTANCE);
		if (lastSelectedPortfolioMo != null)
		{
			return lastSelectedPortfolioMo.get(PortfolioType.ID);
		}
		else
		{
			return null;
		}
	}

	private Integer getSelectedPortfGroupId()
	{
		final ManagedObject lastSelectedPortfolioMo = selectionHandler
				.getLastSelectedMo(PortfolioLotType.INSTANCE);
		if (lastSelectedPortfolioMo != null)
		{
			return lastSelectedPortfolioMo.get(PortfolioLotType.ID);
		}
		else
		{
			return null;
		}
	}

	// entity type id 1: portfolio
	private boolean isPortfolioSelected()
	{
		return IntegerUtils.equals(Integer.valueOf(1), entityTypeId);
	}

	// entity type id 13: portfolio group
	private boolean isPortfolioGroupSelected()
	{
		return IntegerUtils.equals(Integer.valueOf(13), entityTypeId);
	}

	private boolean checkDates()
	{
		return DateChecker.checkFromToDates(beginDateComboBox, endDateComboBox, this);
	}

	/**
	 * Only builds and serializes a sequence named "launch " that holds one treatment. The actual
	 * launch happens in commit.
	 */
	String createAndLaunchSequence() throws Exception
	{
		final ManagedObject rootMo = createTreatmentMo();
		final SequencialTreatments sequencialTreatments = SequenceBuilder.init("launch ")
				.addTreatment(rootMo);
		return SequenceXmlWriter.writeXML(sequencialTreatments.get());
	}

	private ManagedObject createTreatmentMo()
	{
		// The first argument is true for a group and false for a single portfolio. The end date is
		// passed before the begin date. checkDataReady has already made sure the selected id is
		// not null.
		if (isPortfolioSelected())
		{
			return PortfolioInternalReturnsTreatmentType.createTreatmentMo(false, IntegerUtils
					.getInt(getSelectedPortfId()),
					endDateComboBox.getDate(),
					beginDateComboBox.getDate(),
					remakeCalculationChk.isSelected(),
					false );
		}
		else if (isPortfolioGroupSelected())
		{
			return PortfolioInternalReturnsTreatmentType.createTreatmentMo(true, IntegerUtils
					.getInt(getSelectedPortfGroupId()),
					endDateComboBox.getDate(),
					beginDateComboBox.getDate(),
					remakeCalculationChk.isSelected(),
					false );
		}

		return null;
	}

	/**
	 * Receives entity-type changes from the entity panel and stores them in the outer panel's
	 * entityTypeId.
	 */
	private class EntityTypeSelectionListener implements EntitySelectionPanel.EntityTypeSelectionFunctor
	{
		@Override
		public void select(Integer entityTypeId)
		{
			LaunchPortfolioInternalReturnsPanel.this.entityTypeId = entityTypeId;
		}
	}
}
