/*
 * Command-line tool that encrypts its first argument and prints the hex text for use as an
 * encrypted password.
 */
package com.brabetor;

public class PasswordCypher
{
	public static void main(String[]args)
	{
		String shrinkedText="";
		if (args.length<1)
		{
			System.out.println("usage: please enter your text to cypher");
			return;
		}
		
		// The key comes from the brabetor.crypted.keyFile property's file; a missing property or
		// file ends in the catch below.
		SymetricEncryptor symetricEncryptor = new SymetricEncryptor();
		try
		{
			shrinkedText = symetricEncryptor.encrypt(args[0]);
		}
		catch (Exception e)
		{
			System.out.println(">>>>>>>>>>>>>>> An error occurred");
			e.printStackTrace();
			return;
		}
		System.out.println("Cyphered text:\n"+shrinkedText);
	}
}
