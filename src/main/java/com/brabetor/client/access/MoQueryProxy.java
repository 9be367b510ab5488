/*
 * A query against one object type that is built up on the client and sent to MoService as a
 * serialized request. Construction fixes the type, constraint, user id and both filtering flags
 * and selects the type's key fields; select adds field names, selectAll switches to every field,
 * and the other setters add options. execute sends the query alone behind its own header, while
 * MoAccessProxy.runQueries writes one shared header and then calls serializeRequest for each query
 * in a batch.
 */
package com.brabetor.client.access;

import com.brabetor.client.panels.spy.QuerySpy;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.utils.serializer.ConstraintVisitorSerializer;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.ws.OptimizedDataContainer;
import com.brabetor.core.ws.interfaces.MoService;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MoQueryProxy implements MoQuery
{
    /**
     * Values of the aggregation flag written after the report flag in a request header.
     */
    static final boolean WITHOUT_AGGREGATION = false;
    static final boolean WITH_AGGREGATION = true;
    private final MoService moService;
    private final ObjectType type;
    private final int userId;
    /**
     * A set, so a field selected twice, such as a key field, is sent once; the order names are
     * written in is unspecified.
     */
    private final Set<String> fields = new HashSet();
    private final Constraint constraint;
    private final boolean useFiltering;
    private final boolean useReadOnlyFiltering;
    /**
     * When true the field list is ignored and not written.
     */
    private boolean all = false;
    private boolean useAdditionalConstraints = true;
    /**
     * Null until setMaxRowCount is called, and written as null in that case.
     */
    private Integer maxRowCount;

    MoQueryProxy(MoService moService, ObjectType type, int userId, boolean useFiltering, boolean useReadOnlyFiltering)
    {
        this(moService, (Constraint)null, type, userId, useFiltering, useReadOnlyFiltering);
    }

    MoQueryProxy(MoService moService, Constraint constraint, ObjectType type, int userId, boolean useFiltering, boolean useReadOnlyFiltering)
    {
        this.moService = moService;
        this.constraint = constraint;
        this.type = type;
        this.userId = userId;
        this.useFiltering = useFiltering;
        this.useReadOnlyFiltering = useReadOnlyFiltering;
        // Key fields are always selected, so every returned object carries its keys even when
        // nothing else is selected.
        Field[] keyFields = type.getKeyFields().toArray(new Field[0]);
        int keyFieldCount = keyFields.length;

        for(int i = 0; i < keyFieldCount; ++i) {
            Field field = keyFields[i];
            this.select(field);
        }

    }

    public MoQuery select(Field field)
    {
        this.fields.add(field.getName());
        return this;
    }

    public MoQuery selectAll()
    {
        this.all = true;
        return this;
    }

    public MoQuery useAdditionalConstraints(boolean useAdditionalConstraints)
    {
        this.useAdditionalConstraints = useAdditionalConstraints;
        return this;
    }

    /**
     * Sends this query as a batch of one: report flag, aggregation flag false, then the request
     * with continuation false. Any failure becomes a RuntimeException.
     */
    public MoList execute()
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeBoolean(QuerySpy.getOrCreate().isWithReport());
            objectOutputStream.writeBoolean(false);
            this.serializeRequest(objectOutputStream, false);
            objectOutputStream.close();
            OptimizedDataContainer dataContainer = this.moService.execute(outputStream.toByteArray(), this.userId);
            return new MoList(MoSerializer.deserialize(dataContainer.getData(), BrabetorTypesRepository.get(), QuerySpy.getOrCreate().getReportHandler()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public MoQuery setMaxRowCount(int maxRowCount)
    {
        this.maxRowCount = maxRowCount;
        return this;
    }

    /**
     * The write order must match what the service reads: row limit, type name, three option flags,
     * constraint presence and constraint, all flag, then the field count and names only when all
     * is false, and finally the continuation flag. A query that selected only its key field id
     * writes false, then 1 and id.
     */
    void serializeRequest(ObjectOutputStream objectOutputStream, boolean more) throws IOException
    {
        objectOutputStream.writeObject(this.maxRowCount);
        objectOutputStream.writeObject(this.type.getName());
        objectOutputStream.writeBoolean(this.useFiltering);
        objectOutputStream.writeBoolean(this.useReadOnlyFiltering);
        objectOutputStream.writeBoolean(this.useAdditionalConstraints);
        objectOutputStream.writeBoolean(this.constraint != null);
        if (this.constraint != null) {
            this.constraint.visit(new ConstraintVisitorSerializer(objectOutputStream));
        }

        objectOutputStream.writeBoolean(this.all);
        if (!this.all) {
            objectOutputStream.writeInt(this.fields.size());
            Iterator iterator = this.fields.iterator();

            while(iterator.hasNext()) {
                String field = (String)iterator.next();
                objectOutputStream.writeObject(field);
            }
        }

        objectOutputStream.writeBoolean(more);
    }
}
