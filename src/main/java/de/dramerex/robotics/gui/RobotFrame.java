package de.dramerex.robotics.gui;

import de.dramerex.robotics.robot.Robot;
import de.dramerex.robotics.robot.RobotObserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple {@link JFrame} for creating a graphical user interface. It is possible
 * to add {@link JComponent}s to this frame, generating a Windows-menu for every
 * {@link JComponent} and presenting them all in an {@link JDesktopPane}.
 */
public class RobotFrame extends JFrame implements RobotObserver {

	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger(RobotFrame.class);
	
	private JMenuBar menuBar;
	private JMenu robotMenu;
	private JMenu windowsMenu;
	private JMenu utilitiesMenu;
	
	private JDesktopPane desktopPane;
	private Robot robot;
	
	private final String propertiesFilename;
	private Properties guiProperties;
	private List<JComponent> guiComponents;
	
	/**
	 * Run on a new thread by the start action, so robot.start() does not run on the Swing event
	 * thread. The isRunning() check makes a repeated click a no-op while the robot is running.
	 */
	private transient Runnable robotStarter = new Runnable() {
		@Override
		public void run() {
			if(!robot.isRunning())
				robot.start();
		}
	};
	
	/**
	 * Run on a new thread by the stop action and on window closing; it calls stop() only while the
	 * robot reports running.
	 */
	private transient Runnable robotStopper = new Runnable() {
		@Override
		public void run() {
			if(robot.isRunning())
				robot.stop();
		}
	};
	
	private AbstractAction robotStartAction;
	private AbstractAction robotStopAction;
	
	/**
	 * Constructs the {@link JFrame} for the given robot.
	 * <code>propertiesFilename</code> is set to "gui.properties".
	 * 
	 * @param robot
	 *            the robot to control (must not be null)
	 */
	public RobotFrame(Robot robot) {
		this(robot, "gui.properties");
	}
	
	/**
	 * Constructs the {@link JFrame} for the given robot.
	 * 
	 * @param robot
	 *            the robot to control (must not be null)
	 * @param propertiesFilename
	 *            the filename of the properties file with the GUI properties
	 */
	public RobotFrame(Robot robot, String propertiesFilename) {
		super("Robot");
		
		this.robot = robot;
		this.propertiesFilename = propertiesFilename;
		
		// The observer callbacks enable and disable robotStartAction and robotStopAction, so those
		// actions must exist before the robot reports a start or stop.
		robot.addObserver(this);
		
		buildMenu();
		buildDesktop();
		// This must run before any addComponent call, because it creates guiProperties and
		// guiComponents, which addComponent reads and appends to.
		loadProperties();
		
		// Closing is handled entirely by the listener below, so the robot stop, the property store
		// and the exit happen in one fixed order.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// The stop is only started here and not awaited. System.exit below ends the JVM
				// whether or not it has finished.
				new Thread(robotStopper).start();
				dispose();
				// This runs after dispose() and before System.exit, so the last size and positions
				// of all frames are written before the process ends.
				storeProperties();
				System.exit(0);
			}
		});
	}
	
	/**
	 * Builds the menuBar and its menus: robotMenu, windowsMenu, utilitiesMenu.
	 */
	private void buildMenu() {
		menuBar = new JMenuBar();
		
		robotMenu = new JMenu("Robot");
		robotMenu.setMnemonic(KeyEvent.VK_R);
		
		windowsMenu = new JMenu("Windows");
		windowsMenu.setMnemonic(KeyEvent.VK_W);
		
		utilitiesMenu = new JMenu("Utilities");
		utilitiesMenu.setMnemonic(KeyEvent.VK_U);
		// The menu stays disabled until addUtilityMenuItem adds its first item.
		utilitiesMenu.setEnabled(false);
		
		robotStartAction = new AbstractAction("Start robot") {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread(robotStarter).start();
			}
		};
		
		robotStopAction = new AbstractAction("Stop robot") {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread(robotStopper).start();
			}
		};
		// Only one of start/stop is enabled at a time; robotStarted() and robotStopped() swap
		// them.
		robotStopAction.setEnabled(false);
		
		JMenuItem exit = new JMenuItem("Exit");
		exit.setMnemonic(KeyEvent.VK_X);
		exit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Exit goes through the same windowClosing path as the title bar close button:
				// stop the robot, store the properties, exit.
				processWindowEvent(new WindowEvent(RobotFrame.this, WindowEvent.WINDOW_CLOSING));
			}
		});
		
		robotMenu.add(robotStartAction).setMnemonic(KeyEvent.VK_A);
		robotMenu.add(robotStopAction).setMnemonic(KeyEvent.VK_O);
		robotMenu.addSeparator();
		robotMenu.add(exit);
		
		menuBar.add(robotMenu);
		menuBar.add(windowsMenu);
		menuBar.add(utilitiesMenu);
		
		setJMenuBar(menuBar);
	}
	
	/**
	 * Constructs the {@link JDesktopPane} and its surrounding components and
	 * constraints.
	 */
	private void buildDesktop() {
		desktopPane = new JDesktopPane();
		desktopPane.setBackground(Color.DARK_GRAY);
		getContentPane().add(desktopPane, BorderLayout.CENTER);
	}
	
	/**
	 * Loads the properties of the GUI (size and location) from a file
	 * specified in the constructor.
	 */
	private void loadProperties() {
		guiProperties = new Properties();
		// The list is created before the file check, so addComponent works even when no properties
		// file exists.
		guiComponents = new ArrayList<JComponent>(20);
		
		File propertyFile = new File(propertiesFilename);
		if (!propertyFile.exists()) {
			log.debug("Property file was not found. Try to create new one on program exit.");
			// This return skips setSize/setLocation below, so without a file the frame keeps its
			// Swing default bounds. The 800x600 at 30,30 fallbacks apply only when the file exists
			// but lacks a key.
			return;
		}
		
		try {
			FileReader fr = new FileReader(propertiesFilename);
			try {
				guiProperties.load(fr);
			} finally {
				fr.close();
			}
		} catch (IOException exc) {
			// Not really a problem. Default values will be used.
			log.warn("Exception while reading the GUI properties", exc);
		}

		// A non-numeric stored value makes parseInt throw NumberFormatException, which propagates
		// out of the constructor.
		int w = Integer.parseInt(guiProperties.getProperty("mainDesktopFrame.width", Integer.toString(800)));
		int h = Integer.parseInt(guiProperties.getProperty("mainDesktopFrame.height", Integer.toString(600)));
		int x = Integer.parseInt(guiProperties.getProperty("mainDesktopFrame.location.x", Integer.toString(30)));
		int y = Integer.parseInt(guiProperties.getProperty("mainDesktopFrame.location.y", Integer.toString(30)));
		
		setSize(w, h);
		setLocation(x, y);
	}

	/**
	 * Stores the current state of the GUI to a properties file. The file name
	 * is defined in the constructor.
	 */
	private void storeProperties() {
		// Set properties of the desktopPane
		guiProperties.setProperty("mainDesktopFrame.width", Integer.toString(getWidth()));
		guiProperties.setProperty("mainDesktopFrame.height", Integer.toString(getHeight()));
		guiProperties.setProperty("mainDesktopFrame.location.x", Integer.toString(getLocation().x));
		guiProperties.setProperty("mainDesktopFrame.location.y", Integer.toString(getLocation().y));
		
		// Set properties of all added components
		for (JComponent component : guiComponents) {
			// Keys are prefixed with the frame name, which addComponent sets to the title, e.g.
			// title "Pose" gives "Pose.location.x". Frames with equal titles share keys, and the
			// later one in the list wins.
			guiProperties.setProperty(component.getName() + ".location.x", Integer.toString(component.getLocation().x));
			guiProperties.setProperty(component.getName() + ".location.y", Integer.toString(component.getLocation().y));
			guiProperties.setProperty(component.getName() + ".size.width", Integer.toString(component.getWidth()));
			guiProperties.setProperty(component.getName() + ".size.height", Integer.toString(component.getHeight()));
			guiProperties.setProperty(component.getName() + ".visible", Boolean.toString(component.isVisible()));
		}
		
		try {
			FileWriter fw = new FileWriter(propertiesFilename);
			// Keys loaded from the file but no longer written above are kept and written back
			// unchanged.
			guiProperties.store(fw, null);
			fw.close();
		} catch (IOException exc) {
			// A write failure is only logged; closing continues and the previous file contents, if
			// any, stay as they were.
			log.warn("Exception while writing GUI properties to {}", propertiesFilename, exc);
		}
	}

	/**
	 * Calls {@link RobotFrame#addComponent(String, JComponent, int, int, int, int, boolean, boolean)}
	 * without wrapping the component in a scroll pane.
	 * 
	 * @param title
	 *            title of the new JInternalFrame, must not be null
	 * @param component
	 *            JComponent to be added, must not be null
	 * @param locationX
	 *            location.x
	 * @param locationY
	 *            location.y
	 * @param width
	 *            size.width
	 * @param height
	 *            size.height
	 * @param visible
	 *            visibility of the JInternalFrame
	 */
	public void addComponent(String title, JComponent component, int locationX, int locationY, int width, int height, boolean visible) {
		addComponent(title, component, locationX, locationY, width, height, false, visible);
	}
	
	/**
	 * Calls {@link RobotFrame#addComponent(String, JComponent, Point, Dimension, boolean, boolean)}
	 * with a specified location.
	 * 
	 * @param title
	 *            title of the new JInternalFrame, must not be null
	 * @param component
	 *            JComponent to be added, must not be null
	 * @param locationX
	 *            location.x
	 * @param locationY
	 *            location.y
	 * @param width
	 *            size.width
	 * @param height
	 *            size.height
	 * @param wrapInScrollPane
	 *            whether to wrap <code>component</code> inside a
	 *            <code>JScrollPane</code> or not
	 * @param visible
	 *            visibility of the JInternalFrame
	 */
	public void addComponent(String title, JComponent component, int locationX, int locationY, int width, int height, boolean wrapInScrollPane, boolean visible) {
		addComponent(title, component, new Point(locationX, locationY), new Dimension(width, height), wrapInScrollPane, visible);
	}
	
	/**
	 * Encapsulates the given {@link JComponent} with a {@link JInternalFrame}
	 * and adds it to a {@link JDesktopPane}, making it visible on the GUI. Also
	 * generates a {@link JMenuItem} for the given JComponent.
	 * 
	 * @param title
	 *            title of the frame
	 * @param component
	 *            {@link JComponent} to add and encapsulate
	 * @param location
	 *            the location in which the {@link JInternalFrame} should be created
	 * @param size
	 *            the size of the {@link JInternalFrame}
	 * @param visible
	 *            whether the {@link JInternalFrame} should be visible (and the
	 *            {@link JComponent}) or not
	 */
	public void addComponent(String title, JComponent component, Point location, Dimension size, boolean visible) {
		addComponent(title, component, location, size, false, visible);
	}
	
	/**
	 * Encapsulates the given {@link JComponent} with a {@link JInternalFrame}
	 * and adds it to a {@link JDesktopPane}, making it visible on the GUI. Also
	 * generates a {@link JMenuItem} for the given JComponent.
	 * 
	 * @param title
	 *            title of the frame
	 * @param component
	 *            {@link JComponent} to add and encapsulate
	 * @param location
	 *            the location in which the {@link JInternalFrame} should be
	 *            created
	 * @param size
	 *            the size of the {@link JInternalFrame}
	 * @param wrapInScrollPane
	 *            whether to wrap <code>component</code> inside a
	 *            <code>JScrollPane</code> or not
	 * @param visible
	 *            whether the {@link JInternalFrame} should be visible (and the
	 *            {@link JComponent}) or not
	 */
	public void addComponent(String title, JComponent component, Point location, Dimension size, boolean wrapInScrollPane, boolean visible) {
		// A null component adds nothing: no internal frame, no Windows menu entry and no stored
		// properties.
		if(component == null) {
			log.debug("Component \"" + title + "\" is null and will not be added");
			return;
		}
		
		final JInternalFrame frame = new JInternalFrame(title);
		if(wrapInScrollPane)
			frame.getContentPane().add(new JScrollPane(component));
		else
			frame.getContentPane().add(component);
		// The name is the key prefix used by storeProperties and by the lookups below, so saved
		// bounds follow the title.
		frame.setName(title);
		guiComponents.add(frame);
		
		String prop = null;
		
		Point p = new Point();
		// A stored value overrides the passed location. The arguments only take effect when the
		// file has no entry for this title, e.g. on first run.
		prop = guiProperties.getProperty(title + ".location.x", location.x + "");
		p.x = Integer.parseInt(prop);
		prop = guiProperties.getProperty(title + ".location.y", location.y + "");
		p.y = Integer.parseInt(prop);
		frame.setLocation(p);
		
		Dimension d = new Dimension();
		prop = guiProperties.getProperty(title + ".size.width", size.width + "");
		d.width = Integer.parseInt(prop);
		prop = guiProperties.getProperty(title + ".size.height", size.height + "");
		d.height = Integer.parseInt(prop);
		frame.setSize(d);
		
		// Boolean.parseBoolean gives true only for "true" in any case, so any other stored text
		// hides the frame.
		prop = guiProperties.getProperty(title + ".visible", visible + "");
		frame.setVisible(Boolean.parseBoolean(prop));
		
		frame.setResizable(true);
		frame.setClosable(true);
		frame.setIconifiable(true);
		
		// Closing only hides the frame, so it stays in guiComponents, keeps being stored, and the
		// Windows menu item can show it again.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameClosing(InternalFrameEvent e) {
				frame.setVisible(false);
			}
		});
		
		desktopPane.add(frame);

		// Append a menu item to the "Windows"-JMenu
		JMenuItem menuItem = new JMenuItem(title);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The frame is deiconified first; otherwise setVisible and toFront would leave
					// it minimised.
					frame.setIcon(false);
				} catch (PropertyVetoException exc) {
					log.info("internal frame could not be deiconified", exc);
				}
				frame.setVisible(true);
				frame.toFront();
				frame.requestFocus();
			}
		});
		windowsMenu.add(menuItem);
	}

	/**
	 * Adds the given menuItem to the "Utilities" menu of the Frame.
	 *
	 * @param menuItem
	 *            the menuItem to add
	 */
	public void addUtilityMenuItem(JMenuItem menuItem) {
		utilitiesMenu.add(menuItem);
		// The Utilities menu is enabled once it holds at least one item.
		utilitiesMenu.setEnabled(true);
	}

	/**
	 * Adds a JMenu to the menuBar Menu.
	 * @param menu
	 *            the menu to add
	 */
	public void addMenu(JMenu menu){
		menuBar.add(menu);
	}

	/**
	 * Changes the accessibility of the 'Start'- and 'Stop'-buttons and the
	 * title accordingly.
	 */
	@Override
	public void robotStarted() {
		robotStartAction.setEnabled(false);
		robotStopAction.setEnabled(true);
		setTitle("Robot running");
	}
	
	/**
	 * Changes the accessibility of the 'Start'- and 'Stop'-buttons and the
	 * title accordingly.
	 */
	@Override
	public void robotStopped() {
		robotStartAction.setEnabled(true);
		robotStopAction.setEnabled(false);
		setTitle("Robot");
	}

	public Robot getRobot() {
		return robot;
	}
	
	/**
	 * Shows the frame, at a usable size when no stored bounds were applied (first run without a
	 * properties file). Called on the Swing thread by the programs' main methods.
	 */
	static void showFrame(RobotFrame frame) {
		if (frame.getWidth() == 0) {
			frame.setSize(1000, 760);
		}
		frame.setVisible(true);
	}
	
}
