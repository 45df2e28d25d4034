package com.galletro.adapters.rest;

import org.apache.cxf.Bus;
import org.springframework.context.ApplicationContext;

/**
 * It stores the CXF {@link Bus} to thread local.
 */
public class ThreadLocalCxfBus {

   /**
    * Bean ID of the bean representing {@link Bus} in the Spring Application Context.
    */
   private static final String CXF_BEAN_ID = "cxf";

   /**
    * Each thread has its own slot. A pooled thread keeps its Bus until clearCxfBus is called.
    */
   private static ThreadLocal<Bus> cxfBus = new ThreadLocal<Bus>();

   /**
    * Sets CXF Bus into a ThreadLocal variable. It is just a convenience method.
    * 
    * @param ac Spring Application Context
    */
   public static void setCxfBus(ApplicationContext ac) {
      if (ac != null) {
         // getBean throws when there is no "cxf" bean. A bean that is not a Bus leaves this
         // thread's previous value in place.
         Object bean = ac.getBean(CXF_BEAN_ID);
         if (bean instanceof Bus) {
            cxfBus.set((Bus) bean);
         }
      }
   }

   /**
    * Clears CXF Bus from a ThreadLocal variable. It is just a convenience method and should be
    * called to avoid possible memory leaks.
    */
   public static void clearCxfBus() {
      cxfBus.remove();
   }

   /**
    * The {@link Bus} stored in thread local.
    * 
    * @return CXF {@link Bus}
    *            The value of Bus stored in thread local or <code>null</code>.
    */
   public static Bus getCxfBus() {
      // Null when nothing was set on this thread, or after clearCxfBus.
      return cxfBus.get();
   }
}
