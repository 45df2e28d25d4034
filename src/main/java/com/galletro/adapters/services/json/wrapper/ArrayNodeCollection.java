/*
 * Exposes a WrappedArrayNode's elements as a java.util.Collection: iteration and size read the
 * wrapped array live, and AbstractCollection derives its other query methods from those two.
 */
package com.galletro.adapters.services.json.wrapper;

import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ContainerNode;

public class ArrayNodeCollection extends DelegateCollection {

    private WrappedArrayNode delegateNode;

    public ArrayNodeCollection(WrappedArrayNode node) {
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

    /**
     * Only a WrappedArrayNode is taken; null or any other ContainerNode is ignored and the current
     * delegate stays, so constructing with null leaves the collection without a delegate.
     */
    @Override
    public void setDelegateNode(ContainerNode delegateNode) {
        if (delegateNode instanceof WrappedArrayNode) {
            this.delegateNode = (WrappedArrayNode) delegateNode;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ArrayNodeCollection) {
            // Equality rests on the wrapped nodes, and WrappedArrayNode.equals unwraps both sides
            // to compare the underlying ArrayNodes.
            JsonNode otherNode = ((ArrayNodeCollection) obj).getDelegateNode();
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
