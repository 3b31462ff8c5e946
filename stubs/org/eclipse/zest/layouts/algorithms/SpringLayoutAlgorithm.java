// Stand-in for org.eclipse.zest.layouts.algorithms.SpringLayoutAlgorithm (Eclipse Zest), written for this project from its callers.
package org.eclipse.zest.layouts.algorithms;

/**
 * A force-directed (spring) layout: nodes push each other away, connected nodes pull each
 * other together, and the result is stretched to fill the drawing area. Nodes keep their sizes.
 * The start is a circle, so the same graph always gets the same layout.
 */
public class SpringLayoutAlgorithm {

	/** number of steps the forces are applied */
	static final int ITERATIONS = 200;
	/** free space kept around the drawing, in pixels (room for loops and labels) */
	static final int MARGIN = 60;
	/** least free space between two nodes, in pixels */
	static final int GAP = 6;

	int styles;

	public SpringLayoutAlgorithm(int styles) {
		this.styles = styles;
	}

	/**
	 * Places the nodes in an area of the given size.
	 * 
	 * @param widths width of each node
	 * @param heights height of each node
	 * @param edges pairs of node indexes joined by a connection
	 * @param width width of the area
	 * @param height height of the area
	 * @return the top-left corner {x, y} of each node
	 */
	public int[][] place(int[] widths, int[] heights, int[][] edges, int width, int height) {
		int n = widths.length;
		double[] x = new double[n], y = new double[n];
		// Start from a circle, first node at the top.
		double radius = Math.min(width, height) / 3.0;
		for (int i = 0; i < n; i++) {
			double angle = 2 * Math.PI * i / n - Math.PI / 2;
			x[i] = width / 2.0 + (n > 1 ? radius * Math.cos(angle) : 0);
			y[i] = height / 2.0 + (n > 1 ? radius * Math.sin(angle) : 0);
		}
		// Fruchterman-Reingold: repulsion k*k/d between every pair, attraction d*d/k along the
		// edges, each move capped by a temperature that cools down to 0.
		double k = Math.sqrt((double) Math.max(width * height, 1) / Math.max(n, 1));
		double start = Math.max(width, height) / 10.0;
		for (int step = 0; step < ITERATIONS && n > 1; step++) {
			double[] dx = new double[n], dy = new double[n];
			for (int i = 0; i < n; i++) {
				for (int j = i + 1; j < n; j++) {
					double ex = x[i] - x[j], ey = y[i] - y[j];
					double d = Math.max(Math.sqrt(ex * ex + ey * ey), 0.01);
					double f = k * k / d;
					dx[i] += ex / d * f;
					dy[i] += ey / d * f;
					dx[j] -= ex / d * f;
					dy[j] -= ey / d * f;
				}
			}
			for (int[] e : edges) {
				if (e[0] == e[1])
					continue;
				double ex = x[e[0]] - x[e[1]], ey = y[e[0]] - y[e[1]];
				double d = Math.max(Math.sqrt(ex * ex + ey * ey), 0.01);
				double f = d * d / k;
				dx[e[0]] -= ex / d * f;
				dy[e[0]] -= ey / d * f;
				dx[e[1]] += ex / d * f;
				dy[e[1]] += ey / d * f;
			}
			double temperature = start * (ITERATIONS - step) / ITERATIONS;
			for (int i = 0; i < n; i++) {
				double d = Math.sqrt(dx[i] * dx[i] + dy[i] * dy[i]);
				if (d > 0) {
					x[i] += dx[i] / d * Math.min(d, temperature);
					y[i] += dy[i] / d * Math.min(d, temperature);
				}
			}
		}
		// Stretch the centres, axis by axis, so that the nodes fill the area inside the margin.
		int maxWidth = 0, maxHeight = 0;
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			maxWidth = Math.max(maxWidth, widths[i]);
			maxHeight = Math.max(maxHeight, heights[i]);
			minX = Math.min(minX, x[i]);
			maxX = Math.max(maxX, x[i]);
			minY = Math.min(minY, y[i]);
			maxY = Math.max(maxY, y[i]);
		}
		double left = MARGIN + maxWidth / 2.0, top = MARGIN + maxHeight / 2.0;
		double spanX = Math.max(width - 2 * left, 0), spanY = Math.max(height - 2 * top, 0);
		int[][] corners = new int[n][2];
		for (int i = 0; i < n; i++) {
			double cx = maxX > minX ? left + (x[i] - minX) / (maxX - minX) * spanX : width / 2.0;
			double cy = maxY > minY ? top + (y[i] - minY) / (maxY - minY) * spanY : height / 2.0;
			corners[i][0] = (int) Math.round(cx - widths[i] / 2.0);
			corners[i][1] = (int) Math.round(cy - heights[i] / 2.0);
		}
		separate(corners, widths, heights, width, height);
		return corners;
	}

	/**
	 * The forces treat nodes as points, so wide nodes may still overlap. Pushes overlapping
	 * nodes apart, half each, along the axis where they overlap least, and keeps them inside
	 * the area.
	 */
	static void separate(int[][] corners, int[] widths, int[] heights, int width, int height) {
		for (int round = 0; round < 50; round++) {
			boolean moved = false;
			for (int i = 0; i < corners.length; i++) {
				for (int j = i + 1; j < corners.length; j++) {
					int[] a = corners[i], b = corners[j];
					int overlapX = Math.min(a[0] + widths[i], b[0] + widths[j]) - Math.max(a[0], b[0]) + GAP;
					int overlapY = Math.min(a[1] + heights[i], b[1] + heights[j]) - Math.max(a[1], b[1]) + GAP;
					if (overlapX <= 0 || overlapY <= 0)
						continue;
					moved = true;
					int axis = overlapX < overlapY ? 0 : 1;
					int overlap = axis == 0 ? overlapX : overlapY;
					int sign = a[axis] * 2 + (axis == 0 ? widths[i] : heights[i])
							<= b[axis] * 2 + (axis == 0 ? widths[j] : heights[j]) ? -1 : 1;
					a[axis] += sign * (overlap + 1) / 2;
					b[axis] -= sign * (overlap + 1) / 2;
				}
			}
			for (int i = 0; i < corners.length; i++) {
				corners[i][0] = Math.max(0, Math.min(corners[i][0], width - widths[i]));
				corners[i][1] = Math.max(0, Math.min(corners[i][1], height - heights[i]));
			}
			if (!moved)
				break;
		}
	}
}
