/*
 * Persists the three UUIDs of Uuid as strings under three keys of a private preferences file named
 * "uuid". get starts from a fresh Uuid, so each key that was never saved falls back to that
 * object's default. save writes all three keys together, each as its toString form, and get reads
 * them back with UUID.fromString.
 */
package com.sollavel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the update code UUIDs in the shared preferences; get() gives the defaults of Uuid for
 * those never saved.
 */
public class UuidManager {

    private static final String PREFS = "uuid";
    private static final String SERVICE = "update_code_service";
    private static final String RESP = "resp_indication_characteristic";
    private static final String WRITE = "write_code_request_characteristic";

    private SharedPreferences preferences;

    public UuidManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Uuid get() {
        Uuid uuid = new Uuid();
        // The default's string is passed as getString's fallback, so an unset key round-trips the
        // default through fromString unchanged. A stored string that fromString cannot parse
        // throws IllegalArgumentException.
        uuid.setUUID_UPDATE_CODE_SERVICE(UUID.fromString(preferences.getString(SERVICE, uuid.getUUID_UPDATE_CODE_SERVICE().toString())));
        uuid.setUUID_RESP_INDICATION_CHARACTERISTIC(UUID.fromString(preferences.getString(RESP, uuid.getUUID_RESP_INDICATION_CHARACTERISTIC().toString())));
        uuid.setUUID_WRITE_CODE_REQUEST_CHARACTERISTIC(UUID.fromString(preferences.getString(WRITE, uuid.getUUID_WRITE_CODE_REQUEST_CHARACTERISTIC().toString())));
        return uuid;
    }

    public void save(Uuid uuid) {
        // The three putString calls land in one commit, so the keys are written together rather
        // than one at a time.
        preferences.edit()
                .putString(SERVICE, uuid.getUUID_UPDATE_CODE_SERVICE().toString())
                .putString(RESP, uuid.getUUID_RESP_INDICATION_CHARACTERISTIC().toString())
                .putString(WRITE, uuid.getUUID_WRITE_CODE_REQUEST_CHARACTERISTIC().toString())
                .commit();
    }
}
