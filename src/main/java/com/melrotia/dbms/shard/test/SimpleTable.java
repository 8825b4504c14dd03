package com.melrotia.dbms.shard.test;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Row of sf_simpletable, the table each shard instance holds for the shard tests.
 */
@Entity
@Table(name = "sf_simpletable")
public class SimpleTable
        implements Serializable {
    private static final long serialVersionUID = 3216446402440233829L;

    /**
     * The database sequence sf_simpletable_pkey_seq supplies the key on insert, so new rows leave
     * pkey unset.
     */
    @Id
    @SequenceGenerator(name = "sf_simpletable_seq", sequenceName = "sf_simpletable_pkey_seq")
    @GeneratedValue(generator = "sf_simpletable_seq", strategy = GenerationType.SEQUENCE)
    int pkey;
    String text1;
    String text2;
    int int1;
    int int2;
}
