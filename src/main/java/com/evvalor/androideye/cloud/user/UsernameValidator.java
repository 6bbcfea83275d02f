package com.evvalor.androideye.cloud.user;

import android.content.Context;

import com.evvalor.apps.coachseye.free.R;

import java.util.regex.Pattern;

/**
 * The rules a profile username must meet before the server is asked whether it is free: 3 to 30
 * letters, digits, ".", "_" or "-", starting with a letter or digit.
 */
public class UsernameValidator {
    public static final int MIN_LENGTH = 3;
    public static final int MAX_LENGTH = 30;
    private static final Pattern ALLOWED = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]*");

    /**
     * @throws InvalidUserNameException with a message for the user when the name breaks a rule
     */
    public static void validate(Context context, String username) throws InvalidUserNameException {
        String name = username == null ? "" : username;
        if (name.trim().isEmpty()) {
            throw new InvalidUserNameException(context.getString(R.string.cloud_username_required));
        }
        if (name.length() < MIN_LENGTH) {
            throw new InvalidUserNameException(context.getString(R.string.cloud_username_too_short, MIN_LENGTH));
        }
        if (name.length() > MAX_LENGTH) {
            throw new InvalidUserNameException(context.getString(R.string.cloud_username_too_long, MAX_LENGTH));
        }
        if (!ALLOWED.matcher(name).matches()) {
            throw new InvalidUserNameException(context.getString(R.string.cloud_username_invalid_characters));
        }
    }

    public static class InvalidUserNameException extends Exception {
        public InvalidUserNameException(String message) {
            super(message);
        }
    }
}
