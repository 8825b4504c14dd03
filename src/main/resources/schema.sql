-- TalbeTor PostgreSQL schema, derived from the entity classes' javax.persistence annotations as
-- com.melrotia.dbms.query.ClassSchema reads them: column = lower-cased field name or @Column's
-- name; @Transient, transient and static fields left out; an @Entity superclass (LambdaAction)
-- adds its columns. Ids are bigserial, so their sequences are <table>_<column>_seq, the names
-- the @SequenceGenerator annotations give and that currval() reads after each insert.
-- No foreign keys: deleting a group leaves its server rows and users behind.
-- Safe to load again: every statement is IF NOT EXISTS.

CREATE TABLE IF NOT EXISTS usergroups (
    usergroup_id  bigserial PRIMARY KEY,
    name          text,
    domain        text
);

CREATE TABLE IF NOT EXISTS users (
    user_id       bigserial PRIMARY KEY,
    name          text,
    password      text,
    usergroup_ref bigint,
    superuser     boolean,
    jid           text,
    ssh           text,
    email         text
);

CREATE TABLE IF NOT EXISTS mbeanservers (
    server_id     bigserial PRIMARY KEY,
    usergroup_ref bigint,
    name          text,
    serviceurl    text,
    useagent      boolean,
    filter        text
);

CREATE TABLE IF NOT EXISTS mbeanservergroups (
    group_id      bigserial PRIMARY KEY,
    usergroup_ref bigint,
    name          text,
    lambda        text
);

CREATE TABLE IF NOT EXISTS mbeanlisteners (
    mbeanlistener_id bigserial PRIMARY KEY,
    objectname       text,
    listener_ref     bigint,
    server_ref       bigint
);

CREATE TABLE IF NOT EXISTS timers (
    timer_id      bigserial PRIMARY KEY,
    created       timestamp,
    usergroup_ref bigint,
    intervalsecs  integer,
    name          text,
    lambdatext    text,
    paused        boolean,
    outputsize    integer
);

CREATE TABLE IF NOT EXISTS notificationlisteners (
    listener_id      bigserial PRIMARY KEY,
    usergroup_ref    bigint,
    filterlambdatext text,
    name             text,
    lambdatext       text,
    paused           boolean,
    outputsize       integer
);

CREATE TABLE IF NOT EXISTS beacons (
    beacon_id     bigserial PRIMARY KEY,
    created       timestamp,
    usergroup_ref bigint,
    name          text,
    password      text,
    status        text,
    mode          text
);

CREATE TABLE IF NOT EXISTS subscribers (
    subscriber_id bigserial PRIMARY KEY,
    beacon_ref    bigint,
    jid           text,
    fullname      text
);

CREATE TABLE IF NOT EXISTS sessionconfigs (
    sessionconfig_id bigserial PRIMARY KEY,
    name             text,
    configtype       integer,
    usergroup_ref    bigint
);

CREATE TABLE IF NOT EXISTS sessionconfigmembers (
    member_id   bigserial PRIMARY KEY,
    config_ref  bigint,
    membertype  text,
    name        text,
    servervalue text,
    ident       text,
    port        integer
);

CREATE TABLE IF NOT EXISTS variables (
    variable_id    bigserial PRIMARY KEY,
    user_ref       bigint,
    name           text,
    lastmodified   timestamp,
    anarray        boolean,
    serializername text,
    valuetype      text,
    value          text
);
