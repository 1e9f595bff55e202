package app.scan;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import app.analysis.PriceFormat;
import app.network.ApiClient;

import com.zalbeto.app.model.OkResponse;
import com.zalbeto.app.model.Signal;
import com.zalbeto.app.ui.SignalDetailActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Confirm button of the status dialog: sends the new result to the server and, once the server
 * accepts it, shows it on the detail screen and hides the admin panel.
 */
public final class StatusConfirmListener implements DialogInterface.OnClickListener, Callback<OkResponse> {
    public final SignalDetailActivity activity;
    public final Signal signal;
    public final String novoStatus;

    public StatusConfirmListener(SignalDetailActivity activity, Signal signal, String novoStatus) {
        this.activity = activity;
        this.signal = signal;
        this.novoStatus = novoStatus;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This object is also the callback, so the reply updates this same signal.
        ApiClient.getInstance(activity).api.updateResult("update_result", signal.id, novoStatus).enqueue(this);
    }

    @Override
    public final void onResponse(Call<OkResponse> call, Response<OkResponse> response) {
        OkResponse body = response.body();
        // A missing body or ok=false leaves the screen as it was; only the toast tells why.
        if (body == null || !body.ok) {
            // Uses the server's error text when present, otherwise the status, such as "HTTP 500".
            String reason = body != null && body.error != null ? body.error : "HTTP " + response.code();
            Toast.makeText(activity, "Falha ao atualizar o resultado: " + reason, Toast.LENGTH_SHORT).show();
            return;
        }
        // The screen changes only after the server accepts the new result.
        activity.resultView.setText(novoStatus);
        activity.resultView.setBackgroundResource(PriceFormat.resultBackground(novoStatus));
        activity.resultView.setTextColor(PriceFormat.resultColor(activity, novoStatus));
        // Updated so later reads of this Signal object see the new result.
        signal.resultado = novoStatus;
        activity.adminPanel.setVisibility(View.GONE);
        Toast.makeText(activity, "Sinal marcado como " + novoStatus, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onFailure(Call<OkResponse> call, Throwable error) {
        // The screen stays as it was.
        Toast.makeText(activity, "Falha ao atualizar o resultado: sem conexão com o servidor.", Toast.LENGTH_SHORT).show();
    }
}
