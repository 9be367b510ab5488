/*
 * Builds Swing actions that open a screen for the entity a table row points to, choosing the
 * screen from an entity type read from the selected row or from a fixed id. The builder collects
 * fields and defaults through chained with methods, and get creates an inner action that registers
 * a single-selection listener on the table's object type. On each selection the listener maps the
 * type value to a mode, then sets the action's label, icon, access and enabled state for that
 * mode. When run, the action reads the entity id from the last selected row and, by mode, opens a
 * benchmark frame, an index view, the portfolio shares action or a configuration assignment frame.
 * The mode and the last type live on the builder, so actions made by the same builder share them.
 */
package com.brabetor.client.actions.entities;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.index.ViewIndexByIntrospection;
import com.brabetor.client.actions.share.PortfolioSharesAction;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BenchmarkFrameType;
import com.brabetor.client.framemanager.types.ConfigurationAssignementFrameType;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

/**
 * A builder for an open entity action<br/>
 * The entity types as well as the field containing the type can be either defined by an enum or as a field type<br/>
 * The fields used determine if the builder return the source entity type or the reference entity type<br/>
 * <br/>
 * When using the source type :
 * <ul>
 *   <li>The entity type is used as the field or the provided id</li>
 *   <li>The entity id is the defined field</li>
 * </ul>
 * When using the reference type<br/>
 * <ul>
 *   <li>The reference entity type is the refEntityTypeField</li>
 *   <li>The entity id is the refEntityIdField</li>
 * </ul>
 * 
 *
 */
public class OpenEntityActionBuilder {

	/**
	 * Screen family the action opens; NULL means the action is blank and disabled.
	 */
	public static enum EntityTypeMode {
		BENCHMARK, INDEX, SHARE, CONFIG, NULL;
	}

	/**
	 * Source of the selection events that drive the action and of the row read when it runs.
	 */
	private final MoSelectionHandler selectionHandler;
	/**
	 * Local set in which benchmark, index and share class rows are found by a key built from the
	 * selected entity id.
	 */
	private final MoSet localMoSet;
	/** Object type of the table selection */
	private final ObjectType tableObjectType;
	/** Access element */
	private final MoAccess moAccess;
	/** Source entity type */
	private LinkField entityTypeField;
	/**
	 * Component put into the busy state while the action runs; it is also passed as parent to the
	 * index view.
	 */
	private final Component parent;
	/**
	 * Field of the selected row holding the entity id in source mode.
	 */
	private IntegerField entityIdField;
	/**
	 * Reference mode fields, set together and only through withReferenceField.
	 */
	private LinkField refEntityTypeField;
	private IntegerField refEntityIdField;
	/**
	 * Starts as NULL or the withDefaultMode value, then is overwritten by each selection whose
	 * type value is not null; a selection with no type keeps the previous mode.
	 */
	private EntityTypeMode entityTypeMode = EntityTypeMode.NULL;
	/**
	 * Once true, type and id are read from the reference fields instead of the source fields.
	 */
	private boolean isReferenceAction = false;
	/**
	 * Type value of the last selection, returned through getEntityType; null until a row is
	 * selected.
	 */
	private Integer entityType;
	/**
	 * Fixed type used when no source type field is set; 0 unless withEntityTypeId is called.
	 */
	private int entityTypeId;

	/**
	 * Only way to create a builder; these five arguments are fixed for every action it builds.
	 */
	public static OpenEntityActionBuilder init(Component parent, MoSet localMoSet, MoSelectionHandler selectionHandler, ObjectType tableObjectType, MoAccess moAccess) {
		return new OpenEntityActionBuilder(parent, localMoSet, selectionHandler, tableObjectType, moAccess);
	}

	private OpenEntityActionBuilder(Component parent, MoSet localMoSet, MoSelectionHandler selectionHandler, ObjectType tableObjectType, MoAccess moAccess) {
		this.selectionHandler = selectionHandler;
		this.localMoSet = localMoSet;
		this.tableObjectType = tableObjectType;
		this.moAccess = moAccess;
		this.parent = parent;
	}

	/**
	 * Type read from the row; when left null in source mode, the fixed entityTypeId is used
	 * instead.
	 */
	public OpenEntityActionBuilder withEntityTypeField(LinkField entityTypeField) {
		this.entityTypeField = entityTypeField;
		return this;
	}
	
	public OpenEntityActionBuilder withEntityTypeId(int entityTypeId) {
		this.entityTypeId = entityTypeId;
		return this;
	}
	
	public OpenEntityActionBuilder withEntityIdField(IntegerField entityIdField) {
		this.entityIdField = entityIdField;
		return this;
	}

	/**
	 * Switches the builder to reference mode; the source fields are then ignored except by the
	 * configuration path of actionPerformed.
	 */
	public OpenEntityActionBuilder withReferenceField(LinkField refEntityTypeField, IntegerField refEntityIdField) {
		this.isReferenceAction = true;
		this.refEntityTypeField = refEntityTypeField;
		this.refEntityIdField = refEntityIdField;
		return this;
	}

	/**
	 * Mode used for the icon and label before any selection with a type value arrives.
	 */
	public OpenEntityActionBuilder withDefaultMode(EntityTypeMode entityTypeMode) {
		this.entityTypeMode = entityTypeMode;
		return this;
	}

	/**
	 * Each call creates a new action with its own listener on the selection handler, but all of
	 * them read and write this builder's mode and type.
	 */
	public OpenEntityAction get() {
		return new OpenEntityAction();
	}

	/**
	 * Action whose label, icon, access and enabled state follow the current selection.
	 */
	public class OpenEntityAction extends MoOpenFrameAction implements EntityTypeProvider {

		public OpenEntityAction() {
			// With no row the type is null, so every mode case leaves the action disabled while
			// still setting its label and icon.
			updateIconAndToolTip(null);
			setEnabled(false);
			selectionHandler.addListener(tableObjectType, new MoSingleSelectionListener() {

				@Override
				public void moSelected(ManagedObject resultMo) {
					// A null selection leaves the mode unchanged; only the look and enabled state
					// are refreshed below, which disables the action.
					if (resultMo != null) {
						// Example: a row whose type field holds TEntityTypeType.PORTF_SHARE gives
						// mode SHARE, and the update below shows the shares icon and enables the
						// action.
						entityType = getEntityTypeId(resultMo);
						if (entityType != null) {
							// Two type codes map to BENCHMARK and two to CONFIG; X_PERF and any
							// unlisted code blank the action through NULL.
							switch (entityType) {
							case TEntityTypeType.BENCHMARK :
							case TEntityTypeType.BENCHMARK_IN_PORTF_SHARE : 
								entityTypeMode = EntityTypeMode.BENCHMARK;
								break;
							case TEntityTypeType.INDEX : 
								entityTypeMode = EntityTypeMode.INDEX;
								break;
							case TEntityTypeType.PORTF_SHARE : 
								entityTypeMode = EntityTypeMode.SHARE;
								break;
							case TEntityTypeType.T_PORTF_CONFIG :
							case TEntityTypeType.BENCHMARK_CONFIG : 
								entityTypeMode = EntityTypeMode.CONFIG;
								break;
							case TEntityTypeType.X_PERF : 
								entityTypeMode = EntityTypeMode.NULL;
								break;
							default : 
								entityTypeMode = EntityTypeMode.NULL;
								break;
							}
						}
					}
					// Runs for every selection, including a null one, so the action follows the
					// latest row.
					updateIconAndToolTip(resultMo);
				}
			});

		}
		
		@Override
		public Integer getEntityType() {
			
			return entityType;
		}
		
		@Override
		public LinkField getEntityTypeField() {
			
			// In reference mode this is the reference type field even if a source type field was
			// also set.
			return isReferenceAction ? refEntityTypeField : entityTypeField;
		}
		
		private IntegerField getEntityIdField() {
			
			return isReferenceAction ? refEntityIdField : entityIdField;
		}
		
		/**
		 * Return the id of the entity type contained by the mo<br/>
		 * This method uses either<br/>
		 * <ul>
		 *   <li>The specific field if it was specified</li>
		 *   <li>The constant value if specify or no field was provided when building the action</li>
		 * </ul>
		 * @param resultMo	The selected mo
		 * @return			The id of the entity type
		 */
		private Integer getEntityTypeId(ManagedObject resultMo) {
			
			// A source action without a type field yields the fixed id, never null, so every
			// non-null selection sets a mode from that constant.
			if (!isReferenceAction && entityTypeField == null) {
				return entityTypeId;
			}
			// Otherwise the value comes from the row through the field chosen by
			// getEntityTypeField and may be null.
			return (Integer) resultMo.get((Field) getEntityTypeField());
		}
		
		private void updateIconAndToolTip(ManagedObject resultMo) {
			
			// Despite its name this holds the type value, so the action is enabled whenever the
			// row carries a type; the id field is not checked here.
			Integer entityId = resultMo == null ? null : getEntityTypeId(resultMo);
			// Each mode first narrows access with the matching right, then sets icon, enabled
			// state and the three text values; reference mode changes only the texts, and only for
			// benchmarks and indexes.
			switch (entityTypeMode) {
			case BENCHMARK : 
				changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.BENCHMARK_DATA));
				putValue(SMALL_ICON, IconsResource.getImageIcon("action.bench-caract"));
				setEnabled(entityId != null);
				if (isReferenceAction) {
					putValue(NAME, ATRResource.getStringWithEllipse("view.reference.benchmark"));
					putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.reference.benchmark"));
					putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.reference.benchmark"));
				}
				else {
					putValue(NAME, ATRResource.getStringWithEllipse("view.benchmark"));				
					putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark"));
					putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.benchmark"));
				}
				break;
			case INDEX : 
				changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.INDEX));
				putValue(SMALL_ICON, IconsResource.getImageIcon("action.indice-caract"));
				setEnabled(entityId != null);
				if (isReferenceAction) {
					// Index texts add the ellipsis by hand instead of through
					// getStringWithEllipse.
					putValue(NAME, ATRResource.getString("view.reference.index")+"...");
					putValue(LONG_DESCRIPTION, ATRResource.getString("view.reference.index")+"...");
					putValue(SHORT_DESCRIPTION, ATRResource.getString("view.reference.index")+"...");
				}
				else {
					putValue(NAME, ATRResource.getString("view.index")+"...");
					putValue(LONG_DESCRIPTION, ATRResource.getString("view.index")+"...");
					putValue(SHORT_DESCRIPTION, ATRResource.getString("view.index")+"...");
				}
				break;
			case SHARE : 
				changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PORTFOLIO_SHARE));
				setEnabled(entityId != null);
				putValue(SMALL_ICON, IconsResource.getImageIcon("action.portfShare"));
				// The share case uses a different resource key for its name than for its
				// descriptions.
				putValue(NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Shares"));
				putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.shares"));
				putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.shares"));
				break;
			case CONFIG : 
				changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PORTFOLIO_CONFIG));
				setEnabled(entityId != null);
				putValue(SMALL_ICON, IconsResource.getImageIcon("portfolio.configuration"));
				putValue(NAME, ATRResource.getStringWithEllipse("view.portfConfig"));
				putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfConfig"));
				putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfConfig"));
				break;
			case NULL : 
				// NULL mode clears the texts but does not call changeAccess, so access stays as
				// the previous mode set it.
				setEnabled(false);
				putValue(SMALL_ICON, IconsResource.getImageIcon("blank.icon"));
				putValue(NAME, "");
				putValue(LONG_DESCRIPTION, "");
				putValue(SHORT_DESCRIPTION, "");
				break;
			default : 
				break;
			}
		}

		@Override
		public void actionPerformed() {
			// The busy state is turned off in the finally block, so an exception thrown below,
			// such as the wrong configuration type, still clears it.
			GUIUtils.busyOn(parent);
			try {
				// Reads the last selected row rather than one passed in; the id field follows
				// source or reference mode.
				final ManagedObject resultMo = selectionHandler.getLastSelectedMo(tableObjectType);
				final Integer entityId = (Integer) resultMo.get((Field) getEntityIdField());
				
				switch (entityTypeMode) {
				case BENCHMARK : 
					// If no benchmark with that key is in the local set nothing opens; the frame
					// is keyed by the benchmark's own BENCH_ID.
					final ManagedObject bmkMo = localMoSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, entityId));
					if (bmkMo != null) {
						final ManagedObject frameMo = BenchmarkFrameType.frameMo((Integer) bmkMo.get((Field) BenchmarkType.BENCH_ID));
						FrameManager.open(frameMo);
					}
					break;
				case INDEX : 
					final ManagedObject indexMo = localMoSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, entityId));
					// The index row found by key is handed to the index view together with the
					// parent and the access.
					ViewIndexByIntrospection.showByIntrospection(indexMo, parent, moAccess);
					break;
				case SHARE :
					final ManagedObject shareMo = localMoSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, entityId));
					// The share class row leads to its portfolio through PORTF_ID; the portfolio
					// and the selected id reach the shares action through the anonymous functor.
					final ManagedObject portfMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, localMoSet);
					final PortfolioSharesAction portfolioSharesAction = new PortfolioSharesAction(moAccess, new PortfolioSharesAction.PortfolioSharesFunctor() {
						@Override
						public ManagedObject getPortfolioMo() {
							return portfMo;
						}

						@Override
						public Integer getPortfShareId() {
							return entityId;
						}
					}, false);
					// The shares action is created and run at once rather than kept.
					portfolioSharesAction.actionPerformed();
					break;
				case CONFIG : 
					// Unlike getEntityTypeId, this reads the source type field even in reference
					// mode, falling back to the fixed id.
					final Integer configEntityTypeId = getConfigEntityTypeId(resultMo);
					// Only portfolio share classes (entity type 11) are supported here
					if (11 != configEntityTypeId.intValue()) {
						throw new InvalidCodeException("Wrong entity type on setting : "+configEntityTypeId);
					}
					// Follows the source id field to the share class, whose portfolio id keys the
					// configuration assignment frame.
					final ManagedObject configShareMo = MoLinkUtils.findTargetMo(resultMo, (Field) entityIdField, PortfolioShareClassType.INSTANCE, localMoSet);
					final Integer portfId = (Integer) configShareMo.get((Field) PortfolioShareClassType.PORTF_ID);
					final ManagedObject frameMo = ConfigurationAssignementFrameType.frameMo(portfId);
					FrameManager.open(frameMo);
					break;
				default : 
					// no action
					break;				
				}
			}
			finally {
				GUIUtils.busyOff(parent);	
			}
		}
		
		/**
		 * Return the config entity type id<br/>
		 * This method first try to return the value of the entityTypeField if specified<br/>
		 * If it is not specified the method returns the constant value 
		 * 
		 * @param resultMo	The result mo
		 * @return			The config entity id value depending of the fields specified
		 */
		private Integer getConfigEntityTypeId(ManagedObject resultMo) {
			
			// With no type field the fixed id is returned, 0 unless set, which fails the check in
			// actionPerformed.
			if (entityTypeField != null) {
				return (Integer) resultMo.get((Field) entityTypeField);
			}
			return entityTypeId;			
		}
	}

}
