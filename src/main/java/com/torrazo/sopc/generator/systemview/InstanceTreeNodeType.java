/*
 * Generic tree node shape holding a key, its data and a list of child nodes, marshalled by field
 * with the children wrapped in a children element, one node element each.
 */
package com.torrazo.sopc.generator.systemview;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="node")
@XmlAccessorType(XmlAccessType.FIELD)
class InstanceTreeNodeType<KEYTYPE,NODEDATA> {
	protected KEYTYPE key;
	protected NODEDATA data;
	@XmlElement(name="node")
	@XmlElementWrapper(name="children")
	protected List<InstanceTreeNodeType<KEYTYPE,NODEDATA>> children;
}
