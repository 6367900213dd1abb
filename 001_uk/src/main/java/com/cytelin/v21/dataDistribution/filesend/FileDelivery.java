package com.cytelin.v21.dataDistribution.filesend;

import com.cytelin.v21.dataDistribution.delivery.ILetter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * A list of add and delete operations to apply to the file system.
 * <br>A delivery has toString() suitable for trace.
 */
public class FileDelivery implements Serializable, IFileDelivery {

  private static final long serialVersionUID = 7592185855923973101L;

  private static final ILogHandler log = IDebug.debug
      .getLogHandler(FileSystem.class.getName());

  /**
   * Internal list of queued file commands.
   */
  private List commands = new ArrayList();

  /**
   * {@inheritDoc}
   */
  public void add(String name, ILetter letter) throws IOException {
    log.logTrace("Add to fileDelivery: " + name + " " + letter.getId());
    clean(name);
    
    Command command = new Command();
    command.action = Command.ADD_FILE;
    command.name = name;
    command.param = letter.getId();
    commands.add(command);
  }

  /**
   * {@inheritDoc}
   */
  public void remove(String name) throws IOException {
    log.logTrace("Remove from fileDelivery: " + name);
    clean(name);
    
    Command command = new Command();
    command.action = Command.DELETE_FILE;
    command.name = name;
    commands.add(command);
  }

  
  /**
   * Remove any pending operations from the list that have 
   * the same name as supplied.
   * @param name to remove.
   */
  private void clean(String name) {

    for (int i = 0; i < commands.size(); i++) {
      Command comm = (Command) commands.get(i);
      if (comm.name.equals(name)) {
        commands.remove(i);
      }
    }
  }

  /**
   * Apply this delivery to the supplied letters and file system.
   * Stops at the first added file whose letter is missing.
   * 
   * @param letters to add to the file system
   * @param fs file system to modify.
   * @throws IOException if the file system can not be changed.
   */
  public void apply(ILetter[] letters, IFileSystem fs) throws IOException {

    Iterator iter = commands.iterator();
    while (iter.hasNext()) {
      Command command = (Command) iter.next();
      if (command.action == Command.ADD_FILE) {
        boolean found = false;
        for (int i = 0; i < letters.length; i++) {
          if (command.param.equals(letters[i].getId())) {
            found = true;
            ILetter letter = letters[i];
            fs.add(command.name, letter);
            break;
          }
        }
        if (!found) {
          log.logWarn("No letter with ID (" + command.param + ") found.");
          break;
        }
      } else if (command.action == Command.DELETE_FILE) {
        fs.delete(command.name);
      } else {
        log.logWarn("Unrecognised command: " + command.action);
      }
    }
  }

  /**
   * Return the identities of all letters we are affecting. (For construction
   * of letters to go alongside this class).
   * 
   * @return list of letters ids as strings.
   */
  public List getAdded() {

    List letters = new ArrayList();
    Iterator iter = commands.iterator();
    while (iter.hasNext()) {
      Command comm = (Command) iter.next();
      if (comm.action == Command.ADD_FILE) {
        letters.add(comm.param);
      }
    }
    return letters;
  }

  /**
   * Trace helper.
   * {@inheritDoc}
   */
  public String toString() {

    StringBuffer sb = new StringBuffer();
    sb.append("FileDelivery[");
    Iterator iter = commands.iterator();
    while (iter.hasNext()) {
      Command comm = (Command) iter.next();
      sb.append("("
          + (comm.action == Command.ADD_FILE ? "ADD" : "REMOVE") + "," 
          + comm.name + "," + comm.param + ")");
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Definition of a command.
   */
  private static class Command implements Serializable {

    /** value for the action field. */
    private static final int ADD_FILE = 2;

    /** value for the action field. */
    private static final int DELETE_FILE = 3;

    /** constant value of the action type. */
    private int action;

    /** name of the file to affect. */
    private String name;

    /** action specific parameter. */
    private String param;
  }
}
