/*
 * Holds the element and attribute names a SAX-based reader uses for source definitions, and turns
 * the attributes of one source-format element into the info object for its source type: file
 * (CSV), SQL, XML or Rimes. Each factory reads attribute names from the SourceFormatType field
 * names and copies the raw strings into a fresh object, so an absent attribute arrives as null
 * from Attributes.getValue. The CSV, SQL, XML and RIMES constants are the strings to compare a
 * source type against before choosing which factory to call.
 */
package com.brabetor.di.formats.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.TSourceTypeType;
import com.brabetor.di.sources.factories.csv.FileInfo;
import com.brabetor.di.sources.factories.rimes.RimesSourceInfo;
import com.brabetor.di.sources.factories.sql.SQLInfo;
import com.brabetor.di.sources.factories.xml.XmlInfo;

import org.xml.sax.Attributes;

/**
 * This class provide constant and basic util related to source read in XML format.
 */
public final class XmlSourceTags {
    public static final String SOURCE = "source";
    public static final String PARAMETERS = "parameters";
    public static final String FORMAT = "format";
    public static final String COLUMN = "column";
    public static final String TRANSPOSITION_VALUE = "transpositionValue";

    /**
     * Package-private, unlike the public tags above, so only readers in this package can refer to
     * these names.
     */
    static final String RULE_PARAM = "parameter";
    static final String RULE = "rule";
    public static final String ADDITIONNAL_PROCESS = "process";
    static final String TRANSCO_PARAM = "transcoParam";

    static final String XML_PATH = "xPath";

    static final String FEED = "feed";

    /**
     * Read once when the class loads from each source-type metamodel object's EXT_NAME field, so
     * these keys follow the metamodel's external names rather than fixed literals.
     */
    static final String CSV = (String) TSourceTypeType.MO_CSV.get((Field) TSourceTypeType.EXT_NAME);
    static final String SQL = (String) TSourceTypeType.MO_SQL.get((Field) TSourceTypeType.EXT_NAME);
    static final String XML = (String) TSourceTypeType.MO_XML.get((Field) TSourceTypeType.EXT_NAME);
    static final String RIMES = (String) TSourceTypeType.MO_RIMES.get((Field) TSourceTypeType.EXT_NAME);

    static FileInfo createCSVInfo(final Attributes xmlAttrs) {
        FileInfo fileInfo = new FileInfo();
        // The second argument is 0 for both counts but 1 for the header line further down, so the
        // two kinds of value fall back differently when their attribute is missing.
        fileInfo.setHeaderCount(IntegerUtils.get(xmlAttrs.getValue(SourceFormatType.HEADER_COUNT.getName()), 0));
        fileInfo.setFooterCount(IntegerUtils.get(xmlAttrs.getValue(SourceFormatType.FOOTER_COUNT.getName()), 0));

        fileInfo.setEncoding(xmlAttrs.getValue(SourceFormatType.ENCODING.getName()));
        fileInfo.setSeparator(xmlAttrs.getValue(SourceFormatType.SEPARATOR.getName()));
        fileInfo.setQuote(xmlAttrs.getValue(SourceFormatType.STRING_SEPARATOR.getName()));
        fileInfo.setRepositoryPath(xmlAttrs.getValue(SourceFormatType.DIRECTORY.getName()));
        fileInfo.setNamingConvention(xmlAttrs.getValue(SourceFormatType.NAMING_CONVENTION.getName()));
        fileInfo.setColumnSizes(xmlAttrs.getValue(SourceFormatType.COLUMNS_SIZES.getName()));

        // The only attribute here named by a literal instead of a SourceFormatType field; the SQL
        // factory reads its URL from SQL_URL instead.
        fileInfo.setUrl(xmlAttrs.getValue("url"));

        // Parsed through BooleanUtils, whereas the Rimes flag below uses an exact string
        // comparison.
        fileInfo.setHeaderBased(BooleanUtils.getBooleanValue(xmlAttrs.getValue(SourceFormatType.IS_HEADER_BASED.getName())));
        fileInfo.setHeaderLine(IntegerUtils.get(xmlAttrs.getValue(SourceFormatType.HEADER_REFERENCES_LINE.getName()), 1));
        return fileInfo;
    }

    static SQLInfo createSQLInfo(final Attributes xmlAttrs) {
        SQLInfo sqlInfo = new SQLInfo();
        // Uses getInteger with no fallback argument, unlike the counts in the CSV factory.
        sqlInfo.setExternalDataSourceId(IntegerUtils.getInteger(xmlAttrs.getValue(SourceFormatType.EXTERNAL_DATASOURCE.getName())));
        sqlInfo.setUrl(xmlAttrs.getValue(SourceFormatType.SQL_URL.getName()));

        sqlInfo.setUsername(xmlAttrs.getValue(SourceFormatType.USER_NAME.getName()));
        sqlInfo.setPassword(xmlAttrs.getValue(SourceFormatType.PASSWORD.getName()));

        sqlInfo.setQuery(xmlAttrs.getValue(SourceFormatType.SQL_QUERY.getName()));
        sqlInfo.setSubQuery(xmlAttrs.getValue(SourceFormatType.SQL_SUB_QUERY.getName()));
        return sqlInfo;
    }

    static XmlInfo createXMLInfo(final Attributes xmlAttrs) {
        XmlInfo xmlInfo = new XmlInfo();

        xmlInfo.setRepositoryPath(xmlAttrs.getValue(SourceFormatType.DIRECTORY.getName()));
        xmlInfo.setNamingConvention(xmlAttrs.getValue(SourceFormatType.NAMING_CONVENTION.getName()));
        xmlInfo.setUrl(xmlAttrs.getValue("url"));
        xmlInfo.setLineTag(xmlAttrs.getValue(SourceFormatType.XML_LINE_TAG.getName()));
        return xmlInfo;
    }

    static RimesSourceInfo createRimesSourceInfo(final Attributes xmlAttrs) {
        String stream = xmlAttrs.getValue(SourceFormatType.STREAM.getName());
        String feedFamily = xmlAttrs.getValue(SourceFormatType.FEED_FAMILY.getName());
        // True only for the exact lowercase text "true"; an absent attribute, "TRUE" or "yes" all
        // give false.
        boolean autoValidateFeed = "true".equals(xmlAttrs.getValue(SourceFormatType.AUTO_VALIDATE_FEED.getName()));
        String rimesAllEnumType = xmlAttrs.getValue(SourceFormatType.RIMES_ALL_ENUM_TYPE.getName());
        // The raw attribute, null when absent, goes straight to AllType.find, which picks the enum
        // value passed to the constructor.
        RimesSourceInfo.AllType allType = RimesSourceInfo.AllType.find(rimesAllEnumType);
        return new RimesSourceInfo(stream, feedFamily, autoValidateFeed, allType);
    }

}
