/*
 * Parses one whitespace-separated affix rule into fields: the kind, the name, the text to remove,
 * the text to append, and a condition split into excluded letters, required letters and a trailing
 * ending.
 */
package obnotia.administration.spellyx;

import java.util.StringTokenizer;

class affixRule
{
 affixRule(String str)
 {
   StringTokenizer st = new StringTokenizer(str);
   //Ex.: SFX D 0 ed [^ey]
   while(st.hasMoreTokens())
   {
     // The tokens are read in fixed order, five per pass.
     sfx = st.nextToken();
     name = st.nextToken();
     toRemove = st.nextToken();
     toAppend = st.nextToken();
     String preString = st.nextToken();
     // A bracketed condition is split around the brackets: "[^aeiou]y" gives notPreEndsWith
     // "aeiou" and endsWith "y", and "[aeiou]y" gives mustPreEndsWith "aeiou". A plain condition
     // such as "e" becomes endsWith, and "." leaves all three empty.
     if(preString.indexOf("[") != -1)
     {
       if(preString.indexOf("^") != -1) //not matches
       {
         notPreEndsWith = preString.substring(preString.indexOf("^") + 1, preString.indexOf("]"));
       } else//must match
       {
         mustPreEndsWith = preString.substring(preString.indexOf("[") + 1, preString.indexOf("]"));
       }
       if((preString.indexOf("]") != -1) && (preString.indexOf("]") < preString.length() - 1))
       {
         endsWith = preString.substring(preString.indexOf("]") + 1);
       }
     }//if preString contains a wild-card
     else if(!preString.equals("."))//no wild-cards, might just end with
     {
       endsWith = preString;
     }
   }//while
 }
 
 public void dumpRule()
 {
  System.out.println("This rule is "+sfx+" with name:"+name+" notPreEndsWith:"+notPreEndsWith+" mustPreEndsWith:"+mustPreEndsWith+" must endsWith:"+endsWith+" toRemove:"+toRemove+" toAppend:"+toAppend);
 }
 
 boolean isSuffix = false;
 boolean isPrefix = false;
 String sfx = "";
 String name = "";
 String notPreEndsWith = "";
 String mustPreEndsWith = "";
 String endsWith = "";
 String notStartsWith = "";
 String toRemove = "";
 String toAppend = "";
 String toPrepend = "";
}
