package uk.co.calvanex.system.logging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

import uk.co.calvanex.system.util.HttpSendReceive;
import uk.co.calvanex.util.Fifo;

/**
 * Log4j appender that forwards event notifications to a servlet that can
 * perform alerting. Events are queued and sent by a background thread; events
 * that cannot be delivered are kept in a backup file and resent later.
 *
 */
public class ServletNotificationAppender extends AppenderSkeleton implements Runnable
{
	private String url = "http://localhost:8080/logging/EventMonitor";
	private String backupFilename = "notification.ser";
	private int timeout = 5000;
	protected static int sequence = 0;
	private Thread thread = null;
	private static String fqHostName;
	private Fifo queue = new Fifo();

	
	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * Reports the timeout in seconds, while the field holds milliseconds, so the getter and setter
	 * round-trip. For example, "5" is stored as 5000.
	 */
	public String getTimeout()
	{
		return Integer.toString(timeout/1000);
	}

	public void setTimeout(String timeout)
	{
		// Takes whole seconds and stores milliseconds. A non-numeric value throws
		// NumberFormatException.
		this.timeout = Integer.parseInt(timeout) * 1000;
	}

	public String getBackupFilename()
	{
		return backupFilename;
	}

	public void setBackupFilename(String backupFilename)
	{
		this.backupFilename = backupFilename;
	}

	/**
	 * This method is called by the AppenderSkeleton#doAppend method
	 * called from the log4j framework.
	 */
	public void append(LoggingEvent event)
	{
		// Each instance has its own sender thread and queue, started by its first event appended.
		if (thread == null)
		{
			thread =  new Thread(this, "NotificationAppender");
			thread.start();
		}
		LoggingEventContext eventContext = new LoggingEventContext(event);
		eventContext.setSequence(sequence++);
		// Expected message form is "type#extended#error:text". For example, "12#3#404:Not found"
		// gives type 12, extended code 3 and error code 404.
		String message = (String)event.getMessage();
		int typePtr = message.indexOf("#");
		String eventType = null;		
		if (typePtr > -1)
		{
			eventType = message.substring(0, typePtr);
			try
			{
				eventContext.setEventType(Integer.parseInt(eventType.trim()));
			}
			catch(NumberFormatException e)
			{
				// A non-numeric type, or no '#' at all, records type 10000.
				eventContext.setEventType(IAlert.EVENT_UNKNOWN);
			}
			int ptr = message.indexOf("#", typePtr+1);
			if (ptr > -1)
			{
				String eventExtendedCode = message.substring(typePtr+1, ptr);
				try
				{
					eventContext.setExtendedCode(Integer.parseInt(eventExtendedCode.trim()));
					// Only a numeric extended code moves the start of the error code past the
					// second '#'. Otherwise the error code starts after the first '#'.
					typePtr = ptr;
				}
				catch(NumberFormatException e)
				{ }
			}
		}
		else
			eventContext.setEventType(IAlert.EVENT_UNKNOWN);
		int errPtr = message.indexOf(":");
		String errorCode = null;
		if (errPtr > -1)
			errorCode = message.substring(typePtr+1, errPtr);
		// With no ':' the error code is null, and parseInt rejects it with NumberFormatException,
		// giving -1.
		try
		{
			eventContext.setErrorCode(Integer.parseInt(errorCode));
		}
		catch(NumberFormatException e)
		{
			eventContext.setErrorCode(-1);
		}
		try
		{
			eventContext.setHostName(getFQHostName());
		}
		catch(UnknownHostException e)
		{
			eventContext.setHostName("Unknown");
		}
		queue.push(eventContext);
	}	

    public void run()
	{
		while(true)
		{
			try
			{
				File file = new File(backupFilename);
				ByteArrayOutputStream message = new ByteArrayOutputStream();
				ObjectOutputStream os = new ObjectOutputStream(message);
				boolean written = false;
				// Events from the backup file are copied into the batch before queued events, so
				// older events are sent first.
				if (file.exists() && file.isFile())
				{
					FileInputStream fin = new FileInputStream(file);
					ObjectInputStream inp = null;
					try
					{
						inp = new ObjectInputStream(fin);
						// Read until end of file raises an exception
						while(true)
						{
							Object obj = inp.readObject();
							os.writeObject(obj);
							written = true;
						}
					}
					catch(Exception e)
					{
						fin.close();
						// A file whose stream header cannot be read holds no events and is removed.
						if (inp == null)
							file.delete();
					}
				}
				if (!queue.empty())
				{
					while(!queue.empty())
					{
						Object event = queue.pop();
						os.writeObject(event);
						written = true;
					}
				}
				os.close();
				// When there is nothing to send, the queue is polled again every 2 seconds.
				if (!written)
				{
					Thread.sleep(2000);
					continue;
				}
				try
				{
					HttpSendReceive sr = new HttpSendReceive(url);
					sr.setDefaultTimeout(timeout);
					sr.addHeader("Content-type", "application/octet-stream");
					// The whole batch is serialised in memory first so its length is known before
					// the request is sent.
					sr.addHeader("Content-length", Integer.toString(message.size()));
					sr.setPost(true);
					message.writeTo(sr.send());
					sr.receive();
					int status = sr.getStatus();
					sr.close();
					// Any status other than 200 counts as a failure, so the batch is kept.
					if (status != 200)
						throw new IOException();
					// The backup is deleted only after a successful send, because its events were
					// part of this batch.
					file.delete();
				}
				catch(IOException e)
				{
					// The failed batch (old backup plus new events) is written to a temporary file
					// and then renamed over the backup. The next attempt comes after 20 seconds.
					File f = new File(backupFilename + ".tmp");
					f.delete();
					FileOutputStream out = new FileOutputStream(f);
					message.writeTo(out);
					out.close();
					file.delete();
					f.renameTo(file);
					Thread.sleep(20000);
				}
			}
			catch(Exception e)
			{
				this.errorHandler.error("Error sending event", e, ErrorCode.GENERIC_FAILURE);
				try
				{
					Thread.sleep(20000);
				}
				catch(InterruptedException ex)
				{ }
			}
		}
	}
    
    /**
     * Marks the appender as closed.
     * @see org.apache.log4j.Appender#close()
     */
    public void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
    }
    
    /**
     * ServletNotificationAppender does not require a layout to properly operate since it is intended
     * for simply forwarding event notifications that have arrived.
     * 
     * @see org.apache.log4j.Appender#requiresLayout()
     */
    public boolean requiresLayout() {
        return false;
    }
	
	private static String getFQHostName() throws UnknownHostException
	{
		// Only a successful reverse lookup is cached. The fallback name is looked up again on each
		// call.
		if (fqHostName != null)
			return fqHostName;
		InetAddress h = InetAddress.getLocalHost();
		try
		{
			// A reverse lookup of the local address gives the fully qualified name, trimmed and
			// lower-cased.
			fqHostName = InetAddress.getByName(h.getHostAddress()).getHostName().trim().toLowerCase();
			return fqHostName;
		}
		catch(UnknownHostException e)
		{}
		return h.getHostName().trim().toLowerCase();
	}
}
