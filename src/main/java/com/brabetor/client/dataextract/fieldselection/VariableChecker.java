/*
 * Validates a selected field's variable name and returns a Result whose key names the GUI message
 * for it. The tests run in a fixed order and the first failure wins. An empty name is OK, a
 * formula field is refused, then come duplicates among other selected fields, then SQL keywords,
 * and last the name pattern.
 */
package com.brabetor.client.dataextract.fieldselection;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.utils.SqlKeyWords;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.PropertyKey;

public class VariableChecker {
    /**
     * Upper-case letters, digits and underscores, with no leading digit: 'TOTAL_1' matches, while
     * '1TOTAL' and 'total' do not.
     */
    private static final Pattern pattern = Pattern.compile("[A-Z_][A-Z0-9_]*");

    enum Result {
        OK("button.text.ok"),
        DUPLICATE("msg.data.extract.already.exist"),
        SQL_KEYWORD("msg.data.extract.is.sql"),
        SYNTAX("data.extract.help.variable.name"),
        NOT_ON_FORMULA("msg.data.extract.is.formula");

        private final String key;

        Result(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.GUI") String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public static Result check(MoSet moSet, ManagedObject currentMo) {
        String variableName = currentMo.get(DEGfxFormatSelectedFieldType.VARIABLE_NAME);
        if (StringUtils.isEmptyString(variableName)) {
            return Result.OK;
        }
        if (BooleanUtils.getBoolean(currentMo.get(DEGfxFormatSelectedFieldType.IS_USER_FORMULA))) {
            return Result.NOT_ON_FORMULA;
        }
        MoList allMos = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE);
        for (ManagedObject mo : allMos) {
            // Objects are told apart by key, so the edited field never counts as its own
            // duplicate.
            if (mo.getKey().equals(currentMo.getKey())) {
                continue;
            }
            if (variableName.equals(mo.get(DEGfxFormatSelectedFieldType.VARIABLE_NAME))) {
                return Result.DUPLICATE;
            }
        }
        // Because of the order, a name that is both duplicated and an SQL keyword is reported as
        // DUPLICATE.
        if (SqlKeyWords.isSQLkeyWord(variableName)) {
            return Result.SQL_KEYWORD;
        }
        if (!checkVariableName(variableName)) {
            return Result.SYNTAX;
        }
        return Result.OK;
    }

    private static boolean checkVariableName(String variableName) {
        if (StringUtils.isEmptyString(variableName)) {
            return true;
        }
        Matcher matcher = pattern.matcher(variableName);
        return matcher.matches();
    }

}
