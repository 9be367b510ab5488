/*
 * Defines the metamodel type for the T_LANGUAGE table (a typology and system type) and fills it
 * with one row per language. Static initialization runs strictly in text order. The shared builder
 * is created first, then the ISO-code, code and name fields are registered on it. The first static
 * block sets the key, index, stringifier fields and functional key and queues the translation
 * link. Only then does each MoTLanguageType constructor add a row to the same builder, starting
 * with MO_ANGLAIS and ending with the second static block.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TLanguageType {

    /**
     * Private static builder shared by every field initializer, both static blocks and every
     * MoTLanguageType constructor. Each of those runs during class initialization, after this line
     * and in text order.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TLanguage")
            .setTableName("T_LANGUAGE")
            .setAsTypology()
            .setAsSystem();

    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * The ISO code is the primary key (see addKey below). It is non-null and at most 3 characters,
     * so each row id passed to the constructor must fit that length.
     */
    public static final StringField ID_ISO_CODE = FieldFactory.init(builder, "id", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
    public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
    public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);


    static {
        // The key must be added before createIndexFromPk, which builds its index from the key that
        // is on the builder at that moment.
        builder.addKey(ID_ISO_CODE);
        builder.createIndexFromPk();
        // Rows are named by EXT_NAME and coded by EXT_CODE when stringified. For example, the "de"
        // row reads as code "de" with name "Allemand".
        TypeStringifiers.setNamingField(builder, EXT_NAME);

        TypeStringifiers.setCodeField(builder, EXT_CODE);
        // EXT_CODE is also registered as the functional key, so rows are told apart by their
        // external code as well as by the ISO-code primary key.
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{EXT_CODE});

        // The translation type is linked inside a postInit callback, so TLanguageLgType.INSTANCE
        // is only read when complete() runs, not while this class is still being statically
        // initialized. Its NAME field is then declared as the translation of this type's name.
        builder.postInit(new ObjectType.CompleteInit() {

            @Override
            public void complete() {
                builder.createLg(TLanguageLgType.INSTANCE)
                        .translateName(TLanguageLgType.NAME);
            }
        });

    }

    /**
     * Row holder for this type, written against INSTANCE and the static field constants. It can
     * only be built after those statics are set, which the text order guarantees.
     */
    static class MoTLanguageType extends WritableManagedObject{
        
        public MoTLanguageType(String languageIsoCode, String extCode, String extName){
            super(INSTANCE);
            set(ID_ISO_CODE, languageIsoCode);
            set(EXT_CODE, extCode);
            set(EXT_NAME, extName);
            // Registering with the builder here is what keeps each row, so the bare "new" calls
            // below need no variable. Each constructor call adds exactly one row.
            builder.add(this);
        }
        
    }

    /**
     * English row kept as a constant so other code can refer to it directly. Its field initializer
     * runs after the first static block, so the key and functional key already exist when it is
     * added.
     */
    public static final MoTLanguageType MO_ANGLAIS  = new MoTLanguageType("en", "en", "Anglais");
    
    static {
        // Every row in this block passes the same string as ISO code and external code, for
        // example "fr" and "fr" for "Français". Rows are added in the order written.
        new MoTLanguageType("aa", "aa", "Afar");
        new MoTLanguageType("ab", "ab", "Abkhazian");
        new MoTLanguageType("af", "af", "Afrikaans");
        new MoTLanguageType("am", "am", "Amharic");
        new MoTLanguageType("ar", "ar", "Arabe");
        new MoTLanguageType("as", "as", "Assamese");
        new MoTLanguageType("ay", "ay", "Aymara");
        new MoTLanguageType("az", "az", "Azerbaijani");
        new MoTLanguageType("ba", "ba", "Bashkir");
        new MoTLanguageType("be", "be", "Byelorussian");
        new MoTLanguageType("bg", "bg", "Bulgare");
        new MoTLanguageType("bh", "bh", "Bihari");
        new MoTLanguageType("bi", "bi", "Bislama");
        new MoTLanguageType("bn", "bn", "Bengali");
        new MoTLanguageType("bo", "bo", "Tibetan");
        new MoTLanguageType("br", "br", "Breton");
        new MoTLanguageType("ca", "ca", "Catalan");
        new MoTLanguageType("co", "co", "Corse");
        new MoTLanguageType("cs", "cs", "Czech");
        new MoTLanguageType("cy", "cy", "Welsh");
        new MoTLanguageType("da", "da", "Danois");
        new MoTLanguageType("de", "de", "Allemand");
        new MoTLanguageType("dz", "dz", "Bhutani");
        new MoTLanguageType("el", "el", "Grec");
        new MoTLanguageType("eo", "eo", "Esperanto");
        new MoTLanguageType("es", "es", "Espagnol");
        new MoTLanguageType("et", "et", "Estonien");
        new MoTLanguageType("eu", "eu", "Basque");
        new MoTLanguageType("fa", "fa", "Persian");
        new MoTLanguageType("fi", "fi", "Finlandais");
        new MoTLanguageType("fj", "fj", "Fiji");
        new MoTLanguageType("fo", "fo", "Faeroese");
        new MoTLanguageType("fr", "fr", "Français");
        new MoTLanguageType("fy", "fy", "Frisian");
        new MoTLanguageType("ga", "ga", "Irlandais");
        new MoTLanguageType("gd", "gd", "Scots, Gaelic");
        new MoTLanguageType("gl", "gl", "Galician");
        new MoTLanguageType("gn", "gn", "Guarani");
        new MoTLanguageType("gu", "gu", "Gujarati");
        new MoTLanguageType("ha", "ha", "Hausa");
        new MoTLanguageType("he", "he", "Hébreu");
        new MoTLanguageType("hi", "hi", "Hindi");
        new MoTLanguageType("hr", "hr", "Croatian");
        new MoTLanguageType("hu", "hu", "Hongrois");
        new MoTLanguageType("hy", "hy", "Armenien");
        new MoTLanguageType("ia", "ia", "Interlingua");
        new MoTLanguageType("id", "id", "Indonesien");
        new MoTLanguageType("ie", "ie", "Interlingue");
        new MoTLanguageType("ik", "ik", "Inupiak");
        new MoTLanguageType("in", "in", "Indonesian");
        new MoTLanguageType("is", "is", "Icelandic");
        new MoTLanguageType("it", "it", "Italien");
        new MoTLanguageType("iu", "iu", "Inuktitut");
        new MoTLanguageType("iw", "iw", "Hebrew (obsolete)");
        new MoTLanguageType("ja", "ja", "Japonais");
        new MoTLanguageType("ji", "ji", "Yiddish (obsolete)");
        new MoTLanguageType("jw", "jw", "Javanese");
        new MoTLanguageType("ka", "ka", "Georgien");
        new MoTLanguageType("kk", "kk", "Kazakh");
        new MoTLanguageType("kl", "kl", "Greenlandic");
        new MoTLanguageType("km", "km", "Cambodian");
        new MoTLanguageType("kn", "kn", "Kannada");
        new MoTLanguageType("ko", "ko", "Coréen");
        new MoTLanguageType("ks", "ks", "Kashmiri");
        new MoTLanguageType("ku", "ku", "Kurdish");
        new MoTLanguageType("ky", "ky", "Kirghiz");
        new MoTLanguageType("la", "la", "Latin");
        new MoTLanguageType("ln", "ln", "Lingala");
        new MoTLanguageType("lo", "lo", "Laothian");
        new MoTLanguageType("lt", "lt", "Lithuanien");
        new MoTLanguageType("lv", "lv", "Latvian, Lettish");
        new MoTLanguageType("mg", "mg", "Malagasy");
        new MoTLanguageType("mi", "mi", "Maori");
        new MoTLanguageType("mk", "mk", "Macedonien");
        new MoTLanguageType("ml", "ml", "Malayalam");
        new MoTLanguageType("mn", "mn", "Mongolian");
        new MoTLanguageType("mo", "mo", "Moldavian");
        new MoTLanguageType("mr", "mr", "Marathi");
        new MoTLanguageType("ms", "ms", "Malay");
        new MoTLanguageType("mt", "mt", "Maltese");
        new MoTLanguageType("my", "my", "Burmese");
        new MoTLanguageType("na", "na", "Nauru");
        new MoTLanguageType("ne", "ne", "Nepali");
        new MoTLanguageType("nl", "nl", "Hollandais");
        new MoTLanguageType("no", "no", "Norwegian");
        new MoTLanguageType("oc", "oc", "Occitan");
        new MoTLanguageType("om", "om", "(Afan), Oromo");
        new MoTLanguageType("or", "or", "Oriya");
        new MoTLanguageType("pa", "pa", "Punjabi");
        new MoTLanguageType("pl", "pl", "Polonais");
        new MoTLanguageType("ps", "ps", "Pashto, Pushto");
        new MoTLanguageType("pt", "pt", "Portuguese");
        new MoTLanguageType("qu", "qu", "Quechua");
        new MoTLanguageType("rm", "rm", "Rhaeto-Romance");
        new MoTLanguageType("rn", "rn", "Kirundi");
        new MoTLanguageType("ro", "ro", "Romanian");
        new MoTLanguageType("ru", "ru", "Russe");
        new MoTLanguageType("rw", "rw", "Kinyarwanda");
        new MoTLanguageType("sa", "sa", "Sanskrit");
        new MoTLanguageType("sd", "sd", "Sindhi");
        new MoTLanguageType("sg", "sg", "Sangro");
        new MoTLanguageType("sh", "sh", "Serbo-Croatian");
        new MoTLanguageType("si", "si", "Singhalese");
        new MoTLanguageType("sk", "sk", "Slovak");
        new MoTLanguageType("sl", "sl", "Slovenian");
        new MoTLanguageType("sm", "sm", "Samoan");
        new MoTLanguageType("sn", "sn", "Shona");
        new MoTLanguageType("so", "so", "Somali");
        new MoTLanguageType("sq", "sq", "Albanian");
        new MoTLanguageType("sr", "sr", "Serbian");
        new MoTLanguageType("ss", "ss", "Siswati");
        new MoTLanguageType("st", "st", "Sesotho");
        new MoTLanguageType("su", "su", "Sundanese");
        new MoTLanguageType("sv", "sv", "Suédois");
        new MoTLanguageType("sw", "sw", "Swahili");
        new MoTLanguageType("ta", "ta", "Tamil");
        new MoTLanguageType("te", "te", "Tegulu");
        new MoTLanguageType("tg", "tg", "Tajik");
        new MoTLanguageType("th", "th", "Thai");
        new MoTLanguageType("ti", "ti", "Tigrinya");
        new MoTLanguageType("tk", "tk", "Turkmen");
        new MoTLanguageType("tl", "tl", "Tagalog");
        new MoTLanguageType("tn", "tn", "Setswana");
        new MoTLanguageType("to", "to", "Tonga");
        new MoTLanguageType("tr", "tr", "Turque");
        new MoTLanguageType("ts", "ts", "Tsonga");
        new MoTLanguageType("tt", "tt", "Tatar");
        new MoTLanguageType("tw", "tw", "Twi");
        new MoTLanguageType("ug", "ug", "Uigur");
        new MoTLanguageType("uk", "uk", "Ukrainien");
        new MoTLanguageType("ur", "ur", "Urdu");
        new MoTLanguageType("uz", "uz", "Uzbek");
        new MoTLanguageType("vi", "vi", "Vietnamese");
        new MoTLanguageType("vo", "vo", "Volapuk");
        new MoTLanguageType("wo", "wo", "Wolof");
        new MoTLanguageType("ws", "ws", "Acme Code For Web Services");
        new MoTLanguageType("xh", "xh", "Xhosa");
        new MoTLanguageType("y", "y", "Yiddish");
        new MoTLanguageType("yo", "yo", "Yoruba");
        new MoTLanguageType("za", "za", "Zuang");
        new MoTLanguageType("zh", "zh", "Chinois");
        new MoTLanguageType("zu", "zu", "Zulu");

        // This row's external code and name are both "English (US)" while its key is "us", so its
        // functional-key value differs from its primary key. The 12 characters fit within
        // EXT_CODE's 20-character limit.
        new MoTLanguageType("us", "English (US)", "English (US)");
    }
}
