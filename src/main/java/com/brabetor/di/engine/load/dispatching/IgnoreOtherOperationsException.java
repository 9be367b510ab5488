/*
 * Thrown by Dispatcher to skip a stream field's remaining operations.
 */
package com.brabetor.di.engine.load.dispatching;

@SuppressWarnings("serial")
class IgnoreOtherOperationsException extends RuntimeException {
}
