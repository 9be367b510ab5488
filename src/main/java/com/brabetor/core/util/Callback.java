package com.brabetor.core.util;

/**
 * An interface to provide a code block execution without arguments<br/>
 * <br/>
 * This can be used to replace Runnable interface to provide a different semantic.
 * For example, to be sure that {@link RuntimeException} and {@link Error} are not caught when trying to wrap checked exceptions<br/>
 * <pre>
 * <code>
 * //==== do not use a callback that wrap a runnable because of possible RuntimeException/Error absorption
 * {@link Runnable} callback = ()-&gt;{
 *      try {
 *          //....
 *      }
 *      catch(Exception e) {
 *          //...handle runnable exception
 *      }
 *      return value;
 * };
 *
 * //==== use a callback
 * {@link Callback} callback = ()-&gt;{
 *      try {
 *          //....
 *      }
 *      catch(Exception runnableException) {
 *          if(runnableException instanceof RuntimeException) {
 *              throw (RuntimeException)runnableException;
 *          }
 *          else if(runnableException instanceof Error) {
 *              throw (Error)runnableException;
 *          }
 *          else {
 *              //be aware of InterruptedException and handle 'throws' stuff
 *              throw new RuntimeException(runnableException);
 *          }
 *      }
 * };
 * </code>
 * </pre>
 */
@FunctionalInterface
public interface Callback {
    /**
     * Callback which does nothing
     */
    Callback NULL = () -> { /*do nothing*/ };

    /**
     * Do some stuff
     */
    void run();
}
