-- Part B (file vault): the sequences FileNameUSNPool and StreamIdPool draw file names and stream
-- ids from, one value per block of INCREMENT BY numbers.
CREATE SEQUENCE IF NOT EXISTS FILENAMEUSN_SEQ INCREMENT BY 20 START WITH 1;
CREATE SEQUENCE IF NOT EXISTS STREAMID_SEQ INCREMENT BY 20 START WITH 1;
