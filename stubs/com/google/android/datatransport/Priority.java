package com.google.android.datatransport;

/** Stand-in for transport-api's Priority (the served aar clashes with this project's Event classes). */
public enum Priority {
    DEFAULT, VERY_LOW, HIGHEST
}
