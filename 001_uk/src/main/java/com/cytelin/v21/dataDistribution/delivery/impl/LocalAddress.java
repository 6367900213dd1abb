package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.IAddress;
import com.cytelin.v21.dataDistribution.delivery.IDelivery;
import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.ILetterBox;
import com.cytelin.v21.dataDistribution.delivery.impl.data.IMapFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.MapFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.SetFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.ModeStopwatch;

public class LocalAddress
	extends BaseAddress implements IAddress
{
	private final static ILogHandler log = IDebug.debug.getLogHandler(LocalAddress.class.getName());
	
	/** The name of the file which stores ids of received control letters */
	private static final String CONTROLS_NAME = "localAddress/controls.idx";
	
	private PostOffice postOffice;
	private TFileSystem fileSystem;
	private SetFile controls;
	private DeliveryManager deliveryManager;
	private ApplyingThread applyingThread;

    private ModeStopwatch sw = ModeStopwatch.getInstance();
	/**
	 * Creates a LocalAddress object which can be used to send to and receive
	 * from this PostOffice. Only one LocalAddress should exist for each
	 * Destination.
	 * @param po
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static LocalAddress newInstance(PostOffice po)
		throws IOException, InterruptedException
	{
		LocalAddress la = new LocalAddress(po);
		return la;
	}
	
	
	private LocalAddress(PostOffice po)
		throws IOException, InterruptedException
	{
		super(po);
		sw.modeStart("LocalAddress.constructor");

        postOffice = po;
		// The applying thread opens its own file system and its own views of the controls set and
		// delivery manager.
		applyingThread = new ApplyingThread(po);
		fileSystem = postOffice.fileSystemFactory.newFileSystem();
		controls = SetFile.makeSetFile(CONTROLS_NAME, fileSystem);
		deliveryManager = DeliveryManager.makeDeliveryManager(fileSystem);

		// Commits the creation of the controls set and delivery manager files.
		fileSystem.commit();
        sw.modeStop("LocalAddress.constructor");

    }
	
	
	/**
	 * Add a LetterBox to this LocalAddress
	 * @param type the type of Letters to be delivered to this LetterBox
	 * @param letterBox the LetterBox to receive files of this type
	 */
	public void addLetterBox(String type, ILetterBox letterBox)
	{
		applyingThread.addLetterBox(type, letterBox);
	}
	
	
	/**
	 * Remove a LetterBox from this LocalAddress.
	 * @param type the type of Letters delivered to this LetterBox
	 */
	public void removeLetterBox(String type)
	{
		applyingThread.removeLetterBox(type);
	}
	
	
	
	
	/**
	 * @see com.cytelin.v21.dataDistribution.delivery.IAddress#post(java.lang.String, java.lang.String, com.cytelin.v21.dataDistribution.delivery.ILetter[], boolean)
	 */
	public synchronized IDelivery post(String deliveryId, String type, ILetter[] letters, boolean clear)
		throws IOException, InterruptedException
	{
        sw.modeStart("LocalAddress.post");
        try {
            if (log.isLogTraceEnabled()) {
                log.logTrace("LocalAddress.post called;deliveryId=" + deliveryId
                        + ";type=" + type
                        + ";letters.length=" + letters.length
                        + ";clear=" + clear);
            }


            // A repeated deliveryId returns the existing delivery and sends nothing.
            IDelivery delivery = deliveryManager.get(deliveryId);
            if(delivery!=null)
            {
                log.logWarn("Already sent: "+deliveryId, null);
                sw.modeStop("LocalAddress.post",0);
                return delivery;
            }

            ILetterIndex letterStore = LetterIndex.makeIndex("letters/", fileSystem);

            Router.RouterConnection routerConn = postOffice.router.newConnection(fileSystem);
            MapFile dependsFile = MapFile.makeMapFile("dependanciesOut", fileSystem);
            IDelivery del = postImpl(deliveryId, type, letters,
                    letterStore, routerConn,
                    deliveryManager, dependsFile, clear);


            fileSystem.commit();
            sw.modeStop("LocalAddress.post",1);

            return del ;
        }
        catch(IOException e)
		{
			// Undoes any partial letter, route and dependency writes made by postImpl.
			fileSystem.rollback();
            sw.modeStop("LocalAddress.post",0);
			throw e;
		}
	}
	

	
	/**
	 * Queues received control letters for the ApplyingThread.
	 * 
	 * @see com.cytelin.v21.dataDistribution.delivery.impl.BaseAddress#delivery(com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem, com.cytelin.v21.dataDistribution.delivery.ILetter, boolean)
	 */
	public void delivery(TFileSystem fileSystem, ILetter letter, boolean control)
		throws IOException, InterruptedException
	{
        sw.modeStart("LocalAddress.delivery");

        if(log.isLogTraceEnabled()){log.logTrace("LocalAddress.delivery control="+control+" letter="+letter);}

		if(control)
		{
			try
			{
				// The id is written through the caller's file system, so it only reaches the
				// applying thread's set once the caller commits.
				SetFile ctrls = SetFile.makeSetFile(CONTROLS_NAME, fileSystem);
				ctrls.add(letter.getId());
				// This count is only an estimate. The applying thread overwrites it from the set
				// size and resets it to 0 when idle.
				applyingThread.queueLength++;
			}
			catch(IOException e)
			{
				log.logError("",e);
                sw.modeStop("LocalAddress.delivery",0);
				throw e;
			}
		}
        sw.modeStop("LocalAddress.delivery",1);

	}
	
	
	/**
	 * Initialise the applying thread.
	 */
	public void start()
	{
        // No controls are applied until this is called.
        postOffice.threadManager.start(applyingThread, "Applying-Thread");
	}
	
	
	public int getQueueLength()
	{
		return applyingThread.queueLength;
	}
	
	
	/**
	 * Applying thread.
	 */
	private static class ApplyingThread implements Runnable
	{
		private TFileSystem fileSystem;
		private PostOffice postOffice;
		private Router.RouterConnection routerConn;
        private IMapFile pastControls;
		private SetFile controls;
		private ILetterIndex letterStore;
		private DeliveryManager deliveryManager;
		private IMapFile dependsInFile;
		private Hashtable letterBoxes = new Hashtable();
		int queueLength;

		/** Config variables: */
		private boolean deleteUsedLetters;
		
		/** If this is true then status letters are sent to servlet as ServletStatusLetters */
		private boolean sendServletStatusLetter;

        private ModeStopwatch sw = ModeStopwatch.getInstance();

        public ApplyingThread(PostOffice po)
			throws IOException, InterruptedException
		{
			postOffice = po;
			deleteUsedLetters = po.configManager.getBoolean("com.cytelin.v21.datadistribution.delivery.deleteusedletters");
			sendServletStatusLetter = NetworkConfig.getBoolean("com.cytelin.v21.datadistribution.delivery.sendServletStatusLetter", false);
			fileSystem = postOffice.fileSystemFactory.newFileSystem();
			pastControls = MapFile.makeMapFile("localAddress/pastControls", fileSystem);
			controls = SetFile.makeSetFile(CONTROLS_NAME, fileSystem);
			letterStore = LetterIndex.makeIndex("letters/", fileSystem);
			routerConn = postOffice.router.newConnection(fileSystem);
			deliveryManager = DeliveryManager.makeDeliveryManager(fileSystem);
			dependsInFile = MapFile.makeMapFile("dependanciesIn", fileSystem);
            fileSystem.commit();
        }
		
		
		/**
		 * Runs until interrupted, applying queued control letters one at a time. Each control's
		 * set removal, past-control record and any delivery changes are committed together, or all
		 * rolled back if the control is not yet processed.
		 */
		public void run()
		{
			try
			{
				while(true)
				{
					try
					{
						log.logTrace("New controls available: "+controls.size());
						
						// The loop runs until the set is empty or every remaining control has been
						// held back in this pass. A control that returns false is rolled back and
						// stays in the set, so it is tried again on a later pass.
						Set skipped = new HashSet();
						while(controls.size()!=0)
						{
							// Get a control from the control file that was not held back in this pass
							Object o = null;
							for(Iterator it = controls.iterator(); it.hasNext() && o==null;)
							{
								Object c = it.next();
								if(!skipped.contains(c instanceof ControlLetter ? ((ControlLetter)c).getId() : c)) o = c;
							}
							if(o==null) break;
                            sw.modeStart("LocalAddress.AT._1control");
							queueLength = controls.size();
							boolean processed = false;
							ControlLetter cl;
							String id;
							// Entries in the controls set are either ControlLetter objects or
							// String ids. An id is looked up in the letter store and decoded.
							if(o instanceof ControlLetter)
							{
								cl = (ControlLetter)o;
								id = cl.getId();
							}
							else
							{
								id = (String)o;
								ILetter let = letterStore.find(id);
								cl = let==null ? null : ControlLetter.decode(let);
							}
							
							
							if(log.isLogTraceEnabled()){log.logTrace("LocalAddress processing control letter "+cl);}

							// If the stored letter is gone, the control is logged as timed-out and
							// dropped rather than retried.
							if(cl==null)
							{
								log.logWarn("Delivery ("+id+") has timed-out");
								processed = true;
							}
							else if (pastControls.get(id) != null)
							{
								// Already processed it, just delete it from the controls list.
								log.logInfo("Skipping already processed control: "+id, null);
								processed = true;
							}
							else if(cl instanceof CommitLetter)
							{
								processed = processCommitControl((CommitLetter)cl);
							}
							else if(cl instanceof StatusLetter)
							{
								processed = processStatusControl((StatusLetter)cl);
							}
							else
							{
								log.logError("Unimplemented ControlLetter: "+cl.getClass(),new Exception());
								// Unknown control types are dropped
								processed = true;
							}
							
							
							
							if(processed)
							{
								// The remove and the put share one commit. A control is only ever
								// dropped from the set together with a pastControls record.
								controls.remove((Serializable)o);
								pastControls.put(id, new Date());
								fileSystem.commit();
								skipped.clear();
							}
							else
							{
								fileSystem.rollback();
								skipped.add(id);
							}

                            sw.modeStop("LocalAddress.AT._1control" , processed?1:0);
                        }
						
						log.logInfo("Nothing to do, waiting");
                        sw.mainSplit("LocalAddress.AT before waitForUpdate");
						// The count is reset only once no control can be applied. Between passes,
						// delivery() raises it as controls arrive.
						queueLength = 0;
                        sw.modeStart("LocalAddress.AT.waitForUpdate");
                        controls.waitForUpdate();
                        sw.modeStop("LocalAddress.AT.waitForUpdate",1);
					}
					catch(IOException e)
					{
                        log.logError("",e);
						fileSystem.rollback();
						// After an IOException the pass is rolled back, and the thread pauses 10
						// seconds before retrying.
						Thread.sleep(10000);
					}
					finally
					{
						// This runs on every pass, including after waitForUpdate, so nothing
						// uncommitted carries into the next iteration.
						fileSystem.rollback();
					}
				}
			}
			catch (InterruptedException e)
			{
				log.logInfo("Thread exited: "+Thread.currentThread().getName(),e);
                sw.mainSplit("LocalAddress.AT after InterruptedException");
			}
			catch(IOException e)
			{
				log.logError("",e);
			}

            sw.modeStop("LocalAddress.AT.run");
        }

		
		private boolean processStatusControl(StatusLetter sl)
			throws IOException, InterruptedException
		{
            sw.modeStart("LocalAddress.AT.processStatusControl");
			// A status for an unknown delivery still gets recorded, under a new Delivery.
			deliveryManager.lock();
			Delivery delivery = deliveryManager.get(sl.getDeliveryId());
			if(delivery==null)
			{
				log.logError("Received status for non-existant delivery, creating new one",null);
				delivery = new Delivery(sl.getDeliveryId(), null);	// Make a new one anyway
			}
			// When the status is INCOMPLETE, the result carried by the letter is ignored.
			Serializable result = sl.getStatus()==IDelivery.INCOMPLETE ? null : sl.getResult();
			delivery.setStatus(sl.getStatus(), result);
			deliveryManager.put(sl.getDeliveryId(), delivery);
			letterStore.delete(sl.getId());
            sw.modeStop("LocalAddress.AT.processStatusControl",1);

            return true;
		}
		
		
		private boolean processCommitControl(CommitLetter cl)
			throws IOException
		{
            sw.modeStart("LocalAddress.AT.processCommitControl");
            if(log.isLogTraceEnabled()){log.logTrace("processCommitControl="+cl.toString());}
			// dependsInFile maps each sender's host address to the last delivery id applied from
			// that sender. A commit whose depends id differs is held back until its predecessor
			// has been applied. This keeps each sender's deliveries in order.
			String lastDeliveryId = (String)dependsInFile.get(cl.getSender().getHostAddress());
			if (cl.getDepends()!=null && !cl.getDepends().equals(lastDeliveryId))
			{
                log.logTrace("Waiting, dependancies out-of-order for: " + cl.getDeliveryId(),null);
                sw.modeStop("LocalAddress.AT.processCommitControl",0);
                return false;	// Wait for dependency to appear
            }
			// The new id is recorded before the letters are checked. If this control is processed,
			// it becomes the predecessor for the sender's next commit even when letters were
			// missing.
			dependsInFile.put(cl.getSender().getHostAddress(), cl.getDeliveryId());
            if(log.isLogTraceEnabled()){log.logTrace("Put to dependsInFile: " + cl.getDeliveryId());}

            // Status starts at REFUSED. It becomes INCOMPLETE when any letter is missing, and SUCCESS only after
            // distribute returns without a VException. For example, with 3 ids and one not found,
            // status is INCOMPLETE, distribute is skipped and no letters are deleted.
            int status = IDelivery.REFUSED;
			String[] ids = cl.getIds();
			ILetter[] commitLetters = new ILetter[ids.length];
			
			// Check that we have all the files:
			for(int i=0;i<ids.length;i++)
			{
				ILetter let = letterStore.find(ids[i]);
				if(let==null)
				{
					log.logWarn("Haven't received file "+ids[i]+" for "+cl.getDeliveryId(), null);
					status = IDelivery.INCOMPLETE;
				}
				commitLetters[i] = let;
			}

			Serializable result = null;
			VException updateException = null;
			try
			{
				if(status!=IDelivery.INCOMPLETE)
				{
					result = distribute(cl.getSender(), cl.getDeliveryId(), cl.getType(), commitLetters);
					status = IDelivery.SUCCESS;
				}
			}
			catch(VException e)
			{
				log.logError("Could not apply update", e);
				updateException = e;
			}
            catch(RuntimeException e){
                log.logWarn("",e);
                sw.modeStop("LocalAddress.AT.processCommitControl",0);
                throw e;
            }

            // We're done with the letters!
			if(deleteUsedLetters && status!=IDelivery.INCOMPLETE)
			{
				// This runs only when status is not INCOMPLETE, so every id was found and no entry here
				// is null.
				for(int i=0; i<commitLetters.length; i++)
				{
					letterStore.delete(commitLetters[i].getId());
				}
			}
			
			StatusLetter statusLetter;
			if(sendServletStatusLetter)
				statusLetter = new ServletStatusLetter(cl.getDeliveryId(), postOffice.getLocalAddress(), status, result, updateException);
			else
				statusLetter = ControlLetter.status(cl.getDeliveryId(), postOffice.getLocalAddress(), status, result);
			
		    if(log.isLogTraceEnabled()){log.logTrace("Sending status letter " + statusLetter.toString());}
			
			// The status letter is persisted before sending and goes point-to-point back to the
			// commit's sender.
			letterStore.persistLetter(statusLetter);
			routerConn.send(cl.getDeliveryId(), statusLetter, true, "RoutePtp", cl.getSender().getHostAddress());

            sw.modeStop("LocalAddress.AT.processCommitControl",1);

            return true;
		}
	
	
		private Serializable distribute(InetAddress sender, String deliveryId, String type, ILetter[] letters)
			throws VException
		{
			// Send letters to user
			ILetterBox letterBox = (ILetterBox)letterBoxes.get(type);

			if(letterBox==null)
			{
				log.logWarn("No LetterBox to receive files: "+type);
				// With no LetterBox registered for the type, the letters are dropped and a null
				// result is returned. The commit still ends with status SUCCESS.
				return null;	// Discard 
			}
			
			log.logInfo("Delivering letters to LetterBox: "+type);
			
			try
			{
				Serializable result = letterBox.delivery(sender, deliveryId, type, letters);
				return result;
			}
			finally
			{
				log.logTrace("Finished delivering letters");
			}
		}
		
		
		public void addLetterBox(String type, ILetterBox letterBox)
		{
			letterBoxes.put(type, letterBox);
		}
		
		
		public void removeLetterBox(String type)
		{
			letterBoxes.remove(type);
		}
	}


	/**
	 * @see com.cytelin.v21.dataDistribution.delivery.impl.BaseAddress#getRoutingTable()
	 */
	@Override
	public String getRoutingTable()
	{
		// This matches the routing table used when the applying thread sends status letters.
		return "RoutePtp";
	}


	/**
	 * @see com.cytelin.v21.dataDistribution.delivery.impl.BaseAddress#getTarget()
	 */
	@Override
	public String getTarget()
		throws IOException
	{
		return postOffice.getLocalAddress().getHostAddress();
	}
}
