-- Tables of the posted transactions (HSQLDB 1.8), as util.FixBadTransactionDate reads and writes
-- them: the header of each transaction and its place in the totaller's queue. Loaded by bin/server
-- through uk.co.calvanex.util.LoadData, after beanstore.sql.

-- A transaction, keyed by store, till and number. The dates are text, compared with the tool's
-- -minyear/-maxyear values as text: the trading date YYYYMMDD, start and finish YYYYMMDDhhmmss.
CREATE TABLE TXN_HEADER (
  ORGU_CODE VARCHAR(20) NOT NULL,
  TILL_SHORT_DESC VARCHAR(20) NOT NULL,
  TXHD_TXN_NR INTEGER NOT NULL,
  TXHD_TRADING_DATE VARCHAR(8),
  TXHD_START_DATE VARCHAR(14),
  TXHD_FINISH_DATE VARCHAR(14),
  PRIMARY KEY (ORGU_CODE, TILL_SHORT_DESC, TXHD_TXN_NR)
);

-- The totaller's queue: status B (bad) is set back to N (not totalled) when a header is fixed.
CREATE TABLE TXN_QUEUE (
  ORGU_CODE VARCHAR(20) NOT NULL,
  TILL_SHORT_DESC VARCHAR(20) NOT NULL,
  TXHD_TXN_NR INTEGER NOT NULL,
  TXNQ_STATUS CHAR(1),
  PRIMARY KEY (ORGU_CODE, TILL_SHORT_DESC, TXHD_TXN_NR)
);
