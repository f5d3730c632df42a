package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the inspection API. The server base comes from the system property peoples.server.
 */
public class ApiClient {

    private static Retrofit retrofit = null;

    public static String getServer() {
        return System.getProperty("peoples.server", "http://203.0.113.10");
    }

    public static String getImageUrl() {
        return getServer() + "/app/public/img/";
    }

    public static Retrofit getClient() {
        String baseUrl = getServer() + "/app/public/api/";
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // answers are handed to the main thread, as Retrofit does on a device
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
