/*
 * Declares the CarveOut object type, stored in CARVE_OUT, whose rows link a portfolio, a portfolio
 * config and a UD group, all three together forming the key. hasCarveOut uses a count query on
 * this type to tell whether a portfolio has any carve-out under a given config.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;

public class CarveOutType {
	
	/**
	 * Static fields initialise in textual order, so the builder must come before INSTANCE and the
	 * link fields that register on it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CarveOut").setTableName("CARVE_OUT");
	public static final ObjectType INSTANCE = CarveOutType.builder.getObjectType();
    
	public static final LinkField PORTF_ID = 
        FieldFactory.init(CarveOutType.builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE);
	/**
	 * A new carve-out gets config id 1 unless one is set.
	 */
	public static final LinkField CONFIG_ID = 
		FieldFactory.init(CarveOutType.builder, "configId", "CONFIG_ID").setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);
	public static final LinkField UD_GROUP_ID = 
		FieldFactory.init(CarveOutType.builder, "udGroupId", "UD_GROUP_ID").asLink(UdGroupType.INSTANCE);
	
    static {
        // The static block runs after the three link fields above are built, so they exist when
        // added as key parts, in the order portfolio, UD group, config; a second index covers
        // UD_GROUP_ID alone.
        CarveOutType.builder.addKey(CarveOutType.PORTF_ID);
        CarveOutType.builder.addKey(CarveOutType.UD_GROUP_ID);
        CarveOutType.builder.addKey(CarveOutType.CONFIG_ID);
        CarveOutType.builder.createIndexFromPk();
        CarveOutType.builder.createIndex("CARVE_OUT_IDX").add(CarveOutType.UD_GROUP_ID);
    }
    
    public static boolean hasCarveOut(Integer portfId, Integer configId, Db db) {
    	// Only portfolio and config are constrained, so carve-outs for any UD group add to the
    	// count; a count of, say, 3 gives true and 0 gives false.
    	Integer carveOutNumber = db.getAggregateBuilder(CarveOutType.INSTANCE, Constraints.and(
    		Constraints.equal(CarveOutType.PORTF_ID, portfId),
    		Constraints.equal(CarveOutType.CONFIG_ID, configId)
    	)).getCountQuery().getUniqueValue();
    	return IntegerUtils.compare(carveOutNumber, 0) > 0;
    }
    
}
