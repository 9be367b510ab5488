/*
 * Keeps process-wide static tables for custom XML tags. They record whether each tag is empty,
 * whether it renders as a block or inline, and which component class represents an empty tag.
 * Registration methods fill the tables. Queries look up the grammar table by exact name first and
 * then case-insensitively through getOriginalTagName. The getters return the live tables, so
 * changes made through them affect later lookups.
 */
package obnotia.administration.editors;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * This class represents a map of <CODE>Hashtable</CODE>'s
 * providing different mappings for the custom XML tags
 *
 */
public class CustomXMLTagsGrammarSpecification{
  public final static String EMPTY_TAG="LEAF_TAG";
  public final static String BLOCK_TAG="BLOCK_TAG";
  public final static String INLINE_TAG="INLINE_TAG";

  /**
   * Maps a tag name to a Boolean that is true when the tag was registered as a leaf, that is
   * empty, tag.
   */
  static Hashtable tagsMap=new Hashtable();
  static Hashtable emptyTagsComponentMap=new Hashtable();
  static Hashtable tagsRendingModesMap=new Hashtable();  
  static boolean treatAllBlockTagsAsBlocks=false;

  public static boolean isTreatAllBlockTagsAsBlocks()  {
    return treatAllBlockTagsAsBlocks;
  }  
  
  public static void setTreatAllBlockTagsAsBlocks(boolean treat){
    treatAllBlockTagsAsBlocks = treat;
  }
  
  /**
   * Scans the keys one by one and returns the stored spelling of the first key that matches
   * ignoring case. After registering Formula, a query for FORMULA yields Formula; with no match
   * the input comes back unchanged.
   */
  public static String getOriginalTagName(String tagName){
    try{
      Enumeration namesEnum = tagsMap.keys();
      
      while(namesEnum.hasMoreElements()){
        String nextName = (String)namesEnum.nextElement();
        if(nextName.equalsIgnoreCase(tagName)) return nextName;
      }
      
    }catch(Throwable thr){}
    
    return tagName;
  }  
  
  public static boolean isTagRegistered(String tagName){
  
    try{
      Boolean value=(Boolean)tagsMap.get(tagName);
      if(value!=null)return true;
      
      String origTagName = getOriginalTagName(tagName);
      
      if(value==null && origTagName!=null)
        value=(Boolean)tagsMap.get(origTagName);
  
      if(value==null) return false;
  
      return true;
    }catch(Throwable thr){
      return false;
    }
  }

  public static boolean isTagEmpty(String tagName)  {
    Boolean isEmpty=(Boolean)tagsMap.get(tagName);
    String origTagName = getOriginalTagName(tagName);
    
    if(isEmpty==null && origTagName!=null)
      isEmpty=(Boolean)tagsMap.get(origTagName);      
    
    if(isEmpty!=null) return isEmpty.booleanValue();
    
    // Tags that are not registered count as not empty.
    return false;
  }  

  public static boolean isTagRenderingAsBlock(String tagName)
  {
    // The rendering-mode table is looked up by exact name only. A tag without an explicit mode
    // renders as a block only when treatAllBlockTagsAsBlocks is on and the tag is not registered
    // as empty.
    String type=(String)tagsRendingModesMap.get(tagName);
    
    if(type!=null && type.equals(BLOCK_TAG)) return true;
    else if(type!=null && type.equals(INLINE_TAG)) return false;
    else if(isTreatAllBlockTagsAsBlocks() && !isTagEmpty(tagName))
              return true;
    else return false;    
  }  
  
  public static void registerCustomXMLTag(String tagName,boolean isLeaf){
    tagsMap.put(tagName,new Boolean(isLeaf));
  }

  public static void registerCustomXMLTagRenderingType(String tagName,String renderingMode){
    tagsRendingModesMap.put(tagName,renderingMode);
  }

  public static void registerEmptyCustomXMLTagComponentRepresentation(String tagName,String className){
    emptyTagsComponentMap.put(tagName,className);
  }  

  public static Hashtable getGrammarSpecification(){
    return tagsMap;
  }  
  
  public static Hashtable getRenderingModesSpecification(){
    return tagsRendingModesMap;
    }

  static Hashtable getGrammarComponentMapping(){
    return emptyTagsComponentMap;
  }

}
