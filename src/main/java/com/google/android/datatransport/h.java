/*
 * Generic over payload type: a() takes an Event and a j argument, and b() takes only the Event.
 */
package com.google.android.datatransport;

public interface h<T> {

  void a(Event<T> event, j callback);

  void b(Event<T> event);
}
