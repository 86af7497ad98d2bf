CREATE TABLE IF NOT EXISTS xds_patient_identity (
	patient_id VARCHAR(64) NOT NULL,
	authority VARCHAR(128) NOT NULL,
	name VARCHAR(128),
	birth_date VARCHAR(16),
	status CHAR(1) NOT NULL,
	link_id VARCHAR(64),
	PRIMARY KEY (patient_id, authority)
)
