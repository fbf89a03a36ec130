/*
 * Drives a real, shown MainWindow through its Swing components to test adding, moving and deleting
 * nodes and edges, connecting, clearing, saving, loading, bundling and unbundling. Each test
 * builds a fresh window on the event dispatch thread, finds its CanvasPanel and disposes the frame
 * afterwards. Input reaches the window as button clicks, with each button found by its text, and
 * as mouse press, drag and release events sent straight to the canvas. Both kinds run inside
 * invokeAndWait, so the test thread waits until Swing has handled them. Results are read back from
 * the canvas's node and edge lists and from canvas pixels painted into an image.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of the jobs through a shown MainWindow, run under Xvfb
 */
public class MainWindowTest {
	/**
	 * ARGB values with full alpha, as BufferedImage.getRGB returns them, so they compare directly
	 * with pixel results.
	 */
	private static final int WHITE = 0xFFFFFFFF, BLACK = 0xFF000000;
	private MainWindow window;
	private CanvasPanel canvas;

	/**
	 * JUnit gives each test a fresh temporary directory for the saved and loaded files.
	 */
	@TempDir
	File dir;

	@BeforeEach
	public void setUp() throws Exception {
		// The window is built and shown on the event thread, and invokeAndWait returns only after
		// that, so the canvas lookup below sees the shown frame.
		SwingUtilities.invokeAndWait(() -> {
			window = new MainWindow();
			window.getFrame().setVisible(true);
		});
		canvas = find(window.getFrame(), CanvasPanel.class, null);
	}

	@AfterEach
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> window.getFrame().dispose());
	}

	@Test
	public void startShowsControlsLeftOfWhiteCanvas() throws Exception {
		// Every visible frame other than the one from setUp counts as started, and exactly one
		// must be found and then disposed.
		MainWindow.main(new String[0]);
		AtomicInteger started = new AtomicInteger();
		SwingUtilities.invokeAndWait(() -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame.isVisible() && frame != window.getFrame()) {
					started.incrementAndGet();
					assertEquals("Force-Directed Edge Bundling", frame.getTitle());
					CanvasPanel startedCanvas = find(frame, CanvasPanel.class, null);
					assertTrue(find(frame, DrawPanel.class, null).getX() < startedCanvas.getX());
					assertEquals(WHITE, pixel(startedCanvas, 10, 10));
					frame.dispose();
				}
			}
		});
		assertEquals(1, started.get());
	}

	@Test
	public void nodesAreAddedAndMoved() throws Exception {
		click("Node");
		// With Node mode on, a press and release at one point with no drag adds a node there, so
		// these are nodes 0 and 1.
		press(50, 50, 50, 50);
		press(150, 50, 150, 50);
		// a plain click beside the centre leaves the node where it is
		press(52, 51, 52, 51);
		assertNode(0, 50, 50);
		assertEquals(BLACK, pixel(canvas, 50, 50));
		// dragged onto empty canvas it moves, onto another node it stays
		press(50, 50, 100, 120);
		assertNode(0, 100, 120);
		press(100, 120, 150, 50);
		assertNode(0, 100, 120);
		assertEquals(2, canvas.getNodes().size());
	}

	@Test
	public void edgeOnlyBetweenTwoNodes() throws Exception {
		addGraph(new int[][] { { 50, 50 }, { 150, 50 } }, new int[0][]);
		click("Edge");
		// Neither a drag from a node onto empty canvas nor a click on a single node may create an
		// edge.
		press(50, 50, 100, 200);
		press(50, 50, 50, 50);
		assertTrue(canvas.getEdges().isEmpty());
		press(50, 50, 150, 50);
		assertEquals(1, canvas.getEdges().size());
		assertEdge(0, 0, 1);
	}

	@Test
	public void deleteNodeWithItsEdgesAndAnEdge() throws Exception {
		addGraph(new int[][] { { 50, 50 }, { 150, 50 }, { 100, 150 } }, new int[][] { { 0, 1 }, { 1, 2 }, { 0, 2 } });
		click("Delete");
		// Removing node 1 also removes edges 0-1 and 1-2, so edge 0-2 remains and node 2 shifts to
		// index 1.
		press(150, 50, 150, 50);
		assertEquals(2, canvas.getNodes().size());
		assertEquals(1, canvas.getEdges().size());
		assertEdge(0, 0, 1);
		// (75,100) is the midpoint of the remaining edge from (50,50) to (100,150), so this click
		// hits that edge.
		press(75, 100, 75, 100);
		assertTrue(canvas.getEdges().isEmpty());
	}

	@Test
	public void connectAllReplacesEdges() throws Exception {
		addGraph(new int[][] { { 50, 50 }, { 150, 50 }, { 100, 150 }, { 200, 150 } }, new int[][] { { 0, 1 } });
		click("Connect All");
		// Four nodes give 4*3/2 = 6 edges, the old edge 0-1 is not kept as a duplicate, and edges
		// are ordered by first and then second node index.
		assertEquals(6, canvas.getEdges().size());
		int e = 0;
		for (int i = 0; i < 4; i++)
			for (int j = i + 1; j < 4; j++)
				assertEdge(e++, i, j);
	}

	@Test
	public void clearAllRemovesEverything() throws Exception {
		addGraph(new int[][] { { 50, 50 }, { 150, 50 } }, new int[][] { { 0, 1 } });
		click("Clear All");
		assertTrue(canvas.getNodes().isEmpty());
		assertTrue(canvas.getEdges().isEmpty());
		assertEquals(WHITE, pixel(canvas, 50, 50));
	}

	@Test
	public void saveWritesNodesThenEdgeIndices() throws Exception {
		addGraph(new int[][] { { 50, 60 }, { 150, 70 }, { 100, 150 } }, new int[][] { { 2, 0 }, { 1, 2 } });
		SwingUtilities.invokeAndWait(() -> {
			// A name without an extension gets ".gdf" appended, while "named.gdf" is written as
			// given.
			window.saveGraph(new File(dir, "graph"));
			window.saveGraph(new File(dir, "named.gdf"));
		});
		// Nodes come first as node;x;y in list order, then edges as edge;start;end by node index,
		// each line ending in a newline.
		String expected = "node;50;60\nnode;150;70\nnode;100;150\nedge;2;0\nedge;1;2\n";
		assertEquals(expected, Files.readString(new File(dir, "graph.gdf").toPath()));
		assertEquals(expected, Files.readString(new File(dir, "named.gdf").toPath()));
	}

	@Test
	public void loadReplacesAndShowsGraph() throws Exception {
		// This earlier node must be dropped by loading, as the count afterwards is 3.
		addGraph(new int[][] { { 300, 300 } }, new int[0][]);
		File file = new File(dir, "graph.gdf");
		Files.writeString(file.toPath(), "node;40;50\nnode;200;50\nnode;120;140\nedge;0;1\nedge;2;1\n");
		SwingUtilities.invokeAndWait(() -> window.loadGraph(file));
		assertEquals(3, canvas.getNodes().size());
		assertNode(2, 120, 140);
		assertEdge(1, 2, 1);
		// Swing's own painting shows the loaded graph
		assertEquals(BLACK, pixel(canvas, 40, 50));
	}

	@Test
	public void loadMalformedFileShowsMessage() throws Exception {
		File file = new File(dir, "bad.gdf");
		Files.writeString(file.toPath(), "node;40;fifty\n");
		// invokeLater is used because the modal message dialog would block invokeAndWait; the test
		// polls up to 100 times every 50 ms, about 5 seconds, for a showing dialog.
		SwingUtilities.invokeLater(() -> window.loadGraph(file));
		JDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog = (JDialog) w;
		}
		JOptionPane pane = find(dialog, JOptionPane.class, null);
		assertEquals("Could not load file.", pane.getMessage());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	public void bundlePullsCompatibleEdgesTogether() throws Exception {
		addParallelEdges();
		// (200,105) lies halfway between the parallel edges at y=100 and y=110, so it is white
		// until bundling draws edges through it.
		assertEquals(WHITE, pixel(canvas, 200, 105));
		AtomicInteger maxProgress = new AtomicInteger();
		JProgressBar progressBar = find(window.getFrame(), JProgressBar.class, null);
		// Records the highest value the bar reaches while bundling runs.
		progressBar.addChangeListener(e -> maxProgress.accumulateAndGet(progressBar.getValue(), Math::max));
		click("Animation");
		click("Bundle");
		Edge a = canvas.getEdges().get(0), b = canvas.getEdges().get(1);
		// 33 subnodes come from five subdivisions, 3, 5, 9, 17 and 33, and index 16 is the middle
		// subnode of each edge.
		assertEquals(33, a.getSubNodes().size());
		assertTrue(a.getSubNodes().get(16).distance(b.getSubNodes().get(16)) < 5);
		assertNotEquals(WHITE, pixel(canvas, 200, 105));
		assertTrue(maxProgress.get() >= 99);
		// The bar is reset to 0 after bundling, and the editing buttons stay disabled while edges
		// are bundled.
		assertEquals(0, progressBar.getValue());
		for (String text : new String[] { "Node", "Edge", "Delete", "Connect All", "Clear All" })
			assertFalse(button(text).isEnabled(), text);
	}

	@Test
	public void unbundleStraightensEdges() throws Exception {
		addParallelEdges();
		click("Bundle");
		click("Unbundle");
		// Unbundling empties the subnodes, so the gap pixel is white again and the editing buttons
		// are enabled again.
		assertTrue(canvas.getEdges().get(0).getSubNodes().isEmpty());
		assertEquals(WHITE, pixel(canvas, 200, 105));
		for (String text : new String[] { "Node", "Edge", "Delete", "Connect All", "Clear All" })
			assertTrue(button(text).isEnabled(), text);
	}

	private void addParallelEdges() throws Exception {
		addGraph(new int[][] { { 50, 100 }, { 350, 100 }, { 50, 110 }, { 350, 110 } }, new int[][] { { 0, 1 }, { 2, 3 } });
	}

	private void addGraph(int[][] nodes, int[][] edges) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (int[] n : nodes)
				canvas.addNode(n[0], n[1]);
			for (int[] e : edges)
				canvas.addEdge(e[0], e[1]);
		});
	}

	private void assertNode(int index, int x, int y) {
		Node node = canvas.getNodes().get(index);
		// Comparing "x,y" strings shows both rounded coordinates in one failure message.
		assertEquals(x + "," + y, node.getXInt() + "," + node.getYInt());
	}

	private void assertEdge(int index, int start, int end) {
		Edge edge = canvas.getEdges().get(index);
		// Node does not override equals, so these checks need the very same Node objects from the
		// canvas list.
		assertEquals(canvas.getNodes().get(start), edge.getStartNode());
		assertEquals(canvas.getNodes().get(end), edge.getEndNode());
	}

	/**
	 * Presses the mouse at one point of the canvas, drags it to another and releases it there
	 */
	private void press(int x, int y, int toX, int toY) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, x, y);
			// The drag event is sent only when the end point differs, so a plain click is just a
			// press and a release at one point.
			if (toX != x || toY != y)
				mouse(MouseEvent.MOUSE_DRAGGED, toX, toY);
			mouse(MouseEvent.MOUSE_RELEASED, toX, toY);
		});
	}

	private void mouse(int id, int x, int y) {
		// The left button down mask and a click count of 1 make this a plain left button event.
		canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
				MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	private void click(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> button(text).doClick());
	}

	private AbstractButton button(String text) {
		return find(window.getFrame(), AbstractButton.class, text);
	}

	/**
	 * Paints the canvas through Swing's own paint and returns the colour at a point
	 */
	private static int pixel(CanvasPanel panel, int x, int y) {
		// The canvas must already be laid out with a nonzero size, because BufferedImage rejects
		// zero dimensions.
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
		panel.paint(image.createGraphics());
		return image.getRGB(x, y);
	}

	/**
	 * Searches depth first in component order and returns the first match, or null; because of the
	 * cast to AbstractButton, text may only be given when searching for buttons.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
