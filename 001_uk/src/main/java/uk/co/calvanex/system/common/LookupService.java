/*
 * Acts as the server-side skeleton for lookup calls: it takes a request that must be a
 * ClientHTTPServerData, reads its method name, calls the matching LookupServer method and writes
 * the result back into the same object. That same object is returned as the response, with valid
 * showing whether a result was produced.
 */
package uk.co.calvanex.system.common;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface2.IServiceSkel;

/***************************************************************************
 * Service skeleton that dispatches client requests to the LookupServer.
 *
 **************************************************************************/

public class LookupService extends BeansApplet implements IServiceSkel, ISupport
	{

	/**
	 * Follows the service-plus-"Skel" naming under which GeneralSession looks up skeletons.
	 */
	@Override
	public String getName() { return "LookupServiceSkel"; }

/***************************************************************************
 * Process data representing methods of LookupServer.
 **************************************************************************/
	public GeneralResponse process(GeneralRequest request)
		throws VException
		{
		ClientHTTPServerData data = null;
		String method = null;
		String className = null;
		try {
			LookupServer server = (LookupServer)
				ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getServiceObject(
					"LookupServer"
				);
		
			// A request of any other class throws ClassCastException, which the generic catch
			// below turns into a VException.
			data = (ClientHTTPServerData)request;
			// Cleared first so methods that produce no result (fetchBy, fetchBlock, deleteAll,
			// postRecord) return valid false.
			data.valid = false;
			method = data.method;
			className = data.className;
			System.out.println("LookupService.process " + method + " " + className);
			if (method.equals("errlog"))
				server.errlog(data.string);
			else if (method.equals("fetchEqual"))
				{
				data.object = server.fetchEqual(data.className, data.objects);
				// A null lookup result is reported as invalid rather than as an error.
				data.valid = data.object != null;
				}
			else if (method.equals("fetchBy"))
				{
				// not implemented
				}
			else if (method.equals("fetchAll"))
				{
				data.vector = server.fetchAll(data.className);
				data.valid = true;
				}
			else if (method.equals("fetchQuery"))
				{
				data.vector = server.fetchQuery(data.className, data.query);
				data.valid = true;
				}
			else if (	method.equals("fetchBlock1")
						|| method.equals("fetchBlock2")
						|| method.equals("fetchBlock3")
					)
				{
				// not implemented
				}
			else if (method.equals("deleteAll"))
				{
				}
			else if (method.equals("postRecord"))
				server.postRecord(data.flattened);
			else if (method.equals("postRecords"))
				{
				// valid is set only if every record posted without an exception.
				server.postRecords(data.vector);
				data.valid = true;
				}
			else
				throw new VException("LookupService.process Unknown method=" + method);
			}
		catch (VException ex)
			{
			// Includes the unknown-method error thrown above; it is logged and rethrown unchanged.
			System.out.println("LookupService.process " + method + " " + className + " " + ex);
			throw ex;
			}
		catch (Exception e)
			{
			System.out.println("LookupService.process " + method + " " + className + " " + e);
			e.printStackTrace();
			// Keeps only the exception's text, so the cause is not sent back to the client.
			throw new VException("LookupService.process " + e);
			}
		System.out.println("LookupService.process " + method + " " + className + " done");
		// The request object doubles as the response, carrying the fields filled in above.
		return data;
		}
	}
