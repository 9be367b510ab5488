/*
 * Builds an editor that links portfolios to the portfolio manager currently chosen in the shared
 * selection handler. It shows loaded portfolios on the left, an add button in the middle, and that
 * manager's associations on the right. Both tables read one shared mainMoSet, so any action,
 * filter or reload that changes it shows in both tables. Choosing a manager calls refresh(), which
 * reloads the portfolios that manager is linked to and redraws both tables. The filter dialog and
 * the load-all button replace the loaded portfolios with a chosen set plus the linked ones. Left
 * rows turn bold when already linked, using a pair cache kept current by mainMoSet listeners.
 */
package com.brabetor.attrib.client.panels.portfolio.lom.associations;

import com.brabetor.attrib.client.panels.portfolio.lom.actions.CreateAssociationFromPortfolioAction;
import com.brabetor.attrib.client.panels.portfolio.lom.actions.EditAssociationFromPortfolioManagerAction;
import com.brabetor.attrib.client.panels.portfolio.lom.actions.RemoveAssociationAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.composites.gips.firm.associations.AssocMoComparableProvider;
import com.brabetor.client.dialogs.EntityFilteringDialog;
import com.brabetor.client.dialogs.PortfFilteringFunctor;
import com.brabetor.client.utils.icons.PortfolioTypeIconConverter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.listeners.MoCreationListener;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.gips.PortfolioAssoc;
import com.brabetor.gips.PortfolioManagerPortfolioAssoc;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.MultiLineToolTip;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.ColumnMouseListenerAdapter;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.gips.PortfolioManagerAssocType;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class AssociationEditionTablesPanel extends JPanel {
	private static final int DEFAULT_WIDTH = 400;
	private static final int DEFAULT_HEIGHT = 500;

	private final MoAccess moAccess;
	private final boolean isReadOnly;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;

	private final MoSet mainMoSet;

	/**
	 * Built lazily by getOrCreatePtfFilteringDialog and set back to null by refresh(), so each
	 * refresh starts with a fresh dialog and an "off" filter icon.
	 */
	private EntityFilteringDialog entityFilteringDialog;
	/**
	 * Assigned inside createAvailablePtfTable, which must run before
	 * createPortfolioManagerPortfoliosPanel hands this table to the remove action.
	 */
	private JMoTable availablePtfTable;
	private final NextIdProvider portfolioManagerAssocNextIdProvider;
	private JButton filterButton;
	private JMoTable selectedPtfTable;
	/**
	 * Last non-null manager seen by refresh(); its key is compared with the new selection to
	 * decide whether portfolios must be reloaded.
	 */
	private ManagedObject selectedPortfolioManagerMo;
	/**
	 * One instance is shared by the add action and every edit action built in this panel.
	 */
	private final PortfolioAssoc portfolioManagerPortfolioAssoc;

	public AssociationEditionTablesPanel(MoSet mainMoSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isReadOnly) {
		this.mainMoSet = mainMoSet;
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
		this.isReadOnly = isReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		// Made once and given to the add action, so every association created from this panel
		// takes its id from the same provider.
		this.portfolioManagerAssocNextIdProvider = NextIdUtils.getNextIdProvider(10, PortfolioManagerAssocType.INSTANCE, moAccess);
		this.portfolioManagerPortfolioAssoc=new PortfolioManagerPortfolioAssoc();
		// createLayout must come first: the selection listener calls refresh(), which uses both
		// tables and the filter button that only exist once the layout is built.
		createLayout();
		addListeners();
	}

	protected void createLayout() {
		setLayout(new GridBagLayout());
		Dimension defaultSize = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		setPreferredSize(defaultSize);
		setMinimumSize(defaultSize);
		
		Insets insets=new Insets(5, 5, 5, 5);
		// The available panel is built first because that assigns availablePtfTable, which the
		// right-hand panel then passes to the remove action; swapping these calls would pass null.
		// Side panels get weight 1 and fill both ways to share spare space, while the button
		// column gets weight 0.
		add(createAvailablePortfoliosPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
		add(createButtonPanel(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(createPortfolioManagerPortfoliosPanel(), new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
	}

	private JPanel createPortfolioManagerPortfoliosPanel() {
		MoOpenFrameAction openPtfAction = OpenFrameActionCreatorRepository.getOpenFrameAction(PortfolioManagerAssocType.PORTFOLIO_ID, selectionHandler, moAccess, mainMoSet, this, ActionPropertiesProvider.NULL);
		// Copying the short description into NAME gives the action text when it is added to the
		// popup menus; the toolbar button below clears its text again so it shows only the icon.
		openPtfAction.putValue(AbstractAction.NAME, openPtfAction.getValue(AbstractAction.SHORT_DESCRIPTION));

		JToolBar toolBar=new JToolBar();
		// Each toolbar action works on the association rows picked through selectionHandler; the
		// remove action also gets the left table, and the edit actions get this panel and the
		// shared association object.
		RemoveAssociationAction removeAssociationAction=RemoveAssociationAction.initFromPortfolioManager(selectionHandler, availablePtfTable, mainMoSet, moAccess, isReadOnly);
		toolBar.add(removeAssociationAction).setName("deleteAssocButton");
		EditAssociationFromPortfolioManagerAction editAction=EditAssociationFromPortfolioManagerAction.initForBeginAndEndDates(selectionHandler, moAccess, mainMoSet, isReadOnly, this, portfolioManagerPortfolioAssoc);
		toolBar.add(editAction).setName("editAssocButton");
		EditAssociationFromPortfolioManagerAction editBeginDateAction=EditAssociationFromPortfolioManagerAction.initForBeginDate(selectionHandler, moAccess, mainMoSet, isReadOnly, this, portfolioManagerPortfolioAssoc);
		toolBar.add(editBeginDateAction).setName("editBeginDateButton");
		EditAssociationFromPortfolioManagerAction editEndDateAction=EditAssociationFromPortfolioManagerAction.initForEndDate(selectionHandler, moAccess, mainMoSet, isReadOnly, this, portfolioManagerPortfolioAssoc);
		toolBar.add(editEndDateAction).setName("editEndDateButton");
		toolBar.addSeparator();
		JMoFrameButton viewPtfButton=new JMoFrameButton(openPtfAction, PortfolioManagerAssocType.INSTANCE, selectionHandler);
		viewPtfButton.setText("");
		toolBar.add(viewPtfButton).setName("viewPtfButton");

		JPanel ptfsPanel = new JPanel(new BorderLayout());
		ptfsPanel.add(toolBar, BorderLayout.NORTH);
		ptfsPanel.add(createAssociatedPortfoliosPanel(openPtfAction), BorderLayout.CENTER);
		ptfsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("portfolio.manager.portfolios")));
		return ptfsPanel;
	}

	private JPanel createAssociatedPortfoliosPanel(MoOpenFrameAction openPtfAction) {
		// Rows here are associations, not portfolios, so the icon converter follows PORTFOLIO_ID
		// to the portfolio in mainMoSet and returns null when the row or that portfolio is
		// missing.
		IconConverter ptfIconConverter = new PortfolioTypeIconConverter(new PortfolioTypeIconConverter.PortfolioTypeFunctor() {
			@Override
			public Integer getPortfolioType(ManagedObject portfolioManagerAssocMo) {
				if (portfolioManagerAssocMo == null) {
					return null;
				}
				ManagedObject portfolioMo = mainMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioManagerAssocMo.get(PortfolioManagerAssocType.PORTFOLIO_ID)));
				if (portfolioMo == null) {
					return null;
				}
				return portfolioMo.get(PortfolioType.PORTFOLIO_TYPE);
			}
		});
		BoldRenderer boldRenderer = new BoldRenderer();
		// The columns end up as 0 icon, 1 name, 2 code, 3 begin date and 4 end date, and the
		// index-based calls below depend on that order. Name and code come from the linked
		// portfolio through the stringifiers, the name column sorts through the same name text,
		// and every cell is bold.
		selectedPtfTable = JMoTableBuilder.init(PortfolioManagerAssocType.INSTANCE, mainMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isReadOnly)
				.setSelectionMultiple(true)
				.setFilter(getSelectedPortfoliosFilter())
				.addIconColumn("", ptfIconConverter)
				.setCurrentColumnHeaderToolTip(descriptionHandler.getName(PortfolioType.PORTFOLIO_TYPE))
				.addColorColumn(descriptionHandler.getName(PortfolioType.NAME), new PtfNameStringifier(descriptionHandler), new AssocMoComparableProvider(new PtfNameStringifier(descriptionHandler)), boldRenderer, PortfolioManagerAssocType.PORTFOLIO_ID)
				.setDefaultSorted()
				.addColorColumn(descriptionHandler.getName(PortfolioType.CODE), new PtfCodeStringifier(descriptionHandler), boldRenderer)
				.addColorColumn(PortfolioManagerAssocType.BEGIN_DATE, boldRenderer)
				.addCurrentColumnMouseListener(new ColumnMouseListenerAdapter() {
					public void doubleClicked(ManagedObject selectedAssocMo) {
						// A new begin-date edit action is built on each double click, using the
						// same shared association object as the toolbar buttons.
						EditAssociationFromPortfolioManagerAction editAssociationAction=EditAssociationFromPortfolioManagerAction.initForBeginDate(selectionHandler, moAccess, mainMoSet, isReadOnly, AssociationEditionTablesPanel.this, portfolioManagerPortfolioAssoc);
						editAssociationAction.displayEdition();
					}

				})
				.setCurrentColumnAlign(SwingConstants.RIGHT)
				.addColorColumn(PortfolioManagerAssocType.END_DATE, boldRenderer)
				.addCurrentColumnMouseListener(new ColumnMouseListenerAdapter() {
					public void doubleClicked(ManagedObject selectedAssocMo) {
						// Same as the begin-date column, but the action edits only the end date.
						EditAssociationFromPortfolioManagerAction editAssociationAction=EditAssociationFromPortfolioManagerAction.initForEndDate(selectionHandler, moAccess, mainMoSet, isReadOnly, AssociationEditionTablesPanel.this, portfolioManagerPortfolioAssoc);
						editAssociationAction.displayEdition();
					}
				}).setCurrentColumnAlign(SwingConstants.RIGHT)
				.getTable();
		// Column 0 is the icon column; columns 3 and 4 are the two date columns, each held at 80
		// pixels.
		TableUtils.resizeIconColumn(selectedPtfTable, 0);
		TableUtils.fixSizeColumn(selectedPtfTable, 3, 80);
		TableUtils.fixSizeColumn(selectedPtfTable, 4, 80);
		selectedPtfTable.setName("selectedPtfTable");
		// Gives the table its popup menu, Excel support and the open-portfolio entry.
		addDefaultPopupMenuAndExcelSupport(selectedPtfTable, openPtfAction);

		JPanel associatedPortfPanel = new JPanel(new BorderLayout());
		associatedPortfPanel.add(new JScrollPane(selectedPtfTable), BorderLayout.CENTER);
		return associatedPortfPanel;
	}

	private JPanel createButtonPanel() {
		// The add action gets the id provider and this panel; it is the only control here that
		// creates new associations.
		JButton addButton=new JButton(new CreateAssociationFromPortfolioAction(selectionHandler, portfolioManagerAssocNextIdProvider, mainMoSet,
				descriptionHandler, isReadOnly, this, portfolioManagerPortfolioAssoc));
		addButton.setName("addButton");
		
		return GUIGridPanelBuilder.init()
				.add(addButton, new Insets(0, 0, 5, 0))
				.newRow().getPanel();
	}

	private JPanel createAvailablePortfoliosPanel() {
		MoOpenFrameAction openPtfAction = OpenFrameActionCreatorRepository.getOpenFrameAction(PortfolioType.INSTANCE, selectionHandler, moAccess, mainMoSet, this, ActionPropertiesProvider.NULL);
		openPtfAction.putValue(AbstractAction.NAME, openPtfAction.getValue(AbstractAction.SHORT_DESCRIPTION));
		JToolBar toolbar = new JToolBar();
		toolbar.add(createFilterButton());
		JButton loadAllPortfoliosButton = createLoadAllPortfoliosButton();
		toolbar.add(loadAllPortfoliosButton);
		toolbar.addSeparator();
		JMoFrameButton viewPtfBtn = new JMoFrameButton(openPtfAction, PortfolioType.INSTANCE, selectionHandler);
		viewPtfBtn.setText("");
		toolbar.add(viewPtfBtn);
		JPanel ptfsPanel = new JPanel(new BorderLayout());
		ptfsPanel.add(toolbar, BorderLayout.NORTH);

		ptfsPanel.add(new JScrollPane(createAvailablePtfTable(openPtfAction)), BorderLayout.CENTER);
		ptfsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("available.portfolios")));
		ptfsPanel.setName("availablePtfPanel");
		return ptfsPanel;
	}

	private JMoTable createAvailablePtfTable(MoOpenFrameAction openPtfAction) {
		RendererParameters alreadyAssociatedRenderer = new AlreadyAssociatedRenderer();
		IconConverter ptfIconConverter = new PortfolioTypeIconConverter();
		// Rows are portfolios themselves, so the default icon converter reads their own type. The
		// name, code and currency columns use AlreadyAssociatedRenderer, so portfolios already
		// linked to the chosen manager show in bold.
		availablePtfTable = JMoTableBuilder.init(PortfolioType.INSTANCE, mainMoSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isReadOnly)
				.setSelectionMultiple(true)
				.addIconColumn("", ptfIconConverter)
				.setCurrentColumnHeaderToolTip(descriptionHandler.getName(PortfolioType.PORTFOLIO_TYPE))
				.sortOnNextColumn()
				.addColorColumn(PortfolioType.NAME, alreadyAssociatedRenderer)
				.addColorColumn(PortfolioType.CODE, alreadyAssociatedRenderer)
				.addColorColumn(PortfolioType.CURRENCY_ID, alreadyAssociatedRenderer)
				.getTable();
		// Shrinks column 0, the icon column, to fit its icons.
		TableUtils.resizeIconColumn(availablePtfTable, 0);
		availablePtfTable.setName("availablePtfTable");

		addDefaultPopupMenuAndExcelSupport(availablePtfTable, openPtfAction);
		return availablePtfTable;
	}

	private MoFilter getSelectedPortfoliosFilter() {
		return new MoFilter() {
			@Override
			public boolean accept(ManagedObject assocMo) {
				// The selection is read on every accept call, so the filter follows the current
				// manager without being rebuilt. For manager ID 7 only associations whose
				// PORTFOLIO_MANAGER_ID is 7 pass; with no manager selected, every row is rejected
				// and the table is empty.
				ManagedObject selectedPortfolioManagerMo = selectionHandler.getLastSelectedMo(PortfolioManagerType.INSTANCE);
				return selectedPortfolioManagerMo != null && Utils.equals(selectedPortfolioManagerMo.get(PortfolioManagerType.ID), assocMo.get(PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID));
			}
		};
	}

	private void addDefaultPopupMenuAndExcelSupport(JMoTable table, MoOpenFrameAction openPtfAction) {
		// The menu holds the default table entries, the Excel entries, a separator and the
		// open-portfolio action, in that order.
		JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(table);
		ExcelSupportBuilder.addExcelSupportToJMo(table, menu, mainMoSet);
		menu.addSeparator();
		menu.add(openPtfAction);
		table.setPopupMenu(menu);
	}

	private JButton createFilterButton() {
		// Overriding createToolTip gives a MultiLineToolTip, so a filter description spanning
		// several lines is shown on several lines.
		filterButton = new JButton(IconsResource.getImageIcon("filter.off")) {
			@Override
			public JToolTip createToolTip() {
				MultiLineToolTip tip = new MultiLineToolTip();
				tip.setComponent(this);
				return tip;
			}
		};

		filterButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getOrCreatePtfFilteringDialog().showDialog();
			}
		});
		filterButton.setName("filterButton");
		// Must follow the assignment above; with no dialog yet it sets the "off" icon and the
		// no-filter tooltip.
		updateFilterButton();
		return filterButton;
	}

	private EntityFilteringDialog getOrCreatePtfFilteringDialog() {
		// Reuses the dialog until refresh() discards it, so the last filter stays in place between
		// openings.
		if (entityFilteringDialog != null) {
			return entityFilteringDialog;
		}
		EntityFilteringDialog.Functor dialogFunctor = new PortfFilteringFunctor(new Field[] { PortfolioType.GIPS_USED }) {

			public Constraint getAdditionalConstraint() {
				// The dialog only offers portfolios meeting at least one of the standard,
				// linked-fund or aggregated constraints.
				return Constraints.or(new Constraint[] { PortfolioConstraints.getStandardConstraint(), PortfolioConstraints.getLinkedFundConstraint(), PortfolioConstraints.getAggregatedConstraint() });
			}

			public void apply(List<ManagedObject> portfMos) {
				MoList alreadyAssociatedPortMos;
				// With no manager selected the list of linked portfolios starts empty, so only the
				// dialog result is loaded.
				ManagedObject selectedPortfolioManagerMo = selectionHandler.getLastSelectedMo(PortfolioManagerType.INSTANCE);
				if (selectedPortfolioManagerMo == null) {
					alreadyAssociatedPortMos = new MoList();
				} else {
					Integer selectedPortfolioManagerId = selectedPortfolioManagerMo.get(PortfolioManagerType.ID);
					Set<Integer> portfIds = mainMoSet.find(PortfolioManagerAssocType.INSTANCE, PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID, selectedPortfolioManagerId).getUniqueValues(PortfolioManagerAssocType.PORTFOLIO_ID);
					alreadyAssociatedPortMos = mainMoSet.getAll(PortfolioType.INSTANCE, new InMoFilter(PortfolioType.ID, portfIds));
				}
				// The reset replaces every portfolio in mainMoSet with this combined list, so the
				// right table can still resolve names and codes, and the left table shows both
				// linked and filtered portfolios.
				alreadyAssociatedPortMos.addAll(portfMos);
				mainMoSet.reset(new ObjectType[] { PortfolioType.INSTANCE }, alreadyAssociatedPortMos);
				updateFilterButton();
			}
		};
		entityFilteringDialog = new EntityFilteringDialog(dialogFunctor, this, moAccess);
		return entityFilteringDialog;
	}

	private void updateFilterButton() {
		// The icon is "filter.on" only when a dialog exists and reports an applied filter; the
		// tooltip shows the dialog's description, or the no-filter text when there is no dialog.
		filterButton.setIcon(IconsResource.getImageIcon((entityFilteringDialog != null && entityFilteringDialog.isFilteringApplied()) ? "filter.on" : "filter.off"));
		filterButton.setToolTipText(entityFilteringDialog != null ? entityFilteringDialog.getDescription() : GUIResource.getGuiString("filter.nofilter"));
		filterButton.revalidate();
	}

	private JButton createLoadAllPortfoliosButton() {
		JButton loadAllPtfButton = new JButton(IconsResource.getImageIcon("refresh.icon"));
		loadAllPtfButton.setName("loadAllPtfButton");
		loadAllPtfButton.setToolTipText(ATRResource.getString("Portfolio.load.all"));
		loadAllPtfButton.setEnabled(true);
		loadAllPtfButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Load-all goes through the same dialog, creating it if needed, so its result also
				// passes through the functor's apply step above.
				getOrCreatePtfFilteringDialog().loadAll();
			}
		});
		return loadAllPtfButton;
	}

	private void addListeners() {
		selectionHandler.addListener(PortfolioManagerType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject portfolioManagerMo) {
				refresh();
			}
		});
	}

	/**
	 * The portfolio reload happens only when the manager key changes. For example, picking A loads
	 * A's portfolios, picking A again skips the reload, and picking B loads B's. A null selection
	 * keeps the previous manager in the field, yet both tables are still redrawn.
	 */
	void refresh() {
		ManagedObject newSelectedPortfolioManagerMo = selectionHandler.getLastSelectedMo(PortfolioManagerType.INSTANCE);
		if (newSelectedPortfolioManagerMo != null) {
			if (selectedPortfolioManagerMo == null || !selectedPortfolioManagerMo.getKey().equals(newSelectedPortfolioManagerMo.getKey())) {
				refreshPortfolioData(newSelectedPortfolioManagerMo.get(PortfolioManagerType.ID));
			}
			selectedPortfolioManagerMo = newSelectedPortfolioManagerMo;
		}

		// Both tables are refreshed in every case, so the right table's filter picks up the new
		// selection and the bold styles are recomputed.
		availablePtfTable.refresh();
		selectedPtfTable.refresh();
		// The reload above replaced the dialog's loaded portfolios, so the dialog is dropped and
		// the button goes back to the no-filter state.
		entityFilteringDialog = null;
		updateFilterButton();
	}

	/**
	 * Loads only the portfolios linked to this manager through associations already in mainMoSet.
	 * It fetches name, code, currency and portfolio type, the fields the tables show. It then replaces every
	 * portfolio in mainMoSet with that result.
	 */
	private void refreshPortfolioData(Integer selectedPortfolioManagerId) {
		Set<Integer> portfIds = mainMoSet.find(PortfolioManagerAssocType.INSTANCE, PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID, selectedPortfolioManagerId).getUniqueValues(PortfolioManagerAssocType.PORTFOLIO_ID);
		MoList associatedPortfMos = moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(new Constraint[] { Constraints.in(PortfolioType.ID, portfIds) })).select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.CURRENCY_ID).select(PortfolioType.PORTFOLIO_TYPE).execute();
		mainMoSet.reset(new ObjectType[] { PortfolioType.INSTANCE }, associatedPortfMos);
	}

	/**
	 * Bolds every cell it renders; every color and border method returns null, and only the font
	 * style is set.
	 */
	public static class BoldRenderer implements RendererParameters {
		@Override
		public Style getStyle(ManagedObject mo) {
			return new Style() {
				@Override
				public Color getForegroundColor(boolean selected) {
					return null;
				}

				@Override
				public Color getBackgroundColor() {
					return null;
				}

				@Override
				public int getFontStyle() {
					return Font.BOLD;
				}

				@Override
				public Color getSelectedBackgroundColor() {
					return null;
				}

				@Override
				public Border getCellSelectionBorder() {
					return null;
				}

				@Override
				public boolean isFullyFilled() {
					return false;
				}
			};
		}
	}

	/**
	 * Shows the code of the portfolio that an association row points to.
	 */
	private static class PtfCodeStringifier implements MoStringifier {

		private final MoStringifier moStringifier;

		private PtfCodeStringifier(MoDescriptionHandler descriptionHandler) {
			this.moStringifier = descriptionHandler.getStringifier(PortfolioType.CODE);
		}

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			ManagedObject ptfMo = MoLinkUtils.findTargetMo(mo, PortfolioManagerAssocType.PORTFOLIO_ID, moSet);
			// When the linked portfolio is not in the set, the cell is left blank.
			if (ptfMo == null) {
				return "";
			}
			return moStringifier.toString(ptfMo, moSet);
		}

	}

	/**
	 * Shows the name of the portfolio that an association row points to.
	 */
	private static class PtfNameStringifier implements MoStringifier {

		private final MoStringifier moStringifier;

		private PtfNameStringifier(MoDescriptionHandler descriptionHandler) {
			this.moStringifier = descriptionHandler.getStringifier(PortfolioType.NAME);
		}

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			ManagedObject ptfMo = MoLinkUtils.findTargetMo(mo, PortfolioManagerAssocType.PORTFOLIO_ID, moSet);
			if (ptfMo == null) {
				// When the linked portfolio is not loaded, a restricted label plus the raw id is
				// shown, for example the label followed by " [42]" for portfolio 42.
				return ATRResource.getString("group.management.restricted") + " [" + mo.get(PortfolioManagerAssocType.PORTFOLIO_ID) + "]";
			}
			return moStringifier.toString(ptfMo, moSet);
		}

	}

	private class AlreadyAssociatedRenderer implements RendererParameters {
		/*
		 * Portfolios already associated with the selected portfolio manager
		 * are displayed in bold.
		 */

		private final AlreadyAssociatedPortfCache alreadyAssociatedPortfCache = new AlreadyAssociatedPortfCache(mainMoSet);

		@Override
		public Style getStyle(ManagedObject portfMo) {
			return new Style() {
				@Override
				public Color getForegroundColor(boolean selected) {
					return null;
				}

				@Override
				public Color getBackgroundColor() {
					return null;
				}

				@Override
				public int getFontStyle() {
					// Worked out for each cell as it is styled, so a change in selection or
					// associations shows on the next repaint.
					return alreadyAssociated(portfMo) ? Font.BOLD : Font.PLAIN;
				}

				@Override
				public Color getSelectedBackgroundColor() {
					return null;
				}

				@Override
				public Border getCellSelectionBorder() {
					return null;
				}

				@Override
				public boolean isFullyFilled() {
					return false;
				}
			};
		}

		private boolean alreadyAssociated(ManagedObject portfMo) {
			// The currently chosen manager is read on each call, so the bold marks follow the
			// selection.
			ManagedObject firmMo = selectionHandler.getLastSelectedMo(PortfolioManagerType.INSTANCE);
			return alreadyAssociatedPortfCache.alreadyAssociated(firmMo, portfMo);
		}

	}

	/**
	 * Maps a (manager id, portfolio id) pair to whether an association with both ids exists in
	 * mainMoSet, so rendering does not scan the associations for every cell.
	 */
	private class AlreadyAssociatedPortfCache {

		private final Map<KeyPair<Integer, Integer>, Boolean> cache = new HashMap<KeyPair<Integer, Integer>, Boolean>();
		private final MoSet mainMoSet;

		private AlreadyAssociatedPortfCache(MoSet mainMoSet) {
			this.mainMoSet = mainMoSet;

			// Creating, updating or deleting an association drops only that association's pair,
			// while a reset of the set empties the whole cache.
			mainMoSet.addCreationChangeListener(PortfolioManagerAssocType.INSTANCE, new MoCreationListener() {
				@Override
				public void moCreated(ManagedObject assocMo) {
					clear(assocMo);
				}
			});
			mainMoSet.addDeletionChangeListener(PortfolioManagerAssocType.INSTANCE, new MoDeletionListener() {
				@Override
				public void moDeleted(Key moKey) {
					ManagedObject assocMo = mainMoSet.findMo(moKey);
					clear(assocMo);
				}
			});
			mainMoSet.addUpdateChangeListener(PortfolioManagerAssocType.INSTANCE, new MoUpdateListener() {
				@Override
				public void moUpdated(ManagedObject assocMo, Field field, Object value) {
					clear(assocMo);
				}
			});
			mainMoSet.addResetChangeListener(PortfolioManagerAssocType.INSTANCE, new MoResetListener() {
				@Override
				public void moSetReset(Collection<ObjectType> modifiedType) {
					// After a reset any pair may have changed, so every entry is discarded.
					cache.clear();
				}
			});
		}

		/**
		 * Drops the entry for this association's current manager and portfolio ids, then repaints
		 * the panel so the bold marks are recomputed.
		 */
		private void clear(ManagedObject assocMo) {
			Integer firmId = assocMo.get(PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID);
			Integer portfId = assocMo.get(PortfolioManagerAssocType.PORTFOLIO_ID);
			KeyPair<Integer, Integer> key = new KeyPair<Integer, Integer>(firmId, portfId);
			cache.remove(key);
			AssociationEditionTablesPanel.this.repaint();
		}

		/**
		 * A null manager or portfolio gives false and is not cached. For manager 7 and portfolio
		 * 12, the first call checks mainMoSet for an association holding both ids and stores the
		 * answer; later calls read the map until an association event clears that pair.
		 */
		boolean alreadyAssociated(ManagedObject firmMo, ManagedObject portfMo) {
			if (firmMo == null || portfMo == null) {
				return false;
			}
			Integer firmId = firmMo.get(PortfolioManagerType.ID);
			Integer portfId = portfMo.get(PortfolioType.ID);
			KeyPair<Integer, Integer> key = new KeyPair<Integer, Integer>(firmId, portfId);
			if (cache.get(key) == null) {
				boolean alreadyAssociated = mainMoSet.hasObjects(PortfolioManagerAssocType.INSTANCE, new AndFilter(new MoFilter[] { new MoFieldFilter(PortfolioManagerAssocType.PORTFOLIO_MANAGER_ID, firmId),
						new MoFieldFilter(PortfolioManagerAssocType.PORTFOLIO_ID, portfId) }));
				cache.put(key, alreadyAssociated);
			}
			return cache.get(key);
		}

	}

}
