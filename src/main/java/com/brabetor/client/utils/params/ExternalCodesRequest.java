/*
 * Reads the parameter rows that hold the favourite instrument external code types. The query
 * matches rows whose ATTR_NAME equals that parameter's name and selects only ATTR_VALUE.
 * getFavoriteExternalCodesParam builds the query and runs it at once on the same MoAccess, while
 * the query method returns it unrun for the caller.
 */
package com.brabetor.client.utils.params;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.misc.ATTRParamType;

import java.util.List;

public class ExternalCodesRequest {

    @SuppressWarnings("WeakerAccess")
    public static List<ManagedObject> getFavoriteExternalCodesParam(MoAccess moAccess) {
        return moAccess.runQueries(getFavoriteExternalCodesParamQuery(moAccess));
    }

    @SuppressWarnings("WeakerAccess")
    public static MoQuery getFavoriteExternalCodesParamQuery(MoAccess moAccess) {
        return moAccess
                .startQuery(ATTRParamType.INSTANCE,
                        Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_INSTRUMENT_EXTERNAL_CODE_TYPE_FAVORITES.getParamName()))
                .select(ATTRParamType.ATTR_VALUE);
    }
}
