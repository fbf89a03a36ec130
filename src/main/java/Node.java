/**
 * A point of the graph, also used for the subdivision points of a bundled edge
 */
public class Node {
	private double x, y;

	/**
	 * Constructor
	 * @param x
	 * @param y
	 */
	public Node(double x, double y) {
		setCoords(x, y);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * @return x rounded to int
	 */
	public int getXInt() {
		// Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.round(x);
	}

	/**
	 * @return y rounded to int
	 */
	public int getYInt() {
		return (int) Math.round(y);
	}

	/**
	 * Move node to coordinates
	 * @param x
	 * @param y
	 */
	public void setCoords(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Returns euclidean distance to other node
	 * @param node
	 * @return distance
	 */
	public double distance(Node node) {
		// Math.hypot avoids overflow of the squared differences.
		return Math.hypot(x - node.x, y - node.y);
	}
}
