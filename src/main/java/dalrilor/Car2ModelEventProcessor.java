/*
 * Runs two nested state machines, A1 and A2, against one controlled object. Each incoming event
 * becomes a guarded transition: input calls on that object pick the target, and output calls run
 * after the target is announced. The static entry points build a model engine around an
 * ObjectsManager, which lazily creates a single controlled object "o1" and a single event provider
 * "p1" per manager, and then start the engine with a logger, a fatal-error handler and an optional
 * debugger. setControlledObjectsMap must run before any event is processed, because it is the only
 * place that gives "o1" to both per-machine processors. After that, process dispatches by machine
 * name. While A1 is in "move to player", A1 forwards the same event into A2, and
 * Model1ModelStructure supplies the root path, top configurations and config managers.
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
import ru.ifmo.control.manager.CarManager2;

/**
 * Acts as the engine's event processor. The inherited base class calls process and
 * transiteToStableState with a path naming the machine, and this class routes each call to the
 * matching inner processor.
 */
public class Car2ModelEventProcessor extends AbstractEventProcessor {
  /**
   * Maps a machine name to its switch constant. Any other name, including null (because the
   * literal is the receiver of equals), gives -1, which every caller sends to its throwing default
   * branch.
   */
  private int decodeStateMachine(String sm) {
    if ("A1".equals(sm)) return A1;
    else if ("A2".equals(sm)) return A2;
    else return -1;
  }
  /**
   * Built as an inner instance because its isFinal calls into _A1 and _A2, and its
   * decodeStateMachine calls use this outer object.
   */
  private ModelStructure modelStructure = new Model1ModelStructure();
  /**
   * These ints exist only as switch labels for decodeStateMachine results, so they must differ
   * from each other and from -1.
   */
  private static final int A1 = 1;
  private static final int A2 = 2;
  /**
   * One processor per machine. They hold no per-event state, only the "o1" reference set in init,
   * so a single instance serves every event and every path.
   */
  private A1EventProcessor _A1 = new A1EventProcessor();
  private A2EventProcessor _A2 = new A2EventProcessor();
  /**
   * Builds a queued engine, adds a logging listener and an exception handler, optionally starts a
   * debugger, and then starts the engine. Listeners and handlers are attached before start so that
   * the first event is already covered.
   */
  public static void run(int debuggerPort, boolean debuggerSuspend) throws InterruptedException, EventProcessorException, CommonException, IOException
  { ModelEngine engine;
    final Log log;
    // true selects the QueuedHandler in createModelEngine.
    engine = createModelEngine(true);
    log = LogFactory.getLog(Car2ModelEventProcessor.class);
    engine.getEventProcessor().addEventProcessorListener(new SimpleLogger(log));
    // Engine-level errors reach this handler and are logged as fatal with their chained message
    // and root cause. They are not rethrown from here.
    engine.getEventProcessor().addExceptionHandler(new ExceptionHandler() {
      public void handleException(StateMachineContext context, SystemException e) {
        log.fatal(e.getChainedMessage(), e.getRootException());
      }
    });
    // A port of zero or below, including the -1 that main uses when no port is set, skips the
    // debugger entirely.
    if (debuggerPort > 0) {
      AppDebugger debugger = new AppDebugger(debuggerPort, debuggerSuspend, new JavaSpecificMessageCoder(), engine);
      debugger.start();
    }
    // Started after the optional debugger, so a debugger asked to suspend is already attached when
    // the engine begins.
    engine.start();
  }
  /**
   * Reads the debugger settings from system properties rather than from args, so args are ignored.
   */
  public static void main(String[] args) throws Exception {
    // Commons Lang returns the default -1 when the property is missing or not a number, which
    // means no debugger.
    int debuggerPort = NumberUtils.stringToInt(System.getProperty("debugger.port"), -1);
    // Commons Lang treats null as false, and treats words such as "true", "yes" and "on", in any
    // case, as true.
    boolean debuggerSuspend = BooleanUtils.toBoolean(System.getProperty("debugger.suspend"));
    run(debuggerPort, debuggerSuspend);
  }
  /**
   * Each call makes a fresh ObjectsManager and a fresh processor, so separate engines share no
   * controlled object or provider.
   */
  public static ModelEngine createModelEngine(boolean useEventQueue) throws CommonException {
    ModelEngine engine;
    ObjectsManager objectsManager;
    objectsManager = new ObjectsManager();
    // Picks a QueuedHandler when useEventQueue is true and a StrictHandler otherwise, then passes
    // both managers from the same ObjectsManager so they refer to the same lazily built objects.
    engine = ModelEngine.createStandAlone(useEventQueue ? new QueuedHandler() : new StrictHandler(),
      new Car2ModelEventProcessor(),
      objectsManager.getControlledObjectsManager(),
      objectsManager.getEventProvidersManager());
    return engine;

  }
  /**
   * Owns the two lazily created instances. The inner manager classes read and write the outer
   * fields o1 and p1 directly, so both managers of one ObjectsManager see the same objects.
   */
  public static class ObjectsManager {
    /**
     * Null until the first lookup by name, after which the same instance is returned on every
     * later lookup.
     */
    private CarManager2 o1 = null;
    private CarEventProvider p1 = null;
    /**
     * Both managers are created eagerly in the constructor, so the getters never return null.
     */
    private ControlledObjectsManager controlledObjectsManager;
    private EventProvidersManager eventProvidersManager;
    public ObjectsManager() {
      controlledObjectsManager = new ControlledObjectsManagerImpl();
      eventProvidersManager = new EventProvidersManagerImpl();
    }
    public ControlledObjectsManager getControlledObjectsManager() {
      return controlledObjectsManager;
    }
    public EventProvidersManager getEventProvidersManager() {
      return eventProvidersManager;
    }
    /**
     * Resolves controlled objects by name. Only "o1" exists.
     */
    private class ControlledObjectsManagerImpl implements ControlledObjectsManager {
      /**
       * Needs no setup or teardown, because the object is created on first lookup instead.
       */
      public void init(ModelEngine engine) throws CommonException {
      }
      public void dispose() {
      }
      /**
       * Creates the CarManager2 on the first request and returns that same instance afterwards.
       * Any name other than "o1" throws IllegalArgumentException; for example, "o2" gives the
       * message "Controlled object with name [o2] wasn't found".
       */
      public ControlledObject getControlledObject(String coName) {
        // The null-safe equals sends a null name to the exception branch rather than failing here.
        if (StringUtils.equals(coName, "o1")) {
          if (o1 == null) {
            o1 = new CarManager2();
          }
          return o1;
        } else {
          throw new IllegalArgumentException(new StringBuilder().append("Controlled object with name [").append(coName).append("] wasn't found").toString());
        }
      }
    }
    /**
     * Resolves event providers by name. Only "p1" exists, and it is created on first use.
     */
    private class EventProvidersManagerImpl implements EventProvidersManager {
      /**
       * Disposed together with p1 in dispose. Nothing in this class adds to the list.
       */
      private List nonameEventProviders = new ArrayList();
      /**
       * Going through getEventProvider creates p1 here if nothing has asked for it yet, so init
       * always works on a real provider.
       */
      public void init(ModelEngine engine) throws CommonException {
        EventProvider ep;
        ep = getEventProvider("p1");
        ep.init(engine);
      }
      /**
       * Disposes p1 first, then every entry of the list in order.
       */
      public void dispose() {
        EventProvider ep;
        Iterator i;
        // If init never ran, this lookup creates a new provider only to dispose it at once.
        ep = getEventProvider("p1");
        ep.dispose();
        i = nonameEventProviders.iterator();
        while (i.hasNext()) {
          ep = (EventProvider) i.next();
          ep.dispose();
        }
      }
      /**
       * Same lazy pattern as getControlledObject. The first call builds the CarEventProvider,
       * later calls return it, and an unknown or null name throws IllegalArgumentException.
       */
      public EventProvider getEventProvider(String epName) {
        if (StringUtils.equals(epName, "p1")) {
          if (p1 == null) {
            p1 = new CarEventProvider();
          }
          return p1;
        } else {
          throw new IllegalArgumentException(new StringBuilder().append("Event provider with name [").append(epName).append("] wasn't found").toString());
        }
      }
    }
  }
  
  
  /**
   * Returns the one Model1ModelStructure built with this processor.
   */
  public ModelStructure getModelStructure() {
    return modelStructure;
  }
  /**
   * The base class stores the map first. Then each inner processor takes its "o1" reference,
   * because their o1 fields start null and are set only here. If this step is skipped, the first
   * output or input call throws NullPointerException.
   */
  public void setControlledObjectsMap(ControlledObjectsMap controlledObjectsMap) {
    super.setControlledObjectsMap(controlledObjectsMap);
    _A1.init(controlledObjectsMap);
    _A2.init(controlledObjectsMap);
  }
  /**
   * Dispatches one event for the machine named in path. Every non-SystemException failure,
   * including an EventProcessorException that is not a SystemException, leaves this method wrapped
   * in a SystemException. SystemExceptions pass through unchanged.
   */
  protected StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws SystemException {
    int sm;
    // The machine name comes from the path, not from config, so the same config object is read by
    // whichever machine the path names.
    sm = decodeStateMachine(path.getStateMachine());
    try {
      switch (sm) {
        case A1:
          return _A1.process(event, context, path, config);
        case A2:
          return _A2.process(event, context, path, config);
        // A path naming anything other than A1 or A2 ends up here and, through the catch below,
        // reaches the caller as a SystemException.
        default:
          throw new EventProcessorException(new StringBuilder().append("Unknown state machine [").append(path.getStateMachine()).append("]").toString());
      }
    } catch (Exception e) {
      // The cast keeps the original exception and its chain instead of wrapping a SystemException
      // in another one.
      if (e instanceof SystemException) throw (SystemException) e;
      else throw new SystemException(e);
    }
  }
  /**
   * Same dispatch and wrapping as process, but only settles automatic transitions, with no event.
   */
  protected StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws SystemException {
    int sm;
    sm = decodeStateMachine(path.getStateMachine());
    try {
      switch (sm) {
        case A1:
          return _A1.transiteToStableState(context, path, config);
        case A2:
          return _A2.transiteToStableState(context, path, config);
        default:
          throw new EventProcessorException(new StringBuilder().append("Unknown state machine [").append(path.getStateMachine()).append("]").toString());
      }
    } catch (Exception e) {
      if (e instanceof SystemException) throw (SystemException) e;
      else throw new SystemException(e);
    }
  }
  /**
   * Static description of the model. A1 is the root, both machines start at "Top", and each has
   * its own config manager.
   */
  private class Model1ModelStructure implements ModelStructure {
    /**
     * Keyed by machine name, with one DistinguishConfigManager per machine.
     */
    private Map configManagers = new HashMap();
    private Model1ModelStructure() {
      configManagers.put("A1", new DistinguishConfigManager());
      configManagers.put("A2", new DistinguishConfigManager());
    }
    /**
     * A fresh path naming only A1 on every call. A2 is reached only through A1's "move to player"
     * state.
     */
    public StateMachinePath getRootPath() throws EventProcessorException {
      return new StateMachinePath("A1");
    }
    /**
     * A plain map lookup, so an unknown machine name returns null here instead of throwing, unlike
     * the other lookups in this class.
     */
    public StateMachineConfigManager getConfigManager(String stateMachine) throws EventProcessorException {
      return (StateMachineConfigManager) configManagers.get(stateMachine);
    }
    /**
     * Both known machines start in a configuration named "Top". Their transiteToStableState
     * methods turn "Top" into a real state on first use.
     */
    public StateMachineConfig getTopConfig(String stateMachine) throws EventProcessorException {
      int sm;
      sm = decodeStateMachine(stateMachine);
      switch (sm) {
        case A1:
          return new StateMachineConfig("Top");
        case A2:
          return new StateMachineConfig("Top");
        default:
          throw new EventProcessorException(new StringBuilder().append("Unknown state machine [").append(stateMachine).append("]").toString());
      }
    }
    /**
     * Returns false for both known machines and throws for any other name. The decodeState calls
     * have no effect on the result.
     */
    public boolean isFinal(String stateMachine, StateMachineConfig config) throws EventProcessorException {
      int sm;
      sm = decodeStateMachine(stateMachine);
      switch (sm) {
        case A1:
  _A1.decodeState(config.getActiveState());
       return false;
        case A2:
  _A2.decodeState(config.getActiveState());
       return false;
        default:
          throw new EventProcessorException(new StringBuilder().append("Unknown state machine [").append(stateMachine).append("]").toString());
      }
    }
  }
  /**
   * A1's transition logic for its stable states "create new", "move to player", "do maneuver",
   * "leave bounds" and "crash". It also has the entry state "Top" and the pseudo state "s1", which
   * transiteToStableState passes through.
   */
  private class A1EventProcessor {
    /**
     * State ids returned by decodeState. They only need to be unique within this class, since
     * event ids are switched on separately.
     */
    private static final int Top = 1;
    private static final int s1 = 2;
    private static final int create_new = 3;
    private static final int crash = 4;
    private static final int move_to_player = 5;
    private static final int leave_bounds = 6;
    private static final int do_maneuver = 7;
    /**
     * Event ids returned by decodeEvent. They overlap numerically with the state ids, which is
     * harmless because the two kinds are never compared.
     */
    private static final int e3 = 1;
    private static final int e1 = 2;
    private static final int e101 = 3;
    private static final int e5 = 4;
    private CarManager2 o1;
    /**
     * Bit positions in the per-event BitSet. Each input function gets its own slot from 0 to 3,
     * matching the BitSet size of 4.
     */
    private static final int _o1_x4 = 0;
    private static final int _o1_x2 = 1;
    private static final int _o1_x3 = 2;
    private static final int _o1_x1 = 3;
    /**
     * Names must match exactly, spaces included. "create new" works, but "create_new" gives -1 and
     * ends in a throwing default.
     */
    private int decodeState(String state) {
      if ("Top".equals(state)) return Top;
      else if ("s1".equals(state)) return s1;
      else if ("create new".equals(state)) return create_new;
      else if ("crash".equals(state)) return crash;
      else if ("move to player".equals(state)) return move_to_player;
      else if ("leave bounds".equals(state)) return leave_bounds;
      else if ("do maneuver".equals(state)) return do_maneuver;
      else return -1;
    }
    /**
     * Events that A1 does not know map to -1, so every inner switch falls to its default and
     * leaves config unchanged.
     */
    private int decodeEvent(String event) {
      if ("e3".equals(event)) return e3;
      else if ("e1".equals(event)) return e1;
      else if ("e101".equals(event)) return e101;
      else if ("e5".equals(event)) return e5;
      else return -1;
    }
    /**
     * Takes the shared "o1" object from the map and casts it to CarManager2. The cast fails if the
     * map supplies another type.
     */
    private void init(ControlledObjectsMap controlledObjectsMap) {
      o1 = (CarManager2) controlledObjectsMap.getControlledObject("o1");
    }
    /**
     * Order matters. First the event may move the machine from one stable state to another, then
     * any automatic step from "Top" is settled, and only then does the resulting state get to run
     * its nested machine.
     */
    private StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
      config = lookForTransition(event, context, path, config);
      config = transiteToStableState(context, path, config);
      executeSubmachines(event, context, path, config);
      return config;
    }
    /**
     * Only "move to player" has a nested machine. The other stable states return at once, and a
     * state name not listed here, such as "Top", throws.
     */
    private void executeSubmachines(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
      
      int state;
      state = decodeState(config.getActiveState());
      switch (state) {
        case s1:
          return;
        case create_new:
          return;
        case leave_bounds:
          return;
        case do_maneuver:
          return;
        case crash:
          return;
        case move_to_player:
          // Runs A2 with the same event under a path extended by this state and by "A2", with
          // before and after notifications around it. This also happens right after A1 enters the
          // state, so the entering event reaches A2 too.
          fireBeforeSubmachineExecution(context, event, path, "move to player", "A2");
          Car2ModelEventProcessor.this.process(event, context, new StateMachinePath(path, "move to player", "A2"));
          fireAfterSubmachineExecution(context, event, path, "move to player", "A2");
          return;
        // Reached for "Top", for "s1" or for an unrecognised name.
        default:
          throw new EventProcessorException(new StringBuilder().append("State with name [").append(config.getActiveState()).append("] is unknown for state machine [A1]").toString());
      }
    }
    /**
     * Only "Top" has an automatic step. Every other state is already stable and is returned as is.
     */
    private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
      
      Event event;
      int stateId;
      stateId = decodeState(config.getActiveState());
      switch (stateId) {
        // The entry path goes through pseudo state "s1" into "create new" and runs z7 once. For
        // example, the first event on a fresh A1 starts from config "Top" and leaves it in "create
        // new".
        case Top:
          fireComeToState(context, path, "s1");
           event = Event.NO_EVENT;//A1#Top#@NoEvent@#s1
          fireTransitionFound(context, path, "s1", event, "s1#create new##true");
          fireComeToState(context, path, "create new");
          // Output calls always run after the target state is announced and before the new config
          // is returned, in the order listed.
          fireBeforeOutputActionExecution(context, path, "s1#create new##true", "o1.z7");
          o1.z7(context);
          fireAfterOutputActionExecution(context, path, "s1#create new##true", "o1.z7");
          return new StateMachineConfig("create new");
        default:
          return config;
      }
    }
    /**
     * Finds at most one transition for the current stable state and event. Within a state the
     * guards are tried in the order written, and the first true guard wins. Input calls are made
     * lazily, and each runs at most once per event.
     */
    private StateMachineConfig lookForTransition(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
      // These locals start false and are only meaningful once their bit is set. Later guards reuse
      // a value computed for an earlier guard instead of calling again.
      boolean o1_x4 = false, o1_x2 = false, o1_x3 = false, o1_x1 = false;
      // Created fresh for each call, so cached input results never leak into the next event.
      BitSet calculatedInputActions = new BitSet(4);
      int stateId, eventId;
      stateId = decodeState(config.getActiveState());
      eventId = decodeEvent(event.getName());
      switch (stateId) {
        // The only way out of "create new" is e1, which has no guard and no output call. The
        // nested A2 is then started by executeSubmachines.
        case create_new:
          switch (eventId) {
            case e1:
              fireTransitionCandidate(context, path, "create new", event, "create new#move to player#e1#true");
              fireTransitionFound(context, path, "create new", event, "create new#move to player#e1#true");
              fireComeToState(context, path, "move to player");
              return new StateMachineConfig("move to player");
            default:
              return config;
          }
        // e101 always leaves "leave bounds" for "move to player" and runs z5 on the way.
        case leave_bounds:
          switch (eventId) {
            case e101:
              fireTransitionCandidate(context, path, "leave bounds", event, "leave bounds#move to player#e101#true");
              fireTransitionFound(context, path, "leave bounds", event, "leave bounds#move to player#e101#true");
              fireBeforeOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z5");
              o1.z5(context);
              fireAfterOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z5");
              fireComeToState(context, path, "move to player");
              return new StateMachineConfig("move to player");
            default:
              return config;
          }
        // Four guards that cover every combination. x3 true goes to "crash"; otherwise x2 true
        // goes to "leave bounds", x4 true with x2 false goes to "move to player", and both false
        // stay in "do maneuver".
        case do_maneuver:
          switch (eventId) {
            case e101:
              fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#crash#e101#o1.x3");
              // The first guard of this state, so x3 is always evaluated here and is cached for
              // the later guards.
              if (!isInputActionCalculated(calculatedInputActions, _o1_x3)) {
                fireBeforeInputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.x3");
                o1_x3 = o1.x3(context);
                fireAfterInputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.x3", o1_x3 ? Boolean.TRUE : Boolean.FALSE);
              }
              // The crash branch runs z6 and then z4, the same pair as the e5 crash transitions.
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
              // This candidate evaluates x4 and x2. x3 is already cached, so its call is skipped.
              fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3");
              if (!isInputActionCalculated(calculatedInputActions, _o1_x4)) {
                fireBeforeInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x4");
                o1_x4 = o1.x4(context);
                fireAfterInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x4", o1_x4 ? Boolean.TRUE : Boolean.FALSE);
              }
              if (!isInputActionCalculated(calculatedInputActions, _o1_x2)) {
                fireBeforeInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x2");
                o1_x2 = o1.x2(context);
                fireAfterInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x2", o1_x2 ? Boolean.TRUE : Boolean.FALSE);
              }
              // Example: x3 false, x4 true and x2 false select "move to player" with no output
              // call.
              if (o1_x4 && !o1_x2 && !o1_x3) {
                fireTransitionFound(context, path, "do maneuver", event, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3");
                fireComeToState(context, path, "move to player");
                return new StateMachineConfig("move to player");
              }
              // No new input call is needed, because x2 and x3 are already cached from the earlier
              // candidates.
              fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3");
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
              // Here x2, x3 and x4 are all false. The state loops to itself and runs z3, z9 and z1
              // in that order.
              fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4");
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
              return config;
            // e5 leaves "do maneuver" for "crash" unconditionally, with the same z6-then-z4
            // outputs as the guarded crash.
            case e5:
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
            // Any other event, such as e1 or e3, is ignored in this state.
            default:
              return config;
          }
        // Only e3 leaves "crash". It returns to "create new" and runs z7, the same output used on
        // first entry from "Top".
        case crash:
          switch (eventId) {
            case e3:
              fireTransitionCandidate(context, path, "crash", event, "crash#create new#e3#true");
              fireTransitionFound(context, path, "crash", event, "crash#create new#e3#true");
              fireComeToState(context, path, "create new");
              fireBeforeOutputActionExecution(context, path, "crash#create new#e3#true", "o1.z7");
              o1.z7(context);
              fireAfterOutputActionExecution(context, path, "crash#create new#e3#true", "o1.z7");
              return new StateMachineConfig("create new");
            default:
              return config;
          }
        // Evaluates lazily in three stages: x3, then x2, then x1. If all three are false, no guard
        // holds and the state stays, so only the nested A2 reacts to this e101.
        case move_to_player:
          switch (eventId) {
            case e101:
              fireTransitionCandidate(context, path, "move to player", event, "move to player#crash#e101#o1.x3");
              if (!isInputActionCalculated(calculatedInputActions, _o1_x3)) {
                fireBeforeInputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.x3");
                o1_x3 = o1.x3(context);
                fireAfterInputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.x3", o1_x3 ? Boolean.TRUE : Boolean.FALSE);
              }
              if (o1_x3) {
                fireTransitionFound(context, path, "move to player", event, "move to player#crash#e101#o1.x3");
                fireComeToState(context, path, "crash");
                fireBeforeOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z6");
                o1.z6(context);
                fireAfterOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z6");
                fireBeforeOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z4");
                o1.z4(context);
                fireAfterOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z4");
                return new StateMachineConfig("crash");
              }
              // Only reached when x3 is false, which makes the "!o1.x3" part of this guard already
              // true.
              fireTransitionCandidate(context, path, "move to player", event, "move to player#leave bounds#e101#o1.x2 && !o1.x3");
              if (!isInputActionCalculated(calculatedInputActions, _o1_x2)) {
                fireBeforeInputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.x2");
                o1_x2 = o1.x2(context);
                fireAfterInputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.x2", o1_x2 ? Boolean.TRUE : Boolean.FALSE);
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
              // x1 is only called when neither x3 nor x2 led to a transition. Otherwise its call
              // is skipped.
              fireTransitionCandidate(context, path, "move to player", event, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3");
              if (!isInputActionCalculated(calculatedInputActions, _o1_x1)) {
                fireBeforeInputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.x1");
                o1_x1 = o1.x1(context);
                fireAfterInputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.x1", o1_x1 ? Boolean.TRUE : Boolean.FALSE);
              }
              // Example: x3 false, x2 false and x1 true move to "do maneuver" and run z3, z9 and
              // z1, the same outputs as the "do maneuver" self loop.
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
              // Returning the unchanged config still leads executeSubmachines to run A2, because
              // the state is still "move to player".
              return config;
            // Unconditional, like the e5 transition from "do maneuver".
            case e5:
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
            default:
              return config;
          }
        // "Top", "s1" and unknown names are not stable states, so an event arriving in them is
        // treated as an error.
        default:
          throw new EventProcessorException(new StringBuilder().append("Incorrect stable state [").append(config.getActiveState()).append("] in state machine [A1]").toString());
      }
    }
  }

  /**
   * A2's transition logic, used only as the nested machine of A1's "move to player". Its stable
   * states are "move to player" and "advance", and it reacts only to e101.
   */
  private class A2EventProcessor {
    private static final int Top = 1;
    private static final int move_to_player = 2;
    private static final int advance = 3;
    private static final int s1 = 4;
    /**
     * Any other event, including the e1 that moves A1 into "move to player", decodes to -1 and
     * leaves A2's config unchanged.
     */
    private static final int e101 = 1;
    private CarManager2 o1;
    /**
     * Bit positions for A2's own BitSet. They are independent of A1's numbering, so x2 is slot 1
     * in both only by coincidence.
     */
    private static final int _o1_x5 = 0;
    private static final int _o1_x2 = 1;
    private static final int _o1_x3 = 2;
    private static final int _o1_x1 = 3;
    private int decodeState(String state) {
      if ("Top".equals(state)) return Top;
      else if ("move to player".equals(state)) return move_to_player;
      else if ("advance".equals(state)) return advance;
      else if ("s1".equals(state)) return s1;
      else return -1;
    }
    private int decodeEvent(String event) {
      if ("e101".equals(event)) return e101;
      else return -1;
    }
    /**
     * Same lookup as A1.init. A2 needs its own reference because it calls "o1" directly.
     */
    private void init(ControlledObjectsMap controlledObjectsMap) {
      o1 = (CarManager2) controlledObjectsMap.getControlledObject("o1");
    }
    /**
     * Same three phases as A1. executeSubmachines never recurses here, because A2 has no nested
     * machines.
     */
    private StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
      config = lookForTransition(event, context, path, config);
      config = transiteToStableState(context, path, config);
      executeSubmachines(event, context, path, config);
      return config;
    }
    /**
     * All three states known to A2 have no nested machine. Any other state name, such as "Top",
     * throws.
     */
    private void executeSubmachines(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
      
      int state;
      state = decodeState(config.getActiveState());
      switch (state) {
        case s1:
          return;
        case advance:
          return;
        case move_to_player:
          return;
        default:
          throw new EventProcessorException(new StringBuilder().append("State with name [").append(config.getActiveState()).append("] is unknown for state machine [A2]").toString());
      }
    }
    /**
     * From "Top", passes through "s1" into "move to player" and runs z2, z8 and z1 in that order.
     * Other states are returned unchanged.
     */
    private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
      
      Event event;
      int stateId;
      stateId = decodeState(config.getActiveState());
      switch (stateId) {
        // This is the same output sequence as the "move to player" self loop on e101.
        case Top:
          fireComeToState(context, path, "s1");
           event = Event.NO_EVENT;//A2#Top#@NoEvent@#s1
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
        default:
          return config;
      }
    }
    /**
     * Both stable states use the same two guards. All four inputs are evaluated first, and x5
     * alone then decides between "move to player" and "advance" when x1, x2 and x3 are false.
     */
    private StateMachineConfig lookForTransition(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
      boolean o1_x5 = false, o1_x2 = false, o1_x3 = false, o1_x1 = false;
      BitSet calculatedInputActions = new BitSet(4);
      int stateId, eventId;
      stateId = decodeState(config.getActiveState());
      eventId = decodeEvent(event.getName());
      switch (stateId) {
        // For e101 in "move to player", the guards select the target from the four cached inputs.
        case move_to_player:
          switch (eventId) {
            case e101:
              // The first candidate already needs all four inputs, so all four are called here in
              // order x5, x2, x3, x1 and cached for the second guard.
              fireTransitionCandidate(context, path, "move to player", event, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5");
              if (!isInputActionCalculated(calculatedInputActions, _o1_x5)) {
                fireBeforeInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x5");
                o1_x5 = o1.x5(context);
                fireAfterInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x5", o1_x5 ? Boolean.TRUE : Boolean.FALSE);
              }
              if (!isInputActionCalculated(calculatedInputActions, _o1_x2)) {
                fireBeforeInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x2");
                o1_x2 = o1.x2(context);
                fireAfterInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x2", o1_x2 ? Boolean.TRUE : Boolean.FALSE);
              }
              if (!isInputActionCalculated(calculatedInputActions, _o1_x3)) {
                fireBeforeInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x3");
                o1_x3 = o1.x3(context);
                fireAfterInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x3", o1_x3 ? Boolean.TRUE : Boolean.FALSE);
              }
              if (!isInputActionCalculated(calculatedInputActions, _o1_x1)) {
                fireBeforeInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x1");
                o1_x1 = o1.x1(context);
                fireAfterInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x1", o1_x1 ? Boolean.TRUE : Boolean.FALSE);
              }
              // All four false: stay in "move to player" and rerun z2, z8 and z1.
              if (!o1_x1 && !o1_x2 && !o1_x3 && !o1_x5) {
                fireTransitionFound(context, path, "move to player", event, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5");
                fireComeToState(context, path, "move to player");
                fireBeforeOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.z2");
                o1.z2(context);
                fireAfterOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.z2");
                fireBeforeOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.z8");
                o1.z8(context);
                fireAfterOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.z8");
                fireBeforeOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.z1");
                o1.z1(context);
                fireAfterOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.z1");
                return new StateMachineConfig("move to player");
              }
              // No new input calls, because every value is already cached from the first
              // candidate.
              fireTransitionCandidate(context, path, "move to player", event, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5");
              // Example: x5 true and the rest false move to "advance" and run z8 then z1, skipping
              // z2.
              if (!o1_x1 && !o1_x2 && !o1_x3 && o1_x5) {
                fireTransitionFound(context, path, "move to player", event, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5");
                fireComeToState(context, path, "advance");
                fireBeforeOutputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z8");
                o1.z8(context);
                fireAfterOutputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z8");
                fireBeforeOutputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z1");
                o1.z1(context);
                fireAfterOutputActionExecution(context, path, "move to player#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z1");
                return new StateMachineConfig("advance");
              }
              // Any of x1, x2 or x3 true leaves A2 where it is with no output call.
              return config;
            default:
              return config;
          }
        // Mirror of the "move to player" case. The same inputs decide, and the targets are
        // swapped.
        case advance:
          switch (eventId) {
            case e101:
              // Again all four inputs are evaluated before any guard is tested.
              fireTransitionCandidate(context, path, "advance", event, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5");
              if (!isInputActionCalculated(calculatedInputActions, _o1_x5)) {
                fireBeforeInputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x5");
                o1_x5 = o1.x5(context);
                fireAfterInputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x5", o1_x5 ? Boolean.TRUE : Boolean.FALSE);
              }
              if (!isInputActionCalculated(calculatedInputActions, _o1_x2)) {
                fireBeforeInputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x2");
                o1_x2 = o1.x2(context);
                fireAfterInputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x2", o1_x2 ? Boolean.TRUE : Boolean.FALSE);
              }
              if (!isInputActionCalculated(calculatedInputActions, _o1_x3)) {
                fireBeforeInputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x3");
                o1_x3 = o1.x3(context);
                fireAfterInputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x3", o1_x3 ? Boolean.TRUE : Boolean.FALSE);
              }
              if (!isInputActionCalculated(calculatedInputActions, _o1_x1)) {
                fireBeforeInputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x1");
                o1_x1 = o1.x1(context);
                fireAfterInputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.x1", o1_x1 ? Boolean.TRUE : Boolean.FALSE);
              }
              // All false returns from "advance" to "move to player" with z2, z8 and z1.
              if (!o1_x1 && !o1_x2 && !o1_x3 && !o1_x5) {
                fireTransitionFound(context, path, "advance", event, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5");
                fireComeToState(context, path, "move to player");
                fireBeforeOutputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.z2");
                o1.z2(context);
                fireAfterOutputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.z2");
                fireBeforeOutputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.z8");
                o1.z8(context);
                fireAfterOutputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.z8");
                fireBeforeOutputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.z1");
                o1.z1(context);
                fireAfterOutputActionExecution(context, path, "advance#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3 && !o1.x5", "o1.z1");
                return new StateMachineConfig("move to player");
              }
              // Only x5 true keeps A2 in "advance" and reruns z8 and z1.
              fireTransitionCandidate(context, path, "advance", event, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5");
              if (!o1_x1 && !o1_x2 && !o1_x3 && o1_x5) {
                fireTransitionFound(context, path, "advance", event, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5");
                fireComeToState(context, path, "advance");
                fireBeforeOutputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z8");
                o1.z8(context);
                fireAfterOutputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z8");
                fireBeforeOutputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z1");
                o1.z1(context);
                fireAfterOutputActionExecution(context, path, "advance#advance#e101#!o1.x1 && !o1.x2 && !o1.x3 && o1.x5", "o1.z1");
                return new StateMachineConfig("advance");
              }
              return config;
            default:
              return config;
          }
        // "Top", "s1" and unknown names are not stable states, so an event here is an error.
        default:
          throw new EventProcessorException(new StringBuilder().append("Incorrect stable state [").append(config.getActiveState()).append("] in state machine [A2]").toString());
      }
    }
  }
  /**
   * Tests and sets a bit in one step: it reports whether the input was already computed this
   * event, then marks it as computed. Example: on a fresh set, index 2 returns false and sets bit
   * 2, so the caller calls x3; a second query for index 2 returns true and the call is skipped.
   */
  private static boolean isInputActionCalculated(BitSet calculatedInputActions, int inputActionIndex) {
    boolean calculated;
    // A negative index makes BitSet throw IndexOutOfBoundsException. All callers pass the
    // constants 0 to 3.
    calculated = calculatedInputActions.get(inputActionIndex);
    // Setting the bit before the caller actually runs the input call means that, if that call
    // throws, the bit stays set for this event only. The BitSet is discarded along with the failed
    // lookForTransition.
    if (!calculated) calculatedInputActions.set(inputActionIndex);
    return calculated;
  }
}
