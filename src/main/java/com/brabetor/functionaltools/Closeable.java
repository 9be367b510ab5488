package com.brabetor.functionaltools;

/**
 * Operations to use the objects from this interface.<br>
 * 1. Call the constructor and save the resources (by creating an instance of the class and by using the open database<br>
 * connection).<br>
 * 2. Execute some of the operations of the instance.<br>
 * 3. Close the instance. After that cannot be used some of the operations of his instance.
 */
public interface Closeable extends AutoCloseable {
    /**
     * Narrows AutoCloseable.close so that it throws no checked exception.
     */
    @Override
    void close();
}
