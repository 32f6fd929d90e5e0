/*
 * On c(), queues a task on the executor that runs d inside guard.g. The task loops over every
 * event from store.M() and passes each to client.b with the value 1. c returns without waiting.
 */
package s1;

import java.util.concurrent.Executor;

import l1.o_2;

public class v_2 {
  private final Executor executor;

  private final t1.d_2 store;

  private final x_2 client;

  private final u1.b_2 guard;

  v_2(Executor executor, t1.d_2 store, x_2 client, u1.b_2 guard) {
    this.executor = executor;
    this.store = store;
    this.client = client;
    this.guard = guard;
  }

  public void c() {
    executor.execute(() -> {
      e();
    });
  }

  private void e() {
    guard.g(() -> {
      return d();
    });
  }

  private Object d() {
    for (o_2 persistedEvent : store.M()) {
      client.b(persistedEvent, 1);
    }
    return null;
  }
}
