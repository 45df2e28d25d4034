/*
 * Resolves EL expressions that index JSON arrays by position, both reading from a parsed tree and
 * building a new tree when a create-JSON flag is on. Each lookup takes two EL steps: the property
 * 'sequence' first resolves to a marker string, 'json_sequence' for the root or
 * 'json_inner_sequence' for a nested array, and the next step gets that marker as its base with
 * the index text as its property. The ELContext carries state between steps: the last node reached
 * (JsonLastNodeInfo) and the last index used on a scalar entry (JsonLastSequenceIndex). The
 * resolver context holds the read tree under 'json_root_node' and the tree being built under
 * 'json_write_node'. isResolvable gates both getValue and setValue, and verifySequenceIndex turns
 * the index text into an int or -1.
 */
package com.galletro.adapters.services.json.resolvers;

import com.galletro.adapters.services.json.JSONResolverContext;
import com.galletro.adapters.services.json.JsonLastNodeInfo;
import com.galletro.adapters.services.json.JsonLastSequenceIndex;
import com.galletro.adapters.services.json.JsonResolverHelper;
import com.galletro.adapters.services.json.resolvers.exception.JSONELException;
import com.galletro.adapters.services.json.wrapper.WrappedArrayNode;
import com.galletro.adapters.services.json.wrapper.WrappedNullNode;
import com.galletro.el.mapping.MappingContext;

import javax.el.ELContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.NullNode;

/**<pre>
 * Json Sequence resolver class to resolve expressions of type json.sequence['<number>']
 * and json..property.sequence['<number>']
 *
 */
public class JSONSequenceELResolver extends BaseJSONELResolver {

    /**
     * Logger for debug traces and for index parse errors.
     */
    private static final Log LOG = LogFactory.getLog(JSONSequenceELResolver.class);

    /**
     * The flag is read at the end of getValue to decide whether a null result still marks the
     * property resolved.
     */
    public JSONSequenceELResolver(final boolean isNullConsideredResolved, final JsonResolverHelper jsonResolverUtil) {
        super(isNullConsideredResolved, jsonResolverUtil);
    }

    /**
     * Check if the expression of the form json.sequence, json..property.sequence
     * json_sequence['<index>'], json_inner_sequence['<index>']
     */
    protected boolean isResolvable(final ELContext context, final Object base, final Object property) {
        // Decides from the base, the property and the last node in the context whether this
        // resolver claims the pair. ('json','sequence') gives true and ('json', anything else)
        // gives false. (x,'sequence') gives true if a last array node exists or x is a marker.
        // (marker, String) gives true, and every other pair gives false.
        boolean isResolvable = false;

        // A null base is a top-level identifier lookup, which this resolver does not handle.
        if (base == null) {
            isResolvable = false;
        } else if (base instanceof String && ((String) base).equalsIgnoreCase("json")
                && property instanceof String && ((String) property).equalsIgnoreCase("sequence")) {
            // root of the tree, expression of the type json.sequence['<index>']
            isResolvable = true;
        } else if (base instanceof String && ((String) base).equalsIgnoreCase("json")) {
            // Other properties on the json root are left for other resolvers.
            isResolvable = false;
        } else if ("sequence".equals(property)) {
            // With a last node present this branch either claims the pair or throws; it never
            // returns false, so a non-array node fails here instead of falling to another
            // resolver.
            if (getLastJsonNodeFromELContext(context) != null) {
                // for other nodes in the tree the container has to be one of the two types arraynode or
                // wrappedarraynode
                if (!(getLastJsonNodeFromELContext(context) instanceof WrappedArrayNode) &&
                        !(getLastJsonNodeFromELContext(context) instanceof ArrayNode)) {
                    throw new JSONELException("Invalid usage of the JSON expression of type "
                            + "${json.sequence['index1']}, the expected intermediate node is of ArrayNode"
                            + " but it was '" + getLastJsonNodeFromELContext(context).getClass().getSimpleName());
                }
                isResolvable = true;
            } else {
                // without a last node, only the sequence markers can resolve this property
                isResolvable = base.equals("json_sequence") || base.equals("json_inner_sequence");
            }
        } else if (!base.equals("json_sequence")
                && !base.equals("json_inner_sequence")) {
            // Neither marker is the base, so this is not an index step.
            isResolvable = false;
        } else if (property instanceof String) {
            // A marker base with any String property is claimed here even if the text is not a
            // number; the number is checked later by verifySequenceIndex. A non-String property
            // leaves the result false.
            isResolvable = true;
        }

        return isResolvable;
    }

    /**
     *
     * @param context
     *            - ELContext of the evaluation
     * @param base
     *            - the base object
     * @param property
     *            - property of the base
     * @return the resolved value, or null if it cannot be resolved
     */
    public Object getValue(final ELContext context, final Object base, final Object property) {
        // Stays null unless a branch below resolves; otherwise it becomes a marker string or the
        // toString text of a JSON node.
        Object result = null;

        if (isResolvable(context, base, property)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("getValue() called for property'" + property + "' on base '" + base + "'");
            }
            MappingContext mappingContext = getMappingContext();
            JSONResolverContext jsonResolverContext = getJSONResolverContext();
            JsonNode lastNode = getLastJsonNodeFromELContext(context);
            // Builds the read tree on first use if needed; lastNode can be null on the first step
            // of an expression.
            JsonNode rootNode = checkIfTreeModelExistsElseBuild(jsonResolverContext, mappingContext);

            // root of the tree, handle expression of the type json.sequence['<index>']
            if (base.equals("json")
                    && "sequence".equalsIgnoreCase((String) property)) {
                // Throws only when a root exists and is not an array. With no root at all the
                // marker is still returned, so the index step can reach the create path below.
                if (!(rootNode == null) && (rootNode != null && !(rootNode instanceof WrappedArrayNode)
                        && !(rootNode instanceof ArrayNode))) {
                    if (rootNode != null) {
                        throw new JSONELException("Invalid usage of the expression of type "
                                + "${json.sequence['<index>']} for the json text under evaluation."
                                + "The json Node is not an Array type node");
                    }
                } else {
                    // The marker becomes the base of the next EL step. For example,
                    // json.sequence['2'] calls this method again with base 'json_sequence' and
                    // property '2'.
                    result = "json_sequence";
                    context.setPropertyResolved(true);
                }
            } else if (!((String) base).equalsIgnoreCase("json")
                    && "sequence".equals(property)
                    && (lastNode instanceof WrappedArrayNode || rootNode instanceof ArrayNode)) {
                // The next step reads from the last node in the context, not from the root. If
                // neither a last WrappedArrayNode nor an ArrayNode root is present, nothing
                // resolves here and the create path below may run.
                result = "json_inner_sequence";
                context.setPropertyResolved(true);
            } else if ((base.equals("json_sequence")
                    || base.equals("json_inner_sequence")) && property instanceof String) {
                // With -1 the lookup is skipped, and the create path below throws if it runs.
                int sequenceIndex = verifySequenceIndex(property.toString());

                if (sequenceIndex != -1) {
                    JsonNode node = (JsonNode) jsonResolverContext
                            .getObject("json_root_node");
                    JsonNode nodeToLookup = null;

                    // json_sequence reads from the root node, json_inner_sequence from the last node
                    if (base.equals("json_sequence")) {
                        nodeToLookup = node;
                    } else if (lastNode != null) {
                        nodeToLookup = lastNode;
                    }

                    // Only a WrappedArrayNode is searched. Any other non-null node throws below,
                    // and a missing node leaves the step unresolved.
                    if (nodeToLookup != null
                            && nodeToLookup instanceof WrappedArrayNode) {
                        WrappedArrayNode arrayNode = (WrappedArrayNode) nodeToLookup;
                        WrappedArrayNode finalNodeToLookup = arrayNode;
                        // Taken from the previous step's JsonLastNodeInfo; with no info it stays
                        // false.
                        boolean lastNodeIsLevelUp = false;

                        JsonLastNodeInfo jsonLastNodeInfo = getLastNodeInfoFromELContext(context);
                        if (jsonLastNodeInfo != null) {
                            lastNodeIsLevelUp = jsonLastNodeInfo.isLastNodeOneLevelUp();
                        }

                        // the last node is one level up: look up in the nested array at the last index
                        if (lastNodeIsLevelUp) {
                            JsonLastSequenceIndex lastIndex = (JsonLastSequenceIndex) context
                                    .getContext(JsonLastSequenceIndex.class);

                            // The replacement only happens while building JSON. In read-only mode
                            // a null entry is left alone and the lookup below stays on the outer
                            // array.
                            if (lastIndex != null && isCreateJsonFlagOn(mappingContext)) {
                                JsonNode lastNodeAtIndex = arrayNode.get(lastIndex.getLastIndex());

                                // Because && binds tighter than ||, this is true for a NullNode
                                // entry or for any WrappedNullNode entry; a null return from get
                                // passes neither test.
                                if (lastNodeAtIndex != null && lastNodeAtIndex instanceof NullNode
                                        || lastNodeAtIndex instanceof WrappedNullNode) {
                                    // replace the node with an empty array node in the array at the
                                    // specified sequence index , create Json been set true
                                    WrappedArrayNode newArrayNode = new WrappedArrayNode(arrayNode.arrayNode());
                                    // For example, if the last index is 1 and entry 1 holds null,
                                    // entry 1 becomes an empty array. The current index is then
                                    // looked up in that new array, where nothing is found yet.
                                    arrayNode.set(lastIndex.getLastIndex(), newArrayNode);
                                    finalNodeToLookup = newArrayNode;
                                }
                            }
                        }

                        // A missing entry or a null placeholder leaves the step unresolved, so the
                        // create path below can pad the array when the flag is on.
                        JsonNode propertyNode = finalNodeToLookup.get(sequenceIndex);

                        if (propertyNode != null && !(propertyNode instanceof NullNode)
                                && !(propertyNode instanceof WrappedNullNode)) {
                            // container nodes become the last node; value nodes keep the array
                            // and remember the index
                            JsonLastNodeInfo lastNodeInfo = null;

                            // A container becomes the base of the next step. For a scalar the
                            // enclosing array stays the last node and the index is stored, so a
                            // following sequence step can find that entry again.
                            if (propertyNode.isContainerNode()) {
                                lastNodeInfo = new JsonLastNodeInfo(propertyNode);
                            } else {
                                lastNodeInfo = new JsonLastNodeInfo(arrayNode);
                                JsonLastSequenceIndex lastSequenceIndex = new JsonLastSequenceIndex(sequenceIndex);
                                context.putContext(JsonLastSequenceIndex.class, lastSequenceIndex);
                            }
                            context.putContext(JsonLastNodeInfo.class, lastNodeInfo);
                            // The node is returned as its toString text, not as a Java value.
                            result = propertyNode.toString();
                            context.setPropertyResolved(true);
                        }
                    } else if (nodeToLookup != null) {
                        // Valid for both json_inner_sequence and json_sequence
                        throw new JSONELException("Invalid usage of the expression of type "
                                + "${json.array['<arr>'].sequence['<index>']} for the json text under evaluation."
                                + "The json Node is not an Array type node");
                    }
                }
            }

            // Reached when no branch above resolved, for example when there is no read tree or the
            // index entry is absent or null.
            if (!context.isPropertyResolved() && isCreateJsonFlagOn(mappingContext)) {
                // nothing resolved and create json is on: build the array nodes in the write node

                JsonNode writeNode = (JsonNode) jsonResolverContext
                        .getObject("json_write_node");
                // token has to be valid index every time
                int index = verifySequenceIndex(property.toString());

                // A property that is not a non-negative integer fails here. This includes the
                // literal 'sequence' when a sequence step reaches this point without resolving a
                // marker. The message shows -1, not the original text.
                if (index == -1) {
                    throw new JSONELException("Invalid sequence index for JSON expressions of type "
                            + "${json...sequence['<index>']}."
                            + "Cannot set on invalid sequence index with value '" + index + "'");
                }

                // First write of the expression: the new array becomes the whole write tree.
                if (writeNode == null) {
                    // no write node yet: create a new array padded with null nodes up to the index
                    WrappedArrayNode arrayNode = new WrappedArrayNode(getJsonNodeFactory());

                    // Fills positions 0 to index-1 with null placeholders, then inserts one at
                    // index. For index 2 the array becomes [null, null, null], which is index+1
                    // entries.
                    if (index != 0) {
                        for (int i = 0; i < index; i++) {
                            arrayNode.insert(i, WrappedNullNode.getInstance());
                        }
                    }

                    arrayNode.insert(index, WrappedNullNode.getInstance());
                    // remember the index and make the new array the write node
                    JsonLastSequenceIndex lastSequenceIndex = new JsonLastSequenceIndex(index);
                    // The stored index lets a following sequence step turn that entry into a
                    // nested array, and lets setValue write into it.
                    context.putContext(JsonLastSequenceIndex.class, lastSequenceIndex);
                    jsonResolverContext.setObject("json_write_node", arrayNode);
                    JsonLastNodeInfo lastNodeInfo = new JsonLastNodeInfo(arrayNode);
                    context.putContext(JsonLastNodeInfo.class, lastNodeInfo);
                    context.setPropertyResolved(true);
                    // The result is the text of the placeholder at index, not the text of the
                    // array.
                    result = arrayNode.get(index).toString();
                } else {
                    // With an existing write tree, json_sequence writes into its root and
                    // json_inner_sequence into the last node. An inner step with no last node
                    // leaves nothing resolved.
                    JsonNode nodeToWrite = null;

                    if (base.equals("json_sequence")) {
                        nodeToWrite = writeNode;
                    } else if (lastNode != null) {
                        nodeToWrite = lastNode;
                    }

                    // A missing or non-array target is passed over without an error here, while
                    // setValue throws. The cast relies on the arrays in the write tree being
                    // WrappedArrayNode, which is the type this class creates.
                    if (nodeToWrite != null && nodeToWrite.isArray()) {
                        JsonLastNodeInfo lastNodeInfo = null;
                        // Set to false only when the entry at index is a scalar; that scalar's own
                        // text is then the result.
                        boolean isLastNodeInfoResult = true;
                        WrappedArrayNode arrayNodeToWrite = (WrappedArrayNode) nodeToWrite;
                        // nested sequences: the node at the last index becomes the array to write into
                        JsonLastSequenceIndex lastIndex = (JsonLastSequenceIndex) context
                                .getContext(JsonLastSequenceIndex.class);

                        // A stored index means the previous step ended on an entry of this array,
                        // so this step indexes a nested array at that entry.
                        if (lastIndex != null) {
                            int lastIndexVal = lastIndex.getLastIndex();
                            JsonNode lastIndexNode = arrayNodeToWrite.get(lastIndexVal);
                            // remove the index from jsonlastvalue path
                            context.putContext(JsonLastSequenceIndex.class, null);

                            // A placeholder entry is replaced by a new nested array padded to
                            // index+1 entries. For example, last index 0 and index 1 on [null]
                            // give [[null, null]].
                            if (lastIndexNode instanceof NullNode || lastIndexNode instanceof WrappedNullNode) {
                                WrappedArrayNode arrayNodeToInsert = new WrappedArrayNode(arrayNodeToWrite.arrayNode());
                                arrayNodeToWrite.set(lastIndexVal, arrayNodeToInsert);

                                if (index != 0) {
                                    for (int i = 0; i < index; i++) {
                                        arrayNodeToInsert.insert(i, WrappedNullNode.getInstance());
                                    }
                                }

                                arrayNodeToInsert.insert(index, WrappedNullNode.getInstance());
                                lastNodeInfo = new JsonLastNodeInfo(arrayNodeToInsert);
                                context.putContext(JsonLastSequenceIndex.class, new JsonLastSequenceIndex(index));
                            } else if (lastIndexNode instanceof WrappedArrayNode) {
                                // reuse the existing nested array, nulling the entry at the index
                                // or padding up to it
                                if (((WrappedArrayNode) lastIndexNode).get(index) != null) {
                                    ((WrappedArrayNode) lastIndexNode).set(index, WrappedNullNode.getInstance());
                                } else {
                                    // For example, a nested array of size 1 with index 3 gets
                                    // entries 1 and 2 from the loop and entry 3 from the insert,
                                    // ending with 4 entries.
                                    int size = ((WrappedArrayNode) lastIndexNode).size();

                                    for (int i = size; i < index; i++) {
                                        ((WrappedArrayNode) lastIndexNode).insert(i, WrappedNullNode.getInstance());
                                    }

                                    ((WrappedArrayNode) lastIndexNode).insert(index, WrappedNullNode.getInstance());
                                }

                                // The nested array becomes the last node and the index is stored
                                // again, so a third sequence step can nest one level deeper.
                                context.putContext(JsonLastSequenceIndex.class, new JsonLastSequenceIndex(index));
                                lastNodeInfo = new JsonLastNodeInfo(lastIndexNode);
                            } else {
                                // Any other entry at the last index, such as a scalar or an
                                // object, cannot take a sequence index.
                                throw new JSONELException("Invalid usage of JSON Expressions while doing a SET "
                                        + "for expression of type ${json.sequence['<idx1>'].sequence['<idx2>']}. The "
                                        + "already constructed Json Payload is non conformant with this "
                                        + "expression. Expected intermediate (already constructed ) "
                                        + "JSON node type to be 'Array'  but was" + lastIndexNode.getClass().getSimpleName());
                            }
                        } else if (arrayNodeToWrite.get(index) != null) {
                            // There is no stored index and an entry already exists at index, so
                            // the existing tree is reused and not overwritten.
                            JsonNode nodeAtIndex = arrayNodeToWrite.get(index);

                            // we have a json node ( value node or container node ) at the
                            // particular location
                            if (nodeAtIndex.isContainerNode()) {
                                lastNodeInfo = new JsonLastNodeInfo(nodeAtIndex);
                            } else {
                                // A scalar keeps the array as the last node and records its index;
                                // the scalar's own text becomes the result instead of the array's.
                                lastNodeInfo = new JsonLastNodeInfo(arrayNodeToWrite);
                                JsonLastSequenceIndex lastSequenceIndex = new JsonLastSequenceIndex(index);
                                context.putContext(JsonLastSequenceIndex.class, lastSequenceIndex);
                                isLastNodeInfoResult = false;
                                result = nodeAtIndex.toString();
                            }
                        } else {
                            // pad the array with null nodes up to the index
                            int size = arrayNodeToWrite.size();

                            // Pads from the current size. For example, size 2 with index 4 inserts
                            // at 2 and 3, then at 4, giving 5 entries.
                            for (int i = size; i < index; i++) {
                                arrayNodeToWrite.insert(i, WrappedNullNode.getInstance());
                            }

                            arrayNodeToWrite.insert(index, WrappedNullNode.getInstance());
                            // Only this branch passes true as the second argument of
                            // JsonLastNodeInfo.
                            lastNodeInfo = new JsonLastNodeInfo(arrayNodeToWrite, true);
                            JsonLastSequenceIndex lastSequenceIndex = new JsonLastSequenceIndex(index);
                            context.putContext(JsonLastSequenceIndex.class, lastSequenceIndex);
                        }

                        // lastNodeInfo is non-null here, because every branch that does not throw
                        // assigns it.
                        context.putContext(JsonLastNodeInfo.class, lastNodeInfo);
                        context.setPropertyResolved(true);
                        if (isLastNodeInfoResult) {
                            // For containers and newly padded arrays, the result is the text of
                            // the new last node.
                            result = lastNodeInfo.getJsonNode().toString();
                        }
                    }
                }
            }

            // When configured, an unresolved null becomes a resolved null, so the EL chain stops
            // asking other resolvers.
            if (result == null && isNullConsideredResolved()) {
                context.setPropertyResolved(true);
            }
        }
        return result;
    }

    /**
     *
     * @param context
     *            - ELContext of the evaluation
     * @param base
     *            - the base object
     * @param property
     *            - property of the base
     * @param value
     *            - value to set
     */
    public void setValue(final ELContext context, final Object base, final Object property, final Object value) {
        // setValue acts only on the index step, a marker base with a String property. Other
        // claimed pairs, such as ('json','sequence'), are left unresolved.
        if (isResolvable(context, base, property)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("setValue() called for property" + "'" + property + "' on base '" + base
                        + "' with value '" + value + "'");
            }

            JSONResolverContext jsonResolverContext = getJSONResolverContext();
            // This is the tree being built, not the read tree.
            JsonNode writeNode = (JsonNode) jsonResolverContext
                    .getObject("json_write_node");

            // handle json_sequence['<idx>'] and json_inner_sequence['<idx>']
            if ((base.equals("json_inner_sequence")
                    || base.equals("json_sequence")) && property instanceof String) {
                // nodeToWriteTo could be the lastNode or an write node cursor
                if (value instanceof String || value instanceof Number || value instanceof Boolean || value == null) {
                    // null is accepted and goes to writeValueToArrayNodeWithIndex below; any other
                    // type, such as a Map, throws in the else branch.
                    int index = verifySequenceIndex(property.toString());

                    if (index == -1) {
                        throw new JSONELException("Invalid usage of JSON Expression of type ${json...sequence['<idx>']}."
                                + "The Sequence Index is invalid. Cannot Set value for  invalid sequence index");
                    }

                    JsonNode nodeToWriteTo = null;

                    // With no write tree yet, a new root array is created and registered at once,
                    // whichever marker is the base. It is padded with index null entries, and the
                    // entry at index itself is added by the write below.
                    if (writeNode == null) {
                        WrappedArrayNode createArrayNode = new WrappedArrayNode(getJsonNodeFactory());

                        // create a new one
                        jsonResolverContext.setObject("json_write_node", createArrayNode);

                        // For index 2 the array is [null, null] before the value is written at
                        // position 2.
                        if (index != 0) {
                            // Adjust the size of the array node by issuing inserts
                            for (int i = 0; i < index; i++) {
                                createArrayNode.insert(i, WrappedNullNode.getInstance());
                            }
                        }

                        nodeToWriteTo = createArrayNode;
                    } else if (base.equals("json_sequence")) {
                        nodeToWriteTo = writeNode;
                    } else {
                        // json_inner_sequence writes into the last node from the context; if that
                        // is null, the error below is thrown.
                        nodeToWriteTo = getLastJsonNodeFromELContext(context);
                    }

                    WrappedArrayNode arrayNodeToWriteTo = null;

                    if (nodeToWriteTo != null && nodeToWriteTo.isArray()) {
                        arrayNodeToWriteTo = (WrappedArrayNode) nodeToWriteTo;

                        // with a last sequence index, write into the nested array at that index
                        JsonLastSequenceIndex lastIndex = (JsonLastSequenceIndex) context
                                .getContext(JsonLastSequenceIndex.class);

                        // A stored index from the previous getValue step means this write targets
                        // a nested array at that entry. Unlike in getValue, the stored index is
                        // not cleared here.
                        if (lastIndex != null) {
                            int lastIndexVal = lastIndex.getLastIndex();
                            JsonNode lastIndexNode = arrayNodeToWriteTo.get(lastIndexVal);

                            // A placeholder is replaced by a new nested array padded with index
                            // null entries. For example, last index 1 and index 2 turn entry 1
                            // into [null, null], ready for the value at position 2.
                            if (lastIndexNode instanceof NullNode || lastIndexNode instanceof WrappedNullNode) {
                                WrappedArrayNode arrayNodeToInsert = new WrappedArrayNode(arrayNodeToWriteTo.arrayNode());
                                arrayNodeToWriteTo.set(lastIndexVal, arrayNodeToInsert);

                                if (index != 0) {
                                    for (int i = 0; i < index; i++) {
                                        arrayNodeToInsert.insert(i, WrappedNullNode.getInstance());
                                    }
                                }

                                arrayNodeToWriteTo = arrayNodeToInsert;
                            } else if (lastIndexNode instanceof WrappedArrayNode) {
                                // use the array node present at the last index
                                int size = ((WrappedArrayNode) lastIndexNode).size();

                                // Pads an existing nested array from its size up to index-1,
                                // keeping the entries already present.
                                for (int i = size; i < index; i++) {
                                    ((WrappedArrayNode) lastIndexNode).insert(i, WrappedNullNode.getInstance());
                                }

                                arrayNodeToWriteTo = (WrappedArrayNode) lastIndexNode;
                            } else {
                                throw new JSONELException("Invalid usage of expression of type "
                                        + "${json.sequence['<idx1>'].sequence['<idx2>']}. The "
                                        + "node at specified index should be an ArrayNode but it was : " + lastIndexNode.getClass().getSimpleName());
                            }
                        }

                        // Pads the target so the value can go at index. When an entry already
                        // exists at index nothing is added and the value replaces it. For a nested
                        // array created just above, size already equals index, so these loops add
                        // nothing.
                        int size = arrayNodeToWriteTo.size();

                        if (size == 0) {
                            if (index != 0) {
                                for (int i = 0; i < index; i++) {
                                    arrayNodeToWriteTo.insert(i, WrappedNullNode.getInstance());
                                }
                            }
                        } else if (size >= 1 && arrayNodeToWriteTo.get(index) == null) {
                            for (int i = size; i < index; i++) {
                                arrayNodeToWriteTo.insert(i, WrappedNullNode.getInstance());
                            }
                        }

                        // Text starting with { or [ is parsed and stored as a JSON subtree. If
                        // parsing gives null, nothing is written, yet the property is still marked
                        // resolved below.
                        if (value instanceof String && value != null) {
                            if (value instanceof String) {
                                // strings starting with { or [ are parsed as JSON
                                if (value.toString().startsWith("{") || value.toString().startsWith("[")) {
                                    JsonNode jsonNodeVal = readStringAsJsonNode(value.toString(), JsonNode.class);

                                    if (jsonNodeVal != null) {
                                        // Replaces an existing entry; otherwise inserts, because
                                        // the padding above leaves the array exactly index entries
                                        // long.
                                        if (arrayNodeToWriteTo.get(index) != null) {
                                            arrayNodeToWriteTo.set(index, jsonNodeVal);
                                        } else {
                                            arrayNodeToWriteTo.insert(index, jsonNodeVal);
                                        }
                                    }
                                } else {
                                    // Other strings are written as plain values at the same index.
                                    writeValueToArrayNodeWithIndex(arrayNodeToWriteTo, value, index);
                                }
                            }
                        } else {
                            // Numbers, booleans and null go through the same helper with the same
                            // index.
                            writeValueToArrayNodeWithIndex(arrayNodeToWriteTo, value, index);
                        }
                        // Clearing the last node means the next expression starts again from a
                        // marker, not from this array.
                        context.putContext(JsonLastNodeInfo.class, null);
                        context.setPropertyResolved(true);
                    } else {
                        // Reached when the target is missing or is not an array; the message says
                        // null when there was no target.
                        throw new JSONELException("The setValue for expression of type "
                                + "${json.sequence['<idx>']} doesn't have a valid intermediate Node Type. "
                                + "It was expected to be ArrayNode, but is: "
                                + (nodeToWriteTo == null ? "null" : nodeToWriteTo.getClass().getSimpleName()));
                    }
                } else {
                    // value is non-null here, because a null value took the branch above.
                    throw new JSONELException("The setValue for expression of type "
                            + "${json.sequence['<idx>']} doesn't have a valid value. It was expected to be of type "
                            + "String, Number, Boolean  but it was "
                            + value.getClass().getSimpleName());
                }
            }
        }
    }

    /** Parses the property as a sequence index; returns -1 if it is not a non-negative integer.
     */
    private int verifySequenceIndex(final String property) {
        // Parses the text as a decimal int: '3' gives 3, while 'abc' and text beyond the int range
        // fail to parse and give -1. Callers treat -1 as an invalid index.
        Integer sequenceIndex = 0;

        try {
            sequenceIndex = Integer.parseInt(property);
        } catch (NumberFormatException e) {
            sequenceIndex = -1;
            LOG.error("Incorrect format for sequence index for accessing "
                    + "the json array element", e);
        }

        // Catches parsed negatives, so '-2' gives -1. '-1' itself also passes through this branch
        // and is logged as negative.
        if (sequenceIndex < 0) {
            sequenceIndex = -1;
            LOG.error("Negative sequence index for accessing the json array element=" + property);
        }

        return sequenceIndex;
    }
}
