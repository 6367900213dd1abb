/*
 * Defines the single remote call of the id service, shared by the HTTP and RMI transports, and the
 * reply object that carries the id back.
 */
package com.cytelin.v21.bobject.databaseid.remote;

import java.math.BigDecimal;

import uk.co.calvanex.system.base.server.BasicRemoteSupportImpl;
import uk.co.calvanex.system.base.server.BasicRemoteSupportReply;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.error.VException;

public interface IDatabaseIdEx {

    public GetDatabaseIdReply getDatabaseId(RemoteSupportHelper helper, String sequenceName) throws VException;

    public class GetDatabaseIdReply extends BasicRemoteSupportReply {

        /**
         * The id handed back to the client; it is null if the support returned null.
         */
        private BigDecimal retcode;

        public GetDatabaseIdReply(BasicRemoteSupportImpl server, BigDecimal retcode) {
            super(server);
            this.retcode = retcode;
        }

        public BigDecimal getRetcode() {
            return retcode;
        }
    }

}
