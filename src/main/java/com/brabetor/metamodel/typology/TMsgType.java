/*
 * Defines the T_MSG message typology and seeds its rows, each linked to a message-type row, with
 * its own name and external code. Both factory methods add a row through the shared builder and
 * record it in MOS by id, so find resolves any seeded message. The constants and static block must
 * run after MOS is created, which the text order ensures.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.treatments.repository.checks.portfolio.SmsConstants;

import java.util.HashMap;
import java.util.Map;

public class TMsgType implements SmsConstants {

    /**
     * Built with the extra flags true and true and with lengths 40 and 255 from
     * initCodeNameLength, unlike the short codeAsUnique form used by TMonthsType.
     */
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TMsg", "T_MSG", "MSG_ID", true, true, TypologyTypeBuilder.initCodeNameLength(40, 255));

    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();
    /**
     * Nullable link to a TMsgTypeType row. The seeded rows use 1, 2 and 3 for error, warning and
     * info, and -1 for the placeholder.
     */
    public static final LinkField MESSAGE_TYPE_ID = FieldFactory.init(builder, "messageTypeId", "MSG_TYPE_ID").setNullAllowed(true).asLink(TMsgTypeType.INSTANCE);
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(255);
    public static final StringField EXTERNAL_CODE = FieldFactory.init(builder, "externalCode", "EXTERNAL_CODE").asString(20);
    public static final LgObjectType LG_INSTANCE = builder.createLgInstance(255);

    /**
     * Lookup table from message id to row, filled only by the two newMoTMsgType methods. It must
     * be declared above the MoTTypoType constants: if it sat below them it would still be null
     * when they call put, and class initialization would fail.
     */
    private static final Map<Integer, ManagedObject> MOS = new HashMap<Integer, ManagedObject>();
    
    
    /**
     * Returns null for an id that was never seeded, following HashMap.get. A repeated id returns
     * the last row stored.
     */
    public static ManagedObject find(Integer id){
            return MOS.get(id);
    }
    
    /**
     * Adds the row through the builder's three-argument addInitialMo, then sets the type link,
     * external code and name on it. msgId is unboxed, so a null id throws NullPointerException
     * before anything is stored.
     */
    public static MoTTypoType newMoTMsgType(Integer msgId, Integer msgTypeId, String externalCode, String name, String extCode, String extName) {
        MoTTypoType typoType =  builder.addInitialMo(msgId.intValue(), extCode, extName).
                with((Field) MESSAGE_TYPE_ID, msgTypeId).
                with((Field) EXTERNAL_CODE, externalCode).
                with((Field) NAME, name);
        MOS.put(msgId, typoType);
        return typoType;
    }
    
    /**
     * Same as the other overload, but it calls the four-argument addInitialMo with extCode,
     * extNameEn and extNameFr. For example, MO_MESSAGE_ERROR passes "ERROR", "Error" and "Erreur".
     */
    public static MoTTypoType newMoTMsgType(Integer msgId, Integer msgTypeId, String externalCode, String name, String extCode, String extName, String extNameEn, String extNameFr) {
        MoTTypoType typoType = builder.addInitialMo(msgId.intValue(), extCode, extNameEn, extNameFr).
                with((Field) MESSAGE_TYPE_ID, msgTypeId).
                with((Field) EXTERNAL_CODE, externalCode).
                with((Field) NAME, name);
        MOS.put(msgId, typoType);
        return typoType;
    }

    /**
     * Placeholder row: id -1, type link -1, and "-" in every text field.
     */
    public static final MoTTypoType MO_UNDEFINED = newMoTMsgType(-1, -1, "-", "-", "-", "-");

    public static final MoTTypoType MO_MESSAGE_ERROR = newMoTMsgType(415, 1, "ERROR", "", "ERROR", "", "Error", "Erreur");
    public static final MoTTypoType MO_MESSAGE_WARN = newMoTMsgType(416, 2, "WARN", "", "WARN", "", "Warning", "Warning");
    public static final MoTTypoType MO_MESSAGE_INFO = newMoTMsgType(417, 3, "INFO", "", "INFO", "", "Info", "Info");

    static {
        // All of these seeded messages use type 1, the same type as MO_MESSAGE_ERROR (id 415).
        // Each one repeats its code as the external code and its French text as the name.
        newMoTMsgType(36, 1, "PORTF_SMS", "Erreur SMS", "PORTF_SMS", "Erreur SMS");
        newMoTMsgType(80, 1, "SMS_SHAREC_ERROR", "Erreur SMS sur le nombre de parts C", "SMS_SHAREC_ERROR", "Erreur SMS sur le nombre de parts C");
        newMoTMsgType(81, 1, "SMS_SHARED_ERROR", "Erreur SMS sur le nombre de parts D", "SMS_SHARED_ERROR", "Erreur SMS sur le nombre de parts D");
        newMoTMsgType(82, 1, "SMS_SHARED_NO_SHARE", "Le portefeuille n'est pas associée à une classe d'action ou à un type de part sur toute la période", "SMS_SHARED_NO_SHARE", "Le portefeuille n'est pas associée à une classe d'action ou à un type de part sur toute la période");
        newMoTMsgType(130, 1, "SMS_SHAREC_NO_SIGN", "Erreur SMS sur le nombre de parts", "SMS_SHAREC_NO_SIGN", "Erreur SMS sur le nombre de parts");
        newMoTMsgType(155, 1, "ERROR_CHECKING_VALUA", "Erreur dans le contrôle de l'inventaire", "ERROR_CHECKING_VALUA", "Erreur dans le contrôle de l'inventaire");
    }
}
