/*
 * Elects one host per named election over UDP broadcast or multicast, with the lexically greatest
 * hostname winning. Each election gets a lazily created Voter that opens a socket and starts two
 * daemon threads: a receiver that parses peers' datagrams and moves the voter between ELECTOR,
 * SERVER and CLIENT, and a Transmitter that sends this host's message every second and counts down
 * ages. An elector left uncontested for timeout seconds declares itself SERVER. A client that
 * hears no announcement for timeout seconds becomes an elector again. winner() polls the shared
 * winnerHostname that both threads write.
 */
package uk.co.calvanex.system.engine2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Hashtable;
import java.util.StringTokenizer;

import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IElectionManager;
import uk.co.calvanex.util.DebugThread;

public class ElectionManager extends BasicManager implements IElectionManager {
	
	IConfigManager.StringConfig broadcast;
	IConfigManager.IntegerConfig timeToLive;
	IConfigManager.IntegerConfig port;
	IConfigManager.BooleanConfig useBroadcast;
	IConfigManager.IntegerConfig timeout;
     // voters by election name.
 
     private Hashtable voters = new Hashtable();
    
	/**
	 * Must run before the first Voter is built, because the Voter constructor reads broadcast,
	 * port and useBroadcast.
	 */
	public void initialize() {
	    IConfigManager config = ConfigManagerFactory.findConfigManager(this);
	
	    timeout = config.getDynamicInteger("beanstore.election.timeout", 10);
	    broadcast = config.getDynamicString("beanstore.election.broadcastAddress", "228.15.15.15");
		port = config.getDynamicInteger("beanstore.election.broadcastSocket", 5258);
	    timeToLive = config.getDynamicInteger("beanstore.election.timeToLive", 1);
	    useBroadcast = config.getDynamicBoolean("beanstore.election.useBroadcast");
	}
	
	/**
	 * Declare this host's candidature for the specified election
	 */
     public synchronized void candidate(String hostname, String election)
                                        throws IOException {
		// Resets the candidature age, so this host needs timeout seconds without hearing a greater
		// elector before it wins.
		findVoter(election).setCandidate(hostname);
    }

    /**
 	 * Return the hostname of the current election winner, or null if no winner is known.
	 */
     public synchronized String winner(String election) throws IOException {
		return findVoter(election).getWinner();
    }

     private synchronized Voter findVoter(String election) throws IOException {
		Voter v = (Voter) voters.get(election);
	// If the Voter constructor throws, nothing is stored, so the next call tries to open the
	// socket again.
	if (v == null) {
	    v = new Voter(election);
	    voters.put(election, v);
	}
		return v;
    }

     public class Voter implements Runnable {
         static final int ELECTOR = 0;
         static final int SERVER = 1;
         static final int CLIENT = 2;
         /**
          * These are message codes, separate from the state codes above; the receiver drops a
          * message code of 0.
          */
         static final int ANNOUNCEMENT = 1;
         static final int ELECTION = 2;

         String election;
	 // This host's candidature & election.

         String localHostname;
         volatile String winnerHostname;
         int winnerAge; // seconds until the cached winner expires.
         int state = ELECTOR;
	 // Local state: ELECTOR, SERVER or CLIENT.
	 // An elector whose candidature ages out becomes the SERVER.
	 // When the ELECTOR loses, it becomes the CLIENT and the winner is cached.

         int age;
	 // Age of local candidature in seconds: counts down to winning.
	 
         InetAddress address;
	 // Broadcast address;

         DatagramSocket socket;
	 // I/O dgram socket.

         boolean firstElection = true;
	 // True until the first winner request, which waits longer for an election to complete.

         public Voter(String election) throws IOException {
					 
	    this.election = election;

	    address = InetAddress.getByName(broadcast.value);

	    if (useBroadcast.value)	// broadcast vs. multicast (datagram transport)
		socket = new DatagramSocket(port.value);
	    else {
				// Binds to the same port that transmit() sends to, so every host hears its peers
				// and also its own datagrams.
				socket = new MulticastSocket(port.value);
				try {
				((MulticastSocket) socket).joinGroup(address);
				((MulticastSocket) socket).setTTL((byte) timeToLive.value);
				} catch (IOException e) {
				    // Closing before rethrowing keeps a failed join from leaving the port bound.
				    socket.close();
				    throw e;
				}
	    }
					 
	    Thread t = new DebugThread(this, election);
				t.setDaemon(true);
				t.start();

	    t = new DebugThread(new Transmitter(), election);
				t.setDaemon(true);
				t.start();
		}

         public void setCandidate(String hostname) {
		this.localHostname = hostname;
		age = timeout.value;
		}

         public String getWinner() {
					// With timeout 10, the first call allows 15 retries, and the pre-decrement
					// gives up to 14 one-second sleeps. Later calls start at 1 and return at once
					// if no winner is known.
					int retries = firstElection ? timeout.value*3/2 : 1;
					firstElection = false;
					
		while (winnerHostname == null)
		    if (--retries == 0)
			return null;		// no winner declared
		    else
			try {
			    Thread.sleep(1000);
						} catch (InterruptedException e) {}

					return winnerHostname;
		}

         void transmit() throws IOException {
	    if (localHostname == null)
		return;

						int msg = 0;
						
	    switch (state) {
	    case ELECTOR:
		msg = ELECTION;
		break;
	    case SERVER:
		msg = ANNOUNCEMENT;
		break;
	    case CLIENT:
		// A client stays silent and only listens for the winner's announcements.
		return;
							}
							
	    // For example, election=till,msg=2,host=pos3; and the receiver needs the trailing
	    // semicolon.
	    String s = "election=" + election + ",msg=" + msg +
						    ",host=" + localHostname + ";";
							
						byte[] dgram = s.getBytes();
	    socket.send(new DatagramPacket(dgram, dgram.length, address,
								port.value));
						}

         void setState(int value) {
				    state = value;
				    age = timeout.value;
							}

         void setWinner(String host, boolean force) {
				    // An unforced update accepts only a host at least as great as the cached one,
				    // and it refreshes winnerAge.
				    if (force || compare(host, winnerHostname) >= 0) {
					winnerHostname = host;
					winnerAge = timeout.value;
				    }
				}

         int compare(String s1, String s2) {
				    // Null sorts below any hostname, so a voter with no candidature treats every
				    // peer as greater.
				    if (s1 == null)
					return -1;
				    if (s2 == null)
					return 1;
				    return s1.compareTo(s2);
				}

         public void run() {
				    while (true)
					try {
					    byte[] buff = new byte[1024];
					    DatagramPacket recv =
						new DatagramPacket(buff, buff.length);

					    socket.receive(recv);

				    int msg = 0;
				    String host = null, election = null;

				    String s = new String(recv.getData(), 0,
							  recv.getLength());

					    if (!s.endsWith(";"))
						continue;

				    StringTokenizer tok = new StringTokenizer(s, ",;");

					    while (tok.hasMoreTokens()) {
						String token = tok.nextToken();

						if (token.startsWith("election="))
						    election = token.substring(9);
						else if (token.startsWith("msg="))
						    msg = Integer.parseInt(token.substring(4));
						else if (token.startsWith("host="))
						    host = token.substring(5);
						}

					    if (!this.election.equals(election) ||
						msg == 0 || host == null)
						continue;

					    int diff = compare(host, localHostname);

					    // Skips this host's own looped-back datagrams.
					    if (diff == 0)
						continue;

					    synchronized (this) {
					    switch (state) {
					    case ELECTOR:
						switch (msg) {
						case ANNOUNCEMENT:
						    setWinner(host, true);
						    setState(CLIENT);
						    break;
						case ELECTION:
						    // A greater elector makes this one yield as a client. Otherwise this
						    // voter re-sends its own ELECTION message so that the lesser host
						    // yields.
						    if (diff > 0)
							setState(CLIENT);
						    else
							transmit();
						    break;
							}
						break;
					    case SERVER:
						switch (msg) {
						case ANNOUNCEMENT:
						    // A running server gives way only to a greater announcer.
						    if (diff > 0) {
							setWinner(host, true);
							setState(CLIENT);
						    } else
							transmit();
						    break;
						case ELECTION:
						    transmit();
						    break;
							}
						break;
					    case CLIENT:
						switch (msg) {
						case ANNOUNCEMENT:
						    // A client accepts equal or greater announcers, and each one restarts
						    // the expiry countdown.
						    setWinner(host, false);
						    break;
							}
						break;
							}
					    }
						
					} catch (ThreadDeath t) {
					    // ThreadDeath is rethrown so the thread can still be stopped. Any other
					    // failure, such as a malformed msg number, pauses the thread for a second
					    // and then receiving resumes.
					    throw t;
					} catch (Throwable t) {
					    try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
					}
				}

        public class Transmitter implements Runnable {
             public void run() {
					while (true)
					    try {
						transmit();
						Thread.sleep(1000);
						synchronized (Voter.this) {
						switch (state) {
						case ELECTOR:
						    if (localHostname != null)
							if (--age <= 0) {
							    setWinner(localHostname, true);
							    setState(SERVER);
							}
						    break;
						case CLIENT:
						    // When announcements stop, the cached winner is cleared and a new
						    // election begins.
						    if (--winnerAge <= 0) {
							setWinner(null, true);
							setState(ELECTOR);
						    }
						    break;
						}
						}
					    } catch (ThreadDeath t) {
						throw t;
					    } catch (Throwable t) {
						try {
						    Thread.sleep(1000);
						} catch (InterruptedException e) {}
					    }
				    }
			}
		}
}
