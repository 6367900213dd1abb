package com.cytelin.v21.dataDistribution.delivery;

import com.cytelin.v21.dataDistribution.common.IResetListener;
import com.cytelin.v21.dataDistribution.delivery.impl.IThreadManager;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystemFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

public interface IPostOffice
{
	/**  Find an object which can be used to send a delivery
	 * @return An object which can be used to send a delivery.
	 */

	public IAddress findAddress(InetAddress remoteId);
	public IAddress findAddress(String remoteId, String type);
	public IAddress findLocalAddress();

	/**
	 * Add an object which can process a delivery
	 */
	public void addLetterBox(String returnId, ILetterBox address) throws InvalidLetterBoxException;
	public void removeLetterBox(String type);
	
	/** true if there was a problem with the last startup of the service.
	 */
	
	public boolean wasResetOnStartup();
	public void    addResetListener(IResetListener listener);
	
	public IDelivery getDelivery(String srcId) throws IOException;
	
	public ILetter createLetter(String id, InputStream inputStream) throws IOException, InterruptedException;
	
	public TFileSystemFactory getTFileSystemFactory();

	public IThreadManager getThreadManager();

    public void start();
    public String getUniqueId();
    public int getIncomingQueueLength();

	public abstract InetAddress getLocalAddress() throws IOException;
}
