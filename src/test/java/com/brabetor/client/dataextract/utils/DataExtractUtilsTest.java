/*
 * Turns a format into XML, where the format's graphic formatter setting has a date pattern
 * containing single quotes. The test then parses that XML and checks that the pattern comes back
 * unchanged as the formatter element's dateTimeFormat attribute.
 */
package com.brabetor.client.dataextract.utils;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatterSettingsType;
import com.brabetor.metamodel.dataextract.DETemplateType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class DataExtractUtilsTest {

    @Test
    public void formatterSettingWithQuotesIsWellFormed() throws Exception {
        // The template and the graphic format share id 1, and the graphic format points at setting
        // 7 through DEFAULT_SETTING_ID.
        MoSet moSet = MoSetBuilder.init()
                .add(ManagedObjectBuilder.init(DETemplateType.INSTANCE).set(DETemplateType.ID, 1)
                        .set(DETemplateType.CODE, "F1").set(DETemplateType.NAME, "Format 1").getMo())
                .add(ManagedObjectBuilder.init(DEGfxFormatType.INSTANCE).set(DEGfxFormatType.ID, 1)
                        .set(DEGfxFormatType.UNIVERSE_UNIQUE_NAME, "U").set(DEGfxFormatType.DEFAULT_SETTING_ID, 7).getMo())
                .add(ManagedObjectBuilder.init(DEGfxFormatterSettingsType.INSTANCE).set(DEGfxFormatterSettingsType.ID, 7)
                        .set(DEGfxFormatterSettingsType.DATE_TIME_PATTERN, "yyyy-MM-dd'T'HH:mm:ss").getMo())
                .getMoSet();

        // Id 1 selects the template above as the format to export.
        String xml = DataExtractUtils.transformToXml(moSet, 1, false);

        // The standard DOM parser throws if the quotes broke the attribute markup, so
        // well-formedness is checked before the value is compared.
        Element formatter = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("formatter").item(0);
        // The first formatter element is read; getAttribute returns an empty string if the
        // attribute is missing, which also fails the comparison.
        assertEquals("yyyy-MM-dd'T'HH:mm:ss", formatter.getAttribute("dateTimeFormat"));
    }
}
