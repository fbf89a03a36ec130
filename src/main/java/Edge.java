import java.util.ArrayList;

/**
 * An edge between two nodes, with the subnodes that force-directed
 * edge bundling (Holten and van Wijk, 2009) moves
 */
public class Edge {
	/**
	 * Start and end node are shared with the graph and with other edges, not copied.
	 */
	private Node startNode, endNode;
	private ArrayList<Node> subNodes, tempSubNodes;

	/**
	 * Constructor
	 * @param startNode
	 * @param endNode
	 */
	public Edge(Node startNode, Node endNode) {
		this.startNode = startNode;
		this.endNode = endNode;
		subNodes = new ArrayList<Node>();
	}

	public Node getStartNode() {
		return startNode;
	}

	public Node getEndNode() {
		return endNode;
	}

	/**
	 * Returns true if node is start or end node of edge
	 * @param node
	 * @return true if node is start or end node of edge
	 */
	public boolean isIncident(Node node) {
		// Node does not override equals, so this matches only the same Node object, not another
		// node at equal coordinates.
		return node.equals(startNode) || node.equals(endNode);
	}

	/**
	 * Get subnodes of bundled edge, start node first and end node last,
	 * empty while edge is unbundled
	 * @return subNodes
	 */
	public ArrayList<Node> getSubNodes() {
		// The live list is returned, so deleteSubNodes also empties a list a caller already holds.
		return subNodes;
	}

	/**
	 * @return x coordinates of subnodes rounded to int
	 */
	public int[] subNodesXInt() {
		int[] xs = new int[subNodes.size()];
		for (int i = 0; i < xs.length; i++)
			xs[i] = subNodes.get(i).getXInt();
		return xs;
	}

	/**
	 * @return y coordinates of subnodes rounded to int
	 */
	public int[] subNodesYInt() {
		int[] ys = new int[subNodes.size()];
		for (int i = 0; i < ys.length; i++)
			ys[i] = subNodes.get(i).getYInt();
		return ys;
	}

	/**
	 * Insert a new subnode halfway between each pair of neighbouring subnodes,
	 * an unbundled edge starts from its start and end node
	 */
	public void increaseSubNodes() {
		// An unbundled edge is seeded with start and end, so the first call gives 3 subnodes: n
		// segments always become 2n.
		if (subNodes.isEmpty()) {
			subNodes.add(startNode);
			subNodes.add(endNode);
		}
		ArrayList<Node> newSubNodes = new ArrayList<Node>();
		for (int i = 0; i < subNodes.size() - 1; i++) {
			newSubNodes.add(subNodes.get(i));
			newSubNodes.add(midpoint(subNodes.get(i), subNodes.get(i + 1)));
		}
		// The loop adds each node and the midpoint after it but never the last node. Appending
		// endNode itself keeps the last subnode the same object as the end node.
		newSubNodes.add(endNode);
		subNodes = newSubNodes;
	}

	/**
	 * Keep next positions of subnodes until all edges are calculated
	 * @param tempSubNodes
	 */
	public void setTempSubNodes(ArrayList<Node> tempSubNodes) {
		this.tempSubNodes = tempSubNodes;
	}

	/**
	 * Set temporary subnodes as subnodes
	 */
	public void finalizeSubNodes() {
		// Every edge's tempSubNodes must be set before any edge finalizes, so that all new
		// positions are computed from the old ones.
		subNodes = tempSubNodes;
	}

	/**
	 * Remove subnodes so edge is straight again
	 */
	public void deleteSubNodes() {
		subNodes.clear();
	}

	/**
	 * @return straight length between start and end node
	 */
	public double magnitude() {
		return startNode.distance(endNode);
	}

	/**
	 * Returns compatibility with other edge from 0 to 1, the product of
	 * angle, scale, position and visibility compatibility
	 * @param edge
	 * @return compatibility
	 */
	public double compatibility(Edge edge) {
		double lp = magnitude(), lq = edge.magnitude();
		double lavg = (lp + lq) / 2;
		double dot = (endNode.getX() - startNode.getX()) * (edge.endNode.getX() - edge.startNode.getX())
				+ (endNode.getY() - startNode.getY()) * (edge.endNode.getY() - edge.startNode.getY());
		// This is the absolute cosine of the angle between the edges, so reversed direction counts
		// the same. For example, perpendicular edges give 0.
		double angle = Math.abs(dot) / (lp * lq);
		// Equal lengths give 2 / (1 + 1) = 1. Lengths 300 and 10 give lavg 155 and 2 / (15.5 +
		// 1.935), about 0.115.
		double scale = 2 / (lavg / Math.min(lp, lq) + Math.max(lp, lq) / lavg);
		// This is 1 when the midpoints coincide. With lavg 300 and midpoints 3000 apart it gives
		// 300 / 3300, about 0.09.
		double position = lavg / (lavg + midpoint(startNode, endNode).distance(midpoint(edge.startNode, edge.endNode)));
		// Taking the smaller of both directions keeps the whole product symmetric in the two
		// edges.
		double visibility = Math.min(visibility(edge), edge.visibility(this));
		return angle * scale * position * visibility;
	}

	/**
	 * Returns visibility of other edge, projected on line through this edge
	 * @param edge
	 * @return visibility from 0 to 1
	 */
	private double visibility(Edge edge) {
		Node i0 = project(edge.startNode), i1 = project(edge.endNode);
		// This is 1 when the projection is centred on this edge's midpoint and 0 once the centres
		// are half the projection length apart. For example, (600,0)-(900,0) on (0,0)-(300,0)
		// gives 1 - 2 * 600 / 300 = -3.
		double v = 1 - 2 * midpoint(startNode, endNode).distance(midpoint(i0, i1)) / i0.distance(i1);
		// also 0 if the projection is a single point
		return v > 0 ? v : 0;
	}

	/**
	 * Returns node projected on line through this edge
	 * @param node
	 * @return projected node
	 */
	private Node project(Node node) {
		double dx = endNode.getX() - startNode.getX(), dy = endNode.getY() - startNode.getY();
		// t is 0 at the start node and 1 at the end node. It is not clamped, so the projection can
		// lie beyond the edge.
		double t = ((node.getX() - startNode.getX()) * dx + (node.getY() - startNode.getY()) * dy) / (dx * dx + dy * dy);
		return new Node(startNode.getX() + t * dx, startNode.getY() + t * dy);
	}

	private static Node midpoint(Node a, Node b) {
		return new Node((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2);
	}
}
