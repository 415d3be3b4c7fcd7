/*
 * Drives a two-level state-machine model over one CarManager3 controlled object and one
 * CarEventProvider, and starts it in a ModelEngine with optional debugging. The engine hands each
 * event to process, which picks A1 or A2 by the state-machine name in the path. The matching inner
 * processor finds a transition, settles any "Top" state, and for A1's "move to player" state
 * passes the same event down to A2. Guards are boolean queries on o1, and transitions run o1
 * output actions. Each step is bracketed by fire* notifications for listeners and the debugger.
 * Both inner processors share the single o1 instance that setControlledObjectsMap resolves, so
 * that call must come before any event.
 */
package dalrilor;

import com.evelopers.common.exception.CommonException;
import com.evelopers.common.exception.SystemException;
import com.evelopers.dalrilor.core.stateworks.Event;
import com.evelopers.dalrilor.debug.app.AppDebugger;
import com.evelopers.dalrilor.debug.protocol.JavaSpecificMessageCoder;
import com.evelopers.dalrilor.runtime.AbstractEventProcessor;
import com.evelopers.dalrilor.runtime.ControlledObject;
import com.evelopers.dalrilor.runtime.ControlledObjectsManager;
import com.evelopers.dalrilor.runtime.ControlledObjectsMap;
import com.evelopers.dalrilor.runtime.EventProcessorException;
import com.evelopers.dalrilor.runtime.EventProvider;
import com.evelopers.dalrilor.runtime.EventProvidersManager;
import com.evelopers.dalrilor.runtime.ExceptionHandler;
import com.evelopers.dalrilor.runtime.ModelEngine;
import com.evelopers.dalrilor.runtime.ModelStructure;
import com.evelopers.dalrilor.runtime.QueuedHandler;
import com.evelopers.dalrilor.runtime.StateMachineConfig;
import com.evelopers.dalrilor.runtime.StateMachineConfigManager;
import com.evelopers.dalrilor.runtime.StateMachinePath;
import com.evelopers.dalrilor.runtime.StrictHandler;
import com.evelopers.dalrilor.runtime.config.DistinguishConfigManager;
import com.evelopers.dalrilor.runtime.context.StateMachineContext;
import com.evelopers.dalrilor.runtime.logger.SimpleLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import ru.ifmo.control.event.CarEventProvider;
import ru.ifmo.control.manager.CarManager3;

/**
 * Event processor for machines A1 and A2: it supplies the model structure, resolves o1 for both
 * inner processors, and routes process and transiteToStableState to them. Any name other than "A1"
 * or "A2" ends in EventProcessorException.
 */
public class Car3ModelEventProcessor extends AbstractEventProcessor {
	/**
	 * Turns a machine name into the A1 or A2 code. Any other string, including null, gives -1,
	 * which no switch case matches, so callers fall through to their "Unknown state machine"
	 * exception.
	 */
	private int decodeStateMachine(String sm) {
		if ("A1".equals(sm))
			return A1;
		if ("A2".equals(sm))
			return A2;
		return -1;
	}
	/**
	 * One structure object for the processor's lifetime. It holds a config manager for each
	 * machine, and its inner-class methods use this processor's decoder and sub-processors.
	 */
	private ModelStructure modelStructure = new Model1ModelStructure();
	/**
	 * Codes returned by decodeStateMachine and used as switch labels. They only need to be
	 * distinct from each other and from -1.
	 */
	private static final int A1 = 1;
	private static final int A2 = 2;
	/**
	 * Sub-processors for each machine. Their o1 field stays null until setControlledObjectsMap
	 * calls init, so an event processed before that fails on the first o1 call.
	 */
	private A1EventProcessor _A1 = new A1EventProcessor();
	private A2EventProcessor _A2 = new A2EventProcessor();

	/**
	 * Builds a queued engine and attaches a logging listener and a fatal-level exception handler.
	 * It starts a debugger when the port is positive, then starts the engine. Listeners and
	 * handler are added before start so the first events are already logged.
	 */
	public static void run(int debuggerPort, boolean debuggerSuspend) throws InterruptedException, EventProcessorException, CommonException, IOException {
		ModelEngine engine = createModelEngine(true);
		final Log log = LogFactory.getLog(Car3ModelEventProcessor.class);
		engine.getEventProcessor().addEventProcessorListener(new SimpleLogger(log));
		engine.getEventProcessor().addExceptionHandler(new ExceptionHandler() {
			public void handleException(StateMachineContext context, SystemException e) {
				log.fatal(e.getChainedMessage(), e.getRootException());
			}
		});

		// A port of 0 or less skips the debugger; main passes -1 when the property is absent.
		if (debuggerPort > 0) {
			AppDebugger appDebugger = new AppDebugger(debuggerPort, debuggerSuspend, new JavaSpecificMessageCoder(), engine);
			appDebugger.start();
		}
		engine.start();
	}

	public static void main(String [] args) throws Exception {
		// NumberUtils.stringToInt returns the default -1 for a missing or non-numeric property,
		// which disables the debugger in run.
		int debuggerPort = NumberUtils.stringToInt(System.getProperty("debugger.port"), -1);
		// BooleanUtils.toBoolean yields true only for strings such as "true", "on" or "yes",
		// ignoring case; a missing property gives false.
		boolean debuggerSuspend = BooleanUtils.toBoolean(System.getProperty("debugger.suspend"));
		run(debuggerPort, debuggerSuspend);
	}

	/**
	 * Wires a new processor with a fresh ObjectsManager's two managers. useEventQueue chooses
	 * QueuedHandler when true and StrictHandler when false; run always passes true.
	 */
	public static ModelEngine createModelEngine(boolean useEventQueue) throws CommonException {
		ObjectsManager objectsManager = new ObjectsManager();
		return ModelEngine.createStandAlone(useEventQueue ? new QueuedHandler() : new StrictHandler(),
			new Car3ModelEventProcessor(),
			objectsManager.getControlledObjectsManager(),
			objectsManager.getEventProvidersManager());
	}

	/**
	 * Owns the single CarManager3 and CarEventProvider. Both are created lazily on first lookup
	 * and then reused. The two inner manager classes read and write these outer fields, so every
	 * lookup through either manager returns the same instances.
	 */
	public static class ObjectsManager {
		private CarManager3 o1 = null;
		private CarEventProvider p1 = null;
		private ControlledObjectsManager controlledObjectsManager = new ControlledObjectsManagerImpl();
		private EventProvidersManager eventProvidersManager = new EventProvidersManagerImpl();
		public ControlledObjectsManager getControlledObjectsManager() {
			return controlledObjectsManager;
		}
		public EventProvidersManager getEventProvidersManager() {
			return eventProvidersManager;
		}
		/**
		 * Resolves controlled objects by name. Only "o1" is known, and init and dispose do nothing
		 * here.
		 */
		private class ControlledObjectsManagerImpl implements ControlledObjectsManager {
			public void init(ModelEngine engine) throws CommonException {
			}
			public void dispose() {
			}
			public ControlledObject getControlledObject(String coName) {
				// StringUtils.equals is null-safe, so a null name is not a NullPointerException;
				// it reaches the IllegalArgumentException below.
				if (StringUtils.equals(coName, "o1")) {
					// First lookup creates the object, and later lookups (one from each
					// sub-processor's init) get that same instance, so A1 and A2 act on shared
					// state.
					if (o1 == null)
						o1 = new CarManager3();
					return o1;
				}
				throw new IllegalArgumentException("Controlled object with name [" + coName +"] wasn't found");
			}
		}
		/**
		 * Resolves event providers by name; only "p1" is known. It also drives the provider's init
		 * and dispose.
		 */
		private class EventProvidersManagerImpl implements EventProvidersManager {
			private List nonameEventProviders = new ArrayList();
			/**
			 * Looking up "p1" creates it if needed, and then the provider is initialised with the
			 * engine.
			 */
			public void init(ModelEngine engine) throws CommonException {
				EventProvider ep;
				ep = getEventProvider("p1");
				ep.init(engine);
			}
			/**
			 * Disposes "p1" first and then each provider in the list. Looking "p1" up here creates
			 * a fresh one if init never ran.
			 */
			public void dispose() {
				EventProvider ep;
				ep = getEventProvider("p1");
				ep.dispose();

				for (Iterator i = nonameEventProviders.iterator(); i.hasNext();) {
					ep = (EventProvider) i.next();
					ep.dispose();
				}
			}
			/**
			 * Same lazy single-instance rule as getControlledObject. Any name other than "p1",
			 * including null, throws IllegalArgumentException.
			 */
			public EventProvider getEventProvider(String epName) {
				if (StringUtils.equals(epName, "p1")) {
					if (p1 == null)
						p1 = new CarEventProvider();
					return p1;
				}
				throw new IllegalArgumentException("Event provider with name [" + epName +"] wasn't found");
			}
		}
	}
	/**
	 * Returns the same Model1ModelStructure on every call.
	 */
	public ModelStructure getModelStructure() {
		return modelStructure;
	}

	/**
	 * The base class gets the map first, then each sub-processor fetches "o1" from it. Both casts
	 * to CarManager3 fail with ClassCastException if the map returns another type.
	 */
	public void setControlledObjectsMap(ControlledObjectsMap controlledObjectsMap) {
		super.setControlledObjectsMap(controlledObjectsMap);
		_A1.init(controlledObjectsMap);
		_A2.init(controlledObjectsMap);
	}

	/**
	 * Dispatches one event to the sub-processor for the machine named in the path and returns that
	 * machine's new configuration.
	 */
	protected StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
 		throws SystemException{
		int sm = decodeStateMachine(path.getStateMachine());
  		try {
  			// A sm of -1 matches no case, leaves the try normally, and reaches the throw at the
  			// end.
  			switch (sm) {
  				case A1:
  					return _A1.process(event, context, path, config);
  				case A2:
  					return _A2.process(event, context, path, config);
  			}
  		} catch (Exception e) {
  			// A SystemException is rethrown unchanged so its own type and message survive. Any
  			// other exception, including runtime ones and EventProcessorException thrown by the
  			// sub-processors, goes through this branch or is wrapped below.
  			if (e instanceof SystemException)
  				throw (SystemException)e;
  			throw new SystemException(e);
  		}
  		// Thrown outside the try, so it is not wrapped again by the catch above.
  		throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
	}

	/**
	 * Same dispatch and exception handling as process, but with no event. It lets the engine
	 * settle a "Top" configuration into a real state.
	 */
	protected StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config)
 		throws SystemException{
		int sm = decodeStateMachine(path.getStateMachine());
  		try {
  			switch (sm) {
  				case A1:
  					return _A1.transiteToStableState(context, path, config);
  				case A2:
  					return _A2.transiteToStableState(context, path, config);
  			}
  		} catch (Exception e) {
  			if (e instanceof SystemException)
  				throw (SystemException)e;
  			throw new SystemException(e);
  		}
  		throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
	}


	/**
	 * Describes the model to the engine: A1 is the root, and each machine has its own
	 * DistinguishConfigManager and a "Top" starting configuration.
	 */
	private class Model1ModelStructure implements ModelStructure {
		private Map configManagers = new HashMap();
		/**
		 * Keys must match the names decodeStateMachine accepts and that StateMachinePath carries.
		 */
		private Model1ModelStructure() {
			configManagers.put("A1", new DistinguishConfigManager());
			configManagers.put("A2", new DistinguishConfigManager());
		}
		/**
		 * A1 is the only root; A2 is reached only as a submachine nested under A1's "move to
		 * player" state.
		 */
		public StateMachinePath getRootPath() throws EventProcessorException {
			return new StateMachinePath("A1");
		}
		/**
		 * HashMap.get returns null for a name other than "A1" or "A2"; no exception is raised
		 * here.
		 */
		public StateMachineConfigManager getConfigManager(String stateMachine) throws EventProcessorException {
			return (StateMachineConfigManager)configManagers.get(stateMachine);
		}
		/**
		 * Both machines start in "Top". transiteToStableState turns that into a stable state by
		 * way of "s1".
		 */
		public StateMachineConfig getTopConfig(String stateMachine) throws EventProcessorException {
			int sm = decodeStateMachine(stateMachine);
			switch (sm) {
				case A1:
					return new StateMachineConfig("Top");
				case A2:
					return new StateMachineConfig("Top");
			}
			throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
		}
		/**
		 * Returns false for both known machines, so neither machine is ever reported as finished.
		 * An unknown name throws. The decoded state values are not used in the result.
		 */
		public boolean isFinal(String stateMachine, StateMachineConfig config) throws EventProcessorException {
   			int sm = decodeStateMachine(stateMachine);
  			switch (sm) {
  				case A1:
  					int stateA1 = _A1.decodeState(config.getActiveState());
					return false;
  				case A2:
  					int stateA2 = _A2.decodeState(config.getActiveState());
					return false;
  			}
  			throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
		}

	}


	/**
	 * Transition logic for machine A1. Stable states are crash, create new, move to player, leave
	 * bounds and do maneuver; Top and s1 are only passed through on entry. Guards query o1.x1 to
	 * o1.x4, and actions call o1.z1, z3, z4, z5, z6, z7 and z9.
	 */
	private class A1EventProcessor {
		/**
		 * Codes for the state names. decodeState maps the spaced names such as "move to player"
		 * onto them, and -1 marks an unknown name.
		 */
		private static final int Top = 1;
		private static final int crash = 2;
		private static final int create_new = 3;
		private static final int move_to_player = 4;
		private static final int leave_bounds = 5;
		private static final int s1 = 6;
		private static final int do_maneuver = 7;

		/**
		 * Exact, case-sensitive match. An unknown or null name gives -1, which lands in the
		 * default branches that throw.
		 */
		private int decodeState(String state) {
			if ("Top".equals(state))
				return Top;
			if ("crash".equals(state))
				return crash;
			if ("create new".equals(state))
				return create_new;
			if ("move to player".equals(state))
				return move_to_player;
			if ("leave bounds".equals(state))
				return leave_bounds;
			if ("s1".equals(state))
				return s1;
			if ("do maneuver".equals(state))
				return do_maneuver;
			return -1;
		}
		/**
		 * Event codes for A1. An event with any other name decodes to -1 and matches no
		 * transition.
		 */
		private static final int e3 = 1;
		private static final int e1 = 2;
		private static final int e101 = 3;
		private static final int e5 = 4;

		/**
		 * Unknown or null event names give -1. lookForTransition then takes no transition and
		 * returns the configuration unchanged.
		 */
		private int decodeEvent(String event) {
			if ("e3".equals(event))
				return e3;
			if ("e1".equals(event))
				return e1;
			if ("e101".equals(event))
				return e101;
			if ("e5".equals(event))
				return e5;
			return -1;
		}

		/**
		 * Shared with A2's processor and with the ObjectsManager; set by init.
		 */
		private CarManager3 o1;
		/**
		 * Bit positions in the per-call BitSet that records which guard queries have already run.
		 * Four indices (0 to 3) match new BitSet(4).
		 */
		private static final int _o1_x4 = 0;
		private static final int _o1_x2 = 1;
		private static final int _o1_x3 = 2;
		private static final int _o1_x1 = 3;
		private void init(ControlledObjectsMap controlledObjectsMap) {
			o1 = (CarManager3) controlledObjectsMap.getControlledObject("o1");
		}

		/**
		 * Runs one event step in three ordered parts: take at most one transition, settle a "Top"
		 * result into a stable state, then hand the event to any submachine of the resulting
		 * state. For example, in "create new" with e1 the result is "move to player", the settle
		 * step leaves it as is, and A2 then receives e1 too.
		 */
		private StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
       		throws Exception {
			config = lookForTransition(event, context, path, config);

			config = transiteToStableState(context, path, config);

			executeSubmachines(event, context, path, config);
			return config;
		}
		/**
		 * Only "move to player" owns a submachine, A2. The other stable states do nothing here.
		 * Top or an unknown name throws, but Top cannot arrive here after the settle step in
		 * process.
		 */
		private void executeSubmachines(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
       		throws Exception {
			int state = decodeState(config.getActiveState());

			switch (state) {
				case crash:
				break;
				case create_new:
				break;
				case move_to_player:
					// The before/after notifications bracket the nested call so listeners can see
					// the submachine step as a unit.
					fireBeforeSubmachineExecution(context, event, path, "move to player", "A2");
					// Passes the same event to A2 through the inherited three-argument process.
					// The child path names A2 inside A1's "move to player" state, so the A2 case
					// of the dispatcher receives it.
					Car3ModelEventProcessor.this.process(event, context, new StateMachinePath(path, "move to player", "A2"));
					fireAfterSubmachineExecution(context, event, path, "move to player", "A2");
				break;
				case leave_bounds:
				break;
				case s1:
				break;
				case do_maneuver:
				break;
				default:
					throw new EventProcessorException("State with name [" + config.getActiveState()
        	          + "] is unknown for state machine [A1]");
			}

		}
		/**
		 * Only a "Top" configuration changes: it passes through "s1" along an unconditional
		 * transition to "create new", running o1.z7 on the way. Any other configuration is
		 * returned as it is.
		 */
		private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config)
       		throws Exception {
			int state = decodeState(config.getActiveState());

			switch (state) {
				case Top:
					{
						// The label strings follow "source#target#event#guard". The event part is
						// empty here because the initial step uses Event.NO_EVENT, and the guard
						// is "true".
						fireComeToState(context, path, "s1");
						Event event = Event.NO_EVENT;
						fireTransitionFound(context, path, "s1", event, "s1#create new##true");
						fireComeToState(context, path, "create new");
						fireBeforeOutputActionExecution(context, path, "s1#create new##true", "o1.z7");
						o1.z7(context);
						fireAfterOutputActionExecution(context, path, "s1#create new##true", "o1.z7");
						return new StateMachineConfig("create new");
					}
			}
			return config;
		}

		/**
		 * Finds the first transition from the current state whose event matches and whose guard
		 * holds, notifies listeners, runs its output actions, and returns the target
		 * configuration. With no match it returns the configuration it was given. Guard queries on
		 * o1 run only when a guard needs them, and at most once per call.
		 */
		private StateMachineConfig lookForTransition(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
        	throws Exception {
			// Cached guard results for this call. They stay false until queried and are meaningful
			// only after the matching BitSet bit is set.
			boolean o1_x4 = false;
			boolean o1_x2 = false;
			boolean o1_x3 = false;
			boolean o1_x1 = false;

			// Memo of which o1 guard queries have run during this call. isInputActionCalculated
			// sets a bit the first time an index is asked for.
			BitSet calculatedInputActions = new BitSet(4);

			int state = decodeState(config.getActiveState());
			int eventCode = decodeEvent(event.getName());

			// Inner switches have no default, so an event with no transition from a stable state
			// breaks out and the method returns the unchanged config.
			switch (state) {
				// From crash only e3 leads anywhere: unconditionally to "create new", with o1.z7
				// run after the state is entered.
				case crash:
				switch (eventCode) {
					case e3:
						{
							fireTransitionCandidate(context, path, "crash", event, "crash#create new#e3#true");
							fireTransitionFound(context, path, "crash", event, "crash#create new#e3#true");
							fireComeToState(context, path, "create new");
							fireBeforeOutputActionExecution(context, path, "crash#create new#e3#true", "o1.z7");
							o1.z7(context);
							fireAfterOutputActionExecution(context, path, "crash#create new#e3#true", "o1.z7");
							return new StateMachineConfig("create new");
						}
				}
				break;
				// e1 moves to "move to player" with no output action. executeSubmachines in the
				// same step then runs A2 for this event.
				case create_new:
				switch (eventCode) {
					case e1:
						{
							fireTransitionCandidate(context, path, "create new", event, "create new#move to player#e1#true");
							fireTransitionFound(context, path, "create new", event, "create new#move to player#e1#true");
							fireComeToState(context, path, "move to player");
							return new StateMachineConfig("move to player");
						}
				}
				break;
				// On e101 guards are tried in priority order: x3 gives crash; otherwise x2 gives
				// leave bounds; otherwise x1 gives do maneuver; otherwise the state stays. For
				// example, x3 false, x2 false and x1 true leads to "do maneuver" with z3, z9 and
				// z1 run in that order.
				case move_to_player:
				switch (eventCode) {
					case e101:
						{
							fireTransitionCandidate(context, path, "move to player", event, "move to player#crash#e101#o1.x3");
							// x3 is queried first, so it runs on every e101 in this state. x2 and
							// x1 are queried only when the earlier guards fail.
							if (!isInputActionCalculated(calculatedInputActions, _o1_x3)) {
								fireBeforeInputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.x3");
								o1_x3 = o1.x3(context);
								fireAfterInputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.x3", new Boolean(o1_x3));
							}
							if (o1_x3) { 
								fireTransitionFound(context, path, "move to player", event, "move to player#crash#e101#o1.x3");

								fireComeToState(context, path, "crash");

								// Output actions run after the state-entry notification, z6 before
								// z4. The same order is used for the e5 transition into crash
								// below.
								fireBeforeOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z6");
								o1.z6(context);
								fireAfterOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z6");

								fireBeforeOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z4");
								o1.z4(context);
								fireAfterOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z4");

								return new StateMachineConfig("crash");
							}
							else {
								// Reached only with x3 false, so "!o1.x3" in this guard already
								// holds and x2 alone decides.
								fireTransitionCandidate(context, path, "move to player", event, "move to player#leave bounds#e101#o1.x2 && !o1.x3");
								if (!isInputActionCalculated(calculatedInputActions, _o1_x2)) {
									fireBeforeInputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.x2");
									o1_x2 = o1.x2(context);
									fireAfterInputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.x2", new Boolean(o1_x2));
								}
								if (o1_x2 && !o1_x3) { 
									fireTransitionFound(context, path, "move to player", event, "move to player#leave bounds#e101#o1.x2 && !o1.x3");

									fireComeToState(context, path, "leave bounds");

									fireBeforeOutputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.z4");
									o1.z4(context);
									fireAfterOutputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.z4");

									fireBeforeOutputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.z7");
									o1.z7(context);
									fireAfterOutputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.z7");

									return new StateMachineConfig("leave bounds");
								}
								else {
									// Reached only when x3 and x2 are both false, so x1 alone
									// decides.
									fireTransitionCandidate(context, path, "move to player", event, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3");
									if (!isInputActionCalculated(calculatedInputActions, _o1_x1)) {
										fireBeforeInputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.x1");
										o1_x1 = o1.x1(context);
										fireAfterInputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.x1", new Boolean(o1_x1));
									}
									if (o1_x1 && !o1_x2 && !o1_x3) { 
										fireTransitionFound(context, path, "move to player", event, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3");

										fireComeToState(context, path, "do maneuver");

										fireBeforeOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z3");
										o1.z3(context);
										fireAfterOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z3");

										fireBeforeOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z9");
										o1.z9(context);
										fireAfterOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z9");

										fireBeforeOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z1");
										o1.z1(context);
										fireAfterOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z1");

										return new StateMachineConfig("do maneuver");
									}
								}
							}
							}
							// No guard held. The state stays "move to player", and
							// executeSubmachines will still pass this event to A2.
							return config;
						// e5 leads to crash with no guard, running z6 then z4, the same actions as
						// the guarded e101 path to crash.
						case e5:
						{
							fireTransitionCandidate(context, path, "move to player", event, "move to player#crash#e5#true");
							fireTransitionFound(context, path, "move to player", event, "move to player#crash#e5#true");
							fireComeToState(context, path, "crash");
							fireBeforeOutputActionExecution(context, path, "move to player#crash#e5#true", "o1.z6");
							o1.z6(context);
							fireAfterOutputActionExecution(context, path, "move to player#crash#e5#true", "o1.z6");
							fireBeforeOutputActionExecution(context, path, "move to player#crash#e5#true", "o1.z4");
							o1.z4(context);
							fireAfterOutputActionExecution(context, path, "move to player#crash#e5#true", "o1.z4");
							return new StateMachineConfig("crash");
						}
				}
				break;
				// Unlike the other transitions, o1.z5 runs before the "move to player" entry is
				// notified rather than after it.
				case leave_bounds:
				switch (eventCode) {
					case e101:
						{
							fireTransitionCandidate(context, path, "leave bounds", event, "leave bounds#move to player#e101#true");
							fireTransitionFound(context, path, "leave bounds", event, "leave bounds#move to player#e101#true");
							fireBeforeOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z5");
							o1.z5(context);
							fireAfterOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z5");
							fireComeToState(context, path, "move to player");
							return new StateMachineConfig("move to player");
						}
				}
				break;
				// On e101, x3 gives crash. Otherwise x4 and x2 are both queried, and x4 with not
				// x2 returns to "move to player" with no actions. Otherwise x2 gives leave bounds,
				// and otherwise the state loops on "do maneuver" with z3, z9 and z1.
				case do_maneuver:
				switch (eventCode) {
					case e101:
						{
							fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#crash#e101#o1.x3");
							if (!isInputActionCalculated(calculatedInputActions, _o1_x3)) {
								fireBeforeInputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.x3");
								o1_x3 = o1.x3(context);
								fireAfterInputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.x3", new Boolean(o1_x3));
							}
							if (o1_x3) { 
								fireTransitionFound(context, path, "do maneuver", event, "do maneuver#crash#e101#o1.x3");

								fireComeToState(context, path, "crash");

								fireBeforeOutputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.z6");
								o1.z6(context);
								fireAfterOutputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.z6");

								fireBeforeOutputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.z4");
								o1.z4(context);
								fireAfterOutputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.z4");

								return new StateMachineConfig("crash");
							}
							else {
								fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3");
								// x4 and x2 are both queried here, before the first guard that
								// uses them, so the later leave-bounds and self-loop guards reuse
								// these cached values without querying again.
								if (!isInputActionCalculated(calculatedInputActions, _o1_x4)) {
									fireBeforeInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x4");
									o1_x4 = o1.x4(context);
									fireAfterInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x4", new Boolean(o1_x4));
								}
								if (!isInputActionCalculated(calculatedInputActions, _o1_x2)) {
									fireBeforeInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x2");
									o1_x2 = o1.x2(context);
									fireAfterInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x2", new Boolean(o1_x2));
								}
								if (o1_x4 && !o1_x2 && !o1_x3) { 
									fireTransitionFound(context, path, "do maneuver", event, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3");

									fireComeToState(context, path, "move to player");

									return new StateMachineConfig("move to player");
								}
								else {
									fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3");
									// Reached only with x3 false, so this depends on x2 alone.
									if (o1_x2 && !o1_x3) { 
										fireTransitionFound(context, path, "do maneuver", event, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3");

										fireComeToState(context, path, "leave bounds");

										fireBeforeOutputActionExecution(context, path, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3", "o1.z4");
										o1.z4(context);
										fireAfterOutputActionExecution(context, path, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3", "o1.z4");

										fireBeforeOutputActionExecution(context, path, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3", "o1.z7");
										o1.z7(context);
										fireAfterOutputActionExecution(context, path, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3", "o1.z7");

										return new StateMachineConfig("leave bounds");
									}
									else {
										fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4");
										// Reached only when x3 and x2 are false and "x4 && !x2"
										// failed, which means x4 is false too. So this self-loop
										// guard holds whenever it is evaluated.
										if (!o1_x2 && !o1_x3 && !o1_x4) { 
											fireTransitionFound(context, path, "do maneuver", event, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4");

											fireComeToState(context, path, "do maneuver");

											fireBeforeOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z3");
											o1.z3(context);
											fireAfterOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z3");

											fireBeforeOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z9");
											o1.z9(context);
											fireAfterOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z9");

											fireBeforeOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z1");
											o1.z1(context);
											fireAfterOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z1");

											return new StateMachineConfig("do maneuver");
										}
									}
								}
							}
							}
							return config;
						// e5 leads to crash with no guard, running z6 then z4 after entry.
						case e5:
						{
							fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#crash#e5#true");
							fireTransitionFound(context, path, "do maneuver", event, "do maneuver#crash#e5#true");
							fireComeToState(context, path, "crash");
							fireBeforeOutputActionExecution(context, path, "do maneuver#crash#e5#true", "o1.z6");
							o1.z6(context);
							fireAfterOutputActionExecution(context, path, "do maneuver#crash#e5#true", "o1.z6");
							fireBeforeOutputActionExecution(context, path, "do maneuver#crash#e5#true", "o1.z4");
							o1.z4(context);
							fireAfterOutputActionExecution(context, path, "do maneuver#crash#e5#true", "o1.z4");
							return new StateMachineConfig("crash");
						}
				}
				break;
				// Top, s1 or an unknown name is not a stable state here. Process always settles
				// Top first, so reaching this branch means the configuration was set elsewhere.
				default:
				throw new EventProcessorException("Incorrect stable state [" + config.getActiveState() 
                	+ "] in state machine [A1]");
			}
			return config;
		}

	}


	/**
	 * Transition logic for machine A2, which runs only nested under A1's "move to player". Stable
	 * states are advance, move to player and lead, and each reacts only to e101 with the same
	 * guard chain. Guards query o1.x1, x2, x3, x5 and x6.
	 */
	private class A2EventProcessor {
		/**
		 * Codes for A2's state names; -1 from decodeState marks an unknown name.
		 */
		private static final int Top = 1;
		private static final int advance = 2;
		private static final int move_to_player = 3;
		private static final int lead = 4;
		private static final int s1 = 5;

		/**
		 * Exact, case-sensitive match. The names "Top", "move to player" and "s1" are also used by
		 * A1, but each machine keeps its own configuration, so they do not collide.
		 */
		private int decodeState(String state) {
			if ("Top".equals(state))
				return Top;
			if ("advance".equals(state))
				return advance;
			if ("move to player".equals(state))
				return move_to_player;
			if ("lead".equals(state))
				return lead;
			if ("s1".equals(state))
				return s1;
			return -1;
		}
		/**
		 * A2 reacts only to e101. Every other event decodes to -1 and leaves the state unchanged.
		 */
		private static final int e101 = 1;

		/**
		 * Null or any other name gives -1.
		 */
		private int decodeEvent(String event) {
			if ("e101".equals(event))
				return e101;
			return -1;
		}

		/**
		 * Same CarManager3 instance that A1 uses, resolved in init from the shared map.
		 */
		private CarManager3 o1;
		/**
		 * Bit positions for the five guard queries. Indices 0 to 4 match new BitSet(5).
		 */
		private static final int _o1_x6 = 0;
		private static final int _o1_x5 = 1;
		private static final int _o1_x2 = 2;
		private static final int _o1_x3 = 3;
		private static final int _o1_x1 = 4;
		private void init(ControlledObjectsMap controlledObjectsMap) {
			o1 = (CarManager3) controlledObjectsMap.getControlledObject("o1");
		}

		/**
		 * Same three-step order as A1's process. The last step only validates the state, because
		 * A2 has no submachines.
		 */
		private StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
       		throws Exception {
			config = lookForTransition(event, context, path, config);

			config = transiteToStableState(context, path, config);

			executeSubmachines(event, context, path, config);
			return config;
		}
		/**
		 * No A2 state has a submachine. This only rejects Top or an unknown state with
		 * EventProcessorException.
		 */
		private void executeSubmachines(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
       		throws Exception {
			int state = decodeState(config.getActiveState());

			switch (state) {
				case advance:
				break;
				case move_to_player:
				break;
				case lead:
				break;
				case s1:
				break;
				default:
					throw new EventProcessorException("State with name [" + config.getActiveState()
        	          + "] is unknown for state machine [A2]");
			}

		}
		/**
		 * A "Top" configuration goes through "s1" to "move to player", running z2, z8 and z1 in
		 * order. Those are the same actions as the e101 transitions into "move to player". Other
		 * configurations are returned unchanged.
		 */
		private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config)
       		throws Exception {
			int state = decodeState(config.getActiveState());

			switch (state) {
				case Top:
					{
						fireComeToState(context, path, "s1");
						Event event = Event.NO_EVENT;
						fireTransitionFound(context, path, "s1", event, "s1#move to player##true");
						fireComeToState(context, path, "move to player");
						fireBeforeOutputActionExecution(context, path, "s1#move to player##true", "o1.z2");
						o1.z2(context);
						fireAfterOutputActionExecution(context, path, "s1#move to player##true", "o1.z2");
						fireBeforeOutputActionExecution(context, path, "s1#move to player##true", "o1.z8");
						o1.z8(context);
						fireAfterOutputActionExecution(context, path, "s1#move to player##true", "o1.z8");
						fireBeforeOutputActionExecution(context, path, "s1#move to player##true", "o1.z1");
						o1.z1(context);
						fireAfterOutputActionExecution(context, path, "s1#move to player##true", "o1.z1");
						return new StateMachineConfig("move to player");
					}
			}
			return config;
		}

		/**
		 * Each stable state's e101 handling tries the same three targets in order: advance when
		 * x1, x2 and x3 are false and x5 is true (z1); move to player when all five are false (z2,
		 * z8, z1); lead when x6 alone is true (z9, z1). For example, x1 to x5 false and x6 true
		 * leads to "lead".
		 */
		private StateMachineConfig lookForTransition(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
        	throws Exception {
			// Per-call cached guard values. Only the ones whose bit gets set in the BitSet below
			// are ever read meaningfully.
			boolean o1_x6 = false;
			boolean o1_x5 = false;
			boolean o1_x2 = false;
			boolean o1_x3 = false;
			boolean o1_x1 = false;

			// Cleared for each call, so every event re-queries o1 at most once per guard.
			BitSet calculatedInputActions = new BitSet(5);

			int state = decodeState(config.getActiveState());
			int eventCode = decodeEvent(event.getName());

			// Events other than e101 fall out of each inner switch and return the config
			// unchanged.
			switch (state) {
				case advance:
				switch (eventCode) {
					case e101:
						{
							fireTransitionCandidate(context, path, "advance", event, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5");
							// x5, x2, x3 and x1 are all queried up front because the first guard
							// uses all four. x6 is queried only if that guard fails.
							if (!isInputActionCalculated(calculatedInputActions, _o1_x5)) {
								fireBeforeInputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x5");
								o1_x5 = o1.x5(context);
								fireAfterInputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x5", new Boolean(o1_x5));
							}
							if (!isInputActionCalculated(calculatedInputActions, _o1_x2)) {
								fireBeforeInputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x2");
								o1_x2 = o1.x2(context);
								fireAfterInputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x2", new Boolean(o1_x2));
							}
							if (!isInputActionCalculated(calculatedInputActions, _o1_x3)) {
								fireBeforeInputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x3");
								o1_x3 = o1.x3(context);
								fireAfterInputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x3", new Boolean(o1_x3));
							}
							if (!isInputActionCalculated(calculatedInputActions, _o1_x1)) {
								fireBeforeInputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x1");
								o1_x1 = o1.x1(context);
								fireAfterInputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x1", new Boolean(o1_x1));
							}
							if (!o1_x1 && !o1_x2 && !o1_x3 && o1_x5) { 
								fireTransitionFound(context, path, "advance", event, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5");

								fireComeToState(context, path, "advance");

								fireBeforeOutputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z1");
								o1.z1(context);
								fireAfterOutputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z1");

								return new StateMachineConfig("advance");
							}
							else {
								// The second and third guards reuse the cached x1, x2, x3 and x5
								// values. Only x6 is new.
								fireTransitionCandidate(context, path, "advance", event, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6");
								if (!isInputActionCalculated(calculatedInputActions, _o1_x6)) {
									fireBeforeInputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.x6");
									o1_x6 = o1.x6(context);
									fireAfterInputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.x6", new Boolean(o1_x6));
								}
								if (!o1_x1 && !o1_x2 && !o1_x3 && !o1_x5 && !o1_x6) { 
									fireTransitionFound(context, path, "advance", event, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6");

									fireComeToState(context, path, "move to player");

									fireBeforeOutputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z2");
									o1.z2(context);
									fireAfterOutputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z2");

									fireBeforeOutputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z8");
									o1.z8(context);
									fireAfterOutputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z8");

									fireBeforeOutputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z1");
									o1.z1(context);
									fireAfterOutputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z1");

									return new StateMachineConfig("move to player");
								}
								else {
									// x6 was queried just above, so this guard uses cached values
									// only.
									fireTransitionCandidate(context, path, "advance", event, "advance#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6");
									if (!o1_x1 && !o1_x2 && !o1_x3 && !o1_x5 && o1_x6) { 
										fireTransitionFound(context, path, "advance", event, "advance#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6");

										fireComeToState(context, path, "lead");

										fireBeforeOutputActionExecution(context, path, "advance#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6", "o1.z9");
										o1.z9(context);
										fireAfterOutputActionExecution(context, path, "advance#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6", "o1.z9");

										fireBeforeOutputActionExecution(context, path, "advance#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6", "o1.z1");
										o1.z1(context);
										fireAfterOutputActionExecution(context, path, "advance#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6", "o1.z1");

										return new StateMachineConfig("lead");
									}
								}
							}
							}
							// The state stays "advance" only when x1, x2 or x3 is true. With all
							// three false, x5 or x6 picks one of the three targets.
							return config;
				}
				break;
				// Same guards and targets as in "advance"; the all-false case re-enters "move to
				// player" and runs z2, z8 and z1 again.
				case move_to_player:
				switch (eventCode) {
					case e101:
						{
							fireTransitionCandidate(context, path, "move to player", event, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5");
							if (!isInputActionCalculated(calculatedInputActions, _o1_x5)) {
								fireBeforeInputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x5");
								o1_x5 = o1.x5(context);
								fireAfterInputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x5", new Boolean(o1_x5));
							}
							if (!isInputActionCalculated(calculatedInputActions, _o1_x2)) {
								fireBeforeInputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x2");
								o1_x2 = o1.x2(context);
								fireAfterInputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x2", new Boolean(o1_x2));
							}
							if (!isInputActionCalculated(calculatedInputActions, _o1_x3)) {
								fireBeforeInputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x3");
								o1_x3 = o1.x3(context);
								fireAfterInputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x3", new Boolean(o1_x3));
							}
							if (!isInputActionCalculated(calculatedInputActions, _o1_x1)) {
								fireBeforeInputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x1");
								o1_x1 = o1.x1(context);
								fireAfterInputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x1", new Boolean(o1_x1));
							}
							if (!o1_x1 && !o1_x2 && !o1_x3 && o1_x5) { 
								fireTransitionFound(context, path, "move to player", event, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5");

								fireComeToState(context, path, "advance");

								fireBeforeOutputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z1");
								o1.z1(context);
								fireAfterOutputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z1");

								return new StateMachineConfig("advance");
							}
							else {
								fireTransitionCandidate(context, path, "move to player", event, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6");
								if (!isInputActionCalculated(calculatedInputActions, _o1_x6)) {
									fireBeforeInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.x6");
									o1_x6 = o1.x6(context);
									fireAfterInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.x6", new Boolean(o1_x6));
								}
								if (!o1_x1 && !o1_x2 && !o1_x3 && !o1_x5 && !o1_x6) { 
									fireTransitionFound(context, path, "move to player", event, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6");

									fireComeToState(context, path, "move to player");

									fireBeforeOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z2");
									o1.z2(context);
									fireAfterOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z2");

									fireBeforeOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z8");
									o1.z8(context);
									fireAfterOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z8");

									fireBeforeOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z1");
									o1.z1(context);
									fireAfterOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z1");

									return new StateMachineConfig("move to player");
								}
								else {
									fireTransitionCandidate(context, path, "move to player", event, "move to player#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6");
									if (!o1_x1 && !o1_x2 && !o1_x3 && !o1_x5 && o1_x6) { 
										fireTransitionFound(context, path, "move to player", event, "move to player#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6");

										fireComeToState(context, path, "lead");

										fireBeforeOutputActionExecution(context, path, "move to player#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6", "o1.z9");
										o1.z9(context);
										fireAfterOutputActionExecution(context, path, "move to player#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6", "o1.z9");

										fireBeforeOutputActionExecution(context, path, "move to player#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6", "o1.z1");
										o1.z1(context);
										fireAfterOutputActionExecution(context, path, "move to player#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6", "o1.z1");

										return new StateMachineConfig("lead");
									}
								}
							}
							}
							// Stays in "move to player" only when x1, x2 or x3 is true.
							return config;
				}
				break;
				// Same guards and targets again. When x6 alone is true it loops on "lead", running
				// z9 then z1.
				case lead:
				switch (eventCode) {
					case e101:
						{
							fireTransitionCandidate(context, path, "lead", event, "lead#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5");
							if (!isInputActionCalculated(calculatedInputActions, _o1_x5)) {
								fireBeforeInputActionExecution(context, path, "lead#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x5");
								o1_x5 = o1.x5(context);
								fireAfterInputActionExecution(context, path, "lead#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x5", new Boolean(o1_x5));
							}
							if (!isInputActionCalculated(calculatedInputActions, _o1_x2)) {
								fireBeforeInputActionExecution(context, path, "lead#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x2");
								o1_x2 = o1.x2(context);
								fireAfterInputActionExecution(context, path, "lead#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x2", new Boolean(o1_x2));
							}
							if (!isInputActionCalculated(calculatedInputActions, _o1_x3)) {
								fireBeforeInputActionExecution(context, path, "lead#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x3");
								o1_x3 = o1.x3(context);
								fireAfterInputActionExecution(context, path, "lead#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x3", new Boolean(o1_x3));
							}
							if (!isInputActionCalculated(calculatedInputActions, _o1_x1)) {
								fireBeforeInputActionExecution(context, path, "lead#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x1");
								o1_x1 = o1.x1(context);
								fireAfterInputActionExecution(context, path, "lead#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.x1", new Boolean(o1_x1));
							}
							if (!o1_x1 && !o1_x2 && !o1_x3 && o1_x5) { 
								fireTransitionFound(context, path, "lead", event, "lead#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5");

								fireComeToState(context, path, "advance");

								fireBeforeOutputActionExecution(context, path, "lead#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z1");
								o1.z1(context);
								fireAfterOutputActionExecution(context, path, "lead#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z1");

								return new StateMachineConfig("advance");
							}
							else {
								fireTransitionCandidate(context, path, "lead", event, "lead#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6");
								if (!isInputActionCalculated(calculatedInputActions, _o1_x6)) {
									fireBeforeInputActionExecution(context, path, "lead#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.x6");
									o1_x6 = o1.x6(context);
									fireAfterInputActionExecution(context, path, "lead#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.x6", new Boolean(o1_x6));
								}
								if (!o1_x1 && !o1_x2 && !o1_x3 && !o1_x5 && !o1_x6) { 
									fireTransitionFound(context, path, "lead", event, "lead#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6");

									fireComeToState(context, path, "move to player");

									fireBeforeOutputActionExecution(context, path, "lead#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z2");
									o1.z2(context);
									fireAfterOutputActionExecution(context, path, "lead#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z2");

									fireBeforeOutputActionExecution(context, path, "lead#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z8");
									o1.z8(context);
									fireAfterOutputActionExecution(context, path, "lead#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z8");

									fireBeforeOutputActionExecution(context, path, "lead#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z1");
									o1.z1(context);
									fireAfterOutputActionExecution(context, path, "lead#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && !o1.x6", "o1.z1");

									return new StateMachineConfig("move to player");
								}
								else {
									fireTransitionCandidate(context, path, "lead", event, "lead#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6");
									if (!o1_x1 && !o1_x2 && !o1_x3 && !o1_x5 && o1_x6) { 
										fireTransitionFound(context, path, "lead", event, "lead#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6");

										fireComeToState(context, path, "lead");

										fireBeforeOutputActionExecution(context, path, "lead#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6", "o1.z9");
										o1.z9(context);
										fireAfterOutputActionExecution(context, path, "lead#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6", "o1.z9");

										fireBeforeOutputActionExecution(context, path, "lead#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6", "o1.z1");
										o1.z1(context);
										fireAfterOutputActionExecution(context, path, "lead#lead#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5 && o1.x6", "o1.z1");

										return new StateMachineConfig("lead");
									}
								}
							}
							}
							// Stays in "lead" only when x1, x2 or x3 is true.
							return config;
				}
				break;
				// Top, s1 or an unknown state name is rejected; process settles Top before this
				// can be reached.
				default:
				throw new EventProcessorException("Incorrect stable state [" + config.getActiveState() 
                	+ "] in state machine [A2]");
			}
			return config;
		}

	}


    /**
     * Test-and-set on the memo: returns the bit's old value and marks it set. For example, the
     * first call with index 2 returns false and sets bit 2, and a second call returns true, so the
     * caller keeps its cached boolean instead of querying o1 again.
     */
    private static boolean isInputActionCalculated(BitSet calculatedInputActions, int index) {
        boolean wasCalculated = calculatedInputActions.get(index);
        if (!wasCalculated) {
            calculatedInputActions.set(index);
        }

        return wasCalculated;
    }
}
