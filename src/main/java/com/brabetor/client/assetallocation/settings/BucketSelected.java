/*
 * Decides whether a bucket under a given parent path counts as selected, given the set of selected
 * node paths. An empty set means every bucket is selected. Otherwise one matching path is enough,
 * and the loop stops at the first match.
 */
package com.brabetor.client.assetallocation.settings;

import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class BucketSelected {

  private final Set<String> allSelectedNode;

  private final String parentPathWithSeparator;

  private final String bucketCodeSelected;

  public BucketSelected(String parentPathWithSeparator, String bucketCode, Set<String> allSelectedNode) {

    this.parentPathWithSeparator = parentPathWithSeparator;
    this.bucketCodeSelected = bucketCode;
    this.allSelectedNode = allSelectedNode;
  }

  public boolean isSelected() {
    boolean selected = allSelectedNode.isEmpty();
    if (!selected) {
      for (String path : allSelectedNode) {
        selected = isMatcher(bucketCodeSelected, parentPathWithSeparator, path);
        if (selected)
          break;
      }
    }

    return selected;
  }

  private static boolean isMatcher(String bucketCode, String currenPathSelected, String path) {
    if (path.equals(currenPathSelected))
      return true;

    // A selected prefix path matches only if it ends at or before the last occurrence of the
    // bucket code in the parent path. Example: parent "A/B/", code "B" and path "A/" give i = 2
    // and a difference index of 2, which is true.
    int i = currenPathSelected.lastIndexOf(bucketCode);
    if (currenPathSelected.startsWith(path) && i > -1) {
      return (StringUtils.indexOfDifference(currenPathSelected, path) <= i);
    }

    int indexPresenceBucketCode = path.lastIndexOf(bucketCode);
    // Matches when the part of the path before its last bucket code equals the parent path. For
    // example, parent "A/", code "B" and path "A/B/C" give "A/", which matches. An occurrence at
    // index 0 is not considered.
    if (indexPresenceBucketCode > 0) {
      String substringBefore = path.substring(0, indexPresenceBucketCode);
      if (path.startsWith(currenPathSelected) && substringBefore.equals(currenPathSelected))
        return true;
      String substringAfter = path.substring(indexPresenceBucketCode);
      return substringAfter.length() == bucketCode.length() && substringBefore.equals(currenPathSelected);
    }
    return false;

  }
}
