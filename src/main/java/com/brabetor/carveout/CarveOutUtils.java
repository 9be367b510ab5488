package com.brabetor.carveout;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.segmentation.CarveOutType;

/**
 * Utilities for segmentation carve out
 */
public class CarveOutUtils {


    /**
     * Static method to check if carve out rows are set for a pair (PortfID/config)
     * @param db - the db session
     * @param portfId - the portfolio
     * @param nmdConfigId - the config
     * @return - true if some carve out rows are set in DB
     */
    public static boolean isCarveOutConfiguration(Db db, Integer portfId, Integer nmdConfigId) {
        // Any carve out row matching both the portfolio and the config is enough; the rows are
        // fetched only to test that the result is not empty.
        MoList mos = db.getQueryBuilder(CarveOutType.INSTANCE, Constraints.and(Constraints.equal(CarveOutType.PORTF_ID, portfId),Constraints.equal(CarveOutType.CONFIG_ID, nmdConfigId))).getQuery().executeAsMoList();
        return mos.isNotEmpty();
    }

}
