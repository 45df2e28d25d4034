package com.galletro.caf.service.expression.el;

import com.galletro.el.expression.BaseELResolver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the framework's service resolvers (HTTP): a BaseELResolver with a read-only flag and a log.
 */
public abstract class CafELResolver extends BaseELResolver {
    /**
     * The logger is named after the concrete subclass, because getClass() runs on each instance.
     */
    protected final Log LOG = LogFactory.getLog(getClass());

    protected CafELResolver(boolean readOnly) {
        super(readOnly);
    }
}
