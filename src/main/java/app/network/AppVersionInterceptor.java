/*
 * Runs on every call of the client: it appends an app_version field to any form-encoded request
 * body, forwards the request, then peeks at the response text. When that text contains the quoted
 * key update_required, it posts a SignalPollTask carrying the current listener to the main looper.
 * The response handed back is the original one, because peekBody reads a separate copy.
 */
package app.network;

import okio.BufferedSource;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.io.IOException;

import app.tasks.SignalPollTask;

import kotlin.io.CloseableKt;

import okhttp3.Request;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AppVersionInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        // Injeta app_version no body se for FormBody (POST)
        RequestBody body = original.body();
        if (body instanceof FormBody) {
            FormBody form = (FormBody) body;
            FormBody.Builder builder = new FormBody.Builder();
            for (int i = 0; i < form.size(); i++) {
                // addEncoded copies names and values that are already encoded, so the existing
                // fields are not encoded twice; the new field goes after all of them.
                builder.addEncoded(form.encodedName(i), form.encodedValue(i));
            }
            // add encodes the pair itself; the version is the constant 24 sent as text.
            builder.add("app_version", String.valueOf(24));

            Request.Builder newRequest = original.newBuilder();
            // The rebuilt request keeps its method and carries the new form body.
            newRequest.method(original.method(), builder.build());
            original = newRequest.build();
        }

        Response response = chain.proceed(original);

        // Lê o corpo da resposta e avisa o listener se o servidor pedir atualização
        if (response.body() != null) {
            // Any failure while peeking or decoding is swallowed, so an unreadable body never
            // fails the call.
            try {
                // Long.MAX_VALUE lets the whole body be buffered into the copy, so the caller can
                // still read the real body.
                ResponseBody responseBody = response.peekBody(Long.MAX_VALUE);
                BufferedSource source = responseBody.source();
                String body1;
                try {
                    MediaType contentType = responseBody.contentType();
                    // Uses UTF-8 unless the response content type names a charset.
                    Charset charset = StandardCharsets.UTF_8;
                    if (contentType != null) {
                        Charset cs = contentType.charset(StandardCharsets.UTF_8);
                        if (cs != null) charset = cs;
                    }
                    body1 = source.readString(charset);
                } catch (Throwable t) {
                    // closeFinally closes the source, attaching a close failure to t as
                    // suppressed, before t is rethrown.
                    CloseableKt.closeFinally(source, t);
                    throw t;
                }
                CloseableKt.closeFinally(source, null);
                // This is a plain text match, not JSON parsing: the value next to the key is not
                // examined.
                if (body1.contains("\"update_required\"") && ApiClient.updateListener != null) {
                    UpdateListener listener = ApiClient.updateListener;
                    // The task gets the listener and the number 9 and runs later on the main
                    // thread, not on the network thread.
                    new Handler(Looper.getMainLooper()).post(new SignalPollTask(listener, 9));
                }
            } catch (Exception ignored) {
            }
        }

        return response;
    }
}
