/*
 * Menu item that covers a whole screen with a borderless, always-on-top frame when chosen, and
 * hides it again on Escape. The frame is either supplied, built around a panel, or a blank one in
 * a given colour (black by default); it is created once and reused for every lock. The device
 * index picks the screen, with any negative value meaning the default screen.
 */
package de.dramerex.robotics.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class LockScreenItem extends JMenuItem {
	private static final long serialVersionUID = 1L;
	
	static JFrame createBlankFrame(Color color) {
		JFrame frame = new JFrame();
		frame.getContentPane().setBackground(color);
		return frame;
	}
	
	static JFrame createFrame(JPanel component) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(component, BorderLayout.CENTER);
		return frame;
	}

	private JFrame lockedScreen;
	private int device;

	public LockScreenItem() {
		this(-1);
	}
	
	public LockScreenItem(int device) {
		this(Color.BLACK, device);
	}
	
	public LockScreenItem(Color color) {
		this(color, -1);
	}

	public LockScreenItem(Color color, int device) {
		this(createBlankFrame(color), "Lock Screen", device);
	}

	public LockScreenItem(JPanel component, String name) {
		this(component, name, -1);
	}

	public LockScreenItem(JPanel component, String name, int device) {
		this(createFrame(component), name, device);
	}

	public LockScreenItem(JFrame frame, String name) {
		this(frame, name, -1);
	}
	
	public LockScreenItem(JFrame frame, String name, int device) {
		super(name);
		
		lockedScreen = frame;
		this.device = device;
		
		// Closing the window does nothing, so Escape is the way out; setUndecorated requires that
		// a supplied frame is not yet displayable, or Swing throws IllegalComponentStateException.
		lockedScreen.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		lockedScreen.setUndecorated(true);
		
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lockScreen();
			}
		});
	}
	
	private void lockScreen() {
		// The bounds are looked up on every lock, so a changed screen layout is picked up; an
		// index with no screen throws IllegalArgumentException here, when the item is chosen, not
		// at construction.
		lockedScreen.setBounds(getGraphicsDevice(device).getDefaultConfiguration().getBounds());
		lockedScreen.setAlwaysOnTop(true);
		lockedScreen.setVisible(true);
		
		// A dispatcher is added on every lock and removed by the Escape that unlocks, which it
		// consumes; other keys pass through.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
			@Override
			public boolean dispatchKeyEvent(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					lockedScreen.setVisible(false);
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
					return true;
				}
				return false;
			}
		});
	}
	
	private GraphicsDevice getGraphicsDevice(int index) {
		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		
		if (index < 0) {
			return graphicsEnvironment.getDefaultScreenDevice();
		}
		
		GraphicsDevice[] devices = graphicsEnvironment.getScreenDevices();
		// With two screens, index 2 fails with a message naming 2 devices.
		if (index >= devices.length) {
			throw new IllegalArgumentException("There is no graphics device with index " + index + (devices.length == 1
					? " (there is only 1 device)"
					: " (there are only " + devices.length + " devices)"));
		}
		
		return devices[index];
	}
}
