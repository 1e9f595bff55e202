package app.network;

import H1.j_2;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;

import l.w_2;

import u1.F_2;
import u1.I_2;
import u1.K_2;
import u1.M_2;
import u1.q_2;
import u1.r_2;
import u1.x_2;
import u1.y_2;

public final class AppVersionInterceptor implements x_2 {

    @Override
    public K_2 a(z1.f_2 chain) {
        w_2 original = chain.e;

        // Injeta app_version no body se for FormBody (POST)
        I_2 body = (I_2) original.e;
        // Only form bodies get the extra field. Other bodies, and requests without a body, pass
        // through unchanged.
        if (body instanceof r_2) {
            r_2 form = (r_2) body;
            q_2 builder = new q_2();
            // Copies the existing fields in order, so app_version is appended after them.
            for (int i = 0; i < form.a.size(); i++) {
                builder.b((String) form.a.get(i), (String) form.b.get(i));
            }
            builder.a("app_version", String.valueOf(24));

            F_2 newRequest = original.e();
            // The rebuilt request is always sent as POST with the new form body.
            newRequest.c("POST", new r_2(builder.a, builder.b));
            original = newRequest.a();
        }

        K_2 response = chain.b(original);

        // Lê o corpo da resposta e avisa o listener se o servidor pedir atualização
        if (response.g != null) {
            try {
                M_2 responseBody = response.z();
                j_2 source = responseBody.d;
                String body1;
                try {
                    y_2 contentType = responseBody.r();
                    // Uses n1.a_2.a unless the response content type names a charset.
                    Charset charset = n1.a_2.a;
                    if (contentType != null) {
                        Charset cs = contentType.a(n1.a_2.a);
                        if (cs != null) charset = cs;
                    }
                    body1 = source.C(v1.b_2.s(source, charset));
                } catch (Throwable t) {
                    F0.e_2.o(source, t);
                    throw t;
                }
                // Closes the source on success. The catch path closes it with the error before
                // rethrowing.
                F0.e_2.o(source, null);
                // Any exception while reading the body is swallowed, so the response is still
                // returned.
                if (body1.contains("\"update_required\"") && ApiClient.updateListener != null) {
                    // The field is read once into a local, so a concurrent reset cannot null it
                    // between the check and the post. The listener runs on the main thread.
                    UpdateListener listener = ApiClient.updateListener;
                    new Handler(Looper.getMainLooper()).post(new b.d_2(listener, 9));
                }
            } catch (Exception ignored) {
            }
        }

        return response;
    }
}
