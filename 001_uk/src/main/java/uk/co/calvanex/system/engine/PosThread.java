/*
 * Thread type and static helpers that tie a POS engine or display interface to the current thread
 * through InstanceThread. Registering stores the component as the thread's instance, and
 * currentPosEngine looks the engine up from that instance through PosEngineFactory. The
 * constructors pass the source component and target on to InstanceThread.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDisplayInterface;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface2.IInstanceComponent;

public class PosThread extends InstanceThread
{
    public static void registerPosEngine(IPosEngine pos)
    {
        registerInstance((IInstanceComponent)pos);
    }

    public static void unregisterPosEngine()
    {
        // Both unregister methods clear the same per-thread instance.
        unregisterInstance();
    }

    public static void registerDisplayInterface(IDisplayInterface displayInterface)
    {
        registerInstance((IInstanceComponent)displayInterface);
    }

    public static void unregisterDisplayInterface()
    {
        unregisterInstance();
    }

    public static IPosEngine currentPosEngine()
    {
        IInstanceComponent component = currentInstance();
        // Returns null when no instance is registered for this thread.
        return (component == null) ? null : PosEngineFactory.findPosEngine(component);
    }

    public static IDisplayInterface currentDisplayInterface()
    {
        // The display interface is the current engine itself.
        return currentPosEngine();
    }

    public PosThread(IPosEngine sourceEngine, Runnable target, boolean inheritEngine)
    {
        this((IInstanceComponent)sourceEngine,target,inheritEngine);
    }

    public PosThread(IDisplayInterface sourceInterface, Runnable target, boolean inheritInterface)
    {
        this((IInstanceComponent)sourceInterface,target,inheritInterface);
    }

    public PosThread(IInstanceComponent sourceComponent, Runnable target, boolean inheritComponent)
    {
        super(sourceComponent,target,inheritComponent);
    }

    public PosThread(Runnable target, boolean propagateInstance)
    {
        super(target,propagateInstance);
    }
}
