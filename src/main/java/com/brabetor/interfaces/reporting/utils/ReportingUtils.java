/*
 * Expands reporting template strings. It first replaces @userName and @id, then swaps each #name#
 * marker (##name## in HTML mode) for the value of that name in an InputRowData row. The Db
 * overloads set the missing flags to false and wrap the database in a DbUserNameFunctor, and all
 * of them end in the seven-argument valuateString. getVariables walks the same markers to list
 * their names without substituting anything. No state is kept between calls.
 */
package com.brabetor.interfaces.reporting.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.interfaces.reporting.types.inputdata.InputRowData;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportingUtils {

    public static final UserNameFunctor NULL_USER_NAME_FUNCTOR = new UserNameFunctor() {

        public String getUserName(int userId) {
            return null;
        }
    };

    public static String valuateString(String stringToValuate, InputRowData parameters, int userId, Db db,
            Integer repAuditDetailId) {
        return valuateString(stringToValuate, parameters, userId, false, db, repAuditDetailId);
    }

    public static String valuateString(String stringToValuate, InputRowData parameters, int userId, boolean fileMode,
            Db db, Integer repAuditDetailId) {
        return valuateString(stringToValuate, parameters, userId, fileMode, false, new DbUserNameFunctor(db),
                repAuditDetailId);
    }

    public static String valuateStringForHTML(String stringToValuate, InputRowData parameters, int userId,
            Db db, Integer repAuditDetailId) {
        return valuateString(stringToValuate, parameters, userId, false, true, new DbUserNameFunctor(db),
                repAuditDetailId);
    }

    public static String valuateString(String stringToValuate, InputRowData parameters, int userId, boolean fileMode,
            boolean htmlMode, UserNameFunctor userNameFunctor, Integer repAuditDetailId) {
        // HTML mode uses a doubled marker, so a single # in HTML text, such as a colour code, is
        // not read as a marker.
        String joker = htmlMode ? "##" : "#";
        StringBuilder buffer = new StringBuilder();
        // A null template is treated as empty and comes back as "".
        stringToValuate = stringToValuate == null ? "" : stringToValuate;

        if (stringToValuate.contains("@userName")) {
            // The user name is inserted literally; @userName is left in the text when no name is found.
            String userName = userNameFunctor.getUserName(userId);
            if (userName != null) {
                stringToValuate = stringToValuate.replace("@userName", userName);
            }
        }

        // @id is left in the text when repAuditDetailId is null.
        if (stringToValuate.contains("@id") && repAuditDetailId != null) {
            stringToValuate = stringToValuate.replaceAll("@id", "" + repAuditDetailId);
        }

        int startIdx = stringToValuate.indexOf(joker);
        if (startIdx == -1) {
            // With no marker, only the @userName and @id replacements apply.
            return stringToValuate;
        }
        buffer.append(stringToValuate.substring(0, startIdx));
        // Example: "Report #region#_x" with region = "EU" gives startIdx 7 and endIdx 14, so param
        // is "region". The buffer becomes "Report EU", no further # is found, and "_x" is
        // appended, giving "Report EU_x".
        while (startIdx != -1) {
            // An unclosed marker is kept as literal text.
            int endIdx = stringToValuate.indexOf(joker, startIdx + joker.length());
            if (endIdx == -1) {
                buffer.append(stringToValuate.substring(startIdx));
                break;
            }
            // The text between the delimiters is passed unchanged as the key to getValue, so
            // spaces inside the marker become part of the name.
            String param = stringToValuate.substring(startIdx + joker.length(), endIdx);
            String paramValue = parameters.getValue(param);
            if (paramValue == null) {
                // Any marker whose variable is absent or null aborts the whole substitution.
                throw new RuntimeException("Variable '" + param + "' doesn't exist in Input Data !");
            }
            String formattedParam;
            if (fileMode) {
                // Removes slashes so the value cannot add path separators to a file name.
                formattedParam = paramValue.replaceAll("/", "");
            } else {
                formattedParam = paramValue;
            }
            buffer.append(formattedParam);
            // The search starts after the closing marker so that the closing marker is not taken
            // as the next opening one.
            startIdx = stringToValuate.indexOf(joker, endIdx + joker.length());
            // Appends the literal text between this closing marker and the next opening marker, or
            // up to the end of the string.
            buffer.append(stringToValuate.substring(endIdx + joker.length(),
                    startIdx == -1 ? stringToValuate.length() : startIdx));
        }

        return buffer.toString();
    }

    /**
     * Lists the marker names in order, with duplicates kept. An unmatched
     * marker makes substring throw.
     */
    public static List<String> getVariables(String stringToValuate, boolean htmlMode) {
        String joker = htmlMode ? "##" : "#";
        stringToValuate = stringToValuate == null ? "" : stringToValuate;

        int startIdx = stringToValuate.indexOf(joker);
        if (startIdx == -1) {
            // This empty list cannot be modified, while the list built below can, so callers
            // should not add to the result.
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<String>();
        while (startIdx != -1) {
            int endIdx = stringToValuate.indexOf(joker, startIdx + joker.length());
            String param = stringToValuate.substring(startIdx + joker.length(), endIdx);
            result.add(param);
            // As in valuateString, the search resumes after the closing marker. For "#a# and #b#"
            // this gives ["a", "b"].
            startIdx = stringToValuate.indexOf(joker, endIdx + joker.length());
        }

        return result;
    }

    public interface UserNameFunctor {

        String getUserName(int userId);
    }

    private static class DbUserNameFunctor implements UserNameFunctor {

        private final Db db;

        private DbUserNameFunctor(Db db) {
            this.db = db;
        }

        /**
         * Looks up the user by id and returns only the name column.
         */
        public String getUserName(int userId) {
            // Selects only the NAME column of the single user whose ID equals userId.
            ManagedObject userMo = db.getQueryBuilder(TechUserType.INSTANCE,
                    Constraints.equal(TechUserType.ID, userId))
                    .select(TechUserType.NAME)
                    .getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            return userMo.get(TechUserType.NAME);
        }
    }
}
