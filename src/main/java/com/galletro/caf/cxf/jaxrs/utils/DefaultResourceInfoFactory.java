/*
 * Builds the CXF class resource model for a user-defined REST resource described by a
 * UserResource. getResourceInfo serves only the ClassResourceInfo request; getClassResourceInfo
 * reads the model and flags from the args map, gets a Class for the resource, and passes both to
 * CafResourceUtils. The Class is loaded by name if it exists; otherwise a stub is compiled with
 * javassist, with one empty void method per operation and sanitized parameter and method names.
 * Two static helpers report the file path of the JAX-RS and servlet API classes' code sources.
 */
package com.galletro.caf.cxf.jaxrs.utils;

import com.galletro.adapters.cxf.jaxrs.model.AdaptersParameter;
import com.galletro.adapters.cxf.jaxrs.model.AdaptersParameter.AdaptersParameterType;
import com.galletro.caf.exception.CafCxfRestException;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javassist.CannotCompileException;
import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;

import javax.servlet.ServletContext;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.jaxrs.model.ClassResourceInfo;
import org.apache.cxf.jaxrs.model.Parameter;
import org.apache.cxf.jaxrs.model.ParameterType;
import org.apache.cxf.jaxrs.model.UserOperation;
import org.apache.cxf.jaxrs.model.UserResource;

public class DefaultResourceInfoFactory implements ResourceInfoFactory {
	protected static Log LOG = LogFactory.getLog(DefaultResourceInfoFactory.class);

	/**
	 * Any resource type other than ClassResourceInfo, including the other three enum values,
	 * yields null.
	 */
	public Object getResourceInfo(ResourceType resourceType, Map<String, Object> args) throws CafCxfRestException {
		Object result = null;
		if (ResourceType.ClassResourceInfo == resourceType) {
			result = getClassResourceInfo(args);
		}
		return result;
	}

	public ClassResourceInfo getClassResourceInfo(Map<String, Object> args) throws CafCxfRestException {
		Class<?> sClass = null;

		// Unchecked casts on the args entries; IS_ROOT and ENABLE_STATIC are unboxed, so a missing
		// key throws NullPointerException before any class work starts.
		Map<String, UserResource> resources = (Map<String, UserResource>) args.get(USER_RESOURCE_MAP);
		UserResource model = (UserResource) args.get(USER_RESOURCE);
		boolean isRoot = (Boolean) args.get(IS_ROOT);
		boolean enableStatic = (Boolean) args.get(ENABLE_STATIC);

		try {
			// Any failure while loading or generating the class is wrapped with the resource name.
			sClass = getResourceClassObject(model);
		} catch (Exception e) {
			throw new CafCxfRestException("Unbale to get resource class object for resource " + model.getName(), e);
		}
		return CafResourceUtils.createServiceClassResourceInfo(resources, model, sClass, isRoot, enableStatic);

	}

	/*
	 * Loads the resource class by name; if it is not on the classpath, a stub class
	 * with one empty public method per operation is generated with javassist.
	 */
	public static Class<?> getResourceClassObject(UserResource model) throws CannotCompileException {
		Class clazz = null;
		try {
			// An existing class of that name is used as is, and no stub is generated, so its
			// methods are not checked against the model's operations.
			clazz = Class.forName(model.getName());
		} catch (ClassNotFoundException e1) {
			// A fresh pool is used, seeded with the system path plus the API classes, so context
			// parameter types resolve when the method source is compiled.
			ClassPool classPool = new ClassPool();
			classPool.appendSystemPath();
			setUpClasspath(classPool);
			CtClass clas = classPool.makeClass(model.getName());
			Iterator<UserOperation> itr = model.getOperations().iterator();
			while (itr.hasNext()) {
				UserOperation oper = itr.next();
				StringBuilder parameters = new StringBuilder();
				Iterator<Parameter> itr2 = oper.getParameters().iterator();
				while (itr2.hasNext()) {
					Parameter param = itr2.next();
                                                        // Every non-context parameter is declared as String,
                                                        // whatever its binding.
                                                        String paramType = "String";
                                                         // A CONTEXT parameter uses its AdaptersParameter
                                                         // subtype's class when one is set; otherwise it
                                                         // falls back to the servlet context class and logs a
                                                         // warning.
                                                         if(ParameterType.CONTEXT == param.getType()){
                                                            paramType = AdaptersParameterType.SERVLET_CONTEXT.getAssociatedClassName();
                                                            if(param instanceof AdaptersParameter){
                                                               AdaptersParameterType subType = ((AdaptersParameter)param).getSubType();
                                                               if(subType != null){
                                                                  paramType = subType.getAssociatedClassName();	                                                   
                                                               }else if(LOG.isWarnEnabled()){
                                                                  LOG.warn("CONTEXT parameter does not have a subtype, defaulting to " + AdaptersParameterType.SERVLET_CONTEXT.getAssociatedClassName());	                                                   
                                                               }
                                                            	                                                   
                                                            } else if(LOG.isWarnEnabled()){
                                                               LOG.warn("CONTEXT parameter does not have a subtype, defaulting to " + AdaptersParameterType.SERVLET_CONTEXT.getAssociatedClassName());	                                                   	                                                   
                                                            }
                                                         }
					String paramName = getValidJavaIdentifier(param.getName());
					parameters.append(paramType).append(" ").append(paramName);

					// The comma is written only between parameters, so parameters a and b give
					// "String a,String b".
					if (!itr2.hasNext()) {
						break;
					}
					parameters.append(",");
				}
                // When sanitizing changes the operation name, it is written back to the model, so
                // the model names the same method that is generated.
                String opName = getValidJavaIdentifier(oper.getName());
                if (!opName.equals(oper.getName())) {
					oper.setName(opName);
				}
                CtMethod mthd = CtNewMethod
						.make("public void " + (opName) + "(" + parameters.toString() + ")" + "{; }", clas);
				clas.addMethod(mthd);
			}
			// toClass defines the class and freezes the CtClass; defrost makes it modifiable
			// again.
			clazz = clas.toClass();
			clas.defrost();
		}
		return clazz;

	}

	/**
	 * The API classes are added to the pool only when the system path cannot already find them.
	 */
	private static void setUpClasspath(ClassPool classPool) {
		if (classPool.find(UriInfo.class.getName()) == null) {
			classPool.appendClassPath(new ClassClassPath(UriInfo.class));
		}
		if (classPool.find(ServletContext.class.getName()) == null) {
			classPool.appendClassPath(new ClassClassPath(ServletContext.class));
		}
	}
        
        /**
         * Returns the path of the code source holding UriInfo, or null when any step fails, such
         * as a missing code source; the failure is only logged.
         */
        public static String getJaxRSJarPath(){
           URL location = null;
           String locFilePath = null;   
           try{
              location = UriInfo.class.getProtectionDomain().getCodeSource().getLocation();
              locFilePath = location.toURI().getPath();
           }catch(Throwable t){
              if(LOG.isWarnEnabled()){
                 LOG.warn("jsr311-api-1.1.1 API jar path could not be resolved because of :: " + t.getMessage());
              }
           }           
           return locFilePath;
        }

        /**
         * Same as getJaxRSJarPath, for the code source holding ServletContext.
         */
        public static String getServletJarPath(){
           URL location = null;
           String locFilePath = null;   
           try{
              location = ServletContext.class.getProtectionDomain().getCodeSource().getLocation();
              locFilePath = location.toURI().getPath();
           }catch(Throwable t){
              if(LOG.isWarnEnabled()){
                 LOG.warn("Servlet API jar path could not be resolved because of :: " + t.getMessage());
              }
           }           
           return locFilePath;
        }
        
        // Replaces characters that are not legal in a Java identifier with '_'
        private static String getValidJavaIdentifier(String name) {
           // Null and empty names are returned unchanged.
           if(name == null){
              return null;
           }
           if(name.length() == 0){
              return name;
           }
           
           StringBuilder changedName =  new StringBuilder();
           boolean nameChanged = false;
           // An illegal first character is replaced, not prefixed: "1st" becomes "_st".
           if(name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0))) {
              changedName.append("_");
              nameChanged = true;
           }else{
              changedName.append(name.charAt(0));
           }
           
           for(int i = 1; i < name.length(); i++) {
              char charAt = name.charAt(i);
              // Each illegal later character becomes '_', so "a.b-c" becomes "a_b_c".
              if(!Character.isJavaIdentifierPart(charAt)) {
                 changedName.append("_");
                 nameChanged = true;
              }else{
                 changedName.append(charAt);
              }
           }
           // The original instance is returned when nothing was replaced, so the caller's equals
           // check sees no change.
           if(!nameChanged){
           return name;           
           }
           return changedName.toString();
        }

}
