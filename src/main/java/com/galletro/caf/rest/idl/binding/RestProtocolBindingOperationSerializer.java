/*
 * Writes a REST protocol binding operation back out as XML text, using the element-printing
 * helpers inherited from DOMIDLWriter. marshall prints the opening tag with the operation's
 * extension attributes. It then prints documentation, message references, fault references and
 * nested extension elements, and closes with the matching end tag, all on the given PrintWriter.
 */
package com.galletro.caf.rest.idl.binding;

import com.galletro.caf.idl.IDLCoreException;
import com.galletro.caf.idl.idl10.extensions.ExtensionElement;
import com.galletro.caf.idl.idl10.extensions.ExtensionRegistry;
import com.galletro.caf.idl.idl10.extensions.ExtensionSerializer;
import com.galletro.caf.idl.idl10.xml.DescriptionElement;
import com.galletro.caf.idl.internal.DOMIDLWriter;
import com.galletro.caf.idl.internal.util.dom.DOMUtils;

import java.io.PrintWriter;

import javax.xml.namespace.QName;

public class RestProtocolBindingOperationSerializer
   extends DOMIDLWriter
   implements ExtensionSerializer
{

   public RestProtocolBindingOperationSerializer()
   {
      super(null);
   }

   /**
    * @see com.galletro.caf.idl.idl10.extensions.ExtensionSerializer#marshall(java.lang.Class,
    *      javax.xml.namespace.QName,
    *      com.galletro.caf.idl.idl10.extensions.ExtensionElement,
    *      java.io.PrintWriter,
    *      com.galletro.caf.idl.idl10.xml.DescriptionElement,
    *      com.galletro.caf.idl.idl10.extensions.ExtensionRegistry)
    */
   public void marshall(Class parentType,
                        QName elementType,
                        ExtensionElement extension,
                        PrintWriter pw,
                        DescriptionElement desc,
                        ExtensionRegistry extReg)
   throws IDLCoreException
   {
      // An extension of any other type is skipped, and nothing is written for it.
      if (extension instanceof RestProtocolBindingOperation)
      {
         RestProtocolBindingOperation operation = (RestProtocolBindingOperation) extension;
         // The qualified tag name is resolved against desc for the REST namespace and the local
         // name protocol, and the same string is reused for the closing tag so both tags match.
         String tagName = DOMUtils.getQualifiedValue("http://www.galletro.com/adapters/rest", "protocol", desc);

         if ( operation != null )
         {
            pw.print( "    <" + tagName );
            printExtensibilityAttributes( operation.getExtensionAttributes(), operation, pw );

            // The start tag is closed only after its attributes are printed, because the helper
            // calls that follow write child content.
            pw.println( ">" );
            printDocumentation(operation.getDocumentationElements(),desc,pw);
            printBindingMessageReferences(operation.getBindingMessageReferenceElements(), desc, pw);
            printBindingFaultReferences(operation.getBindingFaultReferenceElements(), desc, pw);
            // Nested extension elements are printed last, after the message and fault references,
            // inside the same element.
            printExtensibilityElements(operation.getClass(), operation.getExtensionElements(),
                  desc, pw);
            pw.println( "    </" + tagName + '>' );

         }
      }
   }
}
