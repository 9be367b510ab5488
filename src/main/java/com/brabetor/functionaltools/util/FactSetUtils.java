package com.brabetor.functionaltools.util;

import com.brabetor.core.util.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Utility class about the FactSet services
 */
public class FactSetUtils {

    /**
     * Extensions are matched in the order they are declared, with a leading dot.
     */
    enum EntityExtension {
        ACCT,
        ACTM,
        CSTM
    }

    /**
     * Extract, from a given factset symbol, its last path element without its ACCT, ACTM or CSTM extension
     *
     * @param symbol factset symbol
     * @return the last path element without its known extension, or an empty string if the symbol is empty
     */
    public static String extractNameFromSymbol(String symbol) {
        // A null or empty symbol gives an empty string.
        if (StringUtils.isNotEmpty(symbol)) {
            List<String> pathByLevel = StringUtils.split(symbol, "/");
            String fileName = pathByLevel.get(pathByLevel.size() - 1);
            // For example, "a/b/FUND.ACCT" gives "FUND". A last element without a known extension
            // is returned unchanged.
            return Arrays.stream(EntityExtension.values())
                         .map(Enum::name)
                         .filter(extension -> fileName.endsWith("." + extension))
                         .map(extension -> fileName.substring(0, fileName.length() - extension.length() - 1))
                         .findFirst()
                         .orElse(fileName);
        }
        return "";
    }
}
