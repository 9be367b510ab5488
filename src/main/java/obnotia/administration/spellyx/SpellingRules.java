/*
 * Holds suffix rules parsed from one pipe-separated string and turns a word back into candidate
 * stems. The constructor splits the string and builds an affixRule per entry, and
 * getConvertedEntries then tries every stored rule against a given word.
 */
package obnotia.administration.spellyx;

import java.util.StringTokenizer;
import java.util.Vector;

public class SpellingRules
{
public SpellingRules(String rulesSet)
 {
   parseRules(rulesSet);
 }
 
 Vector allRules = new Vector();
 
 void parseRules(String rulesSet)
 {
  StringTokenizer st = new StringTokenizer(rulesSet, "|");
  while(st.hasMoreTokens())
  {
    String nextToken = st.nextToken();
    StringTokenizer toks = new StringTokenizer(nextToken);
    // Only entries with exactly five whitespace-separated tokens become rules, so a header such as
    // "SFX D Y 4" is skipped.
    if(toks.countTokens() != 5)
      continue;
    affixRule newRule = new affixRule(nextToken);
    allRules.addElement(newRule);
  }
 }//parseRules()
 
 public String[] getConvertedEntries(String whichWord)
 {
  Vector collectedSuggestions = new Vector();
  
  for(int i=0; i<allRules.size(); i++)
  {
    affixRule nextRule = (affixRule)allRules.elementAt(i);
    if(whichWord.endsWith(nextRule.toAppend) && whichWord.length() > nextRule.toAppend.length())
    {
      // Only toAppend and toRemove are used here: the suffix is cut off and toRemove is added back
      // unless it is "0". Duplicates are kept, so for "crossed" main prints crosse, cross, cross.
      String suggestion = whichWord.substring(0, whichWord.lastIndexOf(nextRule.toAppend));
      if(nextRule.toRemove.equals("0"))
      {
        //nothing
      } else
      {
        suggestion += nextRule.toRemove;
      }
      collectedSuggestions.addElement(suggestion);
    }
  }//for each rule
  String[] converted = new String[collectedSuggestions.size()];
  collectedSuggestions.copyInto(converted);
  return converted;
 }//getConvertedEntries()
 
 public static void main(String[] args)
 {
  String rulesStr = "SFX D Y 4|SFX D   0     d          e|SFX D   y     ied        [^aeiou]y|SFX D   0     ed         [^ey]|SFX D   0     ed         [aeiou]y";
  
  SpellingRules r = new SpellingRules(rulesStr);
  
  String[] variations = r.getConvertedEntries("crossed");
  for(int i=0; i<variations.length; i++)
  {
    System.out.println("==>" + variations[i]);
  }
 }//main()
}
