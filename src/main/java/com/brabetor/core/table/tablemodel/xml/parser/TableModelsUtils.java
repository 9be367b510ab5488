/*
 * Looks up the stored table-model definition for an object type and turns its XML into the list of
 * table columns. getModel picks exactly one table-model record: the user's favourite or the
 * default when no code is given, or the record with the given code otherwise. When the database
 * has no match, it falls back to the type's built-in initial records. It then builds the
 * dynamic-columns type from rows loaded for the provider and hands the XML, both types and the
 * chosen repository to XmlTableModelParser.
 */
package com.brabetor.core.table.tablemodel.xml.parser;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.table.tablemodel.TableModel;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.misc.EntityFavoriteType;
import com.brabetor.tablemodel.BrabetorTableModelTypeRepository;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.or;

/**
 * Holds the context used for every query and the repository given to the parser, which resolves a
 * model name when no table type is passed to it.
 */
public class TableModelsUtils {

    private final TechnicalContext context;
    private final ObjectTypesRepository tableRepository;

    /**
     * Builds a helper whose parser resolves model names through BrabetorTypesRepository.
     */
    public static TableModelsUtils initDbType(TechnicalContext context) {
        return new TableModelsUtils(context, BrabetorTypesRepository.get());
    }

    /**
     * Builds a helper whose parser resolves model names through BrabetorTableModelTypeRepository.
     */
    public static TableModelsUtils initTableModel(TechnicalContext context) {
        return new TableModelsUtils(context, BrabetorTableModelTypeRepository.get());
    }

    private TableModelsUtils(TechnicalContext context, ObjectTypesRepository tableRepository) {
        this.context = context;
        this.tableRepository = tableRepository;
    }

    /**
     * Throws a MessageException unless the lookup below ends with exactly one candidate record.
     */
    public List<TableModel.Column> getModel(ObjectType tableObjectType, String techModelCode) {
        final List<ManagedObject> tableModelMos;
        if (techModelCode == null) {
            // Collects the ids of the current user's favourites whose entity type id is 113; an
            // empty list means no favourites.
            List<Integer> ids = context.getDb().getQueryBuilder(EntityFavoriteType.INSTANCE, and(
                    equal((Field) EntityFavoriteType.ENTITY_TYPE_ID, Integer.valueOf(113))
                    , equal(EntityFavoriteType.USER_ID, context.getUserId())))
                    .select(EntityFavoriteType.ENTITY_ID)
                    .getDistinctQuery()
                    .get(EntityFavoriteType.ENTITY_ID);

            // Fetches this type's table models that are either marked default or among the user's
            // favourites.
            List<ManagedObject> tableModelMosWithFavorite =
                    context.getDb().getQueryBuilder(TableModelInstanceType.INSTANCE,
                            and(
                                    equal(TableModelInstanceType.MODEL_NAME, tableObjectType.getName())
                                    , or(equal(TableModelInstanceType.IS_DEFAULT, true),
                                            in(TableModelInstanceType.ID, ids)
                                    )
                            ))
                            .select(TableModelInstanceType.IS_DEFAULT)
                            .select(TableModelInstanceType.XML)
                            .getQuery()
                            .executeAsMoList();
            tableModelMos = new ArrayList<>();
            // Nothing stored in the database, so the built-in initial records for this model name
            // are used instead.
            if (tableModelMosWithFavorite.isEmpty()) {
                List<ManagedObject> initialMos = TableModelInstanceType.INSTANCE.getInitialMos();
                List<ManagedObject> instanceMos = MoUtils.filter(initialMos, TableModelInstanceType.MODEL_NAME, tableObjectType.getName());
                tableModelMos.addAll(instanceMos);
            } else if (tableModelMosWithFavorite.size() > 1) {
                tableModelMos.addAll(MoUtils.filter(tableModelMosWithFavorite, new MoFieldFilter(TableModelInstanceType.IS_DEFAULT, false)));
            } else {
                tableModelMos.addAll(tableModelMosWithFavorite);
            }
        } else {
            tableModelMos =
                    context.getDb().getQueryBuilder(TableModelInstanceType.INSTANCE,
                            and(
                                    equal(TableModelInstanceType.MODEL_NAME, tableObjectType.getName())
                                    , equal(TableModelInstanceType.CODE, techModelCode)
                            ))
                            .select(TableModelInstanceType.XML)
                            .getQuery()
                            .executeAsMoList();
            // If no stored record has this code, the search repeats over the initial records,
            // filtered by model name and then by code.
            if (tableModelMos.isEmpty()) {
                List<ManagedObject> initialMos = TableModelInstanceType.INSTANCE.getInitialMos();
                List<ManagedObject> instanceMos = MoUtils.filter(initialMos, TableModelInstanceType.MODEL_NAME, tableObjectType.getName());
                instanceMos = MoUtils.filter(instanceMos, TableModelInstanceType.CODE, techModelCode);
                tableModelMos.addAll(instanceMos);
            }
        }
        // Zero matches or more than one match is treated as an invalid requested model.
        if (tableModelMos.size() != 1) {
            throw new MessageException(Message.error("msg.ws.invalid.requested.tableModel").set("MODEL", techModelCode));
        }

        // The provider lists the types whose rows are needed to build the dynamic-columns type,
        // and the type is built from those rows.
        TableModels.DynamicColumnsProvider provider = TableModels.getDynamicColumns(tableObjectType);
        MoSet moSet = getAdditionalMoSet(provider);
        ObjectType dynamicTableType = provider.getDynamicColumnsType(moSet);
        ManagedObject tableModelMo = tableModelMos.get(0);
        String xml = tableModelMo.get(TableModelInstanceType.XML);
        TableModel tableModel = XmlTableModelParser.parse(new StringReader(xml), tableObjectType, dynamicTableType, tableRepository);
        return tableModel.getColumns();
    }

    /**
     * Loads every row of each type the provider requests into one MoSet built with the context
     * locale; if no types are requested, the set is empty.
     */
    private MoSet getAdditionalMoSet(TableModels.DynamicColumnsProvider provider) {
        List<ObjectType> objectTypeList = provider.getRequestedTypesToLoad();

        MoSetBuilder moSetBuilder = MoSetBuilder.init(context.getLocale());
        for (ObjectType objectType : objectTypeList) {
            moSetBuilder.addAll(context.getDb().getQueryBuilder(objectType).selectAll().getQuery().executeAsMoList());
        }
        return moSetBuilder.getMoSet();
    }

}
