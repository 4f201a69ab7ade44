package com.velranex.trackd.Activities;

/**
 * The change-PIN screen of the side menu. ResetPin is that screen: PIN and confirmation, sent to
 * the server with the user's API key.
 */
public class ChangePin extends ResetPin {
}
