/*
 * Converts an ITreeNode hierarchy into nested InstanceTreeNodeType objects for JAXB, copying each
 * node's key and data and recursing through its children so the output mirrors the input tree.
 */
package com.torrazo.sopc.generator.systemview;

import com.torrazo.sopc.generator.tree.ITreeNode;
import com.google.common.collect.Lists;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class TreeNodeXMLAdapter<KEYTYPE, NODEDATA>
        extends
            XmlAdapter<InstanceTreeNodeType<KEYTYPE, NODEDATA>, ITreeNode<KEYTYPE, NODEDATA>>
{
    public TreeNodeXMLAdapter() {
    }

    @Override
    public TreeNode<KEYTYPE, NODEDATA> unmarshal(
            InstanceTreeNodeType<KEYTYPE, NODEDATA> type) throws Exception {

        return null;
    }

    @Override
    public InstanceTreeNodeType<KEYTYPE, NODEDATA> marshal(
            ITreeNode<KEYTYPE, NODEDATA> node) throws Exception {

        InstanceTreeNodeType<KEYTYPE, NODEDATA> typeRoot = new InstanceTreeNodeType<>();
        typeRoot.key = node.getKey();
        typeRoot.data = node.getData();
        // Leaves also get a fresh list, so they marshal with an empty children list, not null.
        typeRoot.children = Lists.newArrayList();

        for (ITreeNode<KEYTYPE, NODEDATA> child : node.getChildren()) {
            // A root with two leaf children yields one type holding two entries, in getChildren()
            // order.
            typeRoot.children.add(marshal(child));
        }

        return typeRoot;
    }

}
