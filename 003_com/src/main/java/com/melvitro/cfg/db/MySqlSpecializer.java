package com.melvitro.cfg.db;

/**
 * The MySQL dialect (MariaDB, MySQL): a select is capped with LIMIT.
 */
public class MySqlSpecializer {
}
