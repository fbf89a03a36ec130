import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

public class MainWindow {
	private CanvasPanel canvasPanel;
	private DrawPanel drawPanel;
	private JFrame frame;
	private MouseMode mouseMode;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MainWindow window = new MainWindow();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Constructor
	 */
	public MainWindow() {
		initialize();
	}
	
	/**
	 * Get current class frame
	 * @return frame
	 */
	public JFrame getFrame() {
		return frame;
	}
	
	/**
	 * Get mouse state
	 * @return mouseMode
	 */
	public MouseMode getMouseMode() {
		return mouseMode;
	}

	/**
	 * Set mouse state
	 * @param mouseMode
	 */
	public void setMouseMode(MouseMode mouseMode) {
		this.mouseMode = mouseMode;
	}

	/**
	 * Performs edge bundling algorithm on CanvasPanel with stiffness value
	 * and optional animation enabled or disabled
	 * @param stiffness
	 * @param animate
	 */
	public void bundleEdges(int stiffness, boolean animate) {
		canvasPanel.bundleEdges(stiffness, animate);
	}
	
	/**
	 * Clears canvas
	 */
	public void clearCanvas() {
		canvasPanel.clearAll();
	}
	
	/**
	 * Connects all nodes in graph
	 */
	public void connectAll() {
		canvasPanel.connectAll();
	}
	
	/**
	 * Loads graph from file
	 * @param file
	 */
	public void loadGraph(File file) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line = br.readLine();
			canvasPanel.clearAll();
			// reads node and edge data
			while (line != null) {
				String[] parts = line.split(";");
				if (parts[0].equals("node"))
					canvasPanel.addNode(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
				else if (parts[0].equals("edge"))
					canvasPanel.addEdge(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
				line = br.readLine();
			}
			br.close();
			canvasPanel.paint(canvasPanel.getGraphics());
		} 
		catch (Exception e) {
			JOptionPane.showMessageDialog(frame, "Could not load file.");
		}

	}
	
	/** 
	 * Saves graph as file
	 * @param file
	 */
	public void saveGraph(File file) {
		try {
			if (!file.getName().endsWith(".gdf")) {
				file = new File(file.getAbsolutePath() + ".gdf");
			}
			
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			// saves node and edge data
			for (Node node: canvasPanel.getNodes()) 
				bw.write("node;" + node.getXInt() + ";" + node.getYInt() + "\n");
			for (Edge edge: canvasPanel.getEdges())				
				bw.write("edge;" + canvasPanel.getNodes().indexOf(edge.getStartNode()) 
						+ ";" + canvasPanel.getNodes().indexOf(edge.getEndNode()) + "\n");
			
			bw.flush();
			bw.close();
		} 
		catch (Exception e) {
			JOptionPane.showMessageDialog(frame, "Could not save file.");
		}
	}

	/**
	 * Removes subnodes from edges to disable edge bundling on CanvasPanel
	 */
	public void unbundleEdges() {
		canvasPanel.unbundleEdges();
	}
	
	public void updateProgress(int progress) {
		drawPanel.updateProgress(progress);
	}

	/**
	 * Initialize contents of the frame.
	 */
	private void initialize() {
		mouseMode = MouseMode.CURSOR;
		
		frame = new JFrame("Force-Directed Edge Bundling");
		frame.setBounds(100, 100, 700, 400);
		frame.setMinimumSize(new Dimension(700, 400));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new MigLayout("", "[grow]", "[grow]"));
		
		// init draw panel
		drawPanel = new DrawPanel(this);
		frame.getContentPane().add(drawPanel, "cell 0 0, aligny top");
		
		// init canvas panel
		canvasPanel = new CanvasPanel(this);
		canvasPanel.setMinimumSize(new Dimension(700 - drawPanel.getWidth(), 400));
		frame.getContentPane().add(canvasPanel, "cell 1 0,alignx left,grow");
	}
}
