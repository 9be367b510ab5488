/*
 * Helpers shared by the configuration classes. One renders the loaded JFig configuration as HTML.
 * The other turns prefixed properties into a map from each group name to the property suffixes
 * that listed it, which is how the LDAP and SAML classes build their access-group maps.
 */
package com.brabetor.bfw.config;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.igfay.jfig.JFig;
import org.igfay.jfig.JFigDictionary;

public class BrabetorConfigUtils {

    private BrabetorConfigUtils() {
    }

    /**
     * Emits a bold section heading followed by a two-column key/value table for each section of
     * the JFig dictionary. Each section map is cast to TreeMap, so its rows come out in key order.
     */
    public static String getHtmlConfigString() {
        JFigDictionary dico = JFig.getInstance().getConfigDictionary();
        StringBuilder buffer = new StringBuilder();
        StringBuilder startSectionString = new StringBuilder("<br><b>[");
        StringBuilder endSectionString = new StringBuilder("]</b><table><thead><TR><TH>Key</TH><TH>Value</TH></TR></thead>");

        StringBuilder startKeyValue = new StringBuilder("<TR><TD>");
        StringBuilder midKeyValue = new StringBuilder("</TD><TD>");
        StringBuilder endKeyValue = new StringBuilder("</TD></TR>");

        for (Object o : dico.getDictionaryOfSectionDictionaries().keySet()) {
            String sectionName = (String) o;
            buffer.append(startSectionString.toString()).append(sectionName).append(endSectionString.toString());
            TreeMap<String, String> sectionHashtable = (TreeMap) dico.getDictionaryOfSectionDictionaries().get(sectionName);
            for (String s : sectionHashtable.keySet()) {
                String value = sectionHashtable.get(s);
                buffer.append(startKeyValue.toString()).append(s).append(midKeyValue.toString()).
                        append(value).append(endKeyValue.toString());
            }
            buffer.append("</table>");
        }
        return buffer.toString();
    }

    /**
     * Inverts group lists. A property whose name starts with groupPrefix holds a comma-separated
     * list of groups, and the rest of its name is added to each listed group's entry. With prefix
     * p., p.ADMIN=g1, g2 and p.USER=g2 give g1 -> [ADMIN] and g2 -> [ADMIN, USER] or [USER,
     * ADMIN], because Properties enumeration order is unspecified.
     */
    static Map<String, List<String>> getGroupsAssociationFromFile(Properties properties, String groupPrefix) {
        Map<String, List<String>> output = new HashMap<String, List<String>>(); //  Map<groupId, groupRefs>
        // loop all properties
        Enumeration<?> enumeration = properties.propertyNames();
        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            // check if prefix corresponds
            if (name.startsWith(groupPrefix)) {
                // get ids by split on ","
                String[] groupNames = properties.getProperty(name).split(",");
                // get groupRef by extract prefix
                String boneGroupName = name.substring(groupPrefix.length());
                // create reverse dependencies
                for (String groupName : groupNames) {
                    // Spaces around each piece are dropped. An empty piece, as in a,,b, becomes
                    // the key "", and a group repeated in one value gets the suffix twice.
                    groupName = groupName.trim();
                    List<String> boneGroupNames = output.get(groupName);
                    if (boneGroupNames == null) {
                        boneGroupNames = new ArrayList<String>(1);
                    }
                    boneGroupNames.add(boneGroupName);
                    output.put(groupName, boneGroupNames);
                }
            }
        }
        return output;
    }
}
