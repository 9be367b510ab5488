package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.di.PostCancelAndReplace;
import com.brabetor.metamodel.di.PostCancelAndReplaceFunctor;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.TAumCalulationType;
import com.brabetor.metamodel.portfolio.audit.PortfolioHierarchyCompositionAuditInfo;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.workflow.dependency.WFAssocDependencyInfo;
import com.brabetor.metamodel.workflow.dependency.WFEntityDependencyInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Representation of PORTFOLIO_HIERARCHY_COMPO table / Portfolio Hierarchy Composition.
 */
public class PortfolioHierarchyCompositionType {

	/**
	 * The builder is shared by every field initializer below and by the static block, so the field
	 * constants must be declared before the static block runs; static initializers execute in
	 * textual order.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioHierarchyComposition").setTableName("PORTFOLIO_HIERARCHY_COMPO");
	/** Metadata PortfolioHierarchyComposition */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**	OID of parent portfolio. */
    public static final LinkField PARENT_PTF_ID = FieldFactory.init(builder, "parentPtfId", "PTF_ID").asLink(PortfolioType.INSTANCE);

    /**	OID of child portfolio. */
    public static final LinkField CHILD_PTF_ID = FieldFactory.init(builder, "childPtfId", "CHILD_PTF_ID").asLink(PortfolioType.INSTANCE);

    /**	Begin validity of composition. */
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "CMPO_BEGIN_DATE").setNullAllowed(false).asDate();

    /**	End validity of composition. */
    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "CMPO_END_DATE").asDate();

    /** OID of disclosure of IN Movement */
    public static final LinkField DISCLOSURE_IN = FieldFactory.init(builder, "disclosureInId", "DISCLOSURE_IN_ID").setNullAllowed(true).asLink(DisclosureType.INSTANCE);

    /** OID of disclosure of OUT Movement */
    public static final LinkField DISCLOSURE_OUT = FieldFactory.init(builder, "disclosureOutId", "DISCLOSURE_OUT_ID").setNullAllowed(true).asLink(DisclosureType.INSTANCE);

	/**	Flag of locked hierarchy composition */
	public static final BooleanField IS_LOCKED = FieldFactory.init(builder, "isLocked", "IS_LOCKED").setNullAllowed(true).asBoolean();

	/** OID of aum calculation type */
	public static final LinkField AUM_CALCULATION_TYPE_ID = FieldFactory.init(builder, "aumCalculationTypeId", "AUM_CALCULATION_TYPE_ID").setDefaultValue(2).asSoftLink(TAumCalulationType.INSTANCE);

	/** OID of source holding */
	public static final LinkField SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").setNullAllowed(true).asLink(TSourceHoldingType.INSTANCE);

	/** Consistency Flag */
	public static final BooleanField IS_CONSISTENT = FieldFactory.init(builder, "isConsistent", "IS_CONSISTENT").setNullAllowed(false).setDefaultValue(true).asBoolean();

    static {
	    // The primary key is the triple parent, child, begin date: the same parent/child pair may
	    // appear several times as long as each row starts on a different date.
	    builder.addKey(PARENT_PTF_ID);
	    builder.addKey(CHILD_PTF_ID);
	    builder.addKey(BEGIN_DATE);
        // Index over the key columns in the order they were added above, so addKey calls must come
        // first.
        builder.createIndexFromPk();
        // Separate index on the parent alone, for lookups of all children of one portfolio without
        // a child or date.
        builder.createIndex("IDX_PHC_PTF").add(PARENT_PTF_ID);

        //register stringifier for the MO: displays the name of the child portfolio
	    TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {

			public String toString(ManagedObject portfCompoMo, ReadOnlyMoSet moSet) {

				// The child portfolio is expected to be present in moSet; the returned MO is
				// dereferenced directly, so a missing child fails here rather than yielding a
				// fallback label.
				final ManagedObject portfMo = MoLinkUtils.findTargetMo(portfCompoMo, CHILD_PTF_ID, moSet);

				return portfMo.get(PortfolioType.NAME);
			}
	    });

        //Add the audit information
        INSTANCE.registerAdditionalData(AuditInfo.ID, new PortfolioHierarchyCompositionAuditInfo(PARENT_PTF_ID, CHILD_PTF_ID, BEGIN_DATE));

		// Exposes this table through the PortfolioComposition interface, so generic composition
		// code reaches these fields via Hierarchy instead of the constants.
		INSTANCE.registerAdditionalData(PortfolioComposition.ID, new Hierarchy());

		// On cancel-and-replace deletion, detail rows sharing the same parent, child and begin
		// date are removed too, keeping the details table aligned with this key.
		PostCancelAndReplace.registerPostCancelAndReplace(INSTANCE, new PostCancelAndReplaceFunctor() {

			public void postDelete(Key key, Db db) {

				// The three constraints mirror the full primary key; dropping one would delete
				// details of other compositions of the same pair.
				db.getDeleteBuilder(PortfolioHierarchyCompositionDetailsType.INSTANCE,
					Constraints.and(
						Constraints.equal(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID, key.getValue(PARENT_PTF_ID)),
						Constraints.equal(PortfolioHierarchyCompositionDetailsType.CHILD_PTF_ID, key.getValue(CHILD_PTF_ID)),
						Constraints.equal(PortfolioHierarchyCompositionDetailsType.BEGIN_DATE, key.getValue(BEGIN_DATE)))
				).getDeleter().delete();
			}
		});

	    // For workflow entity dependencies, entity 1 is the parent and entity 2 the child.
	    INSTANCE.registerAdditionalData(WFEntityDependencyInfo.ID, new WFEntityDependencyInfo() {

		    public Field<Integer> getEntityId2Field() {

			    return CHILD_PTF_ID;
		    }
		    
			public Field<Integer> getEntityId1Field() {
 
				return PARENT_PTF_ID;
			}

	    	public String getTableName() {

		    	// Read from the built type so the name stays in step with setTableName above.
		    	return builder.getObjectType().getTableName();
	    	}
		});

	    INSTANCE.registerAdditionalData(WFAssocDependencyInfo.ID, new WFAssocDependencyInfo() {

	    	/**
		     * Retourne la table sur laquelle on calcule la visin
		     *
		     * @return Nom de la table
		     */
		    public String getFromTableName() {

			    return builder.getObjectType().getTableName();
		    }

		    /**
		     * Retourne la liste des tables liées à la table sur laquelle on calcule la visin.
		     *
		     * @return Toutes les tables liées à la table passée
		     */
		    public Map<String, List<Field<Integer>>> getTargetLinksByTableName() {

			    // A TreeMap keeps table names sorted, giving callers a stable iteration order.
			    final SortedMap<String, List<Field<Integer>>> map = new TreeMap<String, List<Field<Integer>>>();
			    // Both link columns point to the portfolio table, so one entry lists both fields.
			    map.put(PortfolioType.INSTANCE.getTableName(), Arrays.asList(PARENT_PTF_ID, CHILD_PTF_ID));
			    return map;
		    }

		    /**
		     * Retourne le champ de la date de début de la table objet du Visin
		     * @return le champ de date
		     */
		    public DateField getBeginDateField() {

			    // Begin and end dates bound the validity period used for the dependency
			    // calculation; END_DATE may be null.
			    return BEGIN_DATE;
		    }

		    /**
		     * Retourne le champ de la date de fin de la table objet du Visin
		     * @return le champ de date
		     */
		    public DateField getEndDateField() {

			    return END_DATE;
		    }
	    });
    }

	/**
	 * PortfolioHierarchyCompositionType implementation
	 */
	private static class Hierarchy implements PortfolioComposition, Serializable {

		/**
		 * Get of table of hierarchy composition table
		 * @return ObjectType of Hierarchy
		 */
		public ObjectType getObjectType() {

			// The Hierarchy accessors just hand back the static fields, so the holder carries no
			// state of its own.
			return INSTANCE;
		}

		/**
		 * Get {@linkplain PortfolioHierarchyCompositionType#PARENT_PTF_ID}
		 * @return LinkField
		 */
		public LinkField getParentPtfId() {

			return PARENT_PTF_ID;
		}

		/**
		 * Get {@linkplain PortfolioHierarchyCompositionType#CHILD_PTF_ID}
		 * @return LinkField
		 */
		public LinkField getChildPtfId() {

			return CHILD_PTF_ID;
		}

		/**
		 * Get {@linkplain PortfolioHierarchyCompositionType#BEGIN_DATE}
		 * @return DateField
		 */
		public DateField getBeginDate() {

			return BEGIN_DATE;
		}

		/**
		 * Get {@linkplain PortfolioHierarchyCompositionType#END_DATE}
		 * @return DateField
		 */
		public DateField getEndDate() {

			return END_DATE;
		}

		/**
		 * Get {@linkplain PortfolioHierarchyCompositionType#DISCLOSURE_IN}
		 * @return LinkField
		 */
		public LinkField getDisclosureIn() {
			return DISCLOSURE_IN;
		}

		/**
		 * Get {@linkplain PortfolioHierarchyCompositionType#DISCLOSURE_OUT}
		 * @return LinkField
		 */
		public LinkField getDisclosureOut() {
			return DISCLOSURE_OUT;
		}

		/**
		 * Get {@linkplain PortfolioHierarchyCompositionType#IS_LOCKED}
		 * @return BooleanField
		 */
		public BooleanField getIsLocked() {
			return IS_LOCKED;
		}

		/**
		 * Get {@linkplain PortfolioHierarchyCompositionType#AUM_CALCULATION_TYPE_ID}
		 * @return LinkField
		 */
		public LinkField getAumCalculationTypeId() {
			return AUM_CALCULATION_TYPE_ID;
		}

		/**
		 * Get {@linkplain PortfolioHierarchyCompositionType#SOURCE_HOLDING_ID}
		 * @return LinkField
		 */
		public LinkField getSourceHoldingId() {
			return SOURCE_HOLDING_ID;
		}
	}
}
