/*
 * Swing panel that acts as a line-based text terminal to a TCP service at a fixed host and port,
 * over an xSocket non-blocking connection. The Connect button opens the connection and attaches
 * the key listener and the Send action. ServiceHandler callbacks run off the event thread and hand
 * display updates to Swing through invokeLater. Typed commands are written with CRLF, echoed into
 * the text area and kept in a history that Up and Down browse. Incoming data is read line by line
 * and shown with a '> ' prefix.
 */
package de.dramerex.robotics.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.INonBlockingConnection;
import org.xsocket.connection.NonBlockingConnection;

public class ServiceConsole extends JPanel {

	private static final long serialVersionUID = 1L;
	private static Logger log = LoggerFactory.getLogger(ServiceConsole.class);

	private final String hostname;
	private final int port;
	/**
	 * Null until the first connect; after a disconnect it still holds the closed connection, which
	 * is why the Connect button checks isOpen as well as null.
	 */
	private transient INonBlockingConnection connection;
	/**
	 * Draft text saved when Up is first pressed from the end of the history, and restored when
	 * Down moves past the newest entry.
	 */
	private String command;
	private List<String> commands;
	/**
	 * Position in commands while browsing: -1 before anything is sent, commands.size() when past
	 * the newest entry (the draft line), otherwise the index of the entry shown.
	 */
	private int commandIndex = -1;

	private JButton connectButton;
	private JButton sendButton;
	private JTextArea textArea;
	private JTextField commandField;

	// Enter sends the command, Up/Down browse the command history
	private transient KeyListener keyListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				send();
			} else if (e.getKeyCode() == KeyEvent.VK_UP) {
				// Example with history [a, b] after a send (index 2): the first Up saves the draft
				// and shows b, the next Up shows a, and further Ups stay at 0; Down then shows b,
				// and one more Down sets index 2 and restores the draft.
				if (commandIndex == commands.size()) {
					command = commandField.getText();
				}
				commandIndex--;
				// Clamping keeps the index at 0 on repeated Up; with an empty history the index
				// ends at 0 and the size check below leaves the field untouched.
				if (commandIndex < 0) {
					commandIndex = 0;
				}
				if (commandIndex < commands.size()) {
					commandField.setText(commands.get(commandIndex));
				}
			} else if (e.getKeyCode() == KeyEvent.VK_DOWN && commandIndex >= 0 && commandIndex < commands.size()) {
				commandIndex++;
				if (commandIndex >= commands.size()) {
					commandIndex = commands.size();
					commandField.setText(command);
				} else {
					commandField.setText(commands.get(commandIndex));
				}
			}
		}
	};

	private transient ActionListener sendButtonListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			send();
		}
	};

	public ServiceConsole(String hostname, int port) {
		// Defaults: white background, black text, 12-point monospaced font.
		this(hostname, port, Color.WHITE, Color.BLACK, 12);
	}

	public ServiceConsole(String hostname, int port, Color bg, Color fg, int fontsize) {
		super();
		this.hostname = hostname;
		this.port = port;

		commands = new ArrayList<>();

		Font font = new Font(Font.MONOSPACED, Font.PLAIN, fontsize);

		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setBackground(bg);
		textArea.setForeground(fg);
		textArea.setFont(font);

		commandField = new JTextField();
		commandField.setBackground(bg);
		commandField.setForeground(fg);
		commandField.setFont(font);

		sendButton = new JButton("Send");
		// Enabled only by onConnect and disabled again by onDisconnect.
		sendButton.setEnabled(false);

		connectButton = new JButton("Connect");
		connectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The label is not switched here; the handler callbacks change it once the
				// connection actually opens or closes.
				if (connection != null && connection.isOpen()) {
					disconnect();
				} else {
					connect();
				}
			}
		});

		// Row 0: the scrolling output spans all columns and takes all extra space. Row 1: the
		// command field stretches horizontally and the two buttons keep their preferred size.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		add(new JScrollPane(textArea), c);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(commandField, c);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		add(sendButton, c);
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 1;
		add(connectButton, c);
	}

	private void connect() {
		try {
			// One ServiceHandler instance receives the connect, data and disconnect callbacks; an
			// IOException here leaves the listeners unchanged and shows an error dialog.
			connection = new NonBlockingConnection(hostname, port, new ServiceHandler());
			// Removing before adding keeps each listener registered once, even if connect runs
			// again without a disconnect in between.
			commandField.removeKeyListener(keyListener);
			sendButton.removeActionListener(sendButtonListener);
			commandField.addKeyListener(keyListener);
			sendButton.addActionListener(sendButtonListener);
		} catch (IOException exc) {
			log.warn("Could not connect", exc);
			JOptionPane.showMessageDialog(this, "Could not connect: " + exc.getMessage(), "Could not connect",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void disconnect() {
		// Listeners are detached first so Enter and Send stop writing; the button label and Send
		// state change only when onDisconnect fires.
		sendButton.removeActionListener(sendButtonListener);
		commandField.removeKeyListener(keyListener);
		try {
			connection.close();
		} catch (IOException exc) {
			log.warn("Could not disconnect", exc);
			JOptionPane.showMessageDialog(this, "Could not disconnect: " + exc.getMessage(), "Could not disconnect",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void send() {
		String command = commandField.getText();
		// Empty input is ignored entirely: nothing is written and the history is unchanged.
		if (command.length() > 0) {
			// Only consecutive duplicates are dropped: sending ls, ls, pwd, ls stores ls, pwd, ls.
			if (commands.isEmpty() || !commands.get(commands.size() - 1).equals(command)) {
				commands.add(command);
			}
			// Resets browsing to the draft position, even if the write below fails.
			commandIndex = commands.size();
			try {
				// The field is cleared only after a successful write, so a failed command stays
				// editable for resending; the echo ends with a plain \n.
				connection.write(command + "\r\n");
				textArea.append(command + "\n");
				commandField.setText("");
			} catch (BufferOverflowException exc) {
				log.warn("Could not send command", exc);
				JOptionPane.showMessageDialog(this, "Could not send command: " + exc.getMessage(),
						"Could not send command", JOptionPane.ERROR_MESSAGE);
			} catch (IOException exc) {
				log.warn("Could not send command", exc);
				JOptionPane.showMessageDialog(this, "Could not send command: " + exc.getMessage(),
						"Could not send command", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Receives xSocket callbacks on the library's threads, so every Swing change is wrapped in
	 * invokeLater.
	 */
	private class ServiceHandler implements IConnectHandler, IDisconnectHandler, IDataHandler {

		@Override
		public boolean onConnect(INonBlockingConnection connection) throws IOException, BufferUnderflowException,
				MaxReadSizeExceededException {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// setText rather than append clears output from any earlier session.
					textArea.setText("CONNECTED\n");
					connectButton.setText("Disconnect");
					sendButton.setEnabled(true);
					commandField.requestFocusInWindow();
				}
			});
			return true;
		}

		@Override
		public boolean onDisconnect(INonBlockingConnection connection) throws IOException {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					sendButton.setEnabled(false);
					textArea.append("DISCONNECTED\n");
					connectButton.setText("Connect");
				}
			});
			return true;
		}

		@Override
		public boolean onData(INonBlockingConnection connection) throws IOException, BufferUnderflowException,
				ClosedChannelException, MaxReadSizeExceededException {
			// Reads one line up to \n; the returned string excludes the delimiter, so the append
			// below adds the line break back.
			final String message = connection.readStringByDelimiter("\n");
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					textArea.append("> " + message + '\n');
					// Moving the caret to the end scrolls the view to the newest line.
					textArea.setCaretPosition(textArea.getText().length());
				}
			});
			return true;
		}

	}
}
