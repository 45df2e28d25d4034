package com.galletro.caf.binding.strategy;

import com.galletro.mapping.service.MappingFramework;
import com.galletro.mapping.service.MappingModel;

/**
 * The bean of a &lt;MappingBean&gt;: the mapping rules parsed from it and the framework that runs them.
 */
public class MappingBean {
    /**
     * Both start null until set; DefaultMappingBindingStrategy.executeModel skips the rules with a
     * warning when either is null.
     */
    private MappingModel mappingModel;
    private MappingFramework mappingFramework;

    public MappingModel getMappingModel() {
        return mappingModel;
    }

    public void setMappingModel(MappingModel mappingModel) {
        this.mappingModel = mappingModel;
    }

    public MappingFramework getMappingFramework() {
        return mappingFramework;
    }

    public void setMappingFramework(MappingFramework mappingFramework) {
        this.mappingFramework = mappingFramework;
    }
}
