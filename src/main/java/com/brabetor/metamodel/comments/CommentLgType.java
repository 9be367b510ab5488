package com.brabetor.metamodel.comments;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditLgInfo;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TLanguageType;

/**
 * Language translation for disclosure definition (comment). Some information of
 * the disclosure, like its text, is language dependent. It is stored in this
 * table for every translated version of the disclosure.
 * 
 */
public class CommentLgType {

	/**
	 * Static metamodel descriptor for GIPS_DISCLOSURE_LG. The builder is filled by the field
	 * initializers below in declaration order, and the static block at the end runs only after
	 * every field exists.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CommentLg")
	.setTableName("GIPS_DISCLOSURE_LG");
	/**
	 * INSTANCE is taken from the builder before any field is declared, so fields and keys added
	 * later are attached to this same object type.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * ID of disclosure
	 */
	public static final LinkField ID = FieldFactory
	.init( builder, "id", "ID").asLink( CommentType.INSTANCE);

	/**
	 * Reference to iso code of the target language
	 */
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init( 
			builder , "isoCode", "LANGUAGE_ISO_CODE"
			).setNullAllowed(false).asString(3);

	/**
	 * Disclosure short definition.
	 */
	public static final StringField SHORT_DEFINITION = FieldFactory.init(
			builder , "shortDefinition", "SHORT_DEFINITION").asText();

	/**
	 * Disclosure full text.
	 */
	public static final StringField FULL_DEFINITION = FieldFactory.init( 
			builder , "fullDefinition", "FULL_DEFINITION").asText();
	
	/**
	 * Translated definition (HTML)
	 */
	public static final StringField FULL_HTML_DEFINITION = FieldFactory.init(
			builder , "fullHtmlDefinition", "FULL_HTML_DEFINITION"
			).setAuditable(false).asText();

	/**
	 * True if the translated definition has been validated by the user. By
	 * default the status of the translated text is not validated.
	 */
	public static final BooleanField STATUS_ID = FieldFactory.init(
			builder , "statusId", "STATUS_ID"
		).setNullAllowed(false).setDefaultValue(false).asBoolean();

	/**
	 * Date of creation of the record
	 */
	public static final DateField CREATION_DATE = FieldFactory
	.init( builder, "creationDate", "REC_CREATION_DATE").setAuditable(false).asCreationDate();

	/**
	 * Date of last modification of the comment language
	 */
	public static final DateField MODIF_DATE = FieldFactory
	.init( builder, "modifDate", "REC_MODIF_DATE").setAuditable(false).asModificationDate();

	/**
	 * User that creates the MoCommmentLg (link to TECH_USER)
	 */
	public static final LinkField TECH_USER = FieldFactory .init(
			builder , "techUser", "TECH_GUID").setAuditable(false).setDefaultValue(-1
			).asLink(TechUserType.INSTANCE);

	/**
	 * User that modifies the MoCommmentLg (link to TECH_USER)
	 */
	public static final LinkField TECH_USER_MODIF = FieldFactory.init( 
			builder , "techUserModif", "TECH_USER_MODIF").setAuditable(false
			).setDefaultValue(-1).asLink(TechUserType.INSTANCE);
	
	/**
	 * True - Status Validated
	 */
	public static final Boolean STATUS_VALIDATED = true;
	
	static {
		// The primary key is composite, the disclosure ID plus LANGUAGE_ISO_CODE, so a disclosure
		// holds at most one row per language. Adding a second row with the same pair is a
		// duplicate key.
		builder.addKey(ID);
		builder.addKey(LANGUAGE_ISO_CODE);
		// The index is built from the keys added just above, so it must come after both addKey
		// calls.
		builder.createIndexFromPk();
		
		// A language code is displayed through the stringifier of the matching TLanguageType
		// object rather than as the raw code.
		FieldStringifiers.registerStringifier(LANGUAGE_ISO_CODE, new MoStringifier() {
			@Override
			public String toString(ManagedObject commentLgMo, ReadOnlyMoSet moSet) {
				// LANGUAGE_ISO_CODE is declared not null, so the lookup below always has a code to
				// search for.
				String isoCode = commentLgMo.get(LANGUAGE_ISO_CODE);
				
				// The language object is looked up in the supplied moSet by its ISO code key, so
				// the language must be loaded in that set. If it is absent, moLg is whatever
				// findMo returns for a miss, and that value is passed on as it is.
				ManagedObject moLg = moSet.findMo(KeyBuilder.init(
						TLanguageType.INSTANCE
					).set(TLanguageType.ID_ISO_CODE, isoCode).getKey());
				
				return TypeStringifiers.getStringifier(
						TLanguageType.INSTANCE).toString(moLg, moSet);
			}
		});
		// The language rows use AuditLgInfo rather than the default audit info used by
		// CommentType.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLgInfo());
		// These entries tell the tech user handling which link fields receive the creating and
		// modifying user; both default to -1.
		INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
		INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, TECH_USER_MODIF);
	}
}
