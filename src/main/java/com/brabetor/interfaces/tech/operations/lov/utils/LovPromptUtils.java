/*
 * Works out parent–child links between list-of-value prompts, where a prompt's SQL query names its
 * parent through an "= @CODE" reference, and uses those links to put parents before their children
 * when ordering template fields, column labels or treatment parameters. Each static factory runs
 * one ordering pass, and each pass fills its own piece of state: orderedFields, the two
 * per-template maps, or the lovPrompts set. Every pass reads a query the same way, taking the
 * first token after "=", optional spaces and "@" as a code, and keeps it only if a list of values
 * with that code exists in the mo set.
 */
package com.brabetor.interfaces.tech.operations.lov.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefParamLinkType;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TListOfValueTypeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LovPromptUtils {

    public static final String REGEX_SEPARATORS = "\n| |\\)";
    private static final String REGEX_PARENT_LOV = "\\= *@";
    /**
     * Field that links an object to its list of values: TreatmentParameterType.LOV_ID from every
     * factory except initForDataExtract, which passes its own.
     */
    private final LinkField lovIdField;

    /**
     * Set only by orderFields; stays null for the other factories.
     */
    private List<Field> orderedFields;
    private final ReadOnlyMoSet moSet;
    /**
     * Filled only by addLovToLovPrompts (the treatment-parameter and data-extract passes) and
     * returned as is by getLovPrompts(), not copied.
     */
    private final HashSet<LovPrompt> lovPrompts;
    /**
     * Filled by orderFieldNames with one label list per template id; isAlreadyAdded searches it,
     * so lists stored for earlier templates affect later ones.
     */
    private final Map<Integer, List<String>> promptNamesByTemplateId = new HashMap<>();
    /**
     * Filled by orderFields and order with the prompts built for each template.
     */
    private final Map<Integer, HashSet<LovPrompt>> lovPromptsByTemplateId = new HashMap<>();

    /**
     * Builds the prompt hierarchy for the parameters of one treatment definition; read it through
     * getLovPrompts().
     */
    public static LovPromptUtils initForUserDefinedProcess(Integer treatmentDefId, MoSet moSet) {
        LovPromptUtils lovPromptUtils = new LovPromptUtils(moSet, TreatmentParameterType.LOV_ID);

        lovPromptUtils.orderParams(treatmentDefId);

        return lovPromptUtils;
    }

    /**
     * Runs no ordering pass, so every collection stays empty and orderedFields stays null; only
     * the static helpers and getters are of use.
     */
    public static LovPromptUtils init(ReadOnlyMoSet moSet) {
        return new LovPromptUtils(moSet, TreatmentParameterType.LOV_ID);
    }

    /**
     * Orders the given fields for one template; read the result through getOrderedFields().
     */
    public static LovPromptUtils init(List<Field> fields, Integer templateId, MoSet moSet) {
        LovPromptUtils lovPromptUtils = new LovPromptUtils(moSet, TreatmentParameterType.LOV_ID);

        lovPromptUtils.orderFields(fields, templateId);

        return lovPromptUtils;
    }

    /**
     * Orders column labels for each template id; read the result through getPromptNames or
     * getAllPromptNames. The list of template ids is sorted in place.
     */
    public static LovPromptUtils init(
            HashMap<String, String> columnLabelByPromptName, List<Integer> templateIdIs, MoSet moSet) {
        LovPromptUtils lovPromptUtils = new LovPromptUtils(moSet, TreatmentParameterType.LOV_ID);
        lovPromptUtils.orderFieldNames(columnLabelByPromptName, templateIdIs);
        return lovPromptUtils;
    }

    /**
     * Links every list of values in the mo set to the list of values its query refers to; read it
     * through getLovPrompts().
     */
    public static LovPromptUtils initForDataExtract(MoSet moSet, LinkField lovIdField) {
        LovPromptUtils lovPromptUtils = new LovPromptUtils(moSet, lovIdField);

        lovPromptUtils.orderLovs();

        return lovPromptUtils;
    }

    private LovPromptUtils(ReadOnlyMoSet moSet, LinkField lovIdField) {
        this.moSet = moSet;
        this.lovIdField = lovIdField;

        lovPrompts = new HashSet<>();
    }

    /**
     * Scans only the SQL-type lists of values and returns true when one of their queries refers to
     * searchedCode. The scan stops and returns false as soon as a query refers to a code with no
     * matching list of values, so later entries are not examined.
     */
    public static boolean isParent(String searchedCode, MoList lovMos, MoSet moSet) {
        MoList sqlLovMos = MoUtils.filter(lovMos, new MoFieldFilter(RepListOfValueType.TYPE,
                TListOfValueTypeType.SQL_TYPE_ID));
        Pattern pattern = Pattern.compile(REGEX_PARENT_LOV);

        for (ManagedObject sqlLovMo : sqlLovMos) {
            ManagedObject queryMo = MoLinkUtils.findTargetMo(sqlLovMo, RepListOfValueType.QUERY_ID, moSet);
            String sqlQuery = queryMo.get(RepQueryType.CONTENT);

            if (StringUtils.isEmptyString(sqlQuery)) {
                continue;
            }

            Matcher matcher = pattern.matcher(sqlQuery);

            if (!matcher.find()) {
                continue;
            }

            // Takes everything after the "@". For "where r = @REGION and x" this is "REGION and
            // x", and the first split piece gives the code "REGION".
            int endIndex = matcher.end();
            String value = sqlQuery.substring(endIndex, sqlQuery.length());

            String lovCode = null;
            List<String> split = StringUtils.split(value, REGEX_SEPARATORS);

            if (!split.isEmpty()) {
                lovCode = split.get(0);
            }

            MoList lovMosForCode = moSet.find(RepListOfValueType.INSTANCE, RepListOfValueType.CODE, lovCode);

            if (lovMosForCode.isEmpty()) {
                return false;
            }

            if (StringUtils.equals(lovCode, searchedCode)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasParent(String sqlQuery, ReadOnlyMoSet moSet) {
        if (StringUtils.isEmptyString(sqlQuery)) {
            return false;
        }

        Pattern pattern = Pattern.compile(REGEX_PARENT_LOV);
        Matcher matcher = pattern.matcher(sqlQuery);

        if (!matcher.find()) {
            return false;
        }

        int endIndex = matcher.end();
        String value = sqlQuery.substring(endIndex, sqlQuery.length());

        String lovCode = null;
        List<String> split = StringUtils.split(value, REGEX_SEPARATORS);

        if (!split.isEmpty()) {
            lovCode = split.get(0);
        }

        MoList lovMos = moSet.find(RepListOfValueType.INSTANCE, RepListOfValueType.CODE, lovCode);

        return !lovMos.isEmpty();
    }

    /**
     * Same parsing as hasParent, but returns the code itself, or null when the query is empty, has
     * no reference, or the code matches no list of values.
     */
    public static String getParentLovCode(String sqlQuery, ReadOnlyMoSet moSet) {
        if (StringUtils.isEmptyString(sqlQuery)) {
            return null;
        }

        Pattern pattern = Pattern.compile(REGEX_PARENT_LOV);
        Matcher matcher = pattern.matcher(sqlQuery);

        if (!matcher.find()) {
            return null;
        }

        int endIndex = matcher.end();
        String value = sqlQuery.substring(endIndex, sqlQuery.length());

        String lovCode = null;
        List<String> split = StringUtils.split(value, REGEX_SEPARATORS);

        if (!split.isEmpty()) {
            lovCode = split.get(0);
        }

        MoList lovMos = moSet.find(RepListOfValueType.INSTANCE, RepListOfValueType.CODE, lovCode);

        if (lovMos.isNotEmpty()) {
            return lovCode;
        }

        return null;
    }

    public HashSet<LovPrompt> getLovPrompts() {
        return lovPrompts;
    }

    /**
     * Builds a new set from the prompts of every template, so changing it leaves the per-template
     * sets untouched.
     */
    public HashSet<LovPrompt> getAllLovPrompts() {
        Collection<HashSet<LovPrompt>> values = lovPromptsByTemplateId.values();
        HashSet<LovPrompt> all = new HashSet<>();
        for (HashSet<LovPrompt> value : values) {
            all.addAll(value);
        }
        return all;
    }

    /**
     * Returns null for a template id that orderFields or order never processed.
     */
    public HashSet<LovPrompt> getLovPrompts(Integer templateId) {
        return lovPromptsByTemplateId.get(templateId);
    }

    /**
     * Returns null for a template id that was not in the list given to orderFieldNames.
     */
    public List<String> getPromptNames(Integer templateId) {
        return promptNamesByTemplateId.get(templateId);
    }

    /**
     * Concatenates the per-template lists in the map's iteration order, so a label kept for
     * several templates appears once per template.
     */
    public List<String> getAllPromptNames() {
        Collection<List<String>> values = promptNamesByTemplateId.values();
        List<String> all = new ArrayList<>();
        for (List<String> value : values) {
            all.addAll(value);
        }
        return all;
    }

    public List<Field> getOrderedFields() {
        return orderedFields;
    }

    /**
     * Resolves the list of values' QUERY_ID to its query object and returns the query's CONTENT,
     * or null when no query object has that id.
     */
    public static String getSqlQuery(ManagedObject lovMo, ReadOnlyMoSet moSet) {
        Integer queryId = lovMo.get(RepListOfValueType.QUERY_ID);
        ManagedObject queryMo = moSet.findMo(KeyBuilder.createSingle(RepQueryType.INSTANCE, queryId));

        if (queryMo != null) {
            return queryMo.get(RepQueryType.CONTENT);
        }

        return null;
    }

    /**
     * Result order is the root's field, then each direct child in the order of fields, each
     * followed at once by its own children in field order, then every remaining field in its
     * original order. With fields [D, A, C, B], root A, child B of A and C under B, the result is
     * [A, B, C, D]. Only two levels below the root are placed; deeper prompts fall into the
     * remainder.
     */
    private void orderFields(List<Field> fields, Integer templateId) {
        MoList variableMos = moSet.find(
                RepTemplateVariableType.INSTANCE,
                RepTemplateVariableType.TEMPLATE_ID,
                templateId);
        HashSet<LovPrompt> localLovPrompts = createLovPromptsFromVariables(variableMos);

        List<Field> results = new ArrayList<>();

        LovPrompt firstRoot = LovPrompt.getRoot(localLovPrompts);
        if (firstRoot != null) {
            results.add(getField(firstRoot, fields));
            getOrderedChildren(firstRoot, localLovPrompts, fields).forEach(directChild -> {
                addToResult(directChild, fields, results);
                getOrderedChildren(directChild, localLovPrompts, fields).forEach(
                        childOfChild -> addToResult(childOfChild, fields, results));
            });
        }
        //add remaining fields
        for (Field field : fields) {
            // Fields already placed by the hierarchy are skipped, so each field appears once.
            if (!results.contains(field)) {
                results.add(field);
            }
        }

        lovPromptsByTemplateId.put(templateId, localLovPrompts);
        orderedFields = results;
    }

    /**
     * Appends the prompt's field unless an earlier step already placed it, for example when it is
     * a child of more than one placed prompt.
     */
    private void addToResult(LovPrompt childOfChild, List<Field> fields, List<Field> results) {
        Field childOfChildField = getField(childOfChild, fields);
        if (!results.contains(childOfChildField)) {
            results.add(childOfChildField);
        }
    }

    /**
     * A variable becomes a prompt only when its query names a parent that is itself a variable of
     * the same template (see getParentLOV). Variables with no parent enter the set only as another
     * prompt's parent.
     */
    private HashSet<LovPrompt> createLovPromptsFromVariables(MoList variableMos) {
        HashSet<LovPrompt> localLovPrompts = new HashSet<>();
        for (ManagedObject variableMo : variableMos) {
            Integer listOfValueId = variableMo.get(RepTemplateVariableType.LIST_OF_VALUE_ID);

            if (listOfValueId != null) {
                String name = variableMo.get(RepTemplateVariableType.NAME);
                ManagedObject lovMo = moSet.findMo(KeyBuilder.createSingle(RepListOfValueType.INSTANCE, listOfValueId));

                if (lovMo != null) {
                    String sqlQuery = getSqlQuery(lovMo, moSet);

                    if (sqlQuery != null) {
                        LovPrompt parentLovPrompt = getParentLOV(sqlQuery, variableMos);

                        if (parentLovPrompt != null) {
                            LovPrompt lovPrompt = new LovPrompt(name, lovMo);
                            LovPrompt currentParent;

                            // When an equal parent prompt is already in the set, the stored
                            // instance is reused, so links made earlier on that object are kept
                            // and not split across copies.
                            if (!localLovPrompts.contains(parentLovPrompt)) {
                                localLovPrompts.add(parentLovPrompt);
                                currentParent = parentLovPrompt;
                            } else {
                                currentParent = getExistingLovMo(parentLovPrompt.getPromptName(), localLovPrompts);
                            }

                            // Adds the child or, if it is already present as someone's parent,
                            // gives the stored instance its parent. For example, C naming @B then
                            // B naming @A yields the chain A, B, C whatever order the variables
                            // arrive in.
                            setListOfValuesParentPrompt(localLovPrompts, lovPrompt, currentParent);
                        }
                    }
                }
            }
        }

        return localLovPrompts;
    }

    /**
     * Template ids are sorted first because isAlreadyAdded checks the lists of templates handled
     * before: a label shared by several templates is kept under the lowest id that has the
     * variable.
     */
    private void orderFieldNames(HashMap<String, String> columnLabelByPromptName, List<Integer> templateIds) {
        MoList variableMos = moSet.getAll(
                RepTemplateVariableType.INSTANCE,
                new InMoFilter(RepTemplateVariableType.TEMPLATE_ID, templateIds));
        List<String> allVariableNames = MoUtils.getValues(variableMos, RepTemplateVariableType.NAME);

        if ((templateIds != null) && !templateIds.isEmpty()) {
            Collections.sort(templateIds);

            for (Integer templateId : templateIds) {
                List<String> promptNames = order(columnLabelByPromptName, templateId, allVariableNames);
                promptNamesByTemplateId.put(templateId, promptNames);
            }
        }

    }

    /**
     * Only parameters linked to the treatment definition with a non-null list-of-values field are
     * used, and each is linked to its parent among those same parameters.
     */
    private void orderParams(Integer treatmentDefId) {
        MoList paramLinkMos =
                moSet.find(TreatmentDefParamLinkType.INSTANCE, TreatmentDefParamLinkType.TREATMENT_DEF_ID,
                        treatmentDefId);
        List<Integer> paramIds =
                MoUtils.getValues(paramLinkMos,
                        TreatmentDefParamLinkType.TREATMENT_PARAMETER_ID);
        MoList paramMos =
                moSet.getAll(TreatmentParameterType.INSTANCE,
                        new AndFilter(new MoFilter[]{new IsNotNullFilter(lovIdField),
                                new InMoFilter(TreatmentParameterType.ID, paramIds)}));

        for (ManagedObject paramMo : paramMos) {
            Integer listOfValueId = paramMo.get(lovIdField);

            LovPrompt parentLOVFromParamMos = getParentLOVFromParamMos(listOfValueId, paramMos);
            addLovToLovPrompts(listOfValueId, parentLOVFromParamMos);
        }
    }

    /**
     * Unlike the template passes, the parent here only needs to be an existing list of values, not
     * a variable or parameter; the prompt name is the parent's CODE.
     */
    private void orderLovs() {
        MoList allLovMos = moSet.getAll(RepListOfValueType.INSTANCE);

        for (ManagedObject lovMo : allLovMos) {
            Integer listOfValueId = lovMo.get(RepListOfValueType.ID);
            String sqlQuery = getSqlQuery(lovMo, moSet);

            if (StringUtils.isEmptyString(sqlQuery)) {
                continue;
            }

            String parentLovCode = getParentLovCode(sqlQuery, moSet);

            if (StringUtils.isEmptyString(parentLovCode)) {
                continue;
            }

            // getParentLovCode already showed the code exists; the first object with that code
            // becomes the parent's list of values.
            ManagedObject parentLovMo = moSet.find(RepListOfValueType.INSTANCE, RepListOfValueType.CODE,
                    parentLovCode).getFirstOrNull();

            if (parentLovMo == null) {
                continue;
            }

            addLovToLovPrompts(listOfValueId, new LovPrompt(parentLovCode, parentLovMo));
        }

    }

    /**
     * Builds one template's label list: the root's label, then the labels placed by
     * manageRootDirectChildren, then the remaining labels sorted alphabetically. A key that is not
     * a variable of any requested template is added for every template; a key that is a variable
     * is added only for the templates that hold it and were not preceded by one that already
     * listed its label.
     */
    private List<String> order(
            HashMap<String, String> columnLabelByPromptName, Integer templateId, List<String> allVariableNames) {
        MoList variableMos = moSet.find(
                RepTemplateVariableType.INSTANCE,
                RepTemplateVariableType.TEMPLATE_ID,
                templateId);
        HashSet<LovPrompt> localLovPrompts = createLovPromptsFromVariables(variableMos);

        List<String> results = new ArrayList<>();

        LovPrompt root = LovPrompt.getRoot(localLovPrompts);
        if (root != null) {
            results.add(columnLabelByPromptName.get(root.getPromptName()));
            manageRootDirectChildren(columnLabelByPromptName, localLovPrompts, results, root);
        }
        //add remaining fields
        List<String> tmp = new ArrayList<>();

        // The map's key order does not matter here because tmp is sorted before it is appended.
        for (String fieldName : columnLabelByPromptName.keySet()) {
            if (allVariableNames.contains(fieldName)) {
                MoList mos = moSet.getAll(
                        RepTemplateVariableType.INSTANCE,
                        new AndFilter(new MoFilter[]{
                                new MoFieldFilter(RepTemplateVariableType.NAME, fieldName),
                                new MoFieldFilter(
                                        RepTemplateVariableType.TEMPLATE_ID, templateId)}));

                // Keeps the label only when this template has a variable of that name, the label
                // is not already in results, and no earlier template's list holds it.
                if (mos.isNotEmpty() && (!results.contains(columnLabelByPromptName.get(fieldName)))
                        && (!isAlreadyAdded(columnLabelByPromptName.get(fieldName)))) {

                    String label = columnLabelByPromptName.get(fieldName);
                    // Null or empty labels are dropped, so a prompt name with no label contributes
                    // nothing.
                    if (StringUtils.isNotEmpty(label)) {
                        tmp.add(label);
                    }
                }
            } else {
                if (!results.contains(columnLabelByPromptName.get(fieldName))) {
                    String label = columnLabelByPromptName.get(fieldName);
                    if (StringUtils.isNotEmpty(label)) {
                        tmp.add(label);
                    }
                }
            }
        }

        Collections.sort(tmp);
        results.addAll(tmp);

        // Stores the prompts so getLovPrompts(templateId) and getAllLovPrompts can return them
        // after ordering.
        lovPromptsByTemplateId.put(templateId, localLovPrompts);

        return results;
    }

    /**
     * Appends the labels of the root's direct children, each followed by the labels of its own
     * children. The order follows the prompt set's iteration order, not field order.
     */
    private void manageRootDirectChildren(
            HashMap<String, String> columnLabelByPromptName, HashSet<LovPrompt> localLovPrompts,
            List<String> results, LovPrompt root) {
        // Works on a copy without the root so the root is not treated as its own child.
        HashSet<LovPrompt> duplicatedLovByNames = (HashSet<LovPrompt>) localLovPrompts.clone();
        duplicatedLovByNames.remove(root);

        for (LovPrompt lovPrompt : duplicatedLovByNames) {
            if (root.equals(lovPrompt.getParentLovPrompt())) {
                if (!results.contains(lovPrompt.getPromptName())) {
                    results.add(columnLabelByPromptName.get(lovPrompt.getPromptName()));
                }

                List<LovPrompt> children = getChildren(lovPrompt, localLovPrompts);

                for (LovPrompt child : children) {
                    if (!results.contains(child.getPromptName())) {
                        results.add(columnLabelByPromptName.get(child.getPromptName()));
                    }
                }
            }
        }
    }

    /**
     * If an equal prompt is already in the set, the parent is set on that stored instance (looked
     * up by prompt name) instead of on the new object, which is then dropped.
     */
    private void setListOfValuesParentPrompt(HashSet<LovPrompt> localLovPrompts, LovPrompt lovPrompt,
                                             LovPrompt currentParent) {
        if (!localLovPrompts.contains(lovPrompt)) {
            lovPrompt.setParentLovPrompt(currentParent);
            localLovPrompts.add(lovPrompt);
        } else {
            LovPrompt existingLovMo = getExistingLovMo(lovPrompt.getPromptName(), localLovPrompts);

            if (existingLovMo != null) {
                existingLovMo.setParentLovPrompt(currentParent);
            }
        }
    }

    /**
     * Tells whether any template list already built by orderFieldNames holds the label.
     */
    private boolean isAlreadyAdded(String fieldName) {
        for (List<String> promptNames : promptNamesByTemplateId.values()) {
            if (promptNames.contains(fieldName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing when no parent was found, so lists of values without a parent enter lovPrompts
     * only as another one's parent. The child prompt is named by its list of values' CODE.
     */
    private void addLovToLovPrompts(Integer listOfValueId, LovPrompt parentLovPrompt) {
        if (parentLovPrompt == null) {
            return;
        }

        LovPrompt currentParent;

        ManagedObject lovMo = moSet.findMo(KeyBuilder.createSingle(RepListOfValueType.INSTANCE, listOfValueId));
        String name = lovMo.get(RepListOfValueType.CODE);
        LovPrompt lovPrompt = new LovPrompt(name, lovMo);

        if (!lovPrompts.contains(parentLovPrompt)) {
            lovPrompts.add(parentLovPrompt);
            currentParent = parentLovPrompt;
        } else {
            currentParent = getExistingLovMo(parentLovPrompt.getPromptName(), lovPrompts);
        }

        setListOfValuesParentPrompt(lovPrompts, lovPrompt, currentParent);
    }

    /**
     * Collects every prompt in the set that parentLovPrompt reports as a direct child, in set
     * iteration order.
     */
    private List<LovPrompt> getChildren(
            LovPrompt parentLovPrompt, HashSet<LovPrompt> lovPrompts) {
        ArrayList<LovPrompt> children = new ArrayList<>();

        for (LovPrompt lovPrompt : lovPrompts) {
            if (parentLovPrompt.isParentOf(lovPrompt)) {
                children.add(lovPrompt);
            }
        }
        return children;
    }

    /**
     * Walks fields in their given order and keeps the first prompt matching each field when it is
     * a child of parentLov, so children come back in field order.
     */
    private List<LovPrompt> getOrderedChildren(
            LovPrompt parentLov, HashSet<LovPrompt> allLovPrompts, List<Field> fields) {
        List<LovPrompt> children = new ArrayList<>();
        for (Field field : fields) {
            getPrompt(field, allLovPrompts).ifPresent(lovPrompt -> {
                if (parentLov.isParentOf(lovPrompt)) {
                    children.add(lovPrompt);
                }
            });
        }
        return children;
    }

    /**
     * Looks a prompt up by name rather than by equality, returning the instance stored in the set
     * or null.
     */
    private LovPrompt getExistingLovMo(String promptName, HashSet<LovPrompt> lovPrompts) {
        for (LovPrompt lovPrompt : lovPrompts) {
            if (lovPrompt.getPromptName().equals(promptName)) {
                return lovPrompt;
            }
        }

        return null;
    }

    private static Optional<LovPrompt> getPrompt(Field field, Set<LovPrompt> allLovPrompts) {
        return allLovPrompts.stream()
                .filter(prompt -> prompt.isPromptOf(field))
                .findFirst();
    }

    /**
     * Returns the first field the prompt matches, or null when none does.
     */
    private Field getField(LovPrompt lovPrompt, List<Field> fields) {
        for (Field field : fields) {
            if (lovPrompt.isPromptOf(field)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Finds the list of values the query names, then the first variable of the given list that
     * uses it; that variable's NAME becomes the parent prompt name. Returns null when the query
     * has no reference, the code matches no list of values, or no variable in variableMos uses it.
     */
    private LovPrompt getParentLOV(String sqlQuery, MoList variableMos) {
        if (StringUtils.isEmptyString(sqlQuery)) {
            return null;
        }

        Pattern pattern = Pattern.compile(REGEX_PARENT_LOV);
        Matcher matcher = pattern.matcher(sqlQuery);

        if (matcher.find()) {
            int endIndex = matcher.end();
            String value = sqlQuery.substring(endIndex, sqlQuery.length());

            String lovCode = null;
            List<String> split = StringUtils.split(value, REGEX_SEPARATORS);

            if (!split.isEmpty()) {
                lovCode = split.get(0);
            }

            MoList lovMos = moSet.find(RepListOfValueType.INSTANCE, RepListOfValueType.CODE, lovCode);

            if (lovMos.isEmpty()) {
                return null;
            }

            // With several lists of values sharing one code, only the first found is used.
            ManagedObject subLovMo = lovMos.get(0);
            MoList mos = MoUtils.filter(variableMos, new MoFieldFilter(
                    RepTemplateVariableType.LIST_OF_VALUE_ID, subLovMo.get(RepListOfValueType.ID)));

            if (mos.isEmpty()) {
                return null;
            }

            ManagedObject variableMo = mos.get(0);
            String promptName = variableMo.get(RepTemplateVariableType.NAME);

            return new LovPrompt(promptName, subLovMo);
        }

        return null;
    }

    /**
     * Same parsing as getParentLOV, but the parent must be one of paramMos: the first parameter
     * whose list-of-values field points at the referenced list of values. The prompt is named by
     * the CODE of the list of values that parameter links to.
     */
    private LovPrompt getParentLOVFromParamMos(
            Integer listOfValueId, MoList paramMos) {
        if (listOfValueId == null) {
            return null;
        }

        ManagedObject lovMo = moSet.findMo(KeyBuilder.createSingle(RepListOfValueType.INSTANCE, listOfValueId));

        if (lovMo == null) {
            return null;
        }

        String sqlQuery = getSqlQuery(lovMo, moSet);

        if (StringUtils.isEmptyString(sqlQuery)) {
            return null;
        }

        Pattern pattern = Pattern.compile(REGEX_PARENT_LOV);
        Matcher matcher = pattern.matcher(sqlQuery);

        if (matcher.find()) {
            int endIndex = matcher.end();
            String value = sqlQuery.substring(endIndex, sqlQuery.length());

            String lovCode = null;
            List<String> split = StringUtils.split(value, REGEX_SEPARATORS);

            if (!split.isEmpty()) {
                lovCode = split.get(0);
            }

            MoList lovMos = moSet.find(RepListOfValueType.INSTANCE, RepListOfValueType.CODE, lovCode);

            if (lovMos.isEmpty()) {
                return null;
            }

            ManagedObject subLovMo = lovMos.get(0);
            MoList mos = MoUtils.filter(paramMos, new MoFieldFilter(
                    lovIdField, subLovMo.get(RepListOfValueType.ID)));

            if (mos.isEmpty()) {
                return null;
            }

            ManagedObject paramMo = mos.get(0);
            // This follows the parameter's own list-of-values link, which the filter above matched
            // to subLovMo's ID.
            ManagedObject parentLovMo = MoLinkUtils.findTargetMo(paramMo, lovIdField, moSet);
            String promptName = parentLovMo.get(RepListOfValueType.CODE);

            return new LovPrompt(promptName, subLovMo);
        }

        return null;
    }
}
