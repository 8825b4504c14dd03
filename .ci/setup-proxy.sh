#!/usr/bin/env bash
# Client proxy test: its own database talbetor_proxy with the TalbeTor schema; the test
# seeds it with LoadData when it has no users. Idempotent; runs as root after PostgreSQL is up.
set -eu
cd "$(dirname "$0")/.."
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_database WHERE datname='talbetor_proxy'\"" | grep -q 1 ||
    su postgres -c "createdb -O talbetor talbetor_proxy"
PGPASSWORD=talbetor PGOPTIONS="-c client_min_messages=warning" psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U talbetor -d talbetor_proxy -f src/main/resources/schema.sql
