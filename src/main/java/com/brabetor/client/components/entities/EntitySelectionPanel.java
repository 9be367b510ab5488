/*
 * Builds a Swing panel of radio buttons, each paired with a combo for choosing a firm, a
 * composite, a portfolio group or a portfolio, and records in options which kind is chosen.
 * Callers chain init, then any of the with* methods, then get, which sizes the combos that exist
 * and adds the radio grid to the center. Choosing a radio button sets options and clears every
 * combo. The composite, portfolio group and portfolio buttons also report a numeric entity type to
 * a pluggable functor.
 */
package com.brabetor.client.components.entities;

import com.brabetor.client.actions.composite.CompositeActionUtils;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupPanel;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.utils.params.EntityStringificationSwitchListener;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.StringificationSwitchFunctor;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class EntitySelectionPanel extends JPanel {

	/**
	 * Callback that receives the entity type id when the composite, portfolio group or portfolio
	 * radio button becomes selected.
	 */
	public static interface EntityTypeSelectionFunctor {
		/**
		 * No-op default, so the item listeners can call the functor without a null check when no
		 * callback was supplied.
		 */
		public static final EntityTypeSelectionFunctor NULL = new EntityTypeSelectionFunctor() {
			@Override
			public void select(Integer entityTypeId) {
				// do nothing
			}
		};
		
		public void select(Integer entityTypeId);
	}
	/**
	 * Preferred size that get applies to each combo that was built.
	 */
	private static final Dimension COMBO_DIMENSION = new Dimension(350, 20);
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final GUIGridRadioButtonPanelBuilder radioButtonPanelBuilder;
	private final JMoTable resultsTable;
	private final JMoEditorFactory editorFactory;
	
	/**
	 * Starts as the default option and is overwritten by every radio selection callback; callers
	 * read it back through getOptions.
	 */
	private OptionsUtils.Options options;
	/**
	 * Index of the next radio button in the builder. Each with* method reads the button it just
	 * added at this index and then increments it, so button indexes follow the order of the with*
	 * calls.
	 */
	private int position;
	
	/**
	 * The combos stay null until the matching with* method builds them; clearComboSelection and
	 * resizeComboBox skip the null ones.
	 */
	private JMoFilterableCombo firmCombo;
	private JRadioButton compositeRadioButton;
	private JMoFrameButton viewCompositeBtn;
	private JMoFilterableCombo gipsCompoCombo;
	private JRadioButton portfolioGroupRadioButton;
	private JMoFilterableCombo portfolioCombo;
	private JRadioButton portfolioRadioButton;
	private JMoFilterableCombo portfolioLotCombo;
	private EntityTypeSelectionFunctor entityTypeSelectionFunctor = EntityTypeSelectionFunctor.NULL;
	
	private EntitySelectionPanel(OptionsUtils.Options defaultOption, JMoTable resultsTable, MoSet moSet,
			MoSelectionHandler selectionHandler, 
			JMoEditorFactory editorFactory, MoAccess moAccess) {
		this.editorFactory = editorFactory;
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.options = defaultOption;
		this.resultsTable = resultsTable;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.radioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
	}
	
	public static EntitySelectionPanel init(OptionsUtils.Options defaultOption, MoSelectionHandler selectionHandler, 
			JMoEditorFactory editorFactory, MoSet moSet, MoAccess moAccess) {
		// This overload leaves resultsTable null, so a stringification switch on the portfolio
		// combo refreshes no table.
		return new EntitySelectionPanel(defaultOption, null, moSet, selectionHandler, editorFactory, moAccess);
	}
	
	public static EntitySelectionPanel init(OptionsUtils.Options defaultOption, JMoTable resultsTable, MoSelectionHandler selectionHandler,
			JMoEditorFactory editorFactory, MoSet moSet, MoAccess moAccess) {
		return new EntitySelectionPanel(defaultOption, resultsTable, moSet, selectionHandler, editorFactory, moAccess);
	}
	
	/**
	 * Call this after the with* methods: only combos built by then are resized, and the radio grid
	 * is added with whatever rows it holds at that point.
	 */
	public EntitySelectionPanel get() {
		setLayout(new BorderLayout());
	  	resizeComboBox(firmCombo);
	  	resizeComboBox(gipsCompoCombo);
	  	resizeComboBox(portfolioLotCombo);
	  	resizeComboBox(portfolioCombo);
	  	add(radioButtonPanelBuilder.getPanel(), BorderLayout.CENTER);
	  	return this;
	}
	
	public EntitySelectionPanel withFirm() {
		
		GipsFirmPanel firmPanel = createFirmPanel();
		radioButtonPanelBuilder.addRadioButton(descriptionHandler.getName(GipsFirmType.INSTANCE), 
				firmPanel, createGipsFirmRadioSelection(firmPanel, OptionsUtils.Options.FIRM)).newRow();
		
		// The firm button is not kept in a field and gets no item listener, so selecting it
		// updates options but never calls the entity type functor.
		JRadioButton firmRadioButton = radioButtonPanelBuilder.getRadioButton(position ++);
		firmRadioButton.setName("firmRadioButton");
		return this;
	}
	
	public EntitySelectionPanel withComposite() {
		// Must run before createPtfRadioSelection below, because it assigns gipsCompoCombo and
		// viewCompositeBtn, which are passed as arguments there.
		JPanel compositePanel = createCompositePanel();
		radioButtonPanelBuilder.addRadioButton(descriptionHandler.getName(GipsCompositeType.INSTANCE), 
				compositePanel, createPtfRadioSelection(gipsCompoCombo, viewCompositeBtn, OptionsUtils.Options.COMPOSITE)).newRow();
		
		compositeRadioButton = radioButtonPanelBuilder.getRadioButton(position ++);
		compositeRadioButton.setName("compositeRadioButton");
		
		// The listener sees both selection and deselection events; only the SELECTED transition
		// notifies the functor, and the same pattern is used for the other two buttons.
		compositeRadioButton.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// entity type id of composites
					entityTypeSelectionFunctor.select(60);
				}
				
			};
			
		});
		
		return this;
	}
	
	public EntitySelectionPanel withPortfolioGroup() {
		
		PortfolioGroupPanel portfolioGroupPanel = PortfolioGroupComboBoxBuilder.init(editorFactory).get(
					moAccess, selectionHandler);
		
		// Stored as the lot combo so that clearComboSelection and get treat it like the other
		// combos.
		portfolioLotCombo = portfolioGroupPanel.getCombo();
		EntityRadioSelection ptfLotRadioSelection = new EntityRadioSelection(portfolioGroupPanel, 
				new GUIGridRadioButtonPanelBuilder.RadioSelection() {
					
					@Override
					public void select(boolean isSelected) {
						options = OptionsUtils.Options.PTF_LOT;
						// Clearing also empties the lot combo, so the last selected portfolio lot
						// is force-selected afterwards to restore it; if none was selected before,
						// the combo stays empty.
						clearComboSelection();
						ManagedObject portfGroupMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
						if (portfGroupMo != null) {
							selectionHandler.forceSelect(portfGroupMo);
						}
					}
				});
		
		radioButtonPanelBuilder.addRadioButton(descriptionHandler.getName(PortfolioLotType.INSTANCE), 
				portfolioGroupPanel, ptfLotRadioSelection).newRow();
		
		portfolioGroupRadioButton = radioButtonPanelBuilder.getRadioButton(position ++);
		portfolioGroupRadioButton.setName("portfolioGroupRadioButton");
		portfolioGroupRadioButton.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// entity type id of portfolio groups
					entityTypeSelectionFunctor.select(13);
				}
				
			};
			
		});
		return this;
	}
	
	public EntitySelectionPanel withPortfolio() {
		PortfolioPanel portfPanel = createPortfolioPanel();
		radioButtonPanelBuilder.addRadioButton(descriptionHandler.getName(PortfolioType.INSTANCE), 
				portfPanel, createPtfRadioSelection(portfPanel, OptionsUtils.Options.PTF)).newRow();
		
		portfolioRadioButton = radioButtonPanelBuilder.getRadioButton(position ++);
		portfolioRadioButton.setName("portfolioRadioButton");
		portfolioRadioButton.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// entity type id of portfolios
					entityTypeSelectionFunctor.select(1);
				}
				
			};
			
		});
		return this;
	}
	
	/**
	 * The listeners read this field when an event fires, so the functor can be set before or after
	 * the with* methods.
	 */
	public  EntitySelectionPanel withEntityTypeSelectionFunctor(EntityTypeSelectionFunctor entityTypeSelectionFunctor) {
		this.entityTypeSelectionFunctor = entityTypeSelectionFunctor;
		return this;
	}
	
	/**
	 * Each combo and radio button getter returns null when its with* method was not called.
	 */
	public JMoFilterableCombo getPortfolioCombo() {
		return this.portfolioCombo;
	}
	
	public JMoFilterableCombo getPortfolioLotCombo() {
		return this.portfolioLotCombo;
	}
	
	public JMoFilterableCombo getCompositeCombo() {
		return this.gipsCompoCombo;
	}
	
	public OptionsUtils.Options getOptions() {
		return this.options;
	}
	
	public JRadioButton getCompositeRadioButton() {
		return this.compositeRadioButton;
	}
	
	public JRadioButton getPortfolioGroupRadioButton() {
		return this.portfolioGroupRadioButton;
	}
	
	public JRadioButton getPortfolioRadioButton() {
		return this.portfolioRadioButton;
	}
	
	/**
	 * Puts the composite combo and its view button into one radio entry; on selection, it records
	 * the given option and clears all combos.
	 */
	private EntityRadioSelection createPtfRadioSelection(final JMoFilterableCombo combo,  
			JMoFrameButton viewBtn, final OptionsUtils.Options option) {
		return new EntityRadioSelection(combo, 
				new JComponent[]{viewBtn}, new GUIGridRadioButtonPanelBuilder.RadioSelection() {
					
					@Override
					public void select(boolean isSelected) {
						EntitySelectionPanel.this.options = option;
						clearComboSelection();
					}
				});
	}
	
	/**
	 * Same selection callback as the composite variant, applied to the firm panel.
	 */
	private EntityRadioSelection createGipsFirmRadioSelection(GipsFirmPanel gipsFirmPanel, final OptionsUtils.Options option) {
		
		return new EntityRadioSelection(gipsFirmPanel, 
				new GUIGridRadioButtonPanelBuilder.RadioSelection() {
					
					@Override
					public void select(boolean isSelected) {
						EntitySelectionPanel.this.options = option;
						clearComboSelection();
					}
				});
	}
	
	private EntityRadioSelection createPtfRadioSelection(final PortfolioPanel portfolioPanel,  
			final OptionsUtils.Options option) {
		
		return new EntityRadioSelection(portfolioPanel, 
						new GUIGridRadioButtonPanelBuilder.RadioSelection() {
							
							@Override
							public void select(boolean isSelected) {
								EntitySelectionPanel.this.options = option;
								clearComboSelection();
							}
						});
	}
	
	/**
	 * NotInMoFilter drops the firm whose ID is GipsFirmType.ALL_FIRMS from the list; the built
	 * combo is kept in firmCombo for clearing and resizing.
	 */
	private GipsFirmPanel createFirmPanel() {
		GipsFirmPanel gipsFirmPanel = 
			GipsFirmComboBoxBuilder.init(editorFactory)
			.withMoFilter(new NotInMoFilter((Field) GipsFirmType.ID, new Object[] {GipsFirmType.ALL_FIRMS}))
			.withName("Firm")
			.get(moAccess, moSet, selectionHandler);
		
		firmCombo = gipsFirmPanel.getCombo();
		return gipsFirmPanel;
	}
	
	private JPanel createCompositePanel() {
		// The view button receives this panel as an argument and is sized 40 by 22 so that it fits
		// beside the composite combo.
		viewCompositeBtn = CompositeActionUtils.createViewCompositeButton(selectionHandler,
				moAccess, moSet, this);
		
		viewCompositeBtn.setName("viewCompositeBtn");
		viewCompositeBtn.setPreferredSize(new Dimension(40, 22));
		// The composite combo uses the composite stringification switch and lists only the
		// composites accepted by GipsCompositeMoFilter.
		gipsCompoCombo = this.editorFactory.getFilterableComboBox(
				JMoFilterableComboBuilder.initWith(GipsCompositeType.ID, false).
					withStringificationSwitch(EntityStringificationSwitchListener.forComposite()).
					withMoFilter(new GipsCompositeMoFilter()));
				
		gipsCompoCombo.setName("GipsCompo");
		
		// The combo and the button share one row, with a 10-pixel gap to the button's left.
		return GUIGridPanelBuilder.init().
				add(gipsCompoCombo, new Insets(3, 5, 3, 0)).
				add(viewCompositeBtn, new Insets(3, 10, 3, 5)).
				getFilledPanel();
	}
	
	/**
	 * Keeps a composite only when moSet holds a portfolio keyed by the composite's own ID. For
	 * example, a composite with ID 42 passes when findMo for the PortfolioType key 42 returns a
	 * non-null object; a null composite is always rejected.
	 */
	private class GipsCompositeMoFilter implements MoFilter {

		@Override
		public boolean accept(ManagedObject compoMo) {
			return compoMo != null && 
					moSet.findMo(KeyBuilder.createSingle(
							PortfolioType.INSTANCE, (Integer) compoMo.get((Field) GipsCompositeType.ID))) != null;
		}
		
	}
	
	private PortfolioPanel createPortfolioPanel() {
		PortfolioPanel portfolioPanel = 
				PortfolioComboBoxBuilder.init(editorFactory)
				.withStringificationSwitchFunctor(new StringificationSwitchFunctor() {
					
					// When the portfolio display format changes, the results table is refreshed so
					// that its rendering follows; with no table, nothing happens.
					public void onStringificationChange(MoStringifier stringifier) {
						if (resultsTable == null) {
							return;
						}
						resultsTable.refresh();
					}
				})
				.withMoFilter(new OrFilter(
						new MoFieldFilter((Field) PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.STANDARD),
						new MoFieldFilter((Field) PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.LINKED_FUND),
						new MoFieldFilter((Field) PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.AGGREGATED)
						))
						.get(moAccess, selectionHandler);
		portfolioCombo = 
				portfolioPanel.getCombo();
		return portfolioPanel;
	}
	
	/**
	 * Called by every radio selection so that choosing a new entity kind leaves no value in
	 * another kind's combo; null combos belong to rows that were never added.
	 */
	private void clearComboSelection() {
		if (firmCombo != null) {
			firmCombo.setSelectedItem(null);
		}
		if (gipsCompoCombo != null) {
			gipsCompoCombo.setSelectedItem(null);
		}
		if (portfolioLotCombo != null) {
			portfolioLotCombo.setSelectedItem(null);
		}
		if (portfolioCombo != null) {
			portfolioCombo.setSelectedItem(null);
		}
	}
	
	/**
	 * The null check lets get run with whatever subset of rows was added.
	 */
	private void resizeComboBox(JMoFilterableCombo combo) {
		if (combo != null) {
			JComponentUtils.resizeComponent(combo, COMBO_DIMENSION);
		}
	}
}
