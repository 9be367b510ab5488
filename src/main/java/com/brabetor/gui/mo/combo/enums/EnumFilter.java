/*
 * Decides which enum elements a combo lists; NULL accepts every element.
 */
package com.brabetor.gui.mo.combo.enums;

/**
 * Filters enum elements.
 */
public interface EnumFilter {
  EnumFilter NULL = enumElement -> true;
  
  boolean accept(EnumElement enumElement);
}
