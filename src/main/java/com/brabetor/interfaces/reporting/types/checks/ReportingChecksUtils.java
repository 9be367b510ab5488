/*
 * Turns XML check output into RepCheckResult managed objects. getMosFromXml hands a
 * MoResultBuilder to XmlCheckParser, which drives it through the CheckResultBuilder callbacks, and
 * then collects the rows with getMoSet. The builder keeps a stack of open container entries. Each
 * new row takes the top container as its parent and copies its book flag, and rows are numbered
 * upward from startId. Containers left with no entries below them are dropped before the set is
 * built.
 */
package com.brabetor.interfaces.reporting.types.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.util.base64.Base64Helper;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryBPortalType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryOnTheFlyType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryPrinterType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class ReportingChecksUtils
{
   public static MoSet getMosFromXml(String xml, Locale locale, ObjectTypesRepository repository, int startId)
   {
      MoResultBuilder checkResultBuilder = new MoResultBuilder(locale, startId, repository);
      XmlCheckParser.parse(xml, checkResultBuilder);
      return checkResultBuilder.getMoSet();
   }

   /**
    * Containers are entries whose MSG is null; they are pushed when created and popped by leave.
    * Every row is kept in listOfMos in creation order, so each parent comes before its children.
    */
   private static class MoResultBuilder implements CheckResultBuilder
   {
      private final Locale locale;
      private final ObjectTypesRepository repository;
      /**
       * Open containers; the top one becomes the parent of the next entry.
       */
      private final Stack<Node> mos = new Stack<Node>();

      /**
       * Next row ID, starting at startId.
       */
      private int count;
      private final List<Node> listOfMos = new ArrayList<Node>();

      /**
       * Wraps one row with its parent and a count of its direct children, used to prune empty
       * containers.
       */
      private static class Node
      {
         private final ManagedObject mo;
         private int childCount = 0;
         private final Node parent;

         private Node(ManagedObject mo, Node parent)
         {
            this.parent = parent;
            this.mo = mo;
         }

         public void addChild()
         {
            childCount++;
         }

         public boolean hasChild()
         {
            return childCount != 0;
         }

         public void removeChild()
         {
            childCount--;
         }
      }

      private MoResultBuilder(Locale locale, int startId, ObjectTypesRepository repository)
      {
         this.locale = locale;
         this.repository = repository;
         count = startId;

      }

      public void add(Message error, String name, String type, Integer entityId)
      {
         add(error, name, type, entityId, null);
      }

      public void add(Message error, String name, String type, Integer entityId, FixAction fixAction)
      {
         // The type string is resolved through the repository to its object type name, and the
         // message text becomes MSG; the book flag comes from the current container.
         newMo(entityId, repository.getObjectType(type).getName(), error.toString(), name, getIsBook(), fixAction);
      }

      public void enterTemplate(Integer templateId, String name)
      {
         newMo(templateId, RepTemplateType.INSTANCE.getName(), null, name, getIsBook());
      }

      public void enterGeneration(Integer generationId, String name)
      {
         // Generations always start a non-book branch and books a book branch. Both record the
         // generation type name, so IS_BOOK is what tells them apart, and entries below inherit it
         // through getIsBook.
         newMo(generationId, RepGenerationType.INSTANCE.getName(), null, name, false);
      }

      public void enterBook(Integer bookId, String name)
      {
         newMo(bookId, RepGenerationType.INSTANCE.getName(), null, name, true);
      }

      public void enterDocument(Integer docId, String name, String type)
      {
         // Only the exact string "external" maps to the external document type; any other value,
         // including null, is recorded as a template.
         if ("external".equals(type))
         {
            newMo(docId, RepExternalDocumentType.INSTANCE.getName(), null, name, getIsBook());
         }
         else
         {
            newMo(docId, RepTemplateType.INSTANCE.getName(), null, name, getIsBook());
         }
      }

      public void enterFormat(Integer formatId, String name)
      {
         newMo(formatId, RepFormatType.INSTANCE.getName(), null, name, getIsBook());
      }

      public void enterDelivery(Integer deliveryId, Integer deliveryTypeId, String name)
      {
         // Each known delivery type ID picks its delivery object type. An ID matching none of the
         // five, or null, creates no entry and pushes nothing.
         if (TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID.equals(deliveryTypeId))
         {
            newMo(deliveryId, RepDeliveryFileSystemType.INSTANCE.getName(), null, name, getIsBook());
         }
         else if (TDeliveryTypeType.DELIVERY_MAIL_ID.equals(deliveryTypeId))
         {
            newMo(deliveryId, RepDeliveryMailType.INSTANCE.getName(), null, name, getIsBook());
         }
         else if (TDeliveryTypeType.DELIVERY_PRINTER_ID.equals(deliveryTypeId))
         {
            newMo(deliveryId, RepDeliveryPrinterType.INSTANCE.getName(), null, name, getIsBook());
         }
         else if (TDeliveryTypeType.DELIVERY_B_PORTAL_ID.equals(deliveryTypeId))
         {
            newMo(deliveryId, RepDeliveryBPortalType.INSTANCE.getName(), null, name, getIsBook());
         }
         else if (TDeliveryTypeType.DELIVERY_ON_THE_FLY_ID.equals(deliveryTypeId))
         {
            newMo(deliveryId, RepDeliveryOnTheFlyType.INSTANCE.getName(), null, name, getIsBook());
         }
      }

      public void leave()
      {
         // An empty stack is ignored instead of failing.
         if (!mos.isEmpty())
         {
            mos.pop();
         }
      }

      /**
       * Top-level entries are not book entries; otherwise the flag is copied from the current
       * container, which newMo always sets.
       */
      private boolean getIsBook()
      {
         MoResultBuilder.Node parentNode = getCurrentMo();
         if (parentNode == null)
         {
            return false;
         }

         return parentNode.mo.get(RepCheckResultType.IS_BOOK);
      }

      private void newMo(Integer entityId, String type, String msg, String name, boolean isBook)
      {
         newMo(entityId, type, msg, name, isBook, null);
      }

      /**
       * The parent is read from the stack top before this entry may be pushed, so a container is
       * never its own parent.
       */
      private void newMo(Integer entityId, String type, String msg, String name, boolean isBook, FixAction fixAction)
      {
         MoResultBuilder.Node parentNode = getCurrentMo();
         ManagedObjectBuilder builder = ManagedObjectBuilder.init(RepCheckResultType.INSTANCE)
            .set(RepCheckResultType.ENTITY_ID, entityId)
            .set(RepCheckResultType.ID, getNextId())
            .set(RepCheckResultType.TYPE, type)
            .set(RepCheckResultType.MSG, msg)
            .set(RepCheckResultType.NAME, name)
            .set(RepCheckResultType.IS_BOOK, isBook)
            .set(RepCheckResultType.PARENT_ID, getId(parentNode));

         if (fixAction != null)
         {
            // The fix action is stored Base64-encoded through Base64Helper.
            builder.set(RepCheckResultType.SERIALIZED_FIX_ACTION, Base64Helper.writeBASE64(fixAction));
         }

         ManagedObject newMo = builder.getMo();
         Node node = new Node(newMo, parentNode);
         listOfMos.add(node);

         // Counts this entry, error or container, as a direct child, so pruning keeps the parent.
         if (parentNode != null)
         {
            parentNode.addChild();
         }

         // entries without a message are containers that later entries nest under
         if (msg == null)
         {
            mos.push(node);
         }
      }

      private Integer getId(MoResultBuilder.Node parentNode)
      {
         return (parentNode == null) ? null : (Integer) parentNode.mo.get(RepCheckResultType.ID);
      }

      private MoResultBuilder.Node getCurrentMo()
      {
         if (mos.isEmpty())
         {
            return null;
         }
         else
         {
            return mos.peek();
         }
      }

      /**
       * Post-increment: with startId 100 the first row gets 100 and the next 101.
       */
      private int getNextId()
      {
         return count++;
      }

      /**
       * Pruning happens here, so containers with nothing below them never reach the returned set.
       */
      public MoSet getMoSet()
      {
         removeUnusedNodes();

         MoSetBuilder moSetBuilder = MoSetBuilder.init(locale);
         for (Node node : listOfMos)
         {
            moSetBuilder.add(node.mo);
         }
         return moSetBuilder.getMoSet();
      }

      // drops container entries without any remaining children, repeating until none are left
      private void removeUnusedNodes()
      {
         boolean foundOne = false;
         Iterator<Node> iterator = listOfMos.iterator();
         while (iterator.hasNext())
         {
            Node node = iterator.next();
            String msg = node.mo.get(RepCheckResultType.MSG);
            if (msg == null && !node.hasChild())
            {
               if (node.parent != null)
               {
                  // Lowering the parent's count lets a later pass see the parent as empty.
                  node.parent.removeChild();
               }
               iterator.remove();
               foundOne = true;
            }
         }

         // A pass runs in creation order, so a parent is checked before the child that empties it.
         // For template, generation and document with no errors, pass one removes the document,
         // pass two the generation, pass three the template, and pass four finds nothing.
         if (foundOne)
         {
            removeUnusedNodes();
         }
      }
   }
}
