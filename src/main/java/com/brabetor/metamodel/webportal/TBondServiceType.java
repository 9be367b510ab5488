/*
 * Defines an in-code typology of bond services, held without a database table, that
 * BondWorkflowStatus and PortfBondServicesAssoc soft-link to through BOND_SERVICE_ID. The static
 * block sets ID as key, makes EXT_CODE both naming and code field, and registers ten entries
 * pairing an id with a code. Only the Excel API entry is kept in a public field for other code.
 */
package com.brabetor.metamodel.webportal;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

/**
 * Bond services catalog.
 */
public class TBondServiceType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TBondService").setNotInDatabase().setAsTypology().setAsSystem();
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Identifier of the table's technical index field.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/**
	 * Typology Abbreviation
	 */
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(40);

	/**
	 * Ids run -1, then 1 to 10 with no 5, so a stored value of 5 matches no registered entry. Id
	 * -1 is paired with the code "-".
	 */
	private static final int UNDEFINED = -1;
	private static final int EQA_EXCLUDING_ASSETS = 1;
	private static final int FIA_EXCLUDING_ASSETS = 2;
	private static final int TOTAL_RETURN_STATISTICS = 3;
	private static final int TOTAL_RETURN_DECOMPOSITION = 4;
	private static final int GIPS = 6;
	private static final int EQA_INCLUDING_ASSETS = 7;
	private static final int FIA_INCLUDING_ASSETS = 8;
	private static final int WEB_SERVICES = 9;
	private static final int EXCEL_API = 10;

	/**
	 * This is a blank final, so the static block must assign it exactly once. It holds the entry
	 * with id 10 and code "excelApi".
	 */
	public static final MoTInternalTypology MO_EXCEL_API;

	static {
		builder.addKey(ID);
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		MO_EXCEL_API = new MoTInternalTypology(builder, EXCEL_API, "excelApi");
		new MoTInternalTypology(builder, UNDEFINED, "-");
		new MoTInternalTypology(builder, EQA_EXCLUDING_ASSETS, "eqaExcludingAssets");
		new MoTInternalTypology(builder, FIA_EXCLUDING_ASSETS, "fiaExcludingAssets");
		new MoTInternalTypology(builder, TOTAL_RETURN_STATISTICS, "totalReturnStatistics");
		new MoTInternalTypology(builder, TOTAL_RETURN_DECOMPOSITION, "totalReturnDecomposition");
		new MoTInternalTypology(builder, GIPS, "gips");
		new MoTInternalTypology(builder, EQA_INCLUDING_ASSETS, "eqaIncludingAssets");
		new MoTInternalTypology(builder, FIA_INCLUDING_ASSETS, "fiaIncludingAssets");
		new MoTInternalTypology(builder, WEB_SERVICES, "webServices");
	}
}
