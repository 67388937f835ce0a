#!/usr/bin/env bash
# Builds the library and runs all its tests on a local MariaDB: installs MariaDB from Debian's
# packages when it is missing, starts it when it is not running, creates the test database and
# user, loads src/main/resources/schema.sql and runs Maven. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")"

DB_NAME=commons_test
DB_USER=commons
DB_PASSWORD=commons

if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
	service mariadb start
fi

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS $DB_NAME;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON $DB_NAME.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON $DB_NAME.* TO '$DB_USER'@'127.0.0.1';
SQL
mariadb "$DB_NAME" < src/main/resources/schema.sql

mvn -B test "$@"
