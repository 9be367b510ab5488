package com.brabetor.gui;

/**
 * Overwrites validate method to always return true.
 */
public class GUILoginValidation implements LoginValidation
    {
    /**
     * {@inheritDoc}
     */
    @Override
	public boolean validate(String username, String password)
        {
        // Accepts every username and password.
        return true;
        }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public void cancel()
        {
        
        }
    }
