package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' InstanceID (play-services-iid is not served, and Google's
 * registration server can't be reached). The app's instance id is made once and kept in its
 * preferences; a token is a digest of that id, the sender id and the scope. A sender id that is
 * not a project number is refused, as the server refuses it.
 */
public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || !authorizedEntity.matches("[0-9]+")) {
            throw new IOException("INVALID_SENDER");
        }
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((id + "|" + authorizedEntity + "|" + scope).getBytes("UTF-8"));
            StringBuilder token = new StringBuilder(id).append(':');
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
