-- Stand-in for the host platform's tables that this service reads and updates.
CREATE TABLE IF NOT EXISTS system_parameter (
    param_key   VARCHAR(64) NOT NULL PRIMARY KEY,
    param_value VARCHAR(255),
    type        VARCHAR(32) NOT NULL DEFAULT 'text',
    sort        INT
);

CREATE TABLE IF NOT EXISTS module (
    id         VARCHAR(64) NOT NULL PRIMARY KEY,
    module_url VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS organization (
    id   VARCHAR(64) NOT NULL PRIMARY KEY,
    name VARCHAR(128) NOT NULL
);

CREATE TABLE IF NOT EXISTS workspace (
    id              VARCHAR(64) NOT NULL PRIMARY KEY,
    name            VARCHAR(128) NOT NULL,
    organization_id VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS `user` (
    id    VARCHAR(64) NOT NULL PRIMARY KEY,
    name  VARCHAR(128),
    email VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS role (
    id        VARCHAR(64) NOT NULL PRIMARY KEY,
    name      VARCHAR(64),
    parent_id VARCHAR(64),
    type      VARCHAR(32)
);

-- source_id is the organization or workspace in which the user holds the role.
CREATE TABLE IF NOT EXISTS user_role (
    user_id   VARCHAR(64) NOT NULL,
    role_id   VARCHAR(64) NOT NULL,
    source_id VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS role_permission (
    role_id       VARCHAR(64) NOT NULL,
    permission_id VARCHAR(128) NOT NULL
);

CREATE TABLE IF NOT EXISTS cloud_server (
    id              VARCHAR(64) NOT NULL PRIMARY KEY,
    instance_id     VARCHAR(128),
    instance_name   VARCHAR(128),
    instance_status VARCHAR(32),
    workspace_id    VARCHAR(64),
    os              VARCHAR(64),
    os_info         VARCHAR(128),
    os_version      VARCHAR(64),
    management_ip   VARCHAR(64),
    management_port INT,
    remote_ip       VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS cloud_server_credential (
    cloud_server_id VARCHAR(64) NOT NULL,
    username        VARCHAR(128),
    password        VARCHAR(255),
    secret_key      TEXT
);
