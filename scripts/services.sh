#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB and Redis on this machine, then creates the
# service's database, the tests' database and their user. Used by .ci/run and scripts/start.sh.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! command -v mariadbd >/dev/null || ! command -v redis-server >/dev/null; then
  apt-get update -qq
  apt-get install -y -qq mariadb-server redis-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null 2>&1 || (mysqld_safe --user=mysql >/dev/null 2>&1 &)
  for _ in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
# Redis keeps its snapshot in /var/lib/redis, outside the checkout.
mkdir -p /var/lib/redis
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --dir /var/lib/redis >/dev/null
for _ in $(seq 30); do redis-cli ping >/dev/null 2>&1 && break; sleep 1; done
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS jumpserver CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE DATABASE IF NOT EXISTS jumpserver_test CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'jumpserver'@'localhost' IDENTIFIED BY 'jumpserver';
CREATE USER IF NOT EXISTS 'jumpserver'@'127.0.0.1' IDENTIFIED BY 'jumpserver';
GRANT ALL ON jumpserver.* TO 'jumpserver'@'localhost';
GRANT ALL ON jumpserver_test.* TO 'jumpserver'@'localhost';
GRANT ALL ON jumpserver.* TO 'jumpserver'@'127.0.0.1';
GRANT ALL ON jumpserver_test.* TO 'jumpserver'@'127.0.0.1';
SQL
echo "services: MariaDB and Redis are up"
