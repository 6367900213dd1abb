-- Tables of the store server (HSQLDB 1.8), as the table servers read and write them:
-- till.server.Beanstore.*, stats.server.Beanstore.PerformanceStatsServer and the generator's
-- sample Department (codegen2.test). Loaded by bin/server through uk.co.calvanex.util.LoadData.

-- Read by BasicSQLDatabase when it opens the database (the database version).
CREATE TABLE VERSION_CONTROL (
  VERC_APP_CODE VARCHAR(10) NOT NULL,
  VERC_NUMBER VARCHAR(20),
  VERC_FIX_PACK VARCHAR(10),
  VERC_DDL_CREATED TIMESTAMP
);

CREATE TABLE SCRATCHGROUP (
  GROUPNAME VARCHAR(50) NOT NULL PRIMARY KEY,
  UPDATEID INTEGER,
  OUTOFDATECOUNT INTEGER
);

CREATE TABLE SCRATCHTILL (
  HOSTNAME VARCHAR(50) NOT NULL PRIMARY KEY,
  CACHEOK BIT,
  GROUPNAME VARCHAR(50),
  "ONLINE" BIT,
  RECORDCOUNT INTEGER,
  RESENDREQUEST INTEGER,
  UPTODATE BIT
);

CREATE TABLE SCRATCHTILLUPDATE (
  UPDATEID INTEGER NOT NULL,
  HOSTNAME VARCHAR(50) NOT NULL,
  PRIMARY KEY (UPDATEID, HOSTNAME)
);

CREATE TABLE SCRATCHUPDATE (
  UPDATEID INTEGER NOT NULL PRIMARY KEY,
  UPDATEDATA LONGVARBINARY
);

CREATE TABLE "PerformanceStats" (
  "name" VARCHAR(100) NOT NULL PRIMARY KEY,
  "count" INTEGER,
  "maximum" DOUBLE,
  "squares" DOUBLE,
  "sum" DOUBLE
);

-- The code generator's sample table (codegen2.test.IDepartment: number, name, maxValue), its
-- columns named as codegen2.makeiface.res.UcaseUscoreNameConversion maps them.
CREATE TABLE DEPARTMENT (
  NUMBER INTEGER NOT NULL PRIMARY KEY,
  NAME VARCHAR(50),
  MAX_VALUE DECIMAL(15,2)
);
-- Departments 1 and 2, whose max value the till's F1/F2 raise (engine2.test.TestPPI).
INSERT INTO DEPARTMENT (NUMBER, NAME, MAX_VALUE) VALUES (1, 'Grocery', 10.00);
INSERT INTO DEPARTMENT (NUMBER, NAME, MAX_VALUE) VALUES (2, 'Bakery', 20.00);

-- The next free database id (bobject.databaseid.RangeServer reserves ranges from it): one row.
CREATE TABLE UNIQUE_DB (
  UNIQ_ID BIGINT NOT NULL
);
INSERT INTO UNIQUE_DB (UNIQ_ID) VALUES (1);
