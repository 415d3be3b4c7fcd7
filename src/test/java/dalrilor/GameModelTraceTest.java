/*
 * Runs the model's main entry point with a capturing log handler and a redirected stderr, then
 * follows the trace through a round: the first state, Start from the menu, a failing action logged
 * as SEVERE, and Exit. The handler, the stream and the system property are installed before main
 * runs. Each is restored in a finally block, so later tests in the same JVM get the usual logging
 * and stderr back.
 */
package dalrilor;

import static org.junit.Assert.assertTrue;
import static ru.ifmo.GameTestSupport.await;
import static ru.ifmo.GameTestSupport.click;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTextField;

import org.junit.Test;

import ru.ifmo.control.GameGUI;

/**
 * The game model run with its trace, as GameModelEventProcessor.main runs it.
 */
public class GameModelTraceTest {
	/**
	 * Filled by the handler on whatever thread logs while the test thread reads it, so a
	 * copy-on-write list is used; iterating it never throws on concurrent adds.
	 */
	private final List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();

	private boolean logged(String part) {
		for (LogRecord r : records) {
			if (r.getMessage().contains(part)) return true;
		}
		return false;
	}

	@Test
	public void theLogShowsTheModelAndTheDebuggerStandInStartsFirst() throws Exception {
		Logger log = Logger.getLogger(GameModelEventProcessor.class.getName());
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		};
		log.addHandler(handler);
		// Without this the captured records would also reach the parent handlers and print to the
		// console.
		log.setUseParentHandlers(false);
		PrintStream err = System.err;
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		System.setErr(new PrintStream(said, true));
		// With this property set and nothing listening on the port, main is expected to print the
		// note on stderr that the first assertion looks for.
		System.setProperty("debugger.port", "5005");
		try {
			GameModelEventProcessor.main(new String[0]);
		} finally {
			System.setErr(err);
			System.clearProperty("debugger.port");
		}
		try {
			assertTrue(said.toString().contains("no debugger is attached"));
			assertTrue(logged("A1: come to state [Stop]"));
			JFrame frame = null;
			for (Frame f : Frame.getFrames()) {
				if (f.isDisplayable() && "La Redada".equals(f.getTitle())) frame = (JFrame) f;
			}
			JMenuBar menu = frame.getJMenuBar();
			click(menu, "Game", "Start");
			assertTrue(logged("A1: in [Stop] on e1, transition [Stop#Start#e1#true]"));
			assertTrue(logged("A1/Start/A2: come to state [DoTurn]"));
			// An action that fails is logged by the handler: here z9, with no score field.
			JTextField field = GameGUI.scoreField;
			GameGUI.scoreField = null;
			try {
				await("the failed action is logged", () -> {
					for (LogRecord r : records) {
						if (r.getLevel() == Level.SEVERE && r.getThrown() instanceof NullPointerException) {
							return true;
						}
					}
					return false;
				});
			} finally {
				GameGUI.scoreField = field;
			}
			// The record count at this moment; the wait that follows needs more than 100 further
			// records, which shows the model kept stepping after the failure.
			int failed = records.size();
			await("the game goes on", () -> records.size() > failed + 100);
			click(menu, "Game", "Exit");
			assertTrue(logged("A1: come to state [s2]"));
		} finally {
			log.removeHandler(handler);
			log.setUseParentHandlers(true);
		}
	}
}
