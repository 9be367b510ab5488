/*
 * Declares the metamodel type for the ATTR_CORP_ACTION table. Each field is bound to a column
 * through the shared builder, including links to ATTRInstrRefType, InstrumentType, the typology
 * types and this type itself for grouping. The static block then sets the key and indexes,
 * registers how rows and currency links are turned into text, and attaches audit and user-field
 * metadata. It also adds one predefined row. Java runs static initializers in textual order, so
 * builder and INSTANCE exist before any field is created, and the static block sees every field
 * already initialized.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.portfolio.MoStringifierWithoutNamingField;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCorpActionNatType;
import com.brabetor.metamodel.typology.TCorpActionPaymentTypeType;
import com.brabetor.metamodel.typology.TCorpActionTypeType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyIsoCodeStringifier;

import java.util.Date;

public class ATTRCorpActionType {
	/**
	 * Private builder shared by every field initializer and by the MoCorpAction constructor, which
	 * adds its row through it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ATTRCorpAction").setTableName("ATTR_CORP_ACTION");
	/**
	 * Taken from the builder before any field is declared, so the later CORP_ACTION_GROUP field
	 * can link back to this same type; if it were declared after that field, the link target would
	 * still be null when the field is built.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Identifiant de l'ATTR-Corp-Action */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ATCOR_ID").setNullAllowed(false).asInteger();
	/** instrument sous-jacent. Doit être du type ATTR */
	public static final LinkField ATINS_ID = FieldFactory.init(builder, "instrRef", "ATINS_ID").asLink(ATTRInstrRefType.INSTANCE);
	/** Date */
	public static final DateField ATCOR_DATE = FieldFactory.init(builder, "atcorDate", "ATCOR_DATE").setNullAllowed(false).asDate();
	/** Montant*/
	public static final DoubleField ATCOR_VALUE = FieldFactory.init(builder, "atcorValue", "ATCOR_VALUE").asDouble();
	/** 1ere devise du coefficiant */
	public static final DoubleField ATCOR_FIRST_COEFF = FieldFactory.init(builder, "atcorFirstCoeff", "ATCOR_FIRST_COEFF").asDouble();
	/**  2nd devise du coefficiant */
	public static final DoubleField ATCOR_SEC_COEFF = FieldFactory.init(builder, "atcorSecCoeff", "ATCOR_SEC_COEFF").asDouble();
	/**  Statut de l'ATTR-Corp-Action*/
	public static final LinkField STATUT =FieldFactory.init(builder, "statut", "AT_STATUT_ID").setNullAllowed(true).asLink(TAttrStatutType.INSTANCE);
	/** Settel Date */
	public static final DateField SETTLE_DATE =FieldFactory.init(builder, "settleDate", "ATCOR_SETTLE_DATE").asDate();
	/** Date de réception */
	public static final DateField ATCOR_RECEPTION_DATE =FieldFactory.init(builder, "atcorReceptionDate", "ATCOR_RECEPTION_DATE").asDate();
	/** Maturité */
	public static final DateField MATURITY_DATE = FieldFactory.init(builder, "maturityDate", "ATCOR_MATURITY_DATE").asDate();
	/** Instrument associé */
	public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "UNDERL_INSTR_ID").setNullAllowed(true).asLink(InstrumentType.INSTANCE);
	/** Redemption premium*/
	public static final DoubleField REDEMPTION_PREMIUM = FieldFactory.init(builder, "redemptionPremium", "ATCOR_REDEMPTION_PREMIUM").asDouble();
	/** Tax credit*/
	public static final DoubleField TAX_CREDIT  = FieldFactory.init(builder, "taxCredit", "ATCOR_TAX_CREDIT").asDouble();
	/** Lot size*/
	public static final DoubleField LOT_SIZE  = FieldFactory.init(builder, "lotSize", "ATCOR_LOT_SIZE").asDouble();
	/** Face value*/
	public static final DoubleField FACE_VALUE = FieldFactory.init(builder, "faceValue", "ATCOR_FACE_VALUE").asDouble();
	/** WITH OLDING TAX */
	public static final DoubleField WITH_OLDING_TAX  = FieldFactory.init(builder, "withOldingTax", "ATCOR_WITHHOLDING_TAX").asDouble();
	/** Corp Action Payment Type */
	public static final LinkField PAYMENT_TYPE_ID =FieldFactory.init(builder, "paymentTypeId", "CORP_ACTION_PAY_TYPE_ID").setNullAllowed(true).asLink(TCorpActionPaymentTypeType.INSTANCE);
	/** Corporat Action Nature */
	public static final LinkField ACTION_NAT_ID =FieldFactory.init(builder, "actionNatId", "CORP_ACTION_NAT_ID").setNullAllowed(true).asLink(TCorpActionNatType.INSTANCE);
	/** Identifiant de la devise*/
	public static final LinkField CURRENCY_ID =FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(true).asLink(TCurrencyType.INSTANCE);
	/** Groupe du corp acion parent. */
	public static final LinkField CORP_ACTION_GROUP =FieldFactory.init(builder, "corpActionGroup", "CORP_ACTION_GROUP_ID").setNullAllowed(true).asLink(ATTRCorpActionType.INSTANCE);
	/** Type de l'action cotporate */
	public static final LinkField CORP_ACTION_TYPE_ID = FieldFactory.init(builder, "corpActionTypeId", "CORP_ACTION_TYPE_ID").setNullAllowed(true).asLink(TCorpActionTypeType.INSTANCE);
	
	
	/** Utilisateur network */
	public final static LinkField USER_ID = FieldFactory.init(builder, "userId", "TECH_GUID").asLink(TechUserType.INSTANCE);
	/** Id utilisateur ayant modifie la ligne */
	public final static LinkField MODIF_USER_ID = FieldFactory.init(builder, "modificationUserId", "MODIF_USER_ID").asLink(TechUserType.INSTANCE);
	/** creation date */
	public final static DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
	/** Modification date. */
	public final static DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();
	/** Contient true si l'instrument sous-jacent est un taux MIL. False sinon. */
	public final static BooleanField IS_MIL_RATES = FieldFactory.init(builder, "isMilRates" , "IS_MIL_RATES").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
	
	
	
	static{
        // ID is the only key column, and it must be added before createIndexFromPk so that the
        // primary-key index has a column to use.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Leads with instrument and date, then narrows by the IS_MIL_RATES flag and the status.
        builder.createIndex("ATTR_CORP_ACTION_IDX2").add(ATINS_ID).add(ATCOR_DATE).add(IS_MIL_RATES).add(STATUT);
        // Ends with ID, so rows sharing an instrument and a date are ordered by their identifier
        // inside the index.
        builder.createIndex("ATTR_CORP_ACTION_IDX3").add(ATINS_ID).add(ATCOR_DATE).add(ID);
        
		// The type has no naming field, so rows are rendered through their ID value.
		TypeStringifiers.registerStringifier(INSTANCE, new MoStringifierWithoutNamingField( ID ) );
		// A currency link is shown through the currency ISO code stringifier rather than through
		// the linked row's default text.
		FieldStringifiers.registerStringifier(CURRENCY_ID, new MoLinkStringifier(CURRENCY_ID, new CurrencyIsoCodeStringifier()));

        // Attaches the default audit description under the AuditInfo.ID key.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
		// Tells the user handling that USER_ID (column TECH_GUID) holds the creating user and
		// MODIF_USER_ID holds the last modifier.
		INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, USER_ID);
		INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
		
		// MOs connus:
		new MoCorpAction(-1, -1, new Date(0), TCurrencyType.UNDEFINED_CURRENCY);
	}
	
	/**
	 * Each construction registers itself with the builder, so creating an instance is enough to
	 * add a known row; the static block keeps no reference to the one it makes.
	 */
	static class MoCorpAction extends WritableManagedObject {
		/**
		 * The one date is written to ATCOR_DATE, SETTLE_DATE and ATCOR_RECEPTION_DATE, and the
		 * status is always ENABLED. For example, the static block passes id -1, instrument -1, new
		 * Date(0) (the epoch) and the undefined currency.
		 */
		MoCorpAction(int id, int atinsId, Date date, Integer ccyId) {
			super(INSTANCE);
			set( ID, id );
			set( ATINS_ID, atinsId );
			set( ATCOR_DATE, date );
			set( SETTLE_DATE, date );
			set( ATCOR_RECEPTION_DATE, date );
			set( CURRENCY_ID, ccyId );
			set( STATUT, TAttrStatutType.ENABLED);
			// Called last, so the row is registered only after all its fields are set.
			builder.add(this);
		}
	}
}
