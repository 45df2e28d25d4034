/*
 * Resolves the top-level identifier json, in any case and with no base, to the root JSON node. The
 * JSON text from the mapping context is parsed on first use and cached under "json_root_node" in
 * the mapping context, so later lookups reuse the tree. Assignments to json are refused.
 */
package com.galletro.adapters.services.json.resolvers;

import com.galletro.adapters.services.json.JsonResolverHelper;
import com.galletro.el.mapping.MappingContext;

import javax.el.ELContext;
import javax.el.ELException;

import org.codehaus.jackson.JsonNode;

/**
 * This Resolver will be the first resolver in the chain to resolve the node resolving to JSON from the input bc.
 * This does not handle set Value
 */
public class JSONELResolver extends AbstractJsonELResolver {
    
    public JSONELResolver(final boolean nullConsideredAsResolved, final JsonResolverHelper jsonResolverUtil) {
        super(nullConsideredAsResolved, jsonResolverUtil);
    }
    
    protected boolean isResolvable(final ELContext context, final Object base, final Object property) {
        boolean resolved = false;
        // Only a top-level name with no base qualifies; "JSON" matches as well as "json".
        if (base == null && (property instanceof String) && ((String) property).equalsIgnoreCase("json")) {
            resolved = true;
        }
        return resolved;
    }
    
    @Override
    public Object getValue(final ELContext context, final Object base, final Object property) {
        Object result = null;
        if (isResolvable(context, base, property)) {
            
            final MappingContext mappingContext = getMappingContext();
            // Without a mapping context the call returns null and leaves the property unresolved.
            if (mappingContext != null) {
                JsonNode jsonNode = (JsonNode) mappingContext.getObject("json_root_node");
                if (jsonNode == null) {
                    
                    jsonNode = parseJsonText(mappingContext);
                    
                    // Later evaluations find the cached tree and skip parsing.
                    mappingContext.addObject("json_root_node", jsonNode);
                }
                result = jsonNode;
                if (result != null) {
                    context.setPropertyResolved(true);
                } else {
                    
                    // A null tree is an error unless nulls count as resolved; then null is
                    // returned without marking the property resolved.
                    if (!isNullConsideredResolved()) {
                        throw new ELException("Could not obtain a proper Json Node.");
                    }
                }
            }
        }
        return result;
    }
    
      
   
    @Override
    public void setValue(final ELContext context, final Object base, final Object property, final Object value) {
        // Only writes to json itself are rejected; other bases fall through so later resolvers can
        // handle them.
        if (isResolvable(context, base, property)) {
            throw new UnsupportedOperationException("These resolvers do not handle the JSON manipulation as of now.");
        }
    }
    
}
