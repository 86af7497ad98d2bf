package com.melvitro.cfg.db;

/**
 * The MySQL dialect (MariaDB): a select is capped with LIMIT.
 */
public class MySqlSpecializer {
}
