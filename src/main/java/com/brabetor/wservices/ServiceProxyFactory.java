/*
 * Creates web service client proxies through ClientFactory and caches one per interface name in a
 * static map shared by all callers. initServerUrl must be called before the first request for an
 * interface; after that the cached proxy is reused, even if the URL changes.
 */
package com.brabetor.wservices;

import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.util.StringUtils;
import com.brabetor.cxf.ClientFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Cette classe sert à générer les proxys exploitables des web services
 */
public class ServiceProxyFactory
{
    private static final Map<String,Object> services = new HashMap<String,Object>();
    private static String serverUrl=null;

    public static void initServerUrl(String url)
    {
        serverUrl=url;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getProxyInstance(Class<T> interfaceClass)
    {
        final String interfaceName=interfaceClass.getName();

        if(!services.containsKey(interfaceName))
        {
            // The URL is checked only on a cache miss, so an empty URL fails only for interfaces
            // not yet created.
            if(StringUtils.isEmptyString(serverUrl))
                throw new InvalidCodeException("Server url has not been initialized");
            
            try
            {
                T privateService = ClientFactory.getPrivateService(interfaceClass, serverUrl);
                services.put(interfaceName, privateService);    
            }
            catch(Exception e)
            {
                // On failure the error is shown and nothing is cached, so this call returns null
                // and the next call tries again.
                ExceptionDialog.showException(e);
            }
        }
        return (T)services.get(interfaceName);
    }
}
