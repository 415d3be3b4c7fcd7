/*
 * Drives the whole game through its window, menu and toolbar while two traces record each step of
 * the game model and of the enemy car engines. openWindow opens the window once, and every test
 * shares it along with the engine and the data. NAME_ASCENDING makes the test00 to test13 prefixes
 * the run order, so each test starts where the previous one left off, calls startRound when it
 * needs play, and test13 closes everything. Trace hooks run on the model's thread as a step is
 * written, so they read the world at exactly that step; each test sets its hook back to a no-op
 * afterwards.
 */
package ru.ifmo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static ru.ifmo.GameTestSupport.await;
import static ru.ifmo.GameTestSupport.click;
import static ru.ifmo.GameTestSupport.find;
import static ru.ifmo.GameTestSupport.menuItem;
import static ru.ifmo.GameTestSupport.onEdt;
import static ru.ifmo.GameTestSupport.state;

import com.evelopers.dalrilor.runtime.ModelEngine;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dalrilor.GameModelEventProcessor;
import ru.ifmo.GameTestSupport;
import ru.ifmo.GameTestSupport.Trace;
import ru.ifmo.control.event.UserEventProvider;
import ru.ifmo.image.EnemyCar;
import ru.ifmo.image.PlayerExplosion;

/**
 * The game in its window, built as ConsoleMain builds it: one program, so its steps run in order,
 * one job of shared/JOBS.md each, and Exit last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameWindowTest {
	/**
	 * Lines written each time A1, in state Start, runs its submachine on e101 or on e102; counting
	 * them measures ticks and score ticks.
	 */
	private static final String TICK = "A1: in [Start] on e101, runs submachine";
	private static final String SCORE_TICK = "A1: in [Start] on e102, runs submachine";
	private static ModelEngine engine;
	/**
	 * Records the game model's steps; a hook set on it sees the world at the moment a step is
	 * written.
	 */
	private static final Trace trace = new Trace();
	/**
	 * A single trace fed by every enemy engine, so its lines interleave across cars.
	 */
	private static final Trace carTrace = new Trace();
	private static JFrame frame;
	private static JMenuBar menu;
	private static DrawPane pane;
	private static GameData data;

	@BeforeClass
	public static void openWindow() throws Exception {
		engine = GameModelEventProcessor.createModelEngine(true);
		// The listeners are added before start, so the traces hold every step from the first.
		engine.getEventProcessor().addEventProcessorListener(trace);
		data = DrawPane.data;
		for (ModelEngine car : data.getModelEngines()) {
			car.getEventProcessor().addEventProcessorListener(carTrace);
		}
		engine.start();
		// The game frame is found by title among all frames; isDisplayable skips frames already
		// disposed.
		for (Frame f : Frame.getFrames()) {
			if (f.isDisplayable() && "La Redada".equals(f.getTitle())) frame = (JFrame) f;
		}
		menu = frame.getJMenuBar();
		pane = find(frame.getContentPane(), DrawPane.class);
	}

	private static String a1() {
		return state(engine, "A1");
	}

	/**
	 * The path reads root A1, then state Start and its submachine A2, as GameTestSupport.state
	 * expects.
	 */
	private static String a2() {
		return state(engine, "A1", "Start", "A2");
	}

	private static void startRound() throws Exception {
		// Reuses a running round when A1 is already in Start, and otherwise clicks Start. Either
		// way it also waits for A2's DoTurn, because being in Start does not say which A2 state is
		// active.
		if (!"Start".equals(a1())) click(menu, "Game", "Start");
		await("a round in A2's DoTurn", () -> "Start".equals(a1()) && "DoTurn".equals(a2()));
	}

	private static void moveMouse(int x, int y) throws Exception {
		// Dispatched on the Swing thread through the pane itself, so the pane's mouse listeners
		// receive a pointer move to (x, y).
		onEdt(() -> pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED,
				System.currentTimeMillis(), 0, x, y, 0, false)));
	}

	/**
	 * Placed beyond the pane's edge by at least half its larger side.
	 */
	private static boolean outOfView(EnemyCar car) {
		// Example: an enemy 40 by 20 gives half 20, so with the 800 by 600 pane it is out of view
		// 420 or more from the player in x, or 320 or more in y.
		int half = Math.max(car.getWidth(), car.getHeight()) / 2;
		return Math.abs(car.getX() - data.playerCar.getX()) >= pane.getWidth() / 2 + half
				|| Math.abs(car.getY() - data.playerCar.getY()) >= pane.getHeight() / 2 + half;
	}

	private static String positions() {
		// The string forms of all cars, compared as a whole between samples to tell whether
		// anything moved.
		return data.playerCar + " " + data.enemies;
	}

	private static int count(List<String> lines, String part) {
		int n = 0;
		for (String line : lines) {
			if (line.contains(part)) n++;
		}
		return n;
	}

	private static List<String> items(String name) {
		List<String> texts = new ArrayList<String>();
		for (JMenuItem item : GameTestSupport.items(menu, name)) texts.add(item.getText());
		return texts;
	}

	private static JDialog awaitDialog(String title) throws InterruptedException {
		// A one-element array lets the lambda hand the dialog back; if several showing dialogs
		// match, the last one found wins.
		JDialog[] dialog = new JDialog[1];
		await("the dialog " + title, () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					dialog[0] = (JDialog) w;
				}
			}
			return dialog[0] != null;
		});
		return dialog[0];
	}

	/**
	 * Matched by title only, so a hidden help window is still returned, which test13 relies on
	 * after test11 hides it.
	 */
	private static JFrame helpWindow() {
		for (Frame f : Frame.getFrames()) {
			if ("Help".equals(f.getTitle())) return (JFrame) f;
		}
		return null;
	}

	@Test
	public void test00SettingsAndCarsComeFromTheConfiguration() throws Exception {
		Properties config = GameData.loadConfiguration("configuration/config.xml",
				GameData.class.getClassLoader());
		// Each setting read back from config.xml must equal the field GameData holds.
		assertEquals(Integer.parseInt(config.getProperty("sleepAmount")), data.sleepAmount);
		assertEquals(Double.parseDouble(config.getProperty("probability_p")), data.p, 0);
		assertEquals(Double.parseDouble(config.getProperty("probability_q")), data.q, 0);
		assertEquals(Integer.parseInt(config.getProperty("intersectionSize")), data.intersectionSize);
		assertEquals(Integer.parseInt(config.getProperty("crashSteps")), data.crashSteps);
		// invSize is the configured value times the player's larger side, truncated to int: 1.5
		// and a 40-pixel side would give 60.
		assertEquals((int) (Double.parseDouble(config.getProperty("InvisibleRegionSizePercent"))
				* Math.max(data.playerCar.getWidth(), data.playerCar.getHeight())), data.invSize);
		// One enemy and one engine of the named model per car of cars.xml.
		NodeList cars = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(GameData.class.getResourceAsStream("/configuration/cars.xml"))
				.getElementsByTagName("car");
		// Expected model class names in document order, each repeated amount times, so a car with
		// amount 2 contributes its class twice.
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < cars.getLength(); i++) {
			Element car = (Element) cars.item(i);
			for (int j = 0; j < Integer.parseInt(car.getAttribute("amount")); j++) {
				expected.add(car.getAttribute("class"));
			}
		}
		List<String> models = new ArrayList<String>();
		for (ModelEngine car : data.getModelEngines()) {
			models.add(car.getEventProcessor().getClass().getName());
		}
		// Compared as lists, so the engines must also follow the file's order.
		assertEquals(expected, models);
		assertEquals(expected.size(), data.enemies.size());
	}

	@Test
	public void test01TheWindowOpensStopped() throws Exception {
		// Built through the JVM's own class loader, as java -cp builds it.
		assertSame(ClassLoader.getSystemClassLoader(), GameGUI.class.getClassLoader());
		assertTrue(frame.isShowing());
		assertEquals(Arrays.asList("Start", "Pause", "Stop", "Decrease delay", "Increase delay",
				"Exit"), items("Game"));
		assertEquals(Arrays.asList("Help...", "About"), items("Help"));
		JToolBar toolbar = find(frame.getContentPane(), JToolBar.class);
		List<Object> tools = new ArrayList<Object>();
		for (Component c : toolbar.getComponents()) {
			if (c instanceof JButton) tools.add(((JButton) c).getAction().getValue("Name"));
			if (c instanceof JLabel) tools.add(((JLabel) c).getText());
		}
		// The label shows the starting delay of 30 ms, which the slider's value also holds.
		assertEquals(Arrays.asList("Start", "Pause", "Stop", "Delay (30 ms): ", "Score: "), tools);
		assertEquals(30, find(toolbar, JSlider.class).getValue());
		assertEquals("0", GameGUI.scoreField.getText());
		// A fresh stop: the player in the middle of the 800 by 600 pane and every enemy out of
		// view.
		assertEquals(800, pane.getWidth());
		assertEquals(600, pane.getHeight());
		assertEquals(400, data.playerCar.getX(), 0);
		assertEquals(300, data.playerCar.getY(), 0);
		assertEquals(30, data.nature.stones.length);
		for (EnemyCar car : data.enemies) assertTrue(outOfView(car));
		assertEquals("Stop", a1());
	}

	@Test
	public void test02StartTurnsThePlayerToThePointerAndTheEnemiesChase() throws Exception {
		// The pointer is straight above the middle car, so on Start the player turns to angle
		// -pi/2 and drives up until y falls below 250.
		moveMouse(400, 0);
		click(menu, "Game", "Start");
		assertEquals("Start", a1());
		for (ModelEngine car : data.getModelEngines()) {
			// An enemy engine leaves create new only once it has had e1, so this waits until none
			// is left behind.
			await("each enemy engine gets e1", () -> !"create new".equals(state(car, "A1")));
		}
		await("the player heads up to the pointer and drives", () ->
				Math.abs(data.playerCar.getDirectionAngle() + Math.PI / 2) < 1e-9
				&& data.playerCar.getY() < 250);
		await("an enemy comes into view", () -> {
			for (EnemyCar car : data.enemies) {
				if (!outOfView(car)) return true;
			}
			return false;
		});
	}

	@Test
	public void test03PauseFreezesTheWorldAndResumes() throws Exception {
		startRound();
		click(menu, "Game", "Pause");
		assertEquals("Pause", a1());
		// Samples are taken 300 ms apart, and the world counts as frozen once two samples in a row
		// match.
		String[] last = { "" };
		await("the cars stand still", () -> {
			String now = positions();
			boolean still = now.equals(last[0]);
			last[0] = now;
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return still;
		});
		click(menu, "Game", "Pause");
		assertEquals("Start", a1());
		await("play goes on as it was", () -> !positions().equals(last[0]));
		// Start instead of Pause resumes with the cars set anew.
		click(menu, "Game", "Pause");
		boolean[] setAnew = new boolean[1];
		// Checks the cars right after z5 on the Pause to Start transition, before any tick can
		// move them: player at (400, 300) and each enemy out of view.
		trace.hook = line -> {
			if (line.endsWith("[Pause#Start#e1#true] output action o2.z5 done")) {
				setAnew[0] = data.playerCar.getX() == 400 && data.playerCar.getY() == 300;
				for (EnemyCar car : data.enemies) setAnew[0] &= outOfView(car);
			}
		};
		click(menu, "Game", "Start");
		trace.hook = line -> { };
		assertEquals("Start", a1());
		assertTrue(setAnew[0]);
	}

	@Test
	public void test04StopPlacesTheCarsAnew() throws Exception {
		startRound();
		// The player must move first, so the return to (400, 300) checked below is a real change.
		await("the player leaves the middle", () -> data.playerCar.getY() != 300);
		boolean[] setAnew = new boolean[1];
		trace.hook = line -> {
			// At the end of z5 on the Start to Stop transition every enemy must already be out of
			// view.
			if (line.endsWith("[Start#Stop#e3#true] output action o2.z5 done")) {
				setAnew[0] = true;
				for (EnemyCar car : data.enemies) setAnew[0] &= outOfView(car);
			}
		};
		click(menu, "Game", "Stop");
		trace.hook = line -> { };
		assertEquals("Stop", a1());
		assertEquals(400, data.playerCar.getX(), 0);
		assertEquals(300, data.playerCar.getY(), 0);
		assertTrue(setAnew[0]);
	}

	/**
	 * Counts the TICK lines written while sleeping; since copies the trace, so later lines do not
	 * change the slice.
	 */
	private static int ticksIn(long millis) throws InterruptedException {
		int from = trace.lines.size();
		Thread.sleep(millis);
		return count(trace.since(from), TICK);
	}

	@Test
	public void test05TheDelayChangesTheGameSpeed() throws Exception {
		startRound();
		JSlider slider = find(frame.getContentPane(), JSlider.class);
		JLabel label = (JLabel) slider.getClientProperty("labeledBy");
		// Increase delay raises 30 to 40, a step of 10 ms.
		click(menu, "Game", "Increase delay");
		assertEquals("Delay (40 ms): ", label.getText());
		assertEquals(40, data.sleepAmount);
		onEdt(() -> slider.setValue(100));
		// At 100 the value stays 100, so Increase delay does not go past it.
		click(menu, "Game", "Increase delay");
		assertEquals(100, data.sleepAmount);
		int slow = ticksIn(1000);
		onEdt(() -> slider.setValue(10));
		// Likewise Decrease delay at 10 stays at 10.
		click(menu, "Game", "Decrease delay");
		assertEquals("Delay (10 ms): ", label.getText());
		assertEquals(10, data.sleepAmount);
		int fast = ticksIn(1000);
		// The bound is loose: if a tick took exactly the delay, 10 ms would give ten times the
		// ticks of 100 ms, but only more than twice is required.
		assertTrue(slow + " ticks at 100 ms, " + fast + " at 10 ms", fast > 2 * slow);
		// Restores the starting delay for the tests that follow.
		onEdt(() -> slider.setValue(30));
	}

	@Test
	public void test06EnemyCarsRunTheirModels() throws Exception {
		startRound();
		// Fills the pool so that cars of every model take part.
		data.increaseEnemiesAmount(data.getModelEngines().size());
		for (String model : new String[] { "Car1", "Car2", "Car3", "Car4" }) {
			// A Car1 engine counts once A1 is in move to player; the other models must also have
			// an active A2 submachine there.
			await(model + " chases", () -> {
				for (ModelEngine car : data.getModelEngines()) {
					if (car.getEventProcessor().getClass().getSimpleName().startsWith(model)
							&& state(car, "A1").equals("move to player")
							&& (model.equals("Car1")
									|| state(car, "A1", "move to player", "A2") != null)) {
						return true;
					}
				}
				return false;
			});
		}
		await("an enemy heads for the player", () -> {
			for (EnemyCar car : data.enemies) {
				double toPlayer = Math.atan2(data.playerCar.getY() - car.getY(),
						data.playerCar.getX() - car.getX());
				// IEEEremainder folds the difference into -pi..pi, so headings 0.05 and 2pi - 0.05
				// off the target both count as within 0.1.
				if (Math.abs(Math.IEEEremainder(car.getDirectionAngle() - toPlayer, 2 * Math.PI)) < 0.1) {
					return true;
				}
			}
			return false;
		});
		// A car left far behind is placed anew, for 10 points.
		int[] points = new int[1];
		// The score is read just before and just after o1.z4 on the leave bounds transition, so
		// each car that leaves adds only what that action added.
		carTrace.hook = line -> {
			if (line.contains("#leave bounds#") && line.endsWith("calls output action o1.z4")) {
				points[0] -= GameData.score;
			} else if (line.contains("#leave bounds#") && line.endsWith("output action o1.z4 done")) {
				points[0] += GameData.score;
			}
		};
		EnemyCar car = data.enemies.peek();
		// 5000 to the right is far beyond the view, so the car's engine takes its leave bounds
		// path.
		car.setLocation(data.playerCar.getX() + 5000, data.playerCar.getY());
		await("the car is placed anew",
				() -> Math.abs(car.getX() - data.playerCar.getX()) < 1000);
		carTrace.hook = line -> { };
		// At least 10, since other cars may leave bounds too and add their own points.
		assertTrue(points[0] >= 10);
	}

	@Test
	public void test07PoliceCrashAndReinforcements() throws Exception {
		startRound();
		// Cars may score while z9 runs, so the field shows a score between those before and after.
		int[] shown = new int[3];
		trace.hook = line -> {
			if (line.endsWith("[DoTurn#PoliceCrash#e80#true] calls output action o2.z9")) {
				shown[0] = GameData.score;
			} else if (line.endsWith("[DoTurn#PoliceCrash#e80#true] output action o2.z9 done")) {
				shown[1] = Integer.parseInt(GameGUI.scoreField.getText());
				shown[2] = GameData.score;
			}
		};
		int from = trace.lines.size();
		int carsFrom = carTrace.lines.size();
		EnemyCar[] two = data.enemies.toArray(new EnemyCar[0]);
		// Two enemies 5 pixels apart, placed away from the player, so they hit each other rather
		// than the player.
		two[0].setLocation(data.playerCar.getX() + 300, data.playerCar.getY() - 200);
		two[1].setLocation(two[0].getX() + 5, two[0].getY());
		await("the cars crash, and the game hears e80",
				() -> count(trace.since(from),
						"on e80, transition [DoTurn#PoliceCrash#e80#true]") > 0);
		await("the random walk sends e81 and the game turns on", () ->
				count(trace.since(from),
						"on e81, transition [PoliceCrash#DoTurn#e81#true]") > 0);
		trace.hook = line -> { };
		assertTrue(shown[0] <= shown[1] && shown[1] <= shown[2]);
		assertTrue(count(trace.since(from), "A1/Start/A2/PoliceCrash/A3: come to state [state") > 0);
		// The car's engine may write its crash after the game has turned on.
		await("the car explodes", () ->
				count(carTrace.since(carsFrom), "#crash#e101#o1.x3] calls output action o1.z6") > 0);
		// With fewer than 3 enemies, 2 freed cars come back each tick.
		for (EnemyCar car : data.enemies) {
			if (data.enemies.size() > 2) data.removeEnemyCar(car);
		}
		// One tick that brings back 2 freed cars takes the pool from 2 to 4, which ends the wait.
		await("freed cars come back", () -> data.enemies.size() >= 4);
		// The trace must show the DoTurn self-transition guarded by o2.x3 < 3, and a car engine
		// going from create new to move to player.
		assertTrue(trace.has("on e101, transition [DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1]"));
		assertTrue(carTrace.has("on e1, transition [create new#move to player#e1#true]"));
	}

	@Test
	public void test08ThePlayerIsCaught() throws Exception {
		startRound();
		int[] points = new int[1];
		boolean[] stopped = new boolean[1];
		boolean[] exploded = new boolean[1];
		// Every check below matches the end of lines from this one transition, so the same action
		// names written on other steps are ignored.
		String crash = "[DoTurn#PlayerCrash#e101#o2.x1] ";
		trace.hook = line -> {
			if (line.endsWith(crash + "output action o2.z2 done")) {
				exploded[0] = data.explosions.stream().anyMatch(e -> e instanceof PlayerExplosion);
			} else if (line.endsWith(crash + "output action o2.z14 done")) {
				stopped[0] = data.playerCar.getSpeed() == 0;
			} else if (line.endsWith(crash + "calls output action o2.z15")) {
				points[0] -= GameData.score;
			} else if (line.endsWith(crash + "output action o2.z15 done")) {
				points[0] += GameData.score;
			}
		};
		int from = trace.lines.size();
		EnemyCar car = data.enemies.peek();
		// An enemy placed on the player makes the model take the PlayerCrash transition.
		car.setLocation(data.playerCar.getX(), data.playerCar.getY());
		await("the score shows on black", () -> "DrawScore".equals(a2()) && data.isDrawScoreMode());
		await("play goes on", () -> "DoTurn".equals(a2()) && !data.isDrawScoreMode());
		trace.hook = line -> { };
		assertTrue(exploded[0]);
		assertTrue(stopped[0]);
		// Being caught must cost exactly 50: the score after z15 minus the score before it is -50.
		assertEquals(-50, points[0]);
		// DrawScore lasts 30 ticks, counted as its self-transitions on e101.
		assertEquals(30, count(trace.since(from),
				"on e101, transition [DrawScore#DrawScore#e101"));
	}

	@Test
	public void test09TheScoreRisesEvery31stTick() throws Exception {
		startRound();
		// Cars may score 10 at any time, so a step's points and the shown score are read with that.
		List<Integer> points = new ArrayList<Integer>();
		// Starts true and is ANDed at each z9, so one bad reading fails the test.
		boolean[] shown = { true };
		int[] before = new int[1];
		// Before z4 the list gets minus the score, and after it that value plus the new score,
		// which leaves the step's points.
		trace.hook = line -> {
			if (line.endsWith("[DoTurn#DoTurn#e102#true] calls output action o2.z4")) {
				points.add(-GameData.score);
			} else if (line.endsWith("[DoTurn#DoTurn#e102#true] output action o2.z4 done")) {
				points.add(points.remove(points.size() - 1) + GameData.score);
			} else if (line.endsWith("[DoTurn#DoTurn#e102#true] calls output action o2.z9")) {
				before[0] = GameData.score;
			} else if (line.endsWith("[DoTurn#DoTurn#e102#true] output action o2.z9 done")) {
				int text = Integer.parseInt(GameGUI.scoreField.getText());
				shown[0] &= before[0] <= text && text <= GameData.score;
			}
		};
		int from = trace.lines.size();
		// Three e102 give two full intervals; the first count is dropped because it runs from the
		// moment of sampling, not from an e102.
		await("three e102", () -> count(trace.since(from), SCORE_TICK) >= 3);
		trace.hook = line -> { };
		List<Integer> between = new ArrayList<Integer>();
		int ticks = 0;
		for (String line : trace.since(from)) {
			if (line.contains(TICK)) ticks++;
			if (line.contains(SCORE_TICK)) {
				between.add(ticks);
				ticks = 0;
			}
		}
		// between holds the TICK count before each e102; the second and third must both be 31.
		assertEquals(Arrays.asList(31, 31), between.subList(1, 3));
		assertTrue(points.size() > 0);
		// A remainder of 1 accepts the step's 1 plus any cars' 10s, such as 21 when two cars
		// scored during z4.
		for (int point : points) assertEquals(1, point % 10);
		assertTrue(shown[0]);
	}

	@Test
	public void test10LosingFocusPauses() throws Exception {
		startRound();
		WindowFocusListener gui = null;
		for (WindowFocusListener l : frame.getWindowFocusListeners()) {
			// The GameGUI is found among the frame's focus listeners and called directly on the
			// Swing thread, so the test does not depend on the desktop's real focus.
			if (l instanceof GameGUI) gui = l;
		}
		WindowFocusListener listener = gui;
		onEdt(() -> listener.windowLostFocus(new WindowEvent(frame, WindowEvent.WINDOW_LOST_FOCUS)));
		// Losing focus moves A1 to doWait, and gaining it back returns A1 to Start.
		assertEquals("doWait", a1());
		onEdt(() -> listener.windowGainedFocus(
				new WindowEvent(frame, WindowEvent.WINDOW_GAINED_FOCUS)));
		assertEquals("Start", a1());
	}

	@Test
	public void test11HelpShowsItsPageAndLinks() throws Exception {
		click(menu, "Help", "Help...");
		JFrame help = helpWindow();
		assertTrue(help.isShowing());
		JTextPane page = find(help.getContentPane(), JTextPane.class);
		assertTrue(page.getPage().toString().endsWith("configuration/help.htm"));
		await("the page is read", () -> {
			try {
				// The page may load off the Swing thread, so its text is polled until it contains
				// 31.
				return page.getDocument().getText(0, page.getDocument().getLength()).contains("31");
			} catch (Exception e) {
				return false;
			}
		});
		URL link = new URL(page.getPage(), "#top");
		// invokeLater rather than invokeAndWait, because the handler shows a modal dialog and
		// would not return until the dialog closes.
		SwingUtilities.invokeLater(() -> page.fireHyperlinkUpdate(
				new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, link)));
		JDialog dialog = awaitDialog("TODO");
		assertEquals(link.toString(), find(dialog.getContentPane(), JOptionPane.class).getMessage());
		onEdt(dialog::dispose);
		// Hidden, not disposed, so test13 can check that Exit disposes it.
		onEdt(() -> help.setVisible(false));
	}

	@Test
	public void test12About() throws Exception {
		SwingUtilities.invokeLater(() -> menuItem(menu, "Help", "About").doClick());
		JDialog about = awaitDialog("About");
		Object message = find(about.getContentPane(), JOptionPane.class).getMessage();
		assertTrue(message.toString().startsWith("La Redada"));
		onEdt(about::dispose);
	}

	@Test
	public void test13ExitEndsTheGameModel() throws Exception {
		JFrame help = helpWindow();
		assertNotNull(help);
		// Exit takes A1 to s2, disposes the game window and the help window, and stops the engine,
		// so a further event throws IllegalStateException.
		click(menu, "Game", "Exit");
		assertEquals("s2", a1());
		assertFalse(frame.isDisplayable());
		assertFalse(help.isDisplayable());
		try {
			UserEventProvider.fireEventAndWait("e1");
			fail("The engine takes events after Exit");
		} catch (IllegalStateException expected) {
		}
	}
}
