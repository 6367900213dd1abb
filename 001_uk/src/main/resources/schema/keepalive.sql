-- Application subsystem parameters: util.status.impl.DirectConnection (the keepalive servlet
-- system.util.status.KeepaliveServlet) reads 'destinationDataStore', the highest database number
-- it checks. Loaded by bin/server through uk.co.calvanex.util.LoadData.
CREATE TABLE APP_SUBSYS_PARAM (
  ASSP_ID INTEGER NOT NULL PRIMARY KEY,
  ASSP_NAME VARCHAR(64) NOT NULL
);
CREATE TABLE APP_SUBSYS_PARMVAL (
  ASSP_ID INTEGER NOT NULL,
  ASPV_VALUE VARCHAR(255)
);
INSERT INTO APP_SUBSYS_PARAM (ASSP_ID, ASSP_NAME) VALUES (1, 'destinationDataStore');
INSERT INTO APP_SUBSYS_PARMVAL (ASSP_ID, ASPV_VALUE) VALUES (1, '0');
