/*
 * Bridges HTTP to a remote session. A POST body holds one Java-serialized GeneralRequest, read
 * through SerialFilter.NETWORK. The servlet looks up "General" in JNDI, creates a remote by
 * reflection, calls its process method, possibly several times, then calls remove, and writes back
 * the serialized result or a Throwable. The call counter and the content total are static and
 * updated under the class lock. A failure in init is kept, and each later POST answers with a
 * Throwable naming it instead of calling the service.
 */
package uk.co.calvanex.system.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.co.calvanex.system.common.GeneralRemote;
import uk.co.calvanex.system.common.GeneralRequest;
import uk.co.calvanex.system.common.Log;
import uk.co.calvanex.system.common.SerialFilter;
import uk.co.calvanex.system.error.VException;

public class GeneralServlet extends HttpServlet {
	/**
	 * Set only by init; while non-null, every POST answers with a Throwable naming this failure.
	 */
	Exception initException = null;
	static Log log;

	/**
	 * Sequence number of each POST, used in every log line so all lines of one call can be matched
	 * up.
	 */
	static int call = 0;

	/**
	 * Static and false here; when true, each POST adds the request Content-Length and the
	 * serialized reply size to totalContentLength and logs the running total.
	 */
	protected static boolean reportContent = false;
	protected static long totalContentLength = 0;

	/**
	 * Open the servlet log; a failure is kept and reported to each caller.
	 */
	public void init(ServletConfig config) throws ServletException {
		try {
			log = new Log("GeneralServlet.log");
			log.log("GeneralServlet.initialize");
		} catch (Exception ex) {
			initException = ex;
		}
	}

	/**
	 * Process the doGet
	 */
	public void doGet(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse)
			throws ServletException,
			IOException {
		OutputStream os = httpResponse.getOutputStream();
		PrintWriter pw = new PrintWriter(os);
		pw.println("GeneralServlet.doGet");
		pw.close();
		os.flush();
		os.close();
	}

	public void doPost(HttpServletRequest httpRequest,
			HttpServletResponse httpResponse)
			throws ServletException,
			IOException {

		Object genResponse = null;
		InputStream inputStream = null;
		ObjectInputStream objectInputStream = null;
		GeneralRequest genRequest;
		OutputStream outputStream = null;
		ObjectOutputStream objectOutputStream = null;
        	Context ctx=null;

		int thisCall;
		// The class lock is needed because call is static and doPost can run on many threads at
		// once.
		synchronized (GeneralServlet.class) {
			thisCall = ++call;
		}
		if (initException != null) {
			Throwable t = new Throwable("GeneralServlet.init failed with " + initException);
			genResponse = t.fillInStackTrace();
		}
		// Kept as a double so that elapsed / 1000 in the log keeps fractions, e.g. 1250 ms logs as
		// 1.25.
		double sTime = System.currentTimeMillis();

		try {
			httpResponse.setContentType("application/plain");

			inputStream = httpRequest.getInputStream();
			objectInputStream = new ObjectInputStream(inputStream);
			// Set before readObject, so the filter governs which classes may be built while the
			// request is read.
			objectInputStream.setObjectInputFilter(SerialFilter.NETWORK);
			// Any other object type throws ClassCastException, which the outer catch wraps in a
			// ServletException.
			genRequest = (GeneralRequest) objectInputStream.readObject();

			// Checked in order: null request, null service, null method, failed init. The first
			// match becomes the reply. fillInStackTrace returns the same Throwable.
			if (genRequest == null) {
				Throwable t = new Throwable("GeneralServlet called with null request");
				genResponse = t.fillInStackTrace();
			} else if (genRequest.service == null) {
				Throwable t = new Throwable("GeneralServlet called with null service");
				genResponse = t.fillInStackTrace();
			} else if (genRequest.method == null) {
				Throwable t = new Throwable("GeneralServlet called with null method");
				genResponse = t.fillInStackTrace();
			} else if (initException != null) {
				Throwable t = new Throwable("GeneralServlet.init failed with " + initException);
				genResponse = t.fillInStackTrace();
			} else {
				if (reportContent) {
					int contentLength = httpRequest.getContentLength();
					long total;
					synchronized (GeneralServlet.class) {
						totalContentLength = totalContentLength + contentLength;
						total = totalContentLength;
					}
					log.log("GeneralServlet.doPost " + thisCall + " Rec:" + genRequest.service + "." + genRequest.method + " " + getClassName(genRequest) + " " + contentLength + " " + total);
				} else {
					log.log("GeneralServlet.doPost " + thisCall + " " + genRequest.service + "." + genRequest.method + " " + getClassName(genRequest));
				}

				if (initException != null) {
					Throwable t = new Throwable("GeneralServlet.init failed with " + initException);
					genResponse = t.fillInStackTrace();
				} else {
					try {

					    log.log("GeneralServlet.doPost " + thisCall + " " + genRequest.service + "." + genRequest.method + " getInitialContext");
						ctx = new InitialContext();

						log.log("GeneralServlet.doPost " + thisCall + " " + genRequest.service + "." + genRequest.method + " lookup");
						Object genRemote = lookup(ctx, "General", thisCall);

						log.log("GeneralServlet.doPost " + thisCall + " " + genRequest.service + "." + genRequest.method + " getMethod");
						// Found by name with a GeneralRequest parameter, so the remote needs only
						// a public process(GeneralRequest) method.
						Method method = genRemote.getClass().getMethod("process",
								new Class[]{GeneralRequest.class});

						try {
						// keep invoking while the response names a different method to run next
						String previousMethod = "";
						// If the result is a GeneralRequest whose method is non-null and differs
						// from the one just run, it becomes the next request on the same remote.
						// Otherwise the method stays the same and the loop ends. E.g. "a" returns
						// a request for "b", so process runs again with "b"; if that returns a
						// plain object, that object is sent.
						while (!previousMethod.equals(genRequest.method)) {
							previousMethod = genRequest.method;

							log.log("GeneralServlet.doPost " + thisCall + " " + genRequest.service + "." + genRequest.method + " invoke");
							genResponse = method.invoke(genRemote, new Object[]{genRequest});

							if (genResponse instanceof GeneralRequest) {
								if (((GeneralRequest) genResponse).method != null) {
									if (!((GeneralRequest) genResponse).method.equals(previousMethod)) {
										log.log("GeneralServlet.doPost " + thisCall + " " + genRequest.service + "." + genRequest.method + " done " + ((System.currentTimeMillis() - sTime) / 1000));
										genRequest = (GeneralRequest) genResponse;
										log.log("GeneralServlet.doPost new method " + thisCall + " " + genRequest.service + "." + genRequest.method);
									}
								}
							}
						}
						} catch (Throwable pt) {
							// release the remote session before passing the failure on
							try {
								genRemote.getClass().getMethod("remove", (Class[]) null).invoke(genRemote, (Object[]) null);
							} catch (Throwable rt) {
								log.log("GeneralServlet.doPost " + thisCall + " remove " + rt);
							}
							// Rethrown to the catches below: an InvocationTargetException is
							// unwrapped through convertException, and anything else becomes the
							// reply as it is.
							throw pt;
						}

						log.log("GeneralServlet.doPost " + thisCall + " " + genRequest.service + "." + genRequest.method + " getRemove");
						method = genRemote.getClass().getMethod("remove", (Class[]) null);

						log.log("GeneralServlet.doPost " + thisCall + " " + genRequest.service + "." + genRequest.method + " invokeRemove");
						// On success, remove ends the remote session that lookup created.
						method.invoke(genRemote, (Object[]) null);

						log.log("GeneralServlet.doPost " + thisCall + " " + genRequest.service + "." + genRequest.method + " done " + ((System.currentTimeMillis() - sTime) / 1000));
					} catch (InvocationTargetException ite) {
						// Unwraps the exception thrown inside the remote's own method, so the
						// client gets that cause rather than the reflection wrapper.
						Throwable ex = ite.getTargetException();
						ex = convertException(ex);
						log.log("GeneralServlet.doPost " + thisCall + " " + genRequest.service + "." + genRequest.method + " " + ex);
						genResponse = ex;
					} catch (Throwable t) {
						log.log("GeneralServlet.doPost " + thisCall + " " + genRequest.service + "." + genRequest.method + " " + t);
						// fillInStackTrace resets the trace to this point before the Throwable is
						// sent back as the reply.
						genResponse = t.fillInStackTrace();
					}
				}
			}

			if (reportContent && log != null) {
				int contentLength = getObjectSize(genResponse);
				long total;
				synchronized (GeneralServlet.class) {
					totalContentLength = totalContentLength + contentLength;
					total = totalContentLength;
				}
				log.log("GeneralServlet.doPost " + thisCall + " Snd:" + genRequest.service + "." + genRequest.method + " " + getClassName(genRequest) + " " + contentLength + " " + total);
			}

			httpResponse.setHeader("Transfer-Encoding", "");
			outputStream = httpResponse.getOutputStream();
			objectOutputStream = new ObjectOutputStream(outputStream);
			// A service result, a GeneralRequest from the loop, or a Throwable is serialized
			// alike; the client tells them apart by type.
			objectOutputStream.writeObject(genResponse);
			objectOutputStream.flush();
		} catch (Exception e) {
			// Failures reading the request or writing the reply surface as a ServletException, not
			// as a serialized Throwable.
			throw new ServletException("GeneralServlet.doPost", e);
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception ex) {
				if (log != null) {
					log.log("GeneralServlet.doPost " + thisCall + " " + ex);
				}
			}
			// The context is closed last, and any error while closing it is ignored.
			try { if (ctx!=null) { ctx.close(); } } catch (Throwable t) { }
		}
	}

	/**
	 * Gives the simple class name: "a.b.Foo" gives "Foo", a name without a package is returned
	 * whole, and null gives "null".
	 */
	protected static String getClassName(Object object) {
		if (object == null) {
			return "null";
		} else {
			String classPath = object.getClass().getName();
			int pos = classPath.lastIndexOf(".");
			if (pos < 0) {
				return classPath;
			} else {
				return classPath.substring(pos + 1);
			}
		}
	}

	/**
	 * Follows RemoteException.detail until it reaches a non-RemoteException. A chain ending in
	 * null yields a VException holding the original text, e.g. a RemoteException with IOException
	 * detail returns that IOException.
	 */
	private Throwable convertException(Throwable exception) {
		Throwable t;
		// unwrap nested RemoteExceptions down to their cause
		for (t = exception;
			t != null && t instanceof RemoteException; t = ((RemoteException) t).detail) {
		}
		if (t == null) {
			t = new VException("" + exception);
		}
		return t;
	}

	/**
	 * Looks up the home object and calls its no-argument create by reflection. For other failures
	 * whose message contains "Connection refused" or "no such object in table", it closes ctx,
	 * opens a new InitialContext and retries once, then closes that context. Any failure in the
	 * retry propagates.
	 */
	private Object lookup(Context ctx, String session, int thisCall) throws Throwable {
		Object genHome = null;
		Object genRemote = null;

		try {
			log.log("GeneralServlet.lookup " + thisCall + " session=" + session);

            genHome = ctx.lookup(session);

			log.log("GeneralServlet.lookup " + thisCall + " genHome=" + genHome);
			Method create = genHome.getClass().getMethod("create", (Class[]) null);
			log.log("GeneralServlet.lookup " + thisCall + " create=" + create);
			genRemote = create.invoke(genHome, (Object[]) null);

			log.log("GeneralServlet.lookup " + thisCall + " genRemote=" + genRemote);
		} catch (InvocationTargetException ite) {
			log.log("GeneralServlet.lookup " + thisCall + " " + ite);
			throw ite;
		} catch (NoSuchMethodException nsme) {
			log.log("GeneralServlet.lookup " + thisCall + " create " + nsme);
			throw nsme;
		} catch (Throwable t) {
			log.log("GeneralServlet.lookup " + thisCall + " Throwable message=" + t.getMessage());
			if ((t.getMessage() != null) && ((t.getMessage().indexOf("Connection refused") > -1) ||
					(t.getMessage().indexOf("no such object in table") > -1))) {
				// stale connection: reconnect once and retry the lookup
				try {
                    ctx.close();
                } catch (Throwable t1) {
                    /* Ignore */
                }
                ctx = null;
				try {
					ctx = new InitialContext();
				} catch (Exception ex) {
					log.log("GeneralServlet.lookup " + thisCall + " failed to reconnect " + ex);
					ctx = null;
					throw ex;
				}
				try {
					genHome = ctx.lookup(session);

					Method create = genHome.getClass().getMethod("create", (Class[]) null);
					genRemote = (GeneralRemote) create.invoke(genHome, (Object[]) null);
				} finally {
					try {
						ctx.close();
					} catch (Throwable t2) {
						/* Ignore */
					}
				}
			} else {
				log.log("GeneralServlet.lookup " + thisCall + " Throwable=" + t);
				throw t;
			}
		}
		return genRemote;
	}

	/**
	 * Serializes the object into memory to measure it and returns 0 on any IOException, such as an
	 * unserializable object.
	 */
	private int getObjectSize(Object sendObject) {
		int size = 0;
		try {
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			ObjectOutputStream oStream = new ObjectOutputStream(byteArray);
			oStream.writeObject(sendObject);
			size = byteArray.size();
			oStream.close();
		} catch (java.io.IOException io) {
			// Ignore
		}
		return size;
	}

	/**
	 * The log is static, so destroy closes the one shared by all instances.
	 */
	public void destroy() {
		if (log != null) {
			log.log("GeneralServlet.destroy");
			log.close();
		}
	}
}
