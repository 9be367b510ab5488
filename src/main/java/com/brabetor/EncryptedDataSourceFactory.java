/*
 * Decrypts the password held in a JNDI Reference before DBCP's BasicDataSourceFactory builds a
 * data source from it. The Reference is edited in place: its "password" address is replaced by one
 * carrying the decrypted text, and then the parent factory reads it. Objects that are not a
 * Reference pass through untouched.
 */
package com.brabetor;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.apache.commons.dbcp.BasicDataSourceFactory;

public class EncryptedDataSourceFactory extends BasicDataSourceFactory {
	private static final String PASSWORD = "password";

	@Override
	public Object getObjectInstance(Object object, Name name, Context context, Hashtable environment) throws Exception {
		if(object instanceof Reference) {
			Reference reference = (Reference) object;
			setPassword(reference);
		}
		return super.getObjectInstance(object, name, context, environment);
	}

	private void setPassword(Reference reference) throws Exception {
		int id = findId(reference);
		String cryptedPassword = reference.get(id).getContent().toString();
		SymetricEncryptor symetricEncryptor = new SymetricEncryptor();
		String decrypted = symetricEncryptor.decrypt(cryptedPassword);

		// Removing and then adding at the same index keeps the address order that the parent
		// reads.
		reference.remove(id);
		reference.add(id, new StringRefAddr(PASSWORD, decrypted));
	}

	private int findId(Reference reference) throws Exception {
		Enumeration allReferences = reference.getAll();
		int i = 0;
		while(allReferences.hasMoreElements()) {
			RefAddr addr = (RefAddr) allReferences.nextElement();
			// This is an exact, case-sensitive match, and the first match wins; for example, the
			// addresses url, username, password give 2.
			if(addr.getType().compareTo(PASSWORD) == 0) {
				return i;
			}
			i++;
		}
		throw new Exception("The \"" + PASSWORD + "\" name/value pair was not found in the Reference object.\nThe reference Object is " + reference.toString());
	}
}
