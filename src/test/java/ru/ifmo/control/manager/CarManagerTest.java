/*
 * Checks the decisions of the car managers in cars.xml against set car positions, headings and
 * speeds. Setup builds the game data and binds one engine-owned manager to each enemy car. Most
 * tests then bind a fresh manager to car a through manage() and call its input and output actions
 * directly. Where another engine has to react, the test fires an event and polls its state with
 * await.
 */
package ru.ifmo.control.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.ifmo.GameTestSupport.await;
import static ru.ifmo.GameTestSupport.state;

import com.evelopers.dalrilor.runtime.ModelEngine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ru.ifmo.GameTestSupport;
import ru.ifmo.control.GameData;
import ru.ifmo.control.event.CarEventProvider;
import ru.ifmo.image.Car;
import ru.ifmo.image.EnemyCar;

/**
 * The decisions of the car managers, each bound to a car as CarEventProvider binds it.
 */
public class CarManagerTest {
	private GameData data;
	private List<CarManager> managers = new ArrayList<CarManager>();
	private EnemyCar a, b;

	@Before
	public void cars() throws Exception {
		data = GameTestSupport.gameData();
		data.increaseEnemiesAmount(data.getModelEngines().size());
		for (ModelEngine engine : data.getModelEngines()) {
			// Each engine's object named o1 is cast to CarManager, so an engine bound to another
			// type fails setup here.
			CarManager m = (CarManager) engine.getControlledObjectsManager().getControlledObject("o1");
			managers.add(m);
			// Waits until the event is processed before moving to the next engine, so no engine is
			// still busy when the tests start.
			CarEventProvider.fireEventAndWait(m.myCar, "settle");
		}
		a = managers.get(0).myCar;
		b = managers.get(1).myCar;
		int far = 100000;
		// Far starts at 100000, so the enemies sit at x = 101000, 102000 and on, with y = 100000.
		// They stay apart from each other and from the origin where the tests drive.
		for (EnemyCar car : data.enemies) car.setLocation(far += 1000, 100000);
		drive(data.playerCar, 0, 0, 0);
	}

	/**
	 * The loop ends once speed reaches max speed; CarTest checks that speedUp stops exactly there.
	 */
	private static void drive(Car car, double x, double y, double angle) {
		car.setLocation(x, y);
		car.setDirectionAngle(angle);
		car.stopCarImmediately();
		while (car.getSpeed() < car.getMaxSpeed()) car.speedUp();
	}

	/**
	 * The generic return hands back the subclass, such as CarManager3, without a cast.
	 */
	private <M extends CarManager> M manage(M manager, EnemyCar car) {
		manager.setData(data, car);
		return manager;
	}

	@Test
	public void aPredictedCrashStartsATwentyTickManeuverAwayFromTheOtherCar() {
		CarManager m = manage(new CarManager(), a);
		drive(a, 0, 0, 0);
		drive(b, 1000, 0, 0);
		// Same heading and full speed with a 1000 gap, so the gap never closes.
		assertFalse(m.x1(null));
		// Head-on: a turns by the full max angle.
		drive(b, 90, 0, Math.PI);
		assertTrue(m.x1(null));
		m.z3(null);
		assertEquals(a.getMaxAngle(), a.getDirectionAngle(), 1e-9);
		// The maneuver lasts exactly twenty calls; the 21st x4 reports it done.
		for (int i = 0; i < 20; i++) assertFalse(m.x4(null));
		assertTrue(m.x4(null));
		// Nearly the same heading: a turns away from the other's heading.
		drive(a, 0, 0, 0);
		drive(b, 60, 0, -0.2);
		// b is stopped 60 ahead, so a closes on it at full speed.
		b.stopCarImmediately();
		assertTrue(m.x1(null));
		m.z3(null);
		assertEquals(-a.getMaxAngle(), a.getDirectionAngle(), 1e-9);
	}

	@Test
	public void aCarBeyondHalfThePanePlusTwiceTheInvisibleBandIsLeftBehind() {
		CarManager m = manage(new CarManager(), a);
		// The edge is inclusive: with a 800 pane width and an invSize of 50, x = 500 still passes
		// and 501 does not. The check holds on the negative side as well.
		int x = data.drawPane.getWidth() / 2 + 2 * data.invSize;
		int y = data.drawPane.getHeight() / 2 + 2 * data.invSize;
		a.setLocation(x, y);
		assertFalse(m.x2(null));
		a.setLocation(x + 1, 0);
		assertTrue(m.x2(null));
		a.setLocation(0, -y - 1);
		assertTrue(m.x2(null));
	}

	@Test
	public void anOverlapIsACrashThatTheOtherCarHears() throws Exception {
		ModelEngine other = data.getModelEngines().get(1);
		// The other engine must be in move to player first, so that it reacts to the crash.
		CarEventProvider.fireEventAndWait(b, "e1");
		assertEquals("move to player", state(other, "A1"));
		CarManager m = manage(new CarManager(), a);
		drive(a, 0, 0, 0);
		drive(b, 1000, 0, 0);
		assertFalse(m.x3(null));
		b.setLocation(10, 0);
		assertTrue(m.x3(null));
		// b leaves data.enemies on the other engine's thread, so the test polls instead of
		// asserting at once.
		await("the other car crashes on e5", () -> !data.enemies.contains(b));
	}

	@Test
	public void meetingPredictionsAtTheSpeedsOfCarsXml() {
		CarManager3 m = manage(new CarManager3(), a);
		// The player drives along x; a crosses its path at (100, 0) a little before it.
		drive(a, 100, 100, -Math.PI / 2);
		assertTrue(m.x5(null));
		assertTrue(m.x6(null));
		// a gets there long after the player.
		drive(a, 100, 200, -Math.PI / 2);
		assertFalse(m.x5(null));
		assertFalse(m.x6(null));
		// a drives away from the player's path.
		drive(a, 100, 100, Math.PI / 2);
		assertFalse(m.x5(null));
		assertFalse(m.x6(null));
	}

	@Test
	public void interceptorsShareThePointAndAtMostTwoHoldThePermits() throws Exception {
		List<CarManager4> interceptors = new ArrayList<CarManager4>();
		List<ModelEngine> engines = new ArrayList<ModelEngine>();
		// managers was filled in engine order, so index i in both lists refers to the same engine.
		// The test needs at least two CarManager4 instances.
		for (int i = 0; i < managers.size(); i++) {
			if (managers.get(i) instanceof CarManager4) {
				interceptors.add((CarManager4) managers.get(i));
				engines.add(data.getModelEngines().get(i));
			}
		}
		CarManager4 first = interceptors.get(0), second = interceptors.get(1);
		CarEventProvider.fireEventAndWait(second.myCar, "e1");
		// first reaches the player's path before the player, at (400, 0).
		drive(first.myCar, 400, 400, -Math.PI / 2);
		assertTrue(first.x6(null));
		first.z10(null);
		assertFalse(first.x7(null));
		// 400 from the point is not there yet; 100 from it is.
		first.myCar.setLocation(400, 100);
		assertTrue(first.x7(null));
		await("the other interceptor heads for the point", () -> "move to interception point"
				.equals(state(engines.get(1), "A1", "move to player", "A2")));
		second.myCar.setLocation(400, 300);
		assertFalse(second.x7(null));
		second.myCar.setLocation(400, 0);
		assertTrue(second.x7(null));
		first.z14(null);
		await("e7 calls the other back", () -> "move to player"
				.equals(state(engines.get(1), "A1", "move to player", "A2")));
		// Not bound to a car: the third x8 fails after two succeed, and the two z13 calls match
		// those two successes.
		CarManager4 m = new CarManager4();
		assertTrue(m.x8(null));
		assertTrue(m.x8(null));
		assertFalse(m.x8(null));
		m.z13(null);
		m.z13(null);
	}
}
