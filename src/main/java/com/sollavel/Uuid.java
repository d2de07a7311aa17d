/*
 * Holds three UUIDs, for a service and its two characteristics, each starting at a fixed default
 * that a setter may replace. UuidManager builds one of these from stored strings and saves one
 * back as strings.
 */
package com.sollavel;

import java.util.UUID;

/**
 * The UUIDs of the update code service of 3-byte and 7-byte devices; a new instance holds the
 * defaults.
 */
public class Uuid {

    private UUID UUID_UPDATE_CODE_SERVICE = UUID.fromString("0000fb00-0000-1000-8000-00805f9b34fb");
    private UUID UUID_RESP_INDICATION_CHARACTERISTIC = UUID.fromString("0000fb01-0000-1000-8000-00805f9b34fb");
    private UUID UUID_WRITE_CODE_REQUEST_CHARACTERISTIC = UUID.fromString("0000fb02-0000-1000-8000-00805f9b34fb");

    public UUID getUUID_UPDATE_CODE_SERVICE() {
        return UUID_UPDATE_CODE_SERVICE;
    }

    /**
     * There is no null check in any setter, so a null set here makes UuidManager.save throw a
     * NullPointerException when it calls toString on it.
     */
    public void setUUID_UPDATE_CODE_SERVICE(UUID uuid) {
        UUID_UPDATE_CODE_SERVICE = uuid;
    }

    public UUID getUUID_RESP_INDICATION_CHARACTERISTIC() {
        return UUID_RESP_INDICATION_CHARACTERISTIC;
    }

    public void setUUID_RESP_INDICATION_CHARACTERISTIC(UUID uuid) {
        UUID_RESP_INDICATION_CHARACTERISTIC = uuid;
    }

    public UUID getUUID_WRITE_CODE_REQUEST_CHARACTERISTIC() {
        return UUID_WRITE_CODE_REQUEST_CHARACTERISTIC;
    }

    public void setUUID_WRITE_CODE_REQUEST_CHARACTERISTIC(UUID uuid) {
        UUID_WRITE_CODE_REQUEST_CHARACTERISTIC = uuid;
    }
}
