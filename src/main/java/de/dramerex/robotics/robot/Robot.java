/*
 * Provides a base robot built on SuperProcessor that adds a settings store loaded from properties
 * files and start and stop notifications to observers. loadProperties reads a file from disk, or
 * else from the classpath, merges it into the Settings, and then loads every file named by a key
 * that starts with robot.properties. start and stop are synchronized and act, and notify
 * observers, only on a real change of state. A single fixed thread pool, created lazily and sized
 * to the processor count, is shared by all robots in the JVM.
 */
package de.dramerex.robotics.robot;

import de.dramerex.robotics.processor.SuperProcessor;
import de.dramerex.robotics.util.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Robot extends SuperProcessor {
	
	private final static Logger log = LoggerFactory.getLogger(Robot.class);

    private static ExecutorService threadPool;
    
    /**
     * Synchronized so that two threads making the first call cannot each create a pool; on 8
     * processors, for example, the pool has 8 threads.
     */
    public static synchronized ExecutorService getThreadPool() {
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        }
        return threadPool;
    }
	
	private Settings settings = new Settings(new Properties());
	
	/**
	 * The copy-on-write set lets start and stop iterate while other threads add or remove
	 * observers; adding the same observer twice has no effect.
	 */
	private Set<RobotObserver> observers = new CopyOnWriteArraySet<RobotObserver>();
	
	public Robot() {
		this("Robot");
	}
	
	public Robot(String name) {
		super(name);
	}
	
	public void loadProperties() throws FileNotFoundException, IOException {
		loadProperties("robot.properties");
	}
	
	public void loadProperties(String filename) throws FileNotFoundException, IOException {
		Properties newProperties = new Properties();
		try (InputStream in = getInputStream(filename)) {
			newProperties.load(in);
		}
		// The merge runs before nested files load, so a nested file's values overwrite keys of the
		// same name in the file that includes it.
		settings.getProperties().putAll(newProperties);
		loadAdditionalProperties(newProperties);
	}
	
	private InputStream getInputStream(String filename) throws FileNotFoundException, IOException {
		// Check whether a file with the given filename exists and use it if so.
		File file = new File(filename);
		// A file on the filesystem takes precedence over a classpath resource with the same name.
		if (file.exists()) {
			return new FileInputStream(file);
		}
		
		// If no file exists, open a stream using the class loader.
		ClassLoader loader = Robot.class.getClassLoader();
		URL url = loader.getResource(filename);
		if (url == null) {
			throw new FileNotFoundException(filename + " could not be found");
		}
		return url.openStream();
	}
	
	private void loadAdditionalProperties(Properties properties) throws IOException {
		for (Object o : properties.keySet()) {
			String key = (String)o;
			// Keys come in Properties key-set order, which is unspecified, so sibling includes may
			// load in any order, and the last one loaded wins on a shared key.
			if (key.startsWith("robot.properties.")) {
				loadProperties(properties.getProperty(key));
			}
		}
	}
	
	public Settings getSettings() {
		return settings;
	}
	
	public Properties getProperties() {
		return settings.getProperties();
	}
	
	
	public void addObserver(RobotObserver observer) {
		observers.add(observer);
	}
	
	public void removeObserver(RobotObserver observer) {
		observers.remove(observer);
	}
	
	@Override
	public synchronized void start() {
		// Repeated start calls are ignored, so observers receive robotStarted once for each actual
		// start, and likewise robotStopped in stop.
		if (!isRunning()) {
			
			log.debug("Starting {}...", this);
			super.start();
			log.debug("Started {}", this);
			
			// Notify all observers.
			for (RobotObserver o : observers) {
				o.robotStarted();
			}
		}
	}
	
	@Override
	public synchronized void stop() {
		if (isRunning()) {
			
			log.debug("Stopping {}...", this);
			super.stop();
			log.debug("Stopped {}", this);
			
			// Notify all observers.
			for (RobotObserver o : observers) {
				o.robotStopped();
			}
		}
	}
}
