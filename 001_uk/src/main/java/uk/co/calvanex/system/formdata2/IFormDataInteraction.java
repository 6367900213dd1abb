package uk.co.calvanex.system.formdata2;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.EventObject;

import uk.co.calvanex.system.error.PosException;

/**
 * This interface is the main way to do user interaction with workflows and tasks.
 * Each method corresponds to a loaded, event, focus or key event with the
 * associated embedded display component.
 */
public interface IFormDataInteraction
{
 /**
 * Interaction that is called before the form has loaded for the first time into
 * the workflow.
 */
 public void onInitialLoad()
  throws PosException;

 /**
 * Interaction that is called before the form loads a display
 */
 public void onLoaded()
  throws PosException;

 /**
 * Interaction that is called after the form loads a display
 */
 public void onLoadedPosted()
  throws PosException;

 /**
 * Interaction that is called after onLoadedPosted and before the form renders the display
 */
 public void onStateEntered()
  throws PosException;

 /**
 * Interaction that is called before the form changes State.
 */
 public void onUnloaded()
  throws PosException;

 /**
 * Interaction that is called before the form's display component gets an event
 * @param event UI event object
 */
 public void onEvent(EventObject event)
  throws PosException;

 /**
 * Interaction that is called after the form's display component gets an event
 * @param event UI event object
 */
 public void onEventPosted(EventObject event)
  throws PosException;

 /**
 * Interaction that is called before the form's display component gets a focus gained event
 * @param event Focus event object
 */
 public void onFocusGained(FocusEvent event)
  throws PosException;

 /**
 * Interaction that is called after the form's display component gets a focus gained event
 * @param event Focus event object
 */
 public void onFocusGainedPosted(FocusEvent event)
  throws PosException;

 /**
 * Interaction that is called before the form's display component gets a focus lost event
 * @param event Focus event object
 */
 public void onFocusLost(FocusEvent event)
  throws PosException;

 /**
 * Interaction that is called after the form's display component gets a focus lost event
 * @param event Focus event object
 */
 public void onFocusLostPosted(FocusEvent event)
  throws PosException;

 /**
 * Interaction that is called before the form's display component gets a key typed event
 * @param event Key typed event object
 */
 public void onKeyTyped(KeyEvent event)
  throws PosException;

 /**
 * Interaction that is called after the form's display component gets a key typed event
 * @param event Key typed event object
 */
 public void onKeyTypedPosted(KeyEvent event)
  throws PosException;

 /**
 * Interaction that is called before the form's display component gets a key pressed event
 * @param event Key pressed event object
 */
 public void onKeyPressed(KeyEvent event)
  throws PosException;

 /**
 * Interaction that is called after the form's display component gets a key pressed event
 * @param event Key pressed event object
 */
 public void onKeyPressedPosted(KeyEvent event)
  throws PosException;

 /**
 * Interaction that is called before the form's display component gets a key released event
 * @param event Key released event object
 */
 public void onKeyReleased(KeyEvent event)
  throws PosException;

 /**
 * Interaction that is called after the form's display component gets a key released event
 * @param event Key released event object
 */
 public void onKeyReleasedPosted(KeyEvent event)
  throws PosException;

 /**
 * Interaction that is called when the form's display component gets a deactivated event
 * @param event Window event object
 */
 public void onWindowDeactivated(WindowEvent event)
  throws PosException;
}
