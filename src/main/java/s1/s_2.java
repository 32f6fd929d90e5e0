/*
 * A provider-style factory for r_2 that holds nine providers and reads none of them until get().
 * Each get() reads all nine again and builds a new r_2 through the static c. The static a only
 * wraps the providers in a new s_2. Values reach r_2 in a fixed parameter order that c and the
 * constructor share.
 */
package s1;

import android.content.Context;

import java.util.concurrent.Executor;

import m1.e_2;

import o4.a_2;

public final class s_2 implements n1.b_2<r_2> {
  private final a_2<Context> contextProvider;

  private final a_2<e_2> eventStoreProvider;

  private final a_2<t1.d_2> storeProvider;

  private final a_2<x_2> clientProvider;

  private final a_2<Executor> executorProvider;

  private final a_2<u1.b_2> guardProvider;

  private final a_2<v1.a_2> clockProvider;

  /**
   * Same type as clockProvider. Swapping the clock and uptime clock arguments compiles without
   * error, so argument order is the only safeguard.
   */
  private final a_2<v1.a_2> uptimeClockProvider;

  private final a_2<t1.c_2> configProvider;

  public s_2(
      a_2<Context> contextProvider,
      a_2<e_2> eventStoreProvider,
      a_2<t1.d_2> storeProvider,
      a_2<x_2> clientProvider,
      a_2<Executor> executorProvider,
      a_2<u1.b_2> guardProvider,
      a_2<v1.a_2> clockProvider,
      a_2<v1.a_2> uptimeClockProvider,
      a_2<t1.c_2> configProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.storeProvider = storeProvider;
    this.clientProvider = clientProvider;
    this.executorProvider = executorProvider;
    this.guardProvider = guardProvider;
    this.clockProvider = clockProvider;
    this.uptimeClockProvider = uptimeClockProvider;
    this.configProvider = configProvider;
  }

  @Override
  public r_2 get() {
    // Nothing is cached, so two calls give two r_2 instances unless the providers themselves
    // return shared objects.
    return c(contextProvider.get(), eventStoreProvider.get(), storeProvider.get(), clientProvider.get(), executorProvider.get(), guardProvider.get(), clockProvider.get(), uptimeClockProvider.get(), configProvider.get());
  }

  /**
   * Static creator equal to the constructor. It reads no provider.
   */
  public static s_2 a(
      a_2<Context> contextProvider,
      a_2<e_2> eventStoreProvider,
      a_2<t1.d_2> storeProvider,
      a_2<x_2> clientProvider,
      a_2<Executor> executorProvider,
      a_2<u1.b_2> guardProvider,
      a_2<v1.a_2> clockProvider,
      a_2<v1.a_2> uptimeClockProvider,
      a_2<t1.c_2> configProvider) {
    return new s_2(contextProvider, eventStoreProvider, storeProvider, clientProvider, executorProvider, guardProvider, clockProvider, uptimeClockProvider, configProvider);
  }

  /**
   * Passes the nine values straight through in the same order. This is the single place where the
   * order of r_2's constructor is matched, so a change there must be mirrored here.
   */
  public static r_2 c(Context context, e_2 eventStore, t1.d_2 store,
      x_2 client, Executor executor, u1.b_2 guard, v1.a_2 clock, v1.a_2 uptimeClock, t1.c_2 config) {
    return new r_2(context, eventStore, store, client, executor, guard, clock, uptimeClock, config);
  }
}
