/*
 * Declares the read-only view of a data-integration dictionary: named streams, each with a main
 * object type, fields, rule settings, translations, optimisation blocks and a transposition. It
 * also fixes the column names shared by formatted-data rows. Nested interfaces describe each part
 * of a stream, and the NodeType enum builds translation keys for rules, streams, fields and
 * sections.
 */
package com.brabetor.di.dictionaries;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.Key;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface Dictionary {
  // first fixed field
  String FORMATED_DATA_ID          = "FORMATED_DATA_ID";
  String SESSION_ID                = "SESSION_ID";
  String PARALLEL_BLOCK_ID         = "PARALLEL_BLOCK_ID";
  String KEY_HASH                  = "KEY_HASH";
  String FULL_HASH                 = "FULL_HASH";
  String CONFIG_CODE               = "CONFIG_CODE";
  String GROUPING_DEF              = "GROUPING_DEF";
  String GROUP_LEVEL               = "GROUP_LEVEL";
  String BEGIN_DATE                = "BEGIN_DATE";
  String END_DATE                  = "END_DATE";

  String CALCUL_DATE               = "CALCUL_DATE";
  String INSTR_CODE                = "INSTR_CODE";
  String FCT_PERM_S_CODE           = "FCT_PERM_S_CODE";
  String FCT_PERM_R_CODE           = "FCT_PERM_R_CODE";
  String INSTR_NAME                = "INSTR_NAME";
  /**
   * Typed key, created once for the interface, under which a Field value can be stored and looked
   * up.
   */
  KeyInfo<Field> TRANSCODED_TO_SOURCE = TypeKeyInfoGenerator.createKey();

  /**
   * Bases for numbering transposed columns: input ones start at 1,000,000 and output ones at
   * 2,000,000, which leaves a million numbers for each range.
   */
  int BEGIN_INPUT_TRANSPOSED_COLUMN = 1_000_000;
  int BEGIN_OUTPUT_TRANSPOSED_COLUMN = 2_000_000;

  /**
   * Looks a stream up by the same name that getStreamNames lists.
   */
  Stream getStream(String streamName);

  ObjectType getObjectType(String streamName);

  String[] getStreamNames();

  ObjectTypesRepository getFormatedDataRepository();

  StreamField getStreamField(Field field);

  interface Stream {
    String getName();

    ObjectType getMainDrimType();

    boolean isAutoIncrementId();

    /**
     * Declared non-null, so implementations return an array even when there is no functional key,
     * possibly an empty one.
     */
    @NotNull Field[] getAutoIncrementFunctionKey();

    StreamField getField(String fieldName);

    int getFieldsCount();

    StreamField[] getFields();

    RulesSettings getRulesSettings();

    I18N getI18N();

    BlocksSettings getBlocksSettings();
    
    /**
     * Lets a stream skip the search for duplicates.
     */
    boolean byPassDoublesSearch();

    boolean hasCustomUniqueKey();

    Set<Field> getUniqueKeyFields();

    Transposition getTransposition();
  }
  
  enum NodeType {
    /**
     * RULE is built with false, so rule names are used as translation keys without a prefix; the
     * other three constants keep the default prefix.
     */
    RULE(false), STREAM, FIELDS, SECTION;

    /**
     * Defaults to true; only the RULE constructor changes it.
     */
    boolean hasPrefix = true;

    NodeType() {
    }

    NodeType(boolean hasPrefix) {
      this.hasPrefix = hasPrefix;
    }
    
    /**
     * Builds the translation key: FIELDS with "AMOUNT" gives "FIELDS_AMOUNT", while RULE with
     * "automatic.creation.T" stays "automatic.creation.T".
     */
    public String getI18nKey(String elementName) {
      if (hasPrefix) {
        return String.join("_", name(), elementName);
      }
      
      return elementName;
    }

    /**
     * The fallback text is the element name unchanged, whatever the node type.
     */
    public String getI18nDefaultValue(String elementName) {
      return elementName;
    }
  }
  
  interface I18N {
    String getTranslation(String key, Locale locale, NodeType nodeType);
    
    /**
     * Used by the dictionary checks to warn about keys that lack a translation.
     */
    boolean hasTranslation(String key, NodeType nodeType);

    String getDescriptionTranslation(String key, Locale locale, NodeType nodeType);
  }

  interface RulesSettings {
    boolean containsAvailableRule(RuleKey ruleKey);

    boolean isDefaultEnabled(RuleKey ruleKey);

    RuleKey[] getAvailableRules();

    boolean isRuleOptionnal(RuleKey ruleKey);

    boolean isUserModifEnabled(RuleKey ruleKey, String parameterName);

    /**
     * Parameter definitions of one rule; isUserModifEnabled answers per parameter name.
     */
    Rule.RuleParameter[] getParameters(RuleKey ruleKey);

    boolean isCreationAuditActivated(ObjectType objectType);

    boolean isUpdateAuditActivated(ObjectType objectType);

    List<RuleKey> getDefaultEnabledRules();
  }

  interface BlocksSettings {
    boolean isBlockActivated(ObjectType objectType);

    boolean isParallelBlockSet();

    /**
     * Block settings for one object type; the builder's cancel-and-replace check treats null as no
     * activated block.
     */
    OptimisationBlock getActivatedBlock(ObjectType objectType);

    List<Field> getParallelBlock();

    boolean allowsParallelRuns();
  }

  interface StreamField {
    String getName();

    String getSectionName();

    Field getFormattedDataField();

    /**
     * Integer field, separate from the formatted-data field, that holds the transcoded form of the
     * value.
     */
    IntegerField getTranscodedField();

    Field[] getTargetedDrimFields();

    FieldOperation getMainOperation();

    FieldOperation[] getOperations();

    boolean isMandatory();

    /**
     * Name of another stream field supplying the default; the builder checks that it exists and
     * has the same type.
     */
    String getDefaultField();

    boolean isDefaultFieldUsedOnUpdate();

    Object getDefaultValue();

    boolean isMappingField();

    boolean isPreloadCacheIfPossible();

    ObjectType getDoNotImpactTableObjectType();

    String getOneOfMany();

    boolean isHidden();

    boolean isTransposedOutput();
  }

  interface OptimisationBlock {
    List<Field> getOrderByFields();

    boolean isCacheEnable();

    /**
     * @return new key for the according key given by user.
     */
    Key getBlockKey(Key key);

    List<Field> getConstraintFields();
  }

  interface Transposition {
    /**
     * Input and output stream fields of the transposition, as two separate lists.
     */
    List<StreamField> getInputFields();

    List<StreamField> getOutputFields();

    String getName();

    String getSectionName();
  }
}
