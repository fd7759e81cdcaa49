/*
 * Lazily creates one Retrofit ApiService and hands the same instance to every caller. The first
 * call fixes the whole setup: Gson with custom adapters, an OkHttp client that adds the stored
 * token to each request, and a Retrofit that delivers callbacks on the main thread.
 */
package net.mivanor.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.mivanor.R;
import net.mivanor.model.api.Message;
import net.mivanor.model.api.gson.BooleanConverterFactory;
import net.mivanor.model.api.gson.BooleanTypeAdapter;
import net.mivanor.model.api.gson.ResponseMessageAdapter;
import net.mivanor.utilities.AuthStore;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the one API client of the app, against the base URL of R.string.api_base_url.
 */
public class ApiFactory {

    /**
     * Shared by all callers. It is written only inside the synchronized method, so two threads
     * cannot build two clients.
     */
    private static ApiService service;

    public static synchronized ApiService getApiService(Context context) {
        if (service == null) {
            // The application context outlives any activity, so the interceptor below can keep it.
            // Once the service exists, later calls do not use their context argument.
            final Context app = context.getApplicationContext();
            // The boolean adapter is registered for both boolean and Boolean because Gson looks up
            // adapters by exact type.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Message.class, new ResponseMessageAdapter())
                    .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                    .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                    .create();
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        // Read on every request: log-in and log-out change it while the client lives.
                        String token = AuthStore.getInstance(app).getToken();
                        Request request = chain.request();
                        // With no stored token, the request goes out unchanged.
                        if (token != null) {
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            // Retrofit runs enqueue callbacks through main::post, so they arrive on the UI thread
            // and may touch views.
            Handler main = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(app.getString(R.string.api_base_url))
                    .client(client)
                    .callbackExecutor(main::post)
                    // Booleans first ("1"/"0" parts), then plain text for strings and numbers.
                    .addConverterFactory(BooleanConverterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }
}
