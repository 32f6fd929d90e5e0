/*
 * A factory for v_2 in the same shape as s_2. It holds four providers, and each get() reads them
 * and builds a new v_2 through the static c. The static a only wraps the providers in a new w_2.
 */
package s1;

import java.util.concurrent.Executor;

import o4.a_2;

public final class w_2 implements n1.b_2<v_2> {
  private final a_2<Executor> executorProvider;

  private final a_2<t1.d_2> storeProvider;

  private final a_2<x_2> clientProvider;

  private final a_2<u1.b_2> guardProvider;

  public w_2(a_2<Executor> executorProvider, a_2<t1.d_2> storeProvider,
      a_2<x_2> clientProvider, a_2<u1.b_2> guardProvider) {
    this.executorProvider = executorProvider;
    this.storeProvider = storeProvider;
    this.clientProvider = clientProvider;
    this.guardProvider = guardProvider;
  }

  @Override
  public v_2 get() {
    return c(executorProvider.get(), storeProvider.get(), clientProvider.get(), guardProvider.get());
  }

  public static w_2 a(a_2<Executor> executorProvider,
      a_2<t1.d_2> storeProvider, a_2<x_2> clientProvider, a_2<u1.b_2> guardProvider) {
    return new w_2(executorProvider, storeProvider, clientProvider, guardProvider);
  }

  public static v_2 c(Executor executor, t1.d_2 store, x_2 client, u1.b_2 guard) {
    // v_2's constructor is package-private, so this static method lets code outside s1 build one
    // from ready values.
    return new v_2(executor, store, client, guard);
  }
}
