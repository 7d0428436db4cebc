package com.taltevex.megatoon.restapi.listeners;

/**
 * The failure listener that the screens hand to the services.
 */
public abstract class MyRequestFailureListener implements OnRequestFailureListener {
}
