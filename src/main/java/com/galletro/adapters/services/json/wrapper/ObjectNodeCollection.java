/*
 * Exposes a WrappedObjectNode as a java.util.Collection of JsonNode, taking iteration and size
 * live from the wrapped node's getElements and size.
 */
package com.galletro.adapters.services.json.wrapper;

import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ContainerNode;

public class ObjectNodeCollection extends DelegateCollection {

    private WrappedObjectNode delegateNode;

    public ObjectNodeCollection(WrappedObjectNode node) {
        setDelegateNode(node);
    }

    @Override
    public Iterator<JsonNode> iterator() {
        return getDelegateNode().getElements();
    }

    @Override
    public int size() {
        return getDelegateNode().size();
    }

    @Override
    public ContainerNode getDelegateNode() {
        return delegateNode;
    }

    @Override
    public void setDelegateNode(ContainerNode delegateNode) {
        if (delegateNode instanceof WrappedObjectNode) {
            this.delegateNode = (WrappedObjectNode) delegateNode;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ObjectNodeCollection) {
            // Decided by the wrapped nodes' own equals, called on the other collection's node with
            // this collection's node as the argument.
            JsonNode otherNode = ((ObjectNodeCollection) obj).getDelegateNode();
            if (otherNode != null) {
                return otherNode.equals(delegateNode);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return delegateNode.hashCode();
    }

    @Override
    public String toString() {
        return delegateNode.toString();
    }
}
