/*
 * Declares the metamodel type for the ATTR_INSTR_REF table, binding fields to columns and setting
 * up the key, a code index and naming and code stringifiers. A read filter is registered through a
 * post-init hook, and the creation and modification user fields are declared. Predefined rows use
 * ids taken from InstrumentType constants. The first static block runs before MO_ALL_INSTRUMENTS
 * and the second static block because Java runs static initializers in textual order, so the key
 * and stringifiers are in place before any known row is added. updateIntegrationDate writes only
 * the all-instruments row.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.ObjectTypeType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.Date;

public class ATTRInstrRefType {

	/**
	 * Private builder shared by the field initializers, the static blocks and the
	 * MoATTRInstrRefType constructor.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ATTRInstrRef").setTableName("ATTR_INSTR_REF");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Identifiant de l'Attributed Security reference */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ATINS_ID").setNullAllowed(false).asInteger();
	/** Code */
	public static final StringField CODE = FieldFactory.init(builder, "code", "ATINS_CODE").asString(80);
	/** Nom */
	public static final StringField NAME = FieldFactory.init(builder, "name", "ATINS_NAME").asString(120);
	/** Code externe 1 */
	public static final StringField EXTERNAL_CODE_1 = FieldFactory.init(builder, "externalCode1", "EXTERNAL_CODE_1").asString(80);
	/** Code externe 2 */
	public static final StringField EXTERNAL_CODE_2 = FieldFactory.init(builder, "externalCode2", "EXTERNAL_CODE_2").asString(80);
	/** Code externe 3 */
	public static final StringField EXTERNAL_CODE_3 = FieldFactory.init(builder, "externalCode3", "EXTERNAL_CODE_3").asString(80);
	/** Status */
	public static final LinkField AT_STATUT_ID = FieldFactory.init(builder, "atStatutId", "AT_STATUT_ID").asLink(TAttrStatutType.INSTANCE);
	/** integration date
	 * Initialisée par la procedure d'intégration des instruments : date de dernière intégration */
	public static final DateField INTEGR_DATE = FieldFactory.init(ATTRInstrRefType.builder, "integrDate", "ATIR_INTEG_DATE").asDateTime();
	/** Date de la derniere copie de codes externes sur POSITIONS_DETAIL */
	public static final DateField EXT_CODE_RECOPY_DATE =FieldFactory.init(builder, "extCodeRecopyDate", "EXT_CODE_RECOPY_DATE").asDate();
	/** Portefeuille OTC */
	public final static LinkField OTC_PORTF_ID = FieldFactory.init(builder, "otcPortfId", "OTC_PORTF_ID").setNullAllowed(true).asLink(PortfolioType.INSTANCE);
	/** Utilisateur network */
	public final static LinkField CREATION_USER_ID = FieldFactory.init(builder, "creationUserId", "CREATION_USER_ID").asLink(TechUserType.INSTANCE);
	/** creation date */
	public final static DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "CREATION_DATE").setNullAllowed(false).asCreationDate();
	/** ID operateur */
    public final static LinkField MODIF_USER_ID = FieldFactory.init(builder, "modifUserId", "MODIF_USER_ID").asLink(TechUserType.INSTANCE);
	/** Modification date. */
    public final static DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asModificationDate();

    
	/** Clef primaire */
	static{
        // ID is the only key column and must precede createIndexFromPk.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Secondary index on CODE alone.
        builder.createIndex("IDX_ATTR_INSTR_REF_CODE").add(CODE);
        
		// NAME is used as the naming field and CODE as the code field when rows are turned into
		// text.
		TypeStringifiers.setNamingField(builder, NAME);
        TypeStringifiers.setCodeField(builder, CODE);

        // Filtre n'acceptant que les identifiants >= -1
        builder.postInit(new ObjectType.CompleteInit() {
            // Runs once the type's initialization is completed rather than during this static
            // block, and only then attaches the filter to INSTANCE.
            public void complete() {
                INSTANCE.registerAdditionalData(ObjectTypeType.FILTER_KEY, new MoFilter() {
                    @Override
                    public boolean accept(ManagedObject mo) {
                        Integer id = mo.get(ID);
                        // For example, id -1 and id 5 are accepted, while id -2 or a null id is
                        // rejected.
                        return (id != null && id >= -1);
                    }
                });
            }
        });
        // Declares CREATION_USER_ID and MODIF_USER_ID as the user fields for creation and
        // modification.
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, CREATION_USER_ID);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
	}
	
	
	// MOs connus:
	

	public static final ManagedObject MO_ALL_INSTRUMENTS = new MoATTRInstrRefType(InstrumentType.ALL_INSTRUMENTS_ID, "-");
	
	
	static{
		// Each constructor call registers a known row whose code also serves as its name, for
		// example FORWARD_EUR with the name FORWARD_EUR.
		new MoATTRInstrRefType(InstrumentType.EUR_LEVER_INSTR_ID,       "EUR_LEVER_INSTR");
		new MoATTRInstrRefType(InstrumentType.GBP_LEVER_INSTR_ID,       "GBP_LEVER_INSTR");
        new MoATTRInstrRefType(InstrumentType.USD_LEVER_INSTR_ID,       "USD_LEVER_INSTR");
        new MoATTRInstrRefType(InstrumentType.JPY_LEVER_INSTR_ID,       "JPY_LEVER_INSTR");
        new MoATTRInstrRefType(InstrumentType.CAD_LEVER_INSTR_ID,       "CAD_LEVER_INSTR");
        new MoATTRInstrRefType(InstrumentType.FORWARD_EUR_ID, 			"FORWARD_EUR");
        new MoATTRInstrRefType(InstrumentType.FORWARD_USD_ID, 			"FORWARD_USD");
        new MoATTRInstrRefType(InstrumentType.FORWARD_GBP_ID, 			"FORWARD_GBP");
        new MoATTRInstrRefType(InstrumentType.FORWARD_JPY_ID, 			"FORWARD_JPY");
        new MoATTRInstrRefType(InstrumentType.FORWARD_CAD_ID, 			"FORWARD_CAD");
		new MoATTRInstrRefType(InstrumentType.FORWARD_CHF_ID, 			"FORWARD_CHF");
		// The three-argument form gives a display name that differs from the code.
		new MoATTRInstrRefType(InstrumentType.OFFICIAL_NUMBERS_RESIDUAL_ID, 			"OFF_NUM_RESIDUAL", "Official Return Residual");
		new MoATTRInstrRefType(InstrumentType.OFF_PORTFOLIO_SECURITY_ID, 			"OFF_PORTFOLIO_INSTR", "Off Portfolio Aggregated Security");
	}

	/**
	 * Every instance adds itself to the builder, so construction alone defines a known row; status
	 * is always ENABLED.
	 */
	static class MoATTRInstrRefType  extends WritableManagedObject {
		MoATTRInstrRefType(Integer id, String code) {
			// With only a code given, the code is reused as the name.
			this(id,code,code);
		}
		MoATTRInstrRefType(Integer id, String code, String name) {
			super( INSTANCE );
			set( ID, id );
			set( CODE, code);
			set( NAME, name);
			set( AT_STATUT_ID, TAttrStatutType.ENABLED);
			// Known rows carry a fixed creation and modification date parsed from the 01/01/1970
			// text, so they do not take the time at which the class loads.
			Date date=DateUtils.parse("01/01/1970");
			set(CREATION_DATE,date);
			set(MODIF_DATE, date);
			// Registered last, after all its fields are set.
			builder.add(this);
		}
	}
	
	/**
	 * With isProcessPrimarySources false, the method returns without touching the database and
	 * without committing.
	 */
	public static void updateIntegrationDate(final int userId, final boolean isProcessPrimarySources, final java.util.Date date, final Db db) {
		if (isProcessPrimarySources) {
			// Updates only the row whose ID equals ALL_INSTRUMENTS_ID. It stores the given date as
			// the integration date, the current time as the modification date and userId as the
			// modifier.
			db.getUpdateBuilder(INSTANCE, Constraints.equal(ID, InstrumentType.ALL_INSTRUMENTS_ID))
			  .update(INTEGR_DATE, date)
			  .update(MODIF_DATE, new java.util.Date())
			  .update(MODIF_USER_ID, userId)
			  .getUpdater()
			  .update();
			// Commits on the given Db right after the update, so any earlier pending work on that
			// connection is committed with it.
			db.commit();
		}
	}
    
}
