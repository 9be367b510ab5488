/*
 * Converts composite return settings between XML text and managed objects. Parsing always goes
 * through createParser and SaxStackParser with a root node whose getSubNode reads the attributes
 * of the element it is handed and returns SilentXmlNode, so nested content is ignored.
 * xmlToXmlMo(String) keeps the raw XML plus code and name. The five-argument xmlToXmlMo resolves
 * typology codes in those attributes back to typology objects. moToXml runs the other way, writing
 * one setting tag whose link fields are turned from ids into ext codes. defaultSettings and
 * deduceFeeCategory are helpers that work on already-built settings.
 */
package com.brabetor.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.CompositeReturnSettingXmlType;
import com.brabetor.metamodel.gips.TCompositeGrossNetMethodType;
import com.brabetor.metamodel.gips.TGipsReturnTypeType;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TFeesMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TLogarithmicReturnSerieType;
import com.brabetor.metamodel.typology.internaltypology.TStatisticsExcessReturnGeometricType;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CompositeReturnSettingUtils {

    private static final Log LOG = LogFactory.getLog(CompositeReturnSettingUtils.class);
    private static final String SETTING_TAG = "setting";
    private static final String EXT_CODE = "extCode";
    private static final String ID_FIELD = "id";

    /**
     * Builds a CompositeReturnSettingType object that stores the whole XML string unchanged and
     * takes only CODE and NAME from the parsed attributes; an absent attribute gives null, since
     * SAX Attributes.getValue returns null for missing names.
     */
    public static ManagedObject xmlToXmlMo(String settingAsXml) {
        final ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(CompositeReturnSettingType.INSTANCE).set(CompositeReturnSettingType.XML, settingAsXml);
        DefaultXmlNode rootNode = new DefaultXmlNode() {
            @Override
            public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
                managedObjectBuilder.set(CompositeReturnSettingType.CODE, xmlAttrs.getValue(CompositeReturnSettingXmlType.CODE.getName())).
                set(CompositeReturnSettingType.NAME, xmlAttrs.getValue(CompositeReturnSettingXmlType.NAME.getName()));
                return SilentXmlNode.INSTANCE;
            }
        };

        SaxStackParser.parse(createParser(), rootNode, new StringReader(settingAsXml));

        // parse runs synchronously, so by this point getSubNode has already filled the builder.
        return managedObjectBuilder.getMo();
    }

    /**
     * Id, code and name come from the arguments rather than the XML, because moToXml never writes
     * the id attribute. The remaining fields are filled by CompositeSettingXmlNode during the
     * parse. An empty feeCategoryMos means FEE_CATEGORY is never set.
     */
    public static ManagedObject xmlToXmlMo(int settingId, String settingCode, String settingName, String settingXml, MoList feeCategoryMos) {
        Reader reader = new StringReader(settingXml);

        CompositeSettingXmlNode rootNode = new CompositeSettingXmlNode(ManagedObjectBuilder.init(CompositeReturnSettingXmlType.INSTANCE).
                set(CompositeReturnSettingXmlType.ID, settingId).
                set(CompositeReturnSettingXmlType.CODE, settingCode).
                set(CompositeReturnSettingXmlType.NAME, settingName), feeCategoryMos);
        SaxStackParser.parse(createParser(), rootNode, reader);

        return rootNode.managedObjectBuilder.getMo();
    }

    /**
     * Writes one setting tag with an attribute per CompositeReturnSettingXmlType field.
     * FEE_CATEGORY is resolved through moSet and added even when no code is found. Other link
     * fields are resolved through their typology's initial objects and are left out when the code
     * is null. Plain fields are written as they are, except id. Any exception, including a failed
     * Integer cast of a link value, is logged and gives an empty string.
     */
    public static String moToXml(ManagedObject settingMo, MoSet moSet) {
        StringWriter writer = new StringWriter();
        try {
            XmlTag settingXml = XmlWriter.startTag(writer, SETTING_TAG);

            for (Field field : CompositeReturnSettingXmlType.INSTANCE.getFields()) {
                // FEE_CATEGORY is checked before the generic LinkField branch because it must be
                // looked up in moSet by key, not in the typology's built-in list.
                if(field.equals(CompositeReturnSettingXmlType.FEE_CATEGORY)){
                    ObjectType objectType = ((LinkField) field).getTargetType();
                    settingXml.addAttribute(field.getName(), getCodeFromTypologyId((Integer) settingMo.get(field), objectType, moSet));
                }else if (field instanceof LinkField) {
                    ObjectType objectType = ((LinkField) field).getTargetType();
                    String code = getCodeFromTypologyId((Integer) settingMo.get(field), objectType);
                    if (code != null) {
                        settingXml.addAttribute(field.getName(), code);
                    }
                } else {
                    // The id is dropped so the XML holds only setting content; the parsing
                    // overload receives the id as a separate argument.
                    if (!ID_FIELD.equals(field.getName())) {
                        settingXml.addAttribute(field.getName(), settingMo.get(field));
                    }
                }
            }
            settingXml.end();
            return writer.toString();
        } catch (Exception ex) {
            LOG.error(ex);
            return "";
        }
    }

    /**
     * Returns, in input order, the settings whose stored XML has an isDefault attribute that
     * Boolean.parseBoolean reads as true. That means "true" in any letter case; a missing
     * attribute, "yes" or "1" count as false.
     */
    public static MoList defaultSettings(MoList compositeReturnSettingMos) {
        final MoList defaultSettingMos = new MoList();

        for (final ManagedObject compositeReturnSettingMo : compositeReturnSettingMos) {
            // The XML field must be non-null, because StringReader throws NullPointerException on
            // null and that ends the whole loop.
            Reader reader = new StringReader(compositeReturnSettingMo.get(CompositeReturnSettingType.XML));

            DefaultXmlNode rootNode = new DefaultXmlNode() {
                @Override
                public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
                    if (Boolean.parseBoolean(xmlAttrs.getValue(CompositeReturnSettingXmlType.IS_DEFAULT.getName()))) {
                        defaultSettingMos.add(compositeReturnSettingMo);
                    }
                    return SilentXmlNode.INSTANCE;
                }
            };
            SaxStackParser.parse(createParser(), rootNode, reader);
        }
        return defaultSettingMos;
    }

    /**
     * A fee category applies only when the gross method is GROSS_UP or the net method is NET_DOWN;
     * then a null category becomes PRIMARY, and otherwise the result is null.
     */
    public static Integer deduceFeeCategory(Integer feeCategoryId, Integer grossMethod, Integer netMethod) {
        // Example: grossMethod GROSS_UP with feeCategoryId null gives PRIMARY, and with
        // feeCategoryId 7 gives 7. If neither GROSS_UP nor NET_DOWN matches, the result is null
        // even when feeCategoryId is 7.
        return (IntegerUtils.equals(grossMethod, Integer.valueOf(TCompositeGrossNetMethodType.GROSS_UP)) || IntegerUtils.equals(netMethod, Integer.valueOf(TCompositeGrossNetMethodType.NET_DOWN))) ? (feeCategoryId != null ? feeCategoryId : TFeeCategoryType.PRIMARY) : null;
    }

    // parser that does not resolve external entities or load external DTDs
    private static SAXParser createParser() {
        SAXParser parser = new SAXParser();
        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // The three features are set in order, so if one is rejected the later ones are not
            // attempted. The parser is still returned and only a warning is logged.
            LOG.warn(e);
        }
        return parser;
    }

    /**
     * Reverse of getTypologyFromCode. It gives null for non-typology types, null ids, or ids
     * missing from the type's initial objects; otherwise it returns that object's extCode.
     */
    private static String getCodeFromTypologyId(Integer id, ObjectType objectType) {
        if ((!objectType.isTypology()) || (id == null)) {
            return null;
        }

        ManagedObject mo = objectType.getInitialMos().findMo(objectType.getField(ID_FIELD), id);

        if (mo == null) return null;

        return (String) mo.get(objectType.getField(EXT_CODE));
    }

    /**
     * Finds the typology object whose extCode equals code among the type's initial objects, and
     * gives null for non-typology types or when there is no match.
     */
    private static ManagedObject getTypologyFromCode(String code, ObjectType objectType) {
        if (!objectType.isTypology()){
            return null;
        }
        MoList mos = objectType.getInitialMos();
        return mos.findMo(objectType.getField(EXT_CODE), code);
    }

    /**
     * Same result as the two-argument overload, but the object is found in moSet by a single-field
     * key. This lets fee categories that are not part of the typology's initial list still be
     * written as codes.
     */
    private static String getCodeFromTypologyId(Integer id, ObjectType objectType, MoSet moSet) {
        if ((!objectType.isTypology()) || (id == null)) {
            return null;
        }

        ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(objectType, id));

        if (mo == null) {
            return null;
        }

        return (String) mo.get(objectType.getField(EXT_CODE));
    }

    /**
     * Root node for the five-argument xmlToXmlMo. It carries the builder that the caller reads
     * after parsing, plus the fee categories that the fee category attribute may match.
     */
    private static class CompositeSettingXmlNode extends DefaultXmlNode {

        private final ManagedObjectBuilder managedObjectBuilder;
        private final MoList feeCategoryMos;

        private CompositeSettingXmlNode(ManagedObjectBuilder managedObjectBuilder, MoList feeCategoryMos) {
            this.managedObjectBuilder = managedObjectBuilder;
            this.feeCategoryMos = feeCategoryMos;
        }

        @Override
        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
            // Uses the same parseBoolean rule as defaultSettings, so a missing attribute stores
            // false rather than null.
            Boolean isDefault = Boolean.parseBoolean(xmlAttrs.getValue(CompositeReturnSettingXmlType.IS_DEFAULT.getName()));
            ManagedObject returnTypeMo = getTypologyFromCode(xmlAttrs.getValue(CompositeReturnSettingXmlType.RETURN_TYPE.getName()), TGipsReturnTypeType.INSTANCE);
            ManagedObject grossMethodMo = getTypologyFromCode(xmlAttrs.getValue(CompositeReturnSettingXmlType.GROSS_METHOD.getName()), TCompositeGrossNetMethodType.INSTANCE);
            ManagedObject netMethodMo = getTypologyFromCode(xmlAttrs.getValue(CompositeReturnSettingXmlType.NET_METHOD.getName()), TCompositeGrossNetMethodType.INSTANCE);
            ManagedObject feeMethodologyMo = getTypologyFromCode(xmlAttrs.getValue(CompositeReturnSettingXmlType.FEE_METHODOLOGY.getName()), TFeesMethodologyType.INSTANCE);
            ManagedObject excessReturnMethodMo = getTypologyFromCode(xmlAttrs.getValue(CompositeReturnSettingXmlType.EXCESS_RETURN_METHOD.getName()), TStatisticsExcessReturnGeometricType.INSTANCE);
            ManagedObject returnSeriesMethodMo = getTypologyFromCode(xmlAttrs.getValue(CompositeReturnSettingXmlType.RETURN_SERIES_METHOD.getName()), TLogarithmicReturnSerieType.INSTANCE);

            // These links are set even when the lookup returned null, so a missing or unknown code
            // stores a null link. Fee methodology and fee category below are set only when their
            // conditions hold, and are otherwise never touched.
            managedObjectBuilder.set(CompositeReturnSettingXmlType.RETURN_TYPE, returnTypeMo).
                    set(CompositeReturnSettingXmlType.GROSS_METHOD, grossMethodMo).
                    set(CompositeReturnSettingXmlType.NET_METHOD, netMethodMo).
                    set(CompositeReturnSettingXmlType.EXCESS_RETURN_METHOD, excessReturnMethodMo).
                    set(CompositeReturnSettingXmlType.RETURN_SERIES_METHOD, returnSeriesMethodMo).
                    set(CompositeReturnSettingXmlType.IS_DEFAULT, isDefault);
            // Tested on the raw attribute, not on the lookup result, so a present but unknown code
            // still stores null, while an absent attribute leaves the field unset.
            if (xmlAttrs.getValue(CompositeReturnSettingXmlType.FEE_METHODOLOGY.getName()) != null) {
                managedObjectBuilder.set(CompositeReturnSettingXmlType.FEE_METHODOLOGY, feeMethodologyMo);
            }
            if (feeCategoryMos.isNotEmpty()) {
                ManagedObject feeCategoryMo = getFeeCategoryMo(xmlAttrs);

                if (feeCategoryMo != null) {
                    managedObjectBuilder.set(CompositeReturnSettingXmlType.FEE_CATEGORY, feeCategoryMo);
                }
            }
            return SilentXmlNode.INSTANCE;
        }

        private ManagedObject getFeeCategoryMo(Attributes xmlAttrs) {
            // The attribute is matched against EXT_CODE first; the EXT_NAME fallback means a
            // category written by its name is still found.
            ManagedObject feeCategoryMo = feeCategoryMos.findMo(TFeeCategoryType.EXT_CODE, xmlAttrs.getValue(CompositeReturnSettingXmlType.FEE_CATEGORY.getName()));
            if (feeCategoryMo == null)
            {
                // we take the value from extCode,and if we don't find it, we take from extName
                feeCategoryMo = feeCategoryMos.findMo(TFeeCategoryType.EXT_NAME, xmlAttrs.getValue(CompositeReturnSettingXmlType.FEE_CATEGORY.getName()));
            }
            return feeCategoryMo;
        }
    }
}
