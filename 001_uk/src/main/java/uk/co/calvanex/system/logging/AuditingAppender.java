/*
 * Forwards only AUDIT-level log events to an audit service that is looked up by name through the
 * current instance's service manager, formatting each event with the layout when one is set.
 */
package uk.co.calvanex.system.logging;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.varia.LevelRangeFilter;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IAuditSupport;

public class AuditingAppender extends AppenderSkeleton {

	private IAuditSupport auditor;

	public AuditingAppender() {
		// Setting both the minimum and the maximum to AUDIT, with accept-on-match, lets only AUDIT
		// events reach append.
		LevelRangeFilter f = new LevelRangeFilter();
		f.setLevelMax(VLogLevel.AUDIT);
		f.setLevelMin(VLogLevel.AUDIT);

		f.setAcceptOnMatch(true);
		this.addFilter(f);
	}

	public void append(LoggingEvent event) {

		// The lookup is lazy, and VException is swallowed, so it is retried on each event until it
		// succeeds; events before that are dropped.
		if (auditor == null) {
			try {
				auditor = (IAuditSupport) ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance())
						.getServiceObject("AuditSupport");
			} catch (VException v) {
				// ignore - no auditor installed
			}
		}

		if (auditor != null) {

			String message = (this.layout == null) ? event.getMessage().toString() : this.layout.format(event);
			auditor.audit(message);
		}
	}

	public boolean requiresLayout() {
		return true;
	}

	public void close() {
		this.closed = true;
	}
}
