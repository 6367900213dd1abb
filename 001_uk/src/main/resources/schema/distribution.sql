-- Tables of the stores, their tills and the data distribution's deliveries (HSQLDB 1.8), as
-- util.StateWideCacheRequest (and servlet.BootServlet for DEVICE and the profile tables at the end)
-- reads and writes them. Loaded by bin/server through uk.co.calvanex.util.LoadData.

-- A store (or other organisation unit): its id and its code.
CREATE TABLE ORG_UNIT (
  ORGU_ID NUMERIC(10) NOT NULL PRIMARY KEY,
  ORGU_CODE VARCHAR(20)
);

-- A device of a store. A till is device type (DVTP_ID) 1, in use when DEVC_USABLE is '1'; the
-- store's safe is named SAFE. BootServlet finds a till by its hardware id. DEVC_USABLE is a number:
-- HSQLDB compares it with '1' and BootServlet's getBoolean reads 1 as true (a CHAR '1' reads false).
CREATE TABLE DEVICE (
  DEVC_ID NUMERIC(10) NOT NULL PRIMARY KEY,
  ORGU_ID NUMERIC(10),
  DVTP_ID INTEGER,
  DEVC_NAME VARCHAR(50),
  DEVC_SHORT_DESC VARCHAR(20),
  DEVC_HARDWARE_ID VARCHAR(50),
  DEVC_USABLE INTEGER,
  DPRF_ID NUMERIC(10)
);

-- The sets of data changes (deltas), numbered by id and version; status 1 is the newest set, 3
-- transmittable.
CREATE TABLE DELTA_SET (
  DELS_ID INTEGER NOT NULL PRIMARY KEY,
  DELS_STATUS INTEGER,
  DELS_VER_NUM INTEGER,
  LCOUNT INTEGER
);

-- Deliveries of caches and of deltas to the tills, by status (1: monitor owned, 2: deliverable,
-- 3: transmittable, 4: transmitted, 5: deleted).
CREATE TABLE DELIVERY_CACHE (
  DELC_STATUS INTEGER
);

CREATE TABLE DELIVERY_DELTA (
  DEDE_STATUS INTEGER
);

-- A till's personality and profile, as servlet.BootServlet answers a booting till from them: the
-- personality linked (DPCL_ACTIVE 1) to the device, and the properties of the components of the
-- device's profile (DEVICE.DPRF_ID), each named with the VALC_CONST of its device type's
-- validation code.
CREATE TABLE DEVICE_PERSONALITY (
  DEVP_ID NUMERIC(10) NOT NULL PRIMARY KEY,
  DEVP_CODE VARCHAR(20)
);

CREATE TABLE DEVP_DEVC_LINK (
  DEVP_ID NUMERIC(10) NOT NULL,
  DEVC_ID NUMERIC(10) NOT NULL,
  DPCL_ACTIVE INTEGER
);

CREATE TABLE DEVICE_PROFILE (
  DPRF_ID NUMERIC(10) NOT NULL PRIMARY KEY
);

CREATE TABLE DEVICE_TYPE (
  DVTP_ID INTEGER NOT NULL PRIMARY KEY,
  VALC_ID_DEVC_TYPE NUMERIC(10)
);

CREATE TABLE VALIDATION_CODE (
  VALC_ID NUMERIC(10) NOT NULL PRIMARY KEY,
  VALC_CONST INTEGER
);

CREATE TABLE DEVICE_COMPONENT (
  DCMP_ID NUMERIC(10) NOT NULL PRIMARY KEY,
  DVTP_ID INTEGER,
  DCMP_CODE VARCHAR(20)
);

CREATE TABLE DPRF_DCMP_LINK (
  DPRF_ID NUMERIC(10) NOT NULL,
  DCMP_ID NUMERIC(10) NOT NULL
);

CREATE TABLE DEVC_COMP_PROPERTY (
  DCMP_ID NUMERIC(10) NOT NULL,
  DCPR_NAME VARCHAR(50) NOT NULL,
  DCPR_VALUE VARCHAR(250)
);
