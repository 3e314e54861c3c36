-- File vault: the sequences FileNameUSNPool and StreamIdPool draw file names and stream
-- ids from, one value per block of INCREMENT BY numbers.
CREATE SEQUENCE IF NOT EXISTS FILENAMEUSN_SEQ INCREMENT BY 20 START WITH 1;
CREATE SEQUENCE IF NOT EXISTS STREAMID_SEQ INCREMENT BY 20 START WITH 1;
-- The site, host and vault rows that UpgradeContentHelper reads and renames with its own SQL.
CREATE TABLE IF NOT EXISTS Site (idA2A2 BIGINT PRIMARY KEY, name VARCHAR(200), url VARCHAR(2000), replica SMALLINT DEFAULT 0, localMaster SMALLINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS FvHost (idA2A2 BIGINT PRIMARY KEY, hostName VARCHAR(200), hostType VARCHAR(200), idA3A5 BIGINT);
CREATE TABLE IF NOT EXISTS FvVault (idA2A2 BIGINT PRIMARY KEY, name VARCHAR(200), idA3A5 BIGINT);
