/*
 * Builds an object type with four fixed fields (an integer id, a unique string code, a string name
 * and an XML field) and exposes them through getters and through an XmlSetting registered on the
 * object type under XmlSetting.ID. Both constructors create the fields first and then wire code
 * and name into TypeStringifiers. That order matters: if initStringifiers ran first, it would read
 * null fields. setDefaultKey is an optional step that makes id the key, builds an index from it
 * and registers code as the functional key.
 */
package com.brabetor.core.metamodel.builders;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class XmlSettingsTypeBuilder extends ObjectTypeBuilder {

    private IntegerField idField;
    private StringField codeField;
    private StringField nameField;
    private StringField xmlField;
    /**
     * Defaults to true, so the single-argument constructor makes code, name and xml auditable.
     */
    private boolean auditable = true;

    public XmlSettingsTypeBuilder(String targetClassName) {
        super(targetClassName);
        initMandatoryFields();
        initStringifiers();
    }

    public XmlSettingsTypeBuilder(String targetClassName, boolean auditable) {
        super(targetClassName);
        // Must be assigned before initMandatoryFields, because the code, name and xml fields copy
        // this flag when they are created.
        this.auditable = auditable;
        initMandatoryFields();
        initStringifiers();
    }

    private void initMandatoryFields() {
        // The id field only forbids null. Unlike the other three fields, it is never given the
        // auditable flag.
        idField = FieldFactory.init(this, "id", "ID")
                .setNullAllowed(false).asInteger();

        // Code is the only field marked unique, and it is limited to 40 characters. Name allows 80
        // characters.
        codeField = FieldFactory.init(this, "code", "CODE")
                .setAuditable(auditable).setAsUnique().asString(40);


        nameField = FieldFactory.init(this, "name", "NAME")
                .setNullAllowed(false)
                .setAuditable(auditable).asString(80);

        xmlField = FieldFactory.init(this, "xml", "XML")
                .setNullAllowed(false)
                .setAuditable(auditable).asXml();


        // The anonymous XmlSetting reads the builder's fields when its getters are called. Code
        // that holds only the ObjectType can reach the four fields by looking up XmlSetting.ID.
        getObjectType().registerAdditionalData(XmlSetting.ID, new XmlSetting() {

            @Override
            public IntegerField getIdField() {
                return idField;
            }

            @Override
            public StringField getCodeField() {
                return codeField;
            }

            @Override
            public StringField getNameField() {
                return nameField;
            }

            @Override
            public StringField getXmlField() {
                return xmlField;
            }
        });

    }

    private void initStringifiers() {
        TypeStringifiers.setCodeField(this, codeField);
        TypeStringifiers.setNamingField(this, nameField);
    }

    public IntegerField getIdField() {
        return idField;
    }

    public StringField getCodeField() {
        return codeField;
    }

    public StringField getXmlField() {
        return xmlField;
    }

    public StringField getNameField() {
        return nameField;
    }

    @Override
    public XmlSettingsTypeBuilder setTableName(String tableName) {
        super.setTableName(tableName);
        return this;
    }

    /**
     * Order is id key, then the index derived from the primary key, then code as the functional
     * key. Returns this for chaining.
     */
    public XmlSettingsTypeBuilder setDefaultKey() {
        addKey(getIdField());
        createIndexFromPk();
        FunctionalKeyUtils.registerFunctionalKey(getObjectType(), getCodeField());
        return this;
    }

    /**
     * Class representing XmlSettings specific fields
     */
    public interface XmlSetting {
        /**
         * One key shared by every XmlSettings-built type, used to store and retrieve the
         * XmlSetting.
         */
        KeyInfo<XmlSetting> ID = TypeKeyInfoGenerator.createKey();

        IntegerField getIdField();

        StringField getCodeField();

        StringField getXmlField();

        StringField getNameField();

    }

}
