package com.brabetor.mailer;

import com.brabetor.core.services.StatelessService;

/**
 * This interface wraps all information needed to connect a mail server.
 * <ul>
 * <li> The {@link MailerPropertiesProvider#getMailServerAddress()} is the
 * address for the SMTP server the mailer will be used to send emails</li>
 * </ul>
 */
public interface MailerPropertiesProvider extends StatelessService<MailerPropertiesProvider>{

    public String getMailServerAddress();

    public String getMailServerPort();

    public String getMailerIdentity();
    
    public String getMailerOtherIdentity();

    public String getSubjectPrefix();

    public boolean isSmptsProtocol();

    public boolean needAuthentification();

    /**
     * return the password to access to the mail server
     */
    public String getPassword();

}
