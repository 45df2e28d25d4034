/*
 * Holds one eagerly created instance that lazily builds two MappingFrameworks, differing only in
 * the JSON resolvers placed in the middle of a CompositeELResolver chain. CompositeELResolver asks
 * its resolvers in the order they were added and stops at the first that marks the property
 * resolved, so order decides who answers. REST and HTTP resolvers come first, then the JSON group,
 * then HttpUriELResolver, and the standard Map, List, Array and Bean resolvers last. The getters
 * are synchronized, so each framework is built once and the same instance is returned afterwards.
 */
package com.galletro.mapping.service;

import com.galletro.adapters.services.json.resolvers.BaseJSONELResolver;
import com.galletro.adapters.services.json.resolvers.ContainerNodesELResolver;
import com.galletro.adapters.services.json.resolvers.JSONArrayELResolver;
import com.galletro.adapters.services.json.resolvers.JSONBooleanELResolver;
import com.galletro.adapters.services.json.resolvers.JSONDecimalELResolver;
import com.galletro.adapters.services.json.resolvers.JSONDoubleELResolver;
import com.galletro.adapters.services.json.resolvers.JSONELResolver;
import com.galletro.adapters.services.json.resolvers.JSONIntegerELResolver;
import com.galletro.adapters.services.json.resolvers.JSONLongELResolver;
import com.galletro.adapters.services.json.resolvers.JSONSequenceELResolver;
import com.galletro.adapters.services.json.resolvers.JSONStringELResolver;
import com.galletro.adapters.services.json.resolvers.JsonNodeCollectionResolver;
import com.galletro.adapters.services.json.resolvers.JsonNodeMapResolver;
import com.galletro.adapters.services.json.resolvers.ValueNodesELResolver;
import com.galletro.adapters.services.rest.expose.ExposeJsonResolverHelper;
import com.galletro.adapters.services.rest.expose.ExposeRestResolverHelper;
import com.galletro.adapters.services.rest.resolvers.BaseRestELResolver;
import com.galletro.adapters.services.rest.resolvers.RestContextApplicationELResolver;
import com.galletro.adapters.services.rest.resolvers.RestContextHttpHeadersELResolver;
import com.galletro.adapters.services.rest.resolvers.RestContextHttpServletRequestELResolver;
import com.galletro.adapters.services.rest.resolvers.RestContextHttpServletResponse;
import com.galletro.adapters.services.rest.resolvers.RestFormParamElResolver;
import com.galletro.adapters.services.rest.resolvers.RestQueryParamELResolver;
import com.galletro.adapters.services.rest.resolvers.RestResourceNameELResolver;
import com.galletro.adapters.services.rest.resolvers.RestVerbELResolver;
import com.galletro.caf.services.http.HttpBodyELResolver;
import com.galletro.caf.services.http.HttpELResolver;
import com.galletro.caf.services.http.HttpHeadersELResolver;
import com.galletro.caf.services.http.HttpStatusCodeELResolver;
import com.galletro.caf.services.http.HttpUriELResolver;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ELResolver;
import javax.el.ListELResolver;
import javax.el.MapELResolver;

/**
 * Gives the default mapping framework: the REST expose chain (REST, HTTP, JSON, then HttpUri, whose
 * clauses claim any String base, then the standard resolvers).
 */
public class MappingService {
    /**
     * Created at class load; getInstance always returns this object.
     */
    private static final MappingService INSTANCE = new MappingService();
    /**
     * Null until the first getDefaultMappingFramework call.
     */
    private MappingFramework defaultMappingFramework;
    /**
     * Null until the first getConditionMappingFramework call.
     */
    private MappingFramework conditionMappingFramework;

    public static MappingService getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized on the singleton, so concurrent first calls cannot build two frameworks.
     */
    public synchronized MappingFramework getDefaultMappingFramework() {
        if (defaultMappingFramework == null) {
            // One helper shared by all nine JSON type resolvers of this chain.
            ExposeJsonResolverHelper json = new ExposeJsonResolverHelper();
            // The JSON type resolvers are added in this order between the HTTP resolvers and
            // HttpUriELResolver.
            defaultMappingFramework = newMappingFramework(new BaseJSONELResolver(true, json),
                    new JSONArrayELResolver(true, json), new JSONStringELResolver(true, json),
                    new JSONIntegerELResolver(true, json), new JSONLongELResolver(true, json),
                    new JSONDoubleELResolver(true, json), new JSONDecimalELResolver(true, json),
                    new JSONBooleanELResolver(true, json), new JSONSequenceELResolver(true, json));
        }
        return defaultMappingFramework;
    }

    /**
     * The framework of the rule engine's conditions: the same chain with the JSON node resolvers
     * (e.g. ${json.array['items'].list}) in place of the JSON type resolvers.
     */
    public synchronized MappingFramework getConditionMappingFramework() {
        if (conditionMappingFramework == null) {
            // A helper of its own, separate from the default framework's.
            ExposeJsonResolverHelper json = new ExposeJsonResolverHelper();
            conditionMappingFramework = newMappingFramework(new JSONELResolver(true, json),
                    new ContainerNodesELResolver(true, json), new ValueNodesELResolver(true, json),
                    new JsonNodeCollectionResolver(true, json), new JsonNodeMapResolver(true, json));
        }
        return conditionMappingFramework;
    }

    /**
     * Each call creates a new REST helper and new resolver instances, so the two frameworks share
     * no resolver objects.
     */
    private MappingFramework newMappingFramework(ELResolver... jsonResolvers) {
        ExposeRestResolverHelper rest = new ExposeRestResolverHelper();
        CompositeELResolver chain = new CompositeELResolver();
        // The thirteen REST and HTTP resolvers go first and share one helper.
        for (ELResolver r : new ELResolver[] {new BaseRestELResolver(rest), new RestVerbELResolver(rest),
                new RestQueryParamELResolver(rest), new RestFormParamElResolver(rest),
                new RestResourceNameELResolver(rest), new RestContextApplicationELResolver(rest),
                new RestContextHttpHeadersELResolver(rest), new RestContextHttpServletRequestELResolver(rest),
                new RestContextHttpServletResponse(rest), new HttpELResolver(rest), new HttpHeadersELResolver(rest),
                new HttpBodyELResolver(rest), new HttpStatusCodeELResolver(rest)}) {
            chain.add(r);
        }
        // The caller's JSON resolvers are added in the order they are passed.
        for (ELResolver r : jsonResolvers) {
            chain.add(r);
        }
        // The standard resolvers come last because BeanELResolver answers for any non-null base;
        // putting Map before Bean makes map bases resolve by key, not by bean property.
        for (ELResolver r : new ELResolver[] {new HttpUriELResolver(rest), new MapELResolver(), new ListELResolver(),
                new ArrayELResolver(), new BeanELResolver()}) {
            chain.add(r);
        }
        return new MappingFramework(chain);
    }
}
