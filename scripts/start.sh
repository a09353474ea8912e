#!/usr/bin/env bash
# Starts all the service needs on this machine: MariaDB and Redis, the JumpServer + CMDB
# stand-in on 127.0.0.1:${STANDIN_PORT:-8090}, then the service on port ${SERVER_PORT:-8080}.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/services.sh
mvn -q -B -DskipTests package
JAR=target/jumpserver-1.0.0.jar
java -cp "$JAR" -Dloader.main=standin.JumpServerStandIn org.springframework.boot.loader.PropertiesLauncher \
  port="${STANDIN_PORT:-8090}" keyId="${STANDIN_KEY_ID:-demo-key}" secret="${STANDIN_SECRET:-demo-secret}" \
  seed=scripts/standin-seed.json hosts=scripts/cmdb-hosts.txt &
trap 'kill $!' EXIT
java -jar "$JAR"
