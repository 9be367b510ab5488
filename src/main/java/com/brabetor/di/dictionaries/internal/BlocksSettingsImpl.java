/*
 * Holds the block optimisation settings for one main object type; addBlock, addParallelBlock and
 * setStream fill them in after construction. A block is active only for the main type, and only
 * once a non-empty list of key fields has been set. getParallelBlock resolves the parallel field
 * names through the stream into formatted data fields.
 */
package com.brabetor.di.dictionaries.internal;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.di.dictionaries.Dictionary;

import java.util.ArrayList;
import java.util.List;

public class BlocksSettingsImpl implements Dictionary.BlocksSettings {

  private List<String> blockKeyFields;
  private List<String> parallelBlock;
  private boolean enableCache;
  private final boolean allowsParallelRuns;
  private final ObjectType mainType;
  private Dictionary.Stream stream;

  public BlocksSettingsImpl(boolean allowsParallelRuns, ObjectType mainType) {
    this.allowsParallelRuns = allowsParallelRuns;
    this.mainType = mainType;
  }

  @Override
  public boolean isBlockActivated(ObjectType type) {
    return blockKeyFields != null && !blockKeyFields.isEmpty() && type.equals(mainType);
  }

  @Override
  public boolean isParallelBlockSet() {
    return parallelBlock != null && !parallelBlock.isEmpty();
  }

  @Override
  public Dictionary.OptimisationBlock getActivatedBlock(ObjectType type) {
    if (!isBlockActivated(type)) {
      return null;
    }
    // A new block object is built on each call, holding the current key fields, the cache flag and
    // the stream, which is still null if setStream was never called.
    return new OptimisationBlockImpl(blockKeyFields, enableCache, stream);
  }

  @Override
  public List<Field> getParallelBlock() {
    if (!isParallelBlockSet()) {
      return null;
    }
    List<Field> parallelFields = new ArrayList<>();
    for (String blockKeyField : parallelBlock) {
      // setStream must be called before this, since the names are resolved through the stream.
      Dictionary.StreamField streamField = stream.getField(blockKeyField);
      // A single unknown name makes the whole result null rather than a partial list: with names A
      // and B and only A in the stream, the result is null.
      if (streamField == null) {
        return null;
      }
      Field formatedDataField = streamField.getFormattedDataField();
      parallelFields.add(formatedDataField);
    }
    return parallelFields;
  }

  @Override
  public boolean allowsParallelRuns() {
    return allowsParallelRuns;
  }

  public void setStream(Dictionary.Stream stream) {
    this.stream = stream;
  }

  /**
   * A second call replaces the earlier key fields and cache flag instead of adding another block.
   */
  public void addBlock(List<String> blockKeyFields, boolean enableCache) {
    this.blockKeyFields = blockKeyFields;
    this.enableCache = enableCache;
  }

  public void addParallelBlock(List<String> parallelBlock) {
    this.parallelBlock = parallelBlock;
  }

}
