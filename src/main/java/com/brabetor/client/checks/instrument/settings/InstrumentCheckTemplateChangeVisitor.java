/*
 * Mirrors changes to template-XML objects and their rule associations onto template objects,
 * storing for each template an XML text rebuilt from the current template-XML fields and
 * associations in moSet. Creating a template-XML object adds a new template to createdMos;
 * updating one rewrites code, name, folder and XML in moSet and records the key in moChangedKeys;
 * deleting one deletes the template with the same id. Creating or deleting an association rewrites
 * only the XML of its parent template, and is skipped when that id is already in
 * upToDateTemplateIds, which create and update fill. The caller owns the collections, which this
 * visitor fills as a side effect.
 */
package com.brabetor.client.checks.instrument.settings;

import com.brabetor.client.utils.setting.XmlSettingUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateRuleAssocXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateXmlType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

class InstrumentCheckTemplateChangeVisitor implements ChangeSetVisitor {

   /**
    * Keys of templates updated in place; only visitUpdate adds to it, while created templates go
    * to createdMos instead.
    */
   private final List<Key> moChangedKeys;
   /**
    * Ids of templates whose XML was already rebuilt in this visit; propagateAssociation reads it
    * to avoid a second rebuild.
    */
   private final Set upToDateTemplateIds;
   /**
    * New template objects built on create; they are added here and not to moSet.
    */
   private final MoList createdMos;
   /**
    * Read for the current template-XML, association, perimeter and rule objects, and written by
    * update and delete.
    */
   private final MoSet moSet;

   InstrumentCheckTemplateChangeVisitor(MoList createdMos, Set upToDateTemplateIds, List<Key> moChangedKeys, MoSet moSet) {
      this.createdMos = createdMos;
      this.upToDateTemplateIds = upToDateTemplateIds;
      this.moChangedKeys = moChangedKeys;
      this.moSet = moSet;
   }

   @Override
    public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
      if (moKey.getObjectType().equals(InstrumentCheckTemplateXmlType.INSTANCE)) {

         ManagedObject templateXmlMo = moSet.getMo(moKey);
         // The template reuses the template-XML id, so the template key below comes straight from
         // this value.
         Integer templateXmlId = templateXmlMo.get(InstrumentCheckTemplateXmlType.ID);

         // Picks every association whose TEMPLATE equals this id, so the XML lists all rules now
         // in moSet, not only those in the change set.
         MoList assocMos = moSet.getAll(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE,
               new MoFieldFilter(InstrumentCheckTemplateRuleAssocXmlType.TEMPLATE, templateXmlId));

         String xml = moToXml(templateXmlMo, assocMos);
         Key key = KeyBuilder.createSingle(InstrumentCheckTemplateType.INSTANCE, templateXmlId);

         this.createdMos.add(ManagedObjectBuilder.init(key)
               .set(InstrumentCheckTemplateType.CODE, templateXmlMo.get(InstrumentCheckTemplateXmlType.CODE))
               .set(InstrumentCheckTemplateType.NAME, templateXmlMo.get(InstrumentCheckTemplateXmlType.NAME))
               .set(InstrumentCheckTemplateType.FOLDER_ID, templateXmlMo.get(InstrumentCheckTemplateXmlType.FOLDER_ID))
               .set(InstrumentCheckTemplateType.XML, xml)
               .getMo());

         // Recording the id lets association events for the same template skip a redundant
         // rebuild.
         this.upToDateTemplateIds.add(templateXmlId);

      } else if (moKey.getObjectType().equals(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE)) {
         // The association key carries the template id, so the parent is found without loading the
         // association.
         propagateAssociation(moKey.getValue(InstrumentCheckTemplateRuleAssocXmlType.TEMPLATE), this.upToDateTemplateIds);
      }
   }

   @Override
    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
      if (moKey.getObjectType().equals(InstrumentCheckTemplateXmlType.INSTANCE)) {
         ManagedObject templateXmlMo = moSet.getMo(moKey);
         Integer templateXmlId = templateXmlMo.get(InstrumentCheckTemplateXmlType.ID);

         MoList assocMos = moSet.getAll(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE, 
            new MoFieldFilter(InstrumentCheckTemplateRuleAssocXmlType.TEMPLATE, templateXmlId));
            
         String xml = moToXml(templateXmlMo, assocMos);
         Key key = KeyBuilder.createSingle(InstrumentCheckTemplateType.INSTANCE, templateXmlId);

         // Each field is written with its own update call on the template key.
         moSet.update(key, InstrumentCheckTemplateType.CODE, templateXmlMo.get(InstrumentCheckTemplateXmlType.CODE));
         moSet.update(key, InstrumentCheckTemplateType.NAME, templateXmlMo.get(InstrumentCheckTemplateXmlType.NAME));
         moSet.update(key, InstrumentCheckTemplateType.FOLDER_ID, templateXmlMo.get(InstrumentCheckTemplateXmlType.FOLDER_ID));
         moSet.update(key, InstrumentCheckTemplateType.XML, xml);

         this.upToDateTemplateIds.add(templateXmlId);

         // Built from the change key's ID value, which is the same id as templateXmlId read above.
         this.moChangedKeys.add(KeyBuilder.createSingle(InstrumentCheckTemplateType.INSTANCE,
               moKey.getValue(InstrumentCheckTemplateXmlType.ID)));
      }
   }

   @Override
    public void visitDelete(Key moKey) throws Exception {
      if (moKey.getObjectType().equals(InstrumentCheckTemplateXmlType.INSTANCE)) {
         moSet.delete(KeyBuilder.createSingle(InstrumentCheckTemplateType.INSTANCE,
               moKey.getValue(InstrumentCheckTemplateXmlType.ID)));
      }

      if (moKey.getObjectType().equals(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE)) {
         // Rebuilding after a deletion regenerates the XML from whatever associations moSet still
         // returns for the template.
         propagateAssociation(moKey.getValue(InstrumentCheckTemplateRuleAssocXmlType.TEMPLATE), this.upToDateTemplateIds);
      }
   }

   private void propagateAssociation(Integer templateId, Set upToDateTemplateIds) {
      ManagedObject templateXmlMo = moSet.findMo(KeyBuilder.createSingle(InstrumentCheckTemplateXmlType.INSTANCE, templateId));

      // Skipped when no template-XML object is found for the id, or when create or update already
      // rebuilt it in this visit.
      if (templateXmlMo != null && !upToDateTemplateIds.contains(templateId)) {
         MoList assocMos = moSet.getAll(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE, 
            new MoFieldFilter(InstrumentCheckTemplateRuleAssocXmlType.TEMPLATE, templateId));

         String xml = moToXml(templateXmlMo, assocMos);
         Key key = KeyBuilder.createSingle(InstrumentCheckTemplateType.INSTANCE, templateId);

         moSet.update(key, InstrumentCheckTemplateType.XML, xml);
      }
   }

   /**
    * Writes a root "xml" element whose attributes come from the non-key template-XML fields,
    * followed by the filter as a raw subtree and one child element per rule; any failure is
    * wrapped in IllegalStateException.
    */
   private String moToXml(ManagedObject templateXmlMo, MoList assocMos) {
      StringWriter writer = new StringWriter();

      try {
         XmlTag xmlTag = XmlWriter.startTag(writer, "xml");

         for (Field field : InstrumentCheckTemplateXmlType.INSTANCE.getFieldsWithoutKeyFields()) {

            // The perimeter is written as the perimeter object's code, not its id; FOLDER_ID is
            // left out, and FILTER is added after the loop as a subtree.
            if (InstrumentCheckTemplateXmlType.PERIMETER_ID.equals(field)) {
               addPerimeterAttributes(templateXmlMo, xmlTag);
            } else if (!InstrumentCheckTemplateXmlType.FOLDER_ID.equals(field) && 
                      !InstrumentCheckTemplateXmlType.FILTER.equals(field)) {

               XmlSettingUtils.addSimpleAttribute(templateXmlMo, xmlTag, field, moSet);
            }
         }

         String filter = templateXmlMo.get(InstrumentCheckTemplateXmlType.FILTER);

         if (filter != null) {
            xmlTag.addXmlSubtree(filter);
         }

         // Sorting by the RULE link value makes the output independent of getAll's order; the sort
         // reorders assocMos itself.
         assocMos.sort(Comparator.comparing((assoc) -> {
            return assoc.get(InstrumentCheckTemplateRuleAssocXmlType.RULE);
         }));

         for (ManagedObject assocMo : assocMos) {
            String ruleXml = createRuleXml(assocMo);
            xmlTag.addXmlSubtree(ruleXml);
         }

         xmlTag.end();
         return writer.toString();

      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }

   private void addPerimeterAttributes(ManagedObject templateXmlMo, XmlTag xmlTag) throws IOException {
      // Unboxed to int, so the field must hold a value; -1 means no perimeter type, and code then
      // stays the string "null", e.g. the attribute is written with value "null".
      int perimeterTypeId = templateXmlMo.get(InstrumentCheckTemplateXmlType.PERIMETER_TYPE_ID);
      Integer perimeterId = templateXmlMo.get(InstrumentCheckTemplateXmlType.PERIMETER_ID);

      String code = "null";

      if (perimeterTypeId != -1) {       
         ObjectType perimeterObjectType = TEntityTypeType.getObjectTypeFromEntityType(perimeterTypeId);
         ManagedObject perimeterMo = moSet.findMo(KeyBuilder.createSingle(perimeterObjectType, perimeterId));

         StringField codeField = TypeStringifiers.getCodeField(perimeterObjectType);

         // Types without a code field fall back to their naming field.
         if (codeField == null) {
            codeField = TypeStringifiers.getNamingField(perimeterObjectType);
         }

         code = perimeterMo.get(codeField);
      }

      // The attribute is omitted only when the perimeter object's code or naming value is null.
      if (code != null) {
         xmlTag.addAttribute(InstrumentCheckTemplateXmlType.PERIMETER_ID.getName(), code);
      }
   }

   /**
    * Returns one element named after the RULE field, carrying the linked rule's code when the
    * target is found and its code is non-null; on any exception it returns an empty string, so
    * that rule adds nothing to the template XML.
    */
   private String createRuleXml(ManagedObject assocMo) {
      StringWriter writer = new StringWriter();

      try {
         LinkField field = InstrumentCheckTemplateRuleAssocXmlType.RULE;

         XmlTag xmlTag = XmlWriter.startTag(writer, field.getName());
         ManagedObject mo = MoLinkUtils.findTargetMo(assocMo, field, moSet);

         if (mo != null) {
            StringField codeField = TypeStringifiers.getCodeField(mo.getObjectType());
            String code = mo.get(codeField);

            if (code != null) {
               xmlTag.addAttribute("code", code);
            }
         }

         xmlTag.end();
         return writer.toString();

      } catch (Exception e) {
         return "";
      }
   }
}
