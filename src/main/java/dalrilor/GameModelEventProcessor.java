/*
 * Runs a hierarchy of three state machines, A1, A2 and A3, on top of AbstractEventProcessor, and
 * provides a static entry point that builds and starts a ModelEngine around it. The engine is
 * given this processor plus an ObjectsManager that lazily creates the named controlled objects and
 * event providers. For each event, process receives a machine path, decodes the machine name and
 * hands the call to that machine's inner processor. The inner processor fires at most one
 * transition, settles a fresh Top configuration into its initial state, and then forwards the same
 * event to a nested machine: A2 while A1 is in Start, A3 while A2 is in PoliceCrash. Each inner
 * processor caches its controlled objects when setControlledObjectsMap is called, so that call
 * must come before any event.
 */
package dalrilor;

import com.evelopers.common.exception.CommonException;
import com.evelopers.common.exception.SystemException;
import com.evelopers.dalrilor.adapter.standalone.co.Counter;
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

import ru.ifmo.control.event.ConfigurableTimer;
import ru.ifmo.control.event.UserEventProvider;
import ru.ifmo.control.event.WorldEventProvider;
import ru.ifmo.control.manager.DrawManager;
import ru.ifmo.control.manager.GameManager;
import ru.ifmo.control.manager.RandomWalkManager;

public class GameModelEventProcessor extends AbstractEventProcessor {
    /**
     * Maps a machine name taken from a path to its switch code. Any other name, null included,
     * gives -1, and every switch in this class sends -1 to a default branch that throws
     * EventProcessorException.
     */
    private int decodeStateMachine(String sm) {
        if ("A1".equals(sm)) return A1;
        if ("A2".equals(sm)) return A2;
        if ("A3".equals(sm)) return A3;
        return -1;
    }

    /**
     * Built as an inner instance when this processor is constructed. It reads _A1, _A2 and _A3
     * only when isFinal is called, so it does not matter that those fields are assigned after it.
     */
    private ModelStructure modelStructure = new Model1ModelStructure();

    /**
     * Switch codes for the three machines as returned by decodeStateMachine; they only need to be
     * distinct from each other and from -1.
     */
    private static final int A1 = 1;
    private static final int A2 = 2;
    private static final int A3 = 3;


    /**
     * One processor per machine, each holding that machine's transition logic and its own cached
     * controlled objects. The same instance serves every path that names the machine, and its only
     * fields are those cached objects, so no per-event state is kept between calls.
     */
    private A1EventProcessor _A1 = new A1EventProcessor();
    private A2EventProcessor _A2 = new A2EventProcessor();
    private A3EventProcessor _A3 = new A3EventProcessor();

    /**
     * Builds a queued engine, attaches a SimpleLogger listener and an exception handler,
     * optionally starts a debugger, and starts the engine last, so that all of these are in place
     * before it starts.
     */
    public static void run(int debuggerPort, boolean debuggerSuspend) throws InterruptedException, EventProcessorException,
            CommonException, IOException {
        ModelEngine engine = createModelEngine(true);
        final Log log = LogFactory.getLog(GameModelEventProcessor.class);
        engine.getEventProcessor().addEventProcessorListener(new SimpleLogger(log));

        // Logs a reported SystemException at fatal level with its chained message and root
        // exception; the handler does not rethrow it.
        engine.getEventProcessor().addExceptionHandler(new ExceptionHandler() {
            public void handleException(StateMachineContext context, com.evelopers.common.exception.SystemException e) {
                log.fatal(e.getChainedMessage(), e.getRootException());
            }
        });

        // A port of zero or below, such as the -1 that main uses when the property is absent,
        // skips the debugger. With a positive port the AppDebugger is started before engine.start
        // and receives the suspend flag unchanged.
        if (debuggerPort > 0) {
            AppDebugger d = new AppDebugger(debuggerPort, debuggerSuspend, new JavaSpecificMessageCoder(), engine);
            d.start();
        }

        engine.start();
    }

    /**
     * Reads the debugger settings from system properties. debugger.port falls back to -1 when it
     * is unset or not a number, so no debugger starts. debugger.suspend is true only for values
     * BooleanUtils accepts as true, such as "true", "yes" or "on" in any case; unset means false.
     */
    public static void main(String[] args) throws Exception {
        int debuggerPort = NumberUtils.stringToInt(System.getProperty("debugger.port"), -1);
        boolean debuggerSuspend = BooleanUtils.toBoolean(System.getProperty("debugger.suspend"));
        run(debuggerPort, debuggerSuspend);
    }

    /**
     * Creates a stand-alone engine around a new processor and a fresh ObjectsManager, so each
     * engine gets its own controlled objects and event providers. useEventQueue selects a
     * QueuedHandler when true and a StrictHandler when false; run always passes true.
     */
    public static ModelEngine createModelEngine(boolean useEventQueue) throws CommonException {
        ObjectsManager objectsManager = new ObjectsManager();
        return ModelEngine.createStandAlone(
                useEventQueue ? new QueuedHandler() : new StrictHandler(),
                new GameModelEventProcessor(),
                objectsManager.getControlledObjectsManager(),
                objectsManager.getEventProvidersManager()
        );
    }

    /**
     * Holds the named controlled objects and event providers for one engine. The two inner
     * managers fill the shared fields below lazily on first lookup, so every later lookup of the
     * same name returns the same instance.
     */
    public static class ObjectsManager {
        /**
         * Cached controlled objects, each null until getControlledObject is first asked for its
         * name.
         */
        private DrawManager o1 = null;
        private GameManager o2 = null;
        private Counter o4 = null;
        private RandomWalkManager o3 = null;

        /**
         * Cached event providers, each null until getEventProvider is first asked for its name;
         * init asks for all three.
         */
        private UserEventProvider p2 = null;
        private ConfigurableTimer p1 = null;
        private WorldEventProvider p3 = null;

        /**
         * Handed to the engine by createModelEngine. They are inner instances, so they read and
         * fill the cached fields above.
         */
        private ControlledObjectsManager controlledObjectsManager = new ControlledObjectsManagerImpl();
        private EventProvidersManager eventProvidersManager = new EventProvidersManagerImpl();

        public ControlledObjectsManager getControlledObjectsManager() {
            return controlledObjectsManager;
        }

        public EventProvidersManager getEventProvidersManager() {
            return eventProvidersManager;
        }

        private class ControlledObjectsManagerImpl implements ControlledObjectsManager {
            /**
             * Creates nothing up front; a controlled object comes into being only when
             * getControlledObject is first called for its name.
             */
            public void init(ModelEngine engine) throws CommonException {
            }

            public void dispose() {
            }

            /**
             * Returns the single instance for o1, o2, o3 or o4 and creates it on the first
             * request. StringUtils.equals is null-safe, so a null or unknown name falls through to
             * IllegalArgumentException instead of a NullPointerException. The machine processors
             * cast these results to concrete types, so the type built for each name must match
             * those casts.
             */
            public ControlledObject getControlledObject(String coName) {
                if (StringUtils.equals(coName, "o1")) {
                    if (o1 == null) {
                        o1 = new DrawManager();
                    }
                    return o1;
                }
                if (StringUtils.equals(coName, "o2")) {
                    if (o2 == null) {
                        o2 = new GameManager();
                    }
                    return o2;
                }
                if (StringUtils.equals(coName, "o4")) {
                    if (o4 == null) {
                        o4 = new Counter();
                    }
                    return o4;
                }
                if (StringUtils.equals(coName, "o3")) {
                    if (o3 == null) {
                        o3 = new RandomWalkManager();
                    }
                    return o3;
                }
                throw new IllegalArgumentException("Controlled object with name [" + coName + "] wasn't found");
            }
        }

        /**
         * Event provider manager whose init and dispose act on the three named providers in the
         * fixed order p2, p1, p3.
         */
        private class EventProvidersManagerImpl implements EventProvidersManager {
            /**
             * Disposed in iteration order after the three named providers in dispose.
             */
            private List nonameEventProviders = new ArrayList();

            /**
             * Looks up each provider through getEventProvider, which creates it if needed, and
             * initializes it with the engine in the order p2, p1, p3. An exception from one
             * provider stops the providers after it from being initialized.
             */
            public void init(ModelEngine engine) throws CommonException {
                EventProvider ep = getEventProvider("p2");
                ep.init(engine);

                ep = getEventProvider("p1");
                ep.init(engine);

                ep = getEventProvider("p3");
                ep.init(engine);
            }

            /**
             * Disposes in the same order as init and then disposes the list entries. Because
             * getEventProvider creates missing providers, disposing before init still builds the
             * three providers and then disposes them.
             */
            public void dispose() {
                EventProvider ep = getEventProvider("p2");
                ep.dispose();

                ep = getEventProvider("p1");
                ep.dispose();

                ep = getEventProvider("p3");
                ep.dispose();

                Iterator i = nonameEventProviders.iterator();
                while (i.hasNext()) {
                    ep = (EventProvider) i.next();
                    ep.dispose();
                }
            }

            /**
             * Uses the same lazy lookup as getControlledObject: one instance each for p1, p2 and
             * p3, and IllegalArgumentException for any other name, null included.
             */
            public EventProvider getEventProvider(String epName) {
                if (StringUtils.equals(epName, "p2")) {
                    if (p2 == null) {
                        p2 = new UserEventProvider();
                    }
                    return p2;
                }
                if (StringUtils.equals(epName, "p1")) {
                    if (p1 == null) {
                        p1 = new ConfigurableTimer();
                    }
                    return p1;
                }
                if (StringUtils.equals(epName, "p3")) {
                    if (p3 == null) {
                        p3 = new WorldEventProvider();
                    }
                    return p3;
                }
                throw new IllegalArgumentException("Event provider with name [" + epName + "] wasn't found");
            }
        }
    }


    //-----------------------------------------------------------------------
    //--                      Model structure                               -
    //-----------------------------------------------------------------------

    public ModelStructure getModelStructure() {
        // Returns the single structure created with this processor, whose root path starts at A1.
        return modelStructure;
    }

    /**
     * Stores the map in the base class and then lets each machine processor fetch and cast its
     * controlled objects from it. Until this runs, their object fields are null, so no event may
     * be processed before the map is set.
     */
    @Override
    public void setControlledObjectsMap(ControlledObjectsMap controlledObjectsMap) {
        super.setControlledObjectsMap(controlledObjectsMap);
        this._A1.init(controlledObjectsMap);
    	this._A2.init(controlledObjectsMap);
    	this._A3.init(controlledObjectsMap);
    }

    /**
     * Routes one event for the machine at the end of path to that machine's processor and returns
     * the machine's new configuration. Nested machines are run by calling the inherited
     * three-argument process with an extended path, so the parent machine's transition completes
     * before the child sees the event.
     */
    protected StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws SystemException {
        int sm = decodeStateMachine(path.getStateMachine());
        try {
        	switch(sm) {
        		case A1:
        			return this._A1.process(event, context, path, config);
        		case A2:
        			return this._A2.process(event, context, path, config);
        		case A3:
        			return this._A3.process(event, context, path, config);
        		default:
        			// Reached only when the path names a machine that decodeStateMachine does not
        			// know; the catch below either rethrows it or wraps it as a SystemException.
        			throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
        	}
        }
        catch (Exception e) {
            // Checked exceptions from the controlled objects and any runtime exceptions are
            // wrapped, so callers only ever see SystemException. An exception that already is a
            // SystemException is rethrown unchanged to keep its chain.
            if (e instanceof SystemException) {
                throw (SystemException) e;
            }
            throw new SystemException(e);
        }
    }

    /**
     * Uses the same dispatch and exception handling as process, but only settles a configuration.
     * For a config in Top, the chosen machine runs its initial transition; any other configuration
     * comes back unchanged.
     */
    protected StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws SystemException {
        int sm = decodeStateMachine(path.getStateMachine());
        try {
        	switch(sm) {
        		case A1:
            		return this._A1.transiteToStableState(context, path, config);
        		case A2:
            		return this._A2.transiteToStableState(context, path, config);
        		case A3:
            		return this._A3.transiteToStableState(context, path, config);
        		default:
        			throw new EventProcessorException("Unknown state machine [" + path.getStateMachine() + "]");
        	}
        }
        catch (Exception e) {
            if (e instanceof SystemException) {
                throw (SystemException) e;
            }
            throw new SystemException(e);
        }	
    }

    /**
     * Describes the model to the runtime. A1 is the root, each machine has its own
     * DistinguishConfigManager, every machine starts in a configuration named Top, and only A1 has
     * a final state.
     */
    private class Model1ModelStructure implements ModelStructure {
        private Map configManagers;

        private Model1ModelStructure() {
            // Keys must match the machine names that decodeStateMachine accepts; getConfigManager
            // returns null for any other name because that is what HashMap.get returns for a
            // missing key.
            configManagers = new HashMap();
            configManagers.put("A1", new DistinguishConfigManager());
            configManagers.put("A2", new DistinguishConfigManager());
            configManagers.put("A3", new DistinguishConfigManager());
        }

        /**
         * In this class, A2 and A3 are reached only through the nested paths that
         * executeSubmachines builds beneath this root.
         */
        public StateMachinePath getRootPath() throws EventProcessorException {
            return new StateMachinePath("A1");
        }

        public StateMachineConfigManager getConfigManager(String stateMachine) throws EventProcessorException {
            return (StateMachineConfigManager) configManagers.get(stateMachine);
        }

        /**
         * All three machines start in a configuration named Top, which each transiteToStableState
         * recognizes and replaces with the machine's initial state. A new config object is built
         * on every call.
         */
        public StateMachineConfig getTopConfig(String stateMachine) throws EventProcessorException {
            int sm = decodeStateMachine(stateMachine);
            switch(sm) {
                case A1 :
                return new StateMachineConfig("Top");
                case A2 :
                return new StateMachineConfig("Top");
                case A3 :
                return new StateMachineConfig("Top");
                default:
                throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
            }
        }

        public boolean isFinal(String stateMachine, StateMachineConfig config) throws EventProcessorException {
            int sm = decodeStateMachine(stateMachine);
            switch(sm) {
            	case A1:
                    // Only s2 ends A1; every other state, including an unknown name that decodes
                    // to -1, is not final.
                    int state1 = _A1.decodeState(config.getActiveState());
                    switch (state1) {
                        case A1EventProcessor.s2:
                        	return true;
                        default:
                            return false;
                    }
            	// A2 and A3 have no final states, so both branches return false whatever the
            	// active state decodes to.
            	case A2:
                    _A2.decodeState(config.getActiveState());
                    return false;
        		case A3:
                    _A3.decodeState(config.getActiveState());
                    return false;
        		default:
        			throw new EventProcessorException("Unknown state machine [" + stateMachine + "]");
           }
        }
    }

    //-----------------------------------------------------------
    //-                  Event Processor for A1                -
    //-----------------------------------------------------------
    private class A1EventProcessor {
        /**
         * State codes for A1, compared only within this processor's switches. Top is the
         * configuration before initialization and s1 the start state passed through during it.
         * Stop, Pause, Start and doWait are the only states lookForTransition accepts, and s2 is
         * the state isFinal treats as final.
         */
        private static final int Top = 1;
        private static final int s2 = 2;
        private static final int Stop = 3;
        private static final int Pause = 4;
        private static final int s1 = 5;
        private static final int Start = 6;
        private static final int doWait = 7;


        /**
         * Event codes for A1. Their values overlap the state codes, which is harmless because
         * states and events are matched in separate switches; any other event name decodes to -1
         * and leaves an accepted state unchanged.
         */
        private static final int e3 = 1;
        private static final int e4 = 2;
        private static final int e1 = 3;
        private static final int e2 = 4;
        private static final int e6 = 5;
        private static final int e5 = 6;


        /**
         * Maps a state name to its code, or -1 for an unknown or null name. executeSubmachines and
         * lookForTransition throw on -1, while transiteToStableState returns such a config
         * unchanged.
         */
        private int decodeState(String state) {
            if ("Top".equals(state)) return A1EventProcessor.Top;
            if ("s2".equals(state)) return A1EventProcessor.s2;
            if ("Stop".equals(state)) return A1EventProcessor.Stop;
            if ("Pause".equals(state)) return A1EventProcessor.Pause;
            if ("s1".equals(state)) return A1EventProcessor.s1;
            if ("Start".equals(state)) return A1EventProcessor.Start;
            if ("doWait".equals(state)) return A1EventProcessor.doWait;
            return -1;
        }

        /**
         * Maps an event name to its code, or -1 for any name that A1 has no transition for.
         */
        private int decodeEvent(String event) {
            if ("e3".equals(event)) return A1EventProcessor.e3;
            if ("e4".equals(event)) return A1EventProcessor.e4;
            if ("e1".equals(event)) return A1EventProcessor.e1;
            if ("e2".equals(event)) return A1EventProcessor.e2;
            if ("e6".equals(event)) return A1EventProcessor.e6;
            if ("e5".equals(event)) return A1EventProcessor.e5;
            return -1;
        }

        /**
         * Set by init from the controlled-objects map; these are the targets of A1's output
         * actions.
         */
        private DrawManager o1;
        private GameManager o2;

        /**
         * Looks up o1 and o2 and casts them. A map that returns another type for these names fails
         * here with ClassCastException.
         */
        private void init(ControlledObjectsMap controlledObjectsMap) {
            o1 = (DrawManager) controlledObjectsMap.getControlledObject("o1");
            o2 = (GameManager) controlledObjectsMap.getControlledObject("o2");
        }

        /**
         * Handles one event for A1 in three steps whose order matters: fire at most one
         * transition, settle a Top configuration into Stop, and only then forward the same event
         * to A2 if the resulting state is Start. Because forwarding comes last, e2 in Start moves
         * A1 to Pause and A2 never receives that e2.
         */
        private StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
            config = lookForTransition(event, context, path, config);
            config = transiteToStableState(context, path, config);
            executeSubmachines(event, context, path, config);
            return config;
        }

        /**
         * Only Start owns a nested machine. In Start, the event is passed to A2 at the path
         * extended by Start and A2, between before and after submachine notifications; the other
         * known states do nothing, and an unknown name throws.
         */
        private void executeSubmachines(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
            int state = decodeState(config.getActiveState());
            switch (state) {
                case s2:
                    break;
                case Stop:
                    break;
                case Pause:
                    break;
                case s1:
                    break;
                case Start: {
                    fireBeforeSubmachineExecution(context, event, path, "Start", "A2");
                    GameModelEventProcessor.this.process(event, context, new StateMachinePath(
                            path, "Start", "A2"
                    ));
                    fireAfterSubmachineExecution(context, event, path, "Start", "A2");
                    break;
                }
                case doWait:
                    break;
                default:
                    throw new EventProcessorException("State with name [" + 
                            config.getActiveState() + "] is unknown for state machine [A1]");
            }
        }

        /**
         * Runs A1's initial transition while the config is still Top: it reports s1, fires the
         * eventless transition to Stop with o1.init as its action, and returns Stop. Any other
         * configuration is already stable and is returned as is, so a second call changes nothing.
         */
        private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
            Event event = null;
            int s = decodeState(config.getActiveState());
            switch (s) {
                case Top:
                    fireComeToState(context, path, "s1");
                    // NO_EVENT is used only to report the eventless initial transition to
                    // listeners.
                    event = Event.NO_EVENT;
                    fireTransitionFound(context, path, "s1", event, "s1#Stop##true");
                    fireBeforeOutputActionExecution(context, path, "s1#Stop##true", "o1.init");
                    // o1.init is the only action of A1's initial transition and runs once each
                    // time a Top configuration is settled.
                    o1.init(context);
                    fireAfterOutputActionExecution(context, path, "s1#Stop##true", "o1.init");
                    fireComeToState(context, path, "Stop");
                    return new StateMachineConfig("Stop");
                
            }
            return config;
        }


        /**
         * Finds and fires the transition of the current state that matches the event. Every guard
         * here is true, so the event alone chooses the target, and all output actions run before
         * arrival at the target is reported. An event with no transition leaves the config
         * unchanged, while any state other than Stop, Pause, Start or doWait, including Top, s1
         * and s2, throws EventProcessorException.
         */
        private StateMachineConfig lookForTransition(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
        	BitSet calculatedInputActions = new BitSet(0);
            int s = decodeState(config.getActiveState());
            int e = decodeEvent(event.getName());
            switch (s) {
                case Stop:
                    switch (e) {
                        // e4 leads to s2 from each of the four accepted states, each time running
                        // o2.z13 first; s2 is the state isFinal reports as final.
                        case e4: {
                            fireTransitionCandidate(context, path, "Stop", event, "Stop#s2#e4#true");
                            fireTransitionFound(context, path, "Stop", event, "Stop#s2#e4#true");
                            fireBeforeOutputActionExecution(context, path, "Stop#s2#e4#true", "o2.z13");
                            o2.z13(context);
                            fireAfterOutputActionExecution(context, path, "Stop#s2#e4#true", "o2.z13");
                            fireComeToState(context, path, "s2");
                            return new StateMachineConfig("s2");
                        }
                        // From Stop, e1 enters Start after o2.z12; e2, e3, e5 and e6 leave Stop
                        // unchanged.
                        case e1: {
                            fireTransitionCandidate(context, path, "Stop", event, "Stop#Start#e1#true");
                            fireTransitionFound(context, path, "Stop", event, "Stop#Start#e1#true");
                            fireBeforeOutputActionExecution(context, path, "Stop#Start#e1#true", "o2.z12");
                            o2.z12(context);
                            fireAfterOutputActionExecution(context, path, "Stop#Start#e1#true", "o2.z12");
                            fireComeToState(context, path, "Start");
                            return new StateMachineConfig("Start");
                        }
                        default:
                            return config;
                    }
                case Pause:
                    switch (e) {
                        // From Pause, e3 and e1 run the same pair of actions, o2.z5 and then
                        // o1.z0, and differ only in target: e3 returns to Stop and e1 goes to
                        // Start.
                        case e3: {
                            fireTransitionCandidate(context, path, "Pause", event, "Pause#Stop#e3#true");
                            fireTransitionFound(context, path, "Pause", event, "Pause#Stop#e3#true");
                            fireBeforeOutputActionExecution(context, path, "Pause#Stop#e3#true", "o2.z5");
                            o2.z5(context);
                            fireAfterOutputActionExecution(context, path, "Pause#Stop#e3#true", "o2.z5");
                            fireBeforeOutputActionExecution(context, path, "Pause#Stop#e3#true", "o1.z0");
                            o1.z0(context);
                            fireAfterOutputActionExecution(context, path, "Pause#Stop#e3#true", "o1.z0");
                            fireComeToState(context, path, "Stop");
                            return new StateMachineConfig("Stop");
                        }
                        case e4: {
                            fireTransitionCandidate(context, path, "Pause", event, "Pause#s2#e4#true");
                            fireTransitionFound(context, path, "Pause", event, "Pause#s2#e4#true");
                            fireBeforeOutputActionExecution(context, path, "Pause#s2#e4#true", "o2.z13");
                            o2.z13(context);
                            fireAfterOutputActionExecution(context, path, "Pause#s2#e4#true", "o2.z13");
                            fireComeToState(context, path, "s2");
                            return new StateMachineConfig("s2");
                        }
                        case e1: {
                            fireTransitionCandidate(context, path, "Pause", event, "Pause#Start#e1#true");
                            fireTransitionFound(context, path, "Pause", event, "Pause#Start#e1#true");
                            fireBeforeOutputActionExecution(context, path, "Pause#Start#e1#true", "o2.z5");
                            o2.z5(context);
                            fireAfterOutputActionExecution(context, path, "Pause#Start#e1#true", "o2.z5");
                            fireBeforeOutputActionExecution(context, path, "Pause#Start#e1#true", "o1.z0");
                            o1.z0(context);
                            fireAfterOutputActionExecution(context, path, "Pause#Start#e1#true", "o1.z0");
                            fireComeToState(context, path, "Start");
                            return new StateMachineConfig("Start");
                        }
                        // e2 returns from Pause to Start with no output action, mirroring Start's
                        // e2, which enters Pause with none, so successive e2 events toggle between
                        // the two. Back in Start, the same e2 is forwarded to A2, which has no e2
                        // transition.
                        case e2: {
                            fireTransitionCandidate(context, path, "Pause", event, "Pause#Start#e2#true");
                            fireTransitionFound(context, path, "Pause", event, "Pause#Start#e2#true");
                            fireComeToState(context, path, "Start");
                            return new StateMachineConfig("Start");
                        }
                        default:
                            return config;
                    }
                case Start:
                    switch (e) {
                        case e3: {
                            fireTransitionCandidate(context, path, "Start", event, "Start#Stop#e3#true");
                            fireTransitionFound(context, path, "Start", event, "Start#Stop#e3#true");
                            fireBeforeOutputActionExecution(context, path, "Start#Stop#e3#true", "o2.z5");
                            o2.z5(context);
                            fireAfterOutputActionExecution(context, path, "Start#Stop#e3#true", "o2.z5");
                            fireBeforeOutputActionExecution(context, path, "Start#Stop#e3#true", "o1.z0");
                            o1.z0(context);
                            fireAfterOutputActionExecution(context, path, "Start#Stop#e3#true", "o1.z0");
                            fireComeToState(context, path, "Stop");
                            return new StateMachineConfig("Stop");
                        }
                        case e4: {
                            fireTransitionCandidate(context, path, "Start", event, "Start#s2#e4#true");
                            fireTransitionFound(context, path, "Start", event, "Start#s2#e4#true");
                            fireBeforeOutputActionExecution(context, path, "Start#s2#e4#true", "o2.z13");
                            o2.z13(context);
                            fireAfterOutputActionExecution(context, path, "Start#s2#e4#true", "o2.z13");
                            fireComeToState(context, path, "s2");
                            return new StateMachineConfig("s2");
                        }
                        // e1 in Start is a self-transition that still runs o2.z5 and o1.z0 and
                        // reports arrival at Start again; the same e1 is then forwarded to A2.
                        case e1: {
                            fireTransitionCandidate(context, path, "Start", event, "Start#Start#e1#true");
                            fireTransitionFound(context, path, "Start", event, "Start#Start#e1#true");
                            fireBeforeOutputActionExecution(context, path, "Start#Start#e1#true", "o2.z5");
                            o2.z5(context);
                            fireAfterOutputActionExecution(context, path, "Start#Start#e1#true", "o2.z5");
                            fireBeforeOutputActionExecution(context, path, "Start#Start#e1#true", "o1.z0");
                            o1.z0(context);
                            fireAfterOutputActionExecution(context, path, "Start#Start#e1#true", "o1.z0");
                            fireComeToState(context, path, "Start");
                            return new StateMachineConfig("Start");
                        }
                        case e2: {
                            fireTransitionCandidate(context, path, "Start", event, "Start#Pause#e2#true");
                            fireTransitionFound(context, path, "Start", event, "Start#Pause#e2#true");
                            fireComeToState(context, path, "Pause");
                            return new StateMachineConfig("Pause");
                        }
                        // e6 parks A1 in doWait, where nothing is forwarded to A2 until e5 returns
                        // A1 to Start.
                        case e6: {
                            fireTransitionCandidate(context, path, "Start", event, "Start#doWait#e6#true");
                            fireTransitionFound(context, path, "Start", event, "Start#doWait#e6#true");
                            fireComeToState(context, path, "doWait");
                            return new StateMachineConfig("doWait");
                        }
                        default:
                            return config;
                    }
                case doWait:
                    switch (e) {
                        case e4: {
                            fireTransitionCandidate(context, path, "doWait", event, "doWait#s2#e4#true");
                            fireTransitionFound(context, path, "doWait", event, "doWait#s2#e4#true");
                            fireBeforeOutputActionExecution(context, path, "doWait#s2#e4#true", "o2.z13");
                            o2.z13(context);
                            fireAfterOutputActionExecution(context, path, "doWait#s2#e4#true", "o2.z13");
                            fireComeToState(context, path, "s2");
                            return new StateMachineConfig("s2");
                        }
                        case e5: {
                            fireTransitionCandidate(context, path, "doWait", event, "doWait#Start#e5#true");
                            fireTransitionFound(context, path, "doWait", event, "doWait#Start#e5#true");
                            fireComeToState(context, path, "Start");
                            return new StateMachineConfig("Start");
                        }
                        default:
                            return config;
                    }
                // Reached for states that events cannot act on, including s2 and Top, so an event
                // arriving after A1 reaches s2 raises EventProcessorException, which process
                // passes on as a SystemException.
                default:
                    throw new EventProcessorException("Incorrect stable state [" +
                            config.getActiveState() + "] in state machine [A1]");
            }
        }

    }

    //-----------------------------------------------------------
    //-                  Event Processor for A2                -
    //-----------------------------------------------------------
    private class A2EventProcessor {
        /**
         * State codes for A2. DrawScore, PlayerCrash, DoTurn and PoliceCrash are the states
         * lookForTransition accepts; Top and s1 appear only during initialization, and isFinal
         * treats none of them as final.
         */
        private static final int Top = 1;
        private static final int DrawScore = 2;
        private static final int PlayerCrash = 3;
        private static final int DoTurn = 4;
        private static final int s1 = 5;
        private static final int PoliceCrash = 6;


        /**
         * Event codes for A2; any name outside these four decodes to -1 and leaves an accepted
         * state unchanged.
         */
        private static final int e80 = 1;
        private static final int e81 = 2;
        private static final int e102 = 3;
        private static final int e101 = 4;


        /**
         * Returns -1 for unknown or null names, which executeSubmachines and lookForTransition
         * reject with EventProcessorException.
         */
        private int decodeState(String state) {
            if ("Top".equals(state)) return A2EventProcessor.Top;
            if ("DrawScore".equals(state)) return A2EventProcessor.DrawScore;
            if ("PlayerCrash".equals(state)) return A2EventProcessor.PlayerCrash;
            if ("DoTurn".equals(state)) return A2EventProcessor.DoTurn;
            if ("s1".equals(state)) return A2EventProcessor.s1;
            if ("PoliceCrash".equals(state)) return A2EventProcessor.PoliceCrash;
            return -1;
        }

        private int decodeEvent(String event) {
            if ("e80".equals(event)) return A2EventProcessor.e80;
            if ("e81".equals(event)) return A2EventProcessor.e81;
            if ("e102".equals(event)) return A2EventProcessor.e102;
            if ("e101".equals(event)) return A2EventProcessor.e101;
            return -1;
        }

        /**
         * Targets of A2's actions, fetched by init; o4 is used only in the DrawScore and
         * PlayerCrash branches.
         */
        private DrawManager o1;
        private GameManager o2;
        private Counter o4;

        /**
         * Works like A1's init with o4 added; the cast for o4 expects the Counter type that
         * ObjectsManager creates for that name.
         */
        private void init(ControlledObjectsMap controlledObjectsMap) {
            o1 = (DrawManager) controlledObjectsMap.getControlledObject("o1");
            o2 = (GameManager) controlledObjectsMap.getControlledObject("o2");
            o4 = (Counter) controlledObjectsMap.getControlledObject("o4");
        }

        /**
         * Uses the same three steps as A1: transition, settling Top into DoTurn, then forwarding
         * to A3 when the result is PoliceCrash. For example, e80 in DoTurn enters PoliceCrash, and
         * the same e80 is then given to A3, whose only event is e82.
         */
        private StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
            config = lookForTransition(event, context, path, config);
            config = transiteToStableState(context, path, config);
            executeSubmachines(event, context, path, config);
            return config;
        }

        /**
         * Only PoliceCrash owns a nested machine: A3, at the path extended by PoliceCrash and A3.
         * The other known states do nothing, and unknown ones throw.
         */
        private void executeSubmachines(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
            int state = decodeState(config.getActiveState());
            switch (state) {
                case DrawScore:
                    break;
                case PlayerCrash:
                    break;
                case DoTurn:
                    break;
                case s1:
                    break;
                case PoliceCrash: {
                    fireBeforeSubmachineExecution(context, event, path, "PoliceCrash", "A3");
                    GameModelEventProcessor.this.process(event, context, new StateMachinePath(
                            path, "PoliceCrash", "A3"
                    ));
                    fireAfterSubmachineExecution(context, event, path, "PoliceCrash", "A3");
                    break;
                }
                default:
                    throw new EventProcessorException("State with name [" + 
                            config.getActiveState() + "] is unknown for state machine [A2]");
            }
        }

        /**
         * Runs A2's initial transition from Top: it passes s1, runs o2.z14, reports DoTurn, runs
         * DoTurn's entry sequence o2.z1, o2.z3 and o1.z0, and returns DoTurn. Any other
         * configuration is returned unchanged.
         */
        private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
            Event event = null;
            int s = decodeState(config.getActiveState());
            switch (s) {
                case Top:
                    fireComeToState(context, path, "s1");
                    event = Event.NO_EVENT;
                    fireTransitionFound(context, path, "s1", event, "s1#DoTurn##true");
                    fireBeforeOutputActionExecution(context, path, "s1#DoTurn##true", "o2.z14");
                    o2.z14(context);
                    fireAfterOutputActionExecution(context, path, "s1#DoTurn##true", "o2.z14");
                    fireComeToState(context, path, "DoTurn");
                    fireBeforeOutputActionExecution(context, path, "s1#DoTurn##true", "o2.z1");
                    o2.z1(context);
                    fireAfterOutputActionExecution(context, path, "s1#DoTurn##true", "o2.z1");
                    fireBeforeOutputActionExecution(context, path, "s1#DoTurn##true", "o2.z3");
                    o2.z3(context);
                    fireAfterOutputActionExecution(context, path, "s1#DoTurn##true", "o2.z3");
                    fireBeforeOutputActionExecution(context, path, "s1#DoTurn##true", "o1.z0");
                    o1.z0(context);
                    fireAfterOutputActionExecution(context, path, "s1#DoTurn##true", "o1.z0");
                    return new StateMachineConfig("DoTurn");
                
            }
            return config;
        }


        /**
         * Tries guarded transitions in a fixed order. For each candidate it reports the candidate,
         * computes any input action the guard needs at most once per call, and fires the first
         * guard that holds. Every transition into DoTurn runs o2.z1, o2.z3 and o1.z0 after arrival
         * is reported; entering PlayerCrash runs o2.z6 and o1.z0, and entering PoliceCrash runs
         * o2.z9 and o2.z8. Actions listed before the arrival belong to the transition itself.
         */
        private StateMachineConfig lookForTransition(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
        	// Input action results, false or 0 until computed. They live only for this call, so
        	// each event reads the controlled objects afresh.
        	boolean o2_x2 = false;
        	boolean o2_x1 = false;
        	int o2_x3 = 0;
        	int o4_x4 = 0;
        	// Bit k marks input action k as computed: 0 is o2.x2, 1 is o2.x1, 2 is o4.x4 and 3 is
        	// o2.x3. A guard that reuses a value, such as the later DoTurn guards reusing o2.x1,
        	// therefore does not call the object again.
        	BitSet calculatedInputActions = new BitSet(4);
            int s = decodeState(config.getActiveState());
            int e = decodeEvent(event.getName());
            switch (s) {
                case DrawScore:
                    switch (e) {
                        // e101 in DrawScore splits on o4.x4 at 30: a value of 29 stays in
                        // DrawScore after o4.z2, while 30 or more goes to DoTurn. The two guards
                        // cover every int, so one of them always fires.
                        case e101: {
                            fireTransitionCandidate(context, path, "DrawScore", event, "DrawScore#DrawScore#e101#o4.x4 < 30");
                        	// The first check sets bit 2 and returns false, so o4.x4 is called
                        	// once and reported with its value; a repeated check in the same call
                        	// would return true and skip the call.
                        	if (!isInputActionCalculated(calculatedInputActions, 2)) {
                            	fireBeforeInputActionExecution(context, path, "DrawScore#DrawScore#e101#o4.x4 < 30", "o4.x4");
                            	o4_x4 = o4.x4(context);
                            	fireAfterInputActionExecution(context, path, "DrawScore#DrawScore#e101#o4.x4 < 30", "o4.x4", new Integer(o4_x4));
                        	}
                            if (o4_x4<30) {
                                fireTransitionFound(context, path, "DrawScore", event, "DrawScore#DrawScore#e101#o4.x4 < 30");
                                fireBeforeOutputActionExecution(context, path, "DrawScore#DrawScore#e101#o4.x4 < 30", "o4.z2");
                                o4.z2(context);
                                fireAfterOutputActionExecution(context, path, "DrawScore#DrawScore#e101#o4.x4 < 30", "o4.z2");
                                fireComeToState(context, path, "DrawScore");
                                return new StateMachineConfig("DrawScore");
                            }
                            fireTransitionCandidate(context, path, "DrawScore", event, "DrawScore#DoTurn#e101#o4.x4 >= 30");
                            if (o4_x4 >= 30) {
                                fireTransitionFound(context, path, "DrawScore", event, "DrawScore#DoTurn#e101#o4.x4 >= 30");
                                fireBeforeOutputActionExecution(context, path, "DrawScore#DoTurn#e101#o4.x4 >= 30", "o2.z5");
                                o2.z5(context);
                                fireAfterOutputActionExecution(context, path, "DrawScore#DoTurn#e101#o4.x4 >= 30", "o2.z5");
                                fireBeforeOutputActionExecution(context, path, "DrawScore#DoTurn#e101#o4.x4 >= 30", "o1.z2");
                                o1.z2(context);
                                fireAfterOutputActionExecution(context, path, "DrawScore#DoTurn#e101#o4.x4 >= 30", "o1.z2");
                                fireBeforeOutputActionExecution(context, path, "DrawScore#DoTurn#e101#o4.x4 >= 30", "o1.z0");
                                o1.z0(context);
                                fireAfterOutputActionExecution(context, path, "DrawScore#DoTurn#e101#o4.x4 >= 30", "o1.z0");
                                fireComeToState(context, path, "DoTurn");
                                fireBeforeOutputActionExecution(context, path, "DrawScore#DoTurn#e101#o4.x4 >= 30", "o2.z1");
                                o2.z1(context);
                                fireAfterOutputActionExecution(context, path, "DrawScore#DoTurn#e101#o4.x4 >= 30", "o2.z1");
                                fireBeforeOutputActionExecution(context, path, "DrawScore#DoTurn#e101#o4.x4 >= 30", "o2.z3");
                                o2.z3(context);
                                fireAfterOutputActionExecution(context, path, "DrawScore#DoTurn#e101#o4.x4 >= 30", "o2.z3");
                                fireBeforeOutputActionExecution(context, path, "DrawScore#DoTurn#e101#o4.x4 >= 30", "o1.z0");
                                o1.z0(context);
                                fireAfterOutputActionExecution(context, path, "DrawScore#DoTurn#e101#o4.x4 >= 30", "o1.z0");
                                return new StateMachineConfig("DoTurn");
                            }
                            return config;
                        }
                        default:
                            return config;
                    }
                case PlayerCrash:
                    switch (e) {
                        case e101: {
                            // On e101 in PlayerCrash, a false o2.x2 leads to DrawScore after
                            // o4.z1, o1.z1 and o1.z0. A true o2.x2 re-enters PlayerCrash, running
                            // only its entry actions o2.z6 and o1.z0. The guards are complements,
                            // so the trailing return is never reached.
                            fireTransitionCandidate(context, path, "PlayerCrash", event, "PlayerCrash#DrawScore#e101#!o2.x2");
                        	if (!isInputActionCalculated(calculatedInputActions, 0)) {
                            	fireBeforeInputActionExecution(context, path, "PlayerCrash#DrawScore#e101#!o2.x2", "o2.x2");
                            	o2_x2 = o2.x2(context);
                            	fireAfterInputActionExecution(context, path, "PlayerCrash#DrawScore#e101#!o2.x2", "o2.x2", new Boolean(o2_x2));
                        	}
                            if (!o2_x2) {
                                fireTransitionFound(context, path, "PlayerCrash", event, "PlayerCrash#DrawScore#e101#!o2.x2");
                                fireBeforeOutputActionExecution(context, path, "PlayerCrash#DrawScore#e101#!o2.x2", "o4.z1");
                                o4.z1(context);
                                fireAfterOutputActionExecution(context, path, "PlayerCrash#DrawScore#e101#!o2.x2", "o4.z1");
                                fireBeforeOutputActionExecution(context, path, "PlayerCrash#DrawScore#e101#!o2.x2", "o1.z1");
                                o1.z1(context);
                                fireAfterOutputActionExecution(context, path, "PlayerCrash#DrawScore#e101#!o2.x2", "o1.z1");
                                fireBeforeOutputActionExecution(context, path, "PlayerCrash#DrawScore#e101#!o2.x2", "o1.z0");
                                o1.z0(context);
                                fireAfterOutputActionExecution(context, path, "PlayerCrash#DrawScore#e101#!o2.x2", "o1.z0");
                                fireComeToState(context, path, "DrawScore");
                                return new StateMachineConfig("DrawScore");
                            }
                            fireTransitionCandidate(context, path, "PlayerCrash", event, "PlayerCrash#PlayerCrash#e101#o2.x2");
                            if (o2_x2) {
                                fireTransitionFound(context, path, "PlayerCrash", event, "PlayerCrash#PlayerCrash#e101#o2.x2");
                                fireComeToState(context, path, "PlayerCrash");
                                fireBeforeOutputActionExecution(context, path, "PlayerCrash#PlayerCrash#e101#o2.x2", "o2.z6");
                                o2.z6(context);
                                fireAfterOutputActionExecution(context, path, "PlayerCrash#PlayerCrash#e101#o2.x2", "o2.z6");
                                fireBeforeOutputActionExecution(context, path, "PlayerCrash#PlayerCrash#e101#o2.x2", "o1.z0");
                                o1.z0(context);
                                fireAfterOutputActionExecution(context, path, "PlayerCrash#PlayerCrash#e101#o2.x2", "o1.z0");
                                return new StateMachineConfig("PlayerCrash");
                            }
                            return config;
                        }
                        default:
                            return config;
                    }
                case DoTurn:
                    switch (e) {
                        // e80 always moves DoTurn to PoliceCrash, where executeSubmachines then
                        // hands the event to A3.
                        case e80: {
                            fireTransitionCandidate(context, path, "DoTurn", event, "DoTurn#PoliceCrash#e80#true");
                            fireTransitionFound(context, path, "DoTurn", event, "DoTurn#PoliceCrash#e80#true");
                            fireComeToState(context, path, "PoliceCrash");
                            fireBeforeOutputActionExecution(context, path, "DoTurn#PoliceCrash#e80#true", "o2.z9");
                            o2.z9(context);
                            fireAfterOutputActionExecution(context, path, "DoTurn#PoliceCrash#e80#true", "o2.z9");
                            fireBeforeOutputActionExecution(context, path, "DoTurn#PoliceCrash#e80#true", "o2.z8");
                            o2.z8(context);
                            fireAfterOutputActionExecution(context, path, "DoTurn#PoliceCrash#e80#true", "o2.z8");
                            return new StateMachineConfig("PoliceCrash");
                        }
                        // e102 is an unconditional self-transition: o2.z6, o2.z4 and o2.z9 run as
                        // the transition, and then DoTurn's entry actions run again.
                        case e102: {
                            fireTransitionCandidate(context, path, "DoTurn", event, "DoTurn#DoTurn#e102#true");
                            fireTransitionFound(context, path, "DoTurn", event, "DoTurn#DoTurn#e102#true");
                            fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e102#true", "o2.z6");
                            o2.z6(context);
                            fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e102#true", "o2.z6");
                            fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e102#true", "o2.z4");
                            o2.z4(context);
                            fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e102#true", "o2.z4");
                            fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e102#true", "o2.z9");
                            o2.z9(context);
                            fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e102#true", "o2.z9");
                            fireComeToState(context, path, "DoTurn");
                            fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e102#true", "o2.z1");
                            o2.z1(context);
                            fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e102#true", "o2.z1");
                            fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e102#true", "o2.z3");
                            o2.z3(context);
                            fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e102#true", "o2.z3");
                            fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e102#true", "o1.z0");
                            o1.z0(context);
                            fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e102#true", "o1.z0");
                            return new StateMachineConfig("DoTurn");
                        }
                        // e101 in DoTurn tries three guards in order. If o2.x1 is true, the
                        // machine goes to PlayerCrash and o2.x3 is never called. Otherwise o2.x3
                        // is read once: below 3 the self-transition runs o2.z6 and o2.z7, and at 3
                        // or more it runs only o2.z6; both then rerun DoTurn's entry actions. For
                        // example, x1 false with x3 = 2 takes the first self-loop, and x3 = 3
                        // takes the second.
                        case e101: {
                            fireTransitionCandidate(context, path, "DoTurn", event, "DoTurn#PlayerCrash#e101#o2.x1");
                        	if (!isInputActionCalculated(calculatedInputActions, 1)) {
                            	fireBeforeInputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o2.x1");
                            	o2_x1 = o2.x1(context);
                            	fireAfterInputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o2.x1", new Boolean(o2_x1));
                        	}
                            if (o2_x1) {
                                fireTransitionFound(context, path, "DoTurn", event, "DoTurn#PlayerCrash#e101#o2.x1");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o2.z2");
                                o2.z2(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o2.z2");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o2.z14");
                                o2.z14(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o2.z14");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o2.z15");
                                o2.z15(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o2.z15");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o2.z9");
                                o2.z9(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o2.z9");
                                fireComeToState(context, path, "PlayerCrash");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o2.z6");
                                o2.z6(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o2.z6");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o1.z0");
                                o1.z0(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#PlayerCrash#e101#o2.x1", "o1.z0");
                                return new StateMachineConfig("PlayerCrash");
                            }
                            fireTransitionCandidate(context, path, "DoTurn", event, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1");
                        	// Reached only when o2.x1 was false, so bit 1 is already set and
                        	// !o2_x1 in the next two guards is always true; o2.x3 alone decides
                        	// between them.
                        	if (!isInputActionCalculated(calculatedInputActions, 3)) {
                            	fireBeforeInputActionExecution(context, path, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1", "o2.x3");
                            	o2_x3 = o2.x3(context);
                            	fireAfterInputActionExecution(context, path, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1", "o2.x3", new Integer(o2_x3));
                        	}
                            if (o2_x3<3&&!o2_x1) {
                                fireTransitionFound(context, path, "DoTurn", event, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1", "o2.z6");
                                o2.z6(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1", "o2.z6");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1", "o2.z7");
                                o2.z7(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1", "o2.z7");
                                fireComeToState(context, path, "DoTurn");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1", "o2.z1");
                                o2.z1(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1", "o2.z1");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1", "o2.z3");
                                o2.z3(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1", "o2.z3");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1", "o1.z0");
                                o1.z0(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e101#o2.x3 < 3 && !o2.x1", "o1.z0");
                                return new StateMachineConfig("DoTurn");
                            }
                            fireTransitionCandidate(context, path, "DoTurn", event, "DoTurn#DoTurn#e101#!o2.x1 && o2.x3 >= 3");
                            if (!o2_x1&&o2_x3>=3) {
                                fireTransitionFound(context, path, "DoTurn", event, "DoTurn#DoTurn#e101#!o2.x1 && o2.x3 >= 3");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e101#!o2.x1 && o2.x3 >= 3", "o2.z6");
                                o2.z6(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e101#!o2.x1 && o2.x3 >= 3", "o2.z6");
                                fireComeToState(context, path, "DoTurn");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e101#!o2.x1 && o2.x3 >= 3", "o2.z1");
                                o2.z1(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e101#!o2.x1 && o2.x3 >= 3", "o2.z1");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e101#!o2.x1 && o2.x3 >= 3", "o2.z3");
                                o2.z3(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e101#!o2.x1 && o2.x3 >= 3", "o2.z3");
                                fireBeforeOutputActionExecution(context, path, "DoTurn#DoTurn#e101#!o2.x1 && o2.x3 >= 3", "o1.z0");
                                o1.z0(context);
                                fireAfterOutputActionExecution(context, path, "DoTurn#DoTurn#e101#!o2.x1 && o2.x3 >= 3", "o1.z0");
                                return new StateMachineConfig("DoTurn");
                            }
                            return config;
                        }
                        default:
                            return config;
                    }
                case PoliceCrash:
                    switch (e) {
                        // e81 returns from PoliceCrash to DoTurn with no transition action, only
                        // DoTurn's entry actions. Once A2 leaves PoliceCrash, A3 is no longer
                        // forwarded events.
                        case e81: {
                            fireTransitionCandidate(context, path, "PoliceCrash", event, "PoliceCrash#DoTurn#e81#true");
                            fireTransitionFound(context, path, "PoliceCrash", event, "PoliceCrash#DoTurn#e81#true");
                            fireComeToState(context, path, "DoTurn");
                            fireBeforeOutputActionExecution(context, path, "PoliceCrash#DoTurn#e81#true", "o2.z1");
                            o2.z1(context);
                            fireAfterOutputActionExecution(context, path, "PoliceCrash#DoTurn#e81#true", "o2.z1");
                            fireBeforeOutputActionExecution(context, path, "PoliceCrash#DoTurn#e81#true", "o2.z3");
                            o2.z3(context);
                            fireAfterOutputActionExecution(context, path, "PoliceCrash#DoTurn#e81#true", "o2.z3");
                            fireBeforeOutputActionExecution(context, path, "PoliceCrash#DoTurn#e81#true", "o1.z0");
                            o1.z0(context);
                            fireAfterOutputActionExecution(context, path, "PoliceCrash#DoTurn#e81#true", "o1.z0");
                            return new StateMachineConfig("DoTurn");
                        }
                        default:
                            return config;
                    }
                // Top, s1 and unknown states end up here, so an event must not reach A2 before its
                // configuration has been settled.
                default:
                    throw new EventProcessorException("Incorrect stable state [" +
                            config.getActiveState() + "] in state machine [A2]");
            }
        }

    }

    //-----------------------------------------------------------
    //-                  Event Processor for A3                -
    //-----------------------------------------------------------
    private class A3EventProcessor {
        /**
         * State codes for A3. Only stateP and stateQ accept events, and stateP is also where
         * initialization ends.
         */
        private static final int Top = 1;
        private static final int stateP = 2;
        private static final int stateQ = 3;
        private static final int s1 = 4;


        /**
         * A3's only event; every other name decodes to -1 and leaves stateP or stateQ unchanged.
         */
        private static final int e82 = 1;


        /**
         * Returns -1 for unknown or null names, which lookForTransition and executeSubmachines
         * reject.
         */
        private int decodeState(String state) {
            if ("Top".equals(state)) return A3EventProcessor.Top;
            if ("stateP".equals(state)) return A3EventProcessor.stateP;
            if ("stateQ".equals(state)) return A3EventProcessor.stateQ;
            if ("s1".equals(state)) return A3EventProcessor.s1;
            return -1;
        }

        private int decodeEvent(String event) {
            if ("e82".equals(event)) return A3EventProcessor.e82;
            return -1;
        }

        /**
         * Targets of A3's actions: o3 supplies the guards and o2 the output actions.
         */
        private GameManager o2;
        private RandomWalkManager o3;

        /**
         * The casts follow the types ObjectsManager creates: GameManager for o2 and
         * RandomWalkManager for o3.
         */
        private void init(ControlledObjectsMap controlledObjectsMap) {
            o2 = (GameManager) controlledObjectsMap.getControlledObject("o2");
            o3 = (RandomWalkManager) controlledObjectsMap.getControlledObject("o3");
        }

        /**
         * Uses the same three-step order as the other machines. A3 owns no nested machine, so the
         * last step only checks that the state is known.
         */
        private StateMachineConfig process(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
            config = lookForTransition(event, context, path, config);
            config = transiteToStableState(context, path, config);
            executeSubmachines(event, context, path, config);
            return config;
        }

        /**
         * Forwards nothing. It accepts stateP, stateQ and s1, and throws for Top or any unknown
         * name.
         */
        private void executeSubmachines(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
            int state = decodeState(config.getActiveState());
            switch (state) {
                case stateP:
                    break;
                case stateQ:
                    break;
                case s1:
                    break;
                default:
                    throw new EventProcessorException("State with name [" + 
                            config.getActiveState() + "] is unknown for state machine [A3]");
            }
        }

        /**
         * From Top, passes s1, enters stateP and runs stateP's entry action o2.z10. Any other
         * configuration is returned unchanged.
         */
        private StateMachineConfig transiteToStableState(StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
            Event event = null;
            int s = decodeState(config.getActiveState());
            switch (s) {
                case Top:
                    fireComeToState(context, path, "s1");
                    event = Event.NO_EVENT;
                    fireTransitionFound(context, path, "s1", event, "s1#stateP##true");
                    fireComeToState(context, path, "stateP");
                    fireBeforeOutputActionExecution(context, path, "s1#stateP##true", "o2.z10");
                    o2.z10(context);
                    fireAfterOutputActionExecution(context, path, "s1#stateP##true", "o2.z10");
                    return new StateMachineConfig("stateP");
                
            }
            return config;
        }


        /**
         * Alternates between stateP and stateQ on e82 using o3's guards. In stateP, a true o3.p
         * moves to stateQ and a false one stays; in stateQ, a true o3.q moves back to stateP and a
         * false one stays. Entering or re-entering stateP always runs o2.z10 and stateQ always
         * runs o2.z11, each after arrival is reported.
         */
        private StateMachineConfig lookForTransition(Event event, StateMachineContext context, StateMachinePath path, StateMachineConfig config) throws Exception {
        	boolean o3_p = false;
        	boolean o3_q = false;
        	// Bit 0 marks o3.p and bit 1 marks o3.q as computed; in each call a state reads only
        	// one of them.
        	BitSet calculatedInputActions = new BitSet(2);
            int s = decodeState(config.getActiveState());
            int e = decodeEvent(event.getName());
            switch (s) {
                case stateP:
                    switch (e) {
                        case e82: {
                            fireTransitionCandidate(context, path, "stateP", event, "stateP#stateP#e82#!o3.p");
                        	// o3.p is called once per e82 in stateP. For example, false keeps
                        	// stateP and reruns o2.z10, while true switches to stateQ with o2.z11.
                        	if (!isInputActionCalculated(calculatedInputActions, 0)) {
                            	fireBeforeInputActionExecution(context, path, "stateP#stateP#e82#!o3.p", "o3.p");
                            	o3_p = o3.p(context);
                            	fireAfterInputActionExecution(context, path, "stateP#stateP#e82#!o3.p", "o3.p", new Boolean(o3_p));
                        	}
                            if (!o3_p) {
                                fireTransitionFound(context, path, "stateP", event, "stateP#stateP#e82#!o3.p");
                                fireComeToState(context, path, "stateP");
                                fireBeforeOutputActionExecution(context, path, "stateP#stateP#e82#!o3.p", "o2.z10");
                                o2.z10(context);
                                fireAfterOutputActionExecution(context, path, "stateP#stateP#e82#!o3.p", "o2.z10");
                                return new StateMachineConfig("stateP");
                            }
                            fireTransitionCandidate(context, path, "stateP", event, "stateP#stateQ#e82#o3.p");
                            if (o3_p) {
                                fireTransitionFound(context, path, "stateP", event, "stateP#stateQ#e82#o3.p");
                                fireComeToState(context, path, "stateQ");
                                fireBeforeOutputActionExecution(context, path, "stateP#stateQ#e82#o3.p", "o2.z11");
                                o2.z11(context);
                                fireAfterOutputActionExecution(context, path, "stateP#stateQ#e82#o3.p", "o2.z11");
                                return new StateMachineConfig("stateQ");
                            }
                            return config;
                        }
                        default:
                            return config;
                    }
                case stateQ:
                    switch (e) {
                        case e82: {
                            fireTransitionCandidate(context, path, "stateQ", event, "stateQ#stateP#e82#o3.q");
                        	// The stateQ branch tests o3.q, not o3.p; its two guards are
                        	// complements, so one of them always fires.
                        	if (!isInputActionCalculated(calculatedInputActions, 1)) {
                            	fireBeforeInputActionExecution(context, path, "stateQ#stateP#e82#o3.q", "o3.q");
                            	o3_q = o3.q(context);
                            	fireAfterInputActionExecution(context, path, "stateQ#stateP#e82#o3.q", "o3.q", new Boolean(o3_q));
                        	}
                            if (o3_q) {
                                fireTransitionFound(context, path, "stateQ", event, "stateQ#stateP#e82#o3.q");
                                fireComeToState(context, path, "stateP");
                                fireBeforeOutputActionExecution(context, path, "stateQ#stateP#e82#o3.q", "o2.z10");
                                o2.z10(context);
                                fireAfterOutputActionExecution(context, path, "stateQ#stateP#e82#o3.q", "o2.z10");
                                return new StateMachineConfig("stateP");
                            }
                            fireTransitionCandidate(context, path, "stateQ", event, "stateQ#stateQ#e82#!o3.q");
                            if (!o3_q) {
                                fireTransitionFound(context, path, "stateQ", event, "stateQ#stateQ#e82#!o3.q");
                                fireComeToState(context, path, "stateQ");
                                fireBeforeOutputActionExecution(context, path, "stateQ#stateQ#e82#!o3.q", "o2.z11");
                                o2.z11(context);
                                fireAfterOutputActionExecution(context, path, "stateQ#stateQ#e82#!o3.q", "o2.z11");
                                return new StateMachineConfig("stateQ");
                            }
                            return config;
                        }
                        default:
                            return config;
                    }
                // Top, s1 and unknown states throw here, as in A1 and A2.
                default:
                    throw new EventProcessorException("Incorrect stable state [" +
                            config.getActiveState() + "] in state machine [A3]");
            }
        }


    }

    /**
     * Test-and-set on a per-call BitSet: returns whether input action k was already computed and
     * marks it computed either way. For k = 3 on a fresh set, the first call returns false and
     * sets bit 3; any later call within the same lookForTransition returns true, so the local
     * value already held is used instead of calling the object again.
     */
    private static boolean isInputActionCalculated(BitSet calculatedInputActions, int k) {
        boolean b = calculatedInputActions.get(k);
        if (!b) {
            calculatedInputActions.set(k);
        }
        return b;
    }
}
