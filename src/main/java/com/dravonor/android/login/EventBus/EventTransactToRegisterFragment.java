package com.dravonor.android.login.EventBus;

/**
 * Opens the registration page over the login screen.
 */
public class EventTransactToRegisterFragment {
}
