package ru.ifmo;

import static org.junit.Assert.fail;

import com.evelopers.common.exception.CommonException;
import com.evelopers.dalrilor.runtime.EventProcessorListener;
import com.evelopers.dalrilor.runtime.ModelEngine;
import com.evelopers.dalrilor.runtime.StateMachineConfig;
import com.evelopers.dalrilor.runtime.StateMachinePath;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import ru.ifmo.control.DrawPane;
import ru.ifmo.control.GameData;

/**
 * What the tests share: waiting, reading a model's state, finding the GUI's parts, and a trace of
 * a model's steps.
 */
public class GameTestSupport {
	/**
	 * Waits for the condition, generously, since the machines are noisy.
	 */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("Timed out waiting for: " + what);
			Thread.sleep(10);
		}
	}

	/**
	 * The active state of the machine at the path: the root machine, then state and machine pairs.
	 */
	public static String state(ModelEngine engine, String... path) {
		StateMachinePath p = new StateMachinePath(path[0]);
		for (int i = 1; i + 1 < path.length; i += 2) {
			p = new StateMachinePath(p, path[i], path[i + 1]);
		}
		try {
			StateMachineConfig config = engine.getEventProcessor().getModelStructure()
					.getConfigManager(p.getStateMachine()).getConfig(p);
			return config == null ? null : config.getActiveState();
		} catch (CommonException e) {
			throw new AssertionError(e);
		}
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * The items of the named menu, without its separators.
	 */
	public static List<JMenuItem> items(JMenuBar bar, String menu) {
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu m = bar.getMenu(i);
			for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
				if (m.getItem(j) != null) items.add(m.getItem(j));
			}
		}
		return items;
	}

	public static JMenuItem menuItem(JMenuBar bar, String menu, String item) {
		for (JMenuItem i : items(bar, menu)) {
			if (i.getText().equals(item)) return i;
		}
		return null;
	}

	/**
	 * Clicks the menu item on the Swing thread, as a user does, and returns once it is handled.
	 */
	public static void click(JMenuBar bar, String menu, String item) throws Exception {
		onEdt(() -> menuItem(bar, menu, item).doClick());
	}

	public static <T extends Component> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static GameData data;

	/**
	 * The game's data with its enemy engines started, as DrawManager.init starts them, but with no
	 * window, game engine or timer. One per class loader, since the car providers are static.
	 */
	public static synchronized GameData gameData() throws CommonException {
		if (data == null) {
			new DrawPane();
			data = DrawPane.data;
			for (ModelEngine e : data.getModelEngines()) e.start();
		}
		return data;
	}

	/**
	 * Records each step of a model; the hook sees each step as it happens, on the model's thread.
	 */
	public static class Trace implements EventProcessorListener {
		public final List<String> lines = new CopyOnWriteArrayList<String>();
		public volatile Consumer<String> hook = line -> { };

		public void handleNotification(String message) {
			hook.accept(message);
			lines.add(message);
		}

		/**
		 * The steps from the index on, as they stand now.
		 */
		public List<String> since(int from) {
			List<String> all = new ArrayList<String>(lines);
			return all.subList(from, all.size());
		}

		public boolean has(String part) {
			for (String line : lines) {
				if (line.contains(part)) return true;
			}
			return false;
		}
	}
}
