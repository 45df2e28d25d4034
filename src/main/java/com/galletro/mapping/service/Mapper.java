package com.galletro.mapping.service;

import com.galletro.el.mapping.MappingException;

import java.util.Map;

/**
 * Runs the rules of a mapping model in one direction.
 */
public interface Mapper {

    /**
     * Selects which rule list of a MappingModel runs. MappingParser fills INPUT from <input> and
     * OUTPUT from <output>.
     */
    enum MAPPING_TYPE { INPUT, OUTPUT }

    /**
     * Writes the value of each rule's source expression to its target expression. The mapping
     * metadata becomes the MappingContext's objects: what the rules store lands in it.
     */
    Object executeModel(MappingModel model, MAPPING_TYPE type, Map<Object, Object> mappingMetaData)
            throws MappingException;
}
