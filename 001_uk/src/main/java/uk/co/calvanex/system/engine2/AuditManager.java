/*
 * Forwards each audit event to every registered IAuditSupport, in the order they were added, so
 * one manager call reaches all listeners. Each listener is called in turn on the caller's thread.
 * An exception thrown by one listener leaves the loop, so later listeners miss that event.
 */
package uk.co.calvanex.system.engine2;

import java.util.Vector;

import uk.co.calvanex.system.iface.IAuditSupport;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface2.IAuditManager;

public class AuditManager extends BasicManager implements IAuditManager {

  /**
   * Stays null until the first addSupport call, so every audit method is a no-op until then.
   * Duplicates are not filtered: adding the same applet twice delivers each event to it twice.
   */
  Vector applets; // store registered applets

  public void addSupport(IAuditSupport applet) {
    if ( applets == null ) applets = new Vector();
    applets.addElement( applet );
  }

  public void auditPromptState(String state, String prompt) {
    if ( applets != null ) {
      // The size is read again on every pass, so an applet added by a listener during dispatch
      // also receives the current event.
      for (int i=0; i<applets.size(); i++) {
        ((IAuditSupport) applets.elementAt(i)).auditPromptState(state, prompt);
      }
    }
  }

  public void auditPromptApplication(String prompt) {
    if ( applets != null ) {
      for (int i=0; i<applets.size(); i++) {
        ((IAuditSupport) applets.elementAt(i)).auditPromptApplication(prompt);
      }
    }
  }

  public void auditInputEvent(String event, IInput input) {
    if ( applets != null ) {
      for (int i=0; i<applets.size(); i++) {
        ((IAuditSupport) applets.elementAt(i)).auditInputEvent(event, input);
      }
    }
  }

  public void auditInputApplication(String devices, IInput input) {
    if ( applets != null ) {
      for (int i=0; i<applets.size(); i++) {
        ((IAuditSupport) applets.elementAt(i)).auditInputApplication(devices, input);
      }
    }
  }

  public void auditMessageAction(String message, int action) {
    if ( applets != null ) {
      for (int i=0; i<applets.size(); i++) {
        ((IAuditSupport) applets.elementAt(i)).auditMessageAction(message, action);
      }
    }
  }

  public void auditLookup(String message, IData data) {
    if ( applets != null ) {
      for (int i=0; i<applets.size(); i++) {
        ((IAuditSupport) applets.elementAt(i)).auditLookup(message, data);
      }
    }
  }

  public void auditOther(String details, int auditCode) {
    if ( applets != null ) {
      for (int i=0; i<applets.size(); i++) {
        ((IAuditSupport) applets.elementAt(i)).auditOther(details, auditCode);
      }
    }
  }

  /**
   * Passes the operator code through unchanged, alongside the details and audit code.
   */
  public void auditOther(String details, int auditCode, String operatorCode) {
    if ( applets != null ) {
      for (int i=0; i<applets.size(); i++) {
        ((IAuditSupport) applets.elementAt(i)).auditOther(details, auditCode, operatorCode);
      }
    }
  }
}
