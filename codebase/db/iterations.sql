-- The tables of the iterated foldered classes (and their masters) whose modify stamps
-- wt.folder.FixLastModified reads and repairs.
CREATE TABLE IF NOT EXISTS WTPart (idA2A2 BIGINT PRIMARY KEY, idA3masterReference BIGINT, latestiterationInfo SMALLINT, modifyStampA2 TIMESTAMP);
CREATE TABLE IF NOT EXISTS WTPartMaster (idA2A2 BIGINT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS WTDocument (idA2A2 BIGINT PRIMARY KEY, idA3masterReference BIGINT, latestiterationInfo SMALLINT, modifyStampA2 TIMESTAMP);
CREATE TABLE IF NOT EXISTS WTDocumentMaster (idA2A2 BIGINT PRIMARY KEY);
