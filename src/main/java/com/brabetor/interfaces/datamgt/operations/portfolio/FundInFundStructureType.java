/*
 * Defines the metamodel type for rows of a fund-in-fund structure. The type is marked
 * setNotInDatabase and is keyed by ID alone. Each row links to a parent row of the same type and
 * to a portfolio, and may also link to an instrument, an instrument type and a date search
 * algorithm; it also carries boolean flags and begin and end dates. The static block registers the
 * key and the stringifiers, and the nested stringifier labels a row with either its instrument's
 * name or its portfolio's name.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;

public class FundInFundStructureType {

	/**
	 * Must come first because static fields initialize in textual order and every field below
	 * registers itself on this builder.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("FundInFundStructure").setNotInDatabase();
	/**
	 * INSTANCE is taken before any field is defined, and PARENT_ID links back to it, so this line
	 * must stay above the field declarations.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	// ID
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").asInteger();
	/**
	 * A link to the same type that allows null and defaults to null, so a row may have no parent.
	 */
	public static final LinkField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true).setDefaultValue(null).asLink(INSTANCE);
	public static final LinkField PTF_ID = FieldFactory.init(builder, "ptfId", "PTF_ID").asLink(PortfolioType.INSTANCE);
	/**
	 * Nullable; the stringifier reads it only when an instrument type is found and that type is
	 * not the mutual fund system type.
	 */
	public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(true).asLink(InstrumentType.INSTANCE);
	public static final LinkField INSTRUMENT_TYPE_ID = FieldFactory.init(builder, "instrumentTypeId", "INSTRUMENT_TYPE_ID").setNullAllowed(true).asLink(TInstrumentTypeType.INSTANCE);
	public static final BooleanField ATTRIB_USED = FieldFactory.init(builder, "attribUsed", "ATTRIB_USED").asBoolean(); // Indicates if the variable attribution is not null at the end date
	/**
	 * The only soft link among the fields; its tooltip text comes from the stringifier registered
	 * in the static block.
	 */
	public static final LinkField DATE_SEARCH_ALGORITHM = FieldFactory.init(builder, "dateSearchAlgorithm", "DATE_SEARCH_ALGORITHM").setNullAllowed(true).asSoftLink(TDateSearchAlgorithmType.INSTANCE);
	public static final BooleanField ALLOW_ANALYSIS = FieldFactory.init(builder, "allowAnalysis", "ALLOW_ANALYSIS").asBoolean(); // Indicates if analysis is possible, only on leaves with a valid data
	
	// dates of the lowest chained-link
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();
	
	public static final BooleanField IS_CHILD_PTF = FieldFactory.init(builder, "isChildPtf", "IS_CHILD_PTF").asBoolean();
	
	static {
		// ID is the sole key, so a KeyBuilder lookup for this type needs only the id.
		builder.addKey(ID);
		// Registered against INSTANCE, so display code that looks up a stringifier by type uses
		// FIFStructureStringifier for these rows.
		TypeStringifiers.registerStringifier(INSTANCE, new FIFStructureStringifier());
		FieldStringifiers.registerTooltipStringifier(DATE_SEARCH_ALGORITHM, new MoLinkStringifier(DATE_SEARCH_ALGORITHM, new TDateSearchAlgorithmType.TDateSearchAlgoStringifier()));
    }
	
	/**
	 * If the instrument type link is filled and is not the portfolio system type, gives the instrument name.
	 * Otherwise, gives the portfolio name 
	 */
	private static class FIFStructureStringifier implements MoStringifier {
		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			// If no instrument type object is found in moSet for this row, the portfolio name is
			// used.
			final ManagedObject instrTypeMo = MoLinkUtils.findTargetMo(mo, INSTRUMENT_TYPE_ID, moSet);
			if (instrTypeMo == null) {
				return getPortfName(mo, moSet);
			}
			final Integer sysInstrTypeId = instrTypeMo.get(TInstrumentTypeType.SYS_INSTR_TYPE_ID);
			// System instrument type 15 stands for a portfolio
			if (Utils.equals(Integer.valueOf(TSysInstrTypeType.MUTUAL_FUND_ID), sysInstrTypeId)) {
				return getPortfName(mo, moSet);
			} else {
				return getInstrName(mo, moSet);
			}
		}

		private String getInstrName(ManagedObject mo, ReadOnlyMoSet moSet) {
			// Uses whatever stringifier is registered for InstrumentType, and finds the instrument
			// in moSet by the single key built from INSTR_ID, so the instrument must be in the set
			// passed in.
			MoStringifier instrStringifier = TypeStringifiers.getStringifier(InstrumentType.INSTANCE);
			Integer instrId = mo.get(INSTR_ID);
			ManagedObject instrMo = moSet.findMo(KeyBuilder.createSingle(InstrumentType.INSTANCE, instrId));
			return instrStringifier.toString(instrMo, moSet);
		}

		private String getPortfName(ManagedObject mo, ReadOnlyMoSet moSet) {
			// Same approach for the portfolio: finds it in moSet through PTF_ID and formats it
			// with the stringifier registered for PortfolioType.
			MoStringifier portfStringifier = TypeStringifiers.getStringifier(PortfolioType.INSTANCE);
			Integer portfId = mo.get(PTF_ID);
			ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
			return portfStringifier.toString(portfMo, moSet);
		}
	}
}
