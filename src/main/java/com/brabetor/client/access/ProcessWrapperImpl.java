/*
 * Lazily created singleton that launches treatments by wrapping a ProcessService call, obtained
 * from ServiceProxyFactory, in a lambda handed to the shared BatchLauncher; launchTreatments
 * returns what launch returns.
 */
package com.brabetor.client.access;

import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.core.ws.interfaces.ProcessService;
import com.brabetor.wservices.ServiceProxyFactory;

public class ProcessWrapperImpl implements ProcessWrapper
{
    private static ProcessWrapper instance = null;
    private final ProcessService processService;
    private final BatchLauncher launcher = BatchLauncher.getInstance();

    /**
     * The outer check skips locking once the instance exists, and the inner check under the class
     * lock keeps two threads from each creating one.
     */
    public static ProcessWrapper getInstance()
    {
        if (instance == null) {
            synchronized(ProcessWrapperImpl.class) {
                if (instance == null) {
                    instance = new ProcessWrapperImpl();
                }
            }
        }

        return instance;
    }

    private ProcessWrapperImpl()
    {
        this.processService = ServiceProxyFactory.getProxyInstance(ProcessService.class);
    }

    public long launchTreatments(String xmlDef, int userId) throws Exception
    {
        return this.launcher.launch(() -> {
            return this.processService.launchTreatments(xmlDef, userId);
        });
    }
}
