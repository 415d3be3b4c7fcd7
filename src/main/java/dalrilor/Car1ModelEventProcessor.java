/*
 * Runs the car state machine A1 on the dalrilor runtime. main reads the debugger settings, and run
 * builds a ModelEngine with logging and an exception handler, optionally attaches a debugger, and
 * starts the engine. ObjectsManager supplies the single controlled object o1 and the single event
 * provider p1, creating each lazily on first lookup by name. The overridden process and
 * transiteToStableState methods decode the machine name and hand the work to A1EventProcessor. It
 * leaves the current stable state on an event, settles the starting "Top" configuration into
 * create new, and returns a StateMachineConfig for the state it ends in, reporting every step
 * through the inherited fire notifications.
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
import ru.ifmo.control.manager.CarManager;

/**
 * Each instance owns its own model structure and A1 worker, so every engine built by
 * createModelEngine gets its own pair and shares no machine state with another engine.
 */
@SuppressWarnings({
    "unchecked",
    "unused",
    "PointlessBooleanExpression",
    "UnusedAssignment",
    "ConstantConditions"
})
public class Car1ModelEventProcessor extends AbstractEventProcessor {

    // Only the exact string "A1" yields A1 (1). Every other name yields -1, including null because
    // "A1".equals(null) is false, and every caller sends -1 to a default branch that throws
    // EventProcessorException.
    private int decodeStateMachine(String sm) {
        if ("A1".equals(sm)) {
            return A1;
            } else return -1;
    }

    // Built as an inner instance tied to this processor because its getTopConfig and isFinal
    // methods call decodeStateMachine and _A1. Its constructor only fills its own map, so it does
    // not need _A1, which is declared later and is therefore still null while this initialiser
    // runs.
    private ModelStructure modelStructure = new Model1ModelStructure();

    /* State machines names */
    private final static int A1 = 1;

    /* State machine processors definition */
    private A1EventProcessor _A1 = new A1EventProcessor();

    // The exceptions declared by this method come straight from engine creation, debugger start-up
    // and engine start.
    public static void run(int debuggerPort, boolean debuggerSuspend) throws InterruptedException, EventProcessorException, CommonException, IOException {
        ModelEngine engine = createModelEngine(true);
        final Log log = LogFactory.getLog(Car1ModelEventProcessor.class);
        engine.getEventProcessor().addEventProcessorListener(new SimpleLogger(log));
        // The handler only logs at fatal level. It passes the chained message together with the
        // root exception, so the log keeps the underlying stack trace instead of the wrapper's.
        engine.getEventProcessor().addExceptionHandler(new ExceptionHandler() {
            public void handleException(StateMachineContext context, SystemException e) {
                log.fatal(e.getChainedMessage(), e.getRootException());
            }
        });
        // A port of zero or below skips the debugger entirely, and that includes the -1 that main
        // uses when debugger.port is missing or not a number. Otherwise AppDebugger is bound to
        // the same engine and started before engine.start, with debuggerSuspend passed through
        // unchanged.
        if (debuggerPort > 0) {
            AppDebugger appDebugger = new AppDebugger(debuggerPort, debuggerSuspend, new JavaSpecificMessageCoder(), engine);
            appDebugger.start();
        }
        engine.start();
    }

    public static void main(String[] args) throws Exception {
        // NumberUtils.stringToInt returns the default -1 when the property is unset or does not
        // parse. For example "abc" gives -1 and "8000" gives 8000.
        int debuggerPort = NumberUtils.stringToInt(System.getProperty("debugger.port"), -1);
        // BooleanUtils.toBoolean gives true for values such as "true", "yes" or "on" in any letter
        // case, and false for null or anything else. Suspension is therefore off unless it is
        // explicitly requested.
        boolean debuggerSuspend = BooleanUtils.toBoolean(System.getProperty("debugger.suspend"));
        run(debuggerPort, debuggerSuspend);
    }

    // A fresh ObjectsManager per call gives each engine its own CarManager and CarEventProvider. A
    // true useEventQueue selects QueuedHandler and a false one selects StrictHandler, and run
    // always passes true.
    public static ModelEngine createModelEngine(boolean useEventQueue) throws CommonException {
        ObjectsManager objectsManager = new ObjectsManager();
        return ModelEngine.createStandAlone(
                useEventQueue ? new QueuedHandler() : new StrictHandler(),
                new Car1ModelEventProcessor(),
                objectsManager.getControlledObjectsManager(),
                objectsManager.getEventProvidersManager());
    }

    // Holds the model's one controlled object and one event provider and exposes them through two
    // manager views. Both views are inner classes that read and write the shared o1 and p1 fields,
    // so repeated lookups by the same name return the same instance.
    public static class ObjectsManager {

        /**
         * Stays null until the first getControlledObject("o1") call and is reused after that.
         */
        private CarManager o1 = null;

        /**
         * Stays null until the first getEventProvider("p1") call, which either init or dispose can
         * trigger.
         */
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
         * init and dispose are empty, so this manager neither prepares nor releases the CarManager
         * it hands out.
         */
        private class ControlledObjectsManagerImpl implements ControlledObjectsManager {

            public void init(ModelEngine engine) throws CommonException {
            }

            public void dispose() {
            }

            /**
             * Only the name "o1" is known. StringUtils.equals is null-safe, so a null name, like
             * any other unknown name, ends in IllegalArgumentException rather than
             * NullPointerException.
             */
            public ControlledObject getControlledObject(String coName) {
                if (StringUtils.equals(coName, "o1")) {
                    if (o1 == null) {
                        o1 = new CarManager();
                    }
                    return o1;
                }
                throw new IllegalArgumentException("Controlled object with name [" + coName + "] wasn't found");
            }
        }

        private class EventProvidersManagerImpl implements EventProvidersManager {

            /**
             * Entries are disposed after p1, in list order. init does not touch this list.
             */
            private List nonameEventProviders = new ArrayList();

            /**
             * Initialises p1 against the engine, creating it first if needed. No other provider is
             * started here.
             */
            public void init(ModelEngine engine) throws CommonException {
                EventProvider ep;
                ep = getEventProvider("p1");
                ep.init(engine);
            }

            /**
             * Disposes p1 first and then each listed provider. Because getEventProvider creates p1
             * on demand, dispose still has a p1 to dispose even if init was never called.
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
             * Only "p1" resolves. Any other name, null included, throws IllegalArgumentException.
             */
            public EventProvider getEventProvider(String epName) {
                if (StringUtils.equals(epName, "p1")) {
                    if (p1 == null) {
                        p1 = new CarEventProvider();
                    }
                    return p1;
                }
                throw new IllegalArgumentException("Event provider with name [" + epName + "] wasn't found");
            }
        }
    }

    // Returns the single structure object created with this processor on every call.
    public ModelStructure getModelStructure() {
        return modelStructure;
    }

    // Runs the base class's handling of the map first and then binds _A1's o1 field to controlled
    // object "o1". Until this runs, _A1 holds no CarManager, so any transition that calls an
    // action would fail with NullPointerException.
    public void setControlledObjectsMap(ControlledObjectsMap controlledObjectsMap) {
        super.setControlledObjectsMap(controlledObjectsMap);
        _A1.init(controlledObjectsMap);
    }

    // Routes the event to the A1 worker, which returns either the new configuration or the given
    // one if nothing fired. An exception that is already a SystemException passes through
    // untouched, and any other exception from actions, guards or the unknown-machine branch is
    // wrapped, so callers see one checked type.
    protected StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws SystemException {
        int sm = decodeStateMachine(path.getStateMachine());
        try {
            switch(sm) {
                case A1:
                    config = _A1.process(event, context, path, config);
                    break;
                default:
                    throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
            }
            return config;
        } catch (Exception e) {
            if (e instanceof SystemException) throw (SystemException)e;
            else throw new SystemException(e);
        }
    }

    // Uses the same routing and exception wrapping as process but takes no event. For a "Top"
    // configuration the worker runs the starting chain into create new, and for any other state it
    // returns the given config unchanged.
    protected StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws SystemException {
        int sm = decodeStateMachine(path.getStateMachine());
        try {
            switch(sm) {
                case A1:
                    config = _A1.transiteToStableState(context, path, config);
                    break;
                default:
                    throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
            }
            return config;
        } catch (Exception e) {
            if (e instanceof SystemException) throw (SystemException)e;
            else throw new SystemException(e);
        }
    }

    // Describes the model's shape: one root machine A1 with a DistinguishConfigManager, a starting
    // configuration named "Top", and no final states.
    private class Model1ModelStructure implements ModelStructure {

        /**
         * Keyed by machine name and filled once in the constructor with the single entry "A1".
         */
        private Map configManagers = new HashMap();

        private Model1ModelStructure() {
            configManagers.put("A1", new DistinguishConfigManager());
        }

        /**
         * The root path always names A1, the only machine in this model.
         */
        public StateMachinePath getRootPath() throws EventProcessorException {
            return new StateMachinePath("A1");
        }

        /**
         * Returns null rather than throwing for any name other than "A1", since HashMap.get gives
         * null for a missing key.
         */
        public StateMachineConfigManager getConfigManager(String stateMachine) throws EventProcessorException {
            return (StateMachineConfigManager) configManagers.get(stateMachine);
        }

        /**
         * "Top" is the configuration that A1EventProcessor.transiteToStableState turns into create
         * new. Unknown machine names throw.
         */
        public StateMachineConfig getTopConfig(String stateMachine) throws EventProcessorException {
            int sm = decodeStateMachine(stateMachine);
            switch (sm) {
                case A1:
                    return new StateMachineConfig("Top");
                default:
                    throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
            }
        }

        /**
         * For A1 the inner switch has only a default branch, so every state, known or not, is
         * reported as not final and the machine never ends by itself. Unknown machine names throw.
         */
        public boolean isFinal(String stateMachine, StateMachineConfig config) throws EventProcessorException {
            int sm = decodeStateMachine(stateMachine);
            switch (sm) {
                case A1:
                    switch(_A1.decodeState(config.getActiveState())) {
                    default:
                        return false;
                    }
                default:
                    throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
            }
        }
    }

    // Holds A1's transition logic. State and event names are decoded to int constants, guards read
    // o1's input actions at most once per event, and o1's output actions run in a fixed order
    // along the chosen transition. Each method returns a new StateMachineConfig for the target
    // state, or the incoming one when nothing fires.
    private class A1EventProcessor {
        /* State machine states */
        private static final int Top = 1;
        /**
         * s1 is only passed through on the starting chain from Top and is never returned as a
         * stable state, which is why lookForTransition has no branch for it.
         */
        private static final int s1 = 2;
        private static final int create_new = 3;
        private static final int crash = 4;
        private static final int move_to_player = 5;
        private static final int leave_bounds = 6;
        private static final int do_maneuver = 7;

        /* State machine events */
        private static final int e3 = 1;
        /**
         * The ids are arbitrary distinct switch labels. An unknown name decodes to -1 and falls to
         * each state's default branch, which keeps the current configuration.
         */
        private static final int e1 = 2;
        private static final int e101 = 3;
        private static final int e5 = 4;

        /* Controlled objects */
        private CarManager o1;

        /* Conditional expression constants */
        private static final int _o1_x4 = 0;
        /**
         * These are distinct bit indices from 0 to 3 into the BitSet of lookForTransition, one per
         * input action of o1, matching its initial size of 4.
         */
        private static final int _o1_x2 = 1;
        private static final int _o1_x3 = 2;
        private static final int _o1_x1 = 3;

        /**
         * Matches the display names exactly and case-sensitively, including their spaces, such as
         * "create new" and "move to player". Any other string, or null, gives -1, which
         * executeSubmachines and lookForTransition reject and isFinal treats as not final.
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
         * An unknown or null event name gives -1. Every state's inner switch sends -1 to its
         * default branch, which returns the configuration unchanged without firing any
         * notification.
         */
        private int decodeEvent(String event) {
            if ("e3".equals(event)) return e3;
            else if ("e1".equals(event)) return e1;
            else if ("e101".equals(event)) return e101;
            else if ("e5".equals(event)) return e5;
            else return -1;
        }

        /**
         * Must run before any event is processed. The cast throws ClassCastException if the object
         * under "o1" is not a CarManager.
         */
        private void init(ControlledObjectsMap controlledObjectsMap) {
            o1 = (CarManager)controlledObjectsMap.getControlledObject("o1");
        }

        /**
         * The order is required. lookForTransition consumes the event from the current stable
         * state, transiteToStableState then resolves Top if it is active, and executeSubmachines
         * checks that the result is a stable state. For example, from create new with e1 the first
         * step returns move to player, the second returns it unchanged, and the third accepts it.
         */
        private StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
            config = lookForTransition(event, context, path, config);
            config = transiteToStableState(context, path, config);
            executeSubmachines(event, context, path, config);
            return config;
        }

        private void executeSubmachines(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
            // Every stable state returns at once because A1 has no nested machines. Top and
            // unknown names throw EventProcessorException.
            int state = decodeState(config.getActiveState());
            switch (state) {
            case s1:
                return;
            case create_new:
                return;
            case crash:
                return;
            case move_to_player:
                return;
            case leave_bounds:
                return;
            case do_maneuver:
                return;
            default: throw new EventProcessorException("State with name [" + config.getActiveState() + "] is unknown for state machine [A1]");
            }
        }

        /**
         * Only Top triggers work. It reports entering s1, takes the unconditional s1-to-create new
         * transition with NO_EVENT, runs o1.z7 between its before and after notices, and returns
         * create new. Any other state is already stable and is returned as the same config object.
         */
        private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
            int state = decodeState(config.getActiveState());
            switch (state) {
            case Top:
                Car1ModelEventProcessor.this.fireComeToState(context, path, "s1");
                Event event = Event.NO_EVENT;
                // Transition ids follow the format source#target#event#guard. Here the event part
                // is empty and the guard is true.
                Car1ModelEventProcessor.this.fireTransitionFound(context, path, "s1", event, "s1#create new##true");
                Car1ModelEventProcessor.this.fireComeToState(context, path, "create new");
                Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "s1#create new##true", "o1.z7");
                o1.z7(context);
                Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "s1#create new##true", "o1.z7");
                return new StateMachineConfig("create new");
            default:
                return config;
            }
        }

        /**
         * Tries the current state's transitions for the event in a fixed priority order and
         * returns at the first guard that holds. Each candidate is announced with
         * fireTransitionCandidate before its guard is evaluated. Top and s1 are not stable states
         * here and reach the default branch, which throws.
         */
        private StateMachineConfig lookForTransition(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
            // Input values start false and are filled in only when a guard first needs them. A
            // value read once stays in its local variable for the later guards of the same call.
            boolean o1_x4 = false;
            boolean o1_x2 = false;
            boolean o1_x3 = false;
            boolean o1_x1 = false;
            // Holds one bit per input action, indexed by the _o1_x constants. It is new on every
            // call, so inputs are read again for each event but never twice for one event.
            BitSet calculatedInputActions = new BitSet(4);

            int s = decodeState(config.getActiveState());
            int eventId = decodeEvent(event.getName());
            switch(s) {
            case create_new:
                switch(eventId) {
                case e1:
                    // The guard is true, so the candidate and found notices are reported back to
                    // back with no input read.
                    Car1ModelEventProcessor.this.fireTransitionCandidate(context, path, "create new", event, "create new#move to player#e1#true");
                    Car1ModelEventProcessor.this.fireTransitionFound(context, path, "create new", event, "create new#move to player#e1#true");
                    Car1ModelEventProcessor.this.fireComeToState(context, path, "move to player");
                    // After the target is entered, the output actions run in the listed order, z2
                    // then z8 then z1. Each is wrapped by before and after notices that carry the
                    // transition id and the action name.
                    Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "create new#move to player#e1#true", "o1.z2");
                    o1.z2(context);
                    Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "create new#move to player#e1#true", "o1.z2");
                    Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "create new#move to player#e1#true", "o1.z8");
                    o1.z8(context);
                    Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "create new#move to player#e1#true", "o1.z8");
                    Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "create new#move to player#e1#true", "o1.z1");
                    o1.z1(context);
                    Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "create new#move to player#e1#true", "o1.z1");
                    return new StateMachineConfig("move to player");
                default:
                    return config;
                }
            case crash:
                switch(eventId) {
                case e3:
                    Car1ModelEventProcessor.this.fireTransitionCandidate(context, path, "crash", event, "crash#create new#e3#true");
                    Car1ModelEventProcessor.this.fireTransitionFound(context, path, "crash", event, "crash#create new#e3#true");
                    Car1ModelEventProcessor.this.fireComeToState(context, path, "create new");
                    Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "crash#create new#e3#true", "o1.z7");
                    o1.z7(context);
                    Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "crash#create new#e3#true", "o1.z7");
                    return new StateMachineConfig("create new");
                default:
                    return config;
                }
            case move_to_player:
                switch(eventId) {
                case e101:
                    // o1.x3 is checked first, so crash outranks every other e101 move from this
                    // state. When it holds, no other input is read.
                    Car1ModelEventProcessor.this.fireTransitionCandidate(context, path, "move to player", event, "move to player#crash#e101#o1.x3");
                    if (!isInputActionCalculated(calculatedInputActions, _o1_x3)) {
                        Car1ModelEventProcessor.this.fireBeforeInputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.x3");
                        o1_x3 = o1.x3(context);
                        Car1ModelEventProcessor.this.fireAfterInputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.x3", new Boolean(o1_x3));
                    }
                    if (o1_x3) {
                        Car1ModelEventProcessor.this.fireTransitionFound(context, path, "move to player", event, "move to player#crash#e101#o1.x3");
                        Car1ModelEventProcessor.this.fireComeToState(context, path, "crash");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z6");
                        o1.z6(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z6");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z4");
                        o1.z4(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "move to player#crash#e101#o1.x3", "o1.z4");
                        return new StateMachineConfig("crash");
                    }
                    // From here on o1.x3 is known to be false and is not read again. x2 and x1 are
                    // read once each and reused by the three guards below, and o1.x4 is never read
                    // from this state.
                    Car1ModelEventProcessor.this.fireTransitionCandidate(context, path, "move to player", event, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3");
                    if (!isInputActionCalculated(calculatedInputActions, _o1_x2)) {
                        Car1ModelEventProcessor.this.fireBeforeInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3", "o1.x2");
                        o1_x2 = o1.x2(context);
                        Car1ModelEventProcessor.this.fireAfterInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3", "o1.x2", new Boolean(o1_x2));
                    }
                    if (!isInputActionCalculated(calculatedInputActions, _o1_x1)) {
                        Car1ModelEventProcessor.this.fireBeforeInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3", "o1.x1");
                        o1_x1 = o1.x1(context);
                        Car1ModelEventProcessor.this.fireAfterInputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3", "o1.x1", new Boolean(o1_x1));
                    }
                    // With x3 false, x2 and x1 decide the target. Both false keeps move to player,
                    // x2 true goes to leave bounds, and x2 false with x1 true goes to do maneuver.
                    // For example, x1=true and x2=true gives leave bounds, because the self-loop
                    // and do maneuver guards both need x2 false.
                    if (!o1_x1 && !o1_x2 && !o1_x3) {
                        Car1ModelEventProcessor.this.fireTransitionFound(context, path, "move to player", event, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3");
                        // The self-loop still reports coming to the state, reruns z2, z8 and z1,
                        // and returns a new config object with the same name.
                        Car1ModelEventProcessor.this.fireComeToState(context, path, "move to player");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3", "o1.z2");
                        o1.z2(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3", "o1.z2");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3", "o1.z8");
                        o1.z8(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3", "o1.z8");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3", "o1.z1");
                        o1.z1(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "move to player#move to player#e101#!o1.x1 && !o1.x2 && !o1.x3", "o1.z1");
                        return new StateMachineConfig("move to player");
                    }
                    Car1ModelEventProcessor.this.fireTransitionCandidate(context, path, "move to player", event, "move to player#leave bounds#e101#o1.x2 && !o1.x3");
                    if (o1_x2 && !o1_x3) {
                        Car1ModelEventProcessor.this.fireTransitionFound(context, path, "move to player", event, "move to player#leave bounds#e101#o1.x2 && !o1.x3");
                        Car1ModelEventProcessor.this.fireComeToState(context, path, "leave bounds");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.z4");
                        o1.z4(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.z4");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.z7");
                        o1.z7(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "move to player#leave bounds#e101#o1.x2 && !o1.x3", "o1.z7");
                        return new StateMachineConfig("leave bounds");
                    }
                    Car1ModelEventProcessor.this.fireTransitionCandidate(context, path, "move to player", event, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3");
                    if (o1_x1 && !o1_x2 && !o1_x3) {
                        Car1ModelEventProcessor.this.fireTransitionFound(context, path, "move to player", event, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3");
                        Car1ModelEventProcessor.this.fireComeToState(context, path, "do maneuver");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z3");
                        o1.z3(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z3");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z9");
                        o1.z9(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z9");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z1");
                        o1.z1(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "move to player#do maneuver#e101#o1.x1 && !o1.x2 && !o1.x3", "o1.z1");
                        return new StateMachineConfig("do maneuver");
                    }
                    // Reached only if none of the guards above held, and the current configuration
                    // is kept.
                    return config;
                case e5:
                    // e5 moves to crash without a guard and runs the same z6-then-z4 actions as
                    // the guarded crash transition.
                    Car1ModelEventProcessor.this.fireTransitionCandidate(context, path, "move to player", event, "move to player#crash#e5#true");
                    Car1ModelEventProcessor.this.fireTransitionFound(context, path, "move to player", event, "move to player#crash#e5#true");
                    Car1ModelEventProcessor.this.fireComeToState(context, path, "crash");
                    Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "move to player#crash#e5#true", "o1.z6");
                    o1.z6(context);
                    Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "move to player#crash#e5#true", "o1.z6");
                    Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "move to player#crash#e5#true", "o1.z4");
                    o1.z4(context);
                    Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "move to player#crash#e5#true", "o1.z4");
                    return new StateMachineConfig("crash");
                default:
                    return config;
                }
            case leave_bounds:
                switch(eventId) {
                case e101:
                    Car1ModelEventProcessor.this.fireTransitionCandidate(context, path, "leave bounds", event, "leave bounds#move to player#e101#true");
                    Car1ModelEventProcessor.this.fireTransitionFound(context, path, "leave bounds", event, "leave bounds#move to player#e101#true");
                    // Here o1.z5 runs before fireComeToState and the remaining actions run after
                    // it, so listeners see z5 reported before the arrival in move to player.
                    Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z5");
                    o1.z5(context);
                    Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z5");
                    Car1ModelEventProcessor.this.fireComeToState(context, path, "move to player");
                    Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z2");
                    o1.z2(context);
                    Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z2");
                    Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z8");
                    o1.z8(context);
                    Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z8");
                    Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z1");
                    o1.z1(context);
                    Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "leave bounds#move to player#e101#true", "o1.z1");
                    return new StateMachineConfig("move to player");
                default:
                    return config;
                }
            case do_maneuver:
                switch(eventId) {
                case e101:
                    // The priority is the same as in move to player: o1.x3 is read first, so crash
                    // wins regardless of the other inputs.
                    Car1ModelEventProcessor.this.fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#crash#e101#o1.x3");
                    if (!isInputActionCalculated(calculatedInputActions, _o1_x3)) {
                        Car1ModelEventProcessor.this.fireBeforeInputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.x3");
                        o1_x3 = o1.x3(context);
                        Car1ModelEventProcessor.this.fireAfterInputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.x3", new Boolean(o1_x3));
                    }
                    if (o1_x3) {
                        Car1ModelEventProcessor.this.fireTransitionFound(context, path, "do maneuver", event, "do maneuver#crash#e101#o1.x3");
                        Car1ModelEventProcessor.this.fireComeToState(context, path, "crash");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.z6");
                        o1.z6(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.z6");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.z4");
                        o1.z4(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "do maneuver#crash#e101#o1.x3", "o1.z4");
                        return new StateMachineConfig("crash");
                    }
                    // In this state the guards use x4 and x2 instead of x1. x4 is read before x2,
                    // and o1.x1 is never read here.
                    Car1ModelEventProcessor.this.fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3");
                    if (!isInputActionCalculated(calculatedInputActions, _o1_x4)) {
                        Car1ModelEventProcessor.this.fireBeforeInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x4");
                        o1_x4 = o1.x4(context);
                        Car1ModelEventProcessor.this.fireAfterInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x4", new Boolean(o1_x4));
                    }
                    if (!isInputActionCalculated(calculatedInputActions, _o1_x2)) {
                        Car1ModelEventProcessor.this.fireBeforeInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x2");
                        o1_x2 = o1.x2(context);
                        Car1ModelEventProcessor.this.fireAfterInputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.x2", new Boolean(o1_x2));
                    }
                    // With x3 false, x2 true goes to leave bounds, x2 false with x4 true returns
                    // to move to player, and both false stays in do maneuver. For example, x4=true
                    // and x2=true fails this guard and is caught by the leave bounds guard below.
                    if (o1_x4 && !o1_x2 && !o1_x3) {
                        Car1ModelEventProcessor.this.fireTransitionFound(context, path, "do maneuver", event, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3");
                        Car1ModelEventProcessor.this.fireComeToState(context, path, "move to player");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.z2");
                        o1.z2(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.z2");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.z8");
                        o1.z8(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.z8");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.z1");
                        o1.z1(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "do maneuver#move to player#e101#o1.x4 && !o1.x2 && !o1.x3", "o1.z1");
                        return new StateMachineConfig("move to player");
                    }
                    Car1ModelEventProcessor.this.fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3");
                    if (o1_x2 && !o1_x3) {
                        Car1ModelEventProcessor.this.fireTransitionFound(context, path, "do maneuver", event, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3");
                        Car1ModelEventProcessor.this.fireComeToState(context, path, "leave bounds");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3", "o1.z4");
                        o1.z4(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3", "o1.z4");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3", "o1.z7");
                        o1.z7(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "do maneuver#leave bounds#e101#o1.x2 && !o1.x3", "o1.z7");
                        return new StateMachineConfig("leave bounds");
                    }
                    Car1ModelEventProcessor.this.fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4");
                    if (!o1_x2 && !o1_x3 && !o1_x4) {
                        Car1ModelEventProcessor.this.fireTransitionFound(context, path, "do maneuver", event, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4");
                        // Staying in do maneuver still reruns z3, z9 and z1 and returns a new
                        // config with the same name.
                        Car1ModelEventProcessor.this.fireComeToState(context, path, "do maneuver");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z3");
                        o1.z3(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z3");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z9");
                        o1.z9(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z9");
                        Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z1");
                        o1.z1(context);
                        Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "do maneuver#do maneuver#e101#!o1.x2 && !o1.x3 && !o1.x4", "o1.z1");
                        return new StateMachineConfig("do maneuver");
                    }
                    return config;
                case e5:
                    // Like the e5 case of move to player, this goes straight to crash running z6
                    // then z4.
                    Car1ModelEventProcessor.this.fireTransitionCandidate(context, path, "do maneuver", event, "do maneuver#crash#e5#true");
                    Car1ModelEventProcessor.this.fireTransitionFound(context, path, "do maneuver", event, "do maneuver#crash#e5#true");
                    Car1ModelEventProcessor.this.fireComeToState(context, path, "crash");
                    Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "do maneuver#crash#e5#true", "o1.z6");
                    o1.z6(context);
                    Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "do maneuver#crash#e5#true", "o1.z6");
                    Car1ModelEventProcessor.this.fireBeforeOutputActionExecution(context, path, "do maneuver#crash#e5#true", "o1.z4");
                    o1.z4(context);
                    Car1ModelEventProcessor.this.fireAfterOutputActionExecution(context, path, "do maneuver#crash#e5#true", "o1.z4");
                    return new StateMachineConfig("crash");
                default:
                    return config;
                }
            // Top, s1 and unknown names land here. Because process calls lookForTransition before
            // transiteToStableState, a "Top" configuration must first be settled through the outer
            // transiteToStableState, or the first event ends here.
            default: throw new EventProcessorException("Incorrect stable state [" + config.getActiveState() + "] in state machine [A1]");
            }
        }

    }

    // Acts as a test-and-set on the BitSet: it returns whether the bit was already set and sets it
    // if not, so callers evaluate an input only when the result is false. For example, on an empty
    // set, index 2 returns false and sets bit 2, and a second call with 2 returns true and changes
    // nothing.
    private static boolean isInputActionCalculated(BitSet calculatedInputActions, int index) {
        boolean wasCalculated = calculatedInputActions.get(index);
        if (!wasCalculated) {
            calculatedInputActions.set(index);
        }
        return wasCalculated;
    }

}
