CREATE TABLE IF NOT EXISTS jms_organization (
    id              VARCHAR(64) NOT NULL PRIMARY KEY,
    organization_id VARCHAR(64),
    node_name       VARCHAR(128),
    jms_org_id      VARCHAR(64),
    operation       VARCHAR(32),
    sync_result     VARCHAR(32),
    error_reason    TEXT,
    operate_date    BIGINT
);

CREATE TABLE IF NOT EXISTS jms_workspace (
    id               VARCHAR(64) NOT NULL PRIMARY KEY,
    workspace_id     VARCHAR(64),
    user_group_id    VARCHAR(64),
    user_group_name  VARCHAR(128),
    node_id          VARCHAR(64),
    node_name        VARCHAR(128),
    workspace_status TINYINT(1),
    operation        VARCHAR(32),
    sync_result      VARCHAR(32),
    error_reason     TEXT,
    operate_date     BIGINT,
    x_jms_org        VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS jms_user (
    id                VARCHAR(64) NOT NULL PRIMARY KEY,
    user_id           VARCHAR(64),
    jms_user_id       VARCHAR(64),
    jms_user_name     VARCHAR(128),
    jms_user_password VARCHAR(255),
    user_status       TINYINT(1),
    operation         VARCHAR(32),
    sync_result       VARCHAR(32),
    error_reason      TEXT,
    operate_date      BIGINT,
    x_jms_org         VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS jms_cloud_server (
    id                  VARCHAR(64) NOT NULL PRIMARY KEY,
    cloud_server_id     VARCHAR(64),
    asset_id            VARCHAR(64),
    asset_name          VARCHAR(128),
    admin_user_id       VARCHAR(64),
    admin_user_name     VARCHAR(128),
    system_user_id      VARCHAR(64),
    system_user_name    VARCHAR(128),
    permission_id       VARCHAR(64),
    permission_name     VARCHAR(128),
    cloud_server_status TINYINT(1),
    operation           VARCHAR(32),
    sync_result         VARCHAR(32),
    error_reason        TEXT,
    operate_date        BIGINT,
    x_jms_org           VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS jms_param (
    id          VARCHAR(64) NOT NULL PRIMARY KEY,
    name        VARCHAR(128) NOT NULL UNIQUE,
    value       VARCHAR(255),
    description VARCHAR(255),
    required    TINYINT(1)
);

CREATE TABLE IF NOT EXISTS jms_user_id_comparison (
    id   VARCHAR(64) NOT NULL PRIMARY KEY,
    uuid VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS jms_jira_cmdb_record (
    id                  VARCHAR(64) NOT NULL PRIMARY KEY,
    company_name        VARCHAR(128),
    department          VARCHAR(128),
    creator             VARCHAR(128),
    jms_username        VARCHAR(128),
    email               VARCHAR(128),
    request_type        VARCHAR(16),
    apply_resource_type VARCHAR(32),
    apply_status        VARCHAR(16),
    create_time         DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
    resource            TEXT,
    apply_result        TEXT,
    jms_asset_id        TEXT,
    cmdb_result         TEXT
);

-- The bastion host settings; jms.sync holds the state of the sync (sync, success, failed).
INSERT IGNORE INTO system_parameter (param_key, param_value, type, sort) VALUES
    ('jms.address', '', 'text', 1),
    ('jms.api.id', '', 'text', 2),
    ('jms.api.key', '', 'password', 3),
    ('jms.able', 'false', 'text', 4),
    ('jms.sync', 'success', 'text', 5);
