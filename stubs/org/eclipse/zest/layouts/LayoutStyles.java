// Stand-in for org.eclipse.zest.layouts.LayoutStyles (Eclipse Zest), written for this project from its callers.
package org.eclipse.zest.layouts;

/**
 * Style bits for the layout algorithms.
 */
public interface LayoutStyles {

	/** the layout moves the nodes but keeps their sizes */
	int NO_LAYOUT_NODE_RESIZING = 1;
}
