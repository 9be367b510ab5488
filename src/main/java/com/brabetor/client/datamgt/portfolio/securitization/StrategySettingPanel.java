/*
 * Shows and edits the securitization strategies of the selected setting: a description area with
 * the setting's name and code, and a table with one row per child portfolio of the setting's
 * master portfolio and a securitized flag. updatePanel rebuilds the table from moSet. It first
 * creates any missing strategy MOs, then resets a separate graphical strategy type that the table
 * displays and edits. isModified and commit act only on that graphical type. A shared toolbar and
 * popup action opens the portfolio of the selected row.
 */
package com.brabetor.client.datamgt.portfolio.securitization;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.SecuritizationSettingType;
import com.brabetor.metamodel.portfolio.SecuritizationStrategyGraphicalType;
import com.brabetor.metamodel.portfolio.SecuritizationStrategyType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

class StrategySettingPanel extends AbstractJMoPanel {
	/**
	 * Assigned in createStrategiesTable during construction; loadStrategies sets its titled border
	 * on each load.
	 */
	private JMoTablePanel strategiesTablePanel;
	/**
	 * Passed in by the caller rather than built from the editor factory, so this panel only lays
	 * it out and sizes it.
	 */
	private final JTextField settingsNameTextField;
	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	StrategySettingPanel(final JTextField settingsNameTextField, final MoSelectionHandler selectionHandler,
			final MoSet moSet, final boolean isRightReadOnly, final MoAccess moAccess) {
		this.settingsNameTextField = settingsNameTextField;
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		descriptionHandler = moAccess.getDescriptionHandler();
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		// Builds the components in the constructor, so strategiesTablePanel exists before
		// updatePanel can be called.
		createLayout();
	}

	@Override
	protected void loadData() {
		// Left empty
	}

	protected void createLayout() {
		setLayout(new BorderLayout());
		this.add(createSettingDescriptionPanel(), BorderLayout.NORTH);
		this.add(createStrategiesTable(), BorderLayout.CENTER);
	}

	@Override
	public boolean isModified() {
		// Looks only at the graphical strategy rows, that is, the flags edited in the table.
		return moSet.containsChanges(SecuritizationStrategyGraphicalType.INSTANCE);
	}

	@Override
	public boolean commit() {
		// Applies the pending changes of the graphical strategy type with the default audit
		// comment and returns whatever applyChanges reports.
		return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT,
				SecuritizationStrategyGraphicalType.INSTANCE);
	}

	void updatePanel() {
		// Needs a setting to have been selected, because loadStrategies reads that setting's ID
		// directly without a null check.
		loadStrategies(selectionHandler.getLastSelectedMo(SecuritizationSettingType.INSTANCE));
	}

	private JPanel createSettingDescriptionPanel() {
		// The factory shares moSet and the selection handler, so the code editor below is bound to
		// EXT_CODE of the selected setting and honours the read-only right.
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler,
				isRightReadOnly);
		final JComponent settingsCodeTextField = editorFactory.getEditor(SecuritizationSettingType.EXT_CODE);
		final JPanel settingDescriptionPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(SecuritizationSettingType.EXT_NAME), settingsNameTextField)
					.add(descriptionHandler.getName(SecuritizationSettingType.EXT_CODE), settingsCodeTextField)
					.getFilledPanel();
		// Both fields get the same fixed 250 by 20 size so the two grid rows line up.
		JComponentUtils.resizeComponent(settingsNameTextField, new Dimension(250, 20));
		JComponentUtils.resizeComponent(settingsCodeTextField, new Dimension(250, 20));
		settingDescriptionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Description")));
		return settingDescriptionPanel;
	}

	private JPanel createStrategiesTable() {
		// Rows are the graphical MOs built by loadStrategies; the portfolio column is
		// display-only, while the securitized flag is editable.
		strategiesTablePanel = JMoTableBuilder
				.init(SecuritizationStrategyGraphicalType.INSTANCE, moSet, selectionHandler, descriptionHandler,
						MoStatusProvider.NULL, isRightReadOnly)
					.addColumn(SecuritizationStrategyGraphicalType.PORTFOLIO_ID)
					.addEditableColumn(SecuritizationStrategyGraphicalType.IS_SECURITIZED)
					.getTablePanel(JMoFilterDialog.ParentProvider.NULL);

		final JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(strategiesTablePanel.getTable());
		final MoOpenFrameAction portfAction = createOpenPortfolioAction();
		// The same action instance goes into this popup and the toolbar below, so the selection
		// listener's enable or disable affects both.
		menu.addAction(portfAction, (String) portfAction.getValue(Action.SHORT_DESCRIPTION));

		strategiesTablePanel.getTable().setPopupMenu(menu);
		// Index 1 is the second column added above, the securitized flag, kept at a fixed width of
		// 75.
		TableUtils.fixSizeColumn(strategiesTablePanel.getTable(), 1, 75);
		strategiesTablePanel.setName("strategiesTablePanel");

        final JToolBar toolBar = new JToolBar();
	    final JButton openPortfButton = toolBar.add(portfAction);
		openPortfButton.setName("openPtf");

        final JPanel panel = new JPanel(new BorderLayout());
	    panel.add(toolBar, BorderLayout.NORTH);
	    panel.add(strategiesTablePanel, BorderLayout.CENTER);
		return panel;
	}

	private void loadStrategies(final ManagedObject selectedSettingMo) {
		strategiesTablePanel.setBorder(BorderFactory.createTitledBorder(ATRResource
				.getString("securitization.strategies")));

		final Integer selectedSettingId = selectedSettingMo.get(SecuritizationSettingType.ID);

		// Strategies already stored for this setting, later matched to child portfolios by
		// CHILD_PORTF_ID.
		final MoList strategyMos = moSet.getAll(SecuritizationStrategyType.INSTANCE, new MoFieldFilter(
				SecuritizationStrategyType.SECURITIZATION_SETTING_ID, selectedSettingId));
		// Child portfolios are the CHILD_PTF_ID values of composition rows whose parent is the
		// setting's master portfolio; getUniqueValues collapses duplicates.
		final Set<Integer> childPortfolioIds = moSet.getAll(PortfolioCompositionType.INSTANCE,
				new MoFieldFilter(PortfolioCompositionType.PARENT_PTF_ID, selectedSettingMo
						.get(SecuritizationSettingType.MASTER_PORTF_ID))).getUniqueValues(
				PortfolioCompositionType.CHILD_PTF_ID);
		// Display IDs restart at 0 on every load; they only need to be unique within the graphical
		// rows that the reset below replaces.
		int id = 0;
		final MoList graphicalStrategyMos = new MoList();

		// Sort the childPortfolioIds to display them by ascending order in the table, then
		// add the missing ones in the moset (if a new portfolio was added to the composition)
		final TreeSet<Integer> sortedChildPortfIds = new TreeSet<Integer>(childPortfolioIds);
		for (final Integer childPortfolioId : sortedChildPortfIds) {
			Boolean isSecuritized = Boolean.FALSE;
			// An existing strategy keeps its stored securitized flag.
			final ManagedObject strategyMo = strategyMos.findMo(SecuritizationStrategyType.CHILD_PORTF_ID,
					childPortfolioId);
			if (strategyMo != null) {
				isSecuritized = strategyMo.get(SecuritizationStrategyType.IS_SECURITIZED);
			} else {
				// A child with no stored strategy gets a new strategy MO with an ID from moAccess,
				// linked to this setting and flagged false, so every listed child has a strategy.
				final Key newStrategyMoKey = KeyBuilder.createSingle(SecuritizationStrategyType.INSTANCE,
						moAccess.getNextId(SecuritizationStrategyType.INSTANCE));
				moSet.create(newStrategyMoKey);
				moSet.update(newStrategyMoKey, SecuritizationStrategyType.SECURITIZATION_SETTING_ID,
						selectedSettingId);
				moSet.update(newStrategyMoKey, SecuritizationStrategyType.CHILD_PORTF_ID, childPortfolioId);
				moSet.update(newStrategyMoKey, SecuritizationStrategyType.IS_SECURITIZED, isSecuritized);
			}
			// For example, children {42, 7, 19} iterate as 7, 19, 42 and become rows with IDs 0,
			// 1, 2.
			final ManagedObject graphicalStrategyMo = ManagedObjectBuilder
					.init(SecuritizationStrategyGraphicalType.INSTANCE)
					.set(SecuritizationStrategyGraphicalType.ID, id++)
					.set(SecuritizationStrategyGraphicalType.PORTFOLIO_ID, childPortfolioId)
					.set(SecuritizationStrategyGraphicalType.IS_SECURITIZED, isSecuritized).getMo();
			graphicalStrategyMos.add(graphicalStrategyMo);
		}
		// Swaps the graphical type's contents in moSet for the freshly built rows, which is what
		// the table displays.
		moSet.reset(new ObjectType[] { SecuritizationStrategyGraphicalType.INSTANCE }, graphicalStrategyMos);
	}

	private MoOpenFrameAction createOpenPortfolioAction() {
		final OpenFrameActionProvider openFrameProvider = OpenPortfolioFrameAction.getOpenFrameProvider();
		final MoOpenFrameAction openPortfolioAction = openFrameProvider
				.createOpenFrameAction(SecuritizationStrategyGraphicalType.PORTFOLIO_ID, selectionHandler,
						moAccess, moSet, this, ActionPropertiesProvider.NULL);
		// Listens on the type that owns PORTFOLIO_ID, so the action follows row selection in the
		// strategies table.
		selectionHandler.addListener(SecuritizationStrategyGraphicalType.PORTFOLIO_ID.getObjectType(),
				new MoSingleSelectionListener() {
					@Override
					public void moSelected(final ManagedObject mo) {
						openPortfolioAction.setEnabled(mo != null);
					}
				});
		// Starts disabled until a row is selected.
		openPortfolioAction.setEnabled(false);
		return openPortfolioAction;
	}
}
