#!/usr/bin/env bash
# SSH shell and server link tests: the OpenSSH client and sshpass to try the SSH
# shell by hand, and the tests' own database talbetor_links with the TalbeTor schema (the tests
# seed it with LoadData when it has no users). Idempotent; runs as root after PostgreSQL is up.
set -eu
cd "$(dirname "$0")/.."
export DEBIAN_FRONTEND=noninteractive
if ! command -v ssh >/dev/null || ! command -v sshpass >/dev/null; then
    apt-get update -qq
    apt-get install -y -qq openssh-client sshpass >/dev/null
fi
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_database WHERE datname='talbetor_links'\"" | grep -q 1 ||
    su postgres -c "createdb -O talbetor talbetor_links"
PGPASSWORD=talbetor PGOPTIONS="-c client_min_messages=warning" psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U talbetor -d talbetor_links -f src/main/resources/schema.sql
