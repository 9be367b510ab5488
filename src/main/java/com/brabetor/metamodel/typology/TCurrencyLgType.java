/*
 * Defines the TCurrencyLg object type, mapped to table T_CURRENCY_LG, and fills it with a fixed
 * set of localised currency names. One static ObjectTypeBuilder is created first. The type object
 * and its three fields are then taken from or registered on that builder in declaration order: a
 * link to TCurrencyType, a language code of up to three characters and a name of up to 255
 * characters. The static block declares the composite key, derives an index from it, then builds
 * one MoTCurrencyLgType per currency id and language, and each row adds itself to the same
 * builder. All of this runs during class initialisation, so the first read of any public constant
 * triggers the whole sequence.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * Currency type descriptor (provide localised name for a currency).
 */
public class TCurrencyLgType {
  /**
   * Shared by every static initialiser below and by each MoTCurrencyLgType constructor, so it must
   * stay the first static field: Java runs static initialisers in textual order, and any use
   * before this line would see null.
   */
  private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("TCurrencyLg") //
      .setTableName("T_CURRENCY_LG");
  /**
   * Read from the builder before any field or key is registered. The builder goes on being
   * configured afterwards, and the rows in the static block pass this same object to their
   * superclass constructor.
   */
  public final static ObjectType INSTANCE = builder.getObjectType();
  /**
   * Column CURRENCY_ID, declared as a link to TCurrencyType.INSTANCE. Evaluating that reference
   * initialises TCurrencyType if it has not been initialised already, so that class's static setup
   * runs partway through this one. The rows below store plain int ids here, from -1 up to 180.
   */
  public final static LinkField ID = FieldFactory.init(builder, "id", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
  /**
   * The Java field name is "isoCode" while the column is LANGUAGE_ISO_CODE. Nulls are refused and
   * the length is capped at 3. Every row in this file supplies a two-letter value, "en" or "fr",
   * which fits.
   */
  public final static StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
      .setNullAllowed(false)
      .asString(3);
  /**
   * Unlike the language code, nullability is left at whatever the factory defaults to. The
   * 255-character limit is well above the longest name given here. For example, the Bermudian
   * Dollar entry for id 10 is 54 characters long.
   */
  public final static StringField NAME = FieldFactory.init(builder, "name", "NAME")
      .asString(255);
  static {
    // The two addKey calls make (language code, currency id) the composite key, in that order.
    // Uniqueness is therefore per pair. The same id may appear once for each language, and the
    // same name text may repeat across different ids.
    builder.addKey((Field) LANGUAGE_ISO_CODE);
    builder.addKey((Field) ID);
    // Runs only after both key fields are registered, so whatever index it derives from the
    // primary key sees the complete two-column key. Moving it above the addKey calls would give it
    // an incomplete key to work from.
    builder.createIndexFromPk();
    // @formatter:off
    // English names
    new MoTCurrencyLgType( -1,"en", "-");
    // Each constructor call both creates a row and registers it. The return value is discarded on
    // purpose, because the constructor itself hands the row to the builder.
    new MoTCurrencyLgType(  1,"en", "Lek");
    new MoTCurrencyLgType(  2,"en", "Algerian Dinar");
    new MoTCurrencyLgType(  3,"en", "Argentine Peso");
    new MoTCurrencyLgType(  4,"en", "Australian Dollar");
    new MoTCurrencyLgType(  5,"en", "Bahamian Dollar");
    new MoTCurrencyLgType(  6,"en", "Bahraini Dinar");
    new MoTCurrencyLgType(  7,"en", "Taka");
    new MoTCurrencyLgType(  8,"en", "Armenian Dram");
    new MoTCurrencyLgType(  9,"en", "Barbados Dollar");
    // Names are stored exactly as written, including parenthesised remarks like this one. Nothing
    // in this file trims or shortens them beyond the 255-character column limit.
    new MoTCurrencyLgType( 10,"en", "Bermudian Dollar (customarily known as Bermuda Dollar)");
    new MoTCurrencyLgType( 11,"en", "Ngultrum");
    new MoTCurrencyLgType( 12,"en", "Boliviano");
    new MoTCurrencyLgType( 13,"en", "Pula");
    new MoTCurrencyLgType( 14,"en", "Belize Dollar");
    new MoTCurrencyLgType( 15,"en", "Solomon Islands Dollar");
    new MoTCurrencyLgType( 16,"en", "Brunei Dollar");
    new MoTCurrencyLgType( 17,"en", "Kyat");
    new MoTCurrencyLgType( 18,"en", "Burundi Franc");
    new MoTCurrencyLgType( 19,"en", "Riel");
    new MoTCurrencyLgType( 20,"en", "Canadian Dollar");
    new MoTCurrencyLgType( 21,"en", "Cape Verde Escudo");
    new MoTCurrencyLgType( 22,"en", "Cayman Islands Dollar");
    new MoTCurrencyLgType( 23,"en", "Sri Lanka Rupee");
    new MoTCurrencyLgType( 24,"en", "Chilean Peso");
    new MoTCurrencyLgType( 25,"en", "Yuan Renminbi");
    new MoTCurrencyLgType( 26,"en", "Colombian Peso");
    new MoTCurrencyLgType( 27,"en", "Comoro Franc");
    new MoTCurrencyLgType( 28,"en", "Costa Rican Colon");
    new MoTCurrencyLgType( 29,"en", "Croatian Kuna");
    new MoTCurrencyLgType( 30,"en", "Cuban Peso");
    new MoTCurrencyLgType( 31,"en", "Czech Koruna");
    new MoTCurrencyLgType( 32,"en", "Danish Krone");
    new MoTCurrencyLgType( 33,"en", "Dominican Peso");
    new MoTCurrencyLgType( 34,"en", "El Salvador Colon");
    new MoTCurrencyLgType( 35,"en", "Ethiopian Birr");
    new MoTCurrencyLgType( 36,"en", "Nakfa");
    new MoTCurrencyLgType( 37,"en", "Kroon");
    new MoTCurrencyLgType( 38,"en", "Falkland Islands Pound");
    new MoTCurrencyLgType( 39,"en", "Fiji Dollar");
    new MoTCurrencyLgType( 40,"en", "Djibouti Franc");
    new MoTCurrencyLgType( 41,"en", "Dalasi");
    new MoTCurrencyLgType( 42,"en", "Gibraltar Pound");
    new MoTCurrencyLgType( 43,"en", "Quetzal");
    new MoTCurrencyLgType( 44,"en", "Guinea Franc");
    new MoTCurrencyLgType( 45,"en", "Guyana Dollar");
    new MoTCurrencyLgType( 46,"en", "Gourde");
    new MoTCurrencyLgType( 47,"en", "Lempira");
    new MoTCurrencyLgType( 48,"en", "Hong Kong Dollar");
    new MoTCurrencyLgType( 49,"en", "Forint");
    new MoTCurrencyLgType( 50,"en", "Iceland Krona");
    new MoTCurrencyLgType( 51,"en", "Indian Rupee");
    new MoTCurrencyLgType( 52,"en", "Rupiah");
    new MoTCurrencyLgType( 53,"en", "Iranian Rial");
    new MoTCurrencyLgType( 54,"en", "Iraqi Dinar");
    new MoTCurrencyLgType( 55,"en", "New Israeli Sheqel");
    new MoTCurrencyLgType( 56,"en", "Jamaican Dollar");
    new MoTCurrencyLgType( 57,"en", "Yen");
    new MoTCurrencyLgType( 58,"en", "Tenge");
    new MoTCurrencyLgType( 59,"en", "Jordanian Dinar");
    new MoTCurrencyLgType( 60,"en", "Kenyan Shilling");
    new MoTCurrencyLgType( 61,"en", "North Korean Won");
    new MoTCurrencyLgType( 62,"en", "Won");
    new MoTCurrencyLgType( 63,"en", "Kuwaiti Dinar");
    new MoTCurrencyLgType( 64,"en", "Som");
    new MoTCurrencyLgType( 65,"en", "Kip");
    new MoTCurrencyLgType( 66,"en", "Lebanese Pound");
    new MoTCurrencyLgType( 67,"en", "Loti");
    new MoTCurrencyLgType( 68,"en", "Latvian Lats");
    new MoTCurrencyLgType( 69,"en", "Liberian Dollar");
    new MoTCurrencyLgType( 70,"en", "Libyan Dinar");
    new MoTCurrencyLgType( 71,"en", "Lithuanian Litas");
    new MoTCurrencyLgType( 72,"en", "Pataca");
    new MoTCurrencyLgType( 73,"en", "Kwacha");
    new MoTCurrencyLgType( 74,"en", "Malaysian Ringgit");
    new MoTCurrencyLgType( 75,"en", "Rufiyaa");
    new MoTCurrencyLgType( 76,"en", "Ouguiya");
    new MoTCurrencyLgType( 77,"en", "Mauritius Rupee");
    new MoTCurrencyLgType( 78,"en", "Mexican Peso");
    new MoTCurrencyLgType( 79,"en", "Tugrik");
    new MoTCurrencyLgType( 80,"en", "Moldovan Leu");
    new MoTCurrencyLgType( 81,"en", "Moroccan Dirham");
    new MoTCurrencyLgType( 82,"en", "Rial Omani");
    new MoTCurrencyLgType( 83,"en", "Namibia Dollar");
    new MoTCurrencyLgType( 84,"en", "Nepalese Rupee");
    new MoTCurrencyLgType( 85,"en", "Netherlands Antillian Guilder");
    new MoTCurrencyLgType( 86,"en", "Aruban Guilder");
    new MoTCurrencyLgType( 87,"en", "Vatu");
    new MoTCurrencyLgType( 88,"en", "New Zealand Dollar");
    new MoTCurrencyLgType( 89,"en", "Cordoba Oro");
    new MoTCurrencyLgType( 90,"en", "Naira");
    new MoTCurrencyLgType( 91,"en", "Norwegian Krone");
    new MoTCurrencyLgType( 92,"en", "Pakistan Rupee");
    new MoTCurrencyLgType( 93,"en", "Balboa");
    new MoTCurrencyLgType( 94,"en", "Kina");
    new MoTCurrencyLgType( 95,"en", "Guarani");
    new MoTCurrencyLgType( 96,"en", "Nuevo Sol");
    new MoTCurrencyLgType( 97,"en", "Philippine Peso");
    new MoTCurrencyLgType( 98,"en", "Guinea-Bissau Peso");
    new MoTCurrencyLgType( 99,"en", "Qatari Rial");
    new MoTCurrencyLgType(100,"en", "Russian Ruble");
    new MoTCurrencyLgType(101,"en", "Rwanda Franc");
    new MoTCurrencyLgType(102,"en", "Saint Helena Pound");
    new MoTCurrencyLgType(103,"en", "Dobra");
    new MoTCurrencyLgType(104,"en", "Saudi Riyal");
    new MoTCurrencyLgType(105,"en", "Seychelles Rupee");
    new MoTCurrencyLgType(106,"en", "Leone");
    new MoTCurrencyLgType(107,"en", "Singapore Dollar");
    new MoTCurrencyLgType(108,"en", "Dong");
    new MoTCurrencyLgType(109,"en", "Somali Shilling");
    new MoTCurrencyLgType(110,"en", "Rand");
    new MoTCurrencyLgType(111,"en", "Lilangeni");
    new MoTCurrencyLgType(112,"en", "Swedish Krona");
    new MoTCurrencyLgType(113,"en", "Swiss Franc");
    new MoTCurrencyLgType(114,"en", "Syrian Pound");
    new MoTCurrencyLgType(115,"en", "Baht");
    new MoTCurrencyLgType(116,"en", "Pa'anga");
    new MoTCurrencyLgType(117,"en", "Trinidad and Tobago Dollar");
    new MoTCurrencyLgType(118,"en", "UAE Dirham");
    new MoTCurrencyLgType(119,"en", "Tunisian Dinar");
    new MoTCurrencyLgType(120,"en", "Uganda Shilling");
    new MoTCurrencyLgType(121,"en", "Denar");
    new MoTCurrencyLgType(122,"en", "Egyptian Pound");
    new MoTCurrencyLgType(123,"en", "Pound Sterling");
    new MoTCurrencyLgType(124,"en", "Tanzanian Shilling");
    new MoTCurrencyLgType(125,"en", "US Dollar");
    new MoTCurrencyLgType(126,"en", "Peso Uruguayo");
    new MoTCurrencyLgType(127,"en", "Uzbekistan Sum");
    new MoTCurrencyLgType(128,"en", "Tala");
    new MoTCurrencyLgType(129,"en", "Yemeni Rial");
    new MoTCurrencyLgType(130,"en", "Zambian Kwacha");
    new MoTCurrencyLgType(131,"en", "New Taiwan Dollar");
    new MoTCurrencyLgType(132,"en", "Peso Convertible");
    new MoTCurrencyLgType(133,"en", "Zimbabwe Dollar");
    new MoTCurrencyLgType(134,"en", "Manat");
    new MoTCurrencyLgType(135,"en", "Cedi");
    new MoTCurrencyLgType(136,"en", "Bolivar Fuerte");
    new MoTCurrencyLgType(137,"en", "Sudanese Pound");
    new MoTCurrencyLgType(138,"en", "Uruguay Peso en Unidades Indexadas");
    new MoTCurrencyLgType(139,"en", "Serbian Dinar");
    new MoTCurrencyLgType(140,"en", "Metical");
    new MoTCurrencyLgType(141,"en", "Azerbaijanian Manat");
    new MoTCurrencyLgType(142,"en", "New Leu");
    new MoTCurrencyLgType(143,"en", "WIR Euro");
    new MoTCurrencyLgType(144,"en", "WIR Franc");
    new MoTCurrencyLgType(145,"en", "Turkish Lira");
    // The Unicode escapes keep the source file ASCII while storing a typographic mark at the end
    // of the name. The same escape appears in the French entry for this id.
    new MoTCurrencyLgType(146,"en", "CFA Franc BEAC \u2021");
    new MoTCurrencyLgType(147,"en", "East Caribbean Dollar");
    new MoTCurrencyLgType(148,"en", "CFA Franc BCEAO \u2020");
    new MoTCurrencyLgType(149,"en", "CFP Franc");
    new MoTCurrencyLgType(150,"en", "Bond Markets Units European Composite Unit (EURCO)");
    new MoTCurrencyLgType(151,"en", "European Monetary Unit (E.M.U.-6)");
    new MoTCurrencyLgType(152,"en", "European Unit of Account 9(E.U.A.-9)");
    new MoTCurrencyLgType(153,"en", "European Unit of Account 17(E.U.A.-17)");
    new MoTCurrencyLgType(154,"en", "Gold");
    new MoTCurrencyLgType(155,"en", "SDR");
    new MoTCurrencyLgType(156,"en", "Silver");
    new MoTCurrencyLgType(157,"en", "Platinum");
    new MoTCurrencyLgType(158,"en", "Codes specifically reserved for testing purposes");
    new MoTCurrencyLgType(159,"en", "Palladium");
    new MoTCurrencyLgType(160,"en", "Surinam Dollar");
    new MoTCurrencyLgType(161,"en", "Malagasy Ariary");
    new MoTCurrencyLgType(162,"en", "Unidad de Valor Real");
    new MoTCurrencyLgType(163,"en", "Afghani");
    new MoTCurrencyLgType(164,"en", "Somoni");
    new MoTCurrencyLgType(165,"en", "Kwanza");
    new MoTCurrencyLgType(166,"en", "Belarussian Ruble");
    new MoTCurrencyLgType(167,"en", "Bulgarian Lev");
    new MoTCurrencyLgType(168,"en", "Congolese Franc");
    new MoTCurrencyLgType(169,"en", "Convertible Marks");
    // Id 170 carries the same text, "Euro", in both language blocks. Identical names across
    // languages are simply stored twice, under different key pairs.
    new MoTCurrencyLgType(170,"en", "Euro");
    new MoTCurrencyLgType(171,"en", "Mexican Unidad de Inversion (UDI)");
    new MoTCurrencyLgType(172,"en", "Hryvnia");
    new MoTCurrencyLgType(173,"en", "Lari");
    new MoTCurrencyLgType(174,"en", "Mvdol");
    new MoTCurrencyLgType(175,"en", "Zloty");
    new MoTCurrencyLgType(176,"en", "Brazilian Real");
    new MoTCurrencyLgType(177,"en", "Unidades de fomento");
    new MoTCurrencyLgType(178,"en", "US Dollar (Next day)");
    new MoTCurrencyLgType(179,"en", "US Dollar (Same day)");
    // The English block ends at id 180. Together with id -1 that makes 181 English rows, and the
    // French block below repeats exactly the same set of ids.
    new MoTCurrencyLgType(180,"en", "Investment Units");

    // French
    new MoTCurrencyLgType( -1,"fr", "-");
    // The French block uses the same ids as the English one, so each id resolves to one name per
    // language. Adding a currency means adding a row in both blocks. If only one is added, lookups
    // in the other language find no row for that id.
    new MoTCurrencyLgType(  1,"fr", "Lek");
    new MoTCurrencyLgType(  2,"fr", "Dinar algérien");
    new MoTCurrencyLgType(  3,"fr", "Peso argentin");
    new MoTCurrencyLgType(  4,"fr", "Dollar australien");
    new MoTCurrencyLgType(  5,"fr", "Dollar des Bahamas");
    new MoTCurrencyLgType(  6,"fr", "Dinar de Bahreïn");
    new MoTCurrencyLgType(  7,"fr", "Taka");
    new MoTCurrencyLgType(  8,"fr", "Dram arménien");
    new MoTCurrencyLgType(  9,"fr", "Dollar de Barbade");
    new MoTCurrencyLgType( 10,"fr", "Dollar des Bermudes");
    new MoTCurrencyLgType( 11,"fr", "Ngultrum");
    new MoTCurrencyLgType( 12,"fr", "Boliviano");
    new MoTCurrencyLgType( 13,"fr", "Pula");
    new MoTCurrencyLgType( 14,"fr", "Dollar de Belize");
    new MoTCurrencyLgType( 15,"fr", "Dollar de Salomon");
    new MoTCurrencyLgType( 16,"fr", "Dollar de Brunei");
    new MoTCurrencyLgType( 17,"fr", "Kyat");
    new MoTCurrencyLgType( 18,"fr", "Franc du Burundi");
    new MoTCurrencyLgType( 19,"fr", "Riel");
    new MoTCurrencyLgType( 20,"fr", "Dollar canadien");
    new MoTCurrencyLgType( 21,"fr", "Escudo du Cap-Vert");
    new MoTCurrencyLgType( 22,"fr", "Dollar des Iles Caïmanes");
    new MoTCurrencyLgType( 23,"fr", "Roupie de Sri Lanka");
    new MoTCurrencyLgType( 24,"fr", "Peso chilien");
    new MoTCurrencyLgType( 25,"fr", "Yuan Ren-Min-Bi");
    new MoTCurrencyLgType( 26,"fr", "Peso colombien");
    new MoTCurrencyLgType( 27,"fr", "Franc des Comores");
    new MoTCurrencyLgType( 28,"fr", "Colon de Costa Rica");
    new MoTCurrencyLgType( 29,"fr", "Kuna");
    new MoTCurrencyLgType( 30,"fr", "Peso cubain");
    new MoTCurrencyLgType( 31,"fr", "Couronne tchèque");
    new MoTCurrencyLgType( 32,"fr", "Couronne danoise");
    new MoTCurrencyLgType( 33,"fr", "Peso dominicain");
    new MoTCurrencyLgType( 34,"fr", "Colon du El Salvador");
    new MoTCurrencyLgType( 35,"fr", "Birr éthiopien");
    new MoTCurrencyLgType( 36,"fr", "Nakfa");
    new MoTCurrencyLgType( 37,"fr", "Couronne estonienne");
    new MoTCurrencyLgType( 38,"fr", "Livre de Falkland");
    new MoTCurrencyLgType( 39,"fr", "Dollar de Fidji");
    new MoTCurrencyLgType( 40,"fr", "Franc de Djibouti");
    new MoTCurrencyLgType( 41,"fr", "Dalasi");
    new MoTCurrencyLgType( 42,"fr", "Livre de Gibraltar");
    new MoTCurrencyLgType( 43,"fr", "Quetzal");
    new MoTCurrencyLgType( 44,"fr", "Franc guinéen");
    new MoTCurrencyLgType( 45,"fr", "Dollar de Guyane");
    new MoTCurrencyLgType( 46,"fr", "Gourde");
    new MoTCurrencyLgType( 47,"fr", "Lempira");
    new MoTCurrencyLgType( 48,"fr", "Dollar de Hong-Kong");
    new MoTCurrencyLgType( 49,"fr", "Forint");
    new MoTCurrencyLgType( 50,"fr", "Couronne islandaise");
    new MoTCurrencyLgType( 51,"fr", "Roupie indienne");
    new MoTCurrencyLgType( 52,"fr", "Rupiah");
    new MoTCurrencyLgType( 53,"fr", "Rial iranien");
    new MoTCurrencyLgType( 54,"fr", "Dinar iraquien");
    new MoTCurrencyLgType( 55,"fr", "Nouvel israëli sheqel");
    new MoTCurrencyLgType( 56,"fr", "Dollar jamaïcain");
    new MoTCurrencyLgType( 57,"fr", "Yen");
    new MoTCurrencyLgType( 58,"fr", "Tenge");
    new MoTCurrencyLgType( 59,"fr", "Dinar jordanien");
    new MoTCurrencyLgType( 60,"fr", "Shilling du Kenya");
    new MoTCurrencyLgType( 61,"fr", "Won de la Corée du Nord");
    new MoTCurrencyLgType( 62,"fr", "Won");
    new MoTCurrencyLgType( 63,"fr", "Dinar koweïtien");
    new MoTCurrencyLgType( 64,"fr", "Som");
    new MoTCurrencyLgType( 65,"fr", "Kip");
    new MoTCurrencyLgType( 66,"fr", "Livre libanaise");
    new MoTCurrencyLgType( 67,"fr", "Loti");
    new MoTCurrencyLgType( 68,"fr", "Lats letton");
    new MoTCurrencyLgType( 69,"fr", "Dollar libérien");
    new MoTCurrencyLgType( 70,"fr", "Dinar libyen");
    new MoTCurrencyLgType( 71,"fr", "Litas lituanien");
    new MoTCurrencyLgType( 72,"fr", "Pataca");
    new MoTCurrencyLgType( 73,"fr", "Kwacha de Malawi");
    new MoTCurrencyLgType( 74,"fr", "Ringgit de Malaisie");
    new MoTCurrencyLgType( 75,"fr", "Rufiyaa");
    new MoTCurrencyLgType( 76,"fr", "Ouguija");
    new MoTCurrencyLgType( 77,"fr", "Roupie de Maurice");
    new MoTCurrencyLgType( 78,"fr", "Peso mexicain");
    new MoTCurrencyLgType( 79,"fr", "Tugrik");
    new MoTCurrencyLgType( 80,"fr", "Leu de Moldovie");
    new MoTCurrencyLgType( 81,"fr", "Dirham marocain");
    new MoTCurrencyLgType( 82,"fr", "Rial Omani");
    new MoTCurrencyLgType( 83,"fr", "Dollar namibien");
    new MoTCurrencyLgType( 84,"fr", "Roupie du Népal");
    new MoTCurrencyLgType( 85,"fr", "Florin des Antilles");
    new MoTCurrencyLgType( 86,"fr", "Florin d'Aruba");
    new MoTCurrencyLgType( 87,"fr", "Vatu");
    new MoTCurrencyLgType( 88,"fr", "Dollar néo-zélandais");
    new MoTCurrencyLgType( 89,"fr", "Cordoba Oro");
    new MoTCurrencyLgType( 90,"fr", "Naira");
    new MoTCurrencyLgType( 91,"fr", "Couronne norvégienne");
    new MoTCurrencyLgType( 92,"fr", "Roupie du Pakistan");
    new MoTCurrencyLgType( 93,"fr", "Balboa");
    new MoTCurrencyLgType( 94,"fr", "Kina");
    new MoTCurrencyLgType( 95,"fr", "Guarani");
    new MoTCurrencyLgType( 96,"fr", "Nouveau Sol");
    new MoTCurrencyLgType( 97,"fr", "Peso philippin");
    new MoTCurrencyLgType( 98,"fr", "Peso de Guinée-Bissau");
    new MoTCurrencyLgType( 99,"fr", "Riyal du Qatar");
    new MoTCurrencyLgType(100,"fr", "Rouble russe");
    new MoTCurrencyLgType(101,"fr", "Franc du Rwanda");
    new MoTCurrencyLgType(102,"fr", "Livre de Sainte-Hélène");
    new MoTCurrencyLgType(103,"fr", "Dobra");
    new MoTCurrencyLgType(104,"fr", "Riyal saoudien");
    new MoTCurrencyLgType(105,"fr", "Roupie des Seychelles");
    new MoTCurrencyLgType(106,"fr", "Leone");
    new MoTCurrencyLgType(107,"fr", "Dollar de Singapour");
    new MoTCurrencyLgType(108,"fr", "Dong");
    new MoTCurrencyLgType(109,"fr", "Shilling de Somalie");
    new MoTCurrencyLgType(110,"fr", "Rand");
    new MoTCurrencyLgType(111,"fr", "Lilangeni");
    new MoTCurrencyLgType(112,"fr", "Couronne suédoise");
    new MoTCurrencyLgType(113,"fr", "Franc suisse");
    new MoTCurrencyLgType(114,"fr", "Livre syrienne");
    new MoTCurrencyLgType(115,"fr", "Baht");
    new MoTCurrencyLgType(116,"fr", "Pa'anga");
    new MoTCurrencyLgType(117,"fr", "Dollar de la Trinité et de Tobago");
    new MoTCurrencyLgType(118,"fr", "Dirham des émirats arabes unis");
    new MoTCurrencyLgType(119,"fr", "Dinar tunisien");
    new MoTCurrencyLgType(120,"fr", "Nouveau Shilling ougandais");
    new MoTCurrencyLgType(121,"fr", "Denar");
    new MoTCurrencyLgType(122,"fr", "Livre égyptienne");
    new MoTCurrencyLgType(123,"fr", "Livre Sterling");
    new MoTCurrencyLgType(124,"fr", "Shilling de Tanzanie");
    new MoTCurrencyLgType(125,"fr", "Dollar des États-Unis");
    new MoTCurrencyLgType(126,"fr", "Peso Uruguayo");
    new MoTCurrencyLgType(127,"fr", "Soum d'Ouzbékistan");
    new MoTCurrencyLgType(128,"fr", "Tala");
    new MoTCurrencyLgType(129,"fr", "Riyal du Yémen");
    new MoTCurrencyLgType(130,"fr", "Kwacha de Zambie");
    new MoTCurrencyLgType(131,"fr", "Nouveau dollar de Taïwan");
    new MoTCurrencyLgType(132,"fr", "Peso Convertible");
    new MoTCurrencyLgType(133,"fr", "Dollar du Zimbabwe");
    new MoTCurrencyLgType(134,"fr", "Manat");
    new MoTCurrencyLgType(135,"fr", "Ghana Cedi");
    new MoTCurrencyLgType(136,"fr", "Bolivar Fuerte");
    new MoTCurrencyLgType(137,"fr", "Livre soudanaise");
    new MoTCurrencyLgType(138,"fr", "Uruguay Peso en Unidades Indexadas");
    new MoTCurrencyLgType(139,"fr", "Dinar de Serbie");
    new MoTCurrencyLgType(140,"fr", "Metical");
    // The French name for id 141 is the same text as for id 134. This is allowed because NAME is
    // not part of the key. Code that maps a name back to an id cannot rely on names being unique
    // within a language.
    new MoTCurrencyLgType(141,"fr", "Manat");
    new MoTCurrencyLgType(142,"fr", "Nouveau Leu");
    new MoTCurrencyLgType(143,"fr", "WIR Euro");
    new MoTCurrencyLgType(144,"fr", "WIR Franc");
    new MoTCurrencyLgType(145,"fr", "Nouvelle Livre");
    // This name holds a non-breaking space escape (u00a0) before the mark. Comparing it with the
    // English text for id 146 by string equality would therefore not match even apart from the
    // translation.
    new MoTCurrencyLgType(146,"fr", "Franc CFA - BEAC \u00a0\u2021");
    new MoTCurrencyLgType(147,"fr", "Dollar des Caraïbes orientales");
    new MoTCurrencyLgType(148,"fr", "Franc CFA - BCEAO \u2020");
    new MoTCurrencyLgType(149,"fr", "Franc CFP");
    new MoTCurrencyLgType(150,"fr", "Unité européenne composée (EURCO)");
    new MoTCurrencyLgType(151,"fr", "Unité monétaire européenne (U.M.E.-6 monnaie)");
    new MoTCurrencyLgType(152,"fr", "Unité de compte 9 (U.E.C.-9 monnaie)");
    new MoTCurrencyLgType(153,"fr", "Unité de compte 17(U.E.C.-17 monnaie)");
    new MoTCurrencyLgType(154,"fr", "Or");
    new MoTCurrencyLgType(155,"fr", "Droit de tirage spécial (D.T.S.)");
    new MoTCurrencyLgType(156,"fr", "Argent");
    new MoTCurrencyLgType(157,"fr", "Platine");
    new MoTCurrencyLgType(158,"fr", "Codes réservés spécifiquement à des fins d'essai");
    new MoTCurrencyLgType(159,"fr", "Palladium");
    new MoTCurrencyLgType(160,"fr", "Dollar de Suriname");
    new MoTCurrencyLgType(161,"fr", "Malagasy Ariary");
    new MoTCurrencyLgType(162,"fr", "Unidad de Valor Real");
    new MoTCurrencyLgType(163,"fr", "Afghani");
    new MoTCurrencyLgType(164,"fr", "Somoni");
    new MoTCurrencyLgType(165,"fr", "Kwanza");
    new MoTCurrencyLgType(166,"fr", "Rouble biélorusse");
    new MoTCurrencyLgType(167,"fr", "Lev de Bulgarie");
    new MoTCurrencyLgType(168,"fr", "Franc Congolais");
    new MoTCurrencyLgType(169,"fr", "Mark convertible");
    new MoTCurrencyLgType(170,"fr", "Euro");
    new MoTCurrencyLgType(171,"fr", "Mexican Unidad de Inversion (UDI)");
    new MoTCurrencyLgType(172,"fr", "Hryvnia");
    new MoTCurrencyLgType(173,"fr", "Lari");
    new MoTCurrencyLgType(174,"fr", "Mvdol");
    new MoTCurrencyLgType(175,"fr", "Zloty");
    new MoTCurrencyLgType(176,"fr", "Real de Brésil");
    new MoTCurrencyLgType(177,"fr", "Unité d'investissement");
    new MoTCurrencyLgType(178,"fr", "Dollar des États-Unis (Lendemain)");
    new MoTCurrencyLgType(179,"fr", "Dollar des États-Unis (Même jour)");
    // Last of the 181 French rows. The static block therefore registers 362 rows in total, all
    // before any outside code can obtain INSTANCE or the field constants.
    new MoTCurrencyLgType(180,"fr", "Unités d'investissement");
    // @formatter:on
  }

  /**
   * A package-private nested class whose only job is to turn one (currency id, language, name)
   * triple into a row of this type. Its objects are reachable only through whatever the builder
   * keeps.
   */
  static class MoTCurrencyLgType extends WritableManagedObject {
    /**
     * The arguments map one-to-one onto ID, LANGUAGE_ISO_CODE and NAME. The constructor relies on
     * all three constants, and on builder, being non-null. That holds only because it is called
     * from the static block, which comes after those field initialisers in the file.
     */
    MoTCurrencyLgType(int currencyId, String languageIsoCode, String name) {
      super(INSTANCE);
      set((Field) ID, currencyId);
      set((Field) LANGUAGE_ISO_CODE, languageIsoCode);
      set((Field) NAME, name);
      // Called last, after all three fields are set, so the builder receives a fully populated
      // row. The static block keeps no reference to the objects it creates, so this call is what
      // passes each row to the builder.
      builder.add(this);
    }
  }
}
