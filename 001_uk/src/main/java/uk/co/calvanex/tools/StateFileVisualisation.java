package uk.co.calvanex.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Generates a graphical mapping of transitions of a state table
 * to a graphic file.
 * <p>
 * You need to have "dot" which is part of the "graphviz" package
 * installed and the location of the "dot" executable needs to
 * be in the system PATH.
 *
 */

public class StateFileVisualisation extends DefaultHandler {

	/**
	 * Events before the first state tag are ignored while this is null.
	 */
	private String currentState;
	/**
	 * Transitions already emitted for the current state. This is cleared at each state tag, so
	 * duplicates are only suppressed within one state.
	 */
	private Vector completedTransitions = new Vector();
	/**
	 * Holds substate name plus caller label keys already expanded, and is never cleared.
	 */
	private Vector completedSubstates;
	private Vector allTransitions = new Vector();

 	private String stateFileName;
 	private String callingState;

    private final static ILogHandler log = IDebug.debug.getLogHandler("StateFileVisualisation");

    /**
     * Create the transitions between states
     *
     * @param stateFileName Name of the state file e.g. "MyState.xml"
     * @param callingState Name of the calling state (for calling substates)
     * @exception Exception
     */

    public StateFileVisualisation(String stateFileName, String callingState) throws Exception {
        this(stateFileName, callingState, new Vector());
    }

    private StateFileVisualisation(String stateFileName, String callingState, Vector completedSubstates) throws Exception {
        this.stateFileName = stateFileName;
		this.callingState = callingState;
		this.completedSubstates = completedSubstates;

		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser = factory.newSAXParser();

		// The state file is loaded from the classpath root, not the file system. If the resource
		// is missing, the stream is null and the parser throws IllegalArgumentException.
		saxParser.parse(getClass().getResourceAsStream("/" + stateFileName),this);

    }


    /**
     * Called to return the transitions contained in this state including substates
     *
     * @return A vector of String representing the transitions between states
     *
     */

    public Vector getAllTransitions() {
        return allTransitions;
    }



    public void startElement(String uri,
												String localName,
												String qName,
												Attributes attributes) throws SAXException {

			if (qName.equals("state")) {

				currentState = attributes.getValue("name");

				// Clear all completedTransitions for each new state created
				// (incase we end up repeating event tags)
				completedTransitions.removeAllElements();

			} else if (qName.equals("event")) {

                if (currentState == null) {
                    return;
                }
                // If there is a subState
				String callSubstate = attributes.getValue("callSubstate");

				if (callSubstate != null) {

					if (!completedTransitions.contains(callSubstate)) {

                        // Draws an edge into the substate node and styles that node as a filled
                        // light-blue box.
                        addTransiton(callingState, stateFileName, currentState, null, callSubstate, true, "shape=box,color=lightblue,style=filled");

                    }

					// The caller label joins file and state with the two characters backslash and
					// n, which dot renders as a line break. For example, "Main.xml" and state
					// "pay" give "Main.xml\npay".
					processSubstate(callSubstate, stateFileName + "\\n" + currentState);
                    // The transition will be added to the substates
					String subStateNext = attributes.getValue("substateNext");
					if (subStateNext == null) {
						// Fall back to the alternative spelling of the attribute
						subStateNext = attributes.getValue("subStateNext");
					}
					if (subStateNext != null) {
						StringTokenizer tokenizer = new StringTokenizer(subStateNext, ",");


						while (tokenizer.hasMoreElements()) {

							String next = tokenizer.nextToken().trim();

							// Targets starting with "@" are not drawn.
							if (!next.startsWith("@")) {

								addTransiton(callingState, stateFileName, currentState, stateFileName, next, false, null);
							}
						}

					}
				}

                // Next
				String nextAttrs = attributes.getValue("next");
				if (nextAttrs != null) {
					StringTokenizer tokenizer = new StringTokenizer(nextAttrs, ",");

					while (tokenizer.hasMoreElements()) {
						String next = tokenizer.nextToken().trim();
						if (!next.startsWith("@")) {
                            addTransiton(callingState, stateFileName, currentState, stateFileName, next, false, null);
                        }
					}

				}

			}

	}

    /**
     * Adds a transition
     *
     * @param callingState Name of state that called this state
     * @param fromState The original state/substate
     * @param fromStateName Original state (may be blank for substate)
     * @param toState the state that we are transitioning to
     * @param toStateName the name of the state that we are transitioning to
     * @param reversible True if an arrow pointing in both directions is required
     * @param style the styling to apply to this transition
     *
     */


    private void addTransiton(String callingState, String fromState, String fromStateName,
                              String toState, String toStateName, boolean reversible, String style) {
        String styleStr = null;
        String transition;

        // A single-digit target state is treated as a return state and joins back to the calling state
        if (toStateName.length() == 1 && Character.isDigit((char) toStateName.getBytes()[0]) && callingState != null) {

             // For example, callingState "Main.xml\npay", fromState "Sub.xml", fromStateName
             // "done" and toStateName "1" give "Sub.xml\ndone" -> "Main.xml\npay". Only the first
             // byte of the target, in the platform charset, is tested for a digit.
             transition = "\"" + fromState + "\\n" + fromStateName + "\" -> " +  "\"" + callingState + "\"" + (reversible ? " [arrowtail=normal]" : "");

        } else {

            // Otherwise it can either be self-referencing (stays in state) or is substate branch

            transition = "\"" + fromState + (fromStateName != null ? ("\\n" + fromStateName) : "") + "\" -> " +
                (toState != null ? ("\"" + toState + "\\n") : "\"") + toStateName + "\"" + (reversible ? " [arrowtail=normal]" : "");

            if (style != null) {
              // A separate node statement for the target. A substate call to "Sub.xml" gives
              // "Sub.xml" [shape=box,color=lightblue,style=filled].
              styleStr = (toState != null ? ("\"" + toState + "\\n") : "\"") + toStateName + "\" [" + style + "]";
            }

        }

        // The style line is only added together with a new transition, so a repeated edge does not
        // repeat it.
        if (!completedTransitions.contains(transition)) {
            allTransitions.addElement(transition);
            if (styleStr != null) {
                allTransitions.addElement(styleStr);
            }
			completedTransitions.addElement(transition);
		}
   }


    /**
     * Processes the specified substate only if it has not already been completed for the parent
     *
     * @param substate The name of the substate
     * @param callingState The higher state that calls this substate
     *
     */

    private void processSubstate(String substate, String callingState) {

        // We don't want substate re-parsed.
		if (completedSubstates.contains(substate + callingState)) {
			return;
		}
		completedSubstates.addElement(substate + callingState);

        // Every expanded substate gets an edge from its node to its own "start" state.
        addTransiton(null, substate, null, substate, "start", false, null);

		try {
			String transition;

			// Parses the substate file with the caller label, so its single-digit return states
			// point back to the calling state.
			StateFileVisualisation sfv = new StateFileVisualisation(substate, callingState, completedSubstates);
			Vector transitions = sfv.getAllTransitions();

			for (int i = 0; i < transitions.size(); i++) {

				transition = (String) transitions.elementAt(i);
				if (!completedTransitions.contains(transition)) {
					allTransitions.addElement(transition);
					completedTransitions.addElement(transition);
				}
			}


		} catch (Exception e) {

			log.logError(">>>>>> WARNING: Unable to parse substate: " + substate);

		} finally {

			// Marked done even when parsing failed, so a substate that fails to parse is logged
			// once per caller and not retried.
			completedSubstates.addElement(substate + callingState);


		}
    }


	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri,localName,qName);
	}

    /**
     * Output in a format suitable for graphviz's "dot" utility
     *
     */

    protected void toDot(String fileName) throws IOException {

        // Each stored entry, whether an edge or a node style, becomes one statement of the
        // digraph.
        PrintWriter pw = new PrintWriter(new FileWriter(fileName));
        pw.println("digraph G {");
        for (int i = 0; i < allTransitions.size(); i++) {

            String transition = (String) allTransitions.elementAt(i);
            pw.println("  " + transition + ";");

        }

        pw.println("}");
        pw.close();
    }

    /**
     * args[0] is a classpath resource name and args[1] the GIF to write. The file tmp.dot is
     * written to and deleted from the working directory.
     */
    public static void main(String[] args) {

        StateFileVisualisation sfv = null;

        // Parse the state file given in argument [0]
        try {

            sfv = new StateFileVisualisation(args[0], null);

        } catch (Exception e) {

            log.logError("Error parsing state file: " + args[0], e);
            System.exit(1);

        }

        // Store it temporarily in dot format
        try {

            sfv.toDot("tmp.dot");

        } catch (IOException ioe) {

            log.logError("Error creating temporary file: tmp.dot");
            System.exit(1);

        }

        // Run the dot utility to write a GIF to the file given as argument [1]
        Process p;
        try {
            log.logInfo("Executing: dot -Tgif -o" + args[1] + " tmp.dot");
            // exec(String) splits the command on whitespace, so args[1] must not contain spaces.
            // waitFor blocks until dot finishes, and its exit value is only logged.
            p = Runtime.getRuntime().exec("dot -Tgif -o" + args[1] + " tmp.dot");
            p.waitFor();
            log.logInfo("Returned: " + p.exitValue());

        } catch (Exception e) {

            log.logError("Error converting temporary file to dot.  Do you have \"dot\" installed (see class Javadoc) ?", e);
            System.exit(1);

        }

        // Tidy up temporary file
        File f = new File("tmp.dot");
        f.delete();

        System.exit(0);

    }

}
