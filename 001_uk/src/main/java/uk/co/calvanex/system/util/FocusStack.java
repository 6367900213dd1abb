package uk.co.calvanex.system.util;

import java.awt.Component;
import java.awt.Window;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Maintains a stack of components and focus these components. This mechanism
 * can be used whenever a JDialog needs to modally block current focus and then
 * return focus to the element that previously had focus when the JDialog is
 * disposed
 * 
 */
public class FocusStack {
  /**
   * Shared across all windows. The top entry is the component that should hold focus.
   */
  private static Stack stack = new Stack();

  /**
   * Clears the focus stack and requests focus for the component, which
   * becomes the only entry on the stack.
   * 
   * @param comp Component to request focus for. 
   */
  public static void requestFocus(Component comp)
  {
    // Discards every earlier restore target.
    stack.removeAllElements();
    pushFocus(comp);
  }
  
  /**
   * Moves the component onto focus stack and requests focus for it. The focus
   * will be restored to whatever previously had the focus (the top of the stack) 
   * once this component is popped from stack.
   * 
   * @param comp Component to request focus for. 
   */
  public static void pushFocus(Component comp)
  {
    // Focus is requested before the push, and popping this entry later returns focus to the one
    // below.
    comp.requestFocus();
    stack.push(comp);
  }

  
  /**
   * Moves the component onto focus stack. The focus
   * will be restored to whatever previously had the focus (the top of the stack) 
   * once this component is popped from stack.
   * 
   * This call does not actually request focus for this object - the value passed
   * in will be assumed to be what actually has the current focus.

   * @param comp Component to request focus for. 
   */
  public static void recordFocus(Component comp)
  {
    stack.push(comp);
  }
  
  
  /**
   * Brings the component's parent window to the front, clears the focus stack
   * and requests focus for the component. We call this
   * method when we are arriving at a dialog that is going to still have a main parent window.
   * 
   * @param comp Component to request focus for. 
   */
  public static void requestWindowFocus(Component comp)
  {
    Window ownerWindow = getParentWindow( comp );
    
    if ( ownerWindow != null ) ownerWindow.toFront();
    
    requestFocus(comp);
  }
  
  /**
   * Search up the component hierarchy to find an outer Frame, Window or
   * Dialog or null if no parent can be found.
   * 
   * @param comp Component for which parent required.
   * @return The outer Frame, Window or Dialog or null
   */
  private static Window getParentWindow(Component comp)
  {
    Component ownerFrame = comp;
    
    // Walks up through getParent until it reaches a Window. Gives null for a component outside any
    // window.
    while ( ownerFrame!=null && !(ownerFrame instanceof Window) )
    {
      ownerFrame = ownerFrame.getParent();
    }
    
    return (Window)ownerFrame;
  }
  

  /**
   * Pops the component from the focus stack if it is on top, and restores
   * focus to the component now on top of the stack. The (unchecked)
   * assumption here is that the component has focus on entry.
   */
  public static void popFocus(Component comp)
  {
    try
    {
      // Pops only when comp is on top, so a component already removed or buried leaves the stack
      // alone. Focus is still refreshed either way.
      if ( stack.peek()==comp )
      {
        stack.pop();
      }
      
      refreshFocus();
    } catch (EmptyStackException e)
    {
    }
  }

  /**
   * Forces the whatever component is at the top of the focus stack to
   * be refreshed.
   */
  public static void refreshFocus()
  { 
    // Yields first so that other threads can run before focus is requested.
    Thread.yield();
    
    try
    {
      ((Component)stack.peek()).requestFocus();
    } catch (EmptyStackException e)
    {
    }
  }

  /**
   * Gets the component that is currently recorded as having the focus.
   * This may be a forced value determined by the current use of the focus
   * stack, or just the current top of stack, which hopefully reflects the
   * current focus owner
   * @return the component on top of the focus stack
   */
  public static Component getFocusOwner()
  {
    try
    {
      return (Component)stack.peek();
    } catch (EmptyStackException e)
    {
      // Null when nothing has been recorded.
      return null;
    }
  }
  
}
