/*
 * Builds and caches one Retrofit client for the driver API. It uses a Gson converter with a custom
 * JsonResponse deserializer and an OkHttp client whose interceptor adds headers to each request.
 * getApi lazily creates the client from the base URL stored in preferences, and recreateApi
 * rebuilds it from whatever URL is stored now. Callers report failures through
 * switchServerOnLimit, which counts them in a shared counter and on the third one flips the stored
 * URL between two servers and rebuilds the client; resetRequestCount clears the count.
 */
package app.driver;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.galvelor.drivermt.ApplicationMT;
import ru.galvelor.drivermt.AppPreferences;
import ru.galvelor.drivermt.api.ApiDriverMT;
import ru.galvelor.drivermt.api.response.JsonResponse;

import app.api.JsonResponseDeserializer;

public class ApiClient {
    /**
     * Counts consecutive failures. It is zeroed by resetRequestCount and by every recreateApi, so
     * each server starts with a fresh allowance of three.
     */
    private static AtomicInteger failedRequestCount = new AtomicInteger();
    private static Retrofit retrofit;
    private static ApiDriverMT api;
    /**
     * Shared by every rebuilt Retrofit, so JsonResponse bodies always go through
     * JsonResponseDeserializer.
     */
    private static Gson gson = new GsonBuilder().registerTypeAdapter(JsonResponse.class, new JsonResponseDeserializer<>()).create();

    private static Retrofit buildRetrofit(String url) {
        return new Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(buildHttpClient())
            .build();
    }

    /**
     * Returns the cached instance; on first use, recreateApi fills both the retrofit and api
     * fields from the stored base URL.
     */
    public static ApiDriverMT getApi() {
        if (api != null) return api;
        if (retrofit != null) {
            return retrofit.create(ApiDriverMT.class);
        }

        recreateApi();

        return api;
    }

    private static OkHttpClient buildHttpClient() {
        try {
            // The interceptor captures prefs and reads the device id and token on every request,
            // so a new token takes effect without rebuilding the client.
            final AppPreferences prefs = AppPreferences.getInstance(ApplicationMT.getContext());

            return new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {

                    // Adds the API version, device id and auth token to every request
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request original = chain.request();

                        Request request = original.newBuilder()
                                .header("Accept", "application/vnd.cargo.api.v2.8+json")
                                .header("DeviceId", prefs.getDeviceId())
                                .header("X-Authorization", "Bearer " + prefs.getToken())
                                .method(original.method(), original.body())
                                .build();

                        return chain.proceed(request);
                    }

                })
                    .build()
                ;
        } catch (Exception e) {
            // Any failure while building, such as reading preferences, surfaces unchecked in
            // getApi or recreateApi.
            throw new RuntimeException(e);
        }
    }

    // After three failed requests, switch to the other server
    public static void switchServerOnLimit() {
        // Example: the first and second calls only count; the third switches server, and
        // recreateApi zeroes the counter, so the next switch needs three more calls.
        if (failedRequestCount.incrementAndGet() >= 3) {
            AppPreferences prefs = AppPreferences.getInstance(ApplicationMT.getContext());

            switch (prefs.getBaseUrl()) {
                case "https://api.server.example:8443/":
                    prefs.setBaseUrl("https://api2.server.example:8443/");
                    break;

                case "https://api2.server.example:8443/":
                    prefs.setBaseUrl("https://api.server.example:8443/");
                    break;

                // An unrecognized or unset URL falls back to the first server.
                default:
                    prefs.setBaseUrl("https://api.server.example:8443/");
                    break;
            }

            recreateApi();
        }
    }

    public static void resetRequestCount() {
        failedRequestCount.set(0);
    }

    public static void recreateApi() {
        failedRequestCount.set(0);
        String baseUrl = AppPreferences.getInstance(ApplicationMT.getContext()).getBaseUrl();

        retrofit = buildRetrofit(baseUrl);
        api = retrofit.create(ApiDriverMT.class);
    }

}
