/*
 * Resolves a property such as "string" or "array" on a Jackson ContainerNode into a JSONObjectPair
 * that holds the node and the matching JSONNodeType constant. isResolvable limits this to the
 * fixed set of names built at class load. Setting values through these properties throws instead
 * of changing the node.
 */
package com.galletro.adapters.services.json.resolvers;

import com.galletro.adapters.services.json.JSONELConstants;
import com.galletro.adapters.services.json.JSONObjectPair;
import com.galletro.adapters.services.json.JsonResolverHelper;

import java.util.HashSet;
import java.util.Locale;

import javax.el.ELContext;

import org.codehaus.jackson.node.ContainerNode;

/**
 * Resolves type properties on container nodes.
 * Returns the appropriate JSONObjectPair(ContainerNode,JSONNodeType)
 *
 */
public class ContainerNodesELResolver extends AbstractJsonELResolver{

    /**
     * Filled once in the static initializer; it holds lowercase names, and each one must name a
     * JSONNodeType constant once upper-cased.
     */
    private static HashSet<String> propSet = new HashSet<String>();
    
    
    static {
        preparePropertySet();
    }

    protected static void preparePropertySet() {
        propSet.add("string");
        propSet.add("integervalue");
        propSet.add("longvalue");
        propSet.add("doublevalue");
        propSet.add("decimalvalue");
        propSet.add("boolean");
        propSet.add("sequence");
        propSet.add("object");
        propSet.add("array");
    }

    public ContainerNodesELResolver(boolean isNullConsideredResolved, JsonResolverHelper jsonResolverUtil){
        super(isNullConsideredResolved,jsonResolverUtil);
    }
    
    /* check whether the base is a ContainerNode and the property is one of the known type names
     * @see com.galletro.adapters.services.json.resolvers.BaseJSONELResolver#isResolvable(javax.el.ELContext, java.lang.Object, java.lang.Object)
     */
    protected boolean isResolvable(ELContext context, Object base, Object property) {
        if(base instanceof ContainerNode && property instanceof String){
            // The lookup is case-sensitive, so "String" or "ARRAY" is not resolved here.
            if(propSet.contains(property)){
                return true;
            }
            return false;
        }
        return false;
    }
    
    public Object getValue(ELContext context, Object base, Object property) {
        Object result = null;
        if (isResolvable(context, base, property)) {
            String typeName = (String) property;
            // Locale.ENGLISH keeps the upper-casing independent of the default locale; under a
            // Turkish locale "integervalue" would become "İNTEGERVALUE" and valueOf would throw.
            // "longvalue" maps to LONGVALUE.
            JSONELConstants.JSONNodeType  jsonNodeType = JSONELConstants.JSONNodeType.valueOf(typeName.toUpperCase(Locale.ENGLISH));
            result = new JSONObjectPair((ContainerNode)base,jsonNodeType);
            context.setPropertyResolved(true);
        } 
        return result;
    }
    
    
    public void setValue(ELContext context, Object base, Object property,
            Object value) {
        if (isResolvable(context, base, property)) {
            // Only matching base and property pairs throw; any other setValue call returns without
            // marking the property resolved.
            throw new UnsupportedOperationException("These resolvers do not handle the JSON manipulation as of now.");
        }
    }
    
}
