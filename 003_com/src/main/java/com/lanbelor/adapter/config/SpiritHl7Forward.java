package com.lanbelor.adapter.config;

/**
 * Configuration of an HL7 forward. Not yet written: the forward queue issue that sends these orders fills it in.
 */
public class SpiritHl7Forward {
}
