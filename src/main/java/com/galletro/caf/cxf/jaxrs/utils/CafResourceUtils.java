/*
 * Reads resource models out of a DOM element and turns them into CXF class resource infos.
 * getResourcesFromElement builds an AdaptersUserResource for each resource element, with one
 * operation per verb and typed parameters, and always appends a catch-all unknown resource last.
 * createServiceClassResourceInfo then matches the public methods of a service class to those
 * operations by method name and binds the matches into a MethodDispatcher. For operations without
 * a verb, it recurses into the return type's model as a sub-resource. A resource that ends up with
 * no bound method yields null.
 */
package com.galletro.caf.cxf.jaxrs.utils;

import com.galletro.adapters.cxf.jaxrs.model.AdaptersClassResourceInfo;
import com.galletro.adapters.cxf.jaxrs.model.AdaptersOperationResourceInfo;
import com.galletro.adapters.cxf.jaxrs.model.AdaptersParameter;
import com.galletro.adapters.cxf.jaxrs.model.AdaptersUserOperation;
import com.galletro.adapters.cxf.jaxrs.model.AdaptersUserResource;
import com.galletro.caf.exception.CafCxfRestException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.BusFactory;
import org.apache.cxf.common.i18n.BundleUtils;
import org.apache.cxf.common.i18n.Message;
import org.apache.cxf.helpers.DOMUtils;
import org.apache.cxf.jaxrs.model.ClassResourceInfo;
import org.apache.cxf.jaxrs.model.MethodDispatcher;
import org.apache.cxf.jaxrs.model.Parameter;
import org.apache.cxf.jaxrs.model.ParameterType;
import org.apache.cxf.jaxrs.model.URITemplate;
import org.apache.cxf.jaxrs.model.UserOperation;
import org.apache.cxf.jaxrs.model.UserResource;
import org.apache.cxf.jaxrs.utils.ResourceUtils;
import org.w3c.dom.Element;

public class CafResourceUtils {

    // Element, attribute and namespace names of the resource model
	private static final String ALLOW_UNMATCHED_URLS = "allowUnmatchedUrls";
	private static final String DEFAULT_VALUE = "defaultValue";
	private static final String ENCODED = "encoded";
	private static final String TYPE = "type";
    private static final String PARAM = "param";
    private static final String RESOURCE = "resource";
	private static final String VERB = "verb";
    private static final String OPERATION = "operation";
    private static final String NS_PRGRS = "http://www.galletro.com/caf/camel/component/prgrs";
    private static final String PRODUCES = "produces";
    private static final String CONSUMES = "consumes";
    private static final String PATH = "path";
    private static final String NAME = "name";
    public static final String DELETE = "DELETE";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String GET = "GET";

    private static final Log LOG = LogFactory
            .getLog(CafResourceUtils.class);

    /**
     * CXF's own ResourceUtils message bundle, so the warning key in checkMethodDispatcher resolves
     * against CXF's messages.
     */
    private static final ResourceBundle BUNDLE = BundleUtils.getBundle(ResourceUtils.class);
    
    private static boolean unMatchedURLsAllowed = 
    		Boolean.getBoolean("1PAdapters.rest.allow.unmatched.urls");

    
    // Reads every resource element of the model; an operation element may
    // list several verbs, so one resource can serve all of them.
    public static List<UserResource> getResourcesFromElement(Element modelEl) {
        List<UserResource> resources = new ArrayList<UserResource>();
        
        List<Element> resourceEls = DOMUtils.findAllElementsByTagNameNS(modelEl, NS_PRGRS, RESOURCE);
        for (Element e : resourceEls) {
            resources.add(getResourceFromElement(e));
        }
        
        // Add Unknown Resource as well.
        resources.add(getUnknownResourceElement());
        return resources;
    }
    
    
    /**
     * Creates a fallback resource with an unknown operation for each of
     * GET, PUT, POST and DELETE, accepting and producing any media type.
     * */
    private static UserResource getUnknownResourceElement() {
        // The unknown resource gets a name but no path, consumes or produces value, and it is
        // added after every parsed resource.
        UserResource resource = new AdaptersUserResource();

        resource.setName("com.progres.adapters.prgrs.UnknownResource");
        
        List<UserOperation> opers = new ArrayList<UserOperation>();
        opers.add(getUnknownOperation(GET));
        opers.add(getUnknownOperation(PUT));
        opers.add(getUnknownOperation(POST));
        opers.add(getUnknownOperation(DELETE));
        
        resource.setOperations(opers);
        return resource;
    }
    
    private static UserOperation getUnknownOperation(String verb) {
        AdaptersUserOperation op = new AdaptersUserOperation();
        // Names differ only by verb suffix, for example "prg_RS_UnknownOperation_POST", while all
        // four share one operation name. They have no path and no parameters.
        op.setName("prg_RS_UnknownOperation_" + verb);
        op.setOperationName("prg_RS_UnknownOperation");
        op.setConsumes("*/*");
        op.setProduces("*/*");
        op.setVerb(verb);
        
        return op;
    }
    
    private static UserResource getResourceFromElement(Element e) {
        AdaptersUserResource resource = new AdaptersUserResource();
        
        resource.setName(e.getAttribute(NAME));
        resource.setPath(e.getAttribute(PATH));

        resource.setConsumes(e.getAttribute(CONSUMES));
        resource.setProduces(e.getAttribute(PRODUCES));
        resource.setUnknownHandlingAllowed(e.getAttribute(ALLOW_UNMATCHED_URLS));
        
        List<Element> operEls = DOMUtils.findAllElementsByTagNameNS(e, NS_PRGRS, OPERATION);
        // The extra capacity of four only sizes the list; the unknown operations are not added
        // here.
        List<UserOperation> opers = new ArrayList<UserOperation>(operEls.size() + 4);
        
        for (Element operEl : operEls) {
            // One operation per comma-separated verb
            String verbString = operEl.getAttribute(VERB);
            // For example, verb="GET, PUT" on an operation named "find" yields two operations,
            // "find_GET" and "find_PUT". Both share the operation name "find" and the same path,
            // media types and parameters.
            String[] verbArr = verbString.split(",");
            for (String verb : verbArr) {
                opers.add(getOperationFromElement(operEl, verb.trim()));
            }
        }
        
        resource.setOperations(opers);
        
        return resource;
    }

    private static UserOperation getOperationFromElement(Element e, String verb) {
        AdaptersUserOperation op = new AdaptersUserOperation();
        
        op.setIdlNames(e.getAttribute("idls"));
        String opName = e.getAttribute(NAME);
        op.setName(opName + "_" + verb);
        op.setOperationName(opName);
        
        op.setVerb(verb);
        op.setPath(e.getAttribute(PATH));
        
        op.setConsumes(e.getAttribute(CONSUMES));
        op.setProduces(e.getAttribute(PRODUCES));

        List<Element> paramEls = DOMUtils.findAllElementsByTagNameNS(e, NS_PRGRS, PARAM);
        List<Parameter> params = new ArrayList<Parameter>(paramEls.size());
        for (int i = 0; i < paramEls.size(); i ++) {
            Element paramEl = paramEls.get(i);
            
            // For example, "QUERY" resolves directly as a ParameterType with no sub-type.
            // "URI_INFO" fails the first lookup, resolves as an adapter sub-type and becomes type
            // CONTEXT. A name found in neither enum is logged, and the parameter is still added
            // with both values null.
            String typeAttr = paramEl.getAttribute(TYPE);
            String paramName = paramEl.getAttribute(NAME);
            
            ParameterType type = null;
            AdaptersParameter.AdaptersParameterType subType = null;
            try {
                type = ParameterType.valueOf(typeAttr);
                // A plain CONTEXT type is not accepted; contexts must be
                // given by one of the adapter sub-types
                if (type == ParameterType.CONTEXT) throw new IllegalArgumentException();
            } catch (IllegalArgumentException ex) {
                try {
                    subType = AdaptersParameter.AdaptersParameterType.valueOf(typeAttr);
                    type = ParameterType.CONTEXT;
                } catch (IllegalArgumentException subEx) {
                    // Unknown type: logged, the parameter is kept without a type
                    LOG.error("Illegal parameter type: " + typeAttr + 
                            ", for Parameter :: " + paramName + " , of Operation :: " + opName);
                }
            }

            // i is the parameter's position within the operation
            Parameter p = new AdaptersParameter(type, subType, i, paramName);
            
            // Boolean.valueOf is true only for "true", ignoring case; any other text, including an
            // empty attribute, gives false.
            p.setEncoded(Boolean.valueOf(paramEl
                    .getAttribute(ENCODED)));
            p.setDefaultValue(paramEl
                    .getAttribute(DEFAULT_VALUE));
            params.add(p);
        }
        op.setParameters(params);
        
        return op;
    }
    
    public static ClassResourceInfo createClassResourceInfo(
            Map<String, UserResource> resources, UserResource model,
            boolean isRoot, boolean enableStatic, 
            ResourceInfoFactory resourceFactory) throws CafCxfRestException {

        // Creation is delegated to the resource info factory
        Map<String, Object> args = new HashMap<String, Object>();
        // The factory receives the inputs under these fixed keys, and its result is cast to
        // ClassResourceInfo; a factory failure surfaces as CafCxfRestException.
        args.put("USER_RESOURCE_MAP", resources);
        args.put("USER_RESOURCE", model);
        args.put("IS_ROOT", isRoot);
        args.put("ENABLE_STATIC", enableStatic);
        
        return (ClassResourceInfo) resourceFactory.getResourceInfo(ResourceType.ClassResourceInfo, args);
    }

    
    
    // Creates AdaptersClassResourceInfo
    public static ClassResourceInfo createServiceClassResourceInfo(
            Map<String, UserResource> resources, UserResource model,
            Class<?> sClass, boolean isRoot, boolean enableStatic) {
        // The model is required. Without it there is no path, media type or operation to build
        // from, so this fails fast and names the class.
        if (model == null) {
            throw new RuntimeException("Resource class " + sClass.getName() + " has no model info");
        }

        AdaptersClassResourceInfo cri = new AdaptersClassResourceInfo(
                sClass, sClass, isRoot, enableStatic, true, model.getConsumes(),
                model.getProduces(), BusFactory.getThreadDefaultBus());

        // This matches the resource's path
        URITemplate t = URITemplate.createTemplate(model.getPath());
        cri.setURITemplate(t);
        
        // The attribute is kept as text. "true", ignoring case, stores 1; any other non-empty
        // text, such as "yes", stores 2. An absent or empty value leaves the setting untouched.
        if (model instanceof AdaptersUserResource) {
            String value = ((AdaptersUserResource)model).getUnknownHandlingAllowed();
            if (value != null && value.length() > 0) {
                // 1 = allowed, 2 = not allowed
                if (Boolean.parseBoolean(value)) {
                    cri.setUnknownHandlingAllowed(1);
                } else {
                    cri.setUnknownHandlingAllowed(2);
                }
            }
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("AdaptersClassResourceInfo created for the resource class : " + cri.getResourceClass());
        }
        
        MethodDispatcher md = new MethodDispatcher();

        // Operations are looked up by the Java method's name. getMethods also lists inherited
        // public methods, and any method without an operation, or with an unnamed one, is skipped.
        Map<String, UserOperation> ops = model.getOperationsAsMap();


        // Retrieve all serviceMethods from Service-Class
        for (Method m : cri.getServiceClass().getMethods()) {

            UserOperation op = ops.get(m.getName());

            if ((op == null) || (op.getName() == null)) {
                continue;
            }

            // Creates AdaptersOperationResourceInfo
            AdaptersOperationResourceInfo ori = new AdaptersOperationResourceInfo(m, cri,
                    URITemplate.createTemplate(op.getPath()),
                    op.getVerb(),
                    op.getConsumes(),
                    op.getProduces(),
                    op.getParameters(), op.isOneway()
                    );

            if (op instanceof AdaptersUserOperation) {
                // Only adapter operations carry IDL names and the shared operation name. Plain
                // UserOperations leave these unset on the resource info.
                AdaptersUserOperation adapOp = (AdaptersUserOperation)op;
                ori.setIdlPaths(adapOp.getIdlNames());
                ori.setOperationName(adapOp.getOperationName());
            }

            String rClassName = m.getReturnType().getName();

            // A sub-resource method is bound only if its return type's class name is a key of the
            // resources map. A model that returns its own class reuses cri instead of recursing
            // forever. Other types are built recursively as non-root resources; if that
            // sub-resource has no bound method, the recursion returns null, and neither the
            // sub-resource nor this method is registered.
            if (op.getVerb() == null) { // meaning it is a sub-resource

                if (resources.containsKey(rClassName)) {
                    ClassResourceInfo subCri = rClassName
                            .equals(model.getName()) == true ? cri
                            : createServiceClassResourceInfo(resources,
                                    resources.get(rClassName),
                                    m.getReturnType(),
                                    false, enableStatic);

                    if (subCri != null) {
                        cri.addSubClassResourceInfo(subCri);
                        md.bind(ori, m);
                    }
                }
            } else {
                md.bind(ori, m);
            }
        }

        cri.setMethodDispatcher(md);
        // A resource whose dispatcher bound nothing is reported as null rather than returned
        // empty.
        return checkMethodDispatcher(cri) ? cri : null;
    }
    
    private static boolean checkMethodDispatcher(ClassResourceInfo cr) {
        // When no operation was bound, a warning naming the service class is logged using CXF's
        // NO_RESOURCE_OP_EXC message.
        if (cr.getMethodDispatcher().getOperationResourceInfos().isEmpty()) {
            LOG.warn(new org.apache.cxf.common.i18n.Message("NO_RESOURCE_OP_EXC", BUNDLE,
                      cr.getServiceClass().getName()).toString());
            return false;
        }
        return true;
    }


}
