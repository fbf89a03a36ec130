import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Tests of the edge compatibility and subdivision that bundling rests on
 */
public class EdgeTest {

	private static Edge edge(double x1, double y1, double x2, double y2) {
		return new Edge(new Node(x1, y1), new Node(x2, y2));
	}

	@Test
	public void compatibility() {
		Edge e = edge(0, 0, 300, 0);
		// close parallel edges
		assertTrue(e.compatibility(edge(0, 10, 300, 10)) > 0.9);
		// perpendicular edges, also crossing at their midpoints
		assertEquals(0, e.compatibility(edge(150, -150, 150, 150)));
		// far apart edges: by position, and side by side on one line by visibility
		assertTrue(e.compatibility(edge(0, 3000, 300, 3000)) < 0.1);
		// The edges lie on one line, so angle is 1, but the projection is 600 away from the
		// midpoint and visibility drops to 0.
		assertEquals(0, e.compatibility(edge(600, 0, 900, 0)));
		// shorter edge by scale
		assertTrue(e.compatibility(edge(145, 10, 155, 10)) < 0.2);
	}

	@Test
	public void subdivisionDoublesSegmentsAndStartsAfresh() {
		Edge e = edge(0, 0, 80, 40);
		e.increaseSubNodes();
		assertEquals(3, e.getSubNodes().size());
		e.increaseSubNodes();
		assertEquals(5, e.getSubNodes().size());
		// Subdivision must keep the original start and end objects, not copies.
		assertSame(e.getStartNode(), e.getSubNodes().get(0));
		assertSame(e.getEndNode(), e.getSubNodes().get(4));
		// Two subdivisions of (0,0)-(80,40) give x 0, 20, 40, 60, 80, so index 3 is (60,30).
		assertEquals(60, e.subNodesXInt()[3]);
		assertEquals(30, e.subNodesYInt()[3]);
		e.deleteSubNodes();
		e.increaseSubNodes();
		// After clearing, subdivision restarts from start and end and gives 3 subnodes, not 9.
		assertEquals(3, e.getSubNodes().size());
	}
}
