package com.brabetor.attrib.client.panels.reporting.lov;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.TListOfValueTypeType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Performs the following checks: <ul> <li>that the query defined references a
 * valid LOV or a reporting variable.</li> <li>that the query does not reference
 * itself or create a loop with the referenced LOV.</li> </ul>
 */
class CascadingLovsCheck implements MoCheck {

    /*
     * (non-Javadoc)
     * 
     * @see com.brabetor.core.mo.checks.MoCheck#getTargetType()
     */
    @Override
    public ObjectType getTargetType() {
        return RepListOfValueType.INSTANCE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brabetor.core.mo.checks.MoCheck#getOtherExpectedTypes()
     */
    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[0];
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.brabetor.core.mo.checks.MoCheck#process(com.brabetor.core.mo.ManagedObject,
     *      java.util.Date, java.util.Date,
     *      com.brabetor.core.mo.utils.ReadOnlyMoSet,
     *      com.brabetor.core.sql.select.QueryBuilderFactory,
     *      com.brabetor.core.mo.checks.MoReport)
     */
    @Override
    public void process(ManagedObject lovMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
        QueryBuilderFactory queryBuilderFactory, MoReport report) {

        // Check the type of the LOV
        if (!TListOfValueTypeType.SQL_TYPE_ID.equals(lovMo.get((Field) RepListOfValueType.TYPE))) {
            // Only SQL LOVs can reference another LOV; list and other types are not checked at
            // all.
            return;
        }

        // Get the SQL query
        ManagedObject queryMo = MoLinkUtils.findTargetMo(lovMo, RepListOfValueType.QUERY_ID, moSet);
        // A missing query, or one with no "= @" parameter, cannot reference a parent, so none of
        // the checks below apply.
        if (hasNoParameterManagedObject(queryMo)) {
            return;
        }

        // Get the parent lovcode
        String lovCode = getParentLovCode(queryMo);
        // Check that the parent lov code is valid
        if (StringUtils.isEmptyString(lovCode)) {
            // An empty code comes from a query such as "id = @ )", where nothing follows the '@'
            // before a separator.
            report.addMessage(
                lovMo.getKey(),
                (Field) RepListOfValueType.QUERY_ID,
                Message.error("lov.reference.an.empty.lov.code").set(
                    "LOV_NAME",
                    (Serializable) lovMo.get((Field) RepListOfValueType.NAME)));
        }
        else if (isParentLovCodeInvalid(lovCode, moSet)) {
            // The empty and invalid cases are exclusive, but the self-reference and cycle checks
            // still run after either, so one LOV can collect several errors.
            report.addMessage(
                lovMo.getKey(),
                (Field) RepListOfValueType.QUERY_ID,
                Message.error("lov.reference.a.bad.lov").set(
                    "LOV_NAME",
                    (Serializable) lovMo.get((Field) RepListOfValueType.NAME)).set(
                    "LOV_PARENT",
                    lovCode));
        }

        // Check that the query does not reference itself
        if (StringUtils.equals(lovCode, (String) lovMo.get((Field) RepListOfValueType.CODE))) {
            // With lovCode "CITY" and an LOV whose own code is "CITY", the query would filter on
            // its own values.
            report.addMessage(lovMo.getKey(), (Field) RepListOfValueType.QUERY_ID, Message.error(
                "lov.reference.itSelf").set("LOV_NAME", (Serializable) lovMo.get((Field) RepListOfValueType.NAME)));
        }

        // Check that the parent querie is not referencing the child one
        if (isCyclic(lovMo, queryMo, moSet)) {
            // Only a two-step loop is detected: A referencing B and B referencing A back. Longer
            // chains such as A to B to C to A are not reported.
            report.addMessage(lovMo.getKey(), (Field) RepListOfValueType.QUERY_ID, Message.error("lov.isCyclic").set(
                "LOV_NAME",
                (Serializable) lovMo.get((Field) RepListOfValueType.NAME)));
        }

    }

    @Override
    public void reset() {

    }

    /**
     * @param lovCode
     *            the code of the referenced LOV, without the leading '@'
     * @param moSet
     *            the moset where to search for existing LOVs
     * @return true if the code is neither a reporting variable nor an existing
     *         LOV.
     */
    private boolean isParentLovCodeInvalid(String lovCode, ReadOnlyMoSet moSet) {
        // Reporting variables are resolved at run time, so they need no matching LOV in the set.
        if (!isAReportingVariable("@" + lovCode)) {
            MoList lovMos =
                moSet.getAll(RepListOfValueType.INSTANCE, new MoFieldFilter((Field) RepListOfValueType.CODE, lovCode));
            if (lovMos.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks that the query does not create a loop between sub lovs.
     * 
     * @param childLovMo
     *            the lov being checked
     * @param queryMo
     *            The query used to define the LOV
     * @param moSet
     *            the moset where to search for existing LOVs
     * @return true if the referenced LOV references the checked LOV back
     */
    private boolean isCyclic(ManagedObject childLovMo, ManagedObject queryMo, ReadOnlyMoSet moSet) {
        // This repeats the parsing in getParentLovCode; both must stay in step so the cycle test
        // reads the same parent code as process.
        String sqlQuery = (String) queryMo.get((Field) RepQueryType.CONTENT);
        Pattern pattern = Pattern.compile("\\= *@");
        Matcher matcher = pattern.matcher(sqlQuery);

        if (matcher.find()) {
            int endIndex = matcher.end();
            String value = sqlQuery.substring(endIndex, sqlQuery.length());
            String lovCode = null;
            // Splitting on newline, space or ')' means "x = @COUNTRY)" gives "COUNTRY". Tabs and
            // commas are not separators and stay part of the code.
            List<String> split = StringUtils.split(value, "\n| |\\)");
            if (!split.isEmpty()) {
                lovCode = split.get(0);
            }

            // A null lovCode becomes "@null" here, which is not a reporting variable and so falls
            // through to the lookup.
            if (!isAReportingVariable("@" + lovCode)) {

                MoList lovMos =
                    moSet.getAll(RepListOfValueType.INSTANCE, new MoFieldFilter((Field) RepListOfValueType.CODE, lovCode));
                if (lovMos.isEmpty()) {
                    return false;
                }

                // If several LOVs share the code, only the first returned is followed.
                ManagedObject parentLovMo = lovMos.get(0);
                // Check the type of the LOV
                if (TListOfValueTypeType.SQL_TYPE_ID.equals(parentLovMo.get((Field) RepListOfValueType.TYPE))) {
                    // Get the SQL query
                    ManagedObject queryMoForParent =
                        MoLinkUtils.findTargetMo(parentLovMo, RepListOfValueType.QUERY_ID, moSet);
                    // A parent without query cannot reference the child
                    if (queryMoForParent == null) {
                        return false;
                    }

                    String lovCodeForParentLov = getParentLovCode(queryMoForParent);
                    if (StringUtils.equals(lovCodeForParentLov,
                        (String) childLovMo.get((Field) RepListOfValueType.CODE))) {
                        return true;
                    }

                }

            }
        }
        return false;
    }

    /**
     * @param queryMo
     *            the query used to define the LOV, can be null
     * @return true if the query defines a no parameter LOV.
     */
    private boolean hasNoParameterManagedObject(ManagedObject queryMo) {
        // A null query is treated the same as one without parameters so that process can stop
        // early.
        if (queryMo == null) {
            return true;
        }
        String sqlQuery = (String) queryMo.get((Field) RepQueryType.CONTENT);
        Pattern pattern = Pattern.compile("\\= *@");
        Matcher matcher = pattern.matcher(sqlQuery);
        // The pattern allows any number of spaces between '=' and '@' but none before '=', so "=
        // @x" and "=@x" both match.
        return !matcher.find();
    }

    /**
     * @param queryMo
     *            the query used to define the LOV
     * @return the code following the first "= @" of the query, or null if
     *         there is none.
     */
    private String getParentLovCode(ManagedObject queryMo) {
        String sqlQuery = (String) queryMo.get((Field) RepQueryType.CONTENT);
        Pattern pattern = Pattern.compile("\\= *@");
        Matcher matcher = pattern.matcher(sqlQuery);
        String lovCode = null;

        // Only the first "= @" is read; later parameters in the same query are ignored.
        if (matcher.find()) {
            int endIndex = matcher.end();
            String value = sqlQuery.substring(endIndex, sqlQuery.length());
            List<String> split = StringUtils.split(value, "\n| |\\)");
            if (!split.isEmpty()) {
                lovCode = split.get(0);
            }
        }
        return lovCode;
    }

    /**
     * @param lovCode
     *            the code to test, with its leading '@'
     * @return true if the code is one of the built-in reporting variables.
     */
    private boolean isAReportingVariable(String lovCode) {
        // These three names are the only built-in variables; the caller must pass the code with
        // its '@' prefix, or no name will match.
        return StringUtils.equals(lovCode, "@userEntityId") || StringUtils.equals(lovCode, "@userId")
            || StringUtils.equals(lovCode, "@userReportingGroupIds");
    }

}
