/*
 * Runs two state machines, A1 and A2, as switch logic. Each event is routed by the machine name in
 * its path to a nested processor. That processor picks the first transition whose guard holds,
 * calls the output actions on the controlled object "o1", and reports every step to engine
 * listeners. A2 is entered as a submachine whenever A1 is in "move to player". The static entry
 * points build a ModelEngine wired to a lazily created controlled object and event provider,
 * optionally attach a debugger, and start it. setControlledObjectsMap must run before any event,
 * because the nested processors fetch "o1" there.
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

import ru.ifmo.control.event.InterceptorEventProvider;
import ru.ifmo.control.manager.CarManager4;

/**
 * Implements the engine's event-processing hooks for this model. process and transiteToStableState
 * dispatch by machine name to one of two nested processors, and getModelStructure exposes the
 * machine layout. Each instance creates its own nested processors and its own structure object.
 */
public class Car4ModelEventProcessor extends AbstractEventProcessor {

    /**
     * Maps a machine name to its switch key: "A1" gives 1, "A2" gives 2, and anything else,
     * including null, gives -1. Every caller sends -1 to its default branch, which throws
     * EventProcessorException. The comparison is exact and case-sensitive, so "a1" counts as
     * unknown.
     */
    private int decodeStateMachine(String sm) {
         if ("A1".equals(sm)) {
             return A1;
         }
         if ("A2".equals(sm)) {
             return A2;
         }
         return -1;
     }

    /**
     * Inner-class instance, so its isFinal and getTopConfig can reach decodeStateMachine and the
     * nested processors below.
     */
    private ModelStructure modelStructure = new Model1ModelStructure();
    /**
     * Switch keys returned by decodeStateMachine; only their distinctness matters, and -1 stays
     * free to mean an unknown name.
     */
    private static final int A1 = 1;
    private static final int A2 = 2;
    /**
     * One processor per machine, created with this object; both have a null carManager until
     * setControlledObjectsMap passes them the controlled-objects map.
     */
    private A1EventProcessor a1Processor = new A1EventProcessor();
    private A2EventProcessor a2Processor = new A2EventProcessor();

    /**
     * Builds a queued engine and attaches a logging listener and an exception handler that logs at
     * fatal level. It then optionally starts a debugger on the given port, and finally starts the
     * engine. A port of zero or below skips the debugger, so the -1 default from main means no
     * debugging. debuggerSuspend is only passed on to AppDebugger.
     */
    public static void run(int debuggerPort, boolean debuggerSuspend)
        throws InterruptedException, EventProcessorException, CommonException, IOException {
        // true selects a QueuedHandler for this engine rather than a StrictHandler.
        ModelEngine engine = createModelEngine(true);
        final Log log = LogFactory.getLog(Car4ModelEventProcessor.class);
        engine.getEventProcessor().addEventProcessorListener(new SimpleLogger(log));
        // Reports each SystemException passed to the handler by logging its chained message with
        // the root exception attached; the handler itself throws nothing.
        engine.getEventProcessor().addExceptionHandler(new ExceptionHandler() {
            public void handleException(StateMachineContext context, SystemException e) {
                log.fatal(e.getChainedMessage(), e.getRootException());
            }
        });
        // Ports of zero or less skip this block; otherwise the debugger gets the engine and is
        // started before engine.start runs.
        if (debuggerPort > 0) {
            AppDebugger debugger = new AppDebugger(debuggerPort, debuggerSuspend, new JavaSpecificMessageCoder(), engine);
            debugger.start();
        }
        // Starting the engine is the last step, after the listener, handler and optional debugger
        // are attached.
        engine.start();
    }

    public static void main(String[] args) throws Exception{
        // NumberUtils.stringToInt returns -1 when "debugger.port" is missing or not an integer,
        // which run treats as no debugger. BooleanUtils.toBoolean yields true only for values such
        // as "true", "yes" or "on" in any case, and false when "debugger.suspend" is unset.
        int debuggerPort = NumberUtils.stringToInt(System.getProperty("debugger.port"), -1);
        boolean debuggerSuspend = BooleanUtils.toBoolean(System.getProperty("debugger.suspend"));
        run(debuggerPort, debuggerSuspend);
    }

    /**
     * Creates a complete engine with a fresh ObjectsManager and a fresh processor on each call.
     * With useEventQueue true the engine gets a QueuedHandler, otherwise a StrictHandler; run
     * always passes true.
     */
    public static ModelEngine createModelEngine(boolean useEventQueue) throws CommonException {
        ObjectsManager objectsManager = new ObjectsManager();
        // The same ObjectsManager supplies both managers, so the controlled object and the event
        // provider come from one shared set of lazily created instances.
        return ModelEngine.createStandAlone(useEventQueue ? new QueuedHandler() : new StrictHandler(), new Car4ModelEventProcessor(), objectsManager.getControlledObjectsManager(), objectsManager.getEventProvidersManager());
    }



    /**
     * Holds the one controlled object and the one event provider for a single engine, and exposes
     * them through two manager views. The instances live in these outer fields, so both views and
     * every lookup by the same name see one shared object, created on first request.
     */
    public static class ObjectsManager {
        /**
         * Null until the first lookup by name, then reused for every later lookup.
         */
        private CarManager4 carManager = null;
        private InterceptorEventProvider interceptorProvider = null;
        private ControlledObjectsManager controlledObjectsManager = new ControlledObjectsManagerImpl();
        private EventProvidersManager eventProvidersManager = new EventProvidersManagerImpl();

        public ControlledObjectsManager getControlledObjectsManager() {
            return controlledObjectsManager;
        }
        public EventProvidersManager getEventProvidersManager() {
            return eventProvidersManager;
        }

        /**
         * init and dispose do nothing here: the controlled object is created lazily on lookup, and
         * this manager never tears it down.
         */
        private class ControlledObjectsManagerImpl implements ControlledObjectsManager {

            public void init(ModelEngine engine) throws CommonException {
            }

            public void dispose() {
            }

            /**
             * Answers only the name "o1": it creates the CarManager4 on the first request and
             * returns that same instance afterwards. Any other name throws
             * IllegalArgumentException. StringUtils.equals tolerates null, so a null name also
             * reaches the exception rather than a NullPointerException.
             */
            public ControlledObject getControlledObject(String coName) {
                if (StringUtils.equals(coName, "o1")) {
                    if (carManager == null) {
                        carManager = new CarManager4();
                    }
                    return carManager;
                } else {
                    throw new IllegalArgumentException("Controlled object with name [" + coName + "] wasn't found");
                }
            }
        }

        /**
         * Manages the single named provider "p1" plus a list of unnamed providers that dispose
         * also releases.
         */
        private class EventProvidersManagerImpl implements EventProvidersManager {
            /**
             * Entries here are disposed by dispose, but getEventProvider never returns them.
             */
            private List nonameEventProviders = new ArrayList();

             /**
              * Initialising the manager means initialising "p1" with the engine; the lookup also
              * creates the provider if nothing requested it before.
              */
             public void init(ModelEngine engine) throws CommonException {
                 EventProvider ep = getEventProvider("p1");
                 ep.init(engine);
             }

             /**
              * Disposes "p1" first and then every provider in the unnamed list in insertion order.
              * If one dispose call throws, the later ones are not reached.
              */
             public void dispose() {
                 EventProvider ep = getEventProvider("p1");
                 ep.dispose();
                 for (Iterator i = nonameEventProviders.iterator(); i.hasNext();) {
                     ep = (EventProvider) i.next();
                     ep.dispose();
                 }
             }

            /**
             * Same lazy single-instance rule as getControlledObject: "p1" yields one shared
             * InterceptorEventProvider, and any other name throws IllegalArgumentException.
             */
            public EventProvider getEventProvider(String epName) {
                if (StringUtils.equals(epName, "p1")) {
                    if (interceptorProvider == null) {
                        interceptorProvider = new InterceptorEventProvider();
                    }
                    return interceptorProvider;
                } else {
                    throw new IllegalArgumentException("Event provider with name [" + epName + "] wasn't found");
                }
            }
        }
    }

    public ModelStructure getModelStructure() {
        return modelStructure;
    }

    /**
     * After storing the map in the superclass, lets each nested processor fetch "o1" and cast it
     * to CarManager4. The cast throws ClassCastException if the map holds another type under that
     * name. Until this runs, both processors' carManager fields are null, and any action call in
     * them would throw.
     */
    public void setControlledObjectsMap(ControlledObjectsMap controlledObjectsMap) {
        super.setControlledObjectsMap(controlledObjectsMap);
        a1Processor.init(controlledObjectsMap);
        a2Processor.init(controlledObjectsMap);
    }

    /**
     * Routes one event for the machine named in path to its nested processor. That processor
     * returns the new configuration after transition, stabilisation and any submachine run. A
     * SystemException passes through unchanged. Any other exception, such as an
     * IllegalArgumentException or a failure inside a controlled-object action, is wrapped in a new
     * SystemException, so callers only see the declared type.
     */
    protected StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
            throws SystemException {
        // Unknown names decode to -1 and reach the default branch, whose exception is thrown
        // inside the try and so is handled by the same catch rule.
        int sm = decodeStateMachine(path.getStateMachine());
        try {
            switch (sm) {
                case A1:
                    return a1Processor.process(event, context, path, config);
                case A2:
                    return a2Processor.process(event, context, path, config);
                default:
                    throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
            }
        } catch (Exception e) {
            // A SystemException is rethrown as is, so an exception that is already a
            // SystemException is not wrapped a second time at this level.
            if (e instanceof SystemException) {
                throw (SystemException) e;
            } else {
                throw new SystemException(e);
            }
        }
    }

    /**
     * Same dispatch and exception rule as process. Both nested processors only change a
     * configuration whose active state is "Top", moving it to its first stable state without
     * consuming an event; any other state comes back unchanged.
     */
    protected StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config)
            throws SystemException {
        int sm = decodeStateMachine(path.getStateMachine());
        try {
            switch (sm) {
                case A1:
                    return a1Processor.transiteToStableState(context, path, config);
                case A2:
                    return a2Processor.transiteToStableState(context, path, config);
                default:
                    throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
            }
        } catch (Exception e) {
            if (e instanceof SystemException) {
                throw (SystemException) e;
            } else {
                throw new SystemException(e);
            }
        }
    }

    /**
     * Fixed description of the two-machine model: A1 is the root, both machines start in "Top",
     * and each machine has its own DistinguishConfigManager.
     */
    private class Model1ModelStructure implements ModelStructure {

        private Map configManagers = new HashMap();

        /**
         * Registers one config manager per machine under the exact names used in paths;
         * getConfigManager depends on these keys.
         */
        private Model1ModelStructure() {
            configManagers.put("A1", new DistinguishConfigManager());
            configManagers.put("A2", new DistinguishConfigManager());
        }

        /**
         * Every run starts at machine A1; in this class, paths naming A2 are built only by A1's
         * executeSubmachines.
         */
        public StateMachinePath getRootPath() throws EventProcessorException {
            return new StateMachinePath("A1");
        }

        /**
         * Plain map lookup: an unknown machine name returns null instead of throwing, unlike the
         * other methods of this structure.
         */
        public StateMachineConfigManager getConfigManager(String stateMachine) throws EventProcessorException {
            return (StateMachineConfigManager) configManagers.get(stateMachine);
        }

        /**
         * Both machines begin in a configuration whose active state is "Top".
         * transiteToStableState then moves A1 to "create new" and A2 to "move to player". Unknown
         * names throw.
         */
        public StateMachineConfig getTopConfig(String stateMachine) throws EventProcessorException {
            int sm = decodeStateMachine(stateMachine);
            switch (sm) {
                case A1:
                    return new StateMachineConfig("Top");
                case A2:
                    return new StateMachineConfig("Top");
                default:
                    throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
            }
        }

        /**
         * Returns false for both known machines, so no configuration of A1 or A2 is ever reported
         * as final; unknown names throw EventProcessorException.
         */
        public boolean isFinal(String stateMachine, StateMachineConfig config) throws EventProcessorException {
            int sm = decodeStateMachine(stateMachine);
            switch (sm) {
                case A1:
                    int state = a1Processor.decodeState(config.getActiveState());
                    return false;
                case A2:
                    int state1 = a2Processor.decodeState(config.getActiveState());
                    return false;
                default:
                    throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
            }
        }
    }

    /**
     * Transition logic for machine A1. process runs lookForTransition, then transiteToStableState,
     * then executeSubmachines, and the order matters. A transition can land in "move to player",
     * whose submachine must then see the same event. Every action goes to the CarManager4 cached
     * by init, and every step is reported through the outer class's fire methods.
     */
    private class A1EventProcessor {

        /**
         * State keys local to A1. A state name can have a different number in A2 ("move to player"
         * is 4 here but 3 there), so keys must never be compared across the two processors.
         * decodeState returns -1 for an unknown name.
         */
        private static final int Top = 1;
        private static final int crash = 2;
        private static final int create_new = 3;
        private static final int move_to_player = 4;
        private static final int leave_bounds = 5;
        private static final int s1 = 6;
        private static final int do_maneuver = 7;

        /**
         * Keys for the four events A1 reacts to; every other event name decodes to -1 and leaves
         * the configuration unchanged in lookForTransition.
         */
        private static final int e3 = 1;
        private static final int e1 = 2;
        private static final int e101 = 3;
        private static final int e5 = 4;

        /**
         * Set by init from the controlled-objects map; every input and output action of A1 is
         * called on this object.
         */
        private CarManager4 carManager;
        /**
         * Bit positions in the per-call BitSet that records which input actions were already
         * queried; there are four inputs, hence BitSet(4).
         */
        private static final int x4Index = 0;
        private static final int x2Index = 1;
        private static final int x3Index = 2;
        private static final int x1Index = 3;

        /**
         * Turns the active-state name of a configuration into its key by exact, case-sensitive
         * comparison. The names contain spaces, so "create new" gives 3, while "create_new" or
         * "Create new" give -1. lookForTransition and executeSubmachines turn -1 into an
         * EventProcessorException.
         */
        private int decodeState(String state) {
             if ("Top".equals(state)) {
                 return Top;
             }
             if ("crash".equals(state)) {
                 return crash;
             }
             if ("create new".equals(state)) {
                 return create_new;
             }
             if ("move to player".equals(state)) {
                 return move_to_player;
             }
             if ("leave bounds".equals(state)) {
                 return leave_bounds;
             }
             if ("s1".equals(state)) {
                 return s1;
             }
             if ("do maneuver".equals(state)) {
                 return do_maneuver;
             }
             return -1;
         }

         /**
          * Same exact matching for event names: "e101" gives 3, for example, and any other string,
          * including null, gives -1.
          */
         private int decodeEvent(String event) {
             if ("e3".equals(event)) {
                 return e3;
             }
             if ("e1".equals(event)) {
                 return e1;
             }
             if ("e101".equals(event)) {
                 return e101;
             }
             if ("e5".equals(event)) {
                 return e5;
             }
             return -1;
         }

        /**
         * Fetches "o1" and casts it; this must happen before process, otherwise every action call
         * hits a null carManager.
         */
        private void init(ControlledObjectsMap controlledObjectsMap) {
            carManager = (CarManager4) controlledObjectsMap.getControlledObject("o1");
        }

        /**
         * Three phases per event: take at most one transition for the event, settle out of "Top"
         * if needed, then forward the event to a submachine of the resulting state. The
         * configuration returned by each phase feeds the next, and the last one goes back to the
         * outer dispatcher.
         */
        private StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
            throws Exception {
            config = lookForTransition(event, context, path, config);
            config = transiteToStableState(context, path, config);
            executeSubmachines(event, context, path, config);
            return config;
        }

        /**
         * Runs the submachine attached to the current state, if there is one. Only "move to
         * player" has one, and the other known states return at once. "Top" is not listed and
         * would throw, but inside process transiteToStableState has already moved it away.
         */
        private void executeSubmachines(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
        throws Exception {
            int state = decodeState(config.getActiveState());
            switch (state) {
                case crash: return;
                case create_new: return;
                case  move_to_player:
                    // The before and after submachine notifications bracket the nested call, both
                    // naming state "move to player" and machine "A2".
                    fireBeforeSubmachineExecution(context, event, path, "move to player", "A2");
                    // Sends the same event to the outer three-argument process, with a new path
                    // naming machine "A2" nested under state "move to player" of this path.
                    Car4ModelEventProcessor.this.process(event, context, new StateMachinePath(path, "move to player", "A2"));
                    fireAfterSubmachineExecution(context, event, path, "move to player", "A2");
                    return;
                case leave_bounds: return;
                case s1: return;
                case do_maneuver: return;
                // Reached for -1 or for "Top", that is for a name decodeState does not know or a
                // configuration that was not stabilised.
                default: throw new EventProcessorException("State with name [" + config.getActiveState() + "] is unknown for state machine [" + "A1" + "]");
           }
        }

        /**
         * Only "Top" needs work. It reports entering "s1", takes the unconditional transition from
         * s1 to "create new" without a triggering event, calls output action z7 and returns the
         * new config. Every other state is already stable and is returned as is, so a second call
         * changes nothing.
         */
        private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config)
                throws Exception {
            int state = decodeState(config.getActiveState());
            switch (state) {
                case Top:
                    fireComeToState(context, path, "s1");
                    {
                        // Event.NO_EVENT is passed as the triggering event in the notifications
                        // because this transition is taken automatically, not by an incoming
                        // event.
                        Event event = Event.NO_EVENT;
                        fireTransitionFound(context, path, "s1", event, "s1#create new##true");
                        fireComeToState(context, path, "create new");
                        fireBeforeOutputActionExecution(context, path, "s1#create new##true", "o1.z7");
                        carManager.z7(context);
                        fireAfterOutputActionExecution(context, path, "s1#create new##true", "o1.z7");
                        return new StateMachineConfig("create new");
                    }
                // Any state other than "Top", known or not, is returned untouched here; unknown
                // names are rejected later by executeSubmachines.
                default: return config;
           }
        }

        /**
         * Finds the first enabled transition out of the current stable state for this event.
         * Guards are tested in a fixed order, and each input action is queried lazily, only when a
         * guard needs it and at most once per call. A match reports candidate, found and entered
         * state, runs its output actions in the listed order and returns a new config. With no
         * match, the given config is returned unchanged.
         */
        private StateMachineConfig lookForTransition(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
                throws Exception {
            // Local input results for this call, false until queried. Every guard below reads a
            // value only after the code path leading to it has queried it.
            boolean x4 = false;
            boolean x2 = false;
            boolean x3 = false;
            boolean x1 = false;
            // Fresh on every call, so input results are never reused between events.
            BitSet calculatedInputActions = new BitSet(4);
            int state = decodeState(config.getActiveState());
            int event_ = decodeEvent(event.getName());
            // The outer switch picks the source state and the inner one the event. An unknown
            // event hits the inner default and keeps the config. An unknown or unstable state hits
            // the outer default and throws.
            switch (state) {
                // From "crash", e3 always moves to "create new" and calls z7; other events are
                // ignored.
                case crash:
                   switch (event_) {
                        case e3:
                            // The transition id joins source, target, event and guard with '#',
                            // and the same id string labels every notification of that transition.
                            fireTransitionCandidate(context, path, "crash", event, "crash#create new#e3#true");
                            fireTransitionFound(context, path, "crash", event, "crash#create new#e3#true");
                            fireComeToState(context, path, "create new");
                            fireBeforeOutputActionExecution(context, path, "crash#create new#e3#true", "o1.z7");
                            carManager.z7(context);
                            fireAfterOutputActionExecution(context, path, "crash#create new#e3#true", "o1.z7");
                            return new StateMachineConfig("create new");
                        default: return config;
                   }
                // From "create new", e1 moves to "move to player" with no output action;
                // executeSubmachines then runs A2 on the same event.
                case create_new:
                   switch (event_) {
                        case e1:
                            fireTransitionCandidate(context, path, "create new", event, "create new#move to player#e1#true");
                            fireTransitionFound(context, path, "create new", event, "create new#move to player#e1#true");
                            fireComeToState(context, path, "move to player");
                            return new StateMachineConfig("move to player");
                        default: return config;
                   }
                // From "move to player", e101 tries three guarded transitions in priority order,
                // and e5 goes to "crash" unconditionally.
                case  move_to_player:
                   switch (event_) {
                        case e101:
                            {
                                fireTransitionCandidate(context, path, "move to player", event, "move to player#crash#e101#o1.x3");
                                // First query of x3 in this call: isInputActionCalculated returns
                                // false and marks the bit, so x3 is fetched from the controlled
                                // object.
                                if (!isInputActionCalculated(calculatedInputActions, x3Index)) {
                                    fireBeforeInputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.x3");
                                    x3 = carManager.x3(context);
                                    fireAfterInputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.x3", new Boolean(x3));
                                }
                                // Highest priority: x3 true leads to "crash" with z6 then z4, and
                                // x2 and x1 are never queried.
                                if (x3) {
                                    fireTransitionFound(context, path, "move to player", event, "move to player#crash#e101#o1.x3");
                                    fireComeToState(context, path, "crash");
                                    fireBeforeOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z6");
                                    carManager.z6(context);
                                    fireAfterOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z6");
                                    fireBeforeOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z4");
                                    carManager.z4(context);
                                    fireAfterOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z4");
                                    return new StateMachineConfig("crash");
                                } else {
                                    // The next candidate is reported only after x3 turned out
                                    // false.
                                    fireTransitionCandidate(context, path, "move to player", event, "move to player#leave bounds#e101#o1.x2 && !o1.x3");
                                    if (!isInputActionCalculated(calculatedInputActions, x2Index)) {
                                        fireBeforeInputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.x2");
                                        x2 = carManager.x2(context);
                                        fireAfterInputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.x2", new Boolean(x2));
                                    }
                                    // Inside the else of x3, !x3 already holds, so this reduces to
                                    // x2. For example, x3 false and x2 true gives "leave bounds"
                                    // with z4 then z7.
                                    if (x2 && !x3) {
                                        fireTransitionFound(context, path, "move to player", event, "move to player#leave bounds#e101#o1.x2 && !o1.x3");
                                        fireComeToState(context, path, "leave bounds");
                                        fireBeforeOutputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.z4");
                                        carManager.z4(context);
                                        fireAfterOutputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.z4");
                                        fireBeforeOutputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.z7");
                                        carManager.z7(context);
                                        fireAfterOutputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.z7");
                                        return new StateMachineConfig("leave bounds");
                                    } else {
                                        // x1 is queried only when neither x3 nor x2 held.
                                        fireTransitionCandidate(context, path, "move to player", event, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3");
                                        if (!isInputActionCalculated(calculatedInputActions, x1Index)) {
                                            fireBeforeInputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.x1");
                                            x1 = carManager.x1(context);
                                            fireAfterInputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.x1", new Boolean(x1));
                                        }
                                        // Last candidate: x1 true, with x2 and x3 false, gives "do
                                        // maneuver" and calls z3, z9 and z1 in that order. x1
                                        // false leaves the state as "move to player".
                                        if (x1 && !x2 && !x3) {
                                            fireTransitionFound(context, path, "move to player", event, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3");
                                            fireComeToState(context, path, "do maneuver");
                                            fireBeforeOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z3");
                                            carManager.z3(context);
                                            fireAfterOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z3");
                                            fireBeforeOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z9");
                                            carManager.z9(context);
                                            fireAfterOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z9");
                                            fireBeforeOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z1");
                                            carManager.z1(context);
                                            fireAfterOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z1");
                                            return new StateMachineConfig("do maneuver");
                                        } else {
                                            return config;
                                        }
                                    }
                                }
                            }
                        // e5 leaves "move to player" for "crash" without querying any input, with
                        // the same z6 then z4 actions as the x3 branch.
                        case e5:
                            fireTransitionCandidate(context, path, "move to player", event, "move to player#crash#e5#true");
                            fireTransitionFound(context, path, "move to player", event, "move to player#crash#e5#true");
                            fireComeToState(context, path, "crash");
                            fireBeforeOutputActionExecution(context, path, "move to player#crash#e5#true", "o1.z6");
                            carManager.z6(context);
                            fireAfterOutputActionExecution(context, path, "move to player#crash#e5#true", "o1.z6");
                            fireBeforeOutputActionExecution(context, path, "move to player#crash#e5#true", "o1.z4");
                            carManager.z4(context);
                            fireAfterOutputActionExecution(context, path, "move to player#crash#e5#true", "o1.z4");
                            return new StateMachineConfig("crash");
                        default: return config;
                   }
                // From "leave bounds", e101 always returns to "move to player"; the submachine
                // phase then runs A2 on the same event.
                case leave_bounds:
                   switch (event_) {
                        case e101:
                            fireTransitionCandidate(context, path, "leave bounds", event, "leave bounds#move to player#e101#true");
                            fireTransitionFound(context, path, "leave bounds", event, "leave bounds#move to player#e101#true");
                            // Here z5 runs before the come-to-state notification, unlike most
                            // transitions where actions follow it, so listeners see the action
                            // reported before the new state.
                            fireBeforeOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z5");
                            carManager.z5(context);
                            fireAfterOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z5");
                            fireComeToState(context, path, "move to player");
                            return new StateMachineConfig("move to player");
                        default: return config;
                   }
                // From "do maneuver", e101 checks x3 first and then decides on x4 and x2; e5 goes
                // to "crash".
                case do_maneuver:
                   switch (event_) {
                        case e101:
                            {
                                fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#crash#e101#o1.x3");
                                if (!isInputActionCalculated(calculatedInputActions, x3Index)) {
                                    fireBeforeInputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.x3");
                                    x3 = carManager.x3(context);
                                    fireAfterInputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.x3", new Boolean(x3));
                                }
                                if (x3) {
                                    fireTransitionFound(context, path, "do maneuver", event, "do maneuver#crash#e101#o1.x3");
                                    fireComeToState(context, path, "crash");
                                    fireBeforeOutputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.z6");
                                    carManager.z6(context);
                                    fireAfterOutputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.z6");
                                    fireBeforeOutputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.z4");
                                    carManager.z4(context);
                                    fireAfterOutputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.z4");
                                    return new StateMachineConfig("crash");
                                } else {
                                    // x4 and x2 are both fetched before the first test, and the
                                    // later guards read the cached x2 without querying it again.
                                    fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3");
                                    if (!isInputActionCalculated(calculatedInputActions, x4Index)) {
                                        fireBeforeInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x4");
                                        x4 = carManager.x4(context);
                                        fireAfterInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x4", new Boolean(x4));
                                    }
                                    if (!isInputActionCalculated(calculatedInputActions, x2Index)) {
                                        fireBeforeInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x2");
                                        x2 = carManager.x2(context);
                                        fireAfterInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x2", new Boolean(x2));
                                    }
                                    // With x3 false, x4 true and x2 false gives "move to player"
                                    // with no output action. x2 true gives "leave bounds" below,
                                    // and both false gives the self-loop. So once x3 is false,
                                    // these guards cover every combination of x4 and x2.
                                    if (x4 && !x2 && !x3) {
                                        fireTransitionFound(context, path, "do maneuver", event, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3");
                                        fireComeToState(context, path, "move to player");
                                        return new StateMachineConfig("move to player");
                                    } else {
                                        fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3");
                                        // x3 is false on this path, so this is x2 alone: z4 then
                                        // z7 and state "leave bounds", whatever x4 is.
                                        if (x2 && !x3) {
                                            fireTransitionFound(context, path, "do maneuver", event, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3");
                                            fireComeToState(context, path, "leave bounds");
                                            fireBeforeOutputActionExecution(context, path, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3", "o1.z4");
                                            carManager.z4(context);
                                            fireAfterOutputActionExecution(context, path, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3", "o1.z4");
                                            fireBeforeOutputActionExecution(context, path, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3", "o1.z7");
                                            carManager.z7(context);
                                            fireAfterOutputActionExecution(context, path, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3", "o1.z7");
                                            return new StateMachineConfig("leave bounds");
                                        } else {
                                            // Self-loop: re-enters "do maneuver" and repeats z3,
                                            // z9 and z1, the same actions as entering it from
                                            // "move to player".
                                            fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4");
                                            if (!x2 && !x3 && !x4) {
                                                fireTransitionFound(context, path, "do maneuver", event, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4");
                                                fireComeToState(context, path, "do maneuver");
                                                fireBeforeOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z3");
                                                carManager.z3(context);
                                                fireAfterOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z3");
                                                fireBeforeOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z9");
                                                carManager.z9(context);
                                                fireAfterOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z9");
                                                fireBeforeOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z1");
                                                carManager.z1(context);
                                                fireAfterOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z1");
                                                return new StateMachineConfig("do maneuver");
                                            } else {
                                                return config;
                                            }
                                        }
                                    }
                                }
                            }
                        // e5 goes to "crash" unconditionally with z6 then z4, as it does from
                        // "move to player".
                        case e5:
                            fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#crash#e5#true");
                            fireTransitionFound(context, path, "do maneuver", event, "do maneuver#crash#e5#true");
                            fireComeToState(context, path, "crash");
                            fireBeforeOutputActionExecution(context, path, "do maneuver#crash#e5#true", "o1.z6");
                            carManager.z6(context);
                            fireAfterOutputActionExecution(context, path, "do maneuver#crash#e5#true", "o1.z6");
                            fireBeforeOutputActionExecution(context, path, "do maneuver#crash#e5#true", "o1.z4");
                            carManager.z4(context);
                            fireAfterOutputActionExecution(context, path, "do maneuver#crash#e5#true", "o1.z4");
                            return new StateMachineConfig("crash");
                        default: return config;
                   }
                // Reached for "Top", "s1" or an unknown name: lookForTransition expects an already
                // stabilised configuration, so none of these may be passed in.
                default: throw new EventProcessorException("Incorrect stable state [" + config.getActiveState() + "] in state machine [" + "A1" + "]");
            }
        }
    }

    /**
     * Transition logic for machine A2, run as the submachine of A1's "move to player". It follows
     * the same three-phase process as A1EventProcessor, with its own state and event keys and its
     * own cached CarManager4.
     */
    private class A2EventProcessor {

        /**
         * A2's own state keys. The numbering differs from A1's even for shared names, and -1 means
         * unknown.
         */
        private static final int Top = 1;
        private static final int advance = 2;
        private static final int move_to_player = 3;
        private static final int try_semaphore = 4;
        private static final int s1 = 5;
        private static final int interception = 6;
        private static final int braking = 7;
        private static final int move_to_interception_point = 8;

        /**
         * A2 reacts to e101, e7 and e6; other events decode to -1 and never change its state.
         */
        private static final int e101 = 1;
        private static final int e7 = 2;
        private static final int e6 = 3;

        private CarManager4 carManager;
        /**
         * Bit positions for A2's five inputs in the per-call BitSet(5); x123 is a single input
         * name.
         */
        private static final int x8Index = 0;
        private static final int x6Index = 1;
        private static final int x7Index = 2;
        private static final int x5Index = 3;
        private static final int x123Index = 4;

        /**
         * Exact, case-sensitive match of A2 state names, including the space-separated "move to
         * interception point", which gives 8; anything else gives -1.
         */
        private int decodeState(String state) {
             if ("Top".equals(state)) {
                 return Top;
             }
             if ("advance".equals(state)) {
                 return advance;
             }
             if ("move to player".equals(state)) {
                 return move_to_player;
             }
             if ("try semaphore".equals(state)) {
                 return try_semaphore;
             }
             if ("s1".equals(state)) {
                 return s1;
             }
             if ("interception".equals(state)) {
                 return interception;
             }
             if ("braking".equals(state)) {
                 return braking;
             }
             if ("move to interception point".equals(state)) {
                 return move_to_interception_point;
             }
             return -1;
         }

         /**
          * Exact match of the three event names; null or any other name gives -1.
          */
         private int decodeEvent(String event) {
             if ("e101".equals(event)) {
                 return e101;
             }
             if ("e7".equals(event)) {
                 return e7;
             }
             if ("e6".equals(event)) {
                 return e6;
             }
             return -1;
         }

        /**
         * Fetches "o1" from the same map as A1 does; this must happen before process.
         */
        private void init(ControlledObjectsMap controlledObjectsMap) {
            carManager = (CarManager4) controlledObjectsMap.getControlledObject("o1");
        }

        /**
         * Same order as A1: transition, then stabilisation out of "Top", then submachines. A2 has
         * no submachines, so the last phase only validates the state.
         */
        private StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
            throws Exception {
            config = lookForTransition(event, context, path, config);
            config = transiteToStableState(context, path, config);
            executeSubmachines(event, context, path, config);
            return config;
        }

        /**
         * No A2 state owns a submachine, so every known state returns at once. This phase only
         * rejects an unknown or unstabilised state with EventProcessorException.
         */
        private void executeSubmachines(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
        throws Exception {
            int state = decodeState(config.getActiveState());
            switch (state) {
                case advance: return;
                case move_to_player: return;
                case try_semaphore: return;
                case s1: return;
                case interception: return;
                case braking: return;
                case move_to_interception_point: return;
                default: throw new EventProcessorException("State with name [" + config.getActiveState() + "] is unknown for state machine [" + "A2" + "]");
           }
        }

        /**
         * From "Top", passes through "s1" and takes the eventless transition to "move to player",
         * calling z2, z8 and z1 in that order. Other states come back unchanged.
         */
        private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config)
                throws Exception {
            int state = decodeState(config.getActiveState());
            switch (state) {
                case Top:
                    fireComeToState(context, path, "s1");
                    {
                        Event event = Event.NO_EVENT;
                        fireTransitionFound(context, path, "s1", event, "s1#move to player##true");
                        fireComeToState(context, path, "move to player");
                        fireBeforeOutputActionExecution(context, path, "s1#move to player##true", "o1.z2");
                        carManager.z2(context);
                        fireAfterOutputActionExecution(context, path, "s1#move to player##true", "o1.z2");
                        fireBeforeOutputActionExecution(context, path, "s1#move to player##true", "o1.z8");
                        carManager.z8(context);
                        fireAfterOutputActionExecution(context, path, "s1#move to player##true", "o1.z8");
                        fireBeforeOutputActionExecution(context, path, "s1#move to player##true", "o1.z1");
                        carManager.z1(context);
                        fireAfterOutputActionExecution(context, path, "s1#move to player##true", "o1.z1");
                        return new StateMachineConfig("move to player");
                    }
                default: return config;
           }
        }

        /**
         * Same first-match scheme with lazily queried guards as A1's lookForTransition, over A2's
         * five inputs and three events. A transition whose source and target are equal still
         * reports entering the state and reruns its actions.
         */
        private StateMachineConfig lookForTransition(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config)
                throws Exception {
            boolean x8 = false;
            boolean x6 = false;
            boolean x7 = false;
            boolean x5 = false;
            boolean x123 = false;
            // Five bits, one per input index, all clear at the start of each call.
            BitSet calculatedInputActions = new BitSet(5);
            int state = decodeState(config.getActiveState());
            int event_ = decodeEvent(event.getName());
            switch (state) {
                // From "advance", e101 chooses among three guards; no other event has a transition
                // here.
                case advance:
                   switch (event_) {
                        case e101:
                            {
                                // x5 and x123 are both queried before the first test, and x6 waits
                                // until that guard fails.
                                fireTransitionCandidate(context, path, "advance", event, "advance#advance#e101#!o1.x123 && o1.x5");
                                if (!isInputActionCalculated(calculatedInputActions, x5Index)) {
                                    fireBeforeInputActionExecution(context, path, "advance#advance#e101#!o1.x123 && o1.x5", "o1.x5");
                                    x5 = carManager.x5(context);
                                    fireAfterInputActionExecution(context, path, "advance#advance#e101#!o1.x123 && o1.x5", "o1.x5", new Boolean(x5));
                                }
                                if (!isInputActionCalculated(calculatedInputActions, x123Index)) {
                                    fireBeforeInputActionExecution(context, path, "advance#advance#e101#!o1.x123 && o1.x5", "o1.x123");
                                    x123 = carManager.x123(context);
                                    fireAfterInputActionExecution(context, path, "advance#advance#e101#!o1.x123 && o1.x5", "o1.x123", new Boolean(x123));
                                }
                                // Checked first: x5 true with x123 false re-enters "advance" and
                                // calls only z1.
                                if (!x123 && x5) {
                                    fireTransitionFound(context, path, "advance", event, "advance#advance#e101#!o1.x123 && o1.x5");
                                    fireComeToState(context, path, "advance");
                                    fireBeforeOutputActionExecution(context, path, "advance#advance#e101#!o1.x123 && o1.x5", "o1.z1");
                                    carManager.z1(context);
                                    fireAfterOutputActionExecution(context, path, "advance#advance#e101#!o1.x123 && o1.x5", "o1.z1");
                                    return new StateMachineConfig("advance");
                                } else {
                                    fireTransitionCandidate(context, path, "advance", event, "advance#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6");
                                    if (!isInputActionCalculated(calculatedInputActions, x6Index)) {
                                        fireBeforeInputActionExecution(context, path, "advance#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.x6");
                                        x6 = carManager.x6(context);
                                        fireAfterInputActionExecution(context, path, "advance#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.x6", new Boolean(x6));
                                    }
                                    // For example, x123, x5 and x6 all false gives "move to
                                    // player" with z2, z8 and z1.
                                    if (!x123 && !x5 && !x6) {
                                        fireTransitionFound(context, path, "advance", event, "advance#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6");
                                        fireComeToState(context, path, "move to player");
                                        fireBeforeOutputActionExecution(context, path, "advance#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z2");
                                        carManager.z2(context);
                                        fireAfterOutputActionExecution(context, path, "advance#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z2");
                                        fireBeforeOutputActionExecution(context, path, "advance#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z8");
                                        carManager.z8(context);
                                        fireAfterOutputActionExecution(context, path, "advance#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z8");
                                        fireBeforeOutputActionExecution(context, path, "advance#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z1");
                                        carManager.z1(context);
                                        fireAfterOutputActionExecution(context, path, "advance#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z1");
                                        return new StateMachineConfig("move to player");
                                    } else {
                                        fireTransitionCandidate(context, path, "advance", event, "advance#try semaphore#e101#!o1.x123 && !o1.x5 && o1.x6");
                                        // x123 false, x5 false and x6 true gives "try semaphore"
                                        // with z8 and z1. If x123 is true no guard here holds, and
                                        // the state stays "advance".
                                        if (!x123 && !x5 && x6) {
                                            fireTransitionFound(context, path, "advance", event, "advance#try semaphore#e101#!o1.x123 && !o1.x5 && o1.x6");
                                            fireComeToState(context, path, "try semaphore");
                                            fireBeforeOutputActionExecution(context, path, "advance#try semaphore#e101#!o1.x123 && !o1.x5 && o1.x6", "o1.z8");
                                            carManager.z8(context);
                                            fireAfterOutputActionExecution(context, path, "advance#try semaphore#e101#!o1.x123 && !o1.x5 && o1.x6", "o1.z8");
                                            fireBeforeOutputActionExecution(context, path, "advance#try semaphore#e101#!o1.x123 && !o1.x5 && o1.x6", "o1.z1");
                                            carManager.z1(context);
                                            fireAfterOutputActionExecution(context, path, "advance#try semaphore#e101#!o1.x123 && !o1.x5 && o1.x6", "o1.z1");
                                            return new StateMachineConfig("try semaphore");
                                        } else {
                                            return config;
                                        }
                                    }
                                }
                            }
                        default: return config;
                   }
                // From "move to player", e101 uses the same three guards and actions as from
                // "advance", and e6 may jump to "move to interception point".
                case move_to_player:
                   switch (event_) {
                        case e101:
                            {
                                fireTransitionCandidate(context, path, "move to player", event, "move to player#advance#e101#!o1.x123 && o1.x5");
                                if (!isInputActionCalculated(calculatedInputActions, x5Index)) {
                                    fireBeforeInputActionExecution(context, path, "move to player#advance#e101#!o1.x123 && o1.x5", "o1.x5");
                                    x5 = carManager.x5(context);
                                    fireAfterInputActionExecution(context, path, "move to player#advance#e101#!o1.x123 && o1.x5", "o1.x5", new Boolean(x5));
                                }
                                if (!isInputActionCalculated(calculatedInputActions, x123Index)) {
                                    fireBeforeInputActionExecution(context, path, "move to player#advance#e101#!o1.x123 && o1.x5", "o1.x123");
                                    x123 = carManager.x123(context);
                                    fireAfterInputActionExecution(context, path, "move to player#advance#e101#!o1.x123 && o1.x5", "o1.x123", new Boolean(x123));
                                }
                                if (!x123 && x5) {
                                    fireTransitionFound(context, path, "move to player", event, "move to player#advance#e101#!o1.x123 && o1.x5");
                                    fireComeToState(context, path, "advance");
                                    fireBeforeOutputActionExecution(context, path, "move to player#advance#e101#!o1.x123 && o1.x5", "o1.z1");
                                    carManager.z1(context);
                                    fireAfterOutputActionExecution(context, path, "move to player#advance#e101#!o1.x123 && o1.x5", "o1.z1");
                                    return new StateMachineConfig("advance");
                                } else {
                                    fireTransitionCandidate(context, path, "move to player", event, "move to player#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6");
                                    if (!isInputActionCalculated(calculatedInputActions, x6Index)) {
                                        fireBeforeInputActionExecution(context, path, "move to player#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.x6");
                                        x6 = carManager.x6(context);
                                        fireAfterInputActionExecution(context, path, "move to player#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.x6", new Boolean(x6));
                                    }
                                    // The self-loop re-enters "move to player" and repeats its
                                    // entry actions z2, z8 and z1.
                                    if (!x123 && !x5 && !x6) {
                                        fireTransitionFound(context, path, "move to player", event, "move to player#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6");
                                        fireComeToState(context, path, "move to player");
                                        fireBeforeOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z2");
                                        carManager.z2(context);
                                        fireAfterOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z2");
                                        fireBeforeOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z8");
                                        carManager.z8(context);
                                        fireAfterOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z8");
                                        fireBeforeOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z1");
                                        carManager.z1(context);
                                        fireAfterOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z1");
                                        return new StateMachineConfig("move to player");
                                    } else {
                                        fireTransitionCandidate(context, path, "move to player", event, "move to player#try semaphore#e101#!o1.x123 && !o1.x5 && o1.x6");
                                        if (!x123 && !x5 && x6) {
                                            fireTransitionFound(context, path, "move to player", event, "move to player#try semaphore#e101#!o1.x123 && !o1.x5 && o1.x6");
                                            fireComeToState(context, path, "try semaphore");
                                            fireBeforeOutputActionExecution(context, path, "move to player#try semaphore#e101#!o1.x123 && !o1.x5 && o1.x6", "o1.z8");
                                            carManager.z8(context);
                                            fireAfterOutputActionExecution(context, path, "move to player#try semaphore#e101#!o1.x123 && !o1.x5 && o1.x6", "o1.z8");
                                            fireBeforeOutputActionExecution(context, path, "move to player#try semaphore#e101#!o1.x123 && !o1.x5 && o1.x6", "o1.z1");
                                            carManager.z1(context);
                                            fireAfterOutputActionExecution(context, path, "move to player#try semaphore#e101#!o1.x123 && !o1.x5 && o1.x6", "o1.z1");
                                            return new StateMachineConfig("try semaphore");
                                        } else {
                                            return config;
                                        }
                                    }
                                }
                            }
                        // e6 queries only x8; if x8 is false the event is ignored.
                        case e6:
                            fireTransitionCandidate(context, path, "move to player", event, "move to player#move to interception point#e6#o1.x8");
                            if (!isInputActionCalculated(calculatedInputActions, x8Index)) {
                                fireBeforeInputActionExecution(context, path, "move to player#move to interception point#e6#o1.x8", "o1.x8");
                                x8 = carManager.x8(context);
                                fireAfterInputActionExecution(context, path, "move to player#move to interception point#e6#o1.x8", "o1.x8", new Boolean(x8));
                            }
                            if (x8) {
                                fireTransitionFound(context, path, "move to player", event, "move to player#move to interception point#e6#o1.x8");
                                // z11 is reported before the state change, and z12, z8 and z1
                                // after it, so listeners see the actions in this order.
                                fireBeforeOutputActionExecution(context, path, "move to player#move to interception point#e6#o1.x8", "o1.z11");
                                carManager.z11(context);
                                fireAfterOutputActionExecution(context, path, "move to player#move to interception point#e6#o1.x8", "o1.z11");
                                fireComeToState(context, path, "move to interception point");
                                fireBeforeOutputActionExecution(context, path, "move to player#move to interception point#e6#o1.x8", "o1.z12");
                                carManager.z12(context);
                                fireAfterOutputActionExecution(context, path, "move to player#move to interception point#e6#o1.x8", "o1.z12");
                                fireBeforeOutputActionExecution(context, path, "move to player#move to interception point#e6#o1.x8", "o1.z8");
                                carManager.z8(context);
                                fireAfterOutputActionExecution(context, path, "move to player#move to interception point#e6#o1.x8", "o1.z8");
                                fireBeforeOutputActionExecution(context, path, "move to player#move to interception point#e6#o1.x8", "o1.z1");
                                carManager.z1(context);
                                fireAfterOutputActionExecution(context, path, "move to player#move to interception point#e6#o1.x8", "o1.z1");
                                return new StateMachineConfig("move to interception point");
                            } else {
                                return config;
                            }
                        default: return config;
                   }
                // From "try semaphore", e101 queries x8 once: false returns to "move to player",
                // and true goes to "interception". Other events are ignored.
                case try_semaphore:
                   switch (event_) {
                        case e101:
                            fireTransitionCandidate(context, path, "try semaphore", event, "try semaphore#move to player#e101#!o1.x8");
                            if (!isInputActionCalculated(calculatedInputActions, x8Index)) {
                                fireBeforeInputActionExecution(context, path, "try semaphore#move to player#e101#!o1.x8", "o1.x8");
                                x8 = carManager.x8(context);
                                fireAfterInputActionExecution(context, path, "try semaphore#move to player#e101#!o1.x8", "o1.x8", new Boolean(x8));
                            }
                            if (!x8) {
                                fireTransitionFound(context, path, "try semaphore", event, "try semaphore#move to player#e101#!o1.x8");
                                fireComeToState(context, path, "move to player");
                                fireBeforeOutputActionExecution(context, path, "try semaphore#move to player#e101#!o1.x8", "o1.z2");
                                carManager.z2(context);
                                fireAfterOutputActionExecution(context, path, "try semaphore#move to player#e101#!o1.x8", "o1.z2");
                                fireBeforeOutputActionExecution(context, path, "try semaphore#move to player#e101#!o1.x8", "o1.z8");
                                carManager.z8(context);
                                fireAfterOutputActionExecution(context, path, "try semaphore#move to player#e101#!o1.x8", "o1.z8");
                                fireBeforeOutputActionExecution(context, path, "try semaphore#move to player#e101#!o1.x8", "o1.z1");
                                carManager.z1(context);
                                fireAfterOutputActionExecution(context, path, "try semaphore#move to player#e101#!o1.x8", "o1.z1");
                                return new StateMachineConfig("move to player");
                            } else {
                                // x8 is true whenever this branch runs, so this transition is
                                // taken. z10 runs before entering "interception", and z8 and z1
                                // after.
                                fireTransitionCandidate(context, path, "try semaphore", event, "try semaphore#interception#e101#o1.x8");
                                if (x8) {
                                    fireTransitionFound(context, path, "try semaphore", event, "try semaphore#interception#e101#o1.x8");
                                    fireBeforeOutputActionExecution(context, path, "try semaphore#interception#e101#o1.x8", "o1.z10");
                                    carManager.z10(context);
                                    fireAfterOutputActionExecution(context, path, "try semaphore#interception#e101#o1.x8", "o1.z10");
                                    fireComeToState(context, path, "interception");
                                    fireBeforeOutputActionExecution(context, path, "try semaphore#interception#e101#o1.x8", "o1.z8");
                                    carManager.z8(context);
                                    fireAfterOutputActionExecution(context, path, "try semaphore#interception#e101#o1.x8", "o1.z8");
                                    fireBeforeOutputActionExecution(context, path, "try semaphore#interception#e101#o1.x8", "o1.z1");
                                    carManager.z1(context);
                                    fireAfterOutputActionExecution(context, path, "try semaphore#interception#e101#o1.x8", "o1.z1");
                                    return new StateMachineConfig("interception");
                                } else {
                                    return config;
                                }
                            }
                        default: return config;
                   }
                // From "interception", e101 tests three guards on up to four inputs, while e7 and
                // e6 leave unconditionally.
                case interception:
                   switch (event_) {
                        case e101:
                            {
                                // x6, x5 and x123 are all queried before the first test, and the
                                // later guards reuse them from the cache; x7 is fetched only if
                                // this first guard fails.
                                fireTransitionCandidate(context, path, "interception", event, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6");
                                if (!isInputActionCalculated(calculatedInputActions, x6Index)) {
                                    fireBeforeInputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.x6");
                                    x6 = carManager.x6(context);
                                    fireAfterInputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.x6", new Boolean(x6));
                                }
                                if (!isInputActionCalculated(calculatedInputActions, x5Index)) {
                                    fireBeforeInputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.x5");
                                    x5 = carManager.x5(context);
                                    fireAfterInputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.x5", new Boolean(x5));
                                }
                                if (!isInputActionCalculated(calculatedInputActions, x123Index)) {
                                    fireBeforeInputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.x123");
                                    x123 = carManager.x123(context);
                                    fireAfterInputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.x123", new Boolean(x123));
                                }
                                // All three false: z13 and z14 run before entering "move to
                                // player", then z2, z8 and z1.
                                if (!x123 && !x5 && !x6) {
                                    fireTransitionFound(context, path, "interception", event, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6");
                                    fireBeforeOutputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z13");
                                    carManager.z13(context);
                                    fireAfterOutputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z13");
                                    fireBeforeOutputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z14");
                                    carManager.z14(context);
                                    fireAfterOutputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z14");
                                    fireComeToState(context, path, "move to player");
                                    fireBeforeOutputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z2");
                                    carManager.z2(context);
                                    fireAfterOutputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z2");
                                    fireBeforeOutputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z8");
                                    carManager.z8(context);
                                    fireAfterOutputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z8");
                                    fireBeforeOutputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z1");
                                    carManager.z1(context);
                                    fireAfterOutputActionExecution(context, path, "interception#move to player#e101#!o1.x123 && !o1.x5 && !o1.x6", "o1.z1");
                                    return new StateMachineConfig("move to player");
                                } else {
                                    fireTransitionCandidate(context, path, "interception", event, "interception#interception#e101#!o1.x123 && !o1.x5 && o1.x6 && !o1.x7");
                                    if (!isInputActionCalculated(calculatedInputActions, x7Index)) {
                                        fireBeforeInputActionExecution(context, path, "interception#interception#e101#!o1.x123 && !o1.x5 && o1.x6 && !o1.x7", "o1.x7");
                                        x7 = carManager.x7(context);
                                        fireAfterInputActionExecution(context, path, "interception#interception#e101#!o1.x123 && !o1.x5 && o1.x6 && !o1.x7", "o1.x7", new Boolean(x7));
                                    }
                                    // x6 true with x7 false stays in "interception" and reruns z8
                                    // and z1; x6 true with x7 true goes to "braking" below. When
                                    // x123 or x5 is true, none of the three guards holds and the
                                    // state is kept.
                                    if (!x123 && !x5 && x6 && !x7) {
                                        fireTransitionFound(context, path, "interception", event, "interception#interception#e101#!o1.x123 && !o1.x5 && o1.x6 && !o1.x7");
                                        fireComeToState(context, path, "interception");
                                        fireBeforeOutputActionExecution(context, path, "interception#interception#e101#!o1.x123 && !o1.x5 && o1.x6 && !o1.x7", "o1.z8");
                                        carManager.z8(context);
                                        fireAfterOutputActionExecution(context, path, "interception#interception#e101#!o1.x123 && !o1.x5 && o1.x6 && !o1.x7", "o1.z8");
                                        fireBeforeOutputActionExecution(context, path, "interception#interception#e101#!o1.x123 && !o1.x5 && o1.x6 && !o1.x7", "o1.z1");
                                        carManager.z1(context);
                                        fireAfterOutputActionExecution(context, path, "interception#interception#e101#!o1.x123 && !o1.x5 && o1.x6 && !o1.x7", "o1.z1");
                                        return new StateMachineConfig("interception");
                                    } else {
                                        fireTransitionCandidate(context, path, "interception", event, "interception#braking#e101#!o1.x123 && !o1.x5 && o1.x6 && o1.x7");
                                        // Entering "braking" from here runs z9 then z1.
                                        if (!x123 && !x5 && x6 && x7) {
                                            fireTransitionFound(context, path, "interception", event, "interception#braking#e101#!o1.x123 && !o1.x5 && o1.x6 && o1.x7");
                                            fireComeToState(context, path, "braking");
                                            fireBeforeOutputActionExecution(context, path, "interception#braking#e101#!o1.x123 && !o1.x5 && o1.x6 && o1.x7", "o1.z9");
                                            carManager.z9(context);
                                            fireAfterOutputActionExecution(context, path, "interception#braking#e101#!o1.x123 && !o1.x5 && o1.x6 && o1.x7", "o1.z9");
                                            fireBeforeOutputActionExecution(context, path, "interception#braking#e101#!o1.x123 && !o1.x5 && o1.x6 && o1.x7", "o1.z1");
                                            carManager.z1(context);
                                            fireAfterOutputActionExecution(context, path, "interception#braking#e101#!o1.x123 && !o1.x5 && o1.x6 && o1.x7", "o1.z1");
                                            return new StateMachineConfig("braking");
                                        } else {
                                            return config;
                                        }
                                    }
                                }
                            }
                        // e7 returns to "move to player" with z13 before the state change and z2,
                        // z8 and z1 after, querying no input.
                        case e7:
                            fireTransitionCandidate(context, path, "interception", event, "interception#move to player#e7#true");
                            fireTransitionFound(context, path, "interception", event, "interception#move to player#e7#true");
                            fireBeforeOutputActionExecution(context, path, "interception#move to player#e7#true", "o1.z13");
                            carManager.z13(context);
                            fireAfterOutputActionExecution(context, path, "interception#move to player#e7#true", "o1.z13");
                            fireComeToState(context, path, "move to player");
                            fireBeforeOutputActionExecution(context, path, "interception#move to player#e7#true", "o1.z2");
                            carManager.z2(context);
                            fireAfterOutputActionExecution(context, path, "interception#move to player#e7#true", "o1.z2");
                            fireBeforeOutputActionExecution(context, path, "interception#move to player#e7#true", "o1.z8");
                            carManager.z8(context);
                            fireAfterOutputActionExecution(context, path, "interception#move to player#e7#true", "o1.z8");
                            fireBeforeOutputActionExecution(context, path, "interception#move to player#e7#true", "o1.z1");
                            carManager.z1(context);
                            fireAfterOutputActionExecution(context, path, "interception#move to player#e7#true", "o1.z1");
                            return new StateMachineConfig("move to player");
                        // e6 moves to "move to interception point": z11 runs before the state
                        // change, and z12, z8 and z1 after it.
                        case e6:
                            fireTransitionCandidate(context, path, "interception", event, "interception#move to interception point#e6#true");
                            fireTransitionFound(context, path, "interception", event, "interception#move to interception point#e6#true");
                            fireBeforeOutputActionExecution(context, path, "interception#move to interception point#e6#true", "o1.z11");
                            carManager.z11(context);
                            fireAfterOutputActionExecution(context, path, "interception#move to interception point#e6#true", "o1.z11");
                            fireComeToState(context, path, "move to interception point");
                            fireBeforeOutputActionExecution(context, path, "interception#move to interception point#e6#true", "o1.z12");
                            carManager.z12(context);
                            fireAfterOutputActionExecution(context, path, "interception#move to interception point#e6#true", "o1.z12");
                            fireBeforeOutputActionExecution(context, path, "interception#move to interception point#e6#true", "o1.z8");
                            carManager.z8(context);
                            fireAfterOutputActionExecution(context, path, "interception#move to interception point#e6#true", "o1.z8");
                            fireBeforeOutputActionExecution(context, path, "interception#move to interception point#e6#true", "o1.z1");
                            carManager.z1(context);
                            fireAfterOutputActionExecution(context, path, "interception#move to interception point#e6#true", "o1.z1");
                            return new StateMachineConfig("move to interception point");
                        default: return config;
                   }
                // From "braking", e101 depends on x6 and x123, e7 leaves unconditionally, and e6
                // has no transition.
                case braking:
                   switch (event_) {
                        case e101:
                            fireTransitionCandidate(context, path, "braking", event, "braking#move to player#e101#!o1.x123 && !o1.x6");
                            if (!isInputActionCalculated(calculatedInputActions, x6Index)) {
                                fireBeforeInputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.x6");
                                x6 = carManager.x6(context);
                                fireAfterInputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.x6", new Boolean(x6));
                            }
                            if (!isInputActionCalculated(calculatedInputActions, x123Index)) {
                                fireBeforeInputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.x123");
                                x123 = carManager.x123(context);
                                fireAfterInputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.x123", new Boolean(x123));
                            }
                            // x123 false and x6 false returns to "move to player" with z13 and
                            // z14, then z2, z8 and z1. x123 false and x6 true stays in "braking"
                            // with z9 and z1. x123 true matches neither and keeps the state.
                            if (!x123 && !x6) {
                                fireTransitionFound(context, path, "braking", event, "braking#move to player#e101#!o1.x123 && !o1.x6");
                                fireBeforeOutputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.z13");
                                carManager.z13(context);
                                fireAfterOutputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.z13");
                                fireBeforeOutputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.z14");
                                carManager.z14(context);
                                fireAfterOutputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.z14");
                                fireComeToState(context, path, "move to player");
                                fireBeforeOutputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.z2");
                                carManager.z2(context);
                                fireAfterOutputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.z2");
                                fireBeforeOutputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.z8");
                                carManager.z8(context);
                                fireAfterOutputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.z8");
                                fireBeforeOutputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.z1");
                                carManager.z1(context);
                                fireAfterOutputActionExecution(context, path, "braking#move to player#e101#!o1.x123 && !o1.x6", "o1.z1");
                                return new StateMachineConfig("move to player");
                            } else {
                                fireTransitionCandidate(context, path, "braking", event, "braking#braking#e101#!o1.x123 && o1.x6");
                                if (!x123 && x6) {
                                    fireTransitionFound(context, path, "braking", event, "braking#braking#e101#!o1.x123 && o1.x6");
                                    fireComeToState(context, path, "braking");
                                    fireBeforeOutputActionExecution(context, path, "braking#braking#e101#!o1.x123 && o1.x6", "o1.z9");
                                    carManager.z9(context);
                                    fireAfterOutputActionExecution(context, path, "braking#braking#e101#!o1.x123 && o1.x6", "o1.z9");
                                    fireBeforeOutputActionExecution(context, path, "braking#braking#e101#!o1.x123 && o1.x6", "o1.z1");
                                    carManager.z1(context);
                                    fireAfterOutputActionExecution(context, path, "braking#braking#e101#!o1.x123 && o1.x6", "o1.z1");
                                    return new StateMachineConfig("braking");
                                } else {
                                    return config;
                                }
                            }
                        // Same unconditional e7 exit as from "interception", with the same action
                        // order.
                        case e7:
                            fireTransitionCandidate(context, path, "braking", event, "braking#move to player#e7#true");
                            fireTransitionFound(context, path, "braking", event, "braking#move to player#e7#true");
                            fireBeforeOutputActionExecution(context, path, "braking#move to player#e7#true", "o1.z13");
                            carManager.z13(context);
                            fireAfterOutputActionExecution(context, path, "braking#move to player#e7#true", "o1.z13");
                            fireComeToState(context, path, "move to player");
                            fireBeforeOutputActionExecution(context, path, "braking#move to player#e7#true", "o1.z2");
                            carManager.z2(context);
                            fireAfterOutputActionExecution(context, path, "braking#move to player#e7#true", "o1.z2");
                            fireBeforeOutputActionExecution(context, path, "braking#move to player#e7#true", "o1.z8");
                            carManager.z8(context);
                            fireAfterOutputActionExecution(context, path, "braking#move to player#e7#true", "o1.z8");
                            fireBeforeOutputActionExecution(context, path, "braking#move to player#e7#true", "o1.z1");
                            carManager.z1(context);
                            fireAfterOutputActionExecution(context, path, "braking#move to player#e7#true", "o1.z1");
                            return new StateMachineConfig("move to player");
                        default: return config;
                   }
                // From "move to interception point", e101 picks among three outcomes of x123 and
                // x7, while e7 and e6 act unconditionally.
                case move_to_interception_point:
                   switch (event_) {
                        case e101:
                            {
                                fireTransitionCandidate(context, path, "move to interception point", event, "move to interception point#move to player#e101#o1.x123");
                                if (!isInputActionCalculated(calculatedInputActions, x123Index)) {
                                    fireBeforeInputActionExecution(context, path, "move to interception point#move to player#e101#o1.x123", "o1.x123");
                                    x123 = carManager.x123(context);
                                    fireAfterInputActionExecution(context, path, "move to interception point#move to player#e101#o1.x123", "o1.x123", new Boolean(x123));
                                }
                                // x123 true wins first and x7 is not queried: z13 runs, then "move
                                // to player" is entered with z2, z8 and z1.
                                if (x123) {
                                    fireTransitionFound(context, path, "move to interception point", event, "move to interception point#move to player#e101#o1.x123");
                                    fireBeforeOutputActionExecution(context, path, "move to interception point#move to player#e101#o1.x123", "o1.z13");
                                    carManager.z13(context);
                                    fireAfterOutputActionExecution(context, path, "move to interception point#move to player#e101#o1.x123", "o1.z13");
                                    fireComeToState(context, path, "move to player");
                                    fireBeforeOutputActionExecution(context, path, "move to interception point#move to player#e101#o1.x123", "o1.z2");
                                    carManager.z2(context);
                                    fireAfterOutputActionExecution(context, path, "move to interception point#move to player#e101#o1.x123", "o1.z2");
                                    fireBeforeOutputActionExecution(context, path, "move to interception point#move to player#e101#o1.x123", "o1.z8");
                                    carManager.z8(context);
                                    fireAfterOutputActionExecution(context, path, "move to interception point#move to player#e101#o1.x123", "o1.z8");
                                    fireBeforeOutputActionExecution(context, path, "move to interception point#move to player#e101#o1.x123", "o1.z1");
                                    carManager.z1(context);
                                    fireAfterOutputActionExecution(context, path, "move to interception point#move to player#e101#o1.x123", "o1.z1");
                                    return new StateMachineConfig("move to player");
                                } else {
                                    fireTransitionCandidate(context, path, "move to interception point", event, "move to interception point#braking#e101#!o1.x123 && o1.x7");
                                    if (!isInputActionCalculated(calculatedInputActions, x7Index)) {
                                        fireBeforeInputActionExecution(context, path, "move to interception point#braking#e101#!o1.x123 && o1.x7", "o1.x7");
                                        x7 = carManager.x7(context);
                                        fireAfterInputActionExecution(context, path, "move to interception point#braking#e101#!o1.x123 && o1.x7", "o1.x7", new Boolean(x7));
                                    }
                                    // With x123 false, x7 true gives "braking" with z9 and z1, and
                                    // x7 false gives the self-loop below with z12, z8 and z1. So
                                    // some transition is always taken on e101 from this state.
                                    if (!x123 && x7) {
                                        fireTransitionFound(context, path, "move to interception point", event, "move to interception point#braking#e101#!o1.x123 && o1.x7");
                                        fireComeToState(context, path, "braking");
                                        fireBeforeOutputActionExecution(context, path, "move to interception point#braking#e101#!o1.x123 && o1.x7", "o1.z9");
                                        carManager.z9(context);
                                        fireAfterOutputActionExecution(context, path, "move to interception point#braking#e101#!o1.x123 && o1.x7", "o1.z9");
                                        fireBeforeOutputActionExecution(context, path, "move to interception point#braking#e101#!o1.x123 && o1.x7", "o1.z1");
                                        carManager.z1(context);
                                        fireAfterOutputActionExecution(context, path, "move to interception point#braking#e101#!o1.x123 && o1.x7", "o1.z1");
                                        return new StateMachineConfig("braking");
                                    } else {
                                        fireTransitionCandidate(context, path, "move to interception point", event, "move to interception point#move to interception point#e101#!o1.x123 && !o1.x7");
                                        if (!x123 && !x7) {
                                            fireTransitionFound(context, path, "move to interception point", event, "move to interception point#move to interception point#e101#!o1.x123 && !o1.x7");
                                            fireComeToState(context, path, "move to interception point");
                                            fireBeforeOutputActionExecution(context, path, "move to interception point#move to interception point#e101#!o1.x123 && !o1.x7", "o1.z12");
                                            carManager.z12(context);
                                            fireAfterOutputActionExecution(context, path, "move to interception point#move to interception point#e101#!o1.x123 && !o1.x7", "o1.z12");
                                            fireBeforeOutputActionExecution(context, path, "move to interception point#move to interception point#e101#!o1.x123 && !o1.x7", "o1.z8");
                                            carManager.z8(context);
                                            fireAfterOutputActionExecution(context, path, "move to interception point#move to interception point#e101#!o1.x123 && !o1.x7", "o1.z8");
                                            fireBeforeOutputActionExecution(context, path, "move to interception point#move to interception point#e101#!o1.x123 && !o1.x7", "o1.z1");
                                            carManager.z1(context);
                                            fireAfterOutputActionExecution(context, path, "move to interception point#move to interception point#e101#!o1.x123 && !o1.x7", "o1.z1");
                                            return new StateMachineConfig("move to interception point");
                                        } else {
                                            return config;
                                        }
                                    }
                                }
                            }
                        // e7 returns to "move to player" exactly as from "interception" and
                        // "braking".
                        case e7:
                            fireTransitionCandidate(context, path, "move to interception point", event, "move to interception point#move to player#e7#true");
                            fireTransitionFound(context, path, "move to interception point", event, "move to interception point#move to player#e7#true");
                            fireBeforeOutputActionExecution(context, path, "move to interception point#move to player#e7#true", "o1.z13");
                            carManager.z13(context);
                            fireAfterOutputActionExecution(context, path, "move to interception point#move to player#e7#true", "o1.z13");
                            fireComeToState(context, path, "move to player");
                            fireBeforeOutputActionExecution(context, path, "move to interception point#move to player#e7#true", "o1.z2");
                            carManager.z2(context);
                            fireAfterOutputActionExecution(context, path, "move to interception point#move to player#e7#true", "o1.z2");
                            fireBeforeOutputActionExecution(context, path, "move to interception point#move to player#e7#true", "o1.z8");
                            carManager.z8(context);
                            fireAfterOutputActionExecution(context, path, "move to interception point#move to player#e7#true", "o1.z8");
                            fireBeforeOutputActionExecution(context, path, "move to interception point#move to player#e7#true", "o1.z1");
                            carManager.z1(context);
                            fireAfterOutputActionExecution(context, path, "move to interception point#move to player#e7#true", "o1.z1");
                            return new StateMachineConfig("move to player");
                        // e6 here is a self-loop that runs z11 before re-entering the state and
                        // z12, z8 and z1 after, the same actions as reaching it from
                        // "interception".
                        case e6:
                            fireTransitionCandidate(context, path, "move to interception point", event, "move to interception point#move to interception point#e6#true");
                            fireTransitionFound(context, path, "move to interception point", event, "move to interception point#move to interception point#e6#true");
                            fireBeforeOutputActionExecution(context, path, "move to interception point#move to interception point#e6#true", "o1.z11");
                            carManager.z11(context);
                            fireAfterOutputActionExecution(context, path, "move to interception point#move to interception point#e6#true", "o1.z11");
                            fireComeToState(context, path, "move to interception point");
                            fireBeforeOutputActionExecution(context, path, "move to interception point#move to interception point#e6#true", "o1.z12");
                            carManager.z12(context);
                            fireAfterOutputActionExecution(context, path, "move to interception point#move to interception point#e6#true", "o1.z12");
                            fireBeforeOutputActionExecution(context, path, "move to interception point#move to interception point#e6#true", "o1.z8");
                            carManager.z8(context);
                            fireAfterOutputActionExecution(context, path, "move to interception point#move to interception point#e6#true", "o1.z8");
                            fireBeforeOutputActionExecution(context, path, "move to interception point#move to interception point#e6#true", "o1.z1");
                            carManager.z1(context);
                            fireAfterOutputActionExecution(context, path, "move to interception point#move to interception point#e6#true", "o1.z1");
                            return new StateMachineConfig("move to interception point");
                        default: return config;
                   }
                // Reached for "Top", "s1" or an unknown name; the config passed in must already be
                // stable.
                default: throw new EventProcessorException("Incorrect stable state [" + config.getActiveState() + "] in state machine [" + "A2" + "]");
            }
        }
    }

    /**
     * Check-and-mark helper for the per-call input cache: returns whether the bit was set, and
     * sets it if not. On a fresh BitSet, index 2 gives false and sets bit 2, so the caller queries
     * the input. A second call with index 2 gives true, and the caller reuses its local value.
     */
    private static boolean isInputActionCalculated(BitSet calculatedInputActions, int index) {
        boolean wasCalculated = calculatedInputActions.get(index);
        if (!wasCalculated) {
            calculatedInputActions.set(index);
        }
        return wasCalculated;
    }
}
