/*
 * An Ant task that sets the project property currentTimeMillis to the current time in
 * milliseconds, as a decimal string.
 */
package uk.co.calvanex.tools;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class CurrentTimeMillisTask extends Task {

    public CurrentTimeMillisTask() {
    }

    public void execute() throws BuildException {
        getProject().setProperty("currentTimeMillis", "" + System.currentTimeMillis());
    }
}
