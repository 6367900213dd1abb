/*
 * Declares an election service where callers put a candidate forward for a named election and ask
 * who won; both calls can throw IOException.
 */
package uk.co.calvanex.system.iface2;

import java.io.IOException;

public interface IElectionManager extends IInstanceComponent {
    // ------------------------- Constants ------------------------------------
    static final String ELECTION = "election";

    // ----------------------------- Methods ----------------------------------
    void candidate(String election, String candidate) throws IOException;
    String winner(String election) throws IOException;
}
