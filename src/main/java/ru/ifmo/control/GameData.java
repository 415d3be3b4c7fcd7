/*
 * Builds and holds the game state that the drawing code, the GUI and the car engines share. The
 * constructor reads timing and probability settings from configuration/config.xml. It then reads
 * configuration/cars.xml, checked against configuration/game.xsd, to make the player car and a set
 * number of enemy cars of each kind. Each enemy gets its own model engine, made by calling a
 * static factory on a class named in that file. Enemies move between the active queue and a free
 * pool, and each move fires a car event. paintAll draws either the road scene or a full-screen
 * score.
 */
package ru.ifmo.control;

import com.evelopers.dalrilor.runtime.ModelEngine;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JComponent;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.ifmo.control.event.CarEventProvider;
import ru.ifmo.image.EnemyCar;
import ru.ifmo.image.Explosion;
import ru.ifmo.image.PlayerCar;
import ru.ifmo.image.RotatableImage;

public class GameData {
	public int sleepAmount;
	public final double p, q;
	/**
	 * Concurrent queues let the engines change these collections while the painter iterates over
	 * them.
	 */
	public ConcurrentLinkedQueue<EnemyCar> enemies = new ConcurrentLinkedQueue<EnemyCar>();
	/**
	 * Pool of enemies taken off the road, which increaseEnemiesAmount puts back into play.
	 */
	private ConcurrentLinkedQueue<EnemyCar> freeEnemies = new ConcurrentLinkedQueue<EnemyCar>();
	Nature nature;
	public PlayerCar playerCar;
	public ConcurrentLinkedQueue<Explosion> explosions =
		new ConcurrentLinkedQueue<Explosion>();
	public int invSize;
	public final int intersectionSize, crashSteps;
	public volatile int mouseX, mouseY;
	/**
	 * The score is static, so every GameData and any other class see the same value.
	 */
	public static volatile int score = 0;
	public JComponent drawPane;
	protected Properties config;

	private boolean drawScore = false;
	private Font font = new Font(null, Font.BOLD, 48);
	/**
	 * Filled in the same order as enemies during construction, one engine for each enemy created.
	 */
	private ArrayList<ModelEngine> engines = new ArrayList<ModelEngine>();
	
	public GameData(JComponent parent) {
		drawPane = parent;
		try {
			config = loadConfiguration("configuration/config.xml",
					getClass().getClassLoader());
		} catch (IOException e) {
			System.out.println("Configuration couldn't be loaded!");
			System.exit(1);
		}
		// Each setting is parsed with no default. A missing key makes parseInt or parseDouble
		// throw, and the constructor does not catch those errors.
		sleepAmount = Integer.parseInt(config.getProperty("sleepAmount"));
		p = Double.parseDouble(config.getProperty("probability_p"));
		q = Double.parseDouble(config.getProperty("probability_q"));
		intersectionSize = Integer.parseInt(config.getProperty("intersectionSize"));
		crashSteps = Integer.parseInt(config.getProperty("crashSteps"));
		try {
			ClassLoader loader = getClass().getClassLoader();
			DocumentBuilderFactory factory =
				DocumentBuilderFactory.newInstance();
			SchemaFactory sfactory = SchemaFactory.newInstance(
					XMLConstants.W3C_XML_SCHEMA_NS_URI);
			// Setting the schema on the factory makes the parser validate cars.xml against
			// game.xsd while it parses.
			URL schema = loader.getResource("configuration/game.xsd");
			factory.setSchema(sfactory.newSchema(schema));
			DocumentBuilder builder = factory.newDocumentBuilder();
			URL fileLoc = loader.getResource("configuration/cars.xml");
			Document document =
					builder.parse(fileLoc.openStream());
			Element root = document.getDocumentElement();
			NamedNodeMap player =
					root.getElementsByTagName("player").item(0).getAttributes();
			playerCar = createPlayerCar(player);
			// The setting is multiplied by the player image's larger side and truncated. For
			// example, 0.5 with a 64x32 image gives 32. Set before the enemies, which are placed
			// beyond it.
			invSize = (int)(Double.parseDouble(
					config.getProperty("InvisibleRegionSizePercent"))*
					Math.max(playerCar.getWidth(), playerCar.getHeight()));
			NodeList cars = root.getElementsByTagName("car");
			for (int i = 0; i < cars.getLength(); ++i) {
				NamedNodeMap car = cars.item(i).getAttributes();
				int amount =
						Integer.parseInt(car.getNamedItem("amount").getNodeValue());
				// The class attribute names a class with a static createModelEngine(boolean)
				// method. It is called reflectively with a null target, and once for each copy of
				// the car.
				Class carClass = Class.forName(
						car.getNamedItem("class").getNodeValue());
					for (int j = 0; j < amount; ++j) {
						enemies.add(createEnemyCar(car));
						engines.add((ModelEngine)carClass.
								getMethod("createModelEngine", boolean.class).
								invoke(null, true));
					}
			}
			// Nature gets the player car and is built last.
			nature = new Nature(parent, config.getProperty("natureImagesFolder"), playerCar);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (DOMException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (SAXException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (SecurityException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	protected PlayerCar createPlayerCar(
			NamedNodeMap car) throws DOMException, IOException {
		PlayerCar pc = new PlayerCar(this,
				car.getNamedItem("image").getNodeValue());
		pc.setMaxSpeed(
				Double.parseDouble(car.getNamedItem("maxSpeed").getNodeValue()));
		pc.setMaxAngle(
				Double.parseDouble(car.getNamedItem("maxAngle").getNodeValue()));
		pc.setAcceleration(
				Double.parseDouble(car.getNamedItem("acceleration").getNodeValue()));
		// The car is placed at the centre of the drawing component as sized at this moment.
		pc.setLocation(drawPane.getWidth()/2, drawPane.getHeight()/2);
		return pc;
	}
	protected EnemyCar createEnemyCar(
			NamedNodeMap car) throws DOMException, IOException {
		EnemyCar ec = new EnemyCar(this,
				car.getNamedItem("image").getNodeValue());
		ec.setMaxSpeed(
			Double.parseDouble(car.getNamedItem("maxSpeed").getNodeValue()));
		ec.setMaxAngle(
			Double.parseDouble(car.getNamedItem("maxAngle").getNodeValue()));
		ec.setAcceleration(
			Double.parseDouble(car.getNamedItem("acceleration").getNodeValue()));
		ec.setRandomLocation();
		return ec;
	}
	public ArrayList<ModelEngine> getModelEngines() { return engines; }
	/**
	 * Puts the player back at the centre and gives each active enemy a new random place. Pooled
	 * enemies are not moved.
	 */
	public void reallocateCars() {
		playerCar.setLocation(drawPane.getWidth()/2, drawPane.getHeight()/2);
		for (EnemyCar car : enemies) {
			car.setRandomLocation();
		}
	}
	/**
	 * Does nothing when the pool is empty. Otherwise it moves one pooled car back into play at a
	 * random spot and queues event e1 for it.
	 */
	public void increaseEnemiesAmount() {
		if (!freeEnemies.isEmpty()) {
			EnemyCar car = freeEnemies.remove();
			car.setRandomLocation();
			enemies.add(car);
			CarEventProvider.fireEventLater(car, "e1");
		}
	}
	/**
	 * Adds at most as many cars as the pool holds. With two pooled cars and a count of 3, two cars
	 * come back and the third call does nothing.
	 */
	public void increaseEnemiesAmount(int count) {
		for (int i = 0; i < count; ++i) {
			increaseEnemiesAmount();
		}
	}
	/**
	 * Queues event e3 for the car, then moves it from the active queue into the pool for later
	 * reuse.
	 */
	public void removeEnemyCar(EnemyCar car) {
		CarEventProvider.fireEventLater(car, "e3");
		enemies.remove(car);
		freeEnemies.add(car);
	}
	public void clearDrawArea(Graphics2D g) {
		nature.clearDrawArea(g);
		playerCar.clearDrawArea(g);
		for (RotatableImage img : enemies) {
			img.clearDrawArea(g);
		}
	}
	public void setDrawScoreMode(boolean mode) {
		drawScore = mode;
	}
	public boolean isDrawScoreMode() { return drawScore; }

	public void paintAll(Graphics2D g) {
		if (!drawScore) {
			nature.paint(g);
			playerCar.paint(g);
			for (RotatableImage img : enemies) {
				img.paint(g);
			}
			for (Explosion expl : explosions) {
				expl.paint(g);
				// Explosions that are no longer visible are removed during the loop. A concurrent
				// queue's iterator allows this without throwing.
				if (!expl.isVisible()) explosions.remove(expl);
			}
		} else {
			g.setColor(Color.black);
			g.fillRect(0, 0, drawPane.getWidth(), drawPane.getHeight());
			g.setColor(Color.white);
			g.setFont(font);
			String str = new StringBuilder("Score: ").append(score).toString();
			Rectangle2D r = font.getStringBounds(str, g.getFontRenderContext());
			// The text is centred by halving the space left over. With a width of 800 and a text
			// 200 wide, x is 300.
			g.drawString(str,
					(int)(drawPane.getWidth() - r.getWidth())/2,
					(int)(drawPane.getHeight() - r.getHeight())/2);
		}
	}
	/**
	 * Loads an XML properties file from the class path. A null loader means the system loader. A
	 * missing resource throws FileNotFoundException.
	 */
	protected static Properties loadConfiguration(String filename,
			ClassLoader loader) throws IOException {
		Properties config = new Properties();
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
		}
		URL fileLoc = loader.getResource(filename);
		// getResource returns null for a missing resource, which is turned into an explicit
		// exception here.
		if (fileLoc == null) throw new FileNotFoundException(filename);
		InputStream input = fileLoc.openStream();
		try {
			config.loadFromXML(input);
		} finally {
			// The stream is closed even if parsing fails. A failure to close is only printed, so
			// it cannot hide the parse result or the parse error.
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}
}
