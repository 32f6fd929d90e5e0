/*
 * Records heartbeats into storage on a background executor and later drains them into one encoded
 * header string. flushHeartBeats stores the current wall-clock millis with the clock provider's
 * current value, but only when at least one listener is registered and the user state is ready.
 * getHeartBeatsHeader reads every stored record, deletes them and returns them as gzipped,
 * URL-safe Base64 JSON. getHeartBeatCode asks storage whether a global heartbeat is due and marks
 * it sent in one locked step. Every storage access holds the instance lock, so recording, draining
 * and the code check never interleave.
 */
package app.heartbeat;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.inject.Provider;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import app.annotations.BackgroundExecutor;
import app.components.Component;
import app.components.ComponentContainer;
import app.components.Dependency;
import app.components.Qualified;
import app.core.AppOptions;
import app.os.UserState;
import app.platform.TimeProvider;

public class DefaultHeartBeatController
        implements UserAgentPublisher, HeartBeatController {
    private final Context context;
    private final Executor executor;
    private final Provider<HeartBeatStorage> storageProvider;
    private final Set<HeartBeatListener> trackers;
    private final Provider<TimeProvider> clockProvider;

    /**
     * The provider lambda builds a new HeartBeatStorage on every get(), so no storage exists until
     * a method first needs it.
     */
    private DefaultHeartBeatController(Context context, String key, Set<HeartBeatListener> trackers, Provider<TimeProvider> clockProvider, Executor executor) {
        this(() -> createStorage(context, key), trackers, executor, clockProvider, context);
    }

    DefaultHeartBeatController(Provider<HeartBeatStorage> storageProvider, Set<HeartBeatListener> trackers, Executor executor, Provider<TimeProvider> clockProvider, Context context) {
        this.storageProvider = storageProvider;
        this.trackers = trackers;
        this.executor = executor;
        this.clockProvider = clockProvider;
        this.context = context;
    }

    /**
     * Registers under both implemented interfaces and declares what the factory pulls from the
     * container: the context, the options whose persistence key selects storage, all listener
     * registrations, a TimeProvider provider and the background-qualified executor.
     */
    public static Component<DefaultHeartBeatController> component() {
        // The same qualifier declares the executor dependency and is passed to createInstance to
        // resolve it, so both sides use one key.
        Qualified backgroundExecutor = Qualified.of(BackgroundExecutor.class, Executor.class);
        return Component.builder(DefaultHeartBeatController.class, new Class[]{UserAgentPublisher.class, HeartBeatController.class}).add(Dependency.required(Context.class)).add(Dependency.required(AppOptions.class)).add(Dependency.setOf(HeartBeatListener.class)).add(Dependency.providerOf(TimeProvider.class)).add(Dependency.requiredQualified(backgroundExecutor)).factory(componentContainer -> createInstance(backgroundExecutor, componentContainer)).build();
    }

    private static DefaultHeartBeatController createInstance(Qualified qualified, ComponentContainer componentContainer) {
        return new DefaultHeartBeatController((Context) componentContainer.get(Context.class), ((AppOptions) componentContainer.get(AppOptions.class)).getPersistenceKey(), componentContainer.getSet(HeartBeatListener.class), componentContainer.getProvider(TimeProvider.class), (Executor) componentContainer.getQualified(qualified));
    }

    private static HeartBeatStorage createStorage(Context context, String key) {
        return new HeartBeatStorage(context, key);
    }

    // Takes all stored heartbeats out of storage and encodes them as gzipped, Base64 JSON.
    private String buildPayload() throws Exception {
        // Holding the lock from read through delete stops a concurrent recordHeartBeat from
        // writing a record between the two calls, where the delete would discard it unseen.
        synchronized (this) {
            HeartBeatStorage heartBeatStorage = storageProvider.get();
            List<HeartBeatRecord> all = heartBeatStorage.getAllHeartBeats();
            // Storage is emptied before encoding, so if a later step throws, the drained records
            // exist only in this call's local list.
            heartBeatStorage.deleteAllHeartBeats();
            JSONArray entries = new JSONArray();
            for (int i = 0; i < all.size(); ++i) {
                HeartBeatRecord record = all.get(i);
                JSONObject entry = new JSONObject();
                entry.put("agent", record.getUserAgent());
                // Each entry looks like {"agent": ..., "dates": [...]}; with no records the array
                // is empty but a payload is still encoded.
                entry.put("dates", new JSONArray(record.getDates()));
                entries.put(entry);
            }
            JSONObject payload = new JSONObject();
            payload.put("heartbeats", entries);
            payload.put("version", "2");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // URL_SAFE swaps '+' and '/' for '-' and '_', NO_PADDING drops trailing '=', and
            // NO_WRAP suppresses line breaks, giving one unbroken token.
            Base64OutputStream base64OutputStream = new Base64OutputStream(output, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            try {
                GZIPOutputStream gzipStream = new GZIPOutputStream(base64OutputStream);
                try {
                    gzipStream.write(payload.toString().getBytes("UTF-8"));
                } catch (Throwable error) {
                    try {
                        gzipStream.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                    throw error;
                }
                // Closing gzip writes its trailer and also closes the Base64 stream beneath it,
                // flushing the last partial group into the buffer before it is read.
                gzipStream.close();
            } catch (Throwable error) {
                try {
                    base64OutputStream.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            base64OutputStream.close();
            return output.toString("UTF-8");
        }
    }

    /**
     * Stores System.currentTimeMillis() with the clock provider's current() value; the null return
     * only fits the Callable shape that Tasks.call expects.
     */
    private Void recordHeartBeat() throws Exception {
        synchronized (this) {
            this.storageProvider.get().storeHeartBeat(System.currentTimeMillis(), this.clockProvider.get().current());
        }
        return null;
    }

    /**
     * Returns the encoded heartbeats, or an empty string while the user state is not ready.
     */
    @Override
    public Task<String> getHeartBeatsHeader() {
        // When the user state is not ready, storage is neither read nor cleared, so stored
        // heartbeats wait for a later call.
        return UserState.isReady(this.context) ? Tasks.call(this.executor, () -> buildPayload()) : Tasks.forResult("");
    }

    @Override
    public synchronized Result getHeartBeatCode(String key) {
        long currentTimeMillis = System.currentTimeMillis();
        HeartBeatStorage heartBeatStorage = storageProvider.get();
        if (heartBeatStorage.shouldSendGlobalHeartBeat(currentTimeMillis)) {
            heartBeatStorage.markGlobalHeartBeatSent();
            return Result.GLOBAL;
        }
        return Result.NONE;
    }

    /**
     * Stores a heartbeat for the current time if any listeners are registered.
     */
    public Task<Void> flushHeartBeats() {
        if (this.trackers.size() <= 0) {
            return Tasks.forResult(null);
        }
        // A not-ready user state also completes at once with null and stores nothing; only the
        // ready path schedules recordHeartBeat on the executor.
        return !UserState.isReady(this.context) ? Tasks.forResult(null) : Tasks.call(this.executor, () -> recordHeartBeat());
    }
}
