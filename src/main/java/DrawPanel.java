import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public class DrawPanel extends JPanel {
	private boolean bundlingActive;
	private final ButtonGroup mouseModeButtonGroup = new ButtonGroup();
	private MainWindow window;
	private JFileChooser fc;
	private JToggleButton tglbtnNode;
	private JToggleButton tglbtnEdge;
	private JToggleButton tglbtnDelete;
	private JButton btnLoad;
	private JButton btnSave;
	private JButton btnClearAll;
	private JButton btnConnectAll;
	private JToggleButton btnBundle;
	private JToggleButton btnUnbundle;
	private JSlider slider;
	private final ButtonGroup bundlingButtonGroup = new ButtonGroup();
	private JProgressBar progressBar;
	private JLabel lblStiffness;
	private JCheckBox chckbxAnimation; 
	
	public DrawPanel(MainWindow window) {
		this.window = window;
		
		// insert file chooser
		fc = new JFileChooser();
		fc.setFileFilter(new FileNameExtensionFilter("GraphDraw File", "gdf"));
		fc.setCurrentDirectory(new File("./"));
		setLayout(new MigLayout("", "[90.00][]", "[][][][][][][][]"));
		
		tglbtnNode = new JToggleButton("Node");
		mouseModeButtonGroup.add(tglbtnNode);
		add(tglbtnNode, "cell 0 0,growx");
		
		btnConnectAll = new JButton("Connect All");
		add(btnConnectAll, "cell 1 0,growx");
		btnConnectAll.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		tglbtnEdge = new JToggleButton("Edge");
		mouseModeButtonGroup.add(tglbtnEdge);
		add(tglbtnEdge, "cell 0 1,growx");
		
		btnClearAll = new JButton("Clear All");	
		add(btnClearAll, "cell 1 1,growx");
		btnClearAll.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		tglbtnDelete = new JToggleButton("Delete");
		mouseModeButtonGroup.add(tglbtnDelete);
		add(tglbtnDelete, "flowy,cell 0 2,growx");
		
		// unbundle edges by default
		bundlingActive = false;
		
		chckbxAnimation = new JCheckBox("Animation");
		add(chckbxAnimation, "cell 1 2,alignx center");
		
		lblStiffness = new JLabel("Stiffness:");
		add(lblStiffness, "cell 0 3");
		
		slider = new JSlider();
		slider.setPaintLabels(true);
		slider.setPaintTicks(true);
		slider.setMaximum(10);
		slider.setMinimum(1);
		slider.setMajorTickSpacing(1);
		slider.setSnapToTicks(true);
		slider.setValue(1);
		add(slider, "cell 0 4 2 1,growx");
		
		btnLoad = new JButton("Load");
		add(btnLoad, "cell 0 5,growx");
		
		btnSave = new JButton("Save");	
		add(btnSave, "cell 1 5,growx");
		
		btnBundle = new JToggleButton("Bundle");
		bundlingButtonGroup.add(btnBundle);
		add(btnBundle, "cell 0 6,growx");
		
		btnUnbundle = new JToggleButton("Unbundle");
		btnUnbundle.setSelected(true);
		bundlingButtonGroup.add(btnUnbundle);
		add(btnUnbundle, "cell 1 6,growx");
		
		progressBar = new JProgressBar();
		add(progressBar, "cell 0 7 2 1,growx");
		
		addListeners();
	}
	
	/**
	 * Updates progress bar percentage
	 * @param progress
	 */
	public void updateProgress(int progress) {
		progressBar.setValue(progress);
		progressBar.update(progressBar.getGraphics());
	}
	
	/**
	 * Add button listeners
	 */
	private void addListeners() {
		tglbtnNode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				window.setMouseMode(MouseMode.NODE);
			}
		});		
		
		tglbtnEdge.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				window.setMouseMode(MouseMode.EDGE);
			}
		});
		
		tglbtnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				window.setMouseMode(MouseMode.DELETE);
			}
		});
		
		btnLoad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int returnVal = fc.showOpenDialog(window.getFrame());

				if (returnVal == JFileChooser.APPROVE_OPTION) {		
					btnUnbundle.setSelected(true);
					tglbtnNode.setEnabled(true);
					tglbtnEdge.setEnabled(true);
					tglbtnDelete.setEnabled(true);
					tglbtnNode.setSelected(false);
					tglbtnEdge.setSelected(false);
					tglbtnDelete.setSelected(false);
					btnConnectAll.setEnabled(true);
					btnClearAll.setEnabled(true);
					chckbxAnimation.setEnabled(true);
					window.unbundleEdges();
					bundlingActive = false;
					window.loadGraph(fc.getSelectedFile());
				}				 
			}
		});
		
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int returnVal = fc.showSaveDialog(window.getFrame());

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					window.saveGraph(fc.getSelectedFile());
				}				 
			}
		});
		
		btnConnectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				window.connectAll();
			}
		});
		
		btnClearAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				window.clearCanvas();
			}
		});
		
		btnBundle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!bundlingActive) {
					window.setMouseMode(MouseMode.CURSOR);
					// disable all buttons while bundling edges and repaint the panel
					tglbtnNode.setEnabled(false);
					tglbtnEdge.setEnabled(false);
					tglbtnDelete.setEnabled(false);
					btnConnectAll.setEnabled(false);
					btnClearAll.setEnabled(false);
					chckbxAnimation.setEnabled(false);
					btnLoad.setEnabled(false);
					btnSave.setEnabled(false);
					btnBundle.setEnabled(false);
					btnUnbundle.setEnabled(false);
					slider.setEnabled(false);
					update(getGraphics());
					
					window.bundleEdges(slider.getValue(), chckbxAnimation.isSelected());					
					bundlingActive = true;
					
					// enable file, bundling and slider controls again
					btnLoad.setEnabled(true);
					btnSave.setEnabled(true);
					btnBundle.setEnabled(true);
					btnUnbundle.setEnabled(true);
					slider.setEnabled(true);					
				}			
			}
		});
		
		btnUnbundle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (bundlingActive) {
					window.unbundleEdges();
					bundlingActive = false;
					tglbtnNode.setEnabled(true);
					tglbtnEdge.setEnabled(true);
					tglbtnDelete.setEnabled(true);
					btnConnectAll.setEnabled(true);
					btnClearAll.setEnabled(true);	
					chckbxAnimation.setEnabled(true);
				}
			}
		});
	}
}
