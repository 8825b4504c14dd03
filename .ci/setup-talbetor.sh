#!/usr/bin/env bash
# Loads the TalbeTor schema (src/main/resources/schema.sql) into the talbetor database on
# 127.0.0.1. Idempotent: the role and database are created only when missing, and every table
# in the schema is CREATE TABLE IF NOT EXISTS.
set -eu
cd "$(dirname "$0")/.."

su postgres -c "psql -qtAc \"SELECT 1 FROM pg_roles WHERE rolname='talbetor'\"" | grep -q 1 ||
    su postgres -c "psql -qc \"CREATE ROLE talbetor LOGIN SUPERUSER PASSWORD 'talbetor'\""
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_database WHERE datname='talbetor'\"" | grep -q 1 ||
    su postgres -c "createdb -O talbetor talbetor"

PGPASSWORD=talbetor PGOPTIONS="-c client_min_messages=warning" psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U talbetor -d talbetor -f src/main/resources/schema.sql
