-- Table of the shard tests (com.melrotia.dbms.shard.test.SimpleTable), one per shard instance.
-- The serial key gives the sequence sf_simpletable_pkey_seq that SimpleTable names.
CREATE TABLE IF NOT EXISTS sf_simpletable (
    pkey  serial PRIMARY KEY,
    text1 varchar(255),
    text2 varchar(255),
    int1  integer,
    int2  integer
);
