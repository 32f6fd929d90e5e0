/*
 * Joins the ValueProducer and ValueReceiver contracts for one value type and adds nothing.
 */
package app.tasks;

import app.values.ValueReceiver;

public interface ResultFuture<V> extends ValueProducer<V>, ValueReceiver<V> {

}
