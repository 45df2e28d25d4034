/*
 * Names the two kinds of Jackson container node: array and object.
 */
package com.galletro.adapters.services.json;

public enum ContainerNodeType {
	ARRAYNODE,
	OBJECTNODE;
}
