package com.galletro.mapping.service;

import com.galletro.adapters.services.json.resolvers.BaseJSONELResolver;
import com.galletro.adapters.services.json.resolvers.JSONArrayELResolver;
import com.galletro.adapters.services.json.resolvers.JSONBooleanELResolver;
import com.galletro.adapters.services.json.resolvers.JSONDecimalELResolver;
import com.galletro.adapters.services.json.resolvers.JSONDoubleELResolver;
import com.galletro.adapters.services.json.resolvers.JSONIntegerELResolver;
import com.galletro.adapters.services.json.resolvers.JSONLongELResolver;
import com.galletro.adapters.services.json.resolvers.JSONSequenceELResolver;
import com.galletro.adapters.services.json.resolvers.JSONStringELResolver;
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
    private static final MappingService INSTANCE = new MappingService();
    private MappingFramework defaultMappingFramework;

    public static MappingService getInstance() {
        return INSTANCE;
    }

    public synchronized MappingFramework getDefaultMappingFramework() {
        if (defaultMappingFramework == null) {
            ExposeRestResolverHelper rest = new ExposeRestResolverHelper();
            ExposeJsonResolverHelper json = new ExposeJsonResolverHelper();
            CompositeELResolver chain = new CompositeELResolver();
            for (ELResolver r : new ELResolver[] {new BaseRestELResolver(rest), new RestVerbELResolver(rest),
                    new RestQueryParamELResolver(rest), new RestFormParamElResolver(rest),
                    new RestResourceNameELResolver(rest), new RestContextApplicationELResolver(rest),
                    new RestContextHttpHeadersELResolver(rest), new RestContextHttpServletRequestELResolver(rest),
                    new RestContextHttpServletResponse(rest), new HttpELResolver(rest), new HttpHeadersELResolver(rest),
                    new HttpBodyELResolver(rest), new HttpStatusCodeELResolver(rest), new BaseJSONELResolver(true, json),
                    new JSONArrayELResolver(true, json), new JSONStringELResolver(true, json),
                    new JSONIntegerELResolver(true, json), new JSONLongELResolver(true, json),
                    new JSONDoubleELResolver(true, json), new JSONDecimalELResolver(true, json),
                    new JSONBooleanELResolver(true, json), new JSONSequenceELResolver(true, json),
                    new HttpUriELResolver(rest), new MapELResolver(), new ListELResolver(), new ArrayELResolver(),
                    new BeanELResolver()}) {
                chain.add(r);
            }
            defaultMappingFramework = new MappingFramework(chain);
        }
        return defaultMappingFramework;
    }
}
