package com.brabetor.core.operations.generic;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Count exception.
 * Signals that objects of a source type still reference a target type, with their number.
 */
public class CountException extends Exception {

	private final ObjectType sourceType;
	private final ObjectType targetType;
	private final Integer count;

    /**
     * Constructor.
     *
     * @param   sourceType  object type
     * @param   targetType  object type
     * @param   count  count to display
     */
	public CountException(final ObjectType sourceType, final ObjectType targetType, final Integer count) {
		this.sourceType = sourceType;
		this.targetType = targetType;
		this.count = count;
	}

    /**
     * Getter of sourceType.
     *
     * @return  ObjectType, sourceType
     */
	public ObjectType getSourceType() {
		return sourceType;
	}

    /**
     * Getter of targetType.
     *
     * @return  ObjectType, targetType
     */
	public ObjectType getTargetType() {
		return targetType;
	}

    /**
     * Getter of count.
     *
     * @return  Integer, count
     */
	public Integer getCount() {
		return count;
	}

}
