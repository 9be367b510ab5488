/*
 * Builds the metamodel for a reference table, T_LANGUAGE_LG, that maps a language code and a
 * display-language code to a readable language name, and fills it with rows when the class is
 * initialized. One static ObjectTypeBuilder is shared by everything here: the field constants are
 * declared on it, the static block declares the two-part key and the index, and each
 * MoTLanguageLgType constructed afterwards writes its three values and hands itself to that same
 * builder. Java runs static initializers in textual order, so the builder, INSTANCE and all three
 * fields exist before the first row is created. Reading INSTANCE or any field from outside
 * triggers that whole sequence, including all 288 row constructions.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * Exposes its object type and field constants only as static members; all setup happens in the
 * static initializer at the end.
 */
public class TLanguageLgType {
  /**
   * Private builder for type name TLanguageLg stored in table T_LANGUAGE_LG; it is declared first
   * because every initializer below and the nested constructor read it during class
   * initialization.
   */
  static final private ObjectTypeBuilder builder = new ObjectTypeBuilder("TLanguageLg").setTableName("T_LANGUAGE_LG");

  /**
   * Taken from the builder before any field is declared on it; the fields and rows added later go
   * to the same builder. Rows pass this value to their superclass constructor, so it must be
   * assigned before the static block runs, which textual order guarantees.
   */
  public static final ObjectType INSTANCE = builder.getObjectType();

  /**
   * First key component, the language being named, exposed as property id and stored in column
   * T_L_LANGUAGE_ISO_CODE. It is non-null with a maximum length of 3; the stored values are one or
   * two characters, such as y and aa, so all of them fit.
   */
  public static final StringField ID_ISO_CODE = FieldFactory.init(builder, "id", "T_L_LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

  /**
   * Second key component, the language the name is written in; the rows here use only en and fr.
   * It is also non-null and limited to 3 characters.
   */
  public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

  /**
   * Display name of up to 40 characters; setNullAllowed is not called on it, unlike the two key
   * fields. The longest value below, Brabetor Code For Web Services, is 30 characters. Names need
   * not be unique: in English, ia and ie both map to Interlingua, and id and in both map to
   * Indonesian.
   */
  public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(40);

  // Each instance registers itself as a row of the builder on construction.
  static class MoTLanguageLgType extends WritableManagedObject {

    /**
     * Arguments follow the field order: the named language code, the display-language code, then
     * the name. For example, (de, fr, Allemand) gives the French name of German.
     */
    public MoTLanguageLgType(String idIsoCode, String languageIsoCode, String name) {
      // Passes INSTANCE up before any value is set, which is why INSTANCE has to be initialized
      // before the first row is built.
      super(INSTANCE);
      set((Field) ID_ISO_CODE, idIsoCode);
      set((Field) LANGUAGE_ISO_CODE, languageIsoCode);
      set((Field) NAME, name);
      // Registration is the last step, so the builder receives an object whose three values are
      // already set. The static block discards the result of every new expression, so this call
      // keeps the only reference; without it the rows would be unreachable. Any construction
      // elsewhere in the package also adds a row.
      builder.add(this);
    }

  }

  // Language names keyed by (language code, display language code).
  static {

    // The key is composite because each code appears once per display language, so ID_ISO_CODE
    // alone would repeat; for example, aa occurs under both en and fr. The two components are
    // declared in the order (code, display language).
    builder.addKey((Field) ID_ISO_CODE);
    builder.addKey((Field) LANGUAGE_ISO_CODE);

    // Called after both addKey calls, so both key fields are declared on the builder when the
    // index is built, and before any row is constructed.
    builder.createIndexFromPk();

    // English block: 144 rows with display language en, ordered alphabetically by code except for
    // the trailing us entry. Because each code appears once, no (code, en) pair repeats.
    new MoTLanguageLgType("aa", "en", "Afar");
    new MoTLanguageLgType("ab", "en", "Abkhazian");
    new MoTLanguageLgType("af", "en", "Afrikaans");
    new MoTLanguageLgType("am", "en", "Amharic");
    new MoTLanguageLgType("ar", "en", "Arabic");
    new MoTLanguageLgType("as", "en", "Assamese");
    new MoTLanguageLgType("ay", "en", "Aymara");
    new MoTLanguageLgType("az", "en", "Azerbaijani");
    new MoTLanguageLgType("ba", "en", "Bashkir");
    new MoTLanguageLgType("be", "en", "Byelorussian");
    new MoTLanguageLgType("bg", "en", "Bulgarian");
    new MoTLanguageLgType("bh", "en", "Bihari");
    new MoTLanguageLgType("bi", "en", "Bislama");
    new MoTLanguageLgType("bn", "en", "Bengali");
    new MoTLanguageLgType("bo", "en", "Tibetan");
    new MoTLanguageLgType("br", "en", "Breton");
    new MoTLanguageLgType("ca", "en", "Catalan");
    new MoTLanguageLgType("co", "en", "Corsican");
    new MoTLanguageLgType("cs", "en", "Czech");
    new MoTLanguageLgType("cy", "en", "Welsh");
    new MoTLanguageLgType("da", "en", "Danish");
    new MoTLanguageLgType("de", "en", "German");
    new MoTLanguageLgType("dz", "en", "Bhutani");
    new MoTLanguageLgType("el", "en", "Greek");
    new MoTLanguageLgType("en", "en", "English");
    new MoTLanguageLgType("eo", "en", "Esperanto");
    new MoTLanguageLgType("es", "en", "Spanish");
    new MoTLanguageLgType("et", "en", "Estonian");
    new MoTLanguageLgType("eu", "en", "Basque");
    new MoTLanguageLgType("fa", "en", "Persian");
    new MoTLanguageLgType("fi", "en", "Finnish");
    new MoTLanguageLgType("fj", "en", "Fijiian");
    new MoTLanguageLgType("fo", "en", "Faeroesian");
    new MoTLanguageLgType("fr", "en", "French");
    new MoTLanguageLgType("fy", "en", "Frisian");
    new MoTLanguageLgType("ga", "en", "Gaelic");
    new MoTLanguageLgType("gd", "en", "Scots, Gaelic");
    new MoTLanguageLgType("gl", "en", "Galician");
    new MoTLanguageLgType("gn", "en", "Guarani");
    new MoTLanguageLgType("gu", "en", "Gujarati");
    new MoTLanguageLgType("ha", "en", "Hausa");
    new MoTLanguageLgType("he", "en", "Hebrew");
    new MoTLanguageLgType("hi", "en", "Hindi");
    new MoTLanguageLgType("hr", "en", "Croatian");
    new MoTLanguageLgType("hu", "en", "Hungarian");
    new MoTLanguageLgType("hy", "en", "Armenian");
    new MoTLanguageLgType("ia", "en", "Interlingua");
    new MoTLanguageLgType("id", "en", "Indonesian");
    new MoTLanguageLgType("ie", "en", "Interlingua");
    new MoTLanguageLgType("ik", "en", "Inupiak");
    new MoTLanguageLgType("in", "en", "Indonesian");
    new MoTLanguageLgType("is", "en", "Icelandic");
    new MoTLanguageLgType("it", "en", "Italian");
    new MoTLanguageLgType("iu", "en", "Inuktitut");
    // iw and he are separate codes with different names, so each resolves to its own row.
    new MoTLanguageLgType("iw", "en", "Hebrew (obsolete)");
    new MoTLanguageLgType("ja", "en", "Japanese");
    new MoTLanguageLgType("ji", "en", "Yiddish (obsolete)");
    new MoTLanguageLgType("jw", "en", "Javanese");
    new MoTLanguageLgType("ka", "en", "Georgian");
    new MoTLanguageLgType("kk", "en", "Kazakh");
    new MoTLanguageLgType("kl", "en", "Greenlandic");
    new MoTLanguageLgType("km", "en", "Cambodian");
    new MoTLanguageLgType("kn", "en", "Kannada");
    new MoTLanguageLgType("ko", "en", "Korean");
    new MoTLanguageLgType("ks", "en", "Kashmiri");
    new MoTLanguageLgType("ku", "en", "Kurdish");
    new MoTLanguageLgType("ky", "en", "Kirghiz");
    new MoTLanguageLgType("la", "en", "Latin");
    new MoTLanguageLgType("ln", "en", "Lingala");
    new MoTLanguageLgType("lo", "en", "Laothian");
    new MoTLanguageLgType("lt", "en", "Lithuanian");
    new MoTLanguageLgType("lv", "en", "Latvian");
    new MoTLanguageLgType("mg", "en", "Malagasy");
    new MoTLanguageLgType("mi", "en", "Maori");
    new MoTLanguageLgType("mk", "en", "Macedonian");
    new MoTLanguageLgType("ml", "en", "Malayalam");
    new MoTLanguageLgType("mn", "en", "Mongolian");
    new MoTLanguageLgType("mo", "en", "Moldavian");
    new MoTLanguageLgType("mr", "en", "Marathi");
    new MoTLanguageLgType("ms", "en", "Malay");
    new MoTLanguageLgType("mt", "en", "Maltese");
    new MoTLanguageLgType("my", "en", "Burmese");
    new MoTLanguageLgType("na", "en", "Nauru");
    new MoTLanguageLgType("ne", "en", "Nepali");
    new MoTLanguageLgType("nl", "en", "Dutch");
    new MoTLanguageLgType("no", "en", "Norwegian");
    new MoTLanguageLgType("oc", "en", "Occitan");
    new MoTLanguageLgType("om", "en", "(Afan), Oromo");
    new MoTLanguageLgType("or", "en", "Oriya");
    new MoTLanguageLgType("pa", "en", "Punjabi");
    new MoTLanguageLgType("pl", "en", "Polish");
    new MoTLanguageLgType("ps", "en", "Pashto, Pushto");
    new MoTLanguageLgType("pt", "en", "Portuguese");
    new MoTLanguageLgType("qu", "en", "Quechua");
    new MoTLanguageLgType("rm", "en", "Rhaeto-Romance");
    new MoTLanguageLgType("rn", "en", "Kirundi");
    new MoTLanguageLgType("ro", "en", "Romanian");
    new MoTLanguageLgType("ru", "en", "Russian");
    new MoTLanguageLgType("rw", "en", "Kinyarwanda");
    new MoTLanguageLgType("sa", "en", "Sanskrit");
    new MoTLanguageLgType("sd", "en", "Sindhi");
    new MoTLanguageLgType("sg", "en", "Sangro");
    new MoTLanguageLgType("sh", "en", "Serbo-Croatian");
    new MoTLanguageLgType("si", "en", "Singhalese");
    new MoTLanguageLgType("sk", "en", "Slovak");
    new MoTLanguageLgType("sl", "en", "Slovenian");
    new MoTLanguageLgType("sm", "en", "Samoan");
    new MoTLanguageLgType("sn", "en", "Shona");
    new MoTLanguageLgType("so", "en", "Somalian");
    new MoTLanguageLgType("sq", "en", "Albanian");
    new MoTLanguageLgType("sr", "en", "Serbian");
    new MoTLanguageLgType("ss", "en", "Siswati");
    new MoTLanguageLgType("st", "en", "Sesotho");
    new MoTLanguageLgType("su", "en", "Sundanese");
    new MoTLanguageLgType("sv", "en", "Swedish");
    new MoTLanguageLgType("sw", "en", "Swahili");
    new MoTLanguageLgType("ta", "en", "Tamil");
    new MoTLanguageLgType("te", "en", "Tegulu");
    new MoTLanguageLgType("tg", "en", "Tajik");
    new MoTLanguageLgType("th", "en", "Thai");
    new MoTLanguageLgType("ti", "en", "Tigrinya");
    new MoTLanguageLgType("tk", "en", "Turkmen");
    new MoTLanguageLgType("tl", "en", "Tagalog");
    new MoTLanguageLgType("tn", "en", "Setswana");
    new MoTLanguageLgType("to", "en", "Tonga");
    new MoTLanguageLgType("tr", "en", "Turkish");
    new MoTLanguageLgType("ts", "en", "Tsonga");
    new MoTLanguageLgType("tt", "en", "Tatar");
    new MoTLanguageLgType("tw", "en", "Twi");
    new MoTLanguageLgType("ug", "en", "Uigur");
    new MoTLanguageLgType("uk", "en", "Ukranian");
    new MoTLanguageLgType("ur", "en", "Urdu");
    new MoTLanguageLgType("uz", "en", "Uzbek");
    new MoTLanguageLgType("vi", "en", "Vietnamese");
    new MoTLanguageLgType("vo", "en", "Volapuk");
    new MoTLanguageLgType("wo", "en", "Wolof");
    new MoTLanguageLgType("ws", "en", "Brabetor Code For Web Services");
    new MoTLanguageLgType("xh", "en", "Xhosa");
    // The only one-character code, still within the 3-character limit of ID_ISO_CODE.
    new MoTLanguageLgType("y", "en", "Yiddish");
    new MoTLanguageLgType("yo", "en", "Yoruba");
    new MoTLanguageLgType("za", "en", "Zuang");
    new MoTLanguageLgType("zh", "en", "Chinese");
    new MoTLanguageLgType("zu", "en", "Zulu");
    // Listed after zu, outside the alphabetical run; its key pair (us, en) is still distinct from
    // every other row.
    new MoTLanguageLgType("us", "en", "English (US)");

    // French block: the same 144 codes in the same order with display language fr, giving 288 rows
    // in total. Several names are left untranslated, such as Afar. ga and gd share Gaélique, which
    // is possible because NAME is not part of the key. Supporting a further display language means
    // adding another such block with a new second argument.
    new MoTLanguageLgType("aa", "fr", "Afar");
    new MoTLanguageLgType("ab", "fr", "Abkhazian");
    new MoTLanguageLgType("af", "fr", "Afrikaans");
    new MoTLanguageLgType("am", "fr", "Amharique");
    new MoTLanguageLgType("ar", "fr", "Arabe");
    new MoTLanguageLgType("as", "fr", "Assamais");
    new MoTLanguageLgType("ay", "fr", "Aymara");
    new MoTLanguageLgType("az", "fr", "Azerbaijani");
    new MoTLanguageLgType("ba", "fr", "Bashkir");
    new MoTLanguageLgType("be", "fr", "Biélorusse");
    new MoTLanguageLgType("bg", "fr", "Bulgare");
    new MoTLanguageLgType("bh", "fr", "Bihari");
    new MoTLanguageLgType("bi", "fr", "Bislama");
    new MoTLanguageLgType("bn", "fr", "Bengali");
    new MoTLanguageLgType("bo", "fr", "Tibétain");
    new MoTLanguageLgType("br", "fr", "Breton");
    new MoTLanguageLgType("ca", "fr", "Catalan");
    new MoTLanguageLgType("co", "fr", "Corse");
    new MoTLanguageLgType("cs", "fr", "Tchèque");
    new MoTLanguageLgType("cy", "fr", "Gallois");
    new MoTLanguageLgType("da", "fr", "Danois");
    new MoTLanguageLgType("de", "fr", "Allemand");
    new MoTLanguageLgType("dz", "fr", "Bhutani");
    new MoTLanguageLgType("el", "fr", "Grec");
    new MoTLanguageLgType("en", "fr", "Anglais");
    new MoTLanguageLgType("eo", "fr", "Esperanto");
    new MoTLanguageLgType("es", "fr", "Espagnol");
    new MoTLanguageLgType("et", "fr", "Estonien");
    new MoTLanguageLgType("eu", "fr", "Basque");
    new MoTLanguageLgType("fa", "fr", "Persan");
    new MoTLanguageLgType("fi", "fr", "Finlandais");
    new MoTLanguageLgType("fj", "fr", "Fiji");
    new MoTLanguageLgType("fo", "fr", "Faeroese");
    new MoTLanguageLgType("fr", "fr", "Français");
    new MoTLanguageLgType("fy", "fr", "Frisian");
    new MoTLanguageLgType("ga", "fr", "Gaélique");
    new MoTLanguageLgType("gd", "fr", "Gaélique");
    new MoTLanguageLgType("gl", "fr", "Galicien");
    new MoTLanguageLgType("gn", "fr", "Guaranie");
    new MoTLanguageLgType("gu", "fr", "Gujaratie");
    new MoTLanguageLgType("ha", "fr", "Hausa");
    new MoTLanguageLgType("he", "fr", "Hébreu");
    new MoTLanguageLgType("hi", "fr", "Hindi");
    new MoTLanguageLgType("hr", "fr", "Croate");
    new MoTLanguageLgType("hu", "fr", "Hongrois");
    new MoTLanguageLgType("hy", "fr", "Arménien");
    new MoTLanguageLgType("ia", "fr", "Interlingue");
    new MoTLanguageLgType("id", "fr", "Indonesien");
    new MoTLanguageLgType("ie", "fr", "Interlingue");
    new MoTLanguageLgType("ik", "fr", "Inupiak");
    new MoTLanguageLgType("in", "fr", "Indonesien");
    new MoTLanguageLgType("is", "fr", "Islandais");
    new MoTLanguageLgType("it", "fr", "Italien");
    new MoTLanguageLgType("iu", "fr", "Inuktitut");
    new MoTLanguageLgType("iw", "fr", "Hébreu (obsolète)");
    new MoTLanguageLgType("ja", "fr", "Japonais");
    new MoTLanguageLgType("ji", "fr", "Yiddish (obsolete)");
    new MoTLanguageLgType("jw", "fr", "Javanais");
    new MoTLanguageLgType("ka", "fr", "Georgien");
    new MoTLanguageLgType("kk", "fr", "Kazakh");
    new MoTLanguageLgType("kl", "fr", "Groënlandais");
    new MoTLanguageLgType("km", "fr", "Cambodgien");
    new MoTLanguageLgType("kn", "fr", "Kannada");
    new MoTLanguageLgType("ko", "fr", "Coréen");
    new MoTLanguageLgType("ks", "fr", "Kashmiri");
    new MoTLanguageLgType("ku", "fr", "Kurde");
    new MoTLanguageLgType("ky", "fr", "Kirghiz");
    new MoTLanguageLgType("la", "fr", "Latin");
    new MoTLanguageLgType("ln", "fr", "Lingala");
    new MoTLanguageLgType("lo", "fr", "Laothien");
    new MoTLanguageLgType("lt", "fr", "Lithuanien");
    new MoTLanguageLgType("lv", "fr", "Latvien");
    new MoTLanguageLgType("mg", "fr", "Malgache");
    new MoTLanguageLgType("mi", "fr", "Maori");
    new MoTLanguageLgType("mk", "fr", "Macédonien");
    new MoTLanguageLgType("ml", "fr", "Malayalam");
    new MoTLanguageLgType("mn", "fr", "Mongol");
    new MoTLanguageLgType("mo", "fr", "Moldave");
    new MoTLanguageLgType("mr", "fr", "Marathi");
    new MoTLanguageLgType("ms", "fr", "Malay");
    new MoTLanguageLgType("mt", "fr", "Maltais");
    new MoTLanguageLgType("my", "fr", "Birman");
    new MoTLanguageLgType("na", "fr", "Nauru");
    new MoTLanguageLgType("ne", "fr", "Népalais");
    new MoTLanguageLgType("nl", "fr", "Hollandais");
    new MoTLanguageLgType("no", "fr", "Norvégien");
    new MoTLanguageLgType("oc", "fr", "Occitan");
    new MoTLanguageLgType("om", "fr", "(Afan), Oromo");
    new MoTLanguageLgType("or", "fr", "Oriya");
    new MoTLanguageLgType("pa", "fr", "Punjabi");
    new MoTLanguageLgType("pl", "fr", "Polonais");
    new MoTLanguageLgType("ps", "fr", "Pashto, Pushto");
    new MoTLanguageLgType("pt", "fr", "Portuguais");
    new MoTLanguageLgType("qu", "fr", "Quechua");
    new MoTLanguageLgType("rm", "fr", "Rhaeto-Romance");
    new MoTLanguageLgType("rn", "fr", "Kirundi");
    new MoTLanguageLgType("ro", "fr", "Roumain");
    new MoTLanguageLgType("ru", "fr", "Russe");
    new MoTLanguageLgType("rw", "fr", "Kinyarwanda");
    new MoTLanguageLgType("sa", "fr", "Sanskrit");
    new MoTLanguageLgType("sd", "fr", "Sindhi");
    new MoTLanguageLgType("sg", "fr", "Sangro");
    new MoTLanguageLgType("sh", "fr", "Serbo-Croate");
    new MoTLanguageLgType("si", "fr", "Singhalais");
    new MoTLanguageLgType("sk", "fr", "Slovaque");
    new MoTLanguageLgType("sl", "fr", "Slovenien");
    new MoTLanguageLgType("sm", "fr", "Samoan");
    new MoTLanguageLgType("sn", "fr", "Shona");
    new MoTLanguageLgType("so", "fr", "Somalien");
    new MoTLanguageLgType("sq", "fr", "Albanais");
    new MoTLanguageLgType("sr", "fr", "Serbe");
    new MoTLanguageLgType("ss", "fr", "Siswati");
    new MoTLanguageLgType("st", "fr", "Sesotho");
    new MoTLanguageLgType("su", "fr", "Sundanais");
    new MoTLanguageLgType("sv", "fr", "Suédois");
    new MoTLanguageLgType("sw", "fr", "Swahili");
    new MoTLanguageLgType("ta", "fr", "Tamil");
    new MoTLanguageLgType("te", "fr", "Tegulu");
    new MoTLanguageLgType("tg", "fr", "Tajik");
    new MoTLanguageLgType("th", "fr", "Thaïlandais");
    new MoTLanguageLgType("ti", "fr", "Tigrinya");
    new MoTLanguageLgType("tk", "fr", "Turqueman");
    new MoTLanguageLgType("tl", "fr", "Tagalogue");
    new MoTLanguageLgType("tn", "fr", "Setswana");
    new MoTLanguageLgType("to", "fr", "Tonga");
    new MoTLanguageLgType("tr", "fr", "Turque");
    new MoTLanguageLgType("ts", "fr", "Tsonga");
    new MoTLanguageLgType("tt", "fr", "Tatar");
    new MoTLanguageLgType("tw", "fr", "Twi");
    new MoTLanguageLgType("ug", "fr", "Uigur");
    new MoTLanguageLgType("uk", "fr", "Ukrainien");
    new MoTLanguageLgType("ur", "fr", "Urdu");
    new MoTLanguageLgType("uz", "fr", "Uzbek");
    new MoTLanguageLgType("vi", "fr", "Vietnamien");
    new MoTLanguageLgType("vo", "fr", "Volapuk");
    new MoTLanguageLgType("wo", "fr", "Wolof");
    new MoTLanguageLgType("ws", "fr", "Brabetor Code For Web Services");
    new MoTLanguageLgType("xh", "fr", "Xhosa");
    new MoTLanguageLgType("y", "fr", "Yiddish");
    new MoTLanguageLgType("yo", "fr", "Yoruba");
    new MoTLanguageLgType("za", "fr", "Zuang");
    new MoTLanguageLgType("zh", "fr", "Chinois");
    new MoTLanguageLgType("zu", "fr", "Zoulou");
    // Last row; the static block ends here, so class initialization completes only after all 288
    // rows have been handed to the builder.
    new MoTLanguageLgType("us", "fr", "Anglais (US)");
  }

}
