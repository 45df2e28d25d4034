/*
 * Base for Collection views over a Jackson ContainerNode whose subclasses expose and replace the
 * wrapped node.
 */
package com.galletro.adapters.services.json.wrapper;

import java.util.AbstractCollection;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ContainerNode;

public abstract class DelegateCollection extends AbstractCollection<JsonNode> {
    public abstract ContainerNode getDelegateNode();
    public abstract void setDelegateNode(ContainerNode delegateNode);
}
