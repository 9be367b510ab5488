/*
 * Collects into one MoList the table-model instances with a given model name, together with their
 * language rows. They come from two sources: database queries run through MoAccess, and the
 * built-in initial objects of the two types. Database language rows are limited to the session
 * locale's language. Initial language rows are matched only by instance id, so every language is
 * kept. Within each source the language rows are added before the instance rows.
 */
package com.brabetor.client.utils.instrument;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.tablemodel.TableModelInstanceLgType;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.util.List;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

public class InstrumentClientUtils {

    public static MoList loadTableModelMos(String tableTypeName, MoAccess moAccess) {
        MoList modelMos = new MoList();

        // DB data
        List<ManagedObject> userDefinedTableModelLgMos = moAccess.runQueries(moAccess.startQuery(TableModelInstanceLgType.INSTANCE, and(equal(TableModelInstanceLgType.TABLE_MODEL_ID, TableModelInstanceType.ID),
                equal(TableModelInstanceType.MODEL_NAME, tableTypeName), equal(TableModelInstanceLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()))).selectAll());

        // Instances are matched on model name alone; no language condition applies to this query.
        List<ManagedObject> userDefinedTableModelMos = moAccess.runQueries(moAccess.startQuery(TableModelInstanceType.INSTANCE,
                equal(TableModelInstanceType.MODEL_NAME, tableTypeName)).selectAll());

        modelMos.addAll(userDefinedTableModelLgMos);
        modelMos.addAll(userDefinedTableModelMos);

        // initial MOS
        MoList initialMos = TableModelInstanceType.INSTANCE.getInitialMos();
        List<ManagedObject> tableModelInitialMos = MoUtils.filter(initialMos, TableModelInstanceType.MODEL_NAME, tableTypeName);
        List<ManagedObject> tableModelInitialLgMos = TableModelInstanceLgType.INSTANCE.getInitialMos();

        for (ManagedObject instanceMo : tableModelInitialMos) {
            // Keeps the initial language rows whose TABLE_MODEL_ID equals this instance's ID; an
            // instance with no such rows adds nothing.
            List<ManagedObject> lgMos = MoUtils.filter(tableModelInitialLgMos, TableModelInstanceLgType.TABLE_MODEL_ID,
                    instanceMo.get(TableModelInstanceType.ID));
            modelMos.addAll(lgMos);
        }
        modelMos.addAll(tableModelInitialMos);
        return modelMos;
    }

}
