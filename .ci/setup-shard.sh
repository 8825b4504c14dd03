#!/usr/bin/env bash
# Shard server: one PostgreSQL database per shard instance (src/main/resources/shard.properties),
# each holding table sf_simpletable. Idempotent; runs as root after PostgreSQL is up.
set -eu
cd "$(dirname "$0")/.."
for db in shard_instance1 shard_instance2 shard_instance3; do
    su postgres -c "psql -qtAc \"SELECT 1 FROM pg_database WHERE datname='$db'\"" | grep -q 1 ||
        su postgres -c "createdb -O talbetor $db"
    PGPASSWORD=talbetor PGOPTIONS="-c client_min_messages=warning" psql -q -h 127.0.0.1 -U talbetor -d "$db" -v ON_ERROR_STOP=1 \
        -f src/main/resources/shard/sf_simpletable.sql
done
