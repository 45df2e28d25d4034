package com.galletro.mapping.service;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Mapping rules (a source and a target expression each), grouped by direction, in order.
 */
public class MappingModel {
    private final Map<Mapper.MAPPING_TYPE, List<String[]>> rules =
            new EnumMap<Mapper.MAPPING_TYPE, List<String[]>>(Mapper.MAPPING_TYPE.class);

    /**
     * Every direction gets an empty list up front, so getRules never returns null for an enum
     * value and addRule needs no put.
     */
    public MappingModel() {
        for (Mapper.MAPPING_TYPE type : Mapper.MAPPING_TYPE.values()) {
            rules.put(type, new ArrayList<String[]>());
        }
    }

    public void addRule(Mapper.MAPPING_TYPE type, String source, String target) {
        // Duplicates are kept. Rules run in the order they were added.
        rules.get(type).add(new String[] {source, target});
    }

    /** The rules of one direction as {source, target} pairs. */
    public List<String[]> getRules(Mapper.MAPPING_TYPE type) {
        // The list itself is returned, so adding to it adds rules to the model.
        return rules.get(type);
    }
}
