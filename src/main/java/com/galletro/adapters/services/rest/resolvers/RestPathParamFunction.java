package com.galletro.adapters.services.rest.resolvers;

import com.galletro.adapters.cxf.jaxrs.model.AdaptersOperationResourceInfo;
import com.galletro.adapters.rest.message.RestRequestMessage;
import com.galletro.el.mapping.MappingContext;
import com.galletro.el.mapping.context.ThreadLocalContexts;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.jaxrs.impl.MetadataMap;
import org.apache.cxf.jaxrs.impl.PathSegmentImpl;
import org.apache.cxf.jaxrs.model.ClassResourceInfo;
import org.apache.cxf.jaxrs.model.URITemplate;
import org.apache.cxf.jaxrs.utils.HttpUtils;
import org.apache.cxf.message.Message;

/**
 * EL function that reads one variable of a path template from the current request. The compiled
 * template and the params matched from it are cached in the thread's mapping context.
 */
public class RestPathParamFunction {
    private static final Log LOG = LogFactory.getLog(RestPathParamFunction.class);
    private static final String SLASH = "/";

    /**
     * Returns the variable's path segment, or null when there is no mapping context, the path does
     * not match or the variable is absent.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object fetchPathParam(String pathTemplate, String variableName) {
        
        Object result = null;

        MetadataMap<String, String> map = new MetadataMap<String, String>();
        // the resource's own params: only the custom template's params are cached
        MetadataMap<String, String> resourceMap = new MetadataMap<String, String>();

        MappingContext mappingContext = (MappingContext) ThreadLocalContexts.getThreadLocalContext("MAPPING_CONTEXT");

        URITemplate uriTemplate = null;

        if(mappingContext != null) {
            // The leading slash is normalised, so "a/{x}" and "/a/{x}" share one cache entry and
            // one template.
            if (!pathTemplate.startsWith(SLASH)) {
                pathTemplate = SLASH + pathTemplate;
            }

            // The compiled template is cached under the trimmed template string. Registering the
            // key lets the context clear it later.
            uriTemplate = (URITemplate) mappingContext.getObject(pathTemplate.trim());
            if (uriTemplate == null) {
                uriTemplate = URITemplate.createTemplate(pathTemplate);
                mappingContext.addObject(pathTemplate.trim(), uriTemplate);
                mappingContext.addThreadLocalKeyToClear(pathTemplate.trim());
            }

            //If pathparamsMap has been populated then just fetch it.. else populate it..
            MultivaluedMap<String, String> multivaluedMap = (MultivaluedMap<String, String>) mappingContext.getObject(uriTemplate);
            // The param map is cached under the template object itself. A cached map without the
            // variable falls through to the full lookup below.
            if (multivaluedMap != null) {
                List<String> listVal = multivaluedMap.get(variableName);
                if (listVal == null || listVal.size() == 0) {
                } else {
                    String val = listVal.get(0);
                    // getPath gives the segment without any matrix parameters.
                    result = new PathSegmentImpl(val).getPath();
                    return result;
                }
            }
            // Precondition: the context holds the request message under this key, with its class
            // and operation resource info set.
            RestRequestMessage restRequestMessage = (RestRequestMessage) mappingContext.getObject("PRG_RS_REQUEST_MESSAGE");

            ClassResourceInfo cri = restRequestMessage.getCRI();
            @SuppressWarnings("deprecation")
            String resourceClasssName = cri.getResourceClass().getName();
            AdaptersOperationResourceInfo adaptersOperationResourceInfo = (AdaptersOperationResourceInfo) restRequestMessage.getORI();

            UriInfo uriInfo = restRequestMessage.getRestContextParams().getUriInfo();

            Message m = restRequestMessage.getRestContextParams().getCxfMessage();

            String rawPath = HttpUtils.getPathToMatch(m, true);

            // Three branches, by whether the resource class and the operation are the named
            // unknown ones. An unknown resource with a known operation matches no branch and
            // yields null.
            if (resourceClasssName.equals("com.progres.adapters.prgrs.UnknownResource") == false
                    && adaptersOperationResourceInfo.getOperationName().equals("prg_RS_UnknownOperation") == false) {

                // The path params bound by the JAX-RS match are tried first. The raw path is
                // matched only when they give nothing.
                result = getPathParamFromUriInfo(uriInfo, variableName, map);
                if (result == null && rawPath != null) {
                    // The template equals the resource's own, so it is matched against the whole
                    // raw path.
                    if (cri.getURITemplate().getPatternValue().equals(uriTemplate.getPatternValue())) {
                        result = matchTemplateAndPopulateMap(uriTemplate, rawPath, map, variableName);
                    } else {
                        // 2. Boundary case: The URITemplate is not same as that of the matching ClassResourceInfo. (e.g. /custno/{x}/{y}/{z})
                        // In this case we first try to match the rawPath(e.g. /custno/7/8/9) against the Resource's URITemplate.
                        // If we get a match with the Resource then we know that the params passed to the Resource will be bound properly.
                        // However, we still don't have the right mapping for our custom URITemplate.
                        // Now, this case may again be divided into two possibilities:
                        // 2.i. The corresponding ORI's URITemplate is same as that of the custom URITemplate passed from the expression.
                        // 2.ii. The corresponding ORI's URITemplate is NOT same as that of the custom URITemplate passed from the expression.
                        // In the following section we take care of those two cases...

                        if (cri.getURITemplate().match(rawPath, resourceMap)) {
                            // After the resource template matches, FINAL_MATCH_GROUP holds the
                            // rest of the path. That rest is what the operation-level template
                            // sees.
                            List<String> final_group = resourceMap.get("FINAL_MATCH_GROUP");
                            if (final_group == null || final_group.size() == 0) {
                            } else {
                                String finalPathToMatch = final_group.get(0);
                                // We matched rawPath above with the ClassResource's URI Template and populated
                                // resourceMap out of that. Now we also know the final Group of that regex.
                                if (adaptersOperationResourceInfo.getURITemplate().getPatternValue().equals(uriTemplate.getPatternValue())) {
                                    // The corresponding ORI's URITemplate is same as our custom URITemplate in the expression.
                                    result = matchTemplateAndPopulateMap(uriTemplate, finalPathToMatch, map, variableName);
                                } else {
                                    // The corresponding ORI's URITemplate is NOT same as our custom URITemplate in the expression.
                                    result = null;
                                }
                            }
                        } else {
                            // The raw path does not match the resource template, so no param can
                            // be bound from it.
                            result = null;
                        }
                    }
                }
            } else if (resourceClasssName.equals("com.progres.adapters.prgrs.UnknownResource") == false
                    && adaptersOperationResourceInfo.getOperationName().equals("prg_RS_UnknownOperation") == true) {

                // For the unknown operation, a template equal to the resource's is looked up only
                // in the bound path params. The raw path is not tried.
                if (uriTemplate.getPatternValue().equals(cri.getURITemplate().getPatternValue()) == true) {
                    result = getPathParamFromUriInfo(uriInfo, variableName, map);
                } else {
                    if (rawPath != null) {
                        if (cri.getURITemplate().getPatternValue().equals(uriTemplate.getPatternValue()) == true) {
                            // The users path exactly matches the ClassResourceInfo path. so all bindings of it is already handled.
                            result = matchTemplateAndPopulateMap(uriTemplate, rawPath, map, variableName);
                        } else {
                            // The users path does not exactly match the ClassResourceInfo path.
                            // If rawPath matches the ClassResourceInfo path, the final matched group is matched
                            // against the users path; the populated map is cached so that subsequent calls can use it.
                            if (cri.getURITemplate().match(rawPath, resourceMap)) {
                                List<String> final_group = resourceMap.get("FINAL_MATCH_GROUP");
                                if (final_group == null || final_group.size() == 0) {
                                } else {
                                    String finalPathToMatch = final_group.get(0);
                                    // Unlike the known-operation branch, the rest of the path is
                                    // matched without comparing against the operation's template.
                                    result = matchTemplateAndPopulateMap(uriTemplate, finalPathToMatch, map, variableName);
                                }
                            } else {
                                // If no match then let's return NULL; No need to populate map since we know it's NULL.
                                result = null;
                            }
                        }
                    }
                }
            } else if (resourceClasssName.equals("com.progres.adapters.prgrs.UnknownResource") == true
                    && adaptersOperationResourceInfo.getOperationName().equals("prg_RS_UnknownOperation") == true) {

                // Neither the resource nor the operation is known, so match the raw path against the template directly.
                if (rawPath != null) {
                    // Neither resource nor operation can supply bindings, so the raw path is the
                    // only source. A successful match fills map even when the variable is absent.
                    if (uriTemplate.match(rawPath, map) == true) {
                        List<String> listVal = map.get(variableName);
                        if (listVal != null) {
                            String val = listVal.get(0);
                            if (val != null) {
                                result = new PathSegmentImpl(val).getPath();
                            }
                        }
                    }
                }
            }

            // Only a non-empty map is cached, and an existing entry is never replaced. map is
            // filled only by the raw-path matches above.
            if (map.size() != 0 & mappingContext.getObject(uriTemplate) == null) {
                // Cache the populated map for later lookups of this template
                mappingContext.addObject(uriTemplate, map);
            }
        }else{
            // Without a mapping context nothing can be resolved or cached, so the call returns
            // null.
            if(LOG.isErrorEnabled()){
                LOG.error("The MappingContext is null, while trying to resolve the value of the Path Params.");
            }
        }

        return result;
    }

    /**
     * A successful match fills multiValMap with every variable of the template, so it can be
     * cached even when variableName is absent. Returns null on no match or an absent variable.
     */
    private static Object matchTemplateAndPopulateMap(URITemplate uriTemplate, String rawPath, MultivaluedMap<String, String> multiValMap, String variableName) {
        Object result = null;

        if (uriTemplate.match(rawPath, multiValMap) == true) {

            List<String> listVal = multiValMap.get(variableName);

            if (listVal == null) {
            } else {
                String val = listVal.get(0);
                if (val != null) {
                    result = new PathSegmentImpl(val).getPath();
                } else {
                    result = null;
                }
            }
        }

        return result;

    }

    /**
     * Reads the decoded path params bound for the request. Returns null when uriInfo is null, the
     * map is empty or the variable is absent.
     */
    private static Object getPathParamFromUriInfo(UriInfo uriInfo, String variableName, MultivaluedMap<String, String> multiValMap) {
        Object result = null;
        if (uriInfo != null) {
            multiValMap = uriInfo.getPathParameters(true);

            if (multiValMap.size() != 0) {
                List<String> listVal = multiValMap.get(variableName);

                if (listVal == null || listVal.size() == 0) {
                } else {

                    // getPathParameters(true) has already decoded the values, so decoding is off
                    // here to avoid decoding twice.
                    result = new PathSegmentImpl(listVal.get(0), false).getPath();

                }
            }
        }
        return result;
    }

}
