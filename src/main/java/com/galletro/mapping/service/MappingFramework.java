/*
 * Evaluates mapping rules with JUEL over the single ELResolver chain passed to the constructor:
 * each rule's source expression is read and the result assigned through its target expression.
 * Both executeModel and evaluate register a MappingContext and a RuleContext as thread-local
 * contexts under fixed keys before any expression runs. endRun removes them in a finally block, so
 * they are reachable on the calling thread during the run and not after. Every expression gets its
 * own SimpleContext carrying the resolver, the rest:pathparam function and the current
 * RuleContext, while the factory and parser are shared by all calls.
 */
package com.galletro.mapping.service;

import com.galletro.adapters.services.rest.resolvers.RestPathParamFunction;
import com.galletro.el.mapping.MappingContext;
import com.galletro.el.mapping.MappingException;
import com.galletro.el.mapping.RuleContext;
import com.galletro.el.mapping.context.ThreadLocalContexts;

import de.odysseus.el.ExpressionFactoryImpl;
import de.odysseus.el.util.SimpleContext;

import java.lang.reflect.Method;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;

/**
 * Parses mapping rules and runs them with JUEL over the resolver chain it is given. Functions:
 * {@code rest:pathparam(template, variable)}.
 */
public class MappingFramework implements Mapper {
    /**
     * Looked up once at class initialization; if the method cannot be found, initialization fails
     * with the IllegalStateException, so no MappingFramework can be created.
     */
    private static final Method PATH_PARAM;
    static {
        try {
            PATH_PARAM = RestPathParamFunction.class.getMethod("fetchPathParam", String.class, String.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One JUEL factory reused for every expression this instance creates.
     */
    private final ExpressionFactory factory = new ExpressionFactoryImpl();
    private final MappingParser parser = new MappingParser();
    /**
     * Consulted by every ELContext built in newContext.
     */
    private final ELResolver resolver;

    public MappingFramework(ELResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Always the same parser instance, created with this framework.
     */
    public MappingParser getMappingParser() {
        return parser;
    }

    /** Runs the rules with the thread-local "MAPPING_CONTEXT" and "RULE_CONTEXT"; returns the MappingContext. */
    public Object executeModel(MappingModel model, MAPPING_TYPE type, Map<Object, Object> mappingMetaData)
            throws MappingException {
        // Wraps the caller's metadata map; the returned MappingContext is what later rules and the
        // caller read the stored values from.
        MappingContext mappingContext = new MappingContext(mappingMetaData);
        // Set once before the loop, so every rule of the run shares this MappingContext.
        ThreadLocalContexts.setThreadLocalContext("MAPPING_CONTEXT", mappingContext);
        try {
            for (String[] rule : model.getRules(type)) {
                // A new RuleContext per rule replaces the previous one under "RULE_CONTEXT", so
                // nothing kept for one rule carries into the next; source and target of the same
                // rule share it.
                RuleContext ruleContext = new RuleContext();
                ThreadLocalContexts.setThreadLocalContext("RULE_CONTEXT", ruleContext);
                try {
                    // The source (rule[0]) is fully evaluated before the target (rule[1]) is
                    // parsed, so a target may depend on what the source evaluation stored.
                    Object value = valueOf(rule[0], ruleContext);
                    // a fresh ELContext per expression: the JSON resolvers leave state in it
                    ELContext target = newContext(ruleContext);
                    // The target must be an assignable expression; any RuntimeException thrown
                    // while setting it is caught below like a source failure.
                    factory.createValueExpression(target, rule[1], Object.class).setValue(target, value);
                } catch (RuntimeException e) {
                    // The first failing rule stops the run; for a rule ${a} -> ${b} the message
                    // reads "Mapping rule ${a} -> ${b} failed: " plus the cause's message.
                    throw new MappingException("Mapping rule " + rule[0] + " -> " + rule[1] + " failed: "
                            + e.getMessage(), e);
                }
            }
        } finally {
            // In finally so the thread-local entries are removed even when a rule fails and the
            // thread is reused for other work.
            endRun(mappingContext);
        }
        // Returns the context holding what the rules stored, not a single value.
        return mappingContext;
    }

    /** The value of one expression, with the thread-local "MAPPING_CONTEXT" and "RULE_CONTEXT" set for it. */
    public Object evaluate(String expression, Map<Object, Object> mappingMetaData) throws MappingException {
        // Same setup as one rule of executeModel, but for a lone expression with fresh contexts.
        MappingContext mappingContext = new MappingContext(mappingMetaData);
        RuleContext ruleContext = new RuleContext();
        ThreadLocalContexts.setThreadLocalContext("MAPPING_CONTEXT", mappingContext);
        ThreadLocalContexts.setThreadLocalContext("RULE_CONTEXT", ruleContext);
        try {
            return valueOf(expression, ruleContext);
        } catch (RuntimeException e) {
            // Wrapped like a rule failure, naming only the single expression.
            throw new MappingException("Expression " + expression + " failed: " + e.getMessage(), e);
        } finally {
            endRun(mappingContext);
        }
    }

    /**
     * Expected type Object, so JUEL returns the resolved value without coercing it.
     */
    private Object valueOf(String expression, RuleContext ruleContext) {
        ELContext context = newContext(ruleContext);
        return factory.createValueExpression(context, expression, Object.class).getValue(context);
    }

    /**
     * Lets the MappingContext clear its own thread-local keys while it is still registered, then
     * removes both registrations.
     */
    private static void endRun(MappingContext mappingContext) {
        mappingContext.clearThreadLocalKeys();
        ThreadLocalContexts.clearThreadLocalContext("RULE_CONTEXT");
        ThreadLocalContexts.clearThreadLocalContext("MAPPING_CONTEXT");
    }

    /**
     * A fresh context per expression; putContext keyed by RuleContext.class lets resolvers fetch
     * the current rule's context from the ELContext.
     */
    private ELContext newContext(RuleContext ruleContext) {
        SimpleContext context = new SimpleContext(resolver);
        context.setFunction("rest", "pathparam", PATH_PARAM);
        context.putContext(RuleContext.class, ruleContext);
        return context;
    }
}
