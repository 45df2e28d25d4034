/*
 * Marks a node whose printed text can be overridden by a child-text string.
 */
package com.galletro.adapters.services.json.wrapper;

public interface WrapperNode {

	public void setChildText(String childText);
	public String getChildText();

}
