/*
 * Builds the rows of a square matrix of user-defined groups, one row per group code, and serves
 * them to the matrix table through MatrixLinesManagerBasedOnMoSet. The constructor builds a line
 * object type keyed by a 1-based group counter, holding the group code and one percent value field
 * per group. createAndResetAllLineMos fills one line per code from the matching matrix row and
 * loads the lines into the shared MoSet. The filtering methods then look those lines up by
 * counter.
 */
package com.brabetor.client.risk.exante.matrix.model;

import com.brabetor.client.risk.exante.matrix.renderers.MatrixUdGroupStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.risk.operations.exante.InstrumentClassificationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UdGroupMatrixLinesManager implements MatrixLinesManagerBasedOnMoSet {
    private final double[][] matrix;
    private final List<ManagedObject> classifiedInstrMos;
    private final List<String> udGroupCodes;
    private final MoSet moSet;
    /**
     * Filled once in createLineObjectType, with keys 1 to the number of group codes.
     */
    private final HashMap<Integer, DoubleField> valueFieldsByUdGroupCounter = new HashMap<Integer, DoubleField>();
    private ObjectType lineObjectType;
    private IntegerField udGroupCounterField;
    private StringField udGroupCodeField;

    public UdGroupMatrixLinesManager(double[][] matrix, List<ManagedObject> classifiedInstrMos, List<String> udGroupCodes,
            MoSet moSet) {
        this.matrix = matrix;
        this.classifiedInstrMos = classifiedInstrMos;
        this.udGroupCodes = udGroupCodes;
        this.moSet = moSet;

        // Runs after the fields are assigned because it reads udGroupCodes to decide how many
        // value fields the type gets.
        createLineObjectType();
    }

    @Override
    public List<ManagedObject> createAndResetAllLineMos() {
        List<ManagedObject> allLineMos = createAllLineMos();
        // The lines go to moSet.reset for the line type, which lets the later findMo calls in the
        // filtering methods see them.
        moSet.reset(new ObjectType[]{lineObjectType}, allLineMos);
        return allLineMos;
    }

    @Override
    public ObjectType getLineObjectType() {
        return lineObjectType;
    }

    @Override
    public IntegerField getEntityCounterField() {
        return udGroupCounterField;
    }

    /**
     * Group lines keep no tracked edits, so this and rollBack have nothing to do.
     */
    @Override
    public void clearChanges() {
    }

    @Override
    public void rollBack() {
    }

    @Override
    public MoStringifier getMatrixEntityStringifier() {
        return new MatrixUdGroupStringifier(udGroupCodeField);
    }

    @Override
    public String getEntityName(ManagedObject lineMo) {
        return lineMo.get(udGroupCodeField);
    }

    @Override
    public DoubleField getValueField(int counter) {
        // Null for any counter outside 1 to the number of group codes.
        return valueFieldsByUdGroupCounter.get(counter);
    }

    @Override
    public BooleanField getHasDeltaField(int counter) {
        // Group lines carry no delta field, so MatrixRenderer shows no delta colour for them;
        // hasChanged below likewise reports false for every cell.
        return null;
    }

    @Override
    public boolean hasChanged(Integer instrRowCounter, Integer currentColumnNumber) {
        return false;
    }

    /**
     * Group nodes are entries with no INSTR_ID whose NAME matches the row code or the code of the
     * line with counter groupColumnCounter. The codes of each node's children, the entries whose
     * PARENT_ID is the node's ID, are collected node by node in classifiedInstrMos order.
     */
    public List<String> getFilteringClassifiedInstrCodes(ManagedObject lineMo, int groupColumnCounter) {
        List<String> instrCodes = new ArrayList<String>();

        final String selectedRowGroupCode = lineMo.get(udGroupCodeField);

        // Stays empty when no line with that counter is found in the MoSet.
        String columnGroupCode = "";
        final ManagedObject columnLineMo = moSet.findMo(KeyBuilder.createSingle(lineObjectType, groupColumnCounter));
        if (columnLineMo != null) {
            columnGroupCode = columnLineMo.get(udGroupCodeField);
        }
        final String selectedColumnGroupCode = columnGroupCode;

        List<ManagedObject> filteringGroupMos = MoUtils.filter(classifiedInstrMos, new MoFilter() {
            @Override
            public boolean accept(ManagedObject mo) {
                return (mo.get(InstrumentClassificationType.INSTR_ID) == null)
                        && (StringUtils.equals(selectedRowGroupCode, mo.get(InstrumentClassificationType.NAME)) || StringUtils.equals(
                        selectedColumnGroupCode, mo.get(InstrumentClassificationType.NAME)));
            }
        });

        for (ManagedObject classifiedGroupMo : filteringGroupMos) {
            final Integer classifiedInstrId = classifiedGroupMo.get(InstrumentClassificationType.ID);

            List<ManagedObject> mos = MoUtils.filter(classifiedInstrMos, InstrumentClassificationType.PARENT_ID, classifiedInstrId);

            instrCodes.addAll(MoUtils.getValues(mos, InstrumentClassificationType.CODE));
        }

        return instrCodes;
    }

    /**
     * Gives the same two codes that getFilteringClassifiedInstrCodes matches on: the row line's
     * code first, then the column line's code, or an empty string when no line has that counter.
     */
    public KeyPair<String, String> getFilteringClassifiedSectorCodes(ManagedObject lineMo, int groupColumnCounter) {
        final String selectedRowGroupCode = lineMo.get(udGroupCodeField);

        String columnGroupCode = "";
        final ManagedObject columnLineMo = moSet.findMo(KeyBuilder.createSingle(lineObjectType, groupColumnCounter));
        if (columnLineMo != null) {
            columnGroupCode = columnLineMo.get(udGroupCodeField);
        }
        final String selectedColumnGroupCode = columnGroupCode;

        return new KeyPair<String, String>(selectedRowGroupCode, selectedColumnGroupCode);
    }

    private void createLineObjectType() {
        // Each group adds a field value<n> stored as UD_GROUP<n>, n 1-based; three codes give
        // udGroupCounter, udGroupCode and value1 to value3.
        ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder("LineType").setTableName("LINE");

        udGroupCounterField = FieldFactory.init(objectTypeBuilder, "udGroupCounter", "UD_GROUP_COUNTER").setNullAllowed(false)
                .asInteger();
        udGroupCodeField = FieldFactory.init(objectTypeBuilder, "udGroupCode", "UD_GROUP_CODE").asString();

        for (int i = 0; i < udGroupCodes.size(); i++) {
            int counter = i + 1;
            String udGroupCode = "UD_GROUP" + counter;

            final DoubleField valueField = FieldFactory.init(objectTypeBuilder, "value" + counter, udGroupCode).asDouble(
                    DoubleFormat.PERCENT);
            valueFieldsByUdGroupCounter.put(counter, valueField);
        }

        // The counter is the sole key, which is what KeyBuilder.createSingle relies on in the
        // filtering methods.
        objectTypeBuilder.addKey(udGroupCounterField);

        lineObjectType = objectTypeBuilder.getObjectType();
    }

    private List<ManagedObject> createAllLineMos() {
        List<ManagedObject> lineMos = new ArrayList<ManagedObject>();

        for (int i = 0; i < udGroupCodes.size(); i++) {
            int counter = i + 1;
            ManagedObjectBuilder lineObjectTypeBuilder = ManagedObjectBuilder.init(lineObjectType)
                    .set(udGroupCodeField, udGroupCodes.get(i)).set(udGroupCounterField, counter);

            double[] instrumentValues = matrix[i];
            for (int j = 0; j < instrumentValues.length; j++) {
                int otherCounter = j + 1;
                double instrumentValue = instrumentValues[j];

                DoubleField valueField = valueFieldsByUdGroupCounter.get(otherCounter);
                lineObjectTypeBuilder.set(valueField, instrumentValue);
            }

            lineMos.add(lineObjectTypeBuilder.getMo());
        }

        return lineMos;
    }
}
