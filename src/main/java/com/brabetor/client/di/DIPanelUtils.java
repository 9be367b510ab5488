/*
 * Static helpers shared by the data-import panels. computeDictionary runs a dictionary-load
 * operation through MoAccess and feeds each returned XML string into one DictionaryBuilder.
 * parseToMo uses that dictionary to turn a format's XML into its single source-format object, and
 * the two predicates read options off that object. Call computeDictionary first, because parseToMo
 * needs the dictionary it builds.
 */
package com.brabetor.client.di;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryBuilder;
import com.brabetor.di.dictionaries.xml.XmlDictionaryParser;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.formats.xml.SourceChecker;
import com.brabetor.di.formats.xml.XmlSourceParser;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.TImpactAnalysisModeType;
import com.brabetor.di.metamodel.format.TSourceTypeType;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.di.operations.DIDictionaryLoadOpContext;
import com.brabetor.metamodel.BrabetorTypesRepository;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class DIPanelUtils {

    static Dictionary computeDictionary(JPanel parentComponent, MoAccess moAccess, DIMessageHandler messageHandler) {

        ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();
        DictionaryBuilder dictionaryBuilder = DictionaryBuilder.init(messageHandler, objectTypesRepository);
        // Any exception, whether from the operation or from parsing, is swallowed here, and
        // dictionaryBuilder.get() is returned either way, so callers never see a load failure.
        try {

            DIDictionaryLoadOpContext context = DIDictionaryLoadOpContext.init(new MoOperationErrorCallbackDialog(parentComponent));
            moAccess.runOperation(context);

            String[] dictionary = context.getDictionary();

            // Every string is parsed into the same builder, so entries from several dictionaries
            // end up merged in one result.
            for (String dico : dictionary) {
                XmlDictionaryParser.parse(dico, dictionaryBuilder, messageHandler, objectTypesRepository);
            }
        } catch (Exception e) {
            //don't process, dictionary is empty.
        }
        return dictionaryBuilder.get();
    }

    static boolean isWithImpactAnalysis(ManagedObject sourceMo) {
        return TImpactAnalysisModeType.WITH_IMPACT_ANALYSIS.equals(sourceMo.get(SourceFormatType.IMPACT_ANALYSIS_MODE));
    }

    static boolean isDataProviderFormat(ManagedObject sourceMo) {
        return TSourceTypeType.RIMES.equals(sourceMo.get(SourceFormatType.SOURCE_TYPE));
    }

    static ManagedObject parseToMo(String xml, Dictionary dictionary) {
        MoSet moSet = MoSetBuilder.init().getMoSet();
        // The XML is parsed into a fresh MoSet, and only objects of SourceFormatType are kept.
        MoList sourceMos = XmlSourceParser.parseToMos(xml, SourceChecker.NULL, dictionary, moSet)
                .filter(SourceFormatType.INSTANCE);

        // Exactly one source format is required: zero or two both throw, so getFirstOrNull below
        // never returns null.
        if (sourceMos.size() != 1) {
            throw new InvalidCodeException("Invalid Format");
        }

        return sourceMos.getFirstOrNull();
    }

    static JCheckBox createValuationRecomputeCheckBox() {
        JCheckBox rvCheckBox = new JCheckBox();
        // The box gets a fixed component name but no text, because callers place a separate label
        // beside it.
        rvCheckBox.setName("recomputeValuationCheckBox");
        return rvCheckBox;
    }
}
