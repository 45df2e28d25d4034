/*
 * Turns an XML string into a MappingModel. The text is parsed with a default
 * DocumentBuilderFactory, and the root must be mappings. Each child element selects a direction,
 * and each map child under it adds one rule in document order. Malformed XML, a wrong root, an
 * unknown direction element, or a child that is not a map with both attributes raises
 * MappingException.
 */
package com.galletro.mapping.service;

import com.galletro.adapters.util.dom.DOMUtils;
import com.galletro.el.mapping.MappingException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Parses mapping rules:
 * {@code <mappings><input><map source="${…}" target="${…}"/>…</input><output>…</output></mappings>}.
 */
public class MappingParser {

    public MappingModel parseXMLString(String xml, Object metadata) throws MappingException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            // Any parse or parser-setup exception is reported as one MappingException carrying the
            // original cause.
            throw new MappingException("Mapping rules are not well-formed XML: " + e.getMessage(), e);
        }
        if (!"mappings".equals(root.getNodeName())) {
            throw new MappingException("Mapping rules must have the root element <mappings>, not <"
                    + root.getNodeName() + ">", null);
        }
        MappingModel model = new MappingModel();
        // Walks the root's children with DOMUtils until it returns null; an empty <mappings>
        // yields a model with two empty rule lists.
        for (Element group = DOMUtils.getFirstElement(root); group != null; group = DOMUtils.getNextElement(group)) {
            // Exact, case-sensitive match: <input> gives INPUT, <output> gives OUTPUT, and <Input>
            // gives null and fails below.
            Mapper.MAPPING_TYPE type = "input".equals(group.getNodeName()) ? Mapper.MAPPING_TYPE.INPUT
                    : "output".equals(group.getNodeName()) ? Mapper.MAPPING_TYPE.OUTPUT : null;
            if (type == null) {
                throw new MappingException("Unknown mapping direction <" + group.getNodeName() + ">", null);
            }
            for (Element map = DOMUtils.getFirstElement(group); map != null; map = DOMUtils.getNextElement(map)) {
                // An attribute that is present but empty passes this check; only a missing one
                // fails.
                if (!"map".equals(map.getNodeName()) || !map.hasAttribute("source") || !map.hasAttribute("target")) {
                    throw new MappingException("Expected <map source=\"…\" target=\"…\"/> in <"
                            + group.getNodeName() + ">", null);
                }
                // The attribute text is stored verbatim; expressions are not checked here but only
                // when the rules are run.
                model.addRule(type, map.getAttribute("source"), map.getAttribute("target"));
            }
        }
        return model;
    }
}
