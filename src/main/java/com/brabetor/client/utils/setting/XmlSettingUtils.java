package com.brabetor.client.utils.setting;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.io.IOException;

import org.saxstack.writer.XmlTag;

/**
 * Utilitaires d'aide à l'export XML
 */
public class XmlSettingUtils
{

	/**
	 * Ajout de la valeur d'un champ comme attribut de la balise XML
	 * @param xmlMo le Mo
	 * @param xmlTag la balise
	 * @param field le champ
	 * @param moSet le moSet
	 * @throws IOException .
	 */
	public static void addSimpleAttribute(ManagedObject xmlMo, XmlTag xmlTag, Field field, MoSet moSet) throws IOException
	{
		// Link fields are written as the target's readable code rather than its raw value; the
		// attribute is omitted when no target or code is found.
		if(field instanceof LinkField)
		{
			ManagedObject mo = MoLinkUtils.findTargetMo(xmlMo,(LinkField) field, moSet);
			if(mo != null)
			{
				StringField codeField = TypeStringifiers.getCodeField(mo.getObjectType());
				// Types without a code field fall back to their naming field.
				if(codeField == null)
				{
					codeField = TypeStringifiers.getNamingField(mo.getObjectType());
				}
				String code = mo.get(codeField);
				if(code != null)
				{
					xmlTag.addAttribute(field.getName(), code);
				}
			}
		}
		else
		{
			// Plain fields are written as their stored value, null included.
			xmlTag.addAttribute(field.getName(), xmlMo.get(field));
		}
	}
		
}
