/*
 * Reports an unexpected dictionary element as a warning as soon as it is constructed, and
 * otherwise acts as a plain DiXmlNode.
 */
package com.brabetor.di.dictionaries.xml;

import com.brabetor.core.message.Message;
import com.brabetor.di.followup.DIMessageHandler;

class UnknownTagNode extends DiXmlNode {

  UnknownTagNode(DIMessageHandler messageHandler, DiXmlNode.XmlDictionaryTag childName,
      DiXmlNode.XmlDictionaryTag parentNode, String streamType) {
    this(messageHandler, null, childName, parentNode, streamType);
  }

  UnknownTagNode(DIMessageHandler messageHandler, String streamField,
      DiXmlNode.XmlDictionaryTag childName,
      DiXmlNode.XmlDictionaryTag parentNode, String streamType) {
    // Null tags become null names in the message rather than failing, and the stream field is null
    // when the report comes from stream level.
    messageHandler.addMessage(streamField,
        Message.warning("msg.di.dictionaryUnknownTag")
            .set("TAG", (childName != null ? childName.getXmlTagName() : null))
            .set("PARENT", (parentNode != null ? parentNode.getXmlTagName() : null))
            .set("STREAM", streamType));
  }
}
