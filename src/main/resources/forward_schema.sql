-- Tables of the forward queue (MariaDB): forward orders, and the studies, series and file
-- locations that IMG_FORWARD orders send.
CREATE TABLE IF NOT EXISTS forward_order (
  pk BIGINT AUTO_INCREMENT PRIMARY KEY,
  forward_type VARCHAR(64) NOT NULL,
  pat_uid VARCHAR(255),
  sty_uid VARCHAR(255),
  ser_uid VARCHAR(255),
  creation_date_time BIGINT NOT NULL,
  destination VARCHAR(1024),
  called VARCHAR(255),
  calling VARCHAR(255),
  forward_group VARCHAR(255) NOT NULL,
  service_cfg_name VARCHAR(1024),
  retry INT NOT NULL DEFAULT 0,
  order_status VARCHAR(32),
  error_status VARCHAR(32),
  last_err VARCHAR(4000),
  touched_date_time TIMESTAMP(3) NULL,
  data_file LONGBLOB,
  props TEXT,
  creation_node VARCHAR(255),
  exec_host VARCHAR(255),
  transaction_id VARCHAR(255),
  orig_transaction_uid VARCHAR(255),
  active INT NOT NULL DEFAULT 1,
  INDEX forward_order_group (forward_group, active, creation_date_time)
);
CREATE TABLE IF NOT EXISTS study (
  pk BIGINT AUTO_INCREMENT PRIMARY KEY,
  pat_uid VARCHAR(255),
  study_iuid VARCHAR(255) NOT NULL UNIQUE
);
CREATE TABLE IF NOT EXISTS series (
  pk BIGINT AUTO_INCREMENT PRIMARY KEY,
  study_fk BIGINT NOT NULL REFERENCES study (pk),
  modality VARCHAR(16),
  series_no VARCHAR(16),
  series_iuid VARCHAR(255) NOT NULL UNIQUE
);
CREATE TABLE IF NOT EXISTS file_location (
  pk BIGINT AUTO_INCREMENT PRIMARY KEY,
  series_fk BIGINT NOT NULL REFERENCES series (pk),
  sop_iuid VARCHAR(255) NOT NULL,
  sop_cuid VARCHAR(255),
  ts_uid VARCHAR(255),
  file_path VARCHAR(1024) NOT NULL,
  service_name VARCHAR(255)
);
ALTER TABLE study ADD COLUMN IF NOT EXISTS xds_pat_id VARCHAR(255);
