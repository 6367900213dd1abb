/*
 * Lazily creates one shared IPostOffice, bound to the calling thread's instance component or to a
 * newly created one when the thread has none; later calls return that same object, and
 * synchronization stops concurrent first calls from building two.
 */
package com.cytelin.v21.dataDistribution.delivery;

import com.cytelin.v21.dataDistribution.delivery.impl.PostOffice;

import java.io.IOException;

import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface2.IInstanceComponent;

public class PostOfficeFactory {
    private static IPostOffice instance = null;
    
    public static synchronized IPostOffice getInstance() throws InterruptedException, IOException {
        if (instance == null) {
            IInstanceComponent ic = InstanceThread.currentInstance();
            if (ic == null)
                ic = Instance.createNewInstance();
            instance = PostOffice.newInstance(ic);
        }
        return instance;
    }
}
