/*
 * Supplies values and labels for the fields of a spread audit report about one instrument, read
 * from a shared set of managed objects. getValue answers the six distortion fields through
 * AttrParamUtils by their array position. It stringifies every other field from the first object
 * of that field's type that passes an instrument filter. getLabel tries three sources in order:
 * the curve-field rows, which take a distortion label by row index; the resource keys grouped in
 * mapOfLabel; and finally the description handler's name. The constructor fills mapOfLabel before
 * any call.
 */
package com.brabetor.client.fia.audit.valueproviders;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.html.ValueProvider;
import com.brabetor.metamodel.misc.AttrParamUtils;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.results.audit.AttxSpreadAuditResultsType;
import com.brabetor.metamodel.results.audit.AttxSpreadAuditType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public class SpreadValueProvider implements ValueProvider {
    /**
     * An entry's index is what getDistortionValue receives. DISTORTION1 maps to 0 and DISTORTION6
     * maps to 5, so reordering the array changes which distortion each field shows.
     */
    private static final DoubleField[] DISTORTION_FIELD =
            {
                    AttxSpreadAuditType.DISTORTION1,
                    AttxSpreadAuditType.DISTORTION2,
                    AttxSpreadAuditType.DISTORTION3,
                    AttxSpreadAuditType.DISTORTION4,
                    AttxSpreadAuditType.DISTORTION5,
                    AttxSpreadAuditType.DISTORTION6
            };

    /**
     * Both fields in a row share the label for that row's index, so CURVE_PRICE3 and CURVE_EFFECT3
     * both get getDistortionLabel(2, moSet). With five rows, index 5 is never requested here.
     */
    private static final DoubleField[][] CURVES_FIELDS =
            {
                    {
                            AttxSpreadAuditResultsType.CURVE_PRICE1,
                            AttxSpreadAuditResultsType.CURVE_EFFECT1
                    },
                    {
                            AttxSpreadAuditResultsType.CURVE_PRICE2,
                            AttxSpreadAuditResultsType.CURVE_EFFECT2
                    },
                    {
                            AttxSpreadAuditResultsType.CURVE_PRICE3,
                            AttxSpreadAuditResultsType.CURVE_EFFECT3
                    },
                    {
                            AttxSpreadAuditResultsType.CURVE_PRICE4,
                            AttxSpreadAuditResultsType.CURVE_EFFECT4
                    },
                    {
                            AttxSpreadAuditResultsType.CURVE_PRICE5,
                            AttxSpreadAuditResultsType.CURVE_EFFECT5
                    }
            };

    private final Integer instrId;
    private final MoDescriptionHandler moDescriptionHandler;
    private final MoSet moSet;

    /**
     * Maps a resource key to the fields displayed under that key's text. It belongs to the
     * instance and is only read after the constructor fills it.
     */
    private final HashMap<String, Field[]> mapOfLabel = new HashMap<>();

    public SpreadValueProvider(Integer instrId, MoDescriptionHandler moDescriptionHandler, final MoSet moSet) {
        this.instrId = instrId;
        this.moDescriptionHandler = moDescriptionHandler;
        this.moSet = moSet;
        initMapOfLabel();
    }

    /**
     * Membership is decided by Field.equals, through List.contains.
     */
    private static boolean isFieldInList(Field field, List<Field> fields) {
        return fields.contains(field);
    }

    @Override
    public String getValue(Field field) {
        // Distortion fields are answered before any object lookup, so they need no audit object in
        // the set; their value depends only on the index and moSet.
        for (int i = 0 ; i < DISTORTION_FIELD.length ; i++) {
            if (field.equals(DISTORTION_FIELD[i])) {
                return AttrParamUtils.getDistortionValue(i, moSet);
            }
        }

        // The object type comes from the field itself, so each field is read from the first object
        // of its own type that passes that type's filter.
        ManagedObject mo = getMo(instrId, field.getObjectType());

        // No matching object gives an empty string, not null.
        if (mo == null) {
            return "";
        } else {
            MoStringifier stringifier = moDescriptionHandler.getStringifier(field);
            return stringifier.toString(mo, moSet);
        }
    }

    @Override
    public String getLabel(Field field) {
        // Curve fields are checked first and never reach the resource-key map.
        for (int i = 0; i < CURVES_FIELDS.length; i++) {
            if (isFieldInList(field, Arrays.asList(CURVES_FIELDS[i]))) {
                return AttrParamUtils.getDistortionLabel(i, moSet);
            }
        }

        // HashMap iteration order is unspecified, so findFirst is deterministic only because each
        // field sits in exactly one group. Putting a field into two groups would make its label
        // depend on hash order.
        Optional<String> value =
                mapOfLabel.entrySet()
                        .stream()
                        .filter(e -> {
                            Field[] fields = e.getValue();
                            return isFieldInList(field, Arrays.asList(fields));
                        })
                        .map(e -> ATRResource.getString(e.getKey())).findFirst();

        if (value.isPresent()) {
            return value.get();
        } else {
            String label = moDescriptionHandler.getName(field);
            // The " (bp)" suffix is added only on this fallback path; if ROLL_SPREAD were put into
            // mapOfLabel, it would lose the suffix.
            if (AttxSpreadAuditType.ROLL_SPREAD.equals(field)) {
                label = label + " (bp)";
            }
            return label;
        }
    }

    private void initMapOfLabel() {
        // The constructor is the only caller and the map starts empty, so the groups are put once.
        // The guard stops a repeat call from refilling the map.
        if (mapOfLabel.isEmpty()) {
            mapOfLabel.put("audit.FIA.weight",
                    new Field[]{
                            AttxPerfEffectsType.PORTF_WEIGHTING,
                            AttxPerfEffectsType.BENCH_WEIGHTING
                    });

            mapOfLabel.put("return.label",
                    new Field[]{
                            AttxPerfEffectsType.PORTF_PERF,
                            AttxPerfEffectsType.BENCH_PERF
                    });

            mapOfLabel.put("audit.FIA.contrib",
                    new Field[]{
                            AttxPerfEffectsType.PORTF_CONTRIB,
                            AttxPerfEffectsType.BENCH_CONTRIB
                    });

            mapOfLabel.put("audit.FIA.assetWeight",
                    new Field[]{
                            AttxPerfEffectsType.PORTF_ASSET_WEIGHT,
                            AttxPerfEffectsType.BENCH_ASSET_WEIGHT
                    });

            mapOfLabel.put("audit.FIA.adjustedWeight",
                    new Field[]{
                            AttxPerfEffectsType.PORTF_ADJUSTED_WEIGHT,
                            AttxPerfEffectsType.BENCH_ADJUSTED_WEIGHT
                    });

            mapOfLabel.put("audit.FIA.assetReturn",
                    new Field[]{
                            AttxPerfEffectsType.PORTF_LOCAL_ADJUST_PERF,
                            AttxPerfEffectsType.BENCH_LOCAL_ADJUST_PERF
                    });

            // Only the begin groups carry a SHIFT field; the end groups list the same measures
            // without it.
            mapOfLabel.put("audit.FIA.beginBmk",
                    new Field[]{
                            AttxPerfEffectsType.BENCH_SHIFT,
                            AttxPerfEffectsType.BENCH_BEGIN_SPREAD,
                            AttxPerfEffectsType.BENCH_BEGIN_MATURITY,
                            AttxPerfEffectsType.BENCH_BEGIN_YTM,
                            AttxPerfEffectsType.BENCH_BEGIN_MODIF_DUR,
                            AttxPerfEffectsType.BENCH_BEGIN_DURATION,
                            AttxPerfEffectsType.BENCH_BEGIN_CONVEXITY,
                            AttxPerfEffectsType.BENCH_BEGIN_BPV
                    });

            mapOfLabel.put("audit.FIA.endBmk",
                    new Field[]{
                            AttxPerfEffectsType.BENCH_END_SPREAD,
                            AttxPerfEffectsType.BENCH_END_MATURITY,
                            AttxPerfEffectsType.BENCH_END_YTM,
                            AttxPerfEffectsType.BENCH_END_MODIF_DUR,
                            AttxPerfEffectsType.BENCH_END_DURATION,
                            AttxPerfEffectsType.BENCH_END_CONVEXITY,
                            AttxPerfEffectsType.BENCH_END_BPV

                    });

            mapOfLabel.put("audit.FIA.beginPtf",
                    new Field[]{
                            AttxPerfEffectsType.PORTF_SHIFT,
                            AttxPerfEffectsType.PORTF_BEGIN_SPREAD,
                            AttxPerfEffectsType.PORTF_BEGIN_MATURITY,
                            AttxPerfEffectsType.PORTF_BEGIN_YTM,
                            AttxPerfEffectsType.PORTF_BEGIN_MODIF_DUR,
                            AttxPerfEffectsType.PORTF_BEGIN_DURATION,
                            AttxPerfEffectsType.PORTF_BEGIN_CONVEXITY,
                            AttxPerfEffectsType.PORTF_BEGIN_BPV
                    });

            mapOfLabel.put("audit.FIA.endPtf",
                    new Field[]{
                            AttxPerfEffectsType.PORTF_END_SPREAD,
                            AttxPerfEffectsType.PORTF_END_MATURITY,
                            AttxPerfEffectsType.PORTF_END_YTM,
                            AttxPerfEffectsType.PORTF_END_MODIF_DUR,
                            AttxPerfEffectsType.PORTF_END_DURATION,
                            AttxPerfEffectsType.PORTF_END_CONVEXITY,
                            AttxPerfEffectsType.PORTF_END_BPV
                    });
        }
    }

    /**
     * Returns the first filtered object in the list order that moSet.getAll gives, or null when
     * none match.
     */
    private ManagedObject getMo(Integer instrId, ObjectType objectType) {
        List<ManagedObject> list =
                moSet.getAll(objectType, getMoInstrFilter(instrId, objectType));

        if (list.isEmpty()) {
            return null;
        } else {
            return list.get(0);
        }
    }

    private MoFilter getMoInstrFilter(Integer instrId, ObjectType objectType) {
        if (AttxSpreadAuditType.INSTANCE.equals(objectType)) {
            return mo -> {
                return instrId.equals(mo.get(AttxSpreadAuditType.INSTR_ID));
            };
        } else if (AttxSpreadAuditResultsType.INSTANCE.equals(objectType)) {
            // Every results object passes, so this type yields the first results object whatever
            // instrId is.
            return mo -> {
                return true;
            };
        } else if (AttxPerfEffectsType.INSTANCE.equals(objectType)) {
            return mo -> {
                return instrId.equals(mo.get(AttxPerfEffectsType.INSTRUMENT_ID));
            };
        }

        // Types without an instrument field here get MoFilter.NONE.
        return MoFilter.NONE;
    }
}
