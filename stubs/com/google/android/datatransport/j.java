package com.google.android.datatransport;

/** Stand-in for transport-api's schedule callback: told when scheduling an event ends, with its error if any. */
public interface j {
    void a(Exception error);
}
