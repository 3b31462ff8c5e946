// Stand-in for org.eclipse.zest.core.widgets.GraphNode (Eclipse Zest), written for this project from its callers.
package org.eclipse.zest.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A node of a {@link Graph}: a rounded box with a centred text. Its size comes from the text and
 * does not change; the layout only moves it.
 */
public class GraphNode {

	/** space between the text and the border, in pixels */
	static final int PADDING_X = 8, PADDING_Y = 5;

	Graph graph;
	String text;
	Color background = new Color(216, 228, 248);
	Color border;
	int borderWidth = 1;
	int x, y, width, height;

	/**
	 * Creates the node and adds it to the graph.
	 * 
	 * @param graph
	 * @param style not used
	 * @param text shown in the node
	 */
	public GraphNode(Graph graph, int style, String text) {
		this.graph = graph;
		this.text = text;
		border = graph.getDisplay().getSystemColor(SWT.COLOR_GRAY);
		// The text is measured on an image, because the graph may not be shown yet.
		Image image = new Image(graph.getDisplay(), 1, 1);
		GC gc = new GC(image);
		gc.setFont(graph.getFont());
		Point extent = gc.textExtent(text);
		gc.dispose();
		image.dispose();
		width = extent.x + 2 * PADDING_X;
		height = extent.y + 2 * PADDING_Y;
		graph.nodes.add(this);
		graph.refresh();
	}

	public String getText() {
		return text;
	}

	/** @return the top-left corner of the node in the graph */
	public Point getLocation() {
		return new Point(x, y);
	}

	public Point getSize() {
		return new Point(width, height);
	}

	public Color getBackgroundColor() {
		return background;
	}

	public void setBackgroundColor(Color color) {
		background = color;
		graph.refresh();
	}

	public void setBorderColor(Color color) {
		border = color;
		graph.refresh();
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		graph.refresh();
	}

	/**
	 * Removes the node, and the connections that start or end at it, from the graph.
	 */
	public void dispose() {
		for (Object c : graph.connections.toArray()) {
			GraphConnection connection = (GraphConnection) c;
			if (connection.source == this || connection.destination == this)
				connection.dispose();
		}
		graph.nodes.remove(this);
		graph.selection.remove(this);
		graph.refresh();
	}

	boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
